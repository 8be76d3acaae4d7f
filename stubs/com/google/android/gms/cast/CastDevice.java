// Stands in for the Google Cast SDK's CastDevice. The SDK builds these from discovered routes;
// with no discovery here, a test builds one with the public constructor.
package com.google.android.gms.cast;

public class CastDevice {
    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
