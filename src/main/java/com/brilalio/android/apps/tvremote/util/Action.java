/*
 * Maps each remote action to one key code and sends it as a single key press through the given
 * ICommandSender, so BACKSPACE sends KEYCODE_DEL.
 */
package com.brilalio.android.apps.tvremote.util;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

/**
 * Remote actions made of key presses.
 */
public enum Action {
    BACKSPACE(Key.Code.KEYCODE_DEL);

    private final Key.Code mKey;

    Action(Key.Code key) {
        mKey = key;
    }

    public void execute(ICommandSender sender) {
        sender.keyPress(mKey);
    }
}
