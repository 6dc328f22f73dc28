/*
 * Adapts the VoicePrivacy interface to a native JniVoicePrivacy library that does the
 * cryptography, while keeping message authentication sequence numbers in Java for replay
 * protection. Signing methods stamp outgoing packets with a transmit counter and then advance it.
 * Verify methods reject any sequence number not greater than the last accepted one, and record it
 * only when the native check succeeds. keyAgreement resets every counter, setIdleNonce resets all
 * but the per-call version 3 ones, and setKey resets one call's pair. Encrypt and decrypt methods
 * copy the native result back into the caller's buffer in place.
 */
package com.milalia.eptt.jcommon;

import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.platform.Network;
import com.milalia.eptt.core.platform.Voice;
import com.milalia.eptt.core.platform.VoicePrivacy;
import com.milalia.eptt.core.voiceprivacy.KeyInvalidException;
import com.milalia.eptt.vplib.JniVoicePrivacy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * {@link RealVoicePrivacy} is the voice privacy service for the real side of the client.
 */
public class RealVoicePrivacy implements VoicePrivacy {
    private static final String TAG = "RVP";
    private JniVoicePrivacy jniVp;
    /**
     * Mirrors the value last passed to setVoicePrivacyVersion; version 3 or higher switches SOD
     * MACs to per-call counters for call indexes 0 to 7.
     */
    private int version = 2;

    // Signaling MAC sequence numbers per socket and the version 2 SOD MAC sequence numbers
    private static final int SIG_SOCKETS_MAX = 2;
    /**
     * Transmit counters hold the next sequence number to send and receive counters the last one
     * accepted. Resets set transmit to 0 and receive to -1, so a peer may start at 0. Before any
     * reset the receive counters hold Java's default 0, so a first sequence number of 0 is
     * rejected.
     */
    private int[] sigMacSequenceNumberTx = new int[SIG_SOCKETS_MAX];
    private int[] sigMacSequenceNumberRx = new int[SIG_SOCKETS_MAX];
    private int sodMacSequenceNumberTxV2;
    private int sodMacSequenceNumberRxV2;

    // Version 3 Use Seq Num per Call
    private int[] sodMacSequenceNumberTxV3 = new int[8];
    private int[] sodMacSequenceNumberRxV3 = new int[8];

    // Sequence numbers for the webservice MAC
    private int webMacSequenceNumberTx;
    private int webMacSequenceNumberRx;

    public RealVoicePrivacy() {
        Debugger.i(TAG, "NEW!");
        jniVp = new JniVoicePrivacy();
        // init runs once here, before any other call through jniVp.
        jniVp.init();
    }

    private byte[] generateEcDsaKey() {
        Debugger.i(TAG, "generateEcDsaKey");
        return jniVp.generateEcDsaKey();
    }

    private boolean setEcDsaKey(byte[] privKey, byte[] pubKey) {
        Debugger.i(TAG, "setEcDsaKey, publicKey=" + Helpers.toHexString(pubKey));
        return jniVp.setEcDsaKey(privKey, pubKey);
    }

    @Override
    public void setVoicePrivacyVersion(int version) {
        // Kept locally as well, because signSodPacketHmac and verifySodHmacSignature choose their
        // counters from this field.
        this.version = version;
        jniVp.setVoicePrivacyVersion(version);
    }

    @Override
    public int getVoicePrivacyVersion() {
        return version;
    }

    @Override
    public void setIntermediatePublicKeyCertificate(String cert) {
        jniVp.setIntermediatePublicKeyCertificate(cert);
    }

    @Override
    public void setServerPublicKeyCertificate(String cert) {
        jniVp.setServerPublicKeyCertificate(cert);
    }

    @Override
    public boolean isServerPublicKeyValid(String publicKeyInDotSeparatedHex) {
        return jniVp.isServerPublicKeyValid(publicKeyInDotSeparatedHex);
    }

    @Override
    public boolean decryptIdleMessage(Network.Packet pkt, int offset, int len, int seq) {
        int i;
        // The native result replaces len bytes starting at offset; on null the packet is left
        // unchanged and false is returned.
        byte[] buf = jniVp.decryptIdleMessage(pkt.data, offset, len, seq);

        if (buf != null) {
            for (i = 0; i < len; i++) {
                pkt.data[offset + i] = buf[i];
            }
            return true;
        }
        return false;
    }

    @Override
    public void decryptVoiceBlob(int socketIndex, int seq, Voice.VoiceBlob vb)
                throws KeyInvalidException {
        int i;
        // The native call covers the payload plus padding, length + padLength bytes. A null result
        // is reported as KeyInvalidException and leaves vb unchanged.
        byte[] data = jniVp.decryptVoiceBlob(socketIndex, seq, vb.data, vb.length + vb.padLength);
        if (data == null) {
            throw new KeyInvalidException("JNI Failure");
        }

        for (i = 0; i < vb.length + vb.padLength; i++) {
            vb.data[i] = data[i];
        }
    }

    @Override
    public boolean ecdsaSignData(byte[] data, byte[] rValue, byte[] sValue) throws KeyInvalidException {
        int i;
        byte[] sig = jniVp.ecdsaSignData(data, data.length);

        if (sig != null) {
            // The native signature is laid out as r then s, 48 bytes each, so s takes sig[48] to
            // sig[95]; rValue and sValue must hold at least 48 bytes.
            for (i = 0; i < 48; i++) {
                rValue[i] = sig[i];
            }
            for (i = 0; i < 48; i++) {
                sValue[i] = sig[i + 48];
            }
            return true;
        }
        return false;
    }

    @Override
    public void encryptVoiceBlob(int socketIndex, int seq, Voice.VoiceBlob vb)
                throws KeyInvalidException {
        int i;
        // Same buffer handling as decryptVoiceBlob: length + padLength bytes are processed and
        // written back over vb.data.
        byte[] data = jniVp.encryptVoiceBlob(socketIndex, seq, vb.data, vb.length + vb.padLength);
        if (data == null) {
            throw new KeyInvalidException("JNI Failure");
        }

        for (i = 0; i < vb.length + vb.padLength; i++) {
            vb.data[i] = data[i];
        }
    }

    @Override
    public byte[] generateChallenge() {
        return jniVp.generateChallenge();
    }

    @Override
    public byte[] getEcDhPublicKey() throws KeyInvalidException {
        return jniVp.getEcDhPublicKey();
    }

    @Override
    public byte[] getEcDsaPublicKey() throws KeyInvalidException {
        Debugger.i(TAG, "getEcDsaPublicKey");
        return jniVp.getEcDsaPublicKey();
    }

    /*
     * Runs the native key agreement for the given local and peer public keys. On success all MAC sequence numbers
     * are reset.
     */
    @Override
    public boolean keyAgreement(byte[] unwrappedLocalPublicKey,
                                byte[] wrappedPeerPublicKey,
                                byte[] sharedSecret,
                                int userKeyIndex,
                                boolean userSet) throws KeyInvalidException {
        // keyToSet stays 0 and is passed to the native agreement unchanged.
        byte keyToSet = 0;

        Debugger.i(TAG, "keyAgreement");

        if (jniVp.keyAgreement(unwrappedLocalPublicKey,
                                wrappedPeerPublicKey,
                                sharedSecret,
                                userKeyIndex,
                                keyToSet,
                                userSet)) {

            // Counters are reset only after a successful native agreement, including every
            // per-call version 3 pair; on failure no counter changes.
            for (int i = 0; i < SIG_SOCKETS_MAX; i++) {
                sigMacSequenceNumberTx[i] = 0;
                sigMacSequenceNumberRx[i] = -1;
            }

            for (int i = 0; i < 8; i++) {
                sodMacSequenceNumberTxV3[i] = 0;
                sodMacSequenceNumberRxV3[i] = -1;
            }

            sodMacSequenceNumberTxV2 = 0;
            sodMacSequenceNumberRxV2 = -1;
            webMacSequenceNumberTx = 0;
            webMacSequenceNumberRx = -1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setGlobalSequenceStart(int seqTimeStamp, int seq) {
        jniVp.setGlobalSequenceStart(seqTimeStamp, seq);
    }

    @Override
    public void setIdleNonce(byte[] nonce) {
        // Unlike keyAgreement, this leaves the per-call version 3 counters untouched; setKey
        // resets those.
        jniVp.setIdleNonce(nonce);

        for (int i = 0; i < SIG_SOCKETS_MAX; i++) {
            sigMacSequenceNumberTx[i] = 0;
            sigMacSequenceNumberRx[i] = -1;
        }

        sodMacSequenceNumberTxV2 = 0;
        sodMacSequenceNumberRxV2 = -1;
        webMacSequenceNumberTx = 0;
        webMacSequenceNumberRx = -1;
    }

    @Override
    public void setKey(int index, byte[] key, byte[] macKey) throws KeyInvalidException {

        // Negative indexes and indexes of 8 or more return without calling native code or
        // throwing. For indexes 0 to 7, that call's version 3 counters are reset before the native
        // key is set, even if setting the key then fails.
        if (index < 0) return;

        if (index < 8) {
            sodMacSequenceNumberTxV3[index] = 0;
            sodMacSequenceNumberRxV3[index] = -1;

            if (!jniVp.setKey(index, key, macKey)) {
                throw new KeyInvalidException("JNI Failure");
            }
        }
    }

    @Override
    public void signListManagementTransaction(String transaction, byte[] monitorKey, byte[] signature) throws KeyInvalidException {
        // The transaction is encoded with the platform default charset, and the native call
        // receives each array together with its length.
        if (!jniVp.signListManagementTransaction(transaction.getBytes(), transaction.getBytes().length, monitorKey, monitorKey.length, signature, signature.length)) {
            throw new KeyInvalidException("JNI Failure");
        }
    }

    @Override
    public void signSignalingPacketHmac(int socketIndex, Network.Packet packet) throws KeyInvalidException {

        // The MAC covers the first packet.len bytes and is computed before the trailer is
        // appended, so the parameter id, type, sequence number and MAC bytes are not part of it.
        byte[] mac =
                    jniVp.signSignalingPacketHmac(socketIndex, packet.data, packet.len, sigMacSequenceNumberTx[socketIndex]);
        if (mac == null) {
            throw new KeyInvalidException("MAC key invalid");
        }
        // Parameter id 29, signaling packet MAC type 12
        packet.pack8(29);
        packet.pack8(12);
        // Post-increment: the trailer carries the current number and the counter then advances,
        // e.g. 0 for the first packet after a reset and 1 for the next. Only 24 bytes of the MAC
        // are appended.
        packet.pack32(sigMacSequenceNumberTx[socketIndex]++);
        packet.packData(mac, 0, 24);
    }

    @Override
    public void signSodPacketHmac(int callIndex, Network.Packet packet) throws KeyInvalidException {
        // Version 3 or higher with a call index of 0 to 7 uses that call's counter; every other
        // case, including version 2 or index -1, shares the version 2 counter.
        int seqNum = sodMacSequenceNumberTxV2;
        if ((version >= 3) && (callIndex >= 0) && (callIndex < 8)) {
            seqNum = sodMacSequenceNumberTxV3[callIndex];
        }

        byte[] mac =
                    jniVp.signSodPacketHmac(callIndex, packet.data, packet.len, seqNum);
        if (mac == null) {
            throw new KeyInvalidException("MAC key invalid");
        }
        // Parameter id 29, SOD packet MAC type 11
        packet.pack8(29);
        packet.pack8(11);
        packet.pack32(seqNum);
        packet.packData(mac, 0, 24);

        // The counter advances only after signing succeeded; a thrown KeyInvalidException leaves
        // it unchanged, so the same number is used again next time.
        if ((version >= 3) && (callIndex >= 0) && (callIndex < 8)) {
            sodMacSequenceNumberTxV3[callIndex]++;
        } else {
            sodMacSequenceNumberTxV2++;
        }
    }

    @Override
    public boolean verifyChallengeResponse(byte[] challenge, byte[] peerSignatureR, byte[] peerSignatureS)
                throws KeyInvalidException {

        // Checks the peer's ECDSA r and s values over the whole challenge array.
        return jniVp.verifyDsaSignatureInternal(challenge, challenge.length, peerSignatureR, peerSignatureS);
    }

    @Override
    public boolean verifyDsaSignature(Network.Packet packet,
                                      int segLen,
                                      byte[] seg,
                                      byte[] peerSignatureR,
                                      byte[] peerSignatureS)
                throws KeyInvalidException {
        int i;
        // The signed data is the first segLen bytes of the packet followed by seg, e.g. segLen 10
        // and a 4-byte seg give a 14-byte buffer with seg at indexes 10 to 13.
        byte[] bigBuff = new byte[segLen + seg.length];

        /* Copy the packet bytes and the segment into temp "bigBuff" */
        for (i = 0; i < segLen; i++) {
            bigBuff[i] = packet.data[i];
        }
        for (i = segLen; i < segLen + seg.length; i++) {
            bigBuff[i] = seg[i - segLen];
        }
        return jniVp.verifyDsaSignatureInternal(bigBuff, segLen + seg.length, peerSignatureR, peerSignatureS);
    }

    @Override
    public boolean verifySignalingHmacSignature(int socketIndex,
                                                Network.Packet packet,
                                                int macOffset,
                                                int sequenceNumber,
                                                byte[] peerMac)
                throws KeyInvalidException {

        /* Check for replays */
        if (sequenceNumber <= sigMacSequenceNumberRx[socketIndex]) {
            Debugger.i("EIC", "Sequence number replication " + Integer.toString(sequenceNumber) + " <= "
                        + Integer.toString(sigMacSequenceNumberRx[socketIndex]));
            return false;
        }
        // With the last accepted number at 5, an incoming 5 is rejected above without a native
        // call. An incoming 6 goes to native verification and becomes the new floor only if valid,
        // so a packet that fails verification cannot raise the floor.
        boolean valid = jniVp.verifySignalingHmacSignature(socketIndex,
                                                    packet.data,
                                                    macOffset,
                                                    sequenceNumber,
                                                    peerMac);
        if (valid) {
            /* Record this sequence number */
            sigMacSequenceNumberRx[socketIndex] = sequenceNumber;
        }
        return valid;
    }

    @Override
    public boolean verifySodHmacSignature(int callIndex,
                                          Network.Packet packet,
                                          int macOffset,
                                          int sequenceNumber,
                                          byte[] peerMac)
                throws KeyInvalidException {

        /* Check for replays */
        int seqNum = sodMacSequenceNumberRxV2;
        // Chooses the receive counter by the same version and call index rule as
        // signSodPacketHmac. For example, version 3 with call 2 checks
        // sodMacSequenceNumberRxV3[2], while call 8 checks the shared version 2 counter.
        if ((version >= 3) && (callIndex >= 0) && (callIndex < 8)) {
            seqNum = sodMacSequenceNumberRxV3[callIndex];
        }
        if (sequenceNumber <= seqNum) {
            Debugger.i("EIC", "Sequence number replication on call " + callIndex + ", "
                        + Integer.toString(sequenceNumber) + " <= " + Integer.toString(seqNum));
            return false;
        }
        boolean valid = jniVp.verifySodHmacSignature(callIndex, packet.data, macOffset, sequenceNumber, peerMac);
        // Recording applies the same rule again, so the counter checked above is the one updated.
        if (valid) {
            /* Record this sequence number */
            if ((version >= 3) && (callIndex >= 0) && (callIndex < 8)) {
                sodMacSequenceNumberRxV3[callIndex] = sequenceNumber;
            } else {
                sodMacSequenceNumberRxV2 = sequenceNumber;
            }
        }
        return valid;
    }

    @Override
    public void reset() {
    }

    /*
     * Reads the private and public ECDSA key from the stream and installs them.
     */
    public boolean loadKey(FileInputStream keyFile) {
        boolean result = false;
        int rc = 0;
        byte[] privateKey = new byte[48];
        byte[] publicKey = new byte[97];

        try {

            /* Read the key from the file */
            rc = rc + keyFile.read(privateKey, 0, 48);
            rc = rc + keyFile.read(publicKey, 0, 97);

            /* Close the file */
            keyFile.close();

            // read can return fewer bytes, or -1 at end of stream, so the key is installed only if
            // the two reads total 145; a 100-byte file gives 48 + 52 and the method returns false.
            if (rc == 145) {

                result = setEcDsaKey(privateKey, publicKey);
                if (!result) {
                    Debugger.e(TAG, "Failed to set ec dsa key");
                }

            }
        } catch (FileNotFoundException e) {
            Debugger.e(TAG, "failure reading keyfile", e);
        } catch (IOException e) {
            Debugger.e(TAG, "failure reading keyfile", e);
        } finally {
            try {
                keyFile.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    public boolean generateKey(FileOutputStream keyFile) {
        boolean result = false;
        // Native generation returns the private and public parts together; a null result or any
        // length other than 145 is logged, and false is returned without writing.
        byte[] key = generateEcDsaKey();

        if (key != null && key.length == 145) {

            /* Split the key into its private and public parts */
            byte[] privateKey = new byte[48];
            byte[] publicKey = new byte[97];
            int i;
            for (i = 0; i < 48; i++) {
                privateKey[i] = key[i];
            }
            for (i = 0; i < 97; i++) {
                publicKey[i] = key[i + 48];
            }

            // The key is installed before anything is written, so a failed install writes nothing
            // to the stream and only closes it.
            if (!setEcDsaKey(privateKey, publicKey)) {
                Debugger.e(TAG, "failed to generate ec dsa key");
                try {
                    keyFile.close();
                } catch (IOException e1) {
                }
                return false;
            }

            /* Write the key to the file */
            try {
                // All 145 bytes are written in the private-then-public order loadKey reads, one
                // write call per byte; result becomes true only after the writes and the close
                // succeed.
                for (i = 0; i < key.length; i++) {
                    keyFile.write(key[i]);
                }
                keyFile.close();
                result = true;

            } catch (FileNotFoundException e) {
                Debugger.e(TAG, "failure writing keyfile", e);
            } catch (IOException e) {
                Debugger.e(TAG, "failure writing keyfile", e);
            } finally {
                try {
                    keyFile.close();
                } catch (IOException e) {
                }
            }

        } else {

            Debugger.e(TAG, "Unable to generate EcDsaKey");

        }
        return result;
    }

    public byte[] getPublicKeyHash() {
        return null;
    }

    @Override
    public boolean encryptIdleMessage(Network.Packet packet, int pad, int len, int idleSeq) {

        // pad serves as the offset: the native result replaces len bytes starting at data[pad],
        // and on null the packet is left unchanged.
        byte[] buf = jniVp.encryptIdleMessage(packet.data, pad, len, idleSeq);

        if (buf != null) {
            for (int i = 0; i < len; i++) {
                packet.data[pad + i] = buf[i];
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean encryptCallData(int flowId, int callId, int direction, byte[] data, int offset, int length) {
        // The native call takes callId and direction after the data range, in a different order
        // from this method's parameters.
        byte[] vpData = jniVp.encryptCallData(flowId, data, offset, length, callId, direction);

        if (vpData != null) {
            for (int i = 0; i < length; i++) {
                data[offset + i] = vpData[i];
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean decryptCallData(int flowId, int callId, int direction, byte[] data, int offset, int length) {
        byte[] vpData = jniVp.decryptCallData(flowId, data, offset, length, callId, direction);

        if (vpData != null) {
            for (int i = 0; i < length; i++) {
                data[offset + i] = vpData[i];
            }
            return true;
        }
        return false;
    }

    @Override
    public byte[] getTransactionNonce() {
        return jniVp.getTransactionNonce();
    }

    @Override
    public void signTransaction(String data, byte[] signature) throws KeyInvalidException {
        // Uses the platform default charset, the same encoding verifyTransaction uses, so signing
        // and verifying the same string see the same bytes.
        byte[] dataBuffer = data.getBytes();
        if (!jniVp.signTransaction(dataBuffer, dataBuffer.length, signature)) {
            throw new KeyInvalidException("JNI Failure");
        }
    }

    @Override
    public boolean verifyTransaction(String data, byte[] signature) throws KeyInvalidException {
        byte[] dataBuffer = data.getBytes();
        return jniVp.verifyTransaction(dataBuffer, dataBuffer.length, signature);
    }

    @Override
    public int encryptTransaction(byte[] data) throws KeyInvalidException {
        // The counter is incremented before use, so the first transaction after a reset uses 1.
        // The number is returned for the receiver, while -1 signals failure and the incremented
        // counter is kept.
        webMacSequenceNumberTx++;
        // Reuses the native idle message encryption over the whole array, with the transaction
        // counter as its sequence number, and copies back as many bytes as the native result
        // holds.
        byte[] buffer = jniVp.encryptIdleMessage(data, 0, data.length, webMacSequenceNumberTx);
        if (buffer != null) {
            for (int i = 0; i < buffer.length; i++) {
                data[i] = buffer[i];
            }
            return webMacSequenceNumberTx;
        }
        return -1;
    }

    @Override
    public boolean decryptTransaction(int sequenceNumber, byte[] data) throws KeyInvalidException {
        // Rejects any number not above the last accepted one, e.g. after accepting 3 both 3 and 2
        // are refused; the counter is updated only when native decryption succeeds.
        if (sequenceNumber <= webMacSequenceNumberRx) {
            Debugger.i("EIC", "Sequence number replication " + Integer.toString(sequenceNumber) + " <= "
                        + Integer.toString(webMacSequenceNumberRx));
            return false;
        }
        byte[] buffer = jniVp.decryptIdleMessage(data, 0, data.length, sequenceNumber);
        if (buffer != null) {
            webMacSequenceNumberRx = sequenceNumber;
            for (int i = 0; i < buffer.length; i++) {
                data[i] = buffer[i];
            }
            return true;
        }
        return false;
    }
}
