package com.brilalio.android.apps.tvremote;

import android.view.View;

import com.brilalio.android.apps.tvremote.protocol.ICommandSender;

// SKELETON: to be written for real.
public class TouchHandler {
    public enum Mode { POINTER_MULTITOUCH }
    public TouchHandler(View view, Mode mode, ICommandSender sender) { }
    public TouchHandler(View view, Mode mode, ICommandSender sender, int width, int height) { }
}
