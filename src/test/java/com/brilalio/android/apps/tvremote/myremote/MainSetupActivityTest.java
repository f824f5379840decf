/*
 * Drives the setup screen under Robolectric and reads back what it stored in the
 * "SimplyShare_info" preferences. A SimplyShareMediaService receiver is registered on the
 * application before each test. open() destroys the previous controller before building a new one,
 * so a reopened screen is a new activity and nothing carries over in its views. The service
 * answers by broadcast, and those answers reach the screen only when idle() runs the main looper,
 * so each request and answer is split around an idle() call. check() gives the drawable the check
 * mark's background came from, which tells ok25 (stopped) from ok100 (running).
 */
package com.brilalio.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.share.SetServerNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SimplyShareMediaService;

@RunWith(RobolectricTestRunner.class)
public class MainSetupActivityTest {
    private SimplyShareMediaService mService;
    private SharedPreferences mInfo;
    private ActivityController<MainSetupActivity> mSetup;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mService = SimplyShareMediaService.register(app);
        // The screen writes to this same file. Tests seed DmsState here before open() and read
        // DmsState, ServerName and PicturePlayInterval back afterwards.
        mInfo = app.getSharedPreferences("SimplyShare_info", Context.MODE_PRIVATE);
    }

    /** Opens the setup screen, closing the one open before. */
    private MainSetupActivity open() {
        if (mSetup != null) {
            mSetup.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked and measured.
        mSetup = Robolectric.buildActivity(MainSetupActivity.class).setup();
        return mSetup.get();
    }

    private static int check(MainSetupActivity setup) {
        return shadowOf(setup.findViewById(R.id.check).getBackground()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverRowStartsAndStopsTheMediaServer() {
        MainSetupActivity setup = open();
        View row = setup.findViewById(R.id.serverItem);
        assertEquals(R.drawable.ok25, check(setup));
        row.performClick();
        // The row stays disabled from the click until the service's start answer has been handled
        // on the looper.
        assertFalse(row.isEnabled());
        idle();
        assertTrue(row.isEnabled());
        assertEquals(R.drawable.ok100, check(setup));
        assertTrue(mInfo.getBoolean("DmsState", false));

        setup = open();
        assertEquals(R.drawable.ok100, check(setup));
        // The service has been running since the first click, so it answers this stop with
        // success: the check goes back to ok25 and DmsState to false.
        setup.findViewById(R.id.serverItem).performClick();
        idle();
        assertEquals(R.drawable.ok25, check(setup));
        assertFalse(mInfo.getBoolean("DmsState", true));
    }

    @Test
    public void failedStopLeavesTheCheck() {
        // stored as running, but the media service is not: it cannot stop it
        mInfo.edit().putBoolean("DmsState", true).commit();
        MainSetupActivity setup = open();
        View row = setup.findViewById(R.id.serverItem);
        // The service is not running, so it answers with ACTION_ERR_BROACAST. The row is enabled
        // again, but the check and DmsState keep their running values.
        row.performClick();
        idle();
        assertTrue(row.isEnabled());
        assertEquals(R.drawable.ok100, check(setup));
        assertTrue(mInfo.getBoolean("DmsState", false));
    }

    @Test
    public void renameRowSavesTheNameThroughTheMediaService() {
        MainSetupActivity setup = open();
        setup.findViewById(R.id.serverNameItem).performClick();
        // Robolectric records the started intent without launching it, so the rename screen is
        // built from that same intent.
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(SetServerNameActivity.class.getName(), next.getComponent().getClassName());
        SetServerNameActivity rename = Robolectric.buildActivity(SetServerNameActivity.class, next).setup().get();
        EditText edit = (EditText) rename.findViewById(R.id.edit);
        assertEquals("MyDevice", edit.getText().toString());
        edit.setText("Kitchen");
        rename.findViewById(R.id.ok).performClick();
        // Runs the rename broadcast and its success answer. Only after that do the service and the
        // preferences both hold Kitchen and the rename screen finish.
        idle();
        assertEquals("Kitchen", mService.getName());
        assertEquals("Kitchen", mInfo.getString("ServerName", null));
        assertTrue(rename.isFinishing());
    }

    /** The text that the slider draws on its thumb. */
    private static String thumbText(SeekBar bar) {
        final StringBuilder text = new StringBuilder();
        // A Canvas that records each drawText string and draws nothing. Every text the bar draws
        // in this pass is joined, not only the thumb's.
        bar.draw(new Canvas() {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                text.append(drawn);
            }
        });
        return text.toString();
    }

    @Test
    public void sliderDragStoresTheIntervalAndTheThumbShowsIt() {
        SeekBar bar = (SeekBar) open().findViewById(R.id.time);
        assertEquals(5, bar.getProgress());
        assertEquals("10s", thumbText(bar));
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Moving to twice the bar's width passes its right end, so the bar clamps at its maximum.
        // A stored 30 and a reopened progress of 25 mean the maximum is 25 and the interval is
        // progress plus 5; at the start, progress 5 shows 10s.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 2f, y, 0));
        assertEquals(30, mInfo.getInt("PicturePlayInterval", 0));
        assertEquals("30s", thumbText(bar));
        assertEquals(25, ((SeekBar) open().findViewById(R.id.time)).getProgress());
    }
}
