package com.brilalio.android.apps.tvremote.exception;

import android.content.Context;

// SKELETON: to be written for real.
public class ExceptionHandler {
    private static final ExceptionHandler INSTANCE = new ExceptionHandler();
    public static ExceptionHandler getInstance() { return INSTANCE; }
    public void init(Context context) { }
}
