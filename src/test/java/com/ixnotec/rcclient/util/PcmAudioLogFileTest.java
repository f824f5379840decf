/*
 * Writes 3000 16-bit samples at 16000 Hz through PcmAudioLogFile, with AudioLogFile's storage set
 * from the application. It then reads back the file left in audio_log and checks each WAV header
 * field, little-endian. The fmt chunk is 18 bytes rather than 16, so the data chunk starts at 38
 * and the samples at 46.
 */
package com.ixnotec.rcclient.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class PcmAudioLogFileTest {

    @Test
    public void writesAWavFileWithItsSizes() throws Exception {
        AudioLogFile.setStoragePath(RuntimeEnvironment.getApplication());
        PcmAudioLogFile log = new PcmAudioLogFile(16000);
        short[] samples = new short[3000]; // more than one 4 KB buffer
        samples[0] = 0x1234;
        log.write(samples, samples.length);
        log.close();

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio_log");
        // Takes the first entry, so the folder must hold only this one file.
        File wav = dir.listFiles()[0];
        // 3000 samples × 2 bytes = 6000 bytes after the 46-byte header.
        assertEquals(46 + 6000, wav.length());
        byte[] all = new byte[(int) wav.length()];
        RandomAccessFile f = new RandomAccessFile(wav, "r");
        f.readFully(all);
        f.close();
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(all, 0, 4, "US-ASCII"));
        // The RIFF size excludes its own first 8 bytes: 6046 − 8 = 6038.
        assertEquals(6000 + 38, b.getInt(4));
        assertEquals("WAVEfmt ", new String(all, 8, 8, "US-ASCII"));
        assertEquals(18, b.getInt(16));
        assertEquals(1, b.getShort(20));      // PCM
        assertEquals(1, b.getShort(22));      // mono
        assertEquals(16000, b.getInt(24));
        assertEquals(32000, b.getInt(28));    // byte rate
        assertEquals(2, b.getShort(32));      // block align
        assertEquals(16, b.getShort(34));     // bits per sample
        assertEquals("data", new String(all, 38, 4, "US-ASCII"));
        assertEquals(6000, b.getInt(42));
        assertEquals(0x34, all[46]);          // samples little-endian
        assertEquals(0x12, all[47]);
    }
}
