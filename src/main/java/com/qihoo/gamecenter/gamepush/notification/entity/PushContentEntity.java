/*
 * Holds one parsed push message and decides whether it may be shown. parse builds an entity from a
 * JSON payload and copies only the keys that are present, so absent keys keep the field defaults.
 * canDisplay then checks the version, fills a missing package name with the running app's package,
 * and applies per-push_type rules before isComplete checks the required text, icon and target
 * fields. The remaining members are plain accessors.
 */
package com.qihoo.gamecenter.gamepush.notification.entity;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.util.AppUtil;
import com.qihoo.gamecenter.gamepush.notification.util.StringUtil;
import com.qihoo.gamecenter.sdk.common.log.LogUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 推送的实体
 *
 */
public class PushContentEntity {

    /**
     * Comes from the JSON push_id key and is the key used for recent-shown deduplication; the
     * separate pushDeduplicationId holds the id passed to parse.
     */
    private String sdkPushId;// 推送消息中的push_id，用于统计上报。
    /**
     * Defaults to 1, so a payload without a version key is treated as version 1.
     */
    private int pushVersion = 1;// 目前只支持version为1的push。
    private String icon;
    private String title;
    private String content;// 显示内容
    private String mp3Url;// mp3 铃声的的连接消息地址
    /**
     * An action of 2 makes isComplete require a webview URL; any other value requires a package
     * name instead.
     */
    private int action; // 本地通知栏事件触发是 启动Actv 还是webview
    /**
     * The default of 0 matches no case in canDisplay, so a payload without push_type is never
     * displayable.
     */
    private int pushType = 0; //1、3、4 有效  2指定游戏有效  其他的会被过滤
    private String pushDeduplicationId;
    private String actvClassName;// 通知栏事件 触发的  映射Actv 类名
    private String actvPkgName;// 通知栏事件 触发的  映射Actv 包名
    private String actWebviewUrl;// 通知栏事件 触发的  web 地址。
    private boolean clickable = false;
    private boolean silent = false; // 暂时没用。
    private boolean showInBar = false;
    private String extraUrl;
    private String extraData;
    private String downloadUrl;
    /**
     * A trimmed, '#'-separated list of package names that only type-2 pushes use.
     */
    private String pushOnGames; // 推送针对哪些游戏，#分开。

    // 是否在母体中运行
    private boolean isRunningInHost = true;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getPushDeduplicationId() {
        return pushDeduplicationId;
    }

    public void setPushDeduplicationId(String pushDeduplicationId) {
        this.pushDeduplicationId = pushDeduplicationId;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * A value made only of whitespace counts as absent.
     */
    public boolean hasMp3Url(){
        return mp3Url != null && !TextUtils.isEmpty(mp3Url.trim());
    }

    public boolean isShowInBar() {
        return showInBar;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setShowInBar(boolean showInBar) {
        this.showInBar = showInBar;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getPushVersion() {
        return pushVersion;
    }

    public void setPushVersion(int pushVersion) {
        this.pushVersion = pushVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPushOnGames(String pushOnGames) {
        this.pushOnGames = pushOnGames;
    }

    public String getSdkPushId() {
        return sdkPushId;
    }

    public void setSdkPushId(String sdkPushId) {
        this.sdkPushId = sdkPushId;
    }


    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getActvClassName() {
        return actvClassName;
    }

    public void setActvClassName(String actvClassName) {
        this.actvClassName = actvClassName;
    }

    public String getActWebviewUrl() {
        return actWebviewUrl;
    }

    public void setActWebviewUrl(String actWebviewUrl) {
        this.actWebviewUrl = actWebviewUrl;
    }

    public String getActvPkgName() {
        return actvPkgName;
    }

    public void setActvPkgName(String actvPkgName) {
        this.actvPkgName = actvPkgName;
    }

    public void setRunningInHost(boolean isInHost){
        this.isRunningInHost = isInHost;
    }

    /**
     * Returns null for an empty id, empty data, malformed JSON or a malformed title escape. Fields
     * absent from the JSON keep their defaults.
     */
    public static PushContentEntity parse(String id, String data) {
        PushContentEntity entity = null;

        if (TextUtils.isEmpty(id)) {
            LogUtil.d("PushContentEntity", "pushid is empty,in parse2Entity().");
            return null;
        }

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(data);
            entity = new PushContentEntity();
            entity.setPushDeduplicationId(id);

            // Values are read with optString after has, so a present but null or non-string value
            // arrives as its string form.
            if (jo.has("description")) { //description 字段

                entity.setContent(StringUtil.format(jo.optString("description").trim(), true));
            }

            if (jo.has("title")) {
                // The title is trimmed first and then URL-decoded with the platform default
                // charset, so "Hello%20World" or "Hello+World" becomes "Hello World". A malformed
                // escape throws IllegalArgumentException, and the catch below turns that into a
                // null result.
                entity.setTitle(StringUtil.format(URLDecoder.decode(jo.optString("title").trim()), true));
            }

            if (jo.has("icon")) {

                entity.setIcon(jo.optString("icon"));
            }

            if (jo.has("sound")) {
                entity.setMp3Url(jo.optString("sound"));
            }

            if (jo.has("webview_url")) { // 解析 webview 的url
                entity.setActWebviewUrl(jo.optString("webview_url"));
            }

            if (jo.has("package_name")) {
                entity.setActvPkgName(jo.optString("package_name"));
            }

            if (jo.has("activity")) {
                entity.setActvClassName(jo.optString("activity"));
            }

            if (jo.has("act_type")) {
                // optInt converts numeric strings, so "act_type":"2" gives 2, while a non-numeric
                // value gives 0.
                entity.setAction(jo.optInt("act_type"));
            }

            if (jo.has("push_type")) {
                entity.setPushType(jo.optInt("push_type"));
            }

            if (jo.has("version")) {
                // A non-numeric version becomes 0, which the version checks later reject.
                entity.setPushVersion(jo.optInt("version"));
            }

            if (jo.has("pname")) {
                entity.setPushOnGames(jo.optString("pname"));
            }

            if (jo.has("download_url")) {
                entity.setDownloadUrl(jo.optString("download_url"));
            }

            if (jo.has("push_id")) {
                entity.setSdkPushId(jo.optString("push_id"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            LogUtil.e("PushContentEntity", e);
            entity = null;
        }

        return entity;
    }


    // 指令数据是否合法。
    public boolean canDisplay(Context context) {
        // The version is checked again so the rule also holds for callers that skip the handler's
        // own check. The method has a side effect: an empty package name is replaced with the
        // running app's package, which then satisfies isComplete for actions other than 2.
        if (context == null) {
            return false;
        }
        LogUtil.d("PushContentEntity", "pushVersion:", pushVersion, ",pushType:", pushType, ",action:", action);
        if (getPushVersion() != 1) {
            LogUtil.d("PushContentEntity", "当前只支持version==1的push，不支持的 pushVersion:", pushVersion);
            return false;
        }

        if (TextUtils.isEmpty(actvPkgName)) {
            actvPkgName = context.getApplicationContext().getPackageName();
        }

        // Types 1, 3 and 4 only need completeness. Type 2 also needs at least one listed package
        // to be installed. Every other type, including the default 0, falls through to false.
        switch (pushType) {
            case 1: {
                return isComplete();
            }
            case 2: {
                if (TextUtils.isEmpty(pushOnGames)) {
                    return false;
                }

                // Only the whole string is trimmed, so with "a.b # c.d" the names checked are "a.b
                // " and " c.d". Empty segments from "##" are checked as empty names.
                String[] packages = pushOnGames.trim().split("#");
                if (packages == null) {
                    return false;
                }

                //此处遍历的要判断程序是否安装
                for (int i = 0; i < packages.length; i++) {
                    // The first installed package decides the result. For "a.b#c.d" with only c.d
                    // installed, a.b is checked, then c.d, and isComplete gives the answer.
                    LogUtil.d("PushContentEntity", "checkIsAppInstalled,pkgname:", packages[i]);
                    if (AppUtil.isAppInstalled(context, packages[i])) {
                        LogUtil.d("PushContentEntity", " App  is  Installed,pkgname:", packages[i]);
                        return isComplete();
                    }
                }
                // No listed package is installed, so the method ends in the false return below.
                break;
            }
            case 3: {
                return isComplete();
            }
            case 4: {
                return isComplete();
            }
        }

        return false;
    }


    /**
     * Title, content and icon are always required. The fourth required field is the webview URL
     * when action is 2 and the package name otherwise, and the activity class name is never
     * checked.
     */
    private boolean isComplete() {
        if (2 == action) {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(actWebviewUrl)) {
            } else {
                return false;
            }
        } else {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(actvPkgName)) {
            } else {
                return false;
            }

            if (2 == action && !TextUtils.isEmpty(actWebviewUrl)) {
                return true;
            }

        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump for debug logs in which unset fields print as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("pushDeduplicationId:" + pushDeduplicationId + "----");
        sb.append("title:" + title + "----");
        sb.append("content:" + content + "\r\n");
        sb.append("----icon:" + icon + "\r\n");
        sb.append("----mp3Url:" + mp3Url + "\r\n");
        sb.append("----action:" + action + "----");
        sb.append("actvClassName:" + actvClassName + "\r\n");
        sb.append("----actvPkgName:" + actvPkgName + "----");
        sb.append("actWebviewUrl:" + actWebviewUrl + "\r\n");
        sb.append("----pushVersion:" + pushVersion + "\r\n");
        sb.append("----downloadUrl:" + downloadUrl + "\r\n");
        sb.append("----pushOnGames:" + pushOnGames + "\r\n");
        sb.append("----sdkPushId:" + sdkPushId + "\r\n");
        sb.append("----isRunningInHost:" + isRunningInHost + "\r\n");
        sb.append("---------------------------------------------------------------------------------------------");
        return sb.toString();
    }

}
