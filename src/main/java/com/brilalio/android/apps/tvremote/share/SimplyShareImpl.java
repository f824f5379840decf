/*
 * Talks to the separate media-server service through broadcasts and finds UPnP media renderers on
 * the local network. Start, stop and rename each send a request broadcast and set a pending flag.
 * mReceiver matches the answer, clears the flag, stores the confirmed state or name in preferences
 * and tells the DmsCallBack. A Search thread loops: it sends an SSDP M-SEARCH, fetches each
 * answering device's description for its friendlyName, and posts the list to the main thread,
 * where mRenders, the selection and the callbacks are updated. exit stops the thread and
 * unregisters the receiver.
 */
package com.brilalio.android.apps.tvremote.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilalio.android.apps.tvremote.DeviceFinder;
import com.brilalio.android.apps.tvremote.myremote.constType;

import org.w3c.dom.NodeList;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The share interface of the app. The phone's media server is a separate service, asked by
 * constType's broadcasts; its answers are stored in SimplyShare_info and handed to the DmsCallBack.
 * Renderers are found by SSDP search on the Wi-Fi network, repeated until exit.
 */
public class SimplyShareImpl implements SimplyShareInterface {
    private static final String TAG = "SimplyShareImpl";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Port 1900 is the SSDP port defined by UPnP, used as the destination of each search.
     */
    private static final int SSDP_PORT = 1900;
    /**
     * This ST value asks only devices of the UPnP MediaRenderer type, version 1, to answer.
     */
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /** How long a search takes answers, and the pause before the next search (ms). */
    private static final int SEARCH_WAIT = 3000;
    private static final int SEARCH_PAUSE = 2000;

    /** Told on the main thread each time a search ends. */
    public interface RenderListCallBack {
        public void onRenderListChanged(List<DlnaDeviceInfo> renders);
    }

    private final Context mContext;
    private final SharedPreferences mInfo;
    /**
     * Bound to the main looper, so renderSearched can hand results from the Search thread to the
     * UI thread, where the list, the selection and the callbacks are used.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DmsCallBack mDmsCallBack;
    private DlnaCallBack mCallBack;
    private RenderListCallBack mRenderListCallBack;
    /**
     * mServerActioning and mServerStarting describe an unanswered start or stop;
     * mSettingServerName describes an unanswered rename. The receiver uses these flags to route an
     * error broadcast to the right request.
     */
    private boolean mServerActioning;
    private boolean mServerStarting;
    private boolean mSettingServerName;
    /**
     * The success handler stores this value in preferences instead of reading a name from the
     * broadcast.
     */
    private String mRequestedName;
    private List<DlnaDeviceInfo> mRenders = new ArrayList<DlnaDeviceInfo>();
    private DlnaDeviceInfo mSelectedRender;
    /**
     * Set by searchRender and cleared only by exit. renderSearched ignores results from any thread
     * that is not this one.
     */
    private Search mSearch;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "media service answered " + action);
            // Success broadcasts are matched by action. Any other action in the filter is treated
            // as an error: it goes first to a pending start or stop, otherwise to a pending
            // rename, and is dropped when nothing is pending.
            if (constType.START_DMS_SUCCESS_BROACAST.equals(action)) {
                serverReturned(true, 0);
            } else if (constType.STOP_DMS_SUCCESS_BROACAST.equals(action)) {
                serverReturned(false, 0);
            } else if (constType.SET_LOCAL_SERVER_NAME_SUCCESS_BROACAST.equals(action)) {
                serverNameReturned(0);
            } else if (mServerActioning) {
                // mServerStarting tells which callback gets the error. For example, an error after
                // stopServer reaches stopServerReturned(-1).
                serverReturned(mServerStarting, -1);
            } else if (mSettingServerName) {
                serverNameReturned(-1);
            }
        }
    };

    public SimplyShareImpl(Context context) {
        mContext = context;
        mInfo = context.getSharedPreferences(constType.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter(constType.START_DMS_SUCCESS_BROACAST);
        filter.addAction(constType.STOP_DMS_SUCCESS_BROACAST);
        filter.addAction(constType.SET_LOCAL_SERVER_NAME_SUCCESS_BROACAST);
        filter.addAction(constType.ACTION_ERR_BROACAST);
        // Registered once here and removed only in exit, so answers are received even while no
        // screen listens, and a confirmed state still reaches preferences.
        context.registerReceiver(mReceiver, filter);
    }

    public void setDmsCallBack(DmsCallBack callBack) {
        mDmsCallBack = callBack;
    }

    public void startServer() {
        requestServer(true, constType.START_DMS_BROACAST);
    }

    public void stopServer() {
        requestServer(false, constType.STOP_DMS_BROACAST);
    }

    private void requestServer(boolean start, String action) {
        // The flags are set before the broadcast, so the request is marked pending when its answer
        // arrives. A later request overwrites mServerStarting, so an error is attributed to the
        // latest request.
        mServerActioning = true;
        mServerStarting = start;
        mContext.sendBroadcast(new Intent(action));
    }

    public void setServerName(String name) {
        mSettingServerName = true;
        mRequestedName = name;
        // The new name travels in the KEY_SERVER_NAME extra. Preferences keep the old name until
        // the service confirms the rename.
        mContext.sendBroadcast(new Intent(constType.SET_LOCAL_SERVER_NAME_BROACAST)
                .putExtra(constType.KEY_SERVER_NAME, name));
    }

    /** True while a start or stop request has no answer yet. */
    public boolean getServerActioning() {
        return mServerActioning;
    }

    /** True while a rename request has no answer yet. */
    public boolean getSettingServerName() {
        return mSettingServerName;
    }

    private void serverReturned(boolean start, int result) {
        mServerActioning = false;
        if (result == 0) {
            // KEY_DMS_STATE is written only on success, so after an error it keeps the last
            // confirmed state. commit writes synchronously on the calling thread.
            mInfo.edit().putBoolean(constType.KEY_DMS_STATE, start).commit();
        }
        if (mDmsCallBack != null) {
            if (start) {
                mDmsCallBack.startServerReturned(result);
            } else {
                mDmsCallBack.stopServerReturned(result);
            }
        }
    }

    private void serverNameReturned(int result) {
        mSettingServerName = false;
        if (result == 0) {
            // SetServerNameActivity shows this stored name next time, so it changes only after a
            // confirmed rename.
            mInfo.edit().putString(constType.KEY_SERVER_NAME, mRequestedName).commit();
        }
        if (mDmsCallBack != null) {
            mDmsCallBack.setServerNameReturned(result);
        }
    }

    public void setCallBack(DlnaCallBack callBack) {
        mCallBack = callBack;
    }

    public void setRenderListCallBack(RenderListCallBack callBack) {
        mRenderListCallBack = callBack;
    }

    /** Starts searching for renderers, unless a search already runs. */
    public void searchRender() {
        // Only one Search runs at a time; a second call while it runs returns at once.
        if (mSearch == null) {
            mSearch = new Search();
            mSearch.start();
        }
    }

    /** The renderers the last search found. */
    public List<DlnaDeviceInfo> getRenders() {
        // Each search produces a new list and the field is replaced, not changed in place, so a
        // caller holding the list keeps an unchanging copy of one search's result.
        return mRenders;
    }

    public void selectRender(DlnaDeviceInfo render) {
        // renderSearched clears this selection once a search no longer lists its Usn.
        mSelectedRender = render;
    }

    public DlnaDeviceInfo getSelectedRender() {
        return mSelectedRender;
    }

    /** Stops the search and no longer takes the media service's answers. */
    public void exit() {
        if (mSearch != null) {
            // cancel sets the flag, interrupts the pause and closes a socket blocked in receive.
            // Setting mSearch to null also makes renderSearched drop any list already posted.
            mSearch.cancel();
            mSearch = null;
        }
        // unregisterReceiver throws if the receiver is not registered, so exit runs at most once
        // per instance.
        mContext.unregisterReceiver(mReceiver);
        mDmsCallBack = null;
        mCallBack = null;
        mRenderListCallBack = null;
    }

    private void renderSearched(final Search search, final List<DlnaDeviceInfo> renders) {
        mHandler.post(new Runnable() {
            public void run() {
                // Checked on the main thread against the current mSearch, so a list posted just
                // before exit, or by an older thread, is dropped.
                if (search != mSearch) {
                    return;
                }
                mRenders = renders;
                // If the selected renderer is missing from the new list, it is unselected and the
                // DlnaCallBack is told through onSelectedRenderLost. One search in which the
                // device does not answer is enough.
                if (mSelectedRender != null && !contains(renders, mSelectedRender)) {
                    mSelectedRender = null;
                    if (mCallBack != null) {
                        mCallBack.onSelectedRenderLost();
                    }
                }
                if (mRenderListCallBack != null) {
                    mRenderListCallBack.onRenderListChanged(renders);
                }
            }
        });
    }

    /**
     * Compares only by Usn, because each search builds new DlnaDeviceInfo objects.
     */
    private static boolean contains(List<DlnaDeviceInfo> renders, DlnaDeviceInfo render) {
        for (DlnaDeviceInfo info : renders) {
            if (info.Usn.equals(render.Usn)) {
                return true;
            }
        }
        return false;
    }

    /** Searches every SEARCH_WAIT + SEARCH_PAUSE ms while the phone has a Wi-Fi address. */
    private class Search extends Thread {
        /**
         * volatile because cancel runs on a different thread from run.
         */
        private volatile boolean mCancelled;
        /**
         * Published so cancel can close the socket from another thread. Closing it makes a blocked
         * receive throw, which ends that round.
         */
        private volatile DatagramSocket mSocket;

        void cancel() {
            mCancelled = true;
            interrupt();
            DatagramSocket socket = mSocket;
            if (socket != null) {
                socket.close();
            }
        }

        @Override
        public void run() {
            while (!mCancelled) {
                // Looked up on every round, so the search follows the phone onto another network.
                // A null address skips the round.
                InetAddress broadcast = DeviceFinder.getBroadcastAddress(mContext);
                if (broadcast == null) {
                    Log.i(TAG, "no Wi-Fi address: no search");
                } else {
                    try {
                        renderSearched(this, search(broadcast));
                    } catch (IOException e) {
                        // A failed round, including one ended by cancel closing the socket, is
                        // only logged. renderSearched is not called, so the previous list stays.
                        Log.i(TAG, "search ended: " + e.getMessage());
                    }
                }
                try {
                    // cancel interrupts this sleep, which ends the thread at once. The loop
                    // condition catches a cancel that happens outside the sleep.
                    Thread.sleep(SEARCH_PAUSE);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Sends one M-SEARCH and names each renderer that answers within SEARCH_WAIT. */
        private List<DlnaDeviceInfo> search(InetAddress broadcast) throws IOException {
            // Keyed by USN, so a device that answers several times counts once, with its latest
            // LOCATION. The linked map keeps arrival order, which becomes the list order.
            Map<String, String> locations = new LinkedHashMap<String, String>();
            DatagramSocket socket = new DatagramSocket();
            mSocket = socket;
            try {
                // HOST carries the broadcast address and port 1900. MX: 2 lets devices delay their
                // reply by up to 2 seconds, which fits inside SEARCH_WAIT.
                byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + broadcast.getHostAddress() + ":" + SSDP_PORT
                        + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + RENDERER + "\r\n\r\n").getBytes(UTF8);
                socket.setBroadcast(true);
                socket.send(new DatagramPacket(request, request.length, broadcast, SSDP_PORT));
                long end = System.currentTimeMillis() + SEARCH_WAIT;
                byte[] buffer = new byte[2048];
                // Each receive waits only for the time left before end, so collection lasts about
                // SEARCH_WAIT however many answers arrive. For example, an answer after 1200 ms
                // leaves an 1800 ms timeout for the next receive. left stays above 0, which
                // matters because a timeout of 0 would wait forever.
                for (long left = SEARCH_WAIT; left > 0; left = end - System.currentTimeMillis()) {
                    socket.setSoTimeout((int) left);
                    // The buffer is shared, so each answer is decoded before the next receive
                    // overwrites it.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String location = null;
                    String usn = null;
                    // Each line splits at its first colon and the header name is matched without
                    // case, so a LOCATION value that contains more colons keeps them.
                    for (String line : new String(packet.getData(), 0, packet.getLength(), UTF8).split("\r\n")) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            String header = line.substring(0, colon).trim();
                            if (header.equalsIgnoreCase("LOCATION")) {
                                location = line.substring(colon + 1).trim();
                            } else if (header.equalsIgnoreCase("USN")) {
                                usn = line.substring(colon + 1).trim();
                            }
                        }
                    }
                    // Answers missing either header are skipped.
                    if (location != null && usn != null) {
                        locations.put(usn, location);
                    }
                }
            } finally {
                // The socket closes before the description fetches. Those run afterwards, each
                // with its own connect and read timeouts of SEARCH_WAIT, so a round can last
                // longer than SEARCH_WAIT.
                socket.close();
            }
            List<DlnaDeviceInfo> renders = new ArrayList<DlnaDeviceInfo>();
            for (Map.Entry<String, String> entry : locations.entrySet()) {
                String name = getFriendlyName(entry.getValue());
                // A device whose description cannot be fetched, or has no friendlyName, is left
                // out of the list.
                if (name != null) {
                    renders.add(new DlnaDeviceInfo(name, entry.getKey()));
                }
            }
            return renders;
        }

        /** The friendlyName of the device description at location, or null. */
        private String getFriendlyName(String location) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(SEARCH_WAIT);
                connection.setReadTimeout(SEARCH_WAIT);
                try {
                    NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(connection.getInputStream()).getElementsByTagName("friendlyName");
                    // Only the first friendlyName in document order is used. In a UPnP
                    // description, the root device's friendlyName comes before those of any
                    // embedded devices.
                    return names.getLength() > 0 ? names.item(0).getTextContent().trim() : null;
                } finally {
                    // Runs whether or not parsing succeeds, releasing the connection.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Every failure, from a malformed URL to bad XML, becomes null, so one device that
                // fails does not end the round.
                Log.w(TAG, "no description at " + location + ": " + e);
                return null;
            }
        }
    }
}
