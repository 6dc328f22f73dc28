// Stand-in for the PTT engine's audio interface (com.milalia.eptt.core.platform.Voice), implemented by RealVoice.
package com.milalia.eptt.core.platform;

public interface Voice {
    /** One encoded block of voice frames. */
    class VoiceBlob {
        public byte[] data;
        public int length;
        public int padLength;
    }

    interface Observer {
        void recordedVoiceBlob(VoiceBlob blob);
        void voiceBlobBurstComplete();
        void recordComplete();
        /** code: 2 no data, 3 read failures */
        void error(int code, String msg);
    }

    VoiceBlob allocateVoiceBlob();
    void freeVoiceBlob(VoiceBlob blob);
    void cleanup(int reason);
    /** 0 idle, 1 record, 2 play */
    int getMode(int cnetid);
    int getVocoderFormat();
    /** 0 ok, 2 no player, 5 invalid */
    int playVoiceBlob(int cnetid, VoiceBlob blob);
    void registerObserver(int cnetid, Observer observer);
    int startVoicePlayback(int cnetid);
    int stopVoicePlayback(int cnetid);
    int startVoiceRecord(int cnetid);
    int stopVoiceRecord(int cnetid);
    boolean getRecorderBusy();
    void fillHole(int cnetid);
    int getEmergencyBurstNumFrames();
}
