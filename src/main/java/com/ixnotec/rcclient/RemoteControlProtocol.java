/*
 * Packet pairs a type with its payload bytes. ClientDecoder fills type from one unsigned header
 * byte, so there it lies in 0 to 255.
 */
package com.ixnotec.rcclient;

/**
 * The voice server's packets as ClientEncoder frames them: one type byte, a 4-byte big-endian
 * payload length, then the payload.
 */
public class RemoteControlProtocol {

    public static class Packet {
        public int type;
        public byte[] payload;

        public Packet(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "Packet type " + type + ", " + payload.length + " bytes payload";
        }
    }
}
