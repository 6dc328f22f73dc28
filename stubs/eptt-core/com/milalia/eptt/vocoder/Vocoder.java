// Stand-in for the PTT engine's codec interface (com.milalia.eptt.vocoder.Vocoder), implemented by opus.Opus.
package com.milalia.eptt.vocoder;

public interface Vocoder {
    boolean isBlobValid(byte[] blob);
    void initEncoder();
    void cleanupEncoder();
    byte[] encode(int numFrames, short[] pcm);
    void initDecoder();
    void cleanupDecoder();
    short[] decode(byte[] blob);
    int getPcmInLen();
    int getNumFrames();
    int getNumFramesForQuality(int quality);
    /** quality 0..10 */
    void setQuality(int quality);
    int fillHole(byte[] data, int numFrames);
}
