/*
 * Channel events: a send finishing with a success flag, a batch of received raw messages, connect
 * and disconnect.
 */
package com.qihoo.pushsdk.api;

import java.nio.channels.SocketChannel;
import java.util.List;

public interface PushEventHandler {

    void onSendFinished(Object obj, boolean isSuccess);

    void onMessagesReceived(List rawMessage);

    void onChannelConnected(SocketChannel channel);

    void onDisconnected();
}
