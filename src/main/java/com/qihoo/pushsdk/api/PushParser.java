/*
 * parse turns a buffer and the number of bytes to read from it into a list.
 */
package com.qihoo.pushsdk.api;

import java.nio.ByteBuffer;
import java.util.List;

public interface PushParser {

    List parse(ByteBuffer buffer, int numBytes);

    void reset();
}
