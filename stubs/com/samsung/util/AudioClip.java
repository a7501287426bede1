/*
 * Stand-in for com.samsung.util.AudioClip, the sound API of Samsung phones, which no
 * package registry serves. It is not the phone's sound device: it keeps the clip and
 * whether it is playing, and makes no sound.
 */
package com.samsung.util;

public class AudioClip
{
    public static final int TYPE_MMF = 1;
    public static final int TYPE_MP3 = 2;
    public static final int TYPE_MIDI = 3;

    private final byte[] data;
    private boolean playing;
    private int loops;
    private int volume;

    public AudioClip(int type, byte[] audioData, int offset, int length) {
        if (audioData == null || offset < 0 || length < 0 || offset + length > audioData.length) {
            throw new IllegalArgumentException();
        }
        data = new byte[length];
        System.arraycopy(audioData, offset, data, 0, length);
    }

    public void play(int loop, int vol) {
        loops = loop;
        volume = vol;
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
