package com.brilalio.android.apps.tvremote.share;

import android.content.Context;

// SKELETON: to be written for real.
public class SimplyShareImpl implements SimplyShareInterface {
    public SimplyShareImpl(Context context) { }
    public void setCallBack(DlnaCallBack callBack) { }
    public DlnaDeviceInfo getSelectedRender() { return null; }
    public void setDmsCallBack(DmsCallBack callBack) { }
    public void startServer() { }
    public void stopServer() { }
    public boolean getServerActioning() { return false; }
    public boolean getSettingServerName() { return false; }
    public void exit() { }
}
