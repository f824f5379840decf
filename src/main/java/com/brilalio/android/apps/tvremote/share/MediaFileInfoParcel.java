package com.brilalio.android.apps.tvremote.share;

/**
 * A media file of a browsed server, as DlnaCallBack.onBrowseCompleted hands them on. Nothing
 * browses yet, so it carries nothing.
 */
public class MediaFileInfoParcel {
}
