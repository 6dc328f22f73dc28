// Stand-in for the PTT engine's com.milalia.eptt.core.api.MessageManager.
package com.milalia.eptt.core.api;

import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageStatusMetaData;

public interface MessageManager {
    interface Observer {
        void error(int code, String msg);
        void stateChange(int state);
        void message(Message message);
        void list(int total, int unopened, int page, MessageMetaData[] metadata);
        void notify(int total, int unopened);
        void statusList(MessageStatusMetaData[] metadata);
        void deliveryStatus(MessageDeliveryStatus status);
        void result(int messageId, int result, int resultType);
    }

    void registerObserver(Observer observer);
    /** page is 1-based */
    void getMessageList(int page);
    /** status 2 = delete */
    void statusMessage(int mid, int status);
}
