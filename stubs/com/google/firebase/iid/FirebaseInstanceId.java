// Stands in for Firebase's FirebaseInstanceId. A token is issued by Google's servers, which cannot
// be reached here, so the request fails as it does when the service is not available.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
