package com.brilalio.android.apps.tvremote;

import android.support.v4.app.Fragment;

// SKELETON: to be written for real.
public class RemoteControlFragment extends Fragment {
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) { }
    public void setToScreen(int idx) { }
}
