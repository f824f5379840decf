/*
 * Checks that the ExceptionHandler installed at app start writes an uncaught exception's trace to
 * CRASH_FILE in the app's files directory and then hands the exception to the previous default
 * handler. The test installs a recording default handler and calls init again so that the
 * recording handler becomes the one passed on to. It then crashes a thread, reads the file, and
 * finally restores the start-up arrangement.
 */
package com.brilalio.android.apps.tvremote.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
    @Test
    public void crashIsRecordedInTheAppFilesThenHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app installed the handler when it started.
        assertSame(ExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // A one-element array lets the anonymous handler pass the exception back to the test
        // thread.
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn[0] = ex;
            }
        });
        try {
            // Called after the swap so that the recording handler is the default that
            // ExceptionHandler hands on to.
            ExceptionHandler.getInstance().init(app);
            Thread crashing = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            crashing.start();
            // join returns only after the dying thread has finished its uncaught-exception
            // handling, so the file is complete and handedOn is set before they are read.
            crashing.join();
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), ExceptionHandler.CRASH_FILE).toPath()));
            assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
            // The stack trace names this test class, because the throwing Runnable is one of its
            // inner classes.
            assertTrue(log, log.contains("at " + getClass().getName()));
            assertEquals("boom", handedOn[0].getMessage());
        } finally {
            // Back to the app's start: no handler before the app's.
            Thread.setDefaultUncaughtExceptionHandler(null);
            ExceptionHandler.getInstance().init(app);
        }
    }
}
