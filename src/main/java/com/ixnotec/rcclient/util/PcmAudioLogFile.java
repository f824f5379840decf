package com.ixnotec.rcclient.util;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PcmAudioLogFile extends AudioLogFile {

    private byte[] mByteBuffer;

    private int mSampleRate;

    private WavOutputStream mWavOut;

    private int mDataLenPos;
    private int mDataLen;

    private int mFmtLenPos;
    private int mFmtLen;

    private int mRiffLenPos;
    private int mRiffLen;

    public PcmAudioLogFile(int sampleRate) {
        super();
        mSampleRate = sampleRate;
        mWavOut = new WavOutputStream(mOut);
        writeWavHeader();
        mByteBuffer = new byte[4096]; // Create a 4k byte buffer.
    }

    protected String makeFileName(String fn) {
        return fn + ".wav";
    }

    /**
     * Writes each 16-bit sample as two little-endian bytes, up to 2048 samples per write. 0x1234
     * becomes 0x34, 0x12, and 640 samples go out as one 1280-byte write.
     */
    public void write(short[] buf, int len) {
        int bufIndex = 0;
        int byteIndex = 0;
        while (bufIndex < len) {
            // Fill Byte Buffer (little-endian samples)
            while (byteIndex < mByteBuffer.length && bufIndex < len) {
                mByteBuffer[byteIndex] = (byte) (buf[bufIndex] & 0xff);
                mByteBuffer[byteIndex + 1] = (byte) ((buf[bufIndex] >> 8) & 0xff);
                ++bufIndex;
                byteIndex += 2;
            }
            try {
                mWavOut.write(mByteBuffer, 0, byteIndex);
            } catch (IOException e) {
                Log.e("eee", e.getMessage());
            }
            byteIndex = 0;
        }
    }

    public void close() {
        boolean updateHeader = false;
        if (mWavOut != null) {
            try {
                mWavOut.close();
                updateHeader = true;
            } catch (IOException e) {
            }
        }

        super.close();

        // The stream is closed before patching so every byte is in the file first. If closing
        // fails, the header keeps its zero lengths.
        if (updateHeader) {
            fixWavHeader();
        }
    }

    /**
     * Writes a 46-byte header with zero size placeholders. With size() counting from 0, the RIFF,
     * fmt and data sizes sit at offsets 4, 16 and 42, and the fmt body is 18 bytes.
     */
    private void writeWavHeader() {
        try {
            // Write the wav header to the output
            // Sub chunk "RIFF"
            mWavOut.writeFourCC("RIFF");
            // Keep track of the position and write a place holder for chunk
            // size (32 bits)
            mRiffLenPos = mWavOut.size();
            mWavOut.writeDWord(0);

            mWavOut.writeFourCC("WAVE");

            // Sub Chunk "fmt " (The <sp> must be included after the
            // word fmt)
            mWavOut.writeFourCC("fmt ");

            // Place holder for the fmt chunk size
            mFmtLenPos = mWavOut.size();
            mWavOut.writeDWord(0);

            // Must be set 1 for PCM
            mWavOut.writeWord(1);

            // Number of channels
            mWavOut.writeWord(1);
            // Sample rate, then byte rate at 2 bytes per mono sample: 16000 Hz gives 32000.
            mWavOut.writeDWord(mSampleRate);
            // Byte rate
            mWavOut.writeDWord(mSampleRate * 2);
            // Must be Channels * BitsPerSample/8
            mWavOut.writeWord(2);
            // BitsPerSample
            mWavOut.writeWord(16);

            mWavOut.writeWord(0); // zero extra bytes in the header

            mFmtLen = mWavOut.size() - mFmtLenPos - 4; // Size of the fmt chunk

            // Sub-chunk data
            mWavOut.writeFourCC("data");
            mDataLenPos = mWavOut.size();
            mWavOut.writeDWord(0);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Data size is the total minus 46 header bytes, and RIFF size is the total minus 8. 1280
     * sample bytes give 1280 and 1318.
     */
    private void fixWavHeader() {
        // Call after PCM stream is available and final chunk size is known
        mDataLen = mWavOut.size() - mDataLenPos - 4;
        mRiffLen = mWavOut.size() - mRiffLenPos - 4;
        RandomAccessFile f = null;
        byte[] dword = new byte[4];
        try {
            f = new RandomAccessFile(mFile, "rw");
            // Seek to riff chunk size position
            f.seek(mRiffLenPos);
            WavOutputStream.getDWordBytes(mRiffLen, dword);
            f.write(dword, 0, 4);
            // Seek to fmt chunk size position
            f.seek(mFmtLenPos);
            WavOutputStream.getDWordBytes(mFmtLen, dword);
            f.write(dword, 0, 4);
            // Seek to data chunk size position
            f.seek(mDataLenPos);
            WavOutputStream.getDWordBytes(mDataLen, dword);
            f.write(dword, 0, 4);
        } catch (IOException e) {
            // On failure the file keeps its zero size fields.
            mDataLen = 0;
        }
        if (f != null) {
            try {
                f.close();
            } catch (IOException e) {
            }
        }

    }

}
