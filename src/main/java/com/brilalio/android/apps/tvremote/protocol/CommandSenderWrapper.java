/*
 * Gives callers one fixed ICommandSender while the real connection behind it can change or
 * disappear. setSender swaps the target. Each method reads the field once into a local before
 * testing and calling it, so a setSender(null) on another thread cannot clear it between the check
 * and the call.
 */
package com.brilalio.android.apps.tvremote.protocol;

import com.google.anymote.Key;

/**
 * Forwards every command to the current sender. While no sender is set (disconnected) the
 * commands are dropped.
 */
public class CommandSenderWrapper implements ICommandSender {
    /**
     * The field is volatile, so a sender set on one thread is seen by commands issued from another
     * thread without locking.
     */
    private volatile ICommandSender mSender;

    public void setSender(ICommandSender sender) {
        mSender = sender;
    }

    public void keyPress(Key.Code keycode) {
        // Reading the field a second time for the call could return null if the connection dropped
        // after the check.
        ICommandSender sender = mSender;
        if (sender != null) sender.keyPress(keycode);
    }

    public void key(Key.Code keycode, Key.Action action) {
        ICommandSender sender = mSender;
        if (sender != null) sender.key(keycode, action);
    }

    public void string(String text) {
        ICommandSender sender = mSender;
        if (sender != null) sender.string(text);
    }

    public void sendData(String type, String data) {
        ICommandSender sender = mSender;
        if (sender != null) sender.sendData(type, data);
    }

    public void ambilightSwitcher(int type, int value) {
        ICommandSender sender = mSender;
        if (sender != null) sender.ambilightSwitcher(type, value);
    }

    public void sendSensorList(int minDelay, String name, float power, float maximumRange,
            float resolution, int type, String vendor, int version) {
        ICommandSender sender = mSender;
        if (sender != null) {
            sender.sendSensorList(minDelay, name, power, maximumRange, resolution, type, vendor, version);
        }
    }

    public void sendSensor(int type, int accuracy, int timestamp, float value0, float value1,
            float value2, float value3) {
        ICommandSender sender = mSender;
        if (sender != null) sender.sendSensor(type, accuracy, timestamp, value0, value1, value2, value3);
    }

    public void moveRelative(int deltaX, int deltaY) {
        ICommandSender sender = mSender;
        if (sender != null) sender.moveRelative(deltaX, deltaY);
    }
}
