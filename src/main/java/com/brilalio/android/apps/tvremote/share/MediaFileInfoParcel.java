package com.brilalio.android.apps.tvremote.share;

// SKELETON: to be written for real.
public class MediaFileInfoParcel {
}
