package com.ixnotec.rcclient;

// SKELETON: to be written for real.
public class RemoteControlProtocol {
    public static class Packet {
        public int type;
    }
}
