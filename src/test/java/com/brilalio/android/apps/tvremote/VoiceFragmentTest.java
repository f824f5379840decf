/*
 * Drives the remote screen's voice tab end to end against a TvStandIn bound to a free local port,
 * with Robolectric's AudioRecord shadow fed by Microphone. The activity is told it is connected
 * through a sender that drops every command, so only the voice ports carry traffic. Each test
 * calls onVoiceTab and then polls the TV's received-event log with awaitTv, idling the main looper
 * between polls because the voice work runs on other threads and posts back to the UI. tearDown
 * undoes the global state each test touched: the shadow's source, the listener on the static
 * recorder, the activity and the TV.
 */
package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;
import com.ixnotec.rcclient.audio.AudioRecordListener;
import com.ixnotec.rcclient.audio.AudioRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import standin.TvStandIn;

/** The voice tab against the TV stand-in's voice ports, the microphone fed by Robolectric's recorder. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFragmentTest {

    /** 40 ms of 16 kHz audio per read, as a microphone delivers it: nothing while the recorder is not started. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
        /**
         * The test sets this flag to make the next byte read return 0 exactly once. It is volatile
         * because the test thread writes it while the recording thread reads it.
         */
        volatile boolean dropOneRead;

        public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
            return new ShadowAudioRecord.AudioRecordSource() {
                // After the 40 ms pause, fills the whole requested range with one constant sample
                // and reports every requested sample as read.
                public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                    if (!recorded(record)) return AudioRecord.ERROR_INVALID_OPERATION;
                    Arrays.fill(buf, off, off + size, (short) 0x1234);
                    return size;
                }

                // Byte reads leave the buffer untouched and only report a length, so the flow that
                // sends raw audio carries totals in whole multiples of 1000.
                public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                    if (dropOneRead) {
                        dropOneRead = false;
                        return 0;
                    }
                    // A recording read returns min(size, 1000). For example, a 4096-byte request
                    // gets 1000 and a 640-byte request gets 640.
                    return recorded(record) ? Math.min(size, 1000) : AudioRecord.ERROR_INVALID_OPERATION;
                }
            };
        }

        /** Records 40 ms when started; an unstarted or stopped recorder fails the read at once. */
        private static boolean recorded(AudioRecord record) {
            // The state is checked before and after the sleep, so a stop that lands during the 40
            // ms still fails the read with ERROR_INVALID_OPERATION.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the recording thread can still see the interrupt.
                Thread.currentThread().interrupt();
            }
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        }
    }

    /** A second party that hears the recorder and is slow to take its start. */
    static class SlowListener implements AudioRecordListener {
        /**
         * The 200 ms pause in the start callback holds up the recording start, widening the gap in
         * which a read could overtake it.
         */
        public void onRecordingStart() {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        public void onAudioChunkRecorded(short[] buf, int len) { }
        public void onAudioChunkRecordedForBaidu(byte[] buf, int len) { }
        public void onRecordingStop() { }
        public void onRecordingEndAlert() { }
    }

    /**
     * Accepts every command and does nothing with it, so the activity believes it is connected
     * without a command link.
     */
    static class NoCommands implements ICommandSender {
        public void keyPress(Key.Code k) { }
        public void key(Key.Code k, Key.Action a) { }
        public void string(String text) { }
        public void sendData(String type, String data) { }
        public void ambilightSwitcher(int type, int value) { }
        public void sendSensorList(int minDelay, String name, float power, float maxRange, float resolution,
                int type, String vendor, int version) { }
        public void sendSensor(int type, int accuracy, int timestamp, float v0, float v1, float v2, float v3) { }
        public void moveRelative(int dx, int dy) { }
    }

    private final Microphone microphone = new Microphone();
    private final SlowListener slow = new SlowListener();
    private TvStandIn tv;
    private ActivityController<EbonyUIActivity> controller;
    private EbonyUIActivity activity;

    /** The remote screen connected to a TV of this version, on its voice tab. */
    private void onVoiceTab(String version) throws Exception {
        // Installed first so that every AudioRecord the app creates reads from Microphone.
        ShadowAudioRecord.setSourceProvider(microphone);
        // The version string decides the flow the tests expect: 2_X730 gets 16-bit audio chunks,
        // 2k15_9950 gets raw audio, and 2k15_6850 shows the not-supported note.
        tv = new TvStandIn("Voice TV", version, freePort()).start();
        CoreService core = AppHost.phoneOnWifi();
        // the command channel is not the voice's part: the target's command port has no TV
        core.setTarget(new RemoteDevice("Voice TV", InetAddress.getByName("127.0.0.1"), freePort(), version));
        controller = Robolectric.buildActivity(EbonyUIActivity.class).setup();
        activity = controller.get();
        // Tells the activity its connection succeeded, so the voice tab opens without a real
        // command connection.
        activity.onConnectionSuccessful(new NoCommands());
        activity.findViewById(R.id.voiceItem).performClick();
        // Runs the click's posted work so that the voice tab is showing before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binding port 0 lets the system pick an unused port. getLocalPort still reports that number
     * after close, so the caller gets a port that is free at that moment.
     */
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** Runs the UI thread until the TV has got a voice event that matches. */
    private void awaitTv(String regex) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 s in all, idling the looper each
        // round so UI-thread work that talks to the TV can run.
        for (int i = 0; i < 200 && !got(regex); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle so that UI changes posted after the awaited event are applied before the
        // caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
        // On failure, the message lists every event the TV did receive.
        assertTrue(regex + " in " + tv.received(), got(regex));
    }

    private boolean got(String regex) {
        return count(regex) > 0;
    }

    /**
     * String.matches must match the entire event, so a regex needs ".*" to accept a longer event.
     */
    private int count(String regex) {
        int n = 0;
        for (String event : tv.received()) {
            if (event.matches(regex)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts live threads whose class simple name is RecorderThreadForBaidu; the raw-audio test
     * uses this to prove a restart leaves exactly one reader.
     */
    private static int readers() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("RecorderThreadForBaidu")) {
                n++;
            }
        }
        return n;
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private AnimationDrawable animation() {
        return (AnimationDrawable) ((ImageView) activity.findViewById(R.id.c2_voice_animation)).getDrawable();
    }

    @After
    public void tearDown() {
        // Removes the source and the slow listener, because the recorder is reached through a
        // static accessor and the listener would otherwise carry over into later tests.
        ShadowAudioRecord.clearSource();
        AudioRecorder.getAudioRecorder().removeAudioRecordListener(slow);
        if (controller != null) {
            // Ends the activity's lifecycle before the TV is stopped; the null checks cover a test
            // that failed before setup.
            controller.pause().stop().destroy();
        }
        if (tv != null) {
            tv.stop();
        }
    }

    @Test
    public void micStreamsTheVoiceUntilTheTvStopsIt() throws Exception {
        // Before the mic is pressed, the wait view is showing and the not-supported note is
        // hidden.
        onVoiceTab("2_X730");
        assertTrue(shown(R.id.waitView));
        assertFalse(shown(R.id.not_support));
        awaitTv("voice: connected");
        // Added only once the voice link exists, so its slow start callback delays the recording
        // that the mic click begins.
        AudioRecorder.getAudioRecorder().addAudioRecordListener(slow);

        activity.findViewById(R.id.c2_voice_icon).performClick();
        awaitTv("voice: key mic");
        awaitTv("voice: audio start");
        assertTrue(shown(R.id.speakView));
        assertFalse(shown(R.id.waitView));
        assertTrue(animation().isRunning());
        // 1280 bytes are 640 16-bit samples, which is 40 ms at 16 kHz, exactly one Microphone
        // short read.
        awaitTv("voice: audio chunk 1280 bytes"); // 640 samples
        assertEquals(1, count("voice: audio start")); // the first read came after the start: no restart

        // The TV ends the session on its own side, and the app must stop recording and go back to
        // the wait view.
        tv.sendVoiceStop();
        awaitTv("voice: audio stop");
        // On this version no raw bytes are sent, because all the audio went out as chunks.
        awaitTv("voice: raw audio closed, 0 bytes in all");
        assertFalse(animation().isRunning());
        assertTrue(shown(R.id.waitView));
        assertFalse(shown(R.id.speakView));
    }

    @Test
    public void baiduTvGetsRawAudioAndBackSaysExit() throws Exception {
        onVoiceTab("2k15_9950");
        awaitTv("voice: connected");
        activity.findViewById(R.id.c2_voice_icon).performClick();
        awaitTv("voice: audio start");
        awaitTv("voice: raw audio [1-9][0-9]*000 bytes"); // reads of 1000 bytes, sent as they are
        assertTrue(shown(R.id.speakView));

        // Within the next 100 rounds of 50 ms, a second audio start must arrive and the replaced
        // reader thread must have ended.
        microphone.dropOneRead = true; // a failed read restarts the recording in one new reader
        for (int i = 0; i < 100 && (count("voice: audio start") < 2 || readers() > 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, count("voice: audio start"));
        assertEquals(1, readers());

        // Back on the voice tab must send the exit key, stop the audio and finish the activity.
        activity.onBackPressed();
        awaitTv("voice: key exit");
        awaitTv("voice: audio stop");
        assertTrue(activity.isFinishing());
        // This version only ever receives raw audio, never 16-bit chunks.
        assertFalse(got("voice: audio chunk.*"));
    }

    @Test
    public void tvWithoutVoiceShowsTheNote() throws Exception {
        // A TV without voice shows the note, and both the mic icon and the wait view are hidden.
        onVoiceTab("2k15_6850");
        assertTrue(shown(R.id.not_support));
        assertFalse(shown(R.id.c2_voice_icon));
        assertFalse(shown(R.id.waitView));
    }
}
