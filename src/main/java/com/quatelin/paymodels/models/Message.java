/*
 * Builds the envelope objects that client apps exchange. Each static factory fixes a message type
 * and a data-type tag, then fills the payload with either a plain string or JSON produced by the
 * shared Gson instance. Every factory goes through the single private constructor, which stamps
 * the version name and supplies a random UUID token whenever the caller passes null, so every
 * message ends up with a non-null token. Fields are set only in that constructor and are exposed
 * through getters, with no setters.
 */
package com.quatelin.paymodels.models;

import com.quatelin.paymodels.GsonProvider;

import java.util.List;
import java.util.UUID;

/*
 * Wrapper that defines the basic structure of the messages exchanged between client apps.
 */
public class Message {

    public static final String MESSAGE_TYPE_DATA = "MESSAGE_TYPE_DATA";
    public static final String MESSAGE_TYPE_PING = "MESSAGE_TYPE_PING";
    public static final String MESSAGE_TYPE_ACKNOWLEDGEMENT = "MESSAGE_TYPE_ACKNOWLEDGEMENT";
    public static final String MESSAGE_TYPE_DISCONNECT = "MESSAGE_TYPE_DISCONNECT";
    public static final String MESSAGE_TYPE_ERROR = "MESSAGE_TYPE_ERROR";
    public static final String MESSAGE_TYPE_NO_SHOW = "MESSAGE_TYPE_NO_SHOW";
    public static final String MESSAGE_TYPE_CANCELLED = "MESSAGE_TYPE_CANCELLED";
    public static final String MESSAGE_TYPE_LOG_OFF = "MESSAGE_TYPE_LOG_OFF";
    public static final String DATA_TYPE_NULL = "DATA_TYPE_NULL";
    public static final String MESSAGE_TYPE_ENCRYPTION_KEY = "MESSAGE_TYPE_ENCRYPTION_KEY";
    public static final String MESSAGE_TYPE_BUSINESS_RULES = "MESSAGE_TYPE_BUSINESS_RULES";

    public static final String DATA_ARRAY = "_ARRAY";

    private String messageType;
    private String data;
    private String token;
    private String dataType;
    private String versionName;

    public static Message encryptionKeyMessage(String data, String token){
        return new Message(MESSAGE_TYPE_ENCRYPTION_KEY,data,token,DATA_TYPE_NULL);
    }

    public static Message businessRulesMessage(String data, String token){
        return new Message(MESSAGE_TYPE_BUSINESS_RULES,data,token,DATA_TYPE_NULL);
    }

    /**
     * The ErrorMessage itself is not serialized: data stays null, and only its data-type tag
     * travels.
     */
    public static Message errorMessage(ErrorMessage errorMessage, String token){
        return new Message(MESSAGE_TYPE_ERROR,null,token,errorMessage.getDataType());
    }

    public static Message pingMessage(PingMsg ping, String token){
        return new Message(MESSAGE_TYPE_PING,GsonProvider.getGson().toJson(ping),token,ping.getDataType());
    }

    public static Message acknowledgmentMessage(String token){
        return new Message(MESSAGE_TYPE_ACKNOWLEDGEMENT,null,token,DATA_TYPE_NULL);
    }

    public static Message disconnectMessage(String token){
        return new Message(MESSAGE_TYPE_DISCONNECT,null,token,DATA_TYPE_NULL);
    }

    /**
     * The token is null here, so each model message gets a fresh random token.
     */
    public static Message modelMessage(P2pModel model){
        return new Message(MESSAGE_TYPE_DATA,GsonProvider.getGson().toJson(model),null,model.getDataType());
    }

    /**
     * The tag comes from the first element only. For example, a first element tagged "X" gives
     * "X_ARRAY" even if later elements differ, while an empty list keeps DATA_TYPE_NULL and Gson
     * writes "[]".
     */
    public static Message modelArrayMessage(List<? extends P2pModel> data){
        String dataType = DATA_TYPE_NULL;
        if(data.size()>0){
            dataType = data.get(0).getDataType() + DATA_ARRAY;
        }

        return new Message(MESSAGE_TYPE_DATA,GsonProvider.getGson().toJson(data),null,dataType);
    }

    /**
     * The id travels as decimal text in data, so 42 becomes "42", and the token is random.
     */
    public static Message noShowMessage(int serviceId){
        return new Message(MESSAGE_TYPE_NO_SHOW,Integer.toString(serviceId),null,DATA_TYPE_NULL);
    }

    /**
     * Unlike noShowMessage, the service id goes into the token slot and data stays null; a null id
     * falls back to a random token.
     */
    public static Message cancelledMessage(String serviceId){
        return new Message(MESSAGE_TYPE_CANCELLED,null,serviceId,DATA_TYPE_NULL);
    }

    public static Message logOffMessage(String messageToClient){
        return new Message(MESSAGE_TYPE_LOG_OFF,messageToClient,null,DATA_TYPE_NULL);
    }

    /**
     * Whatever is passed as serviceRequestId is stored as the token.
     */
    private Message(String messageType,String data,String serviceRequestId,String dataType){
        this.messageType = messageType;
        this.data = data;
        this.dataType = dataType;
        // a null token is replaced by a random one
        if(serviceRequestId==null){
            this.token = UUID.randomUUID().toString();
        } else {
            this.token =serviceRequestId;
        }
        versionName = "1.5.9";
    }

    public String getMessageType(){
        return messageType;
    }

    public String getData(){
        return data;
    }
    
    public String getToken() {
        return this.token;
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getVersionName() {
        return versionName;
    }
}
