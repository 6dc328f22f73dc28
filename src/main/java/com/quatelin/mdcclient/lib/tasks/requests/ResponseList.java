/*
 * An ArrayList with a lookup that removes one stored DispatchResponseMessage. The removed message
 * is the first one, in list order, whose response type is NO_SHOW or BREAK and whose request ID
 * matches the given one.
 */
package com.quatelin.mdcclient.lib.tasks.requests;

import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchResponseMessageDO;
import com.quatelin.mdcclient.protocol.messages.DispatchResponseMessage;

import java.util.ArrayList;
import java.util.Iterator;

public class ResponseList<E> extends ArrayList<E>
{
   public ResponseList()
   {
      super();
   }


   /**
    * The numeric ID is converted to its decimal string, so 7 matches the request ID "7".
    */
   public DispatchResponseMessage removeByContext(int requestID)
   {
      return removeByContext(Integer.toString(requestID));
   }

   /**
    * Elements of other classes and responses of other types are skipped. Returning right after
    * remove stops iteration on the changed list. The result is null when nothing matches.
    */
   public DispatchResponseMessage removeByContext(String requestID)
   {
      DispatchResponseMessage m = null;

      Iterator<E> i = this.iterator();

      while (i.hasNext())
      {
         Object o = i.next();

         if (o instanceof DispatchResponseMessage)
         {
            m = (DispatchResponseMessage) o;

            int msgType = m.getDispRespMsgDO().getResponseType();

            String rIDFromMessage = m.getDispRespMsgDO().getRequestID();

            // only responses of type 0 or 1 for the given request are removed
            if (msgType == DispatchResponseMessageDO.NO_SHOW_RESP_TYPE | msgType == DispatchResponseMessageDO.BREAK_RESP_TYPE)
            {
               if (rIDFromMessage.equals(requestID))
               {
                  this.remove(o);
                  return m;
               }
            }
         }
      }

      return null;
   }
}
