/*
 * Owns the link from the app to one TV. Activities bind through LocalBinder and call connect,
 * which opens a TLS socket to the target off the UI thread. When the TV answers HELLO, a
 * TlsCommandSender goes back through onConnectionSuccessful, and the same thread then reads the
 * TV's tab-separated lines and turns them into broadcasts. A failed handshake or any other
 * greeting switches to pairing on the next port: the user types the TV's code, and the TV's
 * certificate is stored on success. Connection fields change only on the main thread through
 * mHandler, and the recent list is saved to SharedPreferences as text on every change.
 */
package com.brilalio.android.apps.tvremote;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.brilalio.android.apps.tvremote.protocol.TlsCommandSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Keeps the target TV, the recently connected TVs (across runs) and the TLS connection to the
 * target. A TV that does not yet know this phone is paired with the code it shows. What the TV
 * sends becomes broadcasts for the remote screen.
 */
public class CoreService extends Service {
    private static final String LOG_TAG = "CoreService";
    private static final String PREFS = "CoreService";
    private static final String PREF_RECENT = "recently_connected";

    public class LocalBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Carries work from the connecting and pairing threads to the main thread, where activities
     * and dialogs may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Newest first, with at most R.integer.recently_connected_count entries; guarded by this
     * service's lock.
     */
    private final List<RemoteDevice> mRecent = new ArrayList<RemoteDevice>();
    private volatile RemoteDevice mTarget;
    private KeyStoreManager mKeyStoreManager;

    /** The open connection, its sender and the TV it goes to; set and cleared on the UI thread. */
    private volatile SSLSocket mSocket;
    private volatile ICommandSender mSender;
    /**
     * The target this connection was opened to; connect compares it with the current target to
     * reuse the connection.
     */
    private RemoteDevice mConnected;

    @Override
    public void onCreate() {
        super.onCreate();
        mKeyStoreManager = new KeyStoreManager(this);
        String saved = getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREF_RECENT, "");
        // The saved text holds one device per line, with four tab-separated fields: name, address,
        // port, version. saveRecent writes them in the same order. Lines without exactly four
        // fields are skipped, such as the single empty line that an empty preference splits into.
        for (String line : saved.split("\n")) {
            String[] f = line.split("\t");
            if (f.length == 4) {
                try {
                    // Addresses are saved as literal host addresses, so getByName parses them
                    // without a lookup. An UnknownHostException is an IOException, so only that
                    // line is lost.
                    mRecent.add(new RemoteDevice(f[0], InetAddress.getByName(f[1]), Integer.parseInt(f[2]), f[3]));
                } catch (IOException e) {
                    Log.e(LOG_TAG, "bad saved device " + line, e);
                }
            }
        }
        // The TV connected last is the target again.
        mTarget = mRecent.isEmpty() ? null : mRecent.get(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public RemoteDevice getTarget() {
        return mTarget;
    }

    public void setTarget(RemoteDevice device) {
        mTarget = device;
    }

    /** The target, found again under its name at a new address; the recent list follows it. */
    public synchronized void changeTargetByName(RemoteDevice device) {
        // Every recent entry that sameTo matches is replaced where it stands, so the order of the
        // list does not change.
        mTarget = device;
        for (int i = 0; i < mRecent.size(); i++) {
            if (mRecent.get(i).sameTo(device)) {
                mRecent.set(i, device);
            }
        }
        saveRecent();
    }

    /** Newest first. */
    public synchronized List<RemoteDevice> getRecentlyConnected() {
        // Returns a copy, so callers can iterate while addRecent changes the list.
        return new ArrayList<RemoteDevice>(mRecent);
    }

    private synchronized void addRecent(RemoteDevice device) {
        // Walks backwards so removing an entry does not skip the next one. Example with a maximum
        // of 3: [A, B, C] plus B becomes [B, A, C]; adding D then gives [D, B, A, C], which is
        // trimmed to [D, B, A].
        for (int i = mRecent.size() - 1; i >= 0; i--) {
            if (mRecent.get(i).sameTo(device)) {
                mRecent.remove(i);
            }
        }
        mRecent.add(0, device);
        int max = getResources().getInteger(R.integer.recently_connected_count);
        while (mRecent.size() > max) {
            mRecent.remove(mRecent.size() - 1);
        }
        saveRecent();
    }

    private void saveRecent() {
        StringBuilder saved = new StringBuilder();
        for (RemoteDevice d : mRecent) {
            // Fields must hold no tab or newline, since those are the separators onCreate splits
            // on.
            saved.append(d.getName()).append('\t').append(d.getAddress().getHostAddress()).append('\t')
                    .append(d.getPort()).append('\t').append(d.getVersion()).append('\n');
        }
        // commit writes synchronously, so the list is on disk before the method returns.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(PREF_RECENT, saved.toString()).commit();
    }

    /** The connection lives as long as the service; nothing to change here. */
    public void setKeepConnected(boolean keep) {
    }

    /** Discovery runs in DeviceFinder; nothing to release here. */
    public void deviceFinderFinished() {
    }

    public boolean isConnected() {
        return mSender != null;
    }

    public void disconnect() {
        // The fields are cleared before the socket closes, so isConnected turns false at once. The
        // reading thread's end check then sees a different socket and leaves the state alone.
        final SSLSocket socket = mSocket;
        mSocket = null;
        mSender = null;
        mConnected = null;
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    /** Closes off the UI thread, since closing TLS writes to the network. */
    private static void closeQuietly(final SSLSocket socket) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "close failed", e);
                }
            }
        }).start();
    }

    /**
     * Connects to the target off the UI thread; on the UI thread the activity then gets
     * onConnectionSuccessful, or the pairing dialog when the TV does not know this phone yet.
     */
    public void connect(final BaseActivity activity) {
        final RemoteDevice target = mTarget;
        // Already connected to the same target (compared with equals): the existing sender is
        // handed back without opening a new socket.
        if (mSender != null && target != null && target.equals(mConnected)) {
            activity.onConnectionSuccessful(mSender);
            return;
        }
        // Any older connection is closed first, so this service keeps at most one command socket.
        disconnect();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A local identity is created once, named with a random UUID, before its key
                    // managers are used for the client side of TLS.
                    if (!mKeyStoreManager.hasLocalIdentityAlias()) {
                        mKeyStoreManager.initializeKeyStore(UUID.randomUUID().toString());
                    }
                    SSLSocket socket = null;
                    BufferedReader reader = null;
                    String hello = null;
                    try {
                        // When the handshake fails because the TV's certificate is not trusted,
                        // hello stays null and the code falls through to pairing. Other failures
                        // go to the outer catch.
                        socket = open(target, target.getPort(), mKeyStoreManager.getTrustManagers());
                        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        hello = reader.readLine();
                    } catch (SSLHandshakeException e) {
                        Log.i(LOG_TAG, "TV not trusted yet: " + e.getMessage());
                    }
                    // Only a first line starting with HELLO counts as accepted. An end of stream
                    // (null) or any other line closes this socket and starts pairing instead.
                    if (hello != null && hello.startsWith("HELLO")) {
                        connected(activity, target, socket, reader);
                    } else {
                        if (socket != null) {
                            socket.close();
                        }
                        pair(activity, target);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "connection to " + target.getName() + " failed", e);
                    // A failure only closes the pending dialog; the activity gets neither
                    // onConnectionSuccessful nor finishPairing.
                    mHandler.post(new Runnable() {
                        public void run() {
                            activity.dismissPendingDialog();
                        }
                    });
                }
            }
        }).start();
    }

    private SSLSocket open(RemoteDevice target, int port, TrustManager[] trustManagers)
            throws IOException, GeneralSecurityException {
        // The local key managers present this phone's certificate. startHandshake runs the
        // handshake now, so trust failures surface here as SSLHandshakeException.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(mKeyStoreManager.getKeyManagers(), trustManagers, null);
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(target.getAddress(), port);
        socket.startHandshake();
        return socket;
    }

    /** Runs on the connecting thread, which then reads the TV's lines until the connection ends. */
    private void connected(final BaseActivity activity, final RemoteDevice target, final SSLSocket socket,
            BufferedReader reader) throws IOException {
        // The sender is built on this thread, but the connection fields are set later, on the main
        // thread. Until that post runs, isConnected stays false.
        final ICommandSender sender = new TlsCommandSender(socket.getOutputStream());
        mHandler.post(new Runnable() {
            public void run() {
                mSocket = socket;
                mSender = sender;
                mConnected = target;
                // Only a TV that answered HELLO enters the recent list, whose first entry becomes
                // the next run's target.
                addRecent(target);
                activity.onConnectionSuccessful(sender);
            }
        });
        try {
            String line;
            // This thread stays here until the TV ends the stream (null), or until the socket is
            // closed, which makes readLine throw.
            while ((line = reader.readLine()) != null) {
                broadcast(line.split("\t"));
            }
        } catch (IOException e) {
            Log.i(LOG_TAG, "connection ended: " + e.getMessage());
        }
        mHandler.post(new Runnable() {
            public void run() {
                // Only the connection that ended is torn down; if disconnect or a newer connect
                // has already replaced mSocket, this does nothing.
                if (mSocket == socket) {
                    disconnect();
                }
            }
        });
    }

    private void broadcast(String[] f) {
        Intent intent = null;
        // The first field picks the broadcast and the rest are its values. For example, the line
        // BRIGHTNESS, tab, 70 becomes a "Brightness" intent with the int 70, and STATE followed by
        // anything but true (in any case) gives false. An unknown first field sends nothing.
        if ("STATE".equals(f[0])) {
            intent = new Intent("State").putExtra("State", Boolean.parseBoolean(f[1]));
        } else if ("BRIGHTNESS".equals(f[0])) {
            intent = new Intent("Brightness").putExtra("Brightness", Integer.parseInt(f[1]));
        } else if ("SENSORENABLE".equals(f[0])) {
            intent = new Intent("com.xmic.remote.sensorenable")
                    .putExtra("com.xmic.remote.sensorenable.key", "com.xmic.remote.sensorenable." + f[1]);
        } else if ("SENSORREGIS".equals(f[0])) {
            intent = new Intent("com.xmic.remote.sensor.regis")
                    .putExtra("com.xmic.remote.sensorregi.type", Integer.parseInt(f[1]))
                    .putExtra("com.xmic.remote.sensorregi.rate", Integer.parseInt(f[2]));
        } else if ("SENSORUNREGIS".equals(f[0])) {
            intent = new Intent("com.xmic.remote.sensor.unregis");
        } else if ("FLINGRESULT".equals(f[0])) {
            intent = new Intent("com.xmic.remote.onflingresult")
                    .putExtra("com.xmic.remote.result", "com.xmic.remote.onflingresult." + f[1]);
        } else if ("PULLEDURL".equals(f[0])) {
            intent = new Intent("com.xmic.remote.pulledurl").putExtra("com.xmic.remote.pulledurl.key", f[1]);
        }
        if (intent != null) {
            sendBroadcast(intent);
        }
    }

    /** Opens the TV's pairing port, taking whatever certificate the TV shows, and asks for its code. */
    private void pair(final BaseActivity activity, RemoteDevice target) throws IOException, GeneralSecurityException {
        TrustManager acceptTv = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // Pairing uses the port after the command port; the TV's own certificate is the first one
        // in its chain.
        final SSLSocket socket = open(target, target.getPort() + 1, new TrustManager[] {acceptTv});
        final Certificate tvCert = socket.getSession().getPeerCertificates()[0];
        mHandler.post(new Runnable() {
            public void run() {
                showPairingDialog(activity, socket, tvCert);
            }
        });
    }

    private void showPairingDialog(final BaseActivity activity, final SSLSocket socket, final Certificate tvCert) {
        final Dialog dialog = new Dialog(activity, R.style.ReminderDialog);
        dialog.setContentView(R.layout.pairing);
        final EditText pin = (EditText) dialog.findViewById(R.id.pairing_pin_entry);
        dialog.findViewById(R.id.pairing_connect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike cancel, dismiss does not run the cancel listener, so the socket stays
                // open for sendPairingCode.
                dialog.dismiss();
                sendPairingCode(activity, socket, tvCert, pin.getText().toString());
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Runs for the Cancel button and for back: it closes the pairing socket and reports
        // RESULT_CANCELED.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                closeQuietly(socket);
                activity.finishPairing(Activity.RESULT_CANCELED);
            }
        });
        dialog.show();
    }

    private void sendPairingCode(final BaseActivity activity, final SSLSocket socket, final Certificate tvCert,
            final String code) {
        // Network writes cannot run on the main thread, so the code is sent from a new thread.
        new Thread(new Runnable() {
            public void run() {
                boolean paired = false;
                try {
                    // Sends one line, PAIR, tab, code. The TV answers with one line and only OK
                    // counts, so a closed stream or any other reply is a failure.
                    socket.getOutputStream().write(("PAIR\t" + code + "\n").getBytes("UTF-8"));
                    socket.getOutputStream().flush();
                    paired = "OK".equals(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))
                            .readLine());
                    socket.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "pairing failed", e);
                }
                if (paired) {
                    // Only a confirmed pairing keeps the TV's certificate in the key store.
                    mKeyStoreManager.storeCertificate(tvCert);
                }
                final boolean ok = paired;
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, ok ? R.string.pairing_succeeded_toast : R.string.pairing_failed_toast,
                                Toast.LENGTH_SHORT).show();
                        // The result goes back on the main thread with a toast, and finishPairing
                        // dismisses the pending dialog only on failure.
                        activity.finishPairing(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    }
                });
            }
        }).start();
    }
}
