/*
 * Reads bytes from a connected socket on its own thread and feeds them to a ClientDecoder, which
 * calls back into this object for each complete packet. Packets of type 101 and 103 are forwarded
 * to the EbonyUIActivity given through addListener, so that listener must be set before start().
 * The thread stops at end of stream, on a read error, or once the socket is closed.
 */
package com.ixnotec.rcclient;

import android.util.Log;

import com.brilalio.android.apps.tvremote.EbonyUIActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ClientConnectionThread extends Thread implements ClientDecoder.ClientDecoderListener {

    private static final String TAG = "TPV-"+ClientConnectionThread.class.getSimpleName();

    private EbonyUIActivity mParent;

    private Socket mSocket = null;

    /**
     * Reused for every read; only the first numBytes entries of each read are valid, so the
     * decoder is given that count rather than the array length.
     */
    private byte[] mBuf = new byte[2000];

    public ClientConnectionThread(Socket socket){
        super("ConnectionThread");
        mSocket = socket;
    }

    public void addListener(EbonyUIActivity parent) {
        mParent = parent;
    }

    @Override
    public void run() {

        boolean eos = false;

        ClientDecoder parser = new ClientDecoder();
        parser.registerCallback(this);

        // isClosed turns true when Connection.close closes the socket, and closing also makes a
        // blocked read throw, which ends the loop through the catch.
        while (!eos && mSocket.isConnected() && !mSocket.isClosed()) {
            InputStream in;
            try {
                in = mSocket.getInputStream();

                int numBytes = in.read(mBuf);

                logBuf(mBuf, numBytes);

                if(numBytes != -1) {
                    parser.write(mBuf, numBytes);

                } else {
                    eos=true;
                }
            } catch (IOException e) {

                Log.e(TAG, "Error reading from the socket");
                Log.e(TAG, e.getMessage());
                eos=true;
            }
        }
    }

    private void logBuf(byte[] buf, int numBytes) {
        String logString = "Received " + numBytes + " bytes: ";
        if(numBytes == -1){
            Log.d(TAG, "EOS");
        } else {
            for (int i = 0; i < numBytes; i++) {
                logString += buf[i] + ",";
            }
        }

        Log.d(TAG, logString);
    }

    @Override
    public void onPacketParsingComplete(RemoteControlProtocol.Packet packet) {
        Log.d(TAG,"new packet received: "+packet.toString());

        if( packet.type == 102) {
            Log.d(TAG, "Sorry, Start Recording is refused by server.");
        } else if (packet.type == 101) {
            mParent.onstartRecordingCommandReceived();
            Log.d(TAG, "Very good, Start Recording is accepted by server.");
        } else if (packet.type == 103) {
            Log.d(TAG, "OK, Stop record by the request of Server.");
            mParent.onstopRecordingCommandReceived();
        } else {
            Log.d(TAG, "Sorry, we receive a unknown command.");
        }
    }

    @Override
    public void onDecoderError() {

    }
}
