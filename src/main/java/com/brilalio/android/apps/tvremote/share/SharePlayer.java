package com.brilalio.android.apps.tvremote.share;

import android.content.Context;

// SKELETON: to be written for real.
public class SharePlayer {
    public SharePlayer(Context context, SimplyShareImpl impl) { }
}
