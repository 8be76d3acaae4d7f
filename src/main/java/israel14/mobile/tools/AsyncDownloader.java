package israel14.mobile.tools;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads url into destPath off the main thread, with the progress HUD over the activity, and
 * reports success on the main thread.
 */
public class AsyncDownloader {

    public interface OnFinishedListener {
        void onFinishedListener(boolean success);
    }

    private final Activity activity;
    private final String destPath;
    private final String url;
    private final OnFinishedListener onFinishedListener;

    public AsyncDownloader(Activity activity, String destPath, String url, OnFinishedListener onFinishedListener) {
        this.activity = activity;
        this.destPath = destPath;
        this.url = url;
        this.onFinishedListener = onFinishedListener;
    }

    public void execute() {
        AsyncTools.asyncList(activity, true, new AsyncTools.AsyncCustom<Boolean>() {
            @Override
            public Boolean doInBackgroundCallback() {
                return download();
            }

            @Override
            public void onPostExecute(Boolean success) {
                onFinishedListener.onFinishedListener(success);
            }
        });
    }

    /**
     * A failed response, an unusable url (Request.Builder throws IllegalArgumentException) or a
     * write error all count as a failure.
     */
    private boolean download() {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(destPath)))) {
                sink.writeAll(response.body().source());
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
