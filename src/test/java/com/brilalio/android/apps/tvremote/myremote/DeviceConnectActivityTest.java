package com.brilalio.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import standin.TvStandIn;

/** Find TVs, pair and connect, against TV stand-ins on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {
    private static final int PORT = 19443;
    private TvStandIn tv;
    private CoreService service;

    private void startTv(String name, int port) throws Exception {
        tv = new TvStandIn(name, "2k15_9950", port);
        tv.start();
    }

    @After
    public void stopTv() {
        if (tv != null) tv.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** From the home screen's connect button to the TV list showing n TVs. */
    private DeviceConnectActivity openList(final int n) throws Exception {
        service = AppHost.phoneOnWifi();
        PHILIPSActivity home = Robolectric.buildActivity(PHILIPSActivity.class).setup().get();
        home.findViewById(R.id.connectBtn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class, next).setup().get();
        waitFor(() -> tvs(list).getAdapter().getCount() == n);
        return list;
    }

    private static ListView tvs(Activity list) {
        return (ListView) list.findViewById(R.id.TV_device_list);
    }

    /** Taps the first TV and, when the pairing dialog comes, types the code. */
    private void pick(DeviceConnectActivity list, String code) throws Exception {
        shadowOf(tvs(list)).performItemClick(0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pairing_pin_entry) != null);
        Dialog pairing = ShadowDialog.getLatestDialog();
        ((EditText) pairing.findViewById(R.id.pairing_pin_entry)).setText(code);
        pairing.findViewById(R.id.pairing_connect).performClick();
    }

    private void pair(DeviceConnectActivity list) throws Exception {
        pick(list, tv.getPairingCode());
        waitFor(() -> service.isConnected());
    }

    @Test
    public void findPairConnectAndRememberTheTv() throws Exception {
        startTv("Living Room TV", PORT);
        DeviceConnectActivity list = openList(1);
        pair(list);
        assertEquals(list.getString(R.string.pairing_succeeded_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        list.getCommands().keyPress(Key.Code.KEYCODE_HOME);
        waitFor(() -> tv.received().contains("KEY\tKEYCODE_HOME\tUP"));
        ListView recent = (ListView) list.findViewById(R.id.connected_device_list);
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("Living Room TV", ((TextView) row.findViewById(R.id.current_tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_check_icon).getVisibility());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void wrongCodeFailsWithTheToast() throws Exception {
        startTv("Living Room TV", PORT);
        DeviceConnectActivity list = openList(1);
        pick(list, "x");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.pairing_failed_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertFalse(service.isConnected());
        assertTrue(service.getRecentlyConnected().isEmpty());
    }

    @Test
    public void afterARestartTheTvIsRememberedAndTrustedWithoutACode() throws Exception {
        startTv("Living Room TV", PORT);
        pair(openList(1));
        // a new process: a new CoreService, hence a new KeyStoreManager and the saved recent list
        service = AppHost.bindCoreService();
        assertEquals("Living Room TV", service.getTarget().getName());
        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        waitFor(() -> tvs(list).getAdapter().getCount() == 1);
        ShadowDialog.reset();
        shadowOf(tvs(list)).performItemClick(0);
        waitFor(() -> service.isConnected());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.pairing_pin_entry));
        assertEquals(1, ((ListView) list.findViewById(R.id.connected_device_list)).getAdapter().getCount());
    }

    @Test
    public void twoTvsAreListed() throws Exception {
        startTv("Living Room TV", PORT);
        TvStandIn second = new TvStandIn("Kitchen TV", "2k15_9950", PORT + 10);
        second.start();
        try {
            openList(2);
        } finally {
            second.stop();
        }
    }

    @Test
    public void checkThreadFollowsTheTargetToItsNewAddress() throws Exception {
        startTv("Living Room TV", PORT + 20);
        service = AppHost.phoneOnWifi();
        service.setTarget(new RemoteDevice("Living Room TV", InetAddress.getByName("127.0.0.1"), PORT, "2k15_9950"));
        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        waitFor(() -> tvs(list).getAdapter().getCount() == 1);
        list.findViewById(R.id.refresh_icon).performClick();
        waitFor(() -> service.getTarget().getPort() == PORT + 20);
    }

    @Test
    public void remoteWithNoTvOpensTheListForResult() {
        AppHost.phoneOnWifi();
        EbonyUIActivity remote = Robolectric.buildActivity(EbonyUIActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(remote).getNextStartedActivityForResult();
        assertEquals(DeviceConnectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.requestCode);
    }
}
