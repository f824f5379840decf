/*
 * Shows the voice tab and switches it between the speaking and waiting views as the activity
 * reports the TV's recording state. onCreateView reads mVoiceSupport once to swap the mic for the
 * note, so setVoiceSupport must come first. mVoiceStarted marks a request in progress, from
 * startVoice until setVoiceState(false) clears it.
 */
package com.brilalio.android.apps.tvremote;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The voice tab. The mic (c2_voice_icon) reaches the activity's onclick, which calls startVoice
 * and asks the TV for the microphone; the activity then shows speaking (the TV records) or
 * waiting through setVoiceState. A TV without voice gets the not-supported note instead.
 */
public class VoiceFragment extends Fragment {

    private boolean mVoiceSupport = true;
    private boolean mVoiceStarted = false;
    private View mSpeakView;
    private View mWaitView;
    private AnimationDrawable mAnimation;

    /** Every voice phase shows the same tab. */
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) {
    }

    /** Call before the fragment is shown. */
    public void setVoiceSupport(boolean support) {
        mVoiceSupport = support;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        mSpeakView = view.findViewById(R.id.speakView);
        mWaitView = view.findViewById(R.id.waitView);
        // The cast expects the c2_voice_animation image to hold an AnimationDrawable. The
        // reference is kept so that setVoiceState starts and stops the same frames.
        mAnimation = (AnimationDrawable) ((ImageView) view.findViewById(R.id.c2_voice_animation)).getDrawable();
        if (!mVoiceSupport) {
            mWaitView.setVisibility(View.GONE);
            view.findViewById(R.id.c2_voice_icon).setVisibility(View.GONE);
            view.findViewById(R.id.not_support).setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void startVoice() {
        mVoiceStarted = true;
    }

    public boolean isVoiceStarted() {
        return mVoiceStarted;
    }

    /** true: the TV records, speaking is shown and animates; false: it stopped, waiting is shown. */
    public void setVoiceState(boolean speaking) {
        // This uses the views found in onCreateView, so it may be called only after the view has
        // been created.
        mSpeakView.setVisibility(speaking ? View.VISIBLE : View.GONE);
        mWaitView.setVisibility(speaking ? View.GONE : View.VISIBLE);
        if (speaking) {
            mAnimation.start();
        } else {
            mAnimation.stop();
            // Only the end of speaking clears the flag, so isVoiceStarted stays true from
            // startVoice through the whole recording.
            mVoiceStarted = false;
        }
    }
}
