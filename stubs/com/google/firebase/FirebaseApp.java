// Stands in for Firebase's FirebaseApp: the default app, created once. There are no Google servers
// to reach here, so it holds no options.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefaultApp == null) {
            sDefaultApp = new FirebaseApp();
        }
        return sDefaultApp;
    }
}
