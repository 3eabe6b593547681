/*
 * Holds one client app's push registration: its app id, package name, register id, product name,
 * an optional messenger, and its bind state as two flags plus a numeric status. PushTermManager
 * keys these objects by app id, reads the status to decide whether a bind request is needed, and
 * on a successful bind sets status 3 and records the bind time.
 */
package com.qihoo.pushsdk.term;

import android.os.Messenger;

/**
 * PushSDK调用方法的SDK终端。
 */
public class PushTerm {
    private String appId;
    private String packageName;
    private String registerId;
    private String productName;
    private boolean rebind = false;
    private boolean bind = false;
    //绑定时间
    private long bindTime = 0L;
    //检查时间
    private long checkTime = 0L;
    //绑定块的对象
    private Messenger messenger;
    /**
     * 绑定状态：0 未绑定，1 正在绑定，3 已绑定
     */
    private int status = 0;

    public PushTerm() {
    }

    /**
     * Product name and the rebind flag stay unset here; the manager uses productName as the
     * replacement register id only when rebind is true.
     */
    public PushTerm(String appId, String packageName, String registerId, Messenger messenger) {
        this.appId = appId;
        this.packageName = packageName;
        this.registerId = registerId;
        this.messenger = messenger;
    }

    /**
     * Delegates with a null messenger, for terms created without a reply channel.
     */
    public PushTerm(String appId, String packageName, String registerId) {
        this(appId, packageName, registerId, null);
    }

    public void setAppId(String appId) {

        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isRebind() {
        return rebind;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRebind(boolean rebind) {
        this.rebind = rebind;
    }

    @Override
    public String toString() {
        // Leaves out product name, status, times and messenger, so log lines show only the three
        // ids and the two flags.
        StringBuffer sb = new StringBuffer();
        sb.append("[ ").append("packageName:" + packageName)
                .append(",appId:" + appId)
                .append(",registerId:" + registerId)
                .append(",isBind:" + bind)
                .append(", rebind:" + rebind)
                .append(" ]");
        return sb.toString();
    }
}
