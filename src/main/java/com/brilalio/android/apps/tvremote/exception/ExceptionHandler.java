/*
 * Keeps one process-wide handler that appends each uncaught exception to a crash log in the app's
 * private files, then passes it to whatever default handler existed before init. init must run
 * with a Context before any crash can be written. A crash before that fails inside the try and is
 * only logged.
 */
package com.brilalio.android.apps.tvremote.exception;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uncaught-exception handler of the app: records each crash (time and stack trace) in the file
 * CRASH_FILE of the app's files, then hands the exception on to the handler that was installed
 * before it.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    public static final String CRASH_FILE = "crash.log";

    private static final ExceptionHandler INSTANCE = new ExceptionHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ExceptionHandler() {
    }

    public static ExceptionHandler getInstance() {
        return INSTANCE;
    }

    /** Installs this handler as the default one; the handler found there gets each crash after it. */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own previous one.
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // MODE_APPEND keeps earlier crashes in the file. Each entry is a timestamp-and-thread
            // line followed by the stack trace.
            PrintWriter out = new PrintWriter(mContext.openFileOutput(CRASH_FILE, Context.MODE_APPEND));
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " thread " + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            // Any failure while writing is caught, so the previous handler below still receives
            // the crash.
            Log.e(TAG, "crash not recorded: " + e);
        }
        // Passing the crash on lets the platform's usual crash handling run. With no previous
        // handler, this method just returns.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
