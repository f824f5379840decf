/*
 * Checks constType.multiScreenSupportLanscape on a two-level layout. The static display size is
 * set to half the standard width and the full standard height, so the two axes scale differently.
 * The original sizes are restored afterwards, because the fields are static and shared with other
 * tests.
 */
package com.brilalio.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstTypeTest {
    @Test
    public void landscapeScalingSwapsTheAxesForChildrenToo() {
        int width = constType.displayWidth;
        int height = constType.displayHeight;
        constType.displayWidth = constType.standWidth / 2; // the horizontal scale is 0.5, the vertical 1
        constType.displayHeight = constType.standHeight;
        try {
            LinearLayout screen = new LinearLayout(RuntimeEnvironment.getApplication());
            LinearLayout row = new LinearLayout(screen.getContext());
            View cell = new View(screen.getContext());
            screen.addView(row, new LinearLayout.LayoutParams(100, 100));
            row.addView(cell, new LinearLayout.LayoutParams(100, 100));
            // In landscape the axes swap, so widths are scaled by the vertical factor of 1. The
            // row stays at 100 and so does its child cell; had the horizontal 0.5 been applied,
            // both would be 50.
            constType.multiScreenSupportLanscape(row);
            assertEquals(100, row.getLayoutParams().width);
            assertEquals(100, cell.getLayoutParams().width);
        } finally {
            // Restored in finally so that a failed assert does not leave the static display size
            // changed.
            constType.displayWidth = width;
            constType.displayHeight = height;
        }
    }
}
