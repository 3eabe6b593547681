/*
 * Holds one pushed item (message id, app id and raw body) and serialises it as an 8-byte id, a
 * 4-byte body length and the body, which is the layout PushMessage.encodeMessages concatenates.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.util.ByteUtils;

public class MessageItem {
   private long messageId;
   private long appId;
   private byte[] content;

   public MessageItem(long messageId, long appId, byte[] content) {
      this.messageId = messageId;
      this.appId = appId;
      this.content = content;
   }

   public long getMessageId() {
      return this.messageId;
   }

   /**
    * Decodes the body with the platform default charset.
    */
   public String getContentText() {
      return new String(this.content);
   }

   public byte[] getContent() {
      return this.content;
   }

   /**
    * A body of length n gives n + 12 bytes; for n = 3 the id fills bytes 0-7, the length 8-11 and
    * the body 12-14. The first loop right-aligns the id in the first 8 bytes if longToBytes
    * returns fewer than 8.
    */
   public byte[] toWireBytes() {
      byte[] bmsgid = ByteUtils.longToBytes(this.messageId);
      byte[] bbodylen = ByteUtils.intToBytes(this.content.length);
      byte[] bytes = new byte[this.content.length + 12];

      for(int i = 0; i < bmsgid.length; ++i) {
         bytes[8 - bmsgid.length + i] = bmsgid[i];
      }

      int offset = 8;

      for(int i1 = 0; i1 < 4; ++i1) {
         bytes[offset + i1] = bbodylen[i1];
      }

      offset += 4;

      for(int i1 = 0; i1 < this.content.length; ++i1) {
         bytes[offset + i1] = this.content[i1];
      }

      return bytes;
   }

   @Override
   public String toString() {
      return "messageId:" + this.messageId + " appId:" + this.appId + " content:" + this.getContentText() + " ";
   }
}
