package com.brilalio.android.apps.tvremote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written for real.
public class CoreService extends Service {
    public class LocalBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private RemoteDevice mTarget;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public RemoteDevice getTarget() { return mTarget; }
    public void setTarget(RemoteDevice device) { mTarget = device; }
    public void changeTargetByName(RemoteDevice device) { mTarget = device; }
    public List<RemoteDevice> getRecentlyConnected() { return new ArrayList<RemoteDevice>(); }
    public void connect(BaseActivity activity) { }
    public void setKeepConnected(boolean keep) { }
    public void deviceFinderFinished() { }
    public boolean isConnected() { return false; }
    public void disconnect() { }
}
