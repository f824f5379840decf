/*
 * Declares the callbacks through which the sharing code reports back. DmsCallBack carries the
 * integer result of the media server's name, start and stop requests. DlnaCallBack carries browse
 * results, a lost server or renderer, renderer action answers and the playback position.
 * setCallBack installs the one DlnaCallBack, and getSelectedRender reports the current renderer.
 */
package com.brilalio.android.apps.tvremote.share;

import java.util.List;

/**
 * The media-sharing side of the app: the phone's media server (DMS) and the DLNA renderers (TVs)
 * that can play what it shares.
 */
public interface SimplyShareInterface {
    /** Answers to the media server requests; result 0 is success. */
    public interface DmsCallBack {
        public void setServerNameReturned(int result);
        public void startServerReturned(int result);
        public void stopServerReturned(int result);
    }

    /** DLNA events; they may arrive on any thread. */
    public interface DlnaCallBack {
        public void onBrowseCompleted(List<MediaFileInfoParcel> result);
        public void onBrowseError();
        public void onSelectedServerLost();
        public void onSelectedRenderLost();
        public void onRenderActionReturned(int actionType, int value);
        public void onGetPositionReturn(String duration, String position, int status);
    }

    public void setCallBack(DlnaCallBack callBack);

    /** The renderer the shared media plays on, or null when none is selected. */
    public DlnaDeviceInfo getSelectedRender();
}
