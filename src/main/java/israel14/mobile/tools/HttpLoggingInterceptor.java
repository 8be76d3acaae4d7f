/*
 * Runs as an OkHttp interceptor. NONE passes the call straight through. BASIC logs the request
 * line, and the status line with its elapsed time. HEADERS adds both header sets, and BODY adds
 * both bodies. A failed call is logged and its exception rethrown unchanged.
 */
package israel14.mobile.tools;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its response at the chosen level. The response body is read through
 * peekBody, so the caller still gets it whole.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private static final String TAG = "OkHttp";
    /**
     * Caps the logged response body at 64 KiB. peekBody copies at most this many bytes and leaves
     * the real body unread.
     */
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    /**
     * Volatile, so a setLevel call on another thread is seen by the next call.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Reads the level into a local once, so a change made mid-call cannot mix levels within
        // one request's log.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) {
            logHeaders(request.headers());
        }
        if (level == Level.BODY && request.body() != null) {
            // Copies the whole request body into a buffer and decodes it as UTF-8 for the log.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readUtf8());
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Converts nanoseconds to milliseconds by integer division, so 250,400,000 ns logs as
        // 250ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000;

        // response.request() is the request that produced this response, so its URL can differ
        // from the one logged above if a later stage followed a redirect.
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (level != Level.BASIC) {
            logHeaders(response.headers());
        }
        if (level == Level.BODY && response.body() != null) {
            Log.d(TAG, response.peekBody(MAX_LOGGED_BODY).string());
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }
}
