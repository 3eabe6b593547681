/*
 * Models one protocol frame: a version, an opcode, string properties and a list of MessageItem
 * bodies, and encodes them into bytes for sending. The constructor records the opcode both in the
 * field and as a property. toBytes reads the opcode from that property, so the property decides
 * the frame layout. Properties are encoded as newline-separated key:value text, and items are
 * concatenated through MessageItem.toWireBytes.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PushMessage {
   private int opCode;
   private short version;
   /**
    * Maps String keys to String values. Iteration follows HashMap order, so the encoded property
    * lines have no fixed order.
    */
   private Map properties;
   private List messages;

   public PushMessage(short version, int opCode) {
      this.version = version;
      this.opCode = opCode;
      this.properties = new HashMap();
      this.messages = new ArrayList();
      this.properties.put("", String.valueOf(opCode));
   }

   /**
    * Leaves opCode at 0 and stores no opcode property. Callers must put one before toBytes,
    * because Short.valueOf throws NumberFormatException on a missing value.
    */
   public PushMessage() {
      this.version = 5;
      this.properties = new HashMap();
      this.messages = new ArrayList();
   }

   public int getOpCode() {
      return this.opCode;
   }

   public void putProperty(String key, String value) {
      this.properties.put(key, value);
   }

   public String getProperty(String key) {
      return (String)this.properties.get(key);
   }

   public void addMessage(MessageItem message) {
      this.messages.add(message);
   }

   public List getMessages() {
      return this.messages;
   }

   public byte[] toBytes() {
      // Throws NumberFormatException if the stored opcode text is not a valid short.
      short opCode = Short.valueOf(this.getProperty(""));
      byte[] message;
      // Opcode 0 is sent as only the 2-byte version and 2-byte opcode; properties and items are
      // ignored.
      if(opCode == 0) {
         message = new byte[4];
         byte[] bytes = ByteUtils.shortToBytes(this.version);

         int j;
         for(j = 0; j < 2; ++j) {
            message[j] = bytes[j];
         }

         bytes = ByteUtils.shortToBytes(opCode);

         for(j = 0; j < 2; ++j) {
            message[2 + j] = bytes[j];
         }
      } else {
         byte[] propertyBytes = this.encodeProperties();
         byte[] messageBytes = this.encodeMessages();
         // The header holds version, opcode and property length (6 bytes), plus a 4-byte body
         // length only when items exist. For example, properties "a:b" with no items give 9 bytes,
         // and adding one item with a 3-byte body gives 3 + 10 + 15 = 28.
         byte headerLength = 6;
         if(messageBytes.length != 0) {
            headerLength = 10;
         }

         message = new byte[propertyBytes.length + headerLength + messageBytes.length];
         byte[] versionBytes = ByteUtils.shortToBytes(this.version);

         int i;
         for(i = 0; i < 2; ++i) {
            message[i] = versionBytes[i];
         }

         byte[] opCodeBytes = ByteUtils.shortToBytes(opCode);

         for(i = 0; i < 2; ++i) {
            message[i + 2] = opCodeBytes[i];
         }

         // The short cast keeps the low 16 bits, so the field is exact only for property text up
         // to 32767 bytes.
         byte[] propLengthBytes = ByteUtils.shortToBytes((short)propertyBytes.length);

         for(i = 0; i < 2; ++i) {
            message[i + 4] = propLengthBytes[i];
         }

         for(i = 0; i < propertyBytes.length; ++i) {
            message[i + 6] = propertyBytes[i];
         }

         int offset = propertyBytes.length + 6;
         if(messageBytes.length != 0) {
            byte[] bodyLengthBytes = ByteUtils.intToBytes(messageBytes.length);

            for(i = 0; i < 4; ++i) {
               message[offset + i] = bodyLengthBytes[i];
            }

            offset += 4;

            for(i = 0; i < messageBytes.length; ++i) {
               message[offset + i] = messageBytes[i];
            }
         }
      }

      return message;
   }

   public ByteBuffer toByteBuffer() {
      return ByteBuffer.wrap(this.toBytes());
   }

   /**
    * Joins every entry except the opcode entry under the empty key into key:value lines separated
    * by "\n", encoded with the platform charset. Returns an empty array when no entries are left.
    */
   private byte[] encodeProperties() {
      String properties = "";
      Iterator keyIt = this.properties.keySet().iterator();

      while(keyIt.hasNext()) {
         String key = (String)keyIt.next();
         if(!key.equals("")) {
            if(properties != "") {
               properties = properties + "\n";
            }

            properties = properties + key + ":" + this.properties.get(key);
         }
      }

      return properties == ""?new byte[0]:properties.getBytes();
   }

   /**
    * The first pass sums the item sizes to size the buffer; the second pass copies each item's
    * wire bytes back to back.
    */
   private byte[] encodeMessages() {
      int size = 0;

      byte[] buff;
      int j;
      for(j = 0; j < this.messages.size(); ++j) {
         buff = ((MessageItem)this.messages.get(j)).toWireBytes();
         size += buff.length;
      }

      buff = new byte[size];
      j = 0;

      for(int i = 0; i < this.messages.size(); ++i) {
         for(int j1 = 0; j1 < ((MessageItem)this.messages.get(i)).toWireBytes().length; ++j1) {
            buff[j] = ((MessageItem)this.messages.get(i)).toWireBytes()[j1];
            ++j;
         }
      }

      return buff;
   }

   /**
    * Lists the version and every property, including the opcode entry, then each item in brackets.
    */
   @Override
   public String toString() {
      StringBuilder out = new StringBuilder();
      out.append("[");
      out.append("version:" + this.version);
      out.append(" ");

      Entry item;
      for(Iterator entryIterator = this.properties.entrySet().iterator(); entryIterator.hasNext(); out.append(" " + item.getKey() + ":" + item.getValue())) {
         item = (Entry)entryIterator.next();
      }

      out.append("]\n");

      MessageItem message;
      for(Iterator messageIterator = this.messages.iterator(); messageIterator.hasNext(); out.append("[" + message.toString() + "]")) {
         message = (MessageItem)messageIterator.next();
      }

      return out.toString();
   }
}
