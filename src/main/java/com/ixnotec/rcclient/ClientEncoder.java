/*
 * Builds the byte arrays sent to the server, each starting with a 5-byte header: a command byte
 * followed by four bytes that carry either a length or zeros. Key commands append the key's
 * characters, audio chunks append sample data, and plain commands are the header alone.
 */
package com.ixnotec.rcclient;

import android.util.Log;

public class ClientEncoder {

	private static final String TAG = "ClientEncoder";

	/**
	 * Each char is cut to its low 8 bits and the length sits in buf[4] alone, not spread over four
	 * bytes as for audio; for example "OK" gives {1,0,0,0,2,79,75}.
	 */
	public static byte[] encodeKeyCommand(String key){
		byte[] buf;
        buf = new byte[5+key.length()];

        // key press command
        buf[0] = 1;
        buf[1] = 0;
        buf[2] = 0;
        buf[3] = 0;
        buf[4] = (byte)key.length();
        
        for(int i=0; i<key.length(); i++){
        	buf[5+i]=(byte) key.charAt(i);
        }
        
        return buf;
	}
	
    /**
     * The type is cast to a byte, so only its low 8 bits are sent; the four trailing bytes are
     * always zero.
     */
    public static byte[] encodeCommand(int type) {

        byte[] buf;
        buf = new byte[5];

        buf[0] = (byte) type;
        buf[1] = 0;
        buf[2] = 0;
        buf[3] = 0;
        buf[4] = 0;

        return buf;
    }

    public static byte[] encodeAudioStartStop(boolean start) {
    	
        byte[] buf = new byte[5];
        
        Log.w(TAG, "encodeAudioStartStop_begin+start===" + start);
        // 2 = start recording, 4 = stop recording
        if(start){
        	buf[0] = 2;
        } else {
        	buf[0] = 4;
        }
    	buf[1] = 0;
    	buf[2] = 0;
    	buf[3] = 0;
    	buf[4] = 0;

        return buf;

    }

    /**
     * Each short becomes two bytes, so sizeInShorts 3 gives sizeInBytes 6 and header {3,0,0,0,6};
     * only the first sizeInShorts entries of audio are read, so it must hold at least that many.
     */
    public static byte[] encodeAudioChunk(short[] audio, int sizeInShorts) {

        int sizeInBytes = sizeInShorts * 2;

        byte[] buf = new byte[5+sizeInBytes];
        
        Log.w(TAG, "encodeAudioChunk_begin+sizeInBytes===" + sizeInBytes);
        
        // audio command, followed by the big-endian payload length
        buf[0]=3;
        buf[1]=(byte) ((sizeInBytes & 0xFF000000) >> 24);
        buf[2]=(byte) ((sizeInBytes & 0x00FF0000) >> 16);
        buf[3]=(byte) ((sizeInBytes & 0x0000FF00) >> 8);
        buf[4]=(byte) ((sizeInBytes & 0x000000FF));
        
        Log.w(TAG, "encodeAudioChunk_end+buf===buf[0]" + buf[0]+"buf[1]"+buf[1]+"buf[2]"+buf[2]+"buf[3]"+buf[3]+"buf[4]"+buf[4]);
        // samples are written little-endian
        int ii = 0;
        // i walks the output from index 5 and ii the input; a sample 0x1234 is written as 0x34
        // then 0x12.
        for(int i=5; ii<sizeInShorts; ){
        	buf[i++] = (byte) (audio[ii] & 0x00ff);
        	buf[i++] = (byte) ((audio[ii++] & 0xff00) >> 8);
        }

        Log.w(TAG, "encodeAudioChunk_end+buf===" + new String(buf));
        Log.w(TAG, "*****************************************");
        Log.w(TAG, "*****************************************");
        Log.w(TAG, "buf[0]"+buf[0]+buf[1]+buf[2]+buf[3]+buf[4]+"end");
        return buf;
    }
    
    /**
     * Same header as the short[] overload, but the payload bytes are copied as given with no
     * reordering; sizeInBytes must not exceed audio.length.
     */
    public static byte[] encodeAudioChunk(byte[] audio, int sizeInBytes) {

        byte[] buf = new byte[5+sizeInBytes];
        
        Log.w(TAG, "encodeAudioChunk_begin+sizeInBytes===" + sizeInBytes);
        
        // audio command, followed by the big-endian payload length
        buf[0]=3;
        buf[1]=(byte) ((sizeInBytes & 0xFF000000) >> 24);
        buf[2]=(byte) ((sizeInBytes & 0x00FF0000) >> 16);
        buf[3]=(byte) ((sizeInBytes & 0x0000FF00) >> 8);
        buf[4]=(byte) ((sizeInBytes & 0x000000FF));
        
        Log.w(TAG, "encodeAudioChunk_end+buf===buf[0]" + buf[0]+"buf[1]"+buf[1]+"buf[2]"+buf[2]+"buf[3]"+buf[3]+"buf[4]"+buf[4]);
        int i = 5;
        for(int ii=0; ii<sizeInBytes; ii++ ){
        	buf[i++] = audio[ii];
        }

        Log.w(TAG, "encodeAudioChunk_end+buf===" + new String(buf));
        Log.w(TAG, "*****************************************");
        Log.w(TAG, "*****************************************");
        Log.w(TAG, "buf[0]"+buf[0]+buf[1]+buf[2]+buf[3]+buf[4]+"end");
        return buf;
    }
}
