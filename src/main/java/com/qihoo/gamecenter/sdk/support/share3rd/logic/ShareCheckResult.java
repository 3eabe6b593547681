/*
 * Result of a check before sharing: an error flag and the error's message, if any.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.logic;

public class ShareCheckResult {
    public boolean hasError = false;
    public String errorMessage;
}
