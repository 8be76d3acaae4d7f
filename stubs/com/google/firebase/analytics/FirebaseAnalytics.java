// Stands in for Firebase's FirebaseAnalytics. Events would be uploaded to Google's servers, which
// cannot be reached here, so they are written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + ": " + params);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String DESTINATION = "destination";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
