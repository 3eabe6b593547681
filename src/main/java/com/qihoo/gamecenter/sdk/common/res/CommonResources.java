/*
 * Maps a fixed set of payment message keys to their Chinese display texts; getString returns the
 * text stored with each constant.
 */
package com.qihoo.gamecenter.sdk.common.res;

public class CommonResources {

    public enum CommonString {
        pay_on_going("正在支付，请稍候..."),
        order_num_achieve_fail("获取订单号失败，请重试");

        private final String text;

        CommonString(String text) {
            this.text = text;
        }
    }

    public static String getString(CommonString string) {
        return string.text;
    }
}
