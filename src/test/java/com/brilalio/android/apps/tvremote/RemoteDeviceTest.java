/*
 * Checks RemoteDevice's two notions of identity and its Parcelable round trip. Robolectric
 * supplies a working Parcel for the round trip.
 */
package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceTest {
    @Test
    public void equalsNeedsNameAddressAndPortWhileSameToNeedsTheName() throws Exception {
        InetAddress home = InetAddress.getByName("127.0.0.1");
        RemoteDevice tv = new RemoteDevice("TV", home, 9443, "1");
        // Only the fourth argument differs ("1" against "2"), yet the devices are equal, so equals
        // leaves that value out.
        assertEquals(tv, new RemoteDevice("TV", home, 9443, "2"));
        assertFalse(tv.equals(new RemoteDevice("TV", home, 9444, "1")));
        assertFalse(tv.equals(new RemoteDevice("TV", InetAddress.getByName("127.0.0.2"), 9443, "1")));
        // sameTo matches on the name alone: a different address and port 1 still count as the same
        // device.
        assertTrue(tv.sameTo(new RemoteDevice("TV", InetAddress.getByName("127.0.0.2"), 1, "1")));
        assertFalse(tv.sameTo(new RemoteDevice("Other", home, 9443, "1")));
    }

    @Test
    public void parcelRoundTrip() throws Exception {
        RemoteDevice tv = new RemoteDevice("TV", InetAddress.getByName("127.0.0.1"), 9443, "2k15_9950");
        Parcel parcel = Parcel.obtain();
        tv.writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads the fields in the order
        // writeToParcel wrote them.
        parcel.setDataPosition(0);
        RemoteDevice back = RemoteDevice.CREATOR.createFromParcel(parcel);
        assertEquals(tv, back);
        // equals ignores the version, so only this separate check proves that the version survives
        // the parcel.
        assertEquals("2k15_9950", back.getVersion());
    }
}
