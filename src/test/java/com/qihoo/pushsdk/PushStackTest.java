/*
 * Tests the push wire format in both directions, plus the routing done by StackProcessor. Server
 * frames are built by hand in this layout: short version, short opcode, then for opcodes other
 * than 1 a short property length with "key:value" lines, and optionally an int block length
 * followed by message items. PushStackParser turns byte reads into PushMessage lists and keeps
 * partial frames between calls. StackProcessor forwards received opcodes 1, 3, 6 and 7, and send
 * results for opcodes 0, 2, 4 and 5, to a PushDispatcher.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.pushsdk.api.PushDispatcher;
import com.qihoo.pushsdk.message.MessageFactory;
import com.qihoo.pushsdk.message.MessageItem;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.stack.PushStackParser;
import com.qihoo.pushsdk.stack.StackProcessor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushStackTest {
    /**
     * The parser keeps unfinished bytes between parse calls, which the split-read test depends on.
     */
    private final PushStackParser parser = new PushStackParser();

    @Before
    public void setUp() {
        parser.reset();
    }

    /** A server frame: version, opcode, property length, properties, and for message items a data block. */
    private static byte[] frame(int version, int opcode, String props, long... itemIds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(version);
        out.writeShort(opcode);
        // Opcode-1 frames carry no property section, so these frames are only 4 bytes long.
        if (opcode != 1) {
            out.writeShort(props.length());
            out.writeBytes(props);
        }
        if (itemIds.length > 0) {
            // Each item takes 21 bytes: an 8-byte id, a 4-byte value 9, a 4-byte length 5 and the
            // 5 bytes of "hello". Two items therefore give a block length of 42.
            out.writeInt(itemIds.length * 21);
            for (long id : itemIds) {
                out.writeLong(id);
                out.writeInt(9);
                out.writeInt(5);
                out.writeBytes("hello");
            }
        }
        return bytes.toByteArray();
    }

    private List parse(byte[] bytes) {
        return parser.parse(ByteBuffer.wrap(bytes), bytes.length);
    }

    @Test
    public void factoryHeartbeatEncodesVersionAndOpcode() {
        PushMessage heartbeat = MessageFactory.createEmptyMessage();
        // The heartbeat is version 5 with opcode 0 and no property-length field, so it is exactly
        // 4 bytes.
        assertArrayEquals(new byte[] {0, 5, 0, 0}, heartbeat.toBytes());
        assertEquals(ByteBuffer.wrap(new byte[] {0, 5, 0, 0}), heartbeat.toByteBuffer());
    }

    @Test
    public void messageWithItemsReadsBackThroughTheWire() {
        PushMessage message = new PushMessage((short) 5, 3);
        message.putProperty("appid", "9");
        message.addMessage(new MessageItem(7L, 9L, "hi".getBytes()));
        ByteBuffer wire = message.toByteBuffer();
        assertEquals(5, wire.getShort());
        assertEquals(3, wire.getShort());
        // The property is written as "appid:9" after its 2-byte length 7.
        assertEquals("appid:9".length(), wire.getShort());
        wire.position(wire.position() + "appid:9".length());
        // An outgoing item is its id, an int content length and the content, so "hi" gives 8 + 4 +
        // 2 = 14. Unlike server items, it carries no second 4-byte field.
        assertEquals(14, wire.getInt());
        assertEquals(7L, wire.getLong());
        assertEquals(2, wire.getInt());
    }

    @Test
    public void parsesServerFramesOfEachKind() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(frame(5, 1, null));
        stream.write(frame(5, 6, "appid:42\naddr:10.0.0.1:80"));
        stream.write(frame(5, 3, "appid:9", 100L, 101L));
        // An empty property string still writes a length of 0, and the frame's single item is
        // parsed.
        stream.write(frame(5, 3, "", 102L));
        List messages = parse(stream.toByteArray());

        assertEquals(4, messages.size());
        assertEquals(1, ((PushMessage) messages.get(0)).getOpCode());
        PushMessage six = (PushMessage) messages.get(1);
        assertEquals(6, six.getOpCode());
        assertEquals("42", six.getProperty("appid"));
        assertEquals("10.0.0.1:80", six.getProperty("addr"));
        List<MessageItem> items = ((PushMessage) messages.get(2)).getMessages();
        assertEquals(2, items.size());
        assertEquals(101L, items.get(1).getMessageId());
        assertEquals("hello", items.get(1).getContentText());
        assertEquals(102L, ((MessageItem) ((PushMessage) messages.get(3)).getMessages().get(0)).getMessageId());
    }

    @Test
    public void frameSplitOverTwoReadsWaitsForItsRest() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(frame(5, 1, null));
        stream.write(frame(5, 3, "appid:9", 100L));
        stream.write(frame(5, 7, "appid:42"));
        byte[] reads = stream.toByteArray();
        // The frames are 4, 38 and 14 bytes long. The first 49 bytes hold the first two frames
        // whole plus 7 bytes of the third, so two messages come back. The remaining 7 bytes
        // complete the third frame on the next call.
        assertEquals(2, parse(Arrays.copyOfRange(reads, 0, 49)).size());
        List messages = parse(Arrays.copyOfRange(reads, 49, reads.length));
        assertEquals(1, messages.size());
        assertEquals("42", ((PushMessage) messages.get(0)).getProperty("appid"));
    }

    @Test
    public void wrongVersionOrOpcodeResetsAndKeepsWhatWasParsed() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(frame(5, 1, null));
        stream.write(frame(4, 6, "appid:1"));
        // Version 4 is rejected; the heartbeat parsed before it is still returned.
        assertEquals(1, parse(stream.toByteArray()).size());
        // Opcode 21 is not accepted, so nothing comes back.
        assertTrue(parse(frame(5, 21, "appid:1")).isEmpty());
        // after the reset, nothing of the bad frames is left over
        assertEquals(1, parse(frame(5, 1, null)).size());
    }

    @Test
    public void processorRoutesReceivedMessagesAndSendResults() {
        final List<String> calls = new ArrayList<String>();
        StackProcessor processor = new StackProcessor(new PushDispatcher() {
            public void onOpcode0Sent(PushMessage m, boolean ok) { calls.add("sent0:" + ok); }
            public void onOpcode2Sent(PushMessage m, boolean ok) { calls.add("sent2:" + ok); }
            public void onOpcode4Sent(PushMessage m, boolean ok) { calls.add("sent4:" + ok); }
            public void onOpcode5Sent(PushMessage m, boolean ok) { calls.add("sent5:" + ok); }
            public void onOpcode1Received(PushMessage m) { calls.add("recv1"); }
            public void onOpcode3Received(PushMessage m) { calls.add("recv3"); }
            public void onOpcode6Received(PushMessage m) { calls.add("recv6"); }
            public void onOpcode7Received(PushMessage m) { calls.add("recv7"); }
            public void onChannelConnected(SocketChannel channel) { calls.add("connected"); }
            public void onDisconnected() { calls.add("disconnected"); }
        });

        // null is passed as the channel and is only forwarded to the dispatcher.
        processor.onChannelConnected(null);
        List received = new ArrayList();
        for (int opcode = 1; opcode <= 8; opcode++) {
            received.add(new PushMessage((short) 5, opcode));
        }
        // Of opcodes 1 to 8, only 1, 3, 6 and 7 reach the dispatcher. A null list is ignored.
        processor.onMessagesReceived(received);
        processor.onMessagesReceived(null);
        processor.onSendFinished(MessageFactory.createEmptyMessage(), true);
        // Send results for opcodes 1 and 3 are not forwarded, so only 2, 4 and 5 appear after the
        // heartbeat's opcode 0.
        for (int opcode = 1; opcode <= 5; opcode++) {
            processor.onSendFinished(new PushMessage((short) 5, opcode), false);
        }
        processor.onDisconnected();

        assertEquals(Arrays.asList("connected", "recv1", "recv3", "recv6", "recv7", "sent0:true",
                "sent2:false", "sent4:false", "sent5:false", "disconnected"), calls);
    }
}
