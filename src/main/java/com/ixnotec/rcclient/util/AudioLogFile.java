/*
 * Opens a buffered output file for an audio log, named from the current time, in an audio_log
 * directory under the storage path. Subclasses choose the extension through makeFileName and build
 * their own format on top of mOut.
 */
package com.ixnotec.rcclient.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AudioLogFile {

    /**
     * The constructor reads this, so setStoragePath has to run before any log file is created.
     */
    private static String storagePath = "";

    protected BufferedOutputStream mOut;
    protected File mFile;

    public AudioLogFile() {
        // File name is the current date and time without separators
        long ts = System.currentTimeMillis();
        // %tF and %tT give the date and time with dashes and colons. Stripping those leaves digits
        // joined by one underscore.
        String fileName = String.format("%tF_%tT", ts, ts)
                .replace("-", "").replace(":", "");
        // The constructor calls this subclass method before the subclass's own fields are set, so
        // an override cannot rely on them.
        fileName = makeFileName(fileName);
        try {
            File audioDir = new File(storagePath, "audio_log");
            audioDir.mkdirs();
            mFile = new File(audioDir, fileName);
            mOut = new BufferedOutputStream(new FileOutputStream(mFile), 4096);
        } catch (FileNotFoundException e) {
            // On failure mFile is set but mOut stays null.
            Log.e("eee", e.getMessage());
        }
    }

    protected abstract String makeFileName(String fn);

    public static void setStoragePath(Context context) {
        storagePath = context.getFilesDir().getPath() + "/";
    }

    /**
     * Does nothing here; PcmAudioLogFile closes its own wrapper stream and then calls this.
     */
    public void close() {
    }

    public void write(byte[] buf, int len) {
        try {
            // Bytes stay in the 4096-byte buffer until it fills or the stream is flushed or
            // closed.
            mOut.write(buf, 0, len);
        } catch (IOException e) {
            Log.e("eee", e.getMessage());
        }
    }
}
