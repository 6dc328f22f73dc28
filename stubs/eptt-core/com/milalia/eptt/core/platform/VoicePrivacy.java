// Stand-in for the PTT engine's voice privacy interface (com.milalia.eptt.core.platform.VoicePrivacy), implemented by RealVoicePrivacy.
package com.milalia.eptt.core.platform;

import com.milalia.eptt.core.voiceprivacy.KeyInvalidException;

public interface VoicePrivacy {
    void setVoicePrivacyVersion(int version);
    int getVoicePrivacyVersion();
    void setIntermediatePublicKeyCertificate(String cert);
    void setServerPublicKeyCertificate(String cert);
    boolean isServerPublicKeyValid(String dotSeparatedHex);
    boolean decryptIdleMessage(Network.Packet pkt, int offset, int len, int seq);
    void decryptVoiceBlob(int socketIndex, int seq, Voice.VoiceBlob vb) throws KeyInvalidException;
    boolean ecdsaSignData(byte[] data, byte[] r, byte[] s) throws KeyInvalidException;
    void encryptVoiceBlob(int socketIndex, int seq, Voice.VoiceBlob vb) throws KeyInvalidException;
    byte[] generateChallenge();
    byte[] getEcDhPublicKey() throws KeyInvalidException;
    byte[] getEcDsaPublicKey() throws KeyInvalidException;
    boolean keyAgreement(byte[] localPub, byte[] wrappedPeerPub, byte[] sharedSecret, int userKeyIndex, boolean userSet) throws KeyInvalidException;
    void setGlobalSequenceStart(int seqTimeStamp, int seq);
    void setIdleNonce(byte[] nonce);
    void setKey(int index, byte[] key, byte[] macKey) throws KeyInvalidException;
    void signListManagementTransaction(String transaction, byte[] monitorKey, byte[] signature) throws KeyInvalidException;
    void signSignalingPacketHmac(int socketIndex, Network.Packet packet) throws KeyInvalidException;
    void signSodPacketHmac(int callIndex, Network.Packet packet) throws KeyInvalidException;
    boolean verifyChallengeResponse(byte[] challenge, byte[] r, byte[] s) throws KeyInvalidException;
    boolean verifyDsaSignature(Network.Packet packet, int segLen, byte[] seg, byte[] r, byte[] s) throws KeyInvalidException;
    boolean verifySignalingHmacSignature(int socketIndex, Network.Packet packet, int macOffset, int seq, byte[] mac) throws KeyInvalidException;
    boolean verifySodHmacSignature(int callIndex, Network.Packet packet, int macOffset, int seq, byte[] mac) throws KeyInvalidException;
    void reset();
    boolean encryptIdleMessage(Network.Packet packet, int pad, int len, int idleSeq);
    boolean encryptCallData(int flowId, int callId, int direction, byte[] data, int offset, int length);
    boolean decryptCallData(int flowId, int callId, int direction, byte[] data, int offset, int length);
    byte[] getTransactionNonce();
    void signTransaction(String data, byte[] signature) throws KeyInvalidException;
    boolean verifyTransaction(String data, byte[] signature) throws KeyInvalidException;
    int encryptTransaction(byte[] data) throws KeyInvalidException;
    boolean decryptTransaction(int seq, byte[] data) throws KeyInvalidException;
}
