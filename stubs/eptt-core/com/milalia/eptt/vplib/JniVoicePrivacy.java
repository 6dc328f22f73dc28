// Stand-in for com.milalia.eptt.vplib.JniVoicePrivacy: the declarations of the native voice privacy
// library (libjnivp, not in the tree). CoreService loads it only with meta-data useVoicePrivacy.
package com.milalia.eptt.vplib;

public class JniVoicePrivacy {
    public native void init();
    public native byte[] generateEcDsaKey();
    public native boolean setEcDsaKey(byte[] priv, byte[] pub);
    public native void setVoicePrivacyVersion(int version);
    public native void setIntermediatePublicKeyCertificate(String cert);
    public native void setServerPublicKeyCertificate(String cert);
    public native boolean isServerPublicKeyValid(String key);
    public native byte[] decryptIdleMessage(byte[] data, int off, int len, int seq);
    public native byte[] encryptIdleMessage(byte[] data, int off, int len, int seq);
    public native byte[] decryptVoiceBlob(int socket, int seq, byte[] data, int len);
    public native byte[] encryptVoiceBlob(int socket, int seq, byte[] data, int len);
    public native byte[] ecdsaSignData(byte[] data, int len);
    public native byte[] generateChallenge();
    public native byte[] getEcDhPublicKey();
    public native byte[] getEcDsaPublicKey();
    public native boolean keyAgreement(byte[] localPub, byte[] peerPub, byte[] secret, int keyIndex, byte keyToSet, boolean userSet);
    public native void setGlobalSequenceStart(int seqTimeStamp, int seq);
    public native void setIdleNonce(byte[] nonce);
    public native boolean setKey(int index, byte[] key, byte[] macKey);
    public native boolean signListManagementTransaction(byte[] t, int tLen, byte[] key, int keyLen, byte[] sig, int sigLen);
    public native byte[] signSignalingPacketHmac(int socket, byte[] data, int len, int seq);
    public native byte[] signSodPacketHmac(int call, byte[] data, int len, int seq);
    public native boolean verifyDsaSignatureInternal(byte[] data, int len, byte[] r, byte[] s);
    public native boolean verifySignalingHmacSignature(int socket, byte[] data, int macOffset, int seq, byte[] mac);
    public native boolean verifySodHmacSignature(int call, byte[] data, int macOffset, int seq, byte[] mac);
    public native byte[] encryptCallData(int flowId, byte[] data, int off, int len, int callId, int dir);
    public native byte[] decryptCallData(int flowId, byte[] data, int off, int len, int callId, int dir);
    public native byte[] getTransactionNonce();
    public native boolean signTransaction(byte[] data, int len, byte[] sig);
    public native boolean verifyTransaction(byte[] data, int len, byte[] sig);
}
