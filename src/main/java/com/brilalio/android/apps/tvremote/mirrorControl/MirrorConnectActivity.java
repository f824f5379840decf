/*
 * Shows which TV the app is connected to and sends the user to the system cast settings to start
 * mirroring. The label is filled inside the Runnable given to executeWhenCoreServiceAvailable,
 * which reads the target from getConnectionManager, not directly in onCreate.
 */
package com.brilalio.android.apps.tvremote.mirrorControl;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.BaseActivity;
import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.RemoteDevice;

/**
 * The mirror screen: shows the TV the app is connected to, and start opens the platform's
 * screen-cast settings, where the phone's screen is mirrored.
 */
public class MirrorConnectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_mirror_control);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
            }
        });
        executeWhenCoreServiceAvailable(new Runnable() {
            public void run() {
                // A null target shows the disconnected string. Otherwise the TV's name fills the
                // format argument of the connected string.
                RemoteDevice target = getConnectionManager().getTarget();
                ((TextView) findViewById(R.id.current_tv_name)).setText(target == null
                        ? getString(R.string.mirror_device_disconnected)
                        : getString(R.string.mirror_device_connected, target.getName()));
            }
        });
    }
}
