/*
 * Stand-in for the Anymote protocol's Key message (outside code that no registry serves).
 * Only the key codes this app names and the two key actions; each code carries the number of
 * the matching android.view.KeyEvent constant.
 */
package com.google.anymote;

import android.view.KeyEvent;

public final class Key {

    private Key() {
    }

    /**
     * Unlike protobuf-generated enums, these have no valueOf(int) lookup, and Action has no
     * getNumber() at all. Only the constant names, and for Code the KeyEvent number passed in, are
     * available.
     */
    public enum Action {
        DOWN, UP
    }

    public enum Code {
        KEYCODE_0(KeyEvent.KEYCODE_0),
        KEYCODE_1(KeyEvent.KEYCODE_1),
        KEYCODE_2(KeyEvent.KEYCODE_2),
        KEYCODE_3(KeyEvent.KEYCODE_3),
        KEYCODE_4(KeyEvent.KEYCODE_4),
        KEYCODE_5(KeyEvent.KEYCODE_5),
        KEYCODE_6(KeyEvent.KEYCODE_6),
        KEYCODE_7(KeyEvent.KEYCODE_7),
        KEYCODE_8(KeyEvent.KEYCODE_8),
        KEYCODE_9(KeyEvent.KEYCODE_9),
        KEYCODE_PERIOD(KeyEvent.KEYCODE_PERIOD),
        KEYCODE_DEL(KeyEvent.KEYCODE_DEL),
        KEYCODE_BACK(KeyEvent.KEYCODE_BACK),
        KEYCODE_HOME(KeyEvent.KEYCODE_HOME),
        KEYCODE_MENU(KeyEvent.KEYCODE_MENU),
        KEYCODE_INFO(KeyEvent.KEYCODE_INFO),
        KEYCODE_GUIDE(KeyEvent.KEYCODE_GUIDE),
        KEYCODE_BOOKMARK(KeyEvent.KEYCODE_BOOKMARK),
        KEYCODE_DVR(KeyEvent.KEYCODE_DVR),
        KEYCODE_DPAD_UP(KeyEvent.KEYCODE_DPAD_UP),
        KEYCODE_DPAD_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
        KEYCODE_DPAD_LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
        KEYCODE_DPAD_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        KEYCODE_DPAD_CENTER(KeyEvent.KEYCODE_DPAD_CENTER),
        KEYCODE_CHANNEL_UP(KeyEvent.KEYCODE_CHANNEL_UP),
        KEYCODE_CHANNEL_DOWN(KeyEvent.KEYCODE_CHANNEL_DOWN),
        KEYCODE_VOLUME_UP(KeyEvent.KEYCODE_VOLUME_UP),
        KEYCODE_VOLUME_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN),
        KEYCODE_MUTE(KeyEvent.KEYCODE_VOLUME_MUTE),
        KEYCODE_TV_POWER(KeyEvent.KEYCODE_TV_POWER),
        KEYCODE_STB_POWER(KeyEvent.KEYCODE_STB_POWER),
        KEYCODE_AVR_INPUT(KeyEvent.KEYCODE_AVR_INPUT),
        KEYCODE_TV_INPUT(KeyEvent.KEYCODE_TV_INPUT),
        KEYCODE_MEDIA_RECORD(KeyEvent.KEYCODE_MEDIA_RECORD),
        KEYCODE_MEDIA_SKIP_BACK(KeyEvent.KEYCODE_MEDIA_PREVIOUS),
        KEYCODE_MEDIA_SKIP_FORWARD(KeyEvent.KEYCODE_MEDIA_NEXT),
        KEYCODE_PROG_RED(KeyEvent.KEYCODE_PROG_RED),
        KEYCODE_PROG_GREEN(KeyEvent.KEYCODE_PROG_GREEN),
        KEYCODE_PROG_YELLOW(KeyEvent.KEYCODE_PROG_YELLOW),
        KEYCODE_PROG_BLUE(KeyEvent.KEYCODE_PROG_BLUE),
        BTN_MOUSE(KeyEvent.KEYCODE_BUTTON_1);

        private final int number;

        Code(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }
}
