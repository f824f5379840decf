/*
 * Encodes each ICommandSender call as a text line whose first field names the command, such as
 * KEY, MOVE or SENSOR, followed by the arguments in call order. send builds and encodes the line
 * on the caller's thread and queues only the write, so the caller never waits on the network. All
 * writes go to the one stream given to the constructor.
 */
package com.brilalio.android.apps.tvremote.protocol;

import android.util.Log;

import com.google.anymote.Key;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends each command as one line of TAB-separated fields on the TLS connection to the TV.
 * Callers are mostly on the UI thread, where Android forbids network writes, so the lines are
 * written in order by one worker thread; a failed write is only logged.
 */
public class TlsCommandSender implements ICommandSender {
    private static final String LOG_TAG = "TlsCommandSender";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final OutputStream mOut;
    /** At most one thread, which ends when idle: the lines keep their order. */
    private final ThreadPoolExecutor mWriter = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public TlsCommandSender(OutputStream out) {
        mOut = out;
    }

    private void send(Object... fields) {
        StringBuilder line = new StringBuilder();
        // Fields are joined with tabs using their string form, so moveRelative(3, -2) becomes
        // MOVE, 3 and -2 separated by tabs and ended by a newline. A null field is appended as the
        // text null.
        for (Object field : fields) {
            if (line.length() > 0) {
                line.append('\t');
            }
            line.append(field);
        }
        line.append('\n');
        // The line is encoded before it is queued, so the Runnable holds a finished byte array.
        final byte[] bytes = line.toString().getBytes(UTF8);
        // execute only queues the write. With a core size of 0 and an unbounded queue, tasks wait
        // in line instead of adding threads; the single worker starts on demand and stops after 5
        // idle seconds.
        mWriter.execute(new Runnable() {
            public void run() {
                try {
                    mOut.write(bytes);
                    mOut.flush();
                } catch (IOException e) {
                    // A failed write loses only this line. Later lines still try the same stream.
                    Log.e(LOG_TAG, "send failed", e);
                }
            }
        });
    }

    public void keyPress(Key.Code keycode) {
        // These are two separate lines, DOWN then UP, and the single writer sends them in that
        // order.
        key(keycode, Key.Action.DOWN);
        key(keycode, Key.Action.UP);
    }

    public void key(Key.Code keycode, Key.Action action) {
        // keycode.name() gives the enum constant's name, while action is appended through its
        // string form.
        send("KEY", keycode.name(), action);
    }

    public void string(String text) {
        send("STRING", text);
    }

    public void sendData(String type, String data) {
        send("DATA", type, data);
    }

    public void ambilightSwitcher(int type, int value) {
        send("AMBI", type, value);
    }

    public void sendSensorList(int minDelay, String name, float power, float maximumRange,
            float resolution, int type, String vendor, int version) {
        send("SENSORLIST", minDelay, name, power, maximumRange, resolution, type, vendor, version);
    }

    public void sendSensor(int type, int accuracy, int timestamp, float value0, float value1,
            float value2, float value3) {
        send("SENSOR", type, accuracy, timestamp, value0, value1, value2, value3);
    }

    public void moveRelative(int deltaX, int deltaY) {
        send("MOVE", deltaX, deltaY);
    }
}
