/*
 * Drives EbonyUIActivity under Robolectric and checks the exact commands it sends to a TV.
 * connected() puts the phone on Wi-Fi through AppHost and points CoreService at a TV whose port
 * has nothing listening. It then builds the activity and hands it a Tv recorder, so every command
 * becomes a text line, in order. Each test clicks or touches views, runs queued main-thread work
 * with idle(), then compares tv.take() with the expected lines. The version string passed to
 * connected() decides, for example, whether the third remote page is a touchpad or the sensor
 * phase.
 */
package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** On a screen of the layouts' design size (1080x1920), as the home screen scales them to the phone's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class EbonyUIActivityTest {

    /** What reaches the TV, one command per line as the TV prints it (fields joined by a space). */
    static class Tv implements ICommandSender {
        /**
         * Lines in the order the activity sent them. A keyPress adds two lines, DOWN then UP,
         * exactly as two explicit key calls would.
         */
        final List<String> got = new ArrayList<String>();

        /**
         * Returns a copy and empties the list, so each assertion sees only what was sent since the
         * previous take, and a bare tv.take() discards lines.
         */
        List<String> take() {
            List<String> lines = new ArrayList<String>(got);
            got.clear();
            return lines;
        }

        public void keyPress(Key.Code k) { key(k, Key.Action.DOWN); key(k, Key.Action.UP); }
        public void key(Key.Code k, Key.Action a) { got.add("KEY " + k + " " + a); }
        public void string(String text) { got.add("STRING " + text); }
        /**
         * With empty data the line ends in a space, as in "DATA com.xmic.VIEW_VOD ".
         */
        public void sendData(String type, String data) { got.add("DATA " + type + " " + data); }
        public void ambilightSwitcher(int type, int value) { got.add("AMBI " + type + " " + value); }
        /**
         * Only type and vendor are kept, so "SENSORLIST 1 0;1;Phone Maker" means type 1 and a
         * vendor argument of "0;1;Phone Maker" as the activity built it.
         */
        public void sendSensorList(int minDelay, String name, float power, float maxRange, float resolution,
                int type, String vendor, int version) { got.add("SENSORLIST " + type + " " + vendor); }
        /**
         * Accuracy, timestamp and v3 are dropped, and the floats print as Java writes them, so 1f
         * becomes 1.0.
         */
        public void sendSensor(int type, int accuracy, int timestamp, float v0, float v1, float v2, float v3) {
            got.add("SENSOR " + type + " " + v0 + " " + v1 + " " + v2);
        }
        public void moveRelative(int dx, int dy) { got.add("MOVE " + dx + " " + dy); }
    }

    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty recorder.
     */
    private final Tv tv = new Tv();
    /**
     * Kept for closeScreen(). It stays null in tests that never build through it, and a test that
     * destroys the screen itself sets it back to null.
     */
    private ActivityController<EbonyUIActivity> controller;
    private EbonyUIActivity activity;

    /** The app connected to a TV of this version (the TV's commands are recorded). */
    private EbonyUIActivity connected(String version) throws Exception {
        CoreService core = AppHost.phoneOnWifi();
        // Binding port 0 takes a free port, and closing it leaves nothing listening there. The
        // target therefore names a local port with no server, and commands reach the test only
        // through the Tv handed over below.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        core.setTarget(new RemoteDevice("Living Room TV", InetAddress.getByName("127.0.0.1"),
                closed.getLocalPort(), version));
        // setup() runs the lifecycle through create, start and resume, so the screen is showing
        // before the connection is reported.
        controller = Robolectric.buildActivity(EbonyUIActivity.class).setup();
        activity = controller.get();
        activity.onConnectionSuccessful(tv);
        // Runs what onConnectionSuccessful posted to the main thread before the test goes on.
        idle();
        return activity;
    }

    /** Ends the screen, and with it its voice threads, so that they leave later tests' TVs alone. */
    @After
    public void closeScreen() {
        // Skipped when no controller was kept, which avoids destroying a screen twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs the tasks due on the main looper, so posted UI work is done before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick returns true only if a click listener was set, so this also asserts that
        // the view is wired.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now; recycle returns it
        // to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void press(int keyButton) {
        // Drives the button with a touch down and then up at (5, 5), inside its area, rather than
        // through performClick.
        View button = activity.findViewById(keyButton);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    private String dot(int id) {
        // The current page's dot shows its page number and the others are empty, as the page test
        // asserts.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Covers every control family. select_tv_item then select_video_item yields the input key
     * pair, followed by the VIEW_VOD data line with empty data. Presses, remote-page clicks and
     * keypad clicks each give one DOWN/UP pair, in the order they were made.
     */
    @Test
    public void everyControlReachesTheTv() throws Exception {
        connected("2k15_9950");
        click(R.id.select_tv_item);
        click(R.id.select_video_item);
        assertEquals(Arrays.asList("KEY KEYCODE_TV_INPUT DOWN", "KEY KEYCODE_TV_INPUT UP",
                "DATA com.xmic.VIEW_VOD "), tv.take());

        press(R.id.imageButton_volup);
        press(R.id.imageButton_mute);
        press(R.id.imageButton_option);
        assertEquals(Arrays.asList("KEY KEYCODE_VOLUME_UP DOWN", "KEY KEYCODE_VOLUME_UP UP",
                "KEY KEYCODE_MUTE DOWN", "KEY KEYCODE_MUTE UP", "KEY KEYCODE_MENU DOWN", "KEY KEYCODE_MENU UP"),
                tv.take());

        click(R.id.rcItem);
        click(R.id.rc1_up_item);
        click(R.id.rc1_chDown_item);
        click(R.id.rc1_back_item);
        click(R.id.rc2_7);
        click(R.id.rc2_dot);
        assertEquals(Arrays.asList("KEY KEYCODE_DPAD_UP DOWN", "KEY KEYCODE_DPAD_UP UP",
                "KEY KEYCODE_CHANNEL_DOWN DOWN", "KEY KEYCODE_CHANNEL_DOWN UP", "KEY KEYCODE_BACK DOWN",
                "KEY KEYCODE_BACK UP", "KEY KEYCODE_7 DOWN", "KEY KEYCODE_7 UP", "KEY KEYCODE_PERIOD DOWN",
                "KEY KEYCODE_PERIOD UP"), tv.take());

        // For this version the keyboard item starts InputActivity with input_support true; the
        // started intent is only inspected, never run.
        click(R.id.rc1_keyboard_item);
        Intent input = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertTrue(input.getBooleanExtra("input_support", false));

        // the touchpad: a drag moves the pointer, a tap clicks
        click(R.id.idxView3);
        // The drag from (50, 50) to (80, 70) is sent as MOVE 30 20, the offset 80-50 by 70-50. The
        // down and up at a single point become a BTN_MOUSE press.
        View pad = activity.findViewById(R.id.c2_touchpad);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 80, 70);
        touch(pad, MotionEvent.ACTION_UP, 80, 70);
        touch(pad, MotionEvent.ACTION_DOWN, 60, 60);
        touch(pad, MotionEvent.ACTION_UP, 60, 60);
        assertEquals(Arrays.asList("MOVE 30 20", "KEY BTN_MOUSE DOWN", "KEY BTN_MOUSE UP"), tv.take());
    }

    /**
     * The power button first opens a confirm dialog. Cancelling dismisses it with nothing sent,
     * which the empty take() proves, and only confirm sends the KEYCODE_TV_POWER pair.
     */
    @Test
    public void powerIsSentOnlyOnOk() throws Exception {
        connected("2k15_9950");
        press(R.id.imageButton_power);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(new ArrayList<String>(), tv.take());

        press(R.id.imageButton_power);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("KEY KEYCODE_TV_POWER DOWN", "KEY KEYCODE_TV_POWER UP"), tv.take());
    }

    /**
     * Pages are 0-based in the pager and numbered from 1 on the dots. A fake drag to the left by
     * 70% of the pager's width lands on item 1, and idx2 then reads 2. Clicking idxView3 and then
     * idxView1 jumps to items 2 and 0, with the dots following.
     */
    @Test
    public void pageDotsAndSwipesChangePageAndTheDotsFollow() throws Exception {
        connected("2k15_9950");
        click(R.id.rcItem);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.remote_flip);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageviewindex).getVisibility());
        assertEquals("1", dot(R.id.idx1));

        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("", "2", ""), Arrays.asList(dot(R.id.idx1), dot(R.id.idx2), dot(R.id.idx3)));

        click(R.id.idxView3);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("", "", "3"), Arrays.asList(dot(R.id.idx1), dot(R.id.idx2), dot(R.id.idx3)));
        click(R.id.idxView1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("1", "", ""), Arrays.asList(dot(R.id.idx1), dot(R.id.idx2), dot(R.id.idx3)));
    }

    @Test
    public void sensorPhaseSendsSensorsAndForwardsTheRegisteredOne() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer gets a vendor through reflection, since Sensor has no public setter
        // for it, and it is added to the shadow SensorManager before the screen exists.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ReflectionHelpers.setField(accel, "mVendor", "Phone Maker");
        shadowOf(sm).addSensor(accel);
        // With a 1_6940 TV the third remote page starts the sensor phase instead of the touchpad:
        // it sends the sensor list and shows the progress view.
        connected("1_6940");
        click(R.id.rcItem);
        click(R.id.idxView3);
        assertEquals(Arrays.asList("SENSORLIST 1 0;1;Phone Maker"), tv.take());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_gyro).getVisibility());

        // The TV's answers arrive as broadcasts: first that sensors are enabled, then a request to
        // register the accelerometer at the normal rate. After idle() the gyro image and the lock
        // show. A sensor event with values 1, 2 and 9.8 is then forwarded as SENSOR 1 1.0 2.0 9.8.
        activity.sendBroadcast(new Intent("com.xmic.remote.sensorenable")
                .putExtra("com.xmic.remote.sensorenable.key", "com.xmic.remote.sensorenable.suc"));
        activity.sendBroadcast(new Intent("com.xmic.remote.sensor.regis")
                .putExtra("com.xmic.remote.sensorregi.type", Sensor.TYPE_ACCELEROMETER)
                .putExtra("com.xmic.remote.sensorregi.rate", SensorManager.SENSOR_DELAY_NORMAL));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_gyro).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_gsensor_lock).getVisibility());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {1f, 2f, 9.8f})
                .setTimestamp(5).build());
        assertEquals(Arrays.asList("SENSOR 1 1.0 2.0 9.8"), tv.take());

        controller.pause().stop().destroy(); // leaving the screen leaves the sensors
        controller = null;
        // The activity itself was the sensor listener, so after destroy it must no longer be
        // registered.
        assertFalse(shadowOf(sm).hasListener(activity));
    }

    /**
     * A down cancelled before the long-press delay sends nothing, even after waiting past the
     * delay. Held past the delay and then cancelled, the key's DOWN and UP pair has been sent by
     * the time the cancel is handled, so no key is left down. The waits are real Thread.sleep
     * calls followed by idle().
     */
    @Test
    public void aCancelledPressSendsNoKeyAndACancelAfterTheLongPressReleasesIt() throws Exception {
        connected("2k15_9950");
        View volUp = activity.findViewById(R.id.imageButton_volup);
        touch(volUp, MotionEvent.ACTION_DOWN, 5, 5);
        touch(volUp, MotionEvent.ACTION_CANCEL, 5, 5);
        Thread.sleep(700); // past the long-press delay
        idle();
        assertEquals(new ArrayList<String>(), tv.take());

        touch(volUp, MotionEvent.ACTION_DOWN, 5, 5);
        Thread.sleep(700);
        idle();
        touch(volUp, MotionEvent.ACTION_CANCEL, 5, 5);
        assertEquals(Arrays.asList("KEY KEYCODE_VOLUME_UP DOWN", "KEY KEYCODE_VOLUME_UP UP"), tv.take());
    }

    /**
     * Selecting ambilight wraps two AMBI queries, types 1 and 3, between the GUIDE key's DOWN and
     * UP. The TV's answers come as State and Brightness broadcasts. They open the ambilight view
     * over the hidden content, with the bar and icon at level 6, and tv.take() then drops whatever
     * those answers triggered.
     */
    @Test
    public void ambilightAnswersOpenTheViewThatSwitchesAndDims() throws Exception {
        connected("2k15_9950");
        click(R.id.select_ambi_item);
        assertEquals(Arrays.asList("KEY KEYCODE_GUIDE DOWN", "AMBI 1 0", "AMBI 3 0", "KEY KEYCODE_GUIDE UP"),
                tv.take());

        activity.sendBroadcast(new Intent("State").putExtra("State", true));
        activity.sendBroadcast(new Intent("Brightness").putExtra("Brightness", 6));
        idle();
        View ambi = activity.findViewById(R.id.ctrl_ambilight);
        assertEquals(View.VISIBLE, ambi.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.ambi_seek_bar)).getProgress());
        assertEquals(6, ((ImageView) activity.findViewById(R.id.tv_ambi_brightness)).getDrawable().getLevel());
        tv.take();

        SeekBar bar = (SeekBar) activity.findViewById(R.id.ambi_seek_bar);
        // A touch at the bar's right end, its width minus its right padding, sets the maximum of
        // 10. AMBI 4 10 is sent twice and the brightness icon's level follows. The switch then
        // sends AMBI 2 0 and shows the open hint.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - bar.getPaddingRight(), 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - bar.getPaddingRight(), 5);
        assertEquals(Arrays.asList("AMBI 4 10", "AMBI 4 10"), tv.take());
        assertEquals(10, ((ImageView) activity.findViewById(R.id.tv_ambi_brightness)).getDrawable().getLevel());
        click(R.id.ambi_switch);
        assertEquals(Arrays.asList("AMBI 2 0"), tv.take());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openHint).getVisibility());

        // Back closes the ambilight view and restores the content instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, ambi.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * A pulledurl broadcast carrying a URL shows the browsing bar, puts the URL in the address
     * field and loads it in the WebView.
     */
    @Test
    public void aUrlTheTvPullsOpensInTheBrowserPanel() throws Exception {
        connected("2k15_9950");
        activity.sendBroadcast(new Intent("com.xmic.remote.pulledurl")
                .putExtra("com.xmic.remote.pulledurl.key", "http://127.0.0.1/news.html"));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_browsing_view).getVisibility());
        assertEquals("http://127.0.0.1/news.html",
                ((EditText) activity.findViewById(R.id.web_addr_et)).getText().toString());
        assertEquals("http://127.0.0.1/news.html",
                shadowOf((WebView) activity.findViewById(R.id.epg_web_view)).getLastLoadedUrl());
    }

    /**
     * Here no TV is set, so setup() starts the device list for a result. The pause, receiveResult
     * and resume calls act out returning from that list cancelled. receiveResult finds the request
     * code from the list's intent, so the same intent serves both rounds. After the first cancel,
     * the reminder's continue button reopens the list with REQUEST_DEVICE_CONNECT, and after the
     * second, back finishes the activity.
     */
    @Test
    public void cancellingTheDeviceListAsksToContinueOrLeave() throws Exception {
        AppHost.phoneOnWifi();
        controller = Robolectric.buildActivity(EbonyUIActivity.class).setup();
        activity = controller.get();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(activity).receiveResult(list, Activity.RESULT_CANCELED, null);
        controller.resume();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());

        reminder.findViewById(R.id.connectCancel_continute).performClick();
        idle();
        assertFalse(reminder.isShowing());
        assertEquals(BaseActivity.REQUEST_DEVICE_CONNECT, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        controller.pause();
        shadowOf(activity).receiveResult(list, Activity.RESULT_CANCELED, null);
        controller.resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.connectCancel_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each version string must map to the phase at index i + 1 of XMIC_TV_PHASE.values(), so after
     * its first constant the enum's order must follow this array. getCurrentVersion is reached by
     * reflection because it is not accessible from here. It is called on an activity that is only
     * constructed, with no lifecycle run. An unknown string falls back to AOC_PHASE_2K16_510.
     */
    @Test
    public void eachTableVersionMapsToItsPhase() throws Exception {
        String[] versions = {"1", "1_6940", "2_X730", "2_653X", "3", "3_9340", "3_6000", "3_5840", "3_PDL",
                "3_6640", "3_6540", "3_PDL660", "2k15_6850", "1_PDL6550", "2k15_6650", "2k15_9950", "2k15_6560",
                "2k15_6701", "2k15_5701", "2k16_6401", "2k16_53X1", "2k16_6701hk", "2k16_6721", "2k16_620",
                "2k16_510", "2k16_310"};
        EbonyUIActivity.XMIC_TV_PHASE[] phases = EbonyUIActivity.XMIC_TV_PHASE.values();
        Method phaseOf = EbonyUIActivity.class.getDeclaredMethod("getCurrentVersion", String.class);
        phaseOf.setAccessible(true);
        EbonyUIActivity ui = Robolectric.buildActivity(EbonyUIActivity.class).get();
        for (int i = 0; i < versions.length; i++) {
            assertEquals(versions[i], phases[i + 1], phaseOf.invoke(ui, versions[i]));
        }
        assertEquals(EbonyUIActivity.XMIC_TV_PHASE.AOC_PHASE_2K16_510, phaseOf.invoke(ui, "unknown"));
    }
}
