/*
 * A single shared recorder wraps one 16 kHz mono 16-bit microphone AudioRecord and streams its PCM
 * to registered listeners. The flag set by setBaiduEngine picks one of two paths. One is a plain
 * thread that loops reading byte chunks. The other is a HandlerThread that reads 640 shorts per
 * READ message and queues the next READ while recording. The volatile recording flag is shared
 * between the calling thread and the reader thread. A failed read while the flag is still set
 * posts RESTART to a handler that calls startRecording again. Listeners live in a static list
 * locked on itself, and each fire method copies the list so that callbacks run without holding
 * that lock.
 */
package com.ixnotec.rcclient.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixnotec.rcclient.util.PcmAudioLogFile;

import java.util.LinkedList;
import java.util.List;

public class AudioRecorder {

	private static final String TAG = "TPV-AudioRecorder";
	/**
	 * Static, so every instance shares it; every access synchronizes on the list itself.
	 */
	protected static List<AudioRecordListener> audioRecordListeners = new LinkedList<AudioRecordListener>();

	private static final boolean LOG_PCM_AUDIO = false;

	private AudioRecord mAudioRecord = null;
	/**
	 * Each READ message fills at most these 640 shorts, which at 16000 samples per second is 40 ms
	 * of mono audio.
	 */
	private short[] mBuffer = new short[640];
	private int mSampleRate = 16000;
	/**
	 * The constructor replaces this with four times the platform minimum, so a minimum of 1280
	 * bytes gives 5120-byte reads on the Baidu path.
	 */
	private int mBufferSizeForBaidu = 2048;
	/**
	 * Volatile because start and stop calls write it while the reader threads read it.
	 */
	private volatile boolean mRecordingActive;
	private RecorderThread mRecorderThread;
	private Handler mRecorderThreadHandler;
	private RecorderThreadForBaidu mRecorderThreadForBaidu;
	private boolean mIsBaiduEngine = false;
	private PcmAudioLogFile mPcmAudioLog;

	private static final int NoData = 1;
	/**
	 * Neither the READ callback nor the restart handler checks the message code; each acts on any
	 * message it receives.
	 */
	static final int START = 1;
	static final int STOP = 2;
	static final int READ = 3;
	static final int RESTART = 4;

	/**
	 * Created on the first call to getAudioRecorder and returned on every later call.
	 */
	private static AudioRecorder vsAudioRecord = null;

	private AudioRecorder() {
		int minRecorderBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		Log.i(TAG, "bufferSize====" + minRecorderBufferSize);
		final int bufferSize = 4 * minRecorderBufferSize;
		mBufferSizeForBaidu = bufferSize;
		if (mAudioRecord == null) {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					mSampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} else {
			Log.i(TAG, "mAudioRecord !=null");
		}

		// A failed initialization is only logged, and construction carries on.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "mAudioRecord not initialized bufferSize = "
					+ bufferSize);
		}
		// The recorder starts out not recording.
		setRecording(false);
	}

	public static AudioRecorder getAudioRecorder() {
		if (vsAudioRecord == null) {
			vsAudioRecord = new AudioRecorder();
		}

		return vsAudioRecord;
	}

	/**
	 * stopRecording picks its path from the flag's value at the time of the stop, not from the
	 * value used at the start.
	 */
	public void setBaiduEngine(boolean isBaiduEngine){
		mIsBaiduEngine = isBaiduEngine;
	}

	public void startRecording() {
		if(mIsBaiduEngine){
			startRecordingForBaidu();
		}else {
			startRecordingForNuance();
		}
	}

	public void stopRecording() {
		if(mIsBaiduEngine){
			stopRecordingForBaidu();
		}else {
			stopRecordingForNuance();
		}
	}


	private  void startRecordingForBaidu() {

		Log.i(TAG, "startRecordingForBaidu, new RecorderThreadForBaidu()");
		// Dropping the old reference does not stop an earlier thread; that thread runs until it
		// sees the flag cleared or a read fails.
		if (mRecorderThreadForBaidu != null) {
			mRecorderThreadForBaidu = null;
		}
		// The flag is set before the thread starts, so the thread's loop runs at least one read.
		setRecording(true);
		mRecorderThreadForBaidu = new RecorderThreadForBaidu();
		mRecorderThreadForBaidu.start();
	}

	/**
	 * Reads byte chunks in a loop on its own thread until the flag clears or a read fails.
	 */
	class RecorderThreadForBaidu extends Thread{
		@Override
		public void run() {

			try {
				// Listeners hear the start on this reader thread, before the microphone starts.
				fireOnAudioRecordStartRecording();
				// The thread allocates this array once and reuses it for every read, so listeners
				// that keep data past their callback must copy it.
				byte[] baiduBuffer = new byte[mBufferSizeForBaidu];
				mAudioRecord.startRecording();
			    while (isRecording()) {
					int bufferReadResult = mAudioRecord.read(baiduBuffer, 0, mBufferSizeForBaidu);
					Log.d(TAG,"mAudioRecord read = "+bufferReadResult+" buffer.length = "+baiduBuffer.length);
					// A zero or negative result is a failed read: this loop ends, and while still
					// recording a restart is requested once the recorder has stopped.
					if (bufferReadResult <= 0) {
						break;
					} else {
						if (mPcmAudioLog != null) {
							mPcmAudioLog.write(baiduBuffer, bufferReadResult);
						}
						fireOnAudioChunkRecordedForBaidu(baiduBuffer, bufferReadResult);
					}
	            }

	            // The restart is requested only if the flag is still set, meaning a read failed
	            // and stopRecording did not end the loop.
	            mAudioRecord.stop();
				if (mHandlerRecordRestart != null && isRecording()) {
					mHandlerRecordRestart.sendEmptyMessage(RESTART);
				}

		    }catch (Throwable t) {
	     		Log.d(TAG,"error: " + t.getMessage());
	     		// A recorder that cannot start or read ends the recording, and the listeners hear so.
	     		if (isRecording()) {
	     			setRecording(false);
	     			fireOnAudioRecordStopRecording();
	     		}
		    }
		}
	}
	/**
	 * Listeners are told of the stop before the recorder halts and before the flag clears.
	 */
	private void stopRecordingForBaidu() {
		Log.e(TAG, "stopRecordingForBaidu");
		fireOnAudioRecordStopRecording();
		// Cleared before the stop, so that the read the stop ends asks for no restart.
		setRecording(false);
		mAudioRecord.stop();
		// The thread itself exits on its next flag check or failed read.
		mRecorderThreadForBaidu = null;

		if (mPcmAudioLog != null) {
			mPcmAudioLog.close();
			mPcmAudioLog = null;
		}
	}

	/**
	 * The handler needs the thread's looper, so the thread is started first.
	 * HandlerThread.getLooper waits until that looper is ready.
	 */
	private  void startRecordingForNuance() {

		Log.i(TAG, "startRecording, new recorderThread()");
		if (mRecorderThread != null) {
			mRecorderThread = null;
		}
		setRecording(true);
		mRecorderThread = new RecorderThread();
		mRecorderThread.start();
		if (mRecorderThread.isAlive()) {
			mRecorderThreadHandler = new Handler(mRecorderThread.getLooper(),
					mRecorderThreadCallback);

			fireOnAudioRecordStartRecording();
			mAudioRecord.startRecording();
			// The first read waits for the recorder to have started.
			mRecorderThreadHandler.sendEmptyMessage(READ);
		}
	}

	/**
	 * A Handler built with only a callback binds to the looper of the thread that creates this
	 * recorder, so restarts run there and not on a reader thread.
	 */
	private Handler mHandlerRecordRestart = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			 {
				if (mAudioRecord != null) {
					// startRecording chooses the Baidu or Nuance path again from the current
					// engine flag.
					startRecording();
					return true;
				} else {
					return false;
				}
			}
		}
	});

	/**
	 * Runs on RecorderThread, with one blocking read per message.
	 */
	Handler.Callback mRecorderThreadCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.i(TAG, "isRecording = " + isRecording());

			int numSamples = mAudioRecord.read(mBuffer, 0, mBuffer.length); 
			Log.i(TAG, "numSamples = " + numSamples);
			if (numSamples <= 0) {
				// Quitting the looper ends the RecorderThread after a failed read.
				Looper looper = Looper.myLooper();
				looper.quit();
				if (mHandlerRecordRestart != null && isRecording()) {
					mHandlerRecordRestart.sendEmptyMessage(RESTART);
				}
			} else {
				if (mPcmAudioLog != null) {
					mPcmAudioLog.write(mBuffer, numSamples);
				}

				// The next READ is queued before listeners run, so the chain keeps going while the
				// flag is set and stops once it clears.
				if (mRecorderThreadHandler != null && isRecording()) {
					mRecorderThreadHandler.sendEmptyMessage(READ);
				}

				// Listeners receive mBuffer itself, which the next read overwrites.
				fireOnAudioChunkRecorded(mBuffer, numSamples);
			}

			// Returning false lets the Handler's own handleMessage run as well, and that does
			// nothing for a plain Handler.
			return false;
		}
	};

	private  void stopRecordingForNuance() {

		Log.e(TAG, "stop Recording");
		
		fireOnAudioRecordStopRecording();
		
		setRecording(false);

		mAudioRecord.stop();

		if (mRecorderThread != null) {
			// Looper.quit drops any READ messages still queued.
			mRecorderThread.quit();
		}
		mRecorderThread = null;

		if (mPcmAudioLog != null) {
			mPcmAudioLog.close();
			mPcmAudioLog = null;
		}
	}

	class RecorderThread extends HandlerThread {
		public RecorderThread() {
			super("RecorderThread");
		}
	}

	/**
	 * Only this flag tells the reader threads to keep reading.
	 */
	private void setRecording(boolean isRecording) {
		
		this.mRecordingActive = isRecording;
	}
	private boolean isRecording() {
		
		return mRecordingActive;
	}
	
	/**
	 * Every fire method copies the list under its lock and then calls listeners outside it, so a
	 * callback may add or remove listeners.
	 */
	private static void fireOnAudioRecordStartRecording() {
		AudioRecordListener[] temp;
		synchronized (audioRecordListeners) {
			temp = audioRecordListeners
					.toArray(new AudioRecordListener[0]);
		}
		for (int i = 0; i < temp.length; i++) {
			temp[i].onRecordingStart();
		}
	}

	private static void fireOnAudioRecordStopRecording() {
		AudioRecordListener[] temp;
		synchronized (audioRecordListeners) {
			temp = audioRecordListeners
					.toArray(new AudioRecordListener[0]);
		}
		for (int i = 0; i < temp.length; i++) {
			temp[i].onRecordingStop();
		}
	}

	private static void fireOnAudioRecordEndingAlert() {
		AudioRecordListener[] temp;
		synchronized (audioRecordListeners) {
			temp = audioRecordListeners
					.toArray(new AudioRecordListener[0]);
		}
		for (int i = 0; i < temp.length; i++) {
			temp[i].onRecordingEndAlert();
		}
	}
	
	private static void fireOnAudioChunkRecorded(short[] lastBuffer, int samplesRead) {
		AudioRecordListener[] temp;
		synchronized ( audioRecordListeners) {
			temp = audioRecordListeners
					.toArray(new AudioRecordListener[0]);
		}
		for (int i = 0; i < temp.length; i++) {
			temp[i].onAudioChunkRecorded(lastBuffer, samplesRead);
		}
	}

	/**
	 * bytesRead counts bytes, not 16-bit samples.
	 */
	private static void fireOnAudioChunkRecordedForBaidu(byte[] lastBuffer, int bytesRead) {
		AudioRecordListener[] temp;
		synchronized ( audioRecordListeners) {
			temp = audioRecordListeners
					.toArray(new AudioRecordListener[0]);
		}
		for (int i = 0; i < temp.length; i++) {
			temp[i].onAudioChunkRecordedForBaidu(lastBuffer, bytesRead);
		}
	}

	/**
	 * If a recording is already running, onRecordingStart is fired to every registered listener,
	 * not only to the new one.
	 */
	public void addAudioRecordListener(
		AudioRecordListener audioStreamListener) {	
		synchronized (audioRecordListeners) {
			audioRecordListeners.add(audioStreamListener);
		}
		if (isRecording()) {
			Log.i(TAG, "addAudioRecordListener isRecording() is true"
					+ isRecording());
			fireOnAudioRecordStartRecording();
		} else {
			Log.i(TAG, "addAudioRecordListener isRecording() is false"
					+ isRecording());
		}
	}

	public void removeAudioRecordListener(
		AudioRecordListener audioStreamListener) {	
		synchronized (audioRecordListeners) {
			audioRecordListeners.remove(audioStreamListener);
		}
	}

}
