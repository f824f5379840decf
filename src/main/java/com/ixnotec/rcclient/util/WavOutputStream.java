/*
 * Wraps an OutputStream and counts every byte passed to it, because all the writers funnel through
 * write(). Multi-byte values go out little-endian through one 4-byte scratch array that each call
 * reuses.
 */
package com.ixnotec.rcclient.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the parts of a WAV file: four-character codes, and little-endian 16- and 32-bit values.
 * size() counts the bytes written so far, so callers can note where a field sits.
 */
public class WavOutputStream {

    private OutputStream mOut;
    private int mSize = 0;
    private byte[] mDWord = new byte[4];

    public WavOutputStream(OutputStream out) {
        mOut = out;
    }

    public void writeFourCC(String s) throws IOException {
        // Only the bytes of the first four characters are written.
        byte[] b = s.getBytes("US-ASCII");
        write(b, 0, 4);
    }

    public void writeDWord(int v) throws IOException {
        getDWordBytes(v, mDWord);
        write(mDWord, 0, 4);
    }

    public void writeWord(int v) throws IOException {
        // Example: 0x1234 is written as the two bytes 34 12.
        mDWord[0] = (byte) (v & 0xff);
        mDWord[1] = (byte) ((v >> 8) & 0xff);
        write(mDWord, 0, 2);
    }

    public int size() {
        return mSize;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        mOut.write(b, off, len);
        mSize += len;
    }

    public void close() throws IOException {
        mOut.close();
    }

    /**
     * Example: 0x12345678 fills out with 78 56 34 12, so out must hold at least four bytes.
     */
    public static void getDWordBytes(int v, byte[] out) {
        out[0] = (byte) (v & 0xff);
        out[1] = (byte) ((v >> 8) & 0xff);
        out[2] = (byte) ((v >> 16) & 0xff);
        out[3] = (byte) ((v >> 24) & 0xff);
    }
}
