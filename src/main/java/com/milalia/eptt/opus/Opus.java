package com.milalia.eptt.opus;

import com.milalia.eptt.vocoder.Vocoder;

public class Opus implements Vocoder {
    public static final int MAX_QUALITY = 10;    // Highest quality index
    public static final int[] NUM_FRAMES      = { 8, 8, 8, 7, 6, 5, 4, 4, 3, 2, 2 };    // Frames per block, indexed by quality
    public static final int[] FRAME_SIZE      = { 5, 10, 20, 25, 30, 35, 40, 50, 60, 70, 80 };    // Valid encoded frame sizes
    private byte[] context;
    private int quality = MAX_QUALITY;

    public synchronized native void init();
    private synchronized native void setQualityInternal(int quality);
    public synchronized native void initEncoder();
    public synchronized native void initDecoder();
    public synchronized native byte[] encode(int index, short[] samples);
    public synchronized native short[] decode(byte[] blob);
    public synchronized native void cleanupEncoder();
    public synchronized native void cleanupDecoder();

    /**
     * No range check is made here, so a quality outside 0..MAX_QUALITY fails later, when
     * NUM_FRAMES is indexed.
     */
    public void setQuality(int quality) {
        this.quality = quality;
        setQualityInternal(this.quality);
    }

    public int getQuality() { return quality; }
    /**
     * Each frame is 320 samples, so quality 10 gives 2*320 = 640.
     */
    public int getPcmLen() { return (NUM_FRAMES[quality] * 320); }
    public int getPcmInLen() { return (NUM_FRAMES[quality] * 320); }
    public int getNumFrames() { return NUM_FRAMES[quality]; }
    public int getNumFramesForQuality(int quality) {
        return NUM_FRAMES[quality];
    }
    public int fillHole(byte[] data, int numFrames) {
        int i;

        // Header, then a size of 1 per frame, then one zero byte per frame
        data[0] = (byte) numFrames;
        // The buffer must hold 2*numFrames+1 bytes: 4 frames need 9.
        for (i = 0; i < numFrames; i++) {
            data[i + 1] = 1;
            data[numFrames + 1 + i] = 0;
        }
        return numFrames * 2 + 1;
    }

    public boolean isBlobValid(byte[] blob) {
        boolean bRet = true;       // assume everything is valid
        if (blob.length < 3)
            return false;    // error case is that the structure is inconsistent

        // Encoded data block:
        // [0] NumFrames; [1] FrameSize; [2] FrameSize; etc...
        byte N = blob[0];   // Number of frames, as transmitted
        int idx = 0, i, bFound = 0, nTotalLength = 0;

        // E1: Check to make sure number of frames is within bounds
        for (i = 0; i <= MAX_QUALITY; i++) {
            if (N == NUM_FRAMES[i]) {
                bFound = 1;
                break;
            }
        }
        if (0 == bFound) {
            return false;
        }
        // This check keeps the size loop below from reading past the blob.
        if (blob.length < N + 1) {
            return false;    // header does not hold a size for every frame
        }

        // E2: Check to make sure each frame is valid
        for (i = 0; i < N; i++) {
            byte currentCoding = blob[++idx];
            bFound = 0;
            // A size of 1 marks a filler frame, the layout fillHole writes, so it is accepted
            // alongside the listed sizes.
            if (currentCoding == 1) {
                bFound = 1;
            } else {
                for (int j = 0; j <= MAX_QUALITY; j++) {
                    if (currentCoding == FRAME_SIZE[j]) {
                        bFound = 1;
                        break;
                    }
                }
            }
            if (0 == bFound) {
                bRet = false;
                break;
            }
            nTotalLength += currentCoding;
        }

        // E3: Check that the buffer size is large enough to contain the encoded data
        int nLen = blob.length;
        // The total is header, size bytes and payloads: for N=2 with sizes 80 and 80 the blob
        // needs 1+2+160 = 163 bytes.
        if (nLen < (N + nTotalLength + 1)) {
            bRet = false;
        }
        return bRet;
    }
}
