/*
 * Drives the home screen under Robolectric. Before each test, firstStart clears the static
 * help-overlay flag by reflection. Each test then lets AppHost prepare the device state (Wi-Fi on,
 * or only the core service bound) and calls start(), which builds the screen and idles the main
 * looper. A tap's effect is read from the intents the activity recorded, which Robolectric never
 * launches, from the latest dialog or toast, or from the screen's views.
 */
package com.brilalio.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.AppHost;
import com.brilalio.android.apps.tvremote.EbonyUIActivity;
import com.brilalio.android.apps.tvremote.LocationShared;
import com.brilalio.android.apps.tvremote.MyRemoteApplication;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.mirrorControl.MirrorConnectActivity;
import com.brilalio.android.apps.tvremote.share.SimplyShareActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PHILIPSActivityTest {
    @Before
    public void firstStart() throws Exception {
        // The overlay's "dismissed once" flag is static and outlives a test in the same sandbox.
        Field dismissed = PHILIPSActivity.class.getDeclaredField("mHelpDismissed");
        dismissed.setAccessible(true);
        // A null target is allowed because the field is static. If the field is renamed,
        // getDeclaredField throws and every test here fails in setup.
        dismissed.setBoolean(null, false);
    }

    private static PHILIPSActivity start() {
        PHILIPSActivity home = Robolectric.buildActivity(PHILIPSActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String opened(Activity activity) {
        // Takes the next recorded start intent off the shadow's list. With none it gets null, and
        // the chained call throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeMenuOpensEachScreen() {
        AppHost.phoneOnWifi();
        PHILIPSActivity home = start();
        // On a first start the overlay is up and swallows menu taps, so it is dismissed first.
        home.findViewById(R.id.main_help_view).performClick();
        assertEquals("No renderer selected", ((TextView) home.findViewById(R.id.simplyShareDevice)).getText().toString());

        int[] items = {R.id.helpBtn, R.id.setBtn, R.id.remoteItem, R.id.mirrorItem, R.id.connectBtn, R.id.simplyShareItem};
        Class<?>[] screens = {InfoActivity.class, MainSetupActivity.class, EbonyUIActivity.class,
                MirrorConnectActivity.class, DeviceConnectActivity.class, SimplyShareActivity.class};
        // items[i] must open screens[i]. Each check takes its own intent off the list, so a tap
        // that opened nothing fails instead of matching an earlier intent.
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }

        // The home screen gave LocationShared its activity.
        LocationShared location = LocationShared.getInstance();
        assertEquals("0", location.getLocation());
        location.setLocation("31");
        // A value set through one getInstance() result is read through the next, so the instance
        // is shared; it starts at "0".
        assertEquals("31", LocationShared.getInstance().getLocation());

        // The image loader: set up with icon_image while loading and on failure; back releases it.
        MyRemoteApplication app = (MyRemoteApplication) home.getApplication();
        assertTrue(app.getImageLoader().isInited());
        assertNotNull(app.getDisplayImageOptions().getImageOnLoading(home.getResources()));
        assertNotNull(app.getDisplayImageOptions().getImageOnFail(home.getResources()));
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The global ImageLoader reports not initialised while the application's loader still
        // reports initialised, so the application does not hand out that global instance.
        assertFalse(ImageLoader.getInstance().isInited());
        assertTrue(app.getImageLoader().isInited());
    }

    @Test
    public void overlayTakesTheTapsUntilDismissedOnce() {
        AppHost.phoneOnWifi();
        PHILIPSActivity home = start();
        View overlay = home.findViewById(R.id.main_help_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        for (int id : new int[] {R.id.helpBtn, R.id.setBtn, R.id.remoteItem, R.id.mirrorItem, R.id.simplyShareItem}) {
            home.findViewById(id).performClick();
        }
        assertNull(shadowOf(home).getNextStartedActivity());

        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // A second screen in the same test still has no overlay, because the dismissal is kept in
        // the static flag that only firstStart resets.
        assertEquals(View.GONE, start().findViewById(R.id.main_help_view).getVisibility());
    }

    @Test
    public void withoutWifiOkOpensTheWifiSettingsAndCancelClosesTheApp() {
        AppHost.bindCoreService();
        PHILIPSActivity home = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm starts the Wi-Fi settings for a result, which is how the screen learns that the
        // user came back.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        // Back from the settings with Wi-Fi still off: the app closes.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());

        PHILIPSActivity again = start();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareWithoutANetworkShowsTheToast() {
        AppHost.phoneOnWifi();
        PHILIPSActivity home = start();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared after start, so only the tap sees no network: it toasts
        // no_network and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.simplyShareItem).performClick();
        assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
