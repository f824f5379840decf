package com.ixnotec.rcclient;

// SKELETON: to be written for real.
public class ClientDecoder {
    public interface ClientDecoderListener {
        public void onPacketParsingComplete(RemoteControlProtocol.Packet packet);
        public void onDecoderError();
    }
    public void registerCallback(ClientDecoderListener listener) { }
    public void write(byte[] buf, int length) { }
}
