/*
 * Takes one raw push payload through parsing, validation and display, reporting progress to the
 * caller's SdkBridge.PushCallback. The payload is parsed into a PushContentEntity and receipt is
 * reported as status 1. The push is then rejected, in this order, for unparseable JSON, a version
 * other than 1, content that fails canDisplay, or a push_id shown recently, with each rejection
 * reported as status 5 with an errmsg. A push that passes is recorded for deduplication and handed
 * to PushNotifier together with the same callback.
 */
package com.qihoo.gamecenter.gamepush;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.PushNotifier;
import com.qihoo.gamecenter.gamepush.notification.entity.PushContentEntity;
import com.qihoo.gamecenter.gamepush.notification.util.AppUtil;
import com.qihoo.gamecenter.gamepush.notification.util.PushRecordUtil;
import com.qihoo.gamecenter.sdk.common.SdkBridge;
import com.qihoo.gamecenter.sdk.common.log.LogUtil;

import java.util.HashMap;

/**
 * <Pre>
 *     处理push消息的业务逻辑类
 * </Pre>
 *
 */
public class PushHandler {
    public void handlePush(Context context, String pushId, String data, boolean isRunningInHost, SdkBridge.PushCallback callback) {
        // Returns with no status report at all when the context, payload or callback is missing,
        // so the callback never hears about such calls.
        if (context == null || TextUtils.isEmpty(data) || callback == null) {
            return;
        }

        LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (开始) =======");
        // One map is reused for every report of this push, so each later status call also carries
        // the entries set here and, once set, errmsg.
        HashMap params = new HashMap();

        LogUtil.d("GamePushBizEnter", "接收到来自" + (isRunningInHost ? "母体" : "插件") + "的推送消息，doPush : id：" + pushId + ", data：" + data);
        PushContentEntity pushMsg = PushContentEntity.parse(pushId, data);

        // Without a parsed entity there are no push ids, so the receipt report carries the raw
        // payload under content instead of pushid and pushtype.
        if (pushMsg != null) {
            params.put("pushid", pushMsg.getSdkPushId());
            params.put("pushtype", "" + pushMsg.getPushType());
        } else {
            params.put("content", data);
        }

        // 向SDK更新推送状态 (推送接收回调)
        callback.onPushStatus(context, pushId, 1L, params);

        //解析错误 直接检车数据是否正确。
        if (pushMsg == null) {
            // Each rejection below adds errmsg to the shared map and reports status 5 before
            // returning; status 1 has already been sent for receipt.
            LogUtil.d("GamePushBizEnter", (isRunningInHost ? "母体" : "插件") + "错误的推送JSON信息");

            // 向SDK更新推送状态
            params.put("errmsg", "错误的推送JSON信息");
            callback.onPushStatus(context, pushId, 5L, params);

            LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (结束1) =======");
            return;
        } else if (1 != pushMsg.getPushVersion()) {//判断version是否为1

            // A payload with no version field keeps the default of 1 and passes this check.
            LogUtil.d("GamePushBizEnter", (isRunningInHost ? "母体" : "插件") + "本版本不支持push_type=1之外的版本");

            // 向SDK更新推送状态
            params.put("errmsg", "本版本不支持push_type=1之外的版本");
            callback.onPushStatus(context, pushId, 5L, params);

            LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (结束2) =======");
            return;
        }

        // 记录母体还是插件(当前获取push的类)
        pushMsg.setPushDeduplicationId(pushId);
        // Records whether the host or the plugin handled this push; parse has already stored
        // pushId as the deduplication id, so the line above only reassigns it.
        pushMsg.setRunningInHost(isRunningInHost);
        // Logged before canDisplay runs, so this still shows the package name from the payload,
        // before an empty one is replaced with this app's package.
        LogUtil.d("GamePushBizEnter", pushMsg.toString());

        // 判断是否可以显示通知栏消息。
        if (!pushMsg.canDisplay(context)) {
            LogUtil.d("GamePushBizEnter", (isRunningInHost ? "母体" : "插件") + "不完整的推送JSON信息");

            // 向SDK更新推送状态
            params.put("errmsg", "不完整的推送JSON信息");
            callback.onPushStatus(context, pushId, 5L, params);

            LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (结束3) =======");
            return;
        }

        // 判断是否在最近24小时内已经显示过该push
        if (PushRecordUtil.isShownRecently(context, pushMsg.getSdkPushId())) {
            // Deduplication keys on the payload's push_id, not on the pushId argument, so two
            // deliveries with different ids but the same push_id count as one push.
            LogUtil.d("GamePushBizEnter", (isRunningInHost ? "母体" : "插件")
                    + "24小时内已经显示过该push了");

            // 向SDK更新推送状态
            params.put("errmsg", "24小时内已经显示过该push了");
            callback.onPushStatus(context, pushId, 5L, params);

            LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (结束4) =======");
            return;
        }

        // 记录push id，用于24小时内去重。
        PushRecordUtil.saveRecord(context, pushMsg.getSdkPushId());

        // 内容过滤: 是否开启通知权限 (未开启时上报状态后仍继续展示)
        if (!AppUtil.isNotificationEnabled(context)) {

            // The shown-record is saved before this check, so a push shown without notification
            // permission still counts as shown. This branch reports status 5 but does not return,
            // and the push still goes to PushNotifier.
            params.put("errmsg", "手机未开启通知权限");
            callback.onPushStatus(context, pushId, 5L, params);

            LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5) =======");
        }

        // 展示push到系统通知栏
        PushNotifier.getInstance(context).show(pushMsg, callback);

        LogUtil.d("GamePushBizEnter", "======= 由" + (isRunningInHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5-正常可显示通知栏) =======");
    }
}
