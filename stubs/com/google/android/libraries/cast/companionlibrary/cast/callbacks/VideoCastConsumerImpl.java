// Stands in for the Cast Companion Library's VideoCastConsumerImpl: the callbacks VideoCastManager
// makes, as no-ops to override.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

public class VideoCastConsumerImpl {

    public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onMediaLoadResult(int statusCode) {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onDisconnected() {
    }
}
