/*
 * Builds the two keyboard key views with a recording Host activity as their context and with
 * attributes made by buildAttributeSet, puts them in a layout, and clicks the letter key and sends
 * touch sequences to the sign key. Host turns every handler call into a string in call order, so
 * one list comparison checks both what was reported and the order. The letter key reports its
 * text. The sign key reports its key_code attribute as a Key.Code: down on press, and up on
 * release or cancel.
 */
package com.brilalio.android.apps.tvremote.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.brilalio.android.apps.tvremote.R;
import com.google.anymote.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardButtonsTest {
    /** The app gives the keyboard keys no screen: this one implements both of their handlers. */
    public static class Host extends Activity
            implements KeyboardButton.KeyboardHandler, KeyboardSignButton.SignKeyHandler {
        final List<String> events = new ArrayList<>();

        public void onClick(CharSequence charSequence) {
            events.add(charSequence.toString());
        }

        public void onKeyDown(Key.Code keyCode) {
            events.add("down " + keyCode);
        }

        public void onKeyUp(Key.Code keyCode) {
            events.add("up " + keyCode);
        }
    }

    @Test
    public void letterKeyHandsItsLabelAndSignKeyItsCodeDownThenUpEvenWhenCancelled() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        KeyboardButton letter = new KeyboardButton(host,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "A").build());
        KeyboardSignButton delete = new KeyboardSignButton(host,
                Robolectric.buildAttributeSet().addAttribute(R.attr.key_code, "KEYCODE_DEL").build());
        LinearLayout screen = new LinearLayout(host);
        screen.addView(letter);
        screen.addView(delete);
        host.setContentView(screen);

        letter.performClick();
        long t = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // a press that the parent takes over (a scroll) ends in a cancel: the key goes up too
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 1, 1, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // "A" appears once and the sign key adds no label, so the sign key's touches never reach
        // onClick.
        assertEquals(Arrays.asList("A", "down KEYCODE_DEL", "up KEYCODE_DEL", "down KEYCODE_DEL", "up KEYCODE_DEL"),
                host.events);
    }
}
