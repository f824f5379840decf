/*
 * Runs TV discovery, pairing and connection against TvStandIn instances listening on fixed local
 * ports. Helpers open the TV list from the home screen's connect button, wait for TVs by name, tap
 * one and answer the pairing dialog. waitFor polls a condition while idling the main looper,
 * because discovery and pairing run off the UI thread and post back. The service field holds the
 * CoreService whose connection state the current test checks, and stopTv stops the test's TV after
 * each test.
 */
package com.brilalio.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.AppHost;
import com.brilalio.android.apps.tvremote.CoreService;
import com.brilalio.android.apps.tvremote.EbonyUIActivity;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.RemoteDevice;
import com.google.anymote.Key;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import standin.TvStandIn;

/** Find TVs, pair and connect, against TV stand-ins on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {
    /**
     * Base port; other tests use PORT + 10 and PORT + 20 so that several TVs can listen at the
     * same time.
     */
    private static final int PORT = 19443;
    private static final String NAME = "Connect Test TV";
    private TvStandIn tv;
    private CoreService service;

    private void startTv(int port) throws Exception {
        tv = new TvStandIn(NAME, "2k15_9950", port).start();
    }

    @After
    public void stopTv() {
        if (tv != null) tv.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the condition 10 s, checking it after each idle of the main looper and sleeping 50
        // ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Checked after the condition, so a condition that becomes true on the last round
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** From the home screen's connect button to the TV list showing the named TVs. */
    private DeviceConnectActivity openList(final String... names) throws Exception {
        // Stored so that pair and the later asserts read the connection state of this service.
        service = AppHost.phoneOnWifi();
        PHILIPSActivity home = Robolectric.buildActivity(PHILIPSActivity.class).setup().get();
        home.findViewById(R.id.connectBtn).performClick();
        // The click only records the intent, so the list activity is built from that recorded
        // intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class, next).setup().get();
        waitForTvs(list, names);
        return list;
    }

    /** Other stand-ins on this machine may answer too: the test looks for its own by name. */
    private static void waitForTvs(final Activity list, final String... names) throws Exception {
        waitFor(() -> {
            for (String name : names) {
                // Returns false until every name has appeared; extra TVs in the list are allowed.
                if (position(list, name) < 0) return false;
            }
            return true;
        });
    }

    /**
     * Exact-name search through the adapter, returning -1 when the name is absent.
     */
    private static int position(Activity list, String name) {
        for (int i = 0; i < tvs(list).getAdapter().getCount(); i++) {
            if (((RemoteDevice) tvs(list).getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        return -1;
    }

    private static ListView tvs(Activity list) {
        return (ListView) list.findViewById(R.id.TV_device_list);
    }

    /** Taps the test's TV and, when the pairing dialog comes, types the TV's code or a wrong one. */
    private void pick(DeviceConnectActivity list, boolean rightCode) throws Exception {
        // Clicks the row at the position found by name at the moment of the click.
        shadowOf(tvs(list)).performItemClick(position(list, NAME));
        // Waits for a dialog that has the pin field, because another dialog can be the latest
        // before the pairing dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pairing_pin_entry) != null);
        Dialog pairing = ShadowDialog.getLatestDialog();
        ((EditText) pairing.findViewById(R.id.pairing_pin_entry)).setText(rightCode ? tv.getPairingCode() : "x");
        pairing.findViewById(R.id.pairing_connect).performClick();
    }

    private void pair(DeviceConnectActivity list) throws Exception {
        pick(list, true);
        // Pairing counts as done once the service reports that it is connected.
        waitFor(() -> service.isConnected());
    }

    private static void assertRecentWithCheckMark(Activity list) {
        ListView recent = (ListView) list.findViewById(R.id.connected_device_list);
        // Exactly one recent entry is expected: the paired TV, with its check mark visible.
        assertEquals(1, recent.getAdapter().getCount());
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals(NAME, ((TextView) row.findViewById(R.id.current_tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_check_icon).getVisibility());
    }

    @Test
    public void findPairConnectAndRememberTheTv() throws Exception {
        startTv(PORT);
        DeviceConnectActivity list = openList(NAME);
        pair(list);
        assertEquals(list.getString(R.string.pairing_succeeded_toast), ShadowToast.getTextOfLatestToast());
        // After a successful pairing, the list sets RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Sends a key through the list's command sender; the TV logs it as tab-separated KEY, key
        // code and UP.
        list.getCommands().keyPress(Key.Code.KEYCODE_HOME);
        // Polled, because the key travels over a socket to the TV.
        waitFor(() -> tv.received().contains("KEY\tKEYCODE_HOME\tUP"));
        assertRecentWithCheckMark(list);
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void wrongCodeFailsWithTheToast() throws Exception {
        startTv(PORT);
        DeviceConnectActivity list = openList(NAME);
        pick(list, false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.pairing_failed_toast), ShadowToast.getTextOfLatestToast());
        // Every dialog shown during the attempt must be closed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing()); // neither the pairing nor the pending dialog stays
        }
        assertFalse(service.isConnected());
        // A failed pairing leaves nothing in the recent list.
        assertTrue(service.getRecentlyConnected().isEmpty());
    }

    @Test
    public void afterARestartTheTvIsRememberedAndTrustedWithoutACode() throws Exception {
        startTv(PORT);
        pair(openList(NAME));
        // a new process: a new CoreService, hence a new KeyStoreManager and the saved recent list
        service = AppHost.bindCoreService();
        // The new service already has the paired TV as its target, taken from the saved recent
        // list.
        assertEquals(NAME, service.getTarget().getName());
        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        waitForTvs(list, NAME);
        // Clears the recorded dialogs so that getLatestDialog below can only return this
        // connection's dialog.
        ShadowDialog.reset();
        shadowOf(tvs(list)).performItemClick(position(list, NAME));
        waitFor(() -> service.isConnected());
        // A dialog does appear, but it has no pin field: the TV is trusted from the earlier
        // pairing.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.pairing_pin_entry));
        assertRecentWithCheckMark(list);
    }

    @Test
    public void twoTvsAreListed() throws Exception {
        startTv(PORT);
        TvStandIn second = new TvStandIn("Connect Kitchen TV", "2k15_9950", PORT + 10);
        second.start();
        try {
            openList(NAME, "Connect Kitchen TV");
        } finally {
            second.stop();
        }
    }

    @Test
    public void checkThreadFollowsTheTargetToItsNewAddress() throws Exception {
        // The TV listens on PORT + 20 while the target points at PORT, as if the TV had moved.
        startTv(PORT + 20);
        service = AppHost.phoneOnWifi();
        service.setTarget(new RemoteDevice(NAME, InetAddress.getByName("127.0.0.1"), PORT, "2k15_9950"));
        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        waitForTvs(list, NAME);
        View refresh = list.findViewById(R.id.refresh_icon);
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, refresh.getVisibility()); // spinning while it searches
        assertNotNull(refresh.getAnimation());
        // The service must update the target's port to the one where the TV now answers, within
        // waitFor's 10 s.
        waitFor(() -> service.getTarget().getPort() == PORT + 20);
    }

    @Test
    public void refreshBeforeTheListLoadsIsIgnoredAndEachResumePollsAfresh() throws Exception {
        AppHost.phoneOnWifi();
        Application app = RuntimeEnvironment.getApplication();
        // Binding to CoreService is refused, so the refresh below happens before any list can
        // load.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CoreService.class)); // not bound yet
        ActivityController<DeviceConnectActivity> controller =
                Robolectric.buildActivity(DeviceConnectActivity.class).setup();
        DeviceConnectActivity list = controller.get();
        list.findViewById(R.id.refresh_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field by its name, so renaming the field breaks this test.
        Thread polling = ReflectionHelpers.getField(list, "mDetectionThread");
        controller.pause().resume(); // no TV is listed: the resume polls anew and the old poll ends
        // Waits up to 5 s; if the old thread is still alive after that, the earlier poll kept
        // running after the resume.
        polling.join(5000);
        assertFalse(polling.isAlive());
        // Ends the activity's lifecycle so that it does not remain alive into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void remoteWithNoTvOpensTheListForResult() {
        AppHost.phoneOnWifi();
        EbonyUIActivity remote = Robolectric.buildActivity(EbonyUIActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(remote).getNextStartedActivityForResult();
        assertEquals(DeviceConnectActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code must be 4, the value the remote passes when it starts the list for a
        // result.
        assertEquals(4, started.requestCode);
    }
}
