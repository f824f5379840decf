/*
 * Receives the voice server's two recording commands, start and stop, as separate no-argument
 * callbacks.
 */
package com.ixnotec.rcclient;

/**
 * Commands of the TV's voice server that reach the remote screen.
 */
public interface ConnectionEventListener {
    public void onstartRecordingCommandReceived();

    public void onstopRecordingCommandReceived();
}
