/*
 * Drives InputActivity with the Tv recorder from EbonyUIActivityTest. open() connects it as the
 * remote's keyboard item would, with or without the input_support extra. The tests check that
 * typed text goes out as STRING lines and the field empties. They also check that delete on an
 * empty field becomes a TV backspace and that the not-supported note replaces the field when the
 * extra is absent.
 */
package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {
    private final EbonyUIActivityTest.Tv tv = new EbonyUIActivityTest.Tv();

    /** The input screen as the remote's keyboard item opens it, connected to a TV. */
    private InputActivity open(Boolean inputSupport) throws Exception {
        CoreService core = AppHost.phoneOnWifi();
        // Nothing listens on the closed port, so commands reach the test only through the Tv
        // handed to onConnectionSuccessful.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        core.setTarget(new RemoteDevice("Living Room TV", InetAddress.getByName("127.0.0.1"),
                closed.getLocalPort(), "2k15_9950"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class);
        // Null leaves the extra out entirely, and the last test shows that its absence means no
        // input support.
        if (inputSupport != null) {
            intent.putExtra("input_support", inputSupport);
        }
        InputActivity activity = Robolectric.buildActivity(InputActivity.class, intent).setup().get();
        activity.onConnectionSuccessful(tv);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The send button and the keyboard's DONE action each send the field's text as one STRING line
     * and clear the field. The title's back button finishes the screen.
     */
    @Test
    public void sendAndDoneSendTheTextAndClearTheField() throws Exception {
        InputActivity activity = open(true);
        EditText edit = (EditText) activity.findViewById(R.id.edit);
        edit.setText("news");
        activity.findViewById(R.id.send).performClick();
        assertEquals("", edit.getText().toString());
        edit.setText("weather");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", edit.getText().toString());
        assertEquals(Arrays.asList("STRING news", "STRING weather"), tv.take());

        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A delete key while the field holds text sends nothing to the TV. Only once the field is
     * empty does it send a KEYCODE_DEL pair, so deleting past the local text removes text on the
     * TV.
     */
    @Test
    public void deleteOnAnEmptyFieldSendsBackspace() throws Exception {
        InputActivity activity = open(true);
        EditText edit = (EditText) activity.findViewById(R.id.edit);
        edit.setText("a");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(Arrays.asList(), tv.take());
        edit.setText("");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(Arrays.asList("KEY KEYCODE_DEL DOWN", "KEY KEYCODE_DEL UP"), tv.take());
    }

    @Test
    public void withoutInputSupportTheNoteShowsInsteadOfTheField() throws Exception {
        InputActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_not_support).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());
    }
}
