/*
 * Plays interleaved stereo 32-bit float PCM through one static AudioTrack in streaming mode. start
 * creates the track and begins playback, pushData feeds it without blocking, setVolume scales it,
 * and stop releases it.
 */
package com.obbebex.moana;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Audio
{
    public Audio() {}

    /**
     * Static, so it is shared by every Audio instance, and a start on any instance replaces the
     * track.
     */
    static AudioTrack audioTrack;
    public void start(int sampleRate) {
        if (audioTrack != null)
        {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        // Buffer size in bytes: 16384 at 4000 Hz or below, else 8192. A stereo float frame is 8
        // bytes, so 8192 bytes hold 1024 frames.
        int notificationSize = sampleRate <= 4000 ? 2048*8 : 2048*4;

        audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC,
                                     sampleRate,
                                     AudioFormat.CHANNEL_OUT_STEREO,
                                     AudioFormat.ENCODING_PCM_FLOAT,
                                     notificationSize,
                                     AudioTrack.MODE_STREAM );

        audioTrack.play();
    }

    public void stop() {
        if (audioTrack != null)
        {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    public int pushData(byte[] byteData) {
        int result = 0;
        ByteBuffer byteBuffer = ByteBuffer.wrap( byteData );
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The view has four bytes per float, so 10 bytes yield 2 floats and the extra bytes are
        // dropped.
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        float[] floatArrayData = new float[ floatBuffer.capacity() ];
        floatBuffer.get( floatArrayData );
        // write returns the number of floats accepted, which may be fewer than given, or a
        // negative error code; pushData returns 0 with no track or below API 21.
        if ( audioTrack != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            result = audioTrack.write( floatArrayData, 0, floatArrayData.length, AudioTrack.WRITE_NON_BLOCKING );
        return result;
    }

    public void setVolume(int volume) {
        if (audioTrack != null)
            audioTrack.setVolume( volume / 100.0f );
    }

}
