// Stand-in for the audio device, beside Robolectric's audio track: it takes float PCM writes and
// keeps them, and keeps the gain that setVolume sets.
package com.obbebex.stubs;

import android.media.AudioTrack;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioDevice extends ShadowAudioTrack
{
    /** The floats the device took, in order. */
    public float[] played = new float[0];
    public float leftGain = 1.0f;
    public float rightGain = 1.0f;

    @Implementation
    protected int native_write_float(float[] audioData, int offsetInFloats, int sizeInFloats, int format, boolean isBlocking) {
        int start = played.length;
        played = Arrays.copyOf(played, start + sizeInFloats);
        System.arraycopy(audioData, offsetInFloats, played, start, sizeInFloats);
        return sizeInFloats;
    }

    @Implementation
    protected void native_setVolume(float leftVolume, float rightVolume) {
        leftGain = leftVolume;
        rightGain = rightVolume;
    }
}
