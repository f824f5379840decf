/*
 * Gives the core service a target TV and opens the mirror screen. It then checks that the screen
 * names that TV and that the start button opens the system cast settings.
 */
package com.brilalio.android.apps.tvremote.mirrorControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.AppHost;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MirrorConnectActivityTest {
    @Test
    public void showsTheTvAndStartOpensScreenCast() {
        AppHost.phoneOnWifi().setTarget(
                new RemoteDevice("Living Room TV", InetAddress.getLoopbackAddress(), 9443, "2k15_9950"));
        MirrorConnectActivity mirror = Robolectric.buildActivity(MirrorConnectActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the TV name label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Compares the label with the formatted string resource, so the test follows whatever
        // wording the resource holds.
        assertEquals(mirror.getString(R.string.mirror_device_connected, "Living Room TV"),
                ((TextView) mirror.findViewById(R.id.current_tv_name)).getText().toString());
        mirror.findViewById(R.id.start).performClick();
        // Robolectric records started intents instead of launching them. The next recorded intent
        // must carry ACTION_CAST_SETTINGS.
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(mirror).getNextStartedActivity().getAction());
    }
}
