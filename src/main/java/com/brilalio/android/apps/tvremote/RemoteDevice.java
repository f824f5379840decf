/*
 * Holds one discovered TV as an immutable value and passes it between Android components as a
 * Parcelable. Two devices are equal only when name, port and address all match, while sameTo
 * matches by name alone, so a TV that comes back on a new address still counts as the same TV. The
 * parcel holds name, raw address bytes, port and version in that order, and createFromParcel reads
 * them back in that same order.
 */
package com.brilalio.android.apps.tvremote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A TV found on the network: its name, address, command port and software version.
 */
public final class RemoteDevice implements Parcelable {
    private static final String TAG = "RemoteDevice";

    private final String mName;
    private final InetAddress mAddress;
    private final int mPort;
    private final String mVersion;

    public RemoteDevice(String name, InetAddress address, int port, String version) {
        mName = name;
        mAddress = address;
        mPort = port;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public InetAddress getAddress() {
        return mAddress;
    }

    public int getPort() {
        return mPort;
    }

    public String getVersion() {
        return mVersion;
    }

    public void description() {
        Log.v(TAG, "device name=" + mName + " address=" + mAddress + " port=" + mPort
                + " version=" + mVersion);
    }

    /** Same name, address and port. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RemoteDevice)) {
            return false;
        }
        RemoteDevice other = (RemoteDevice) obj;
        return sameTo(other) && mPort == other.mPort
                && (mAddress == null ? other.mAddress == null : mAddress.equals(other.mAddress));
    }

    @Override
    public int hashCode() {
        // Only name and port feed the hash. Devices that are equal always share both, so the hash
        // agrees with equals even though the address is left out.
        return (mName == null ? 0 : mName.hashCode()) * 31 + mPort;
    }

    /** Same name, wherever the device now is. */
    public boolean sameTo(RemoteDevice other) {
        return other != null && (mName == null ? other.mName == null : mName.equals(other.mName));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mName);
        // Only the raw address bytes are written, with no host name, so createFromParcel rebuilds
        // the address without a name lookup.
        parcel.writeByteArray(mAddress.getAddress());
        parcel.writeInt(mPort);
        parcel.writeString(mVersion);
    }

    public static final Parcelable.Creator<RemoteDevice> CREATOR = new Parcelable.Creator<RemoteDevice>() {
        public RemoteDevice createFromParcel(Parcel parcel) {
            String name = parcel.readString();
            InetAddress address;
            try {
                address = InetAddress.getByAddress(parcel.createByteArray());
            } catch (UnknownHostException e) {
                // getByAddress throws only for a byte array whose length is illegal. The Creator
                // cannot declare a checked exception, so it is rethrown as an unchecked one.
                throw new IllegalArgumentException(e);
            }
            // Java evaluates arguments from left to right, so readInt runs before readString,
            // which matches the parcel's port-then-version order.
            return new RemoteDevice(name, address, parcel.readInt(), parcel.readString());
        }

        public RemoteDevice[] newArray(int size) {
            return new RemoteDevice[size];
        }
    };
}
