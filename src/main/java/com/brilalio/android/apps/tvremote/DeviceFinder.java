package com.brilalio.android.apps.tvremote;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

// SKELETON: to be written for real.
public class DeviceFinder {
    public void loadDeviceListFromMainView(Activity activity, ListView list, RemoteDevice target,
            List<RemoteDevice> recent, boolean b) { }
    public void refreshDevice(Activity activity) { }
    public void setOnStop() { }

    public static class ListEntryView extends LinearLayout {
        public ListEntryView(Context context, AttributeSet attrs) { super(context, attrs); }
    }
}
