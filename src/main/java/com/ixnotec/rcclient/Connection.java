/*
 * Owns the client's socket to the server: open connects with a few retries and starts a
 * ClientConnectionThread that reads on the same socket, sendPacket writes encoded packets to its
 * output stream, and close releases both. Write failures go through handleConnectionError, which
 * closes the connection and reports to the EbonyUIActivity.
 */
package com.ixnotec.rcclient;

import android.util.Log;

import com.brilalio.android.apps.tvremote.EbonyUIActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Connection {
	
	private static final String TAG = "TPV-Connection";
	
	private EbonyUIActivity mParent;
	private Socket mSocket;
	private OutputStream mOut;

	private String mHost = "127.0.0.1";
	private int mPort = 4321;
	
	private int retriesLeft = 3;
	
	public Connection(EbonyUIActivity parent, String host, int port){
		mParent = parent;
		mHost = host;
		mPort = port;
	}
	
	
	public void open(){
		boolean connected = false;
		retriesLeft = 3;
		
		if(mSocket!=null) 
			close();
		// An UnknownHostException ends the loop at once by zeroing the count; any other
		// IOException uses up one try and waits a second, so on a fresh instance an unreachable
		// server costs about three seconds before open returns.
		while(!connected && retriesLeft > 0){
			try {
				Log.i(TAG, "open new Socket");
				mSocket = new Socket(mHost, mPort);
				Log.i(TAG, "open new Socket mSocket"+mSocket);
				connected = true;
				Log.d(TAG, "Connected to Host IP: "+mHost+ " Port: "+mPort);
			} catch (UnknownHostException e) {
				retriesLeft = 0;
                Log.e(TAG, "Unknown host");
			} catch (IOException e) {
                Log.d(TAG, "Could not get connection only "+retriesLeft+" to try");
                retriesLeft--;

                //Let's wait for a sec, and try again
                try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {}
                
                Log.e(TAG, e.getMessage());
            }
		}

		// A failed new Socket never assigns mSocket, so it is null here when no attempt connected,
		// and then no reader thread is started.
		if(mSocket != null){	
			try{
				mOut = mSocket.getOutputStream();
				
				// start a thread to handle incoming messages 
				ClientConnectionThread t = new ClientConnectionThread(mSocket);
				t.addListener(mParent);
				t.start();
				
			} catch (IOException e) {
				Log.e(TAG, "IO exception while reading socket stream");
                handleConnectionError();
            }
		}
	}
	
	public void close(){
		try {
			 if (mOut != null) {
	       		  mOut.close();
	       		  mOut = null;
	       	  }
	       	  if (mSocket != null) {
	       		  mSocket.close();
	       		  mSocket = null;
	       	  }
        } catch (IOException e) {
        	Log.e(TAG, "Exception while closing the connection");
        	Log.e(TAG, e.getMessage());
        }
        mSocket = null;
		retriesLeft = 0;
	}
	
	public void handleConnectionError() {
        close();
        mParent.handleConnectionError();
    }
	
	/**
	 * A null socket, as before open or after close, drops the packet silently; a missing stream or
	 * an unconnected socket is handled like a write failure.
	 */
	public void sendPacket(byte[] packet) {
		
		if(mSocket != null){
			if(mOut != null && mSocket.isConnected()){
				try {
					mOut.write(packet);
				} catch (IOException e) {
					Log.e(TAG, "IO exception while writing into a socket");
	                handleConnectionError();
	            }
			} else {
				handleConnectionError();
			}
		}	
	}
	
	public boolean voiceisconnect(){
		boolean iconnect = false;
		if(mSocket != null){
			iconnect = mSocket.isConnected();
		}
		return iconnect;
	}
	
}
