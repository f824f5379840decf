/*
 * Pairs a renderer's display name with its USN; the share code compares devices only by Usn.
 */
package com.brilalio.android.apps.tvremote.share;

/**
 * A DLNA device found by search: its friendly name, and the USN that tells it apart from the
 * others.
 */
public class DlnaDeviceInfo {
    public String Name;
    final String Usn;

    DlnaDeviceInfo(String name, String usn) {
        Name = name;
        Usn = usn;
    }
}
