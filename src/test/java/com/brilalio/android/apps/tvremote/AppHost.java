/*
 * Test helpers that make Robolectric's shadows present the phone as connected to Wi-Fi and make
 * CoreService bindable. Each helper returns the created service so that tests can configure it.
 * phoneOnWifi sets the network and DHCP state first and binds last, so that state is already in
 * place when the service is created.
 */
package com.brilalio.android.apps.tvremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part that Android plays for the app: the phone's Wi-Fi (127.0.0.1, mask 255.0.0.0,
 * so that probes reach the stand-ins on this machine) and the binding of CoreService.
 */
public final class AppHost {
    /**
     * The private constructor leaves only the static helpers in use.
     */
    private AppHost() {
    }

    /** Wi-Fi connected at 127.0.0.1/8, CoreService bindable; returns the bound service. */
    public static CoreService phoneOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        // The same connected Wi-Fi info is set both as the TYPE_WIFI network and as the active
        // one, so lookups by type and by active network agree.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, stored little-endian as Android does
        dhcp.netmask = 0x000000ff;   // 255.0.0.0
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(dhcp);
        return bindCoreService();
    }

    /** What Android does on bindService: creates CoreService and hands its binder to the caller. */
    public static CoreService bindCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate.
        CoreService service = Robolectric.setupService(CoreService.class);
        // Binds to this component that are requested afterwards receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), service.onBind(null));
        return service;
    }
}
