/*
 * Outcome of a share: a status code, an internal message and a message for the user, set together
 * by create.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.logic;

public class ShareResult {
    public int status;
    public String msg;
    public String userMsg;

    public static ShareResult create(int status, String msg, String userMsg) {
        ShareResult result = new ShareResult();
        result.status = status;
        result.msg = msg;
        result.userMsg = userMsg;
        return result;
    }
}
