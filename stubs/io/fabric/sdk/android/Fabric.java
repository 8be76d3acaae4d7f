// Stands in for Fabric, which starts kits such as Crashlytics. The kits report to Fabric's servers,
// which cannot be reached here, so none is started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sSingleton;

    public static synchronized Fabric with(Fabric fabric) {
        if (sSingleton == null) {
            sSingleton = fabric;
        }
        return sSingleton;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
