/*
 * Gives every TV screen one bound CoreService and one command wrapper. onCreate binds the service,
 * and work that needs the service goes through executeWhenCoreServiceAvailable, which queues
 * runnables until onServiceConnected runs them. CoreService reports back through
 * onConnectionSuccessful, which puts the new sender into commands, and through finishPairing. Key
 * buttons then reach the TV through onTouch and onRelease, which send through the same wrapper.
 * Subclasses show the one pending dialog while connecting; it is dismissed on success, on a failed
 * or cancelled pairing, or on destroy.
 */
package com.brilalio.android.apps.tvremote;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.myremote.DeviceConnectActivity;
import com.brilalio.android.apps.tvremote.protocol.CommandSenderWrapper;
import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.brilalio.android.apps.tvremote.widget.KeyCodeButton;
import com.google.anymote.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that talk to the TV: binds CoreService, keeps the command sender of the
 * current connection and sends the key buttons' presses.
 */
public class BaseActivity extends FragmentActivity implements KeyCodeButton.KeyCodeHandler {
    private static final String TAG = "BaseActivity";

    /** Request code of the device list opened by initconnect. */
    public static final int REQUEST_DEVICE_CONNECT = 4;

    /**
     * TV software versions of each phase. The real version strings are not known here: each
     * table holds one entry named after its field.
     */
    protected static final String[] phase_1_devices = {"1"};
    protected static final String[] phase_1_6940 = {"1_6940"};
    protected static final String[] phase_2_X730 = {"2_X730"};
    protected static final String[] phase_2_653X = {"2_653X"};
    protected static final String[] phase_3_devices = {"3"};
    protected static final String[] phase_3_devices_9340 = {"3_9340"};
    protected static final String[] phase_3_devices_6000 = {"3_6000"};
    protected static final String[] phase_3_devices_5840 = {"3_5840"};
    protected static final String[] phase_3_devices_PDL = {"3_PDL"};
    protected static final String[] phase_3_devices_6640 = {"3_6640"};
    protected static final String[] phase_3_devices_6540 = {"3_6540"};
    protected static final String[] phase_3_devices_PDL660 = {"3_PDL660"};
    protected static final String[] phase_2k15_devices_6850 = {"2k15_6850"};
    protected static final String[] phase_1_devices_PDL6550 = {"1_PDL6550"};
    protected static final String[] phase_2k15_devices_6650 = {"2k15_6650"};
    protected static final String[] phase_2k15_devices_9950 = {"2k15_9950"};
    protected static final String[] phase_2k15_devices_6560 = {"2k15_6560"};
    protected static final String[] phase_2k15_devices_5701 = {"2k15_5701"};
    protected static final String[] phase_2k15_devices_6701 = {"2k15_6701"};
    protected static final String[] phase_2k16_devices_6401 = {"2k16_6401"};
    protected static final String[] phase_2k16_devices_53X1 = {"2k16_53X1"};
    protected static final String[] phase_2k16_devices_6701hk = {"2k16_6701hk"};
    protected static final String[] phase_2k16_devices_6721 = {"2k16_6721"};
    protected static final String[] phase_2k16_devices_620 = {"2k16_620"};
    protected static final String[] phase_2k16_devices_510 = {"2k16_510"};
    protected static final String[] phase_2k16_devices_310 = {"2k16_310"};

    /**
     * Screens keep this one wrapper for the whole activity and only its sender changes:
     * onConnectionSuccessful sets it and disconnect clears it. That is why getCommands can be
     * handed out before any connection exists.
     */
    protected CommandSenderWrapper commands = new CommandSenderWrapper();

    private CoreService mCoreService;
    /**
     * Holds runnables waiting for the binding. This list and mCoreService are only touched on the
     * main thread, where Android delivers the ServiceConnection callbacks.
     */
    private final List<Runnable> mPendingWhenBound = new ArrayList<Runnable>();
    private Dialog mPendingDialog;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCoreService = ((CoreService.LocalBinder) service).getService();
            // A copy is run and the queue is cleared first, so a runnable that queues more work
            // cannot change the list being iterated.
            List<Runnable> pending = new ArrayList<Runnable>(mPendingWhenBound);
            mPendingWhenBound.clear();
            for (Runnable runnable : pending) {
                runnable.run();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Queued work is kept, not dropped; anything added from now on waits until the service
            // is bound again.
            mCoreService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts CoreService if it is not running, so its onCreate has loaded the
        // saved target before onServiceConnected fires.
        bindService(new Intent(this, CoreService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before unbinding, while the activity's window still exists.
        dismissPendingDialog();
        unbindService(mServiceConnection);
        // Cleared by hand because an unbind does not call onServiceDisconnected.
        mCoreService = null;
        super.onDestroy();
    }

    public ICommandSender getCommands() {
        return commands;
    }

    public CoreService getConnectionManager() {
        return mCoreService;
    }

    /** Runs now when CoreService is bound, otherwise as soon as it is. */
    public void executeWhenCoreServiceAvailable(Runnable runnable) {
        if (mCoreService != null) {
            runnable.run();
        } else {
            // Queued runnables run in the order they were added once onServiceConnected fires.
            mPendingWhenBound.add(runnable);
        }
    }

    /** Connects to the target TV, or lets the user pick one when there is none. */
    public void initconnect() {
        executeWhenCoreServiceAvailable(new Runnable() {
            public void run() {
                // There is no target yet, for example on a first run with an empty recent list.
                // The user then picks a TV, and the choice comes back to onActivityResult under
                // REQUEST_DEVICE_CONNECT.
                if (mCoreService.getTarget() == null) {
                    startActivityForResult(new Intent(BaseActivity.this, DeviceConnectActivity.class),
                            REQUEST_DEVICE_CONNECT);
                } else {
                    mCoreService.connect(BaseActivity.this);
                }
            }
        });
    }

    /** Starts loading the device list once CoreService is bound. */
    public void setOnConnect() {
        executeWhenCoreServiceAvailable(new Runnable() {
            public void run() {
                onLoadDeviceList();
            }
        });
    }

    /**
     * Does nothing here. setOnConnect calls it once the service is bound, so subclasses that list
     * devices override it.
     */
    public void onLoadDeviceList() {
    }

    public void stopDiscovery() {
    }

    public void disconnect() {
        // The sender is dropped before the service closes the socket, so later key presses no
        // longer reach the old sender.
        commands.setSender(null);
        if (mCoreService != null) {
            mCoreService.disconnect();
        }
    }

    /** CoreService calls this on the UI thread once the TV accepted the connection. */
    public void onConnectionSuccessful(ICommandSender sender) {
        commands.setSender(sender);
        dismissPendingDialog();
    }

    /** CoreService calls this when pairing ended, with RESULT_OK or RESULT_CANCELED. */
    public void finishPairing(int resultCode) {
        Log.i(TAG, "finishPairing " + resultCode);
        // Only a failed or cancelled pairing closes the pending dialog; after RESULT_OK the dialog
        // stays open.
        if (resultCode != RESULT_OK) {
            dismissPendingDialog();
        }
    }

    public boolean getIsConnected() {
        // False while the service is unbound, as well as when the service has no sender.
        return mCoreService != null && mCoreService.isConnected();
    }

    public void showPendingDialog(String title) {
        // The dialog is built once and reused while it exists; each call only changes its title.
        if (mPendingDialog == null) {
            mPendingDialog = new Dialog(this, R.style.PendingDialog);
            mPendingDialog.setContentView(R.layout.ebony_pending_dialog);
        }
        ((TextView) mPendingDialog.findViewById(R.id.connect_pending_title)).setText(title);
        // A finishing activity's window may be gone, so in that case the dialog is only prepared,
        // not shown.
        if (!isFinishing()) {
            mPendingDialog.show();
        }
    }

    public void dismissPendingDialog() {
        if (mPendingDialog != null) {
            mPendingDialog.dismiss();
            // Forgets the dialog so the next showPendingDialog builds a fresh one.
            mPendingDialog = null;
        }
    }

    public void logConnectionStatus(String status) {
        Log.i(TAG, getClass().getSimpleName() + " connection status: " + status + ", target: "
                + (mCoreService == null ? null : mCoreService.getTarget()));
    }

    /** Drops the drawables' callbacks and the children of a view tree so that they can be freed. */
    protected void unbindDrawables(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView throws on removeAllViews, so its children are only unbound, not removed.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * Does an exact, case-sensitive match against one phase table. A null version matches nothing,
     * and so does a version with extra spaces.
     */
    protected boolean isBelongTo(String[] versions, String version) {
        for (String v : versions) {
            if (v.equals(version)) {
                return true;
            }
        }
        return false;
    }

    public void onTouch(Key.Code keyCode) {
        // A press sends DOWN and the release sends UP, so while a button is held the DOWN has gone
        // out without its UP.
        commands.key(keyCode, Key.Action.DOWN);
    }

    public void onRelease(Key.Code keyCode) {
        commands.key(keyCode, Key.Action.UP);
    }
}
