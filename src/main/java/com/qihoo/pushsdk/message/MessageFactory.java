/*
 * Static builders for outgoing PushMessage objects; each one fixes protocol version 5 and an
 * opcode, then fills in string properties that PushMessage.toBytes later encodes into a frame.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.core.PushSession;
import com.qihoo.pushsdk.core.PushSettings;
import com.qihoo.pushsdk.term.PushTerm;

public class MessageFactory {
   public static PushMessage createAuthMessage(String id, String token, String clientKey) {
      PushMessage msg = new PushMessage((short)5, 2);
      msg.putProperty("", id + "@" + token);
      msg.putProperty("", String.valueOf(System.currentTimeMillis()));
      msg.putProperty("", clientKey);
      return msg;
   }

   /**
    * Both times are whole seconds. It uses the session's push time when a session is given and
    * otherwise the current time from PushSettings. The result goes to createAuthMessage as its
    * third argument, with the app id in the token slot.
    */
   public static PushMessage createTimedMessage(PushTerm term, PushSession session) {
      String curTime = String.valueOf(PushSettings.getInstance().getCurrentTime() / 1000L);
      String pushtime = session != null?String.valueOf(session.getPushTime() / 1000L):curTime;
      return createAuthMessage(term.getRegisterId(), term.getAppId(), pushtime);
   }

   public static PushMessage createKeyMessage(String id, String token) {
      PushMessage msg = new PushMessage((short)5, 5);
      msg.putProperty("", id + "@" + token);
      return msg;
   }

   public static PushMessage createKeyMessage(PushTerm term) {
      return createKeyMessage(term.getRegisterId(), term.getAppId());
   }

   /**
    * Opcode 0 is the case that PushMessage.toBytes encodes as a bare 4-byte version-and-opcode
    * header.
    */
   public static PushMessage createEmptyMessage() {
      return new PushMessage((short)5, 0);
   }

   public static PushMessage createTextMessage(String text) {
      PushMessage msg = new PushMessage((short)5, 4);
      msg.putProperty("", text);
      return msg;
   }
}
