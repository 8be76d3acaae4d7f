/*
 * Times each OkHttp call: callStart stores a nanoTime stamp keyed by the Call, and callEnd or
 * callFailed removes that stamp and logs the elapsed milliseconds.
 */
package israel14.mobile.tools;

import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs how long each call took. One listener serves every call of its client, so start times are
 * kept per call.
 */
public class OkHttpEventListener extends EventListener {

    private static final String TAG = "OkHttpEvent";

    /**
     * A concurrent map, because calls on one client can start and end on different threads; each
     * entry is dropped when its call ends or fails.
     */
    private final Map<Call, Long> startTimes = new ConcurrentHashMap<>();

    @Override
    public void callStart(Call call) {
        startTimes.put(call, System.nanoTime());
        Log.d(TAG, "callStart " + call.request().url());
    }

    @Override
    public void callEnd(Call call) {
        Log.d(TAG, "callEnd " + call.request().url() + " (" + elapsedMs(call) + "ms)");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        Log.d(TAG, "callFailed " + call.request().url() + " (" + elapsedMs(call) + "ms): " + ioe);
    }

    private long elapsedMs(Call call) {
        Long start = startTimes.remove(call);
        // A call with no stored start gives -1; integer division drops the remainder, e.g.
        // 2,500,000 ns logs as 2 ms.
        return start == null ? -1 : (System.nanoTime() - start) / 1000000;
    }
}
