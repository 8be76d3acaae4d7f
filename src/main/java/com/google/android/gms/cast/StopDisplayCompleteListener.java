/*
 * Reacts to the completion of the task that stops the remote display: a failed task is logged and
 * reported as an error status to the service's callbacks if any are set, while a successful one is
 * only logged.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Handles the result of stopping the remote display
final class StopDisplayCompleteListener implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    StopDisplayCompleteListener(CastRemoteDisplayLocalService svc) {
        this.service = svc;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            service.zzd("Unable to stop the remote display, result unsuccessful");
            // Report the error to the callbacks, if they are still set.
            CastRemoteDisplayLocalService.Callbacks cb = service.zzbs.get();
            if (cb != null)
                cb.onRemoteDisplaySessionError(
                        new Status(2202));
        }
        else
            service.zzd("remote display stopped");
        // Reached after either branch, so the service's zza step with null runs whether or not the
        // stop succeeded.
        CastRemoteDisplayLocalService.zza(this.service, null);
    }
}
