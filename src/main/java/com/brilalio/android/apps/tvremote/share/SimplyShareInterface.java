package com.brilalio.android.apps.tvremote.share;

import java.util.List;

// SKELETON: to be written for real.
public interface SimplyShareInterface {
    public interface DmsCallBack {
        public void setServerNameReturned(int result);
        public void startServerReturned(int result);
        public void stopServerReturned(int result);
    }
    public interface DlnaCallBack {
        public void onBrowseCompleted(List<MediaFileInfoParcel> result);
        public void onBrowseError();
        public void onSelectedServerLost();
        public void onSelectedRenderLost();
        public void onRenderActionReturned(int actionType, int value);
        public void onGetPositionReturn(String duration, String position, int status);
    }
    public void setCallBack(DlnaCallBack callBack);
    public DlnaDeviceInfo getSelectedRender();
}
