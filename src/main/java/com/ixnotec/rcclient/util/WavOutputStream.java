package com.ixnotec.rcclient.util;

import java.io.IOException;
import java.io.OutputStream;

// SKELETON: to be written for real.
public class WavOutputStream {
    public WavOutputStream(OutputStream out) { }
    public void writeFourCC(String s) throws IOException { }
    public void writeDWord(int v) throws IOException { }
    public void writeWord(int v) throws IOException { }
    public int size() { return 0; }
    public void write(byte[] b, int off, int len) throws IOException { }
    public void close() throws IOException { }
    public static void getDWordBytes(int v, byte[] out) { }
}
