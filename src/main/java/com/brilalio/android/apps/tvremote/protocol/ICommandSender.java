/*
 * Defines every command the remote can send to a TV. CommandSenderWrapper forwards these calls,
 * and TlsCommandSender writes each one as a text line.
 */
package com.brilalio.android.apps.tvremote.protocol;

import com.google.anymote.Key;

/**
 * Commands the remote sends to the connected TV.
 */
public interface ICommandSender {
    /** Key down followed by key up. */
    public void keyPress(Key.Code keycode);

    /**
     * Sends a single DOWN or UP; keyPress sends both.
     */
    public void key(Key.Code keycode, Key.Action action);

    public void string(String text);

    public void sendData(String type, String data);

    public void ambilightSwitcher(int type, int value);

    public void sendSensorList(int minDelay, String name, float power, float maximumRange,
            float resolution, int type, String vendor, int version);

    public void sendSensor(int type, int accuracy, int timestamp, float value0, float value1,
            float value2, float value3);

    /** Moves the TV's pointer by the given distance. */
    public void moveRelative(int deltaX, int deltaY);
}
