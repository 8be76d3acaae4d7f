// Stands in for the Google Cast SDK's MediaInfo: what is sent to a receiver to load.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private MediaMetadata mMetadata;
    private int mStreamType;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        /**
         * build() checks nothing here; the Cast SDK's build() throws IllegalArgumentException for
         * a missing content ID or content type, or an invalid stream type.
         */
        public MediaInfo build() {
            return mInfo;
        }
    }
}
