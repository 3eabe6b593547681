/*
 * Reassembles protocol frames from a TCP byte stream into PushMessage objects. Each read is
 * appended to one static 5 MiB buffer shared by all instances. Parsing then restarts at position 0
 * and uses the buffer position as its state, so a frame cut short stays cached and is reparsed
 * from its header on the next call. After each complete frame the remaining bytes are compacted to
 * index 0, so the next frame also begins at position 0. A fully consumed buffer is reset to empty.
 */
package com.qihoo.pushsdk.stack;

import android.text.TextUtils;

import com.qihoo.pushsdk.api.PushParser;
import com.qihoo.pushsdk.message.MessageItem;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushStackParser implements PushParser {
   /**
    * Holds unparsed bytes between calls in [0, limit); reset() sets it back to empty.
    */
   private static ByteBuffer sharedBuffer;

   @Override
   public List parse(ByteBuffer buffer, int numBytes) {
      // Returns the frames completed so far; bytes of an unfinished frame stay cached for the next
      // call.
      return this.parseMessages(this.appendToCache(buffer, numBytes));
   }

   private List parseMessages(ByteBuffer readBuffer) {
      LogUtil.d("PushStackParserAgent", String.format("parser buffer limit:%d", readBuffer.limit()));
      ArrayList arrayList = new ArrayList();
      LogUtil.d("PushStackParserAgent", String.format("position:%d,length:%d", readBuffer.position(), readBuffer.limit()));
      PushMessage pushMessage = null;
      int i = 0; // loop counter

      try {
         short version = 5;
         short opcode = 0;
         short proplen = 0;
         String callId = UUID.randomUUID().toString(); // random ID for this call
         while (readBuffer.hasRemaining()) {
            i++;
            LogUtil.v("PushStackParserAgent", callId + ": Loop again " + i);
            // The position shows how far parsing has got in the current frame: 0 is a new header,
            // 4 the property length, 6 the property text, and anything else the item block.
            switch(readBuffer.position()) {
            case 0: // version + opcode
               // With fewer than 4 bytes it returns and waits for more; the cached bytes are kept.
               if(readBuffer.remaining() < 4) {
                  return arrayList;
               }

               LogUtil.v("PushStackParserAgent", String.format("[case 0]  [new message] begin position:%d,limit:%d", readBuffer.position(), readBuffer.limit()));

               // Extract version
               version = readBuffer.getShort();
               LogUtil.v("PushStackParserAgent", "[case 0] position:" + readBuffer.position());

               // Extract opcode
               opcode = readBuffer.getShort();
               pushMessage = new PushMessage(version, opcode);
               LogUtil.v("PushStackParserAgent", "[case 0] " + String.format("version:%d,opCode:%d", version, opcode));

               // Only version 5 with opcodes 0 to 20 is accepted. Otherwise the cache is dropped,
               // and the exception, caught below, ends this call with the frames found so far.
               if(opcode < 0 || opcode > 20 || version != 5) {
                  this.reset();
                  throw new IllegalArgumentException(String.format("opCode:%d is incorrect", opcode));
               } else {
                  // Opcode 1 frames are header only and complete here. Compact then flip moves the
                  // leftover bytes to index 0, so the next iteration parses a new header.
                  if(opcode == 1) {
                     LogUtil.d("PushStackParserAgent", "[case 0] " + String.format("opcode:%d,position:%d,opCode:%d", opcode, readBuffer.position(), opcode));
                     pushMessage.putProperty("", String.valueOf(1));
                     arrayList.add(pushMessage);
                     if(readBuffer.hasRemaining()) {
                        readBuffer.compact();
                        readBuffer.flip();
                        continue;
                     }

                     // readBuffer is the shared buffer itself, so emptying it here ends the loop.
                     this.reset();
                  }
                  // Any other valid opcode continues at position 4, which leads to the
                  // property-length step.
                  continue;
               }
            case 4: // proplen
               if(readBuffer.remaining() < 2) {
                  return arrayList;
               }
               proplen = readBuffer.getShort();
               LogUtil.d("PushStackParserAgent", "[case 4] " + String.format("proplen:%d,position:%d", proplen, readBuffer.position()));
               continue;
            case 6: // property data
               LogUtil.d("PushStackParserAgent", "[case 6] " + String.format("position:%d,opCode:%d,proplen:%d,limit:%d", readBuffer.position(), opcode, proplen, readBuffer.limit()));
               if(pushMessage == null) {
                  pushMessage = new PushMessage(version, opcode);
               }

               pushMessage.putProperty("", String.valueOf(opcode));
               // A positive length needs all of its bytes present. A partial block makes the call
               // return, and the whole frame is reread next time.
               if(proplen > 0 && readBuffer.remaining() >= proplen) {
                  byte[] propertyBytes = new byte[proplen];
                  readBuffer.get(propertyBytes);
                  StringBuilder propertyLog = new StringBuilder();
                  propertyLog.append("propData:[");

                  for(int pi = 0; pi < propertyBytes.length; ++pi) {
                     propertyLog.append(propertyBytes[pi]).append(",");
                  }

                  propertyLog.append("]");
                  LogUtil.v("PushStackParserAgent", "[case 6] " + propertyLog.toString());
                  String propContent = new String(propertyBytes, 0, proplen, "UTF-8");
                  LogUtil.v("PushStackParserAgent", "[case 6] propContent : " + propContent + " system default charset:" + Charset.defaultCharset());
                  if(TextUtils.isEmpty(propContent)) {
                     LogUtil.v("PushStackParserAgent", "[case 6] propContent is null !!!!!!!!");
                  }

                  // Each line is expected to be key:value. Lines that split into any other number
                  // of parts are dropped, apart from the addr case below.
                  String[] propLines = propContent.split("\n");

                  int lineIndex;
                  for(lineIndex = 0; lineIndex < propLines.length; ++lineIndex) {
                     // decodedLine is only logged; the key and value come from the raw line.
                     String decodedLine;
                     try {
                        decodedLine = new String(propLines[lineIndex].getBytes(), "UTF-8");
                     } catch (Exception decodeError) {
                        decodedLine = new String(propLines[lineIndex].getBytes());
                     }

                     LogUtil.v("PushStackParserAgent", "[case 6] " + String.format("push message proprety:%s", decodedLine));
                     String[] keyValue = propLines[lineIndex].split(":");
                     // Keys starting with addr must split into exactly three parts, and the last
                     // two are rejoined, so "addr:h:p" stores h:p under addr.
                     if(keyValue[0].startsWith("addr")) {
                        if(keyValue.length == 3) {
                           pushMessage.putProperty(keyValue[0], keyValue[1] + ":" + keyValue[2]);
                        }
                     } else if(keyValue.length == 2) {
                        pushMessage.putProperty(keyValue[0], keyValue[1]);
                     }
                  }

                  // Opcodes 4, 6, 7 and 9 end after their properties.
                  if(opcode == 6 || opcode == 7 || opcode == 9 || opcode == 4) {
                     arrayList.add(pushMessage);
                     if(pushMessage != null) {
                        if(readBuffer.hasRemaining()) {
                           LogUtil.d("PushStackParserAgent", "[case 6] hasRemaining");
                           readBuffer.compact();
                           readBuffer.flip();
                           continue;
                        }

                        this.reset();
                        continue;
                     }
                  }

                  // Other opcodes carry an item block. When its 4-byte length is present, the next
                  // iteration reaches the default branch, because the position is now past 6.
                  if(readBuffer.remaining() >= 4) {
                     continue;
                  }

                  return arrayList;
               } else if(proplen != 0) {
                  LogUtil.d("PushStackParserAgent", "[case 6] " + String.format("proplen:%d,buffer.remaining():%d", proplen, readBuffer.remaining()));
                  return arrayList;
               }
               // no properties: the data block starts here
            default:
               // Waits until the 4-byte data length is available.
               if(readBuffer.position() < 6 || readBuffer.remaining() < 4) {
                  return arrayList;
               }
               int dataLen = readBuffer.getInt(); // data len
               LogUtil.v("PushStackParserAgent", "[case default] " + String.format("position:%d,datalen:%d,remaining:%d", readBuffer.position(), dataLen, readBuffer.remaining()));
               if(dataLen == 0) {
                  continue;
               }
               // The whole block must be present before any item is read; otherwise the call
               // returns and the frame is reparsed later.
               if(dataLen > 0 && readBuffer.remaining() >= dataLen) {
                  int consumed; // how many message bytes we've consumed
                  int bodyLen;
                  // Each item is a 16-byte header (8-byte id, 4-byte app id, 4-byte body length)
                  // followed by its body. For example, dataLen 21 holding one 5-byte body ends
                  // after one pass with consumed = 21. An item whose body length is non-positive
                  // or longer than the remaining bytes stops the loop.
                  for(consumed = 0; readBuffer.remaining() > 16 && consumed < dataLen; consumed += bodyLen + 16) {
                     long messageId = readBuffer.getLong();
                     int appId = readBuffer.getInt();
                     bodyLen = readBuffer.getInt();
                     LogUtil.v("PushStackParserAgent", "[case default] " + String.format("messageid:%d,appid:%d,bodylen:%d,remaining:%d", messageId, appId, bodyLen, readBuffer.remaining()));
                     if(readBuffer.remaining() >= bodyLen && bodyLen > 0) {
                        byte[] body = new byte[bodyLen];
                        readBuffer.get(body);
                        pushMessage.addMessage(new MessageItem(messageId, appId, body));
                     } else {
                        break;
                     }
                  }

                  // Leftover bytes belong to the next frame, so they are moved to index 0 and
                  // parsing continues with a fresh header.
                  if(readBuffer.hasRemaining()) {
                     LogUtil.d("PushStackParserAgent", "[case default] hasRemaining position:" + readBuffer.position());
                     readBuffer.compact();
                     readBuffer.flip();
                     arrayList.add(pushMessage);
                     continue;
                  }

                  // When the buffer is fully consumed, the cache is cleared before returning.
                  if(pushMessage != null) {
                     this.reset();
                     arrayList.add(pushMessage);
                  }

                  return arrayList;
               }

               // A negative length or an incomplete block keeps the cached bytes and waits for
               // more.
               return arrayList;
            }
         }
      } catch (Exception ex) {
         LogUtil.eWithThrowable("PushStackParserAgent", ex.getMessage(), ex);
         this.reset();
         return arrayList;
      }

      return arrayList;
   }

   @Override
   public synchronized void reset() {
      sharedBuffer.position(0);
      sharedBuffer.limit(0);
   }

   /**
    * Copies the first length bytes of read's backing array after the cached data, then rewinds to
    * 0 so parsing starts at the oldest unparsed frame. Growing the limit past the 5 MiB capacity
    * makes limit throw IllegalArgumentException.
    */
   private synchronized ByteBuffer appendToCache(ByteBuffer read, int length) {
      sharedBuffer.position(sharedBuffer.limit());
      sharedBuffer.limit(sharedBuffer.limit() + length);
      sharedBuffer.put(read.array(), 0, length);
      sharedBuffer.position(0);
      byte[] bytes = sharedBuffer.array();
      LogUtil.v("PushStackParserAgent", "");
      StringBuilder bs = new StringBuilder();
      bs.append("[");

      // Logs every cached byte, not only the newly appended ones.
      for(int i = 0; i < sharedBuffer.limit(); ++i) {
         bs.append(bytes[i] + ",");
      }

      bs.append("]");
      LogUtil.v("PushStackParserAgent", bs.toString());
      LogUtil.v("PushStackParserAgent", "");
      return sharedBuffer;
   }

   static {
      // A limit of 0 marks the cache as empty at start.
      sharedBuffer = ByteBuffer.allocate(5242880);
      sharedBuffer.limit(0);
   }
}
