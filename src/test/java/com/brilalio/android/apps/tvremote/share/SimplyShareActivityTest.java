/*
 * Runs the share screen against a TvStandIn started on loopback, so renderers are found through
 * real SSDP and HTTP sockets. The TvStandIn answers from its own threads, so waitFor polls: it
 * idles the main looper, checks a condition and sleeps 100 ms, and gives up after 20 s. After
 * every test, tearDown stops the TvStandIn if it is still set and calls releaseDlnaImpl on the
 * application.
 */
package com.brilalio.android.apps.tvremote.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.AppHost;
import com.brilalio.android.apps.tvremote.MyRemoteApplication;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.myremote.PHILIPSActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class SimplyShareActivityTest {
    private TvStandIn mTv;

    @Before
    public void setUp() throws Exception {
        AppHost.phoneOnWifi();
        // a name and port of its own, so that other TV stand-ins on this machine do not count
        mTv = new TvStandIn("Share TV", "2k15_9950", 9463);
        mTv.start();
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test has already stopped it.
        if (mTv != null) {
            mTv.stop();
        }
        ((MyRemoteApplication) RuntimeEnvironment.getApplication()).releaseDlnaImpl();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    private static int find(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by Name, since other renderers on the machine can be listed too and their
            // order is not fixed.
            if ("Share TV".equals(((DlnaDeviceInfo) list.getAdapter().getItem(i)).Name)) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the TV in the share list, then goes to the home screen; returns its renderer text. */
    private TextView selectTvAndGoHome() throws Exception {
        SimplyShareActivity share = Robolectric.buildActivity(SimplyShareActivity.class).setup().get();
        final ListView list = (ListView) share.findViewById(R.id.render_list);
        waitFor(() -> find(list) >= 0);
        int position = find(list);
        TextView row = (TextView) list.getAdapter().getView(position, null, list);
        assertEquals("Share TV", row.getText().toString());
        // performItemClick calls the list's item click listener with this row and position, as a
        // tap would.
        list.performItemClick(row, position, position);
        // A home screen built after the pick reads the selection when it starts.
        PHILIPSActivity home = Robolectric.buildActivity(PHILIPSActivity.class).setup().get();
        return (TextView) home.findViewById(R.id.simplyShareDevice);
    }

    @Test
    public void tappedRendererIsShownOnHome() throws Exception {
        assertEquals("Share TV", selectTvAndGoHome().getText().toString());
    }

    @Test
    public void homeShowsNoRendererWhenTheSelectedOneIsLost() throws Exception {
        final TextView device = selectTvAndGoHome();
        mTv.stop();
        // Stopping closes the TvStandIn's sockets, so the renderer is lost. Clearing mTv keeps
        // tearDown from stopping it a second time.
        mTv = null;
        final String none = device.getResources().getString(R.string.no_render_selected);
        // The home text must change to no_render_selected within waitFor's 20 s.
        waitFor(() -> none.equals(device.getText().toString()));
    }
}
