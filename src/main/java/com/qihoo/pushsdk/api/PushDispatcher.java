/*
 * One callback for each opcode: send results for opcodes 0, 2, 4 and 5, and receipt of opcodes 1,
 * 3, 6 and 7. It also reports when the socket channel connects and disconnects.
 */
package com.qihoo.pushsdk.api;

import com.qihoo.pushsdk.message.PushMessage;

import java.nio.channels.SocketChannel;

public interface PushDispatcher {

    void onOpcode0Sent(PushMessage message, boolean success);

    void onOpcode2Sent(PushMessage message, boolean success);

    void onOpcode4Sent(PushMessage message, boolean success);

    void onOpcode5Sent(PushMessage message, boolean success);

    void onOpcode1Received(PushMessage message);

    void onOpcode3Received(PushMessage message);

    void onOpcode6Received(PushMessage message);

    void onOpcode7Received(PushMessage message);

    void onChannelConnected(SocketChannel channel);

    void onDisconnected();
}
