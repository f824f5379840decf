/*
 * Callbacks through which a recorder reports start, stop, an end alert and each recorded PCM
 * chunk, as shorts or as bytes.
 */
package com.ixnotec.rcclient.audio;

public interface AudioRecordListener {
	
	public void onRecordingStart();
	
	public void onAudioChunkRecorded(short[] buf, int len);
	
	public void onAudioChunkRecordedForBaidu(byte[] buf, int len);

	public void onRecordingStop();

	public void onRecordingEndAlert();
	
}
