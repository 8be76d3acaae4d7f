// Stands in for the Cast Companion Library's VideoCastManager. No cast devices are discovered here:
// a device is connected only through connectDevice(CastDevice), e.g. by a test, and the receiver is
// kept as the loaded MediaInfo, its player state and stream position. Consumers are called back on
// the calling thread, as the library calls them on the main thread.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoCastManager {
    private static VideoCastManager sInstance;

    private final String mApplicationId;
    private final Set<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArraySet<>();
    private CastDevice mDevice;
    private MediaInfo mMediaInfo;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private long mDuration;
    // The stream position at mPositionTime (elapsed realtime); it runs on from there while playing.
    private long mPosition;
    private long mPositionTime;

    private VideoCastManager(CastConfiguration configuration) {
        mApplicationId = configuration.getApplicationId();
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(configuration);
        }
        return sInstance;
    }

    public static VideoCastManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("VideoCastManager is not initialized");
        }
        return sInstance;
    }

    /**
     * Selects the device and connects the receiver application to it, calling the consumers back
     * as the library does once the user picks a device.
     */
    public void connectDevice(CastDevice device) {
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onDeviceSelected(device, null);
        }
        mDevice = device;
        String sessionId = UUID.randomUUID().toString();
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onApplicationConnected(new ApplicationMetadata(mApplicationId), sessionId, true);
        }
    }

    /**
     * The receiver's report of the loaded media's duration, which it learns from the stream; until
     * then the duration is unknown (-1).
     */
    public void updateMediaDuration(long duration) {
        mDuration = duration;
        notifyStatusUpdated();
    }

    public void disconnect() {
        if (mDevice == null) {
            return;
        }
        mDevice = null;
        mMediaInfo = null;
        mState = MediaStatus.PLAYER_STATE_IDLE;
        mDuration = 0;
        setPosition(0);
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onDisconnected();
        }
    }

    // Sessions end only through disconnect(), which forgets them, so none is left to rejoin.
    public void reconnectSessionIfPossible() {
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    // Connecting is done at once here, so it is never under way.
    public boolean isConnecting() {
        return false;
    }

    public String getDeviceName() {
        return mDevice == null ? null : mDevice.getFriendlyName();
    }

    // The library counts visible screens to run device discovery and its notification; the
    // stand-in has neither.
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    // The stand-in has no routes for the button to offer; devices come through connectDevice.
    public void addMediaRouterButton(MediaRouteButton button) {
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.add(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mMediaInfo = media;
        mDuration = -1;
        setPosition(position);
        mState = autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onMediaLoadResult(CommonStatusCodes.SUCCESS);
        }
        notifyStatusUpdated();
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaInfo;
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        setPlaying(true);
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        setPlaying(false);
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mMediaInfo == null) {
            return;
        }
        setPosition(position);
        notifyStatusUpdated();
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaInfo != null;
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public int getPlaybackStatus() {
        return mState;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return currentPosition();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mDuration;
    }

    private void setPlaying(boolean playing) throws NoConnectionException {
        checkConnectivity();
        if (mMediaInfo == null) {
            return;
        }
        setPosition(currentPosition());
        mState = playing ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        notifyStatusUpdated();
    }

    private long currentPosition() {
        long position = mPosition;
        if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionTime;
        }
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    private void setPosition(long position) {
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
    }

    private void notifyStatusUpdated() {
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onRemoteMediaPlayerStatusUpdated();
        }
    }

    private void checkConnectivity() throws NoConnectionException {
        if (mDevice == null) {
            throw new NoConnectionException();
        }
    }
}
