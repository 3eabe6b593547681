package com.qihoo.gamecenter.sdk.pay.view;

/**
 * The field is static, so it holds one order id per process; each new WAP payment overwrites it.
 */
public class APayContainer {
    // 微信 WAP 支付进行中的订单号
    public static String wapPayOrderId;
}
