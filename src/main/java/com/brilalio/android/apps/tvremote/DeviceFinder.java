/*
 * Discovers TVs with one UDP probe to the Wi-Fi broadcast address on DISCOVERY_PORT. Each refresh
 * cancels the running Search thread, empties the adapter and starts a new Search. The Search sends
 * the probe and turns every well-formed answer into a RemoteDevice. found then adds it on the UI
 * thread, unless the search is stale or the device is already listed. loadDeviceListFromMainView
 * must run first, since found and getView use the activity it stores.
 */
package com.brilalio.android.apps.tvremote;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the TVs on the Wi-Fi network: it broadcasts a probe to the network's broadcast address
 * and lists the TVs that answer, until setOnStop. The list's items are RemoteDevice.
 */
public class DeviceFinder {
    private static final String LOG_TAG = "DeviceFinder";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int DISCOVERY_PORT = 9101;
    private static final String PROBE = "TVREMOTE_DISCOVER";
    private static final String ANSWER = "TVREMOTE_TV";

    private Activity mActivity;
    private final DeviceAdapter mAdapter = new DeviceAdapter();
    /**
     * The running search; found ignores answers from any other Search.
     */
    private Search mSearch;

    public void loadDeviceListFromMainView(Activity activity, ListView list, RemoteDevice target,
            List<RemoteDevice> recent, boolean b) {
        mActivity = activity;
        list.setAdapter(mAdapter);
        refreshDevice(activity);
    }

    /** Empties the list and probes again. */
    public void refreshDevice(Activity activity) {
        // Closes the old search's socket first, so its thread ends and its late answers are
        // dropped.
        setOnStop();
        mAdapter.mDevices = new ArrayList<RemoteDevice>();
        mAdapter.notifyDataSetChanged();
        mSearch = new Search(activity);
        mSearch.start();
    }

    public void setOnStop() {
        if (mSearch != null) {
            // Closing the socket makes the blocked receive throw, which ends run.
            mSearch.cancel();
            mSearch = null;
        }
    }

    private void found(final Search search, final RemoteDevice device) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Duplicates are found with RemoteDevice.equals. A new list replaces the old one,
                // so getView never sees a list while it is being changed.
                if (search == mSearch && !mAdapter.mDevices.contains(device)) {
                    List<RemoteDevice> devices = new ArrayList<RemoteDevice>(mAdapter.mDevices);
                    devices.add(device);
                    mAdapter.mDevices = devices;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Sends one probe and takes the answers until cancelled. */
    private class Search extends Thread {
        private final DatagramSocket mSocket;
        private final InetAddress mBroadcast;

        Search(Context context) {
            DatagramSocket socket = null;
            try {
                // If the socket cannot be created, mSocket stays null and run sends nothing.
                socket = new DatagramSocket();
            } catch (SocketException e) {
                Log.e(LOG_TAG, "no socket", e);
            }
            mSocket = socket;
            mBroadcast = getBroadcastAddress(context);
        }

        void cancel() {
            if (mSocket != null) {
                mSocket.close();
            }
        }

        @Override
        public void run() {
            if (mSocket == null || mBroadcast == null) {
                Log.i(LOG_TAG, "no Wi-Fi address: no probe");
                return;
            }
            try {
                byte[] probe = PROBE.getBytes(UTF8);
                // setBroadcast must be set before a packet can go to a broadcast address.
                mSocket.setBroadcast(true);
                mSocket.send(new DatagramPacket(probe, probe.length, mBroadcast, DISCOVERY_PORT));
                // Answers longer than 1024 bytes are cut off. The buffer is reused, but each
                // answer is copied into a String before the next receive.
                byte[] buffer = new byte[1024];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    mSocket.receive(packet);
                    String[] lines = new String(packet.getData(), 0, packet.getLength(), UTF8).split("\n");
                    // The answer lines are ANSWER, name, version and port, trimmed of spaces; the
                    // TV's address comes from the packet's sender, not from the text. An answer
                    // with fewer than four lines, or with another first line, is ignored.
                    if (lines.length >= 4 && ANSWER.equals(lines[0])) {
                        found(this, new RemoteDevice(lines[1], packet.getAddress(),
                                Integer.parseInt(lines[3].trim()), lines[2]));
                    }
                }
            } catch (IOException e) {
                Log.i(LOG_TAG, "search ended: " + e.getMessage());
            }
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        /** Replaced, never changed in place, since the activity's threads read it. */
        volatile List<RemoteDevice> mDevices = new ArrayList<RemoteDevice>();

        public int getCount() {
            return mDevices.size();
        }

        public Object getItem(int position) {
            return mDevices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a ListEntryView, the row type of
            // device_list_item_layout; anything else is inflated anew.
            View view = convertView instanceof ListEntryView ? convertView
                    : mActivity.getLayoutInflater().inflate(R.layout.device_list_item_layout, parent, false);
            ((TextView) view.findViewById(R.id.device_list_item_name)).setText(mDevices.get(position).getName());
            return view;
        }
    }

    /** The Wi-Fi network's broadcast address, or null when the phone has no Wi-Fi address. */
    public static InetAddress getBroadcastAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // An ipAddress of 0 means Wi-Fi has no address, so no probe is sent.
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        // DhcpInfo holds the address bytes in little-endian order.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        try {
            return InetAddress.getByAddress(new byte[] {(byte) broadcast, (byte) (broadcast >> 8),
                    (byte) (broadcast >> 16), (byte) (broadcast >> 24)});
        } catch (IOException e) {
            return null;
        }
    }

    /** The row of a found TV (layout device_list_item_layout). */
    public static class ListEntryView extends LinearLayout {
        public ListEntryView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
