// Stands in for the Google Cast SDK's ApplicationMetadata: the receiver application that was connected.
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String mApplicationId;

    public ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }
}
