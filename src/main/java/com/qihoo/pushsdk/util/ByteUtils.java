/*
 * Turns short, int and long values into 2-, 4- and 8-byte arrays with the most significant byte
 * first; for example, intToBytes(1) gives {0, 0, 0, 1}.
 */
package com.qihoo.pushsdk.util;

import java.nio.ByteBuffer;

/**
 * 大端字节序转换，与 ByteBuffer 的默认字节序一致。
 */
public class ByteUtils {

    public static byte[] shortToBytes(short value) {
        return ByteBuffer.allocate(2).putShort(value).array();
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }
}
