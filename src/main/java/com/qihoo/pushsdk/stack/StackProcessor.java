/*
 * Routes transport events to a PushDispatcher. Send completions are dispatched by the opcode
 * stored in the message properties and received frames by the opcode field, while connect and
 * disconnect events pass straight through. Opcodes without a case are ignored without logging.
 */
package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.api.PushDispatcher;
import com.qihoo.pushsdk.api.PushEventHandler;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.util.LogUtil;

import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;

public class StackProcessor implements PushEventHandler {
   private PushDispatcher handler;

   public StackProcessor(PushDispatcher handler) {
      this.handler = handler;
   }

   /**
    * Only opcodes 0, 2, 4 and 5 reach the dispatcher. Integer.parseInt throws
    * NumberFormatException if the stored opcode is missing or not numeric.
    */
   public void dispatchSendFinished(PushMessage message, boolean success) {
      LogUtil.v("StackProccessor", "onMessageSendFinished");
      int opCode = Integer.parseInt(message.getProperty(""));
      switch(opCode) {
      case 0:
         this.handler.onOpcode0Sent(message, success);
         break;
      case 1:
      case 3:
      default:
         break;
      case 2:
         this.handler.onOpcode2Sent(message, success);
         break;
      case 4:
         this.handler.onOpcode4Sent(message, success);
         break;
      case 5:
         this.handler.onOpcode5Sent(message, success);
      }

   }

   @Override
   public void onSendFinished(Object obj, boolean isSuccess) {
      // The object must be a PushMessage; anything else throws ClassCastException.
      this.dispatchSendFinished((PushMessage)obj, isSuccess);
   }

   @Override
   public void onMessagesReceived(List rawMessage) {
      LogUtil.v("StackProccessor", "onMessageRawRecv");
      // Null or empty lists are only logged as errors.
      if(rawMessage != null && !rawMessage.isEmpty()) {
         Iterator iterator = rawMessage.iterator();

         while(iterator.hasNext()) {
            PushMessage msg = (PushMessage)iterator.next();
            // Opcodes 1, 3, 6 and 7 are forwarded. Frames with any other opcode, such as the 4 and
            // 9 the parser can produce, are dropped.
            switch(msg.getOpCode()) {
            case 1:
               this.handler.onOpcode1Received(msg);
               break;
            case 2:
            case 4:
            case 5:
            default:
               break;
            case 3:
               this.handler.onOpcode3Received(msg);
               break;
            case 6:
               this.handler.onOpcode6Received(msg);
               break;
            case 7:
               this.handler.onOpcode7Received(msg);
            }
         }

      } else {
         LogUtil.e("StackProccessor", "onMessageRawRecv rawMessage is null");
      }
   }

   @Override
   public void onChannelConnected(SocketChannel channel) {
      this.handler.onChannelConnected(channel);
   }

   @Override
   public void onDisconnected() {
      this.handler.onDisconnected();
   }
}
