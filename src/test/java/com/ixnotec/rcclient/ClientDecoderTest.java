/*
 * Feeds byte chunks to ClientDecoder and records what its listener reports: whole packets, and a
 * count of errors. As the tests build them, a packet is one type byte, a four-byte big-endian
 * length and that many payload bytes, so an empty packet is 5 bytes. write(bytes, count) uses only
 * the first count bytes, holds a partial packet until later writes finish it, and emits every
 * packet completed within one call.
 */
package com.ixnotec.rcclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ClientDecoderTest {

    private final List<RemoteControlProtocol.Packet> packets = new ArrayList<RemoteControlProtocol.Packet>();
    private int errors;
    private final ClientDecoder decoder = new ClientDecoder();

    @Before
    public void listen() {
        decoder.registerCallback(new ClientDecoder.ClientDecoderListener() {
            public void onPacketParsingComplete(RemoteControlProtocol.Packet packet) {
                packets.add(packet);
            }

            public void onDecoderError() {
                errors++;
            }
        });
    }

    @Test
    public void packetSplitAcrossReadsComesWhole() {
        byte[] key = ClientEncoder.encodeKeyCommand("mic");
        // encodeKeyCommand("mic") gives 5 header bytes and 3 payload bytes, which arrive here as
        // 3, 3 and 2 bytes.
        decoder.write(new byte[] { key[0], key[1], key[2] }, 3);
        decoder.write(new byte[] { key[3], key[4], key[5], 99 }, 3); // only the first 3 bytes count
        assertEquals(0, packets.size());
        decoder.write(new byte[] { key[6], key[7] }, 2);
        assertEquals(1, packets.size());
        assertEquals(1, packets.get(0).type);
        assertArrayEquals("mic".getBytes(), packets.get(0).payload);
    }

    @Test
    public void twoPacketsInOneRead() {
        byte[] both = new byte[10];
        both[0] = 101;
        both[5] = (byte) 103; // the stand-in's start and stop answers, back to back
        decoder.write(both, 10);
        assertEquals(2, packets.size());
        assertEquals(101, packets.get(0).type);
        assertEquals(103, packets.get(1).type);
        assertEquals(0, packets.get(1).payload.length);
    }

    @Test
    public void bigEndianLengthSetsThePayload() {
        byte[] chunk = new byte[5 + 300];
        chunk[0] = 3;
        chunk[3] = 1;
        // Bytes 1 to 4 are 00 00 01 2c, so the length is 256 + 44. The 305-byte chunk is written
        // twice in a single call.
        chunk[4] = 44; // 300 = 0x012c
        byte[] twice = new byte[chunk.length * 2];
        System.arraycopy(chunk, 0, twice, 0, chunk.length);
        System.arraycopy(chunk, 0, twice, chunk.length, chunk.length);
        decoder.write(twice, twice.length);
        assertEquals(2, packets.size());
        assertEquals(3, packets.get(0).type);
        assertEquals(300, packets.get(0).payload.length);
        assertEquals(300, packets.get(1).payload.length);
    }

    @Test
    public void negativeLengthIsADecoderError() {
        // 0x80 in the top length byte makes the signed length negative, which is reported as an
        // error with no packet.
        decoder.write(new byte[] { 3, (byte) 0x80, 0, 0, 0 }, 5);
        assertEquals(1, errors);
        // A valid command written after the error is decoded as the first packet.
        decoder.write(ClientEncoder.encodeCommand(103), 5);
        assertEquals(103, packets.get(0).type);
    }
}
