package com.brilalio.android.apps.tvremote;

import android.support.v4.app.Fragment;

// SKELETON: to be written for real.
public class SelectFragment extends Fragment {
    public interface ISelectFragment { }
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) { }
}
