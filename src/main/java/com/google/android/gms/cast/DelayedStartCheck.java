package com.google.android.gms.cast;

/**
 * Reads the flag only when run, so a start recorded before this point keeps the service running.
 */
final class DelayedStartCheck implements Runnable {
    private final CastRemoteDisplayLocalService service;

    DelayedStartCheck(CastRemoteDisplayLocalService svc) {
        this.service = svc;
    }

    @Override
    public final void run() {
        // If the service has not been started by now, stop it.
        service.zzd("onCreate after delay. The local service been started: " + service.zzcd);

        if (!service.zzcd) {
            service.zze("The local service has not been been started, stopping it");
            service.stopSelf();
        }
    }
}
