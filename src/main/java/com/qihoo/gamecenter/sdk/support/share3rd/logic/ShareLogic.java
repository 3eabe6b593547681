/*
 * Gathers the content of a share (link, title, description, images, slot and extra data), fills
 * any missing link, title or description from a server request, and sends it to one channel: the
 * Weixin timeline or friends, a Weibo posting task, SMS or the clipboard. share stores the content
 * and registers the Weixin response listener. Each shareTo/shareBy method then claims the single
 * callback slot and passes its work to runWhenInfoReady, which runs it now, parks it in
 * pendingAction until the server reply arrives, or fails it, depending on state. Every outcome
 * goes through notifyCallback, which posts to the handler, delivers the result and frees callback
 * and shareWay for the next share, while reportEvent sends clicks, successes and failures to
 * QHStatDo with the parsed slot id.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.net.NetworkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPluginUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareChannelConfig;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareDefaults;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareInfoRequest;
import com.qihoo.gamecenter.sdk.support.share3rd.SmsShareHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinApi;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareTask;
import com.qihoo.gamecenter.sdk.support.utils.LogUtil;
import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;
import com.qihoo.stat.QHStatDo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One share runs at a time per instance: a non-null callback marks a share in flight, and the
 * share methods return false rather than queue a second one.
 */
public class ShareLogic {

    /**
     * Receives the single result of a share; the status is 1 for a confirmed Weixin or Weibo
     * success, 2 for an SMS or clipboard handoff, and -1 for any failure, timeout or cancel.
     */
    public interface ShareCallback {

        void onShareResult(ShareResult result);
    }


    /**
     * initShareInfo sets all seven content fields from share's arguments, and the server reply may
     * later fill url, title and desc when they are empty; the share runnables read these fields
     * when they run, not when they are queued.
     */
    private String url;
    private String title;
    private String desc;
    private String picUrl;
    private String iconUrl;
    private String slot;
    private String extra;

    /**
     * Drives runWhenInfoReady: 2 runs work at once, 1 parks it, 0 parks it and starts loading, 3
     * fails it. initShareInfo leaves it unchanged when the key fields are incomplete and the
     * network is down.
     */
    private int state = 0;//0 未开始 1执行中 2正常 3出错
    /**
     * Holds one runnable only, so a later share call made while loading replaces an earlier one;
     * it is run and cleared on a good reply, or cleared with a failure notice otherwise.
     */
    private Runnable pendingAction = null;

    /**
     * Non-null from the moment a share method accepts a call until notifyCallback's posted
     * runnable has run, so it also serves as the busy flag.
     */
    private ShareCallback callback;
    /**
     * Channel key such as "weixin_timeline" or "sms"; the timeout check and the Weixin response
     * listener read it to tag their reports, and it is cleared together with callback.
     */
    private String shareWay;

    /**
     * Bound to the looper of the thread that constructs this object, so results and the timeout
     * run there; that thread needs a looper, such as the main thread.
     */
    private Handler handler = new Handler();

    public ShareLogic() {
    }

    /**
     * Call this before any share method; without it state stays 0 and the first share starts
     * loading with null fields. The Weixin listener is registered again on each call.
     */
    public void share(final Context context,
                      final String url,
                      final String title,
                      final String desc,
                      final String picUrl,
                      final String iconUrl,
                      final String slot,
                      final String extra) {
        initShareInfo(context, url, title, desc, picUrl, iconUrl, slot, extra);
        registerWxResponse(context);
    }

    /**
     * Acts only for the two Weixin ways, so shareWay must already be set by a share method or a
     * click report. After 3000 ms it reports a failure and notifies -1 "timeout"; shareWay is read
     * when the timer fires, and notifyCallback skips the call when callback is already null by
     * then.
     */
    public void startTimeoutCheck(final Context context) {
        //启动一个专用于检查微信分享超时的计时器
        if (!TextUtils.isEmpty(shareWay) && ("weixin_friends".equals(shareWay) || "weixin_timeline".equals(shareWay))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //认为分享已经超时
                    reportEvent("360sdk_social_share_failed", shareWay, "-1", "回调等待超时");
                    notifyCallback(ShareResult.create(-1, "timeout", ""));
                }
            }, 3000);
        }
    }

    public String getShareWay() {
        return this.shareWay;
    }

    /**
     * Needs both the client support reported by WeixinApi and the switch from ShareChannelConfig;
     * false when no WeixinApi instance exists.
     */
    public boolean isWeixinTimelineAvailable(Context context) {
        WeixinApi wxapi = WeixinApi.getInstance();
        return wxapi != null && wxapi.isTimelineSupported() && ShareChannelConfig.isTimelineEnabled(context);
    }

    public boolean isWeixinFriendsAvailable(Context context) {
        WeixinApi wxapi = WeixinApi.getInstance();
        return wxapi != null && wxapi.isFriendsShareSupported() && ShareChannelConfig.isFriendsEnabled(context);
    }

    public boolean isSmsAvailable(Context context) {
        return ShareChannelConfig.isSmsEnabled(context);
    }

    /**
     * Requires both the share channel setting and the login plugin's Weibo switch.
     */
    public boolean isWeiboAvailable(Context context) {
        return ShareChannelConfig.isWeiboEnabled(context) && LoginPluginUtils.isWeiboEnabled(context);
    }

    public boolean isClipboardAvailable(Context context) {
        return ShareChannelConfig.isClipboardEnabled(context);
    }

    /**
     * Returns false only while another share is in flight; true means the result will arrive
     * through shareCallback. A missing entry activity fails at once with no report. When the SDK
     * call fails, the message is narrowed by checking install, API support and timeline support in
     * that order, the first failing check winning, else a generic failure. Success is not reported
     * here but later through the listener set up in registerWxResponse.
     */
    public boolean shareToWeixinTimeline(final Context context, final ShareCallback shareCallback) {
        boolean ret = true;
        if (callback != null) {
            ret = false;
        } else {
            callback = shareCallback;
            shareWay = "weixin_timeline";
            if (WeixinApi.hasEntryActivity(context)) {
                runWhenInfoReady(context, new Runnable() {
                    @Override
                    public void run() {
                        WeixinApi wxapi = WeixinApi.getInstance();
                        if (wxapi != null) {
                            if (!wxapi.shareToTimeline(url, title, desc, iconUrl)) {
                                String msg = "微信接口调用失败";
                                if (!wxapi.isWXAppInstalled()) {
                                    msg = "未检测到微信客户端，请安装后重试~";
                                } else if (!wxapi.isWXAppSupportAPI()) {
                                    msg = "当前版本微信客户端不支持分享";
                                } else if (!wxapi.isTimelineSupported()) {
                                    msg = "当前版本微信客户端不支持分享到朋友圈";
                                }
                                notifyCallback(ShareResult.create(-1, msg, msg));
                                reportEvent("360sdk_social_share_failed", "weixin_timeline", "-1", msg);
                            }
                        }
                    }
                });
            } else {
                String msg = "接入错误，未找到WXEntryActivity";
                notifyCallback(ShareResult.create(-1, "weixin access error", msg));
            }
        }
        return ret;
    }

    /**
     * Same flow as shareToWeixinTimeline with the friends call; the failure message checks only
     * install and API support.
     */
    public boolean shareToWeixinFriends(final Context context, final ShareCallback shareCallback) {
        boolean ret = true;
        if (callback != null) {
            ret = false;
        } else {
            callback = shareCallback;
            shareWay = "weixin_friends";
            if (WeixinApi.hasEntryActivity(context)) {
                runWhenInfoReady(context, new Runnable() {
                    @Override
                    public void run() {
                        WeixinApi wxapi = WeixinApi.getInstance();
                        if (wxapi != null) {
                            if (!wxapi.shareToFriends(url, title, desc, iconUrl)) {
                                String msg = "微信接口调用失败";
                                if (!wxapi.isWXAppInstalled()) {
                                    msg = "未检测到微信客户端，请安装后重试~";
                                } else if (!wxapi.isWXAppSupportAPI()) {
                                    msg = "当前版本微信客户端不支持分享";
                                }
                                notifyCallback(ShareResult.create(-1, msg, msg));
                                reportEvent("360sdk_social_share_failed", "weixin_friends", "-1", msg);
                            }
                        }
                    }
                });
            } else {
                String msg = "接入错误，未找到WXEntryActivity";
                notifyCallback(ShareResult.create(-1, "weixin access error", msg));
            }
        }
        return ret;
    }


    /**
     * Does not set shareWay; its reports use the fixed "sina_weibo" key instead.
     */
    public boolean shareToWeibo(final Context context, final ShareCallback shareCallback) {
        boolean ret = true;
        if (callback != null) {
            ret = false;
        } else {
            callback = shareCallback;
            runWhenInfoReady(context, new Runnable() {
                @Override
                public void run() {
                    // The post text is desc, a space and url, and a picture is attached only when
                    // picUrl is non-empty.
                    Intent intent = new Intent();
                    intent.putExtra("function_code", 519);
                    intent.putExtra("weibo_content", desc + " " + url);
                    intent.putExtra("is_in_sdk_call", true);
                    if (!TextUtils.isEmpty(picUrl)) {
                        intent.putExtra("weibo_content_pic", picUrl);
                    }
                    final WeiboShareTask weiboTask = new WeiboShareTask(context);
                    weiboTask.execute(context, intent, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            LogUtil.debug("ShareLogic", "weibo share res is : ", data);
                            // An empty result or the literal text "null" is treated as a user
                            // cancel.
                            if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                                // Bind state 1 is checked before any parsing, so a failed account
                                // bind wins over whatever the data says.
                                if (weiboTask.getBindState() == 1) {
                                    String msg = "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号";
                                    reportEvent("360sdk_social_share_failed", "sina_weibo", "status_1001", msg);
                                    notifyCallback(ShareResult.create(-1, msg, msg));
                                } else {
                                    try {
                                        String status;
                                        String msg;
                                        JSONObject json = new JSONObject(data);
                                        // errno defaults to -1 when absent, so such a reply falls
                                        // to the errmsg branch. Under errno 0 only data.status "1"
                                        // is a success; "1001", "-1", "-2" and "-3" get fixed
                                        // messages and any other status uses statusmsg, so status
                                        // "7" with statusmsg "x" reports "status_7" with message
                                        // "x".
                                        int errorNo = json.optInt("errno", -1);
                                        if (0 == errorNo) {
                                            // getJSONObject throws when "data" is missing, which
                                            // lands in the catch below.
                                            JSONObject jsonData = json.getJSONObject("data");
                                            status = jsonData.optString("status", "");
                                            if ("1".equals(status)) {
                                                reportEvent("360sdk_social_share_success", "sina_weibo", "0", null);
                                                notifyCallback(ShareResult.create(1, "", ""));
                                            } else if ("1001".equals(status)) {
                                                msg = "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号";
                                                reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, msg);
                                                notifyCallback(ShareResult.create(-1, msg, msg));
                                            } else if ("-1".equals(status)) {
                                                msg = "分享的内容为空";
                                                reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, msg);
                                                notifyCallback(ShareResult.create(-1, msg, msg));
                                            } else if ("-2".equals(status)) {
                                                msg = "分享的图片太大，建议不要超过5M";
                                                reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, msg);
                                                notifyCallback(ShareResult.create(-1, msg, msg));
                                            } else if ("-3".equals(status)) {
                                                msg = "";
                                                reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, msg);
                                                notifyCallback(ShareResult.create(-1, msg, msg));
                                            } else {
                                                msg = "";
                                                String statusmsg = jsonData.optString("statusmsg", "");
                                                if (!TextUtils.isEmpty(statusmsg)) {
                                                    msg += statusmsg;
                                                }
                                                reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, msg);
                                                notifyCallback(ShareResult.create(-1, msg, msg));
                                            }
                                        } else {
                                            msg = "";
                                            String errMsg = json.optString("errmsg", "");
                                            if (!TextUtils.isEmpty(errMsg)) {
                                                msg = errMsg;
                                            }
                                            reportEvent("360sdk_social_share_failed", "sina_weibo", errorNo + "", msg);
                                            notifyCallback(ShareResult.create(-1, msg, msg));
                                        }
                                    } catch (Throwable t) {
                                        // Any parse error reports the raw server text and notifies
                                        // -1 with empty messages.
                                        LogUtil.error("ShareLogic", "share weibo check res error!", t);
                                        reportEvent("360sdk_social_share_failed", "sina_weibo", "-1", "server_ret=" + data);
                                        notifyCallback(ShareResult.create(-1, "", ""));
                                    }
                                }
                            } else {
                                String msg = "user canceled";
                                reportEvent("360sdk_social_share_failed", "sina_weibo", "-1", msg);
                                notifyCallback(ShareResult.create(-1, msg, ""));
                            }
                        }
                    });
                }
            });
        }
        return ret;
    }

    /**
     * The text is title and desc run together, then a space and url: "Hi", "Come play", "u" gives
     * "HiCome play u". Status is 2 on handoff and -1 when SmsShareHelper returns false.
     */
    public boolean shareBySms(final Context context, final ShareCallback shareCallback) {
        boolean ret;
        if (callback != null) {
            ret = false;
        } else {
            callback = shareCallback;
            shareWay = "sms";
            ret = true;
            runWhenInfoReady(context, new Runnable() {
                @Override
                public void run() {

                    boolean isSuc = SmsShareHelper.share(
                            context,
                            title + "" + desc + " " + url);
                    int status = (isSuc ? 2 : -1);
                    String msg = (isSuc ? "" : "短信分享调用失败");
                    notifyCallback(ShareResult.create(status, msg, msg));
                }
            });

        }
        return ret;
    }

    /**
     * Copies title, desc and url joined with no separators; status is 2 whatever copy returns.
     */
    public boolean shareToClipboard(final Context context, final ShareCallback shareCallback) {
        boolean ret;
        if (callback != null) {
            ret = false;
        } else {
            callback = shareCallback;
            shareWay = "clipboard";
            ret = true;
            runWhenInfoReady(context, new Runnable() {
                @Override
                public void run() {
                    String msg = ClipboardHelper.copy(
                            context,
                            title + "" + desc + "" + url ) ? "" : "";
                    notifyCallback(ShareResult.create(2, msg, msg));
                }
            });

        }
        return ret;
    }

    /**
     * Flags an error only when a Weixin app id is configured and the entry activity is missing;
     * with no app id the result carries no error.
     */
    public ShareCheckResult checkWeixinAccess(Context context) {
        ShareCheckResult ret = new ShareCheckResult();
        String appId = SdkUtils.getWeixinAppId(context);
        if (!TextUtils.isEmpty(appId) && !WeixinApi.hasEntryActivity(context)) {
            ret.hasError = true;
            ret.errorMessage = "接入错误，未找到WXEntryActivity";
        }
        return ret;
    }

    /**
     * A click event also records shareWay for later reports. Error keys are added only for a
     * non-empty errorNo other than "0": ("…failed", "sms", "-1", "x") adds social_error_no "-1"
     * and social_error_msg "x", while errorNo "0" adds neither.
     */
    public void reportEvent(String event, String shareWay, String errorNo, String errorMsg) {
        if ("360sdk_social_share_click".equals(event)) {
            this.shareWay = shareWay;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("social_way", shareWay);
        if (!TextUtils.isEmpty(errorNo) && !"0".equals(errorNo)) {
            params.put("social_error_no", ("" + errorNo));
            if (!TextUtils.isEmpty(errorMsg)) {
                params.put("social_error_msg", errorMsg);
            }
        }
        params.put("social_slot", parseSlotId(slot));
        QHStatDo.event(event, params);
    }

    /**
     * Returns "0" for empty input, the third colon part of a "sdklocalslot:" value, else the input
     * unchanged. "sdklocalslot:3:17" gives "17"; "sdklocalslot:3" has only two parts and is
     * returned whole, and since String.split drops trailing empty parts, so is "sdklocalslot:3:".
     */
    public String parseSlotId(String slotSid) {
        String ret = slotSid;
        if (TextUtils.isEmpty(ret)) {
            ret = "0";
        } else if (ret.startsWith("sdklocalslot:")) {
            String[] split = ret.split(":");
            if (split != null && split.length >= 3) {
                ret = split[2];
            }
        }
        return ret;
    }

    /**
     * Same parsing on the second part: "sdklocalslot:3:17" gives "3", while "sdklocalslot:" splits
     * to one part and is returned whole.
     */
    public String parseSlotType(String slotSid) {
        String ret = slotSid;
        if (TextUtils.isEmpty(ret)) {
            ret = "0";
        } else if (ret.startsWith("sdklocalslot:")) {
            String[] split = ret.split(":");
            if (split != null && split.length >= 2) {
                ret = split[1];
            }
        }
        return ret;
    }


    /*
    ##########################private funcation###########################
     */

    private void initShareInfo(final Context context,
                               String url,
                               String title,
                               String desc,
                               String picUrl,
                               String iconUrl,
                               String slot,
                               String extra) {
        // The fields are overwritten with the arguments every time, nulls included, so a later
        // call discards any values filled by an earlier server reply.
        LogUtil.debug("ShareLogic", "initShareInfo: url: ", url,
                " title: ", title,
                " desc: ", desc,
                "", picUrl,
                " icon: ", iconUrl,
                " slot: ", slot,
                "", extra);
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.picUrl = picUrl;
        this.iconUrl = iconUrl;
        this.slot = slot;
        this.extra = extra;
        // With all three key fields given no request is made. Otherwise a request goes out only
        // when the network is up; without it state keeps its old value.
        if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.desc)) {
            LogUtil.debug("ShareLogic", "key info getted from params");
            state = 2;
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            state = 1;
            // The request is keyed by the slot type, not the slot id, together with extra.
            ShareInfoRequest request = new ShareInfoRequest(parseSlotType(this.slot), this.extra);
            request.execute(context, null, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    String msg = "";
                    try {
                        JSONObject json = new JSONObject(data);
                        int errNo = json.optInt("errno", -1);
                        if (0 == errNo) {
                            JSONObject jsonObj = json.getJSONObject("data");
                            JSONArray urlList = jsonObj.getJSONArray("urllist");
                            // Only the first entry whose way is "default" is used, and it fills
                            // only fields still empty; title and desc fall back to ShareDefaults
                            // when the entry lacks them, but url has no fallback.
                            for (int index = 0; index < urlList.length(); ++index) {
                                JSONObject obj = urlList.getJSONObject(index);
                                String way = obj.optString("way", "");
                                if ("default".equals(way)) {
                                    //找到了默认的分享方式
                                    if (TextUtils.isEmpty(ShareLogic.this.url)) {
                                        ShareLogic.this.url = obj.optString("url", "");
                                    }
                                    if (TextUtils.isEmpty(ShareLogic.this.desc)) {
                                        ShareLogic.this.desc = obj.optString("desc", "");
                                        if (TextUtils.isEmpty(ShareLogic.this.desc)) {
                                            ShareLogic.this.desc = ShareDefaults.getDefaultDesc(context);
                                        }
                                    }
                                    if (TextUtils.isEmpty(ShareLogic.this.title)) {
                                        ShareLogic.this.title = obj.optString("title", "");
                                        if (TextUtils.isEmpty(ShareLogic.this.title)) {
                                            ShareLogic.this.title = ShareDefaults.getDefaultTitle(context);
                                        }
                                    }
                                    break;
                                }
                            }
                            // Success needs a non-empty url at this point; the parked share runs
                            // inside this callback, before state becomes 2.
                            if (!TextUtils.isEmpty(ShareLogic.this.url)) {
                                if (pendingAction != null) {
                                    pendingAction.run();
                                    pendingAction = null;
                                }
                                state = 2;
                                return;
                            }
                        }
                    } catch (Throwable t) {
                        LogUtil.error("ShareLogic", "parse share info error!", t);
                    }
                    // Reached on a non-zero errno, an empty url or a parse error. State 3 makes
                    // later shares fail at once until share sets a new state; a parked share is
                    // failed here, and with none parked nothing is sent.
                    state = 3;
                    if (pendingAction != null) {
                        notifyCallback(ShareResult.create(-1, "get info failed", msg));
                        pendingAction = null;
                    }
                }
            });
        }
    }


    private void registerWxResponse(final Context context) {
        // Listens only when a Weixin app id is configured. ERR_OK gives status 1 and a success
        // report; any other code gives -1 with the detail empty for a user cancel and the code
        // otherwise, plus a failure report carrying errStr; a null response fails with no report.
        String appId = SdkUtils.getWeixinAppId(context);
        if (!TextUtils.isEmpty(appId)) {
            WeixinApi.registerResponseListener(context, appId, new WeixinApi.ResponseListener() {
                @Override
                public void onResp(BaseResp resp) {
                    ShareResult result;
                    if (resp == null) {
                        result = ShareResult.create(
                                -1,
                                "",
                                "");
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        result = ShareResult.create(
                                1,
                                "",
                                "");
                        reportEvent("360sdk_social_share_success", shareWay, "0", null);
                    } else {
                        result = ShareResult.create(
                                -1,
                                "",
                                (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode ? "" : ("" + resp.errCode)));
                        reportEvent("360sdk_social_share_failed", shareWay, resp.errCode + "", resp.errStr);
                    }
                    notifyCallback(result);
                }

                @Override
                public void onReq(BaseReq req) {

                }
            });
        }
    }

    /**
     * Delivery is posted rather than direct, so the result reaches the callback on the handler's
     * thread whichever thread produced it, and callback and shareWay are freed only after
     * delivery; until then new share calls still return false.
     */
    private void notifyCallback(final ShareResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShareResult(result);
                }
                callback = null;
                shareWay = null;
            }
        });
    }

    /**
     * A null runnable is ignored with no notice. The network check comes first and, when it fails,
     * the share fails with empty messages.
     */
    private void runWhenInfoReady(Context context, Runnable runnable) {
        if (runnable != null) {
            if (SdkUtils.checkNetwork(context, "无法连接到网络，请检查您的手机网络设置！")) {
                if (2 == state) {
                    //直接执行
                    runnable.run();
                } else if (1 == state) {
                    pendingAction = runnable;
                } else if (0 == state) {
                    // Parks the runnable before starting the load so the server reply can run it.
                    pendingAction = runnable;
                    initShareInfo(context, url, title, desc, picUrl, iconUrl, slot, extra);
                } else {
                    // State 3 fails the share at once without trying to load again.
                    String msg = "";
                    notifyCallback(ShareResult.create(
                            -1,
                            "get info failed!",
                            msg));
                }
            } else {
                LogUtil.debug("ShareLogic", "net work unavailable return");
                notifyCallback(ShareResult.create(-1, "", ""));
            }
        }
    }
}
