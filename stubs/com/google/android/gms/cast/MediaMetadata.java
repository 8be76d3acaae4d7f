// Stands in for the Google Cast SDK's MediaMetadata: a media type and its string fields.
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mMediaType;
    private final Bundle mFields = new Bundle();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void putString(String key, String value) {
        mFields.putString(key, value);
    }

    public String getString(String key) {
        return mFields.getString(key);
    }
}
