// Part of the PTT engine stand-in: a plain Java Vocoder for when the native Opus library (libjniopus)
// is missing (e.g. under Robolectric). It writes the same blob layout as opus.Opus
// ([numFrames][size per frame...][frame bytes...], at most 255 bytes) by keeping every n-th sample's
// high byte of each 20 ms frame of 320 samples, and decodes by holding each kept sample.
package com.milalia.eptt.vocoder;

public class JavaVocoder implements Vocoder {
    private static final int[] NUM_FRAMES = { 8, 8, 8, 7, 6, 5, 4, 4, 3, 2, 2 };
    private static final int[] FRAME_SIZE = { 5, 10, 20, 25, 30, 35, 40, 50, 60, 70, 80 };
    private static final int FRAME_SAMPLES = 320;
    private int quality = 10;

    /** The largest valid frame size that lets n frames fit in a 255-byte blob. */
    private static int frameSize(int n) {
        int s = FRAME_SIZE[0];
        for (int f : FRAME_SIZE) {
            if (n * (f + 1) + 1 <= 255) {
                s = f;
            }
        }
        return s;
    }

    public boolean isBlobValid(byte[] blob) {
        if (blob == null || blob.length < 3) {
            return false;
        }
        int n = blob[0], total = 0;
        if (n < 2 || n > 8 || blob.length < n + 1) {
            return false;
        }
        for (int i = 1; i <= n; i++) {
            total += blob[i];
        }
        return blob.length >= n + 1 + total;
    }

    public void initEncoder() {
    }

    public void cleanupEncoder() {
    }

    public void initDecoder() {
    }

    public void cleanupDecoder() {
    }

    public byte[] encode(int numFrames, short[] pcm) {
        int size = frameSize(numFrames);
        byte[] out = new byte[1 + numFrames * (size + 1)];
        out[0] = (byte) numFrames;
        for (int f = 0; f < numFrames; f++) {
            out[1 + f] = (byte) size;
            for (int k = 0; k < size; k++) {
                out[1 + numFrames + f * size + k] = (byte) (pcm[f * FRAME_SAMPLES + k * FRAME_SAMPLES / size] >> 8);
            }
        }
        return out;
    }

    public short[] decode(byte[] blob) {
        int n = blob[0], pos = 1 + n;
        short[] pcm = new short[n * FRAME_SAMPLES];
        for (int f = 0; f < n; f++) {
            int size = blob[1 + f];
            for (int j = 0; j < FRAME_SAMPLES; j++) {
                // a filler frame (size 1, from fillHole) decodes to silence
                pcm[f * FRAME_SAMPLES + j] = size > 1 ? (short) (blob[pos + j * size / FRAME_SAMPLES] << 8) : 0;
            }
            pos += size;
        }
        return pcm;
    }

    public int getPcmInLen() {
        return getNumFrames() * FRAME_SAMPLES;
    }

    public int getNumFrames() {
        return NUM_FRAMES[quality];
    }

    public int getNumFramesForQuality(int q) {
        return NUM_FRAMES[q];
    }

    public void setQuality(int q) {
        quality = q;
    }

    public int fillHole(byte[] data, int numFrames) {
        data[0] = (byte) numFrames;
        for (int i = 0; i < numFrames; i++) {
            data[i + 1] = 1;
            data[numFrames + 1 + i] = 0;
        }
        return numFrames * 2 + 1;
    }
}
