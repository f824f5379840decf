/*
 * Constructed with a context and the share interface; the constructor stores neither, so instances
 * hold no state.
 */
package com.brilalio.android.apps.tvremote.share;

import android.content.Context;

/**
 * Plays shared media on the selected renderer. The application creates it with the share
 * interface; no screen plays media yet, so it has nothing more.
 */
public class SharePlayer {
    public SharePlayer(Context context, SimplyShareImpl impl) {
    }
}
