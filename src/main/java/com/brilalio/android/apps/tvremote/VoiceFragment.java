package com.brilalio.android.apps.tvremote;

import android.support.v4.app.Fragment;

// SKELETON: to be written for real.
public class VoiceFragment extends Fragment {
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) { }
    public void setVoiceSupport(boolean support) { }
    public void startVoice() { }
    public boolean isVoiceStarted() { return false; }
    public void setVoiceState(boolean speaking) { }
}
