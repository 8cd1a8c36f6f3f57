/*
 * Tests the PCM path from the Java side: float samples pushed to Audio reach the audio track,
 * which ShadowAudioDevice records. setVolume reaches the track's gain, and stop ends any further
 * writes.
 */
package com.obbebex.moana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obbebex.stubs.ShadowAudioDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class AudioTest
{
    @Test
    public void streamFloatPcm() {
        Audio audio = new Audio();
        audio.start(48000);
        // The buffer holds four floats plus 3 spare bytes, less than one more float, so the test
        // expects pushData to report 4.
        ByteBuffer bytes = ByteBuffer.allocate(4 * 4 + 3).order(ByteOrder.LITTLE_ENDIAN);
        bytes.putFloat(0.5f).putFloat(-0.5f).putFloat(1.0f).putFloat(-1.0f);
        assertEquals(4, audio.pushData(bytes.array()));
        ShadowAudioDevice device = Shadow.extract(Audio.audioTrack);
        assertArrayEquals(new float[] { 0.5f, -0.5f, 1.0f, -1.0f }, device.played, 0.0f);
        audio.setVolume(50);
        assertEquals(0.5f, device.leftGain, 0.0f);
        audio.stop();
        // The same bytes are expected to be refused after stop, with 0 taken.
        assertEquals(0, audio.pushData(bytes.array()));
    }
}
