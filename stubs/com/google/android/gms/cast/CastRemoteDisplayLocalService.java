// Stands in for the Google Cast SDK's CastRemoteDisplayLocalService, with the package-visible
// members that DelayedStartCheck and StopDisplayCompleteListener use: a service that stops itself
// when it was created but not started, and that holds the virtual display shown on the receiver.
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public abstract class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplayLocalService";

    // Set once the service has been started.
    boolean zzcd;
    WeakReference<Callbacks> zzbs = new WeakReference<>(null);
    private VirtualDisplay mVirtualDisplay;

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler(getMainLooper()).postDelayed(new DelayedStartCheck(this), 100);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        zzcd = true;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void zzd(String message) {
        Log.d(TAG, message);
    }

    void zze(String message) {
        Log.e(TAG, message);
    }

    // Releases the display in use and keeps the given one in its place.
    static void zza(CastRemoteDisplayLocalService service, VirtualDisplay display) {
        if (service.mVirtualDisplay != null) {
            service.mVirtualDisplay.release();
        }
        service.mVirtualDisplay = display;
    }
}
