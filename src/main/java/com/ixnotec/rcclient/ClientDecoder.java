/*
 * Reassembles length-prefixed packets from socket reads however they are split. write() walks the
 * bytes, first filling a 5-byte header (a type byte, then a 4-byte big-endian payload length) and
 * then a payload array of that length. It hands each finished Packet to the registered listener.
 * The header and partial payload persist in fields between calls, so one decoder must be fed one
 * stream in order.
 */
package com.ixnotec.rcclient;

/**
 * Rebuilds packets from the bytes a socket delivers, which may split a packet over several reads
 * or hold several packets in one. Each whole packet goes to the listener.
 */
public class ClientDecoder {

    private static final int HEADER_SIZE = 5;

    public interface ClientDecoderListener {
        public void onPacketParsingComplete(RemoteControlProtocol.Packet packet);

        public void onDecoderError();
    }

    private ClientDecoderListener mListener;

    private byte[] mHeader = new byte[HEADER_SIZE];
    private int mHeaderLen = 0;
    private byte[] mPayload = null;
    private int mPayloadLen = 0;

    public void registerCallback(ClientDecoderListener listener) {
        mListener = listener;
    }

    public void write(byte[] buf, int length) {
        int i = 0;
        while (i < length) {
            if (mHeaderLen < HEADER_SIZE) {
                mHeader[mHeaderLen++] = buf[i++];
                if (mHeaderLen == HEADER_SIZE) {
                    // Example: header bytes 03 00 00 01 02 give type 3 and size 258, and a first
                    // length byte of 0x80 or more makes size negative.
                    int size = ((mHeader[1] & 0xff) << 24) | ((mHeader[2] & 0xff) << 16)
                            | ((mHeader[3] & 0xff) << 8) | (mHeader[4] & 0xff);
                    // On a negative size the rest of this buffer is dropped, and decoding restarts
                    // with a fresh header at the next write.
                    if (size < 0) {
                        mHeaderLen = 0;
                        if (mListener != null) {
                            mListener.onDecoderError();
                        }
                        return;
                    }
                    mPayload = new byte[size];
                    mPayloadLen = 0;
                }
            } else {
                int n = Math.min(length - i, mPayload.length - mPayloadLen);
                System.arraycopy(buf, i, mPayload, mPayloadLen, n);
                mPayloadLen += n;
                i += n;
            }
            // Checked on every pass, so a size of 0 completes the packet right after its header,
            // with an empty payload.
            if (mHeaderLen == HEADER_SIZE && mPayloadLen == mPayload.length) {
                RemoteControlProtocol.Packet packet = new RemoteControlProtocol.Packet(
                        mHeader[0] & 0xff, mPayload);
                mHeaderLen = 0;
                mPayload = null;
                mPayloadLen = 0;
                if (mListener != null) {
                    mListener.onPacketParsingComplete(packet);
                }
            }
        }
    }
}
