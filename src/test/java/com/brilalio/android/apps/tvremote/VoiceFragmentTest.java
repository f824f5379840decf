package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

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

    /** 40 ms of 16 kHz audio per read, as a microphone delivers it. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
            pause();
            Arrays.fill(buf, off, off + size, (short) 0x1234);
            return size;
        }

        public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
            pause();
            return Math.min(size, 1000);
        }

        private static void pause() {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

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

    private TvStandIn tv;
    private ActivityController<EbonyUIActivity> controller;
    private EbonyUIActivity activity;

    /** The remote screen connected to a TV of this version, on its voice tab. */
    private void onVoiceTab(String version) throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        tv = new TvStandIn("Voice TV", version, freePort()).start();
        CoreService core = AppHost.phoneOnWifi();
        // the command channel is not the voice's part: the target's command port has no TV
        core.setTarget(new RemoteDevice("Voice TV", InetAddress.getByName("127.0.0.1"), freePort(), version));
        controller = Robolectric.buildActivity(EbonyUIActivity.class).setup();
        activity = controller.get();
        activity.onConnectionSuccessful(new NoCommands());
        activity.findViewById(R.id.voiceItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** Runs the UI thread until the TV has got a voice event that matches. */
    private void awaitTv(String regex) throws InterruptedException {
        for (int i = 0; i < 200 && !got(regex); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(regex + " in " + tv.received(), got(regex));
    }

    private boolean got(String regex) {
        for (String event : tv.received()) {
            if (event.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private AnimationDrawable animation() {
        return (AnimationDrawable) ((ImageView) activity.findViewById(R.id.c2_voice_animation)).getDrawable();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (tv != null) {
            tv.stop();
        }
    }

    @Test
    public void micStreamsTheVoiceUntilTheTvStopsIt() throws Exception {
        onVoiceTab("2_X730");
        assertTrue(shown(R.id.waitView));
        assertFalse(shown(R.id.not_support));
        awaitTv("voice: connected");

        activity.findViewById(R.id.c2_voice_icon).performClick();
        awaitTv("voice: key mic");
        awaitTv("voice: audio start");
        assertTrue(shown(R.id.speakView));
        assertFalse(shown(R.id.waitView));
        assertTrue(animation().isRunning());
        awaitTv("voice: audio chunk 1280 bytes"); // 640 samples

        tv.sendVoiceStop();
        awaitTv("voice: audio stop");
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

        activity.onBackPressed();
        awaitTv("voice: key exit");
        awaitTv("voice: audio stop");
        assertTrue(activity.isFinishing());
        assertFalse(got("voice: audio chunk.*"));
    }

    @Test
    public void tvWithoutVoiceShowsTheNote() throws Exception {
        onVoiceTab("2k15_6850");
        assertTrue(shown(R.id.not_support));
        assertFalse(shown(R.id.c2_voice_icon));
        assertFalse(shown(R.id.waitView));
    }
}
