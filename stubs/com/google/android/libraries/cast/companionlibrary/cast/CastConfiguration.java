// Stands in for the Cast Companion Library's CastConfiguration: the receiver application id. The
// stand-in shows no notification, lock screen or captions, and its sessions end only through
// disconnect(), which leaves none to reconnect, so the builder's switches for those set nothing.
package com.google.android.libraries.cast.companionlibrary.cast;

public class CastConfiguration {
    private final String mApplicationId;

    CastConfiguration(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public static class Builder {
        private final String mApplicationId;

        public Builder(String applicationId) {
            mApplicationId = applicationId;
        }

        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder enableCaptionManagement() {
            return this;
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder enableNotification() {
            return this;
        }

        public Builder addNotificationAction(int actionType, boolean showInCompatView) {
            return this;
        }

        public Builder enableDebug() {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(mApplicationId);
        }
    }
}
