/*
 * Turns each backend operation the app needs into one HTTP call and delivers the server's reply as
 * a plain string, or for the capture image as a stream. The nested static groups (User, Invite,
 * General, Auth, Reminder) build a URL, a header set and sometimes a form body on the caller's
 * thread, then hand an AsyncTools callback whose background step runs one of the blocking send
 * methods on a fresh ServerApi. Its post-execute step passes the result to an OnFinishedListener.
 * The send methods share the OkHttpClient held by the application object and fold every outcome
 * into one string: the body, or a marker such as "network_error", "network_error_111", "891" or
 * "error". Listeners therefore see those markers in the same channel as real bodies and must check
 * for them before parsing.
 */
package israel14.mobile.server;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.mobile.application.IsraelTvApplication;
import israel14.mobile.models.response.ChannelResponse;
import israel14.mobile.server.model.request.CatListRequest;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.server.model.request.LoadVideoRequest;
import israel14.mobile.server.model.request.RatingRequest;
import israel14.mobile.server.model.request.RegistrationRequest;
import israel14.mobile.server.model.request.SchRequest;
import israel14.mobile.server.model.request.SearchRequest;
import israel14.mobile.server.model.request.SendContactRequest;
import israel14.mobile.server.model.request.VodSubCatRequest;
import israel14.mobile.tools.AsyncTools;
import israel14.mobile.tools.Utility;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so every wrapper can create a throwaway instance per call without losing
 * anything between calls.
 */
@SuppressWarnings("ALL")
public class ServerApi {


    private static final String TAG = "ServerApi";

    /**
     * Header name and value added to every header set the wrappers build; OkHttp matches header
     * names case-insensitively, so the lower-case spelling is equivalent to Content-Type.
     */
    private static final String CONTENT_TYPE = "content-type";
    private static final String CONTENT_TYPE_VALUE = "application/json";
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";
    public static final String CACHE_CONTROL = "cache-control";
    public static final String NO_CACHE = "no-cache";
    public static final String AUTHORIZATION = "authorization";

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Serialises the body into an in-memory okio Buffer and decodes it as UTF-8; a FormBody comes
     * out in its url-encoded form. An IOException is turned into a fixed message instead of
     * propagating.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "can't read body";
        }
    }


    /**
     * Blocking POST used by login, registration, password change and the reminder and position
     * writes. It must run off Android's main thread because execute() waits for the server. It
     * returns "network_error" without any request when the device reports no network, "error" when
     * the call or the body read throws, and otherwise the body, possibly replaced by one of the
     * two markers derived below.
     */
    private String sendPostRequest(Context context, String url,
                                   Headers headers, RequestBody formBody) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            // update headers...
            Headers.Builder builder = headers.newBuilder();
            builder.add("Accept", "application/json");
            // Fingerprint and User-Agent are added only here and in sendGetRequest; the DELETE and
            // stream variants send Accept alone.
            builder.add("X-Fingerprint", Constant.getDeviceUUID(context));
            builder.add("User-Agent", Utility.getDeviceInfo());
            headers = builder.build();
            // The cast requires getApplicationContext() to return the app's own Application
            // subclass; any other Context chain throws ClassCastException here, before a request
            // is made.
            IsraelTvApplication application = (IsraelTvApplication) context
                    .getApplicationContext();
            OkHttpClient client = application.getHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                // A non-2xx status is thrown and caught at once, but response keeps its value, so
                // the error body is still read and returned below just like a success body. Only a
                // failure inside execute() itself leaves response null.
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            try {
                if (response != null) {
                    // string() reads the whole body into memory and can be called only once per
                    // response.
                    String responseString = response.body().string();
                    boolean isNetworkError = false;
                    try {
                        // Example: body {"errorcode":"111"} makes isNetworkError true and the
                        // caller receives "network_error_111"; {"errorcode":"7"} leaves the body
                        // unchanged. A JSON object without "errorcode" makes getString throw,
                        // which falls into the catch with the body untouched.
                        final JSONObject json = new JSONObject(responseString);
                        String errorCode = json.getString("errorcode");
                        isNetworkError = errorCode
                                .equalsIgnoreCase("111");
                    } catch (final JSONException e) {
                        // Reached for any body that is not a JSON object, including JSON arrays
                        // and plain text. The length check keeps charAt(0) from throwing on an
                        // empty body, which is then returned as "".
                        if (responseString.length() > 0) {
                            final char c = responseString.charAt(0);
                            // Only markup is checked. Example: "<html><meta http-equiv=...>"
                            // becomes "891", while "<html>ok</html>" and "[1,2]" are returned as
                            // they are.
                            if (c == '<') {
                                if (responseString.contains("meta") || responseString.contains("Redirect")) {
                                    responseString = "891";
                                }
                            }
                        }

                    }
                    if (isNetworkError) {
                        responseString = "network_error_111";
                    }
                    // Closing releases the connection back to the shared client's pool; every path
                    // that had a response closes it before returning.
                    if (response != null) {
                        response.close();
                    }
                    return responseString;
                }
                // Only reached when response is null, that is, when execute() threw.
                if (response != null) {
                    response.close();
                }
                return "error";
            } catch (final IOException e) {
                if (response != null) {
                    response.close();
                }
                e.printStackTrace();
            }
            return "error";
        }
        return "network_error";
    }

    /**
     * Blocking DELETE used only by Reminder.deleteReminder. Unlike the POST and GET paths it does
     * not check the network first, so being offline surfaces as a failed execute() and the result
     * "error". It adds only the Accept header and returns the raw body without the
     * "network_error_111" or "891" mapping.
     */
    private String sendDeleteRequest(Context context, String url,
                                     Headers headers, RequestBody formBody) {
        // update headers...
        Headers.Builder builder = headers.newBuilder();
        builder.add("Accept", "application/json");
        headers = builder.build();
        IsraelTvApplication application = (IsraelTvApplication) context
                .getApplicationContext();
        OkHttpClient client = application.getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .delete(formBody)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        try {
            if (response != null) {
                // The body is read before close, since a closed response can no longer be read.
                String responseString = response.body().string();
                if (response != null) {
                    response.close();
                }
                return responseString;
            }
            if (response != null) {
                response.close();
            }
            return "error";
        } catch (final IOException e) {
            if (response != null) {
                response.close();
            }
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * Blocking GET behind nearly every wrapper, with the same network check, extra headers and
     * result markers as sendPostRequest. Example: offline gives "network_error", a thrown
     * execute() gives "error", and an HTML redirect page gives "891".
     */
    public String sendGetRequest(Context context, Headers headers,
                                 String url) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            // update headers...
            Headers.Builder builder = headers.newBuilder();
            builder.add("Accept", "application/json");
            builder.add("X-Fingerprint", Constant.getDeviceUUID(context));
            builder.add("User-Agent", Utility.getDeviceInfo());
            headers = builder.build();
            IsraelTvApplication application = (IsraelTvApplication) context
                    .getApplicationContext();
            OkHttpClient client = application.getHttpClient();
            // No method is set on the builder, so OkHttp defaults to GET.
            final Request request = new Request.Builder()
                    .headers(headers)
                    .url(url)
                    .build();


            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            try {
                if (response != null) {
                    String responseString = response.body().string();
                    // Logs the full body at info level under the tag "devoloTest", including any
                    // data the server returns for the account.
                    Log.i("devoloTest", "result: " + responseString);
                    // Closing straight after string() is fine because the body is already held in
                    // responseString; the marker checks below work on that copy.
                    if (response != null) {
                        response.close();
                    }
                    boolean isNetworkError = false;
                    try {
                        final JSONObject json = new JSONObject(responseString);
                        String errorCode = json.getString("errorcode");
                        isNetworkError = errorCode
                                .equalsIgnoreCase("111");
                    } catch (final JSONException e) {
                        // Same rule as in sendPostRequest: only a non-empty body that starts with
                        // '<' and contains "meta" or "Redirect" becomes "891".
                        if (responseString.length() > 0) {
                            final char c = responseString.charAt(0);
                            if (c == '<') {
                                if (responseString.contains("meta") || responseString.contains("Redirect")) {
                                    responseString = "891";
                                }
                            }
                        }

                    }
                    if (isNetworkError) {
                        responseString = "network_error_111";
                    }
                    return responseString;
                }
                if (response != null) {
                    response.close();
                }
                return "error";
            } catch (final IOException e) {
                e.printStackTrace();
                if (response != null) {
                    response.close();
                }
            }
            return "error";
        } else {
            return "network_error";
        }
    }

    /**
     * Blocking GET that hands back the body as a live stream instead of a string. The response is
     * not closed here, so the receiver owns the stream and must close it to free the connection.
     * Results: null when offline, an empty stream when execute() threw, otherwise the body stream
     * even for a non-2xx status. No error-code or markup mapping is applied.
     */
    public InputStream sendGetRequestForStream(Context context, Headers headers,
                                               String url) {
        if (NetworkUtil.checkNetworkAvailable(context)) {
            // update headers...
            Headers.Builder builder = headers.newBuilder();
            builder.add("Accept", "application/json");
            headers = builder.build();
            IsraelTvApplication application = (IsraelTvApplication) context
                    .getApplicationContext();
            OkHttpClient client = application.getHttpClient();
            Request request = new Request.Builder()
                    .headers(headers)
                    .url(url)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                // byteStream() reads lazily from the open connection, so the bytes arrive only as
                // the receiver reads.
                InputStream responseStream = response.body().byteStream();
                // Logs the stream object's toString, not its contents, so nothing is consumed
                // here.
                Log.i("devoloTest", "result: " + responseStream);
                return responseStream;
            } else {
                if (response != null) {
                    response.close();
                }
                // read() returning -1 means end of stream, so a reader sees an empty body rather
                // than null. Null is kept for the offline case alone, which lets a caller tell the
                // two apart.
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return -1;
                    }
                };
            }
        } else {
            return null;
        }
    }

    /**
     * Callback each wrapper invokes from AsyncTools' post-execute step with whatever the
     * background step produced, including the marker strings.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T result);
    }

    /**
     * Wrapper for the LOAD_USER_INFO endpoint.
     */
    public static class User {

        /**
         * HttpUrl.parse returns null for a string that is not an http or https URL, so a malformed
         * constant fails here with a NullPointerException on the caller's thread.
         * addQueryParameter percent-encodes sid; a null sid still builds a URL, with the parameter
         * present but without a value.
         */
        public static void loadUser(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.LOAD_USER_INFO).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            // The boolean is the same flag deleteReminder receives as showLoading. The URL and
            // headers are built before this call and captured by the callback, so only the network
            // work runs in the background.
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

    }

    /**
     * Invite endpoints; every call is a GET with sid in the query string.
     */
    public static class Invite {

        public static void getInviteCode(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.GET_INVITE_CODE).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Sends four query parameters: sid, uniquekey, name and emailto. Each value is
         * percent-encoded by HttpUrl, so spaces or '@' in name or email are safe to pass.
         */
        public static void sendInvite(Context context, String sid, String key, String name, String email, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.SEND_INVITE).newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("uniquekey", key)
                    .addQueryParameter("name", name)
                    .addQueryParameter("emailto", email)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        public static void getListInviteCode(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.GET_LIST_INVITE_CODE).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }


    }

    /**
     * Mostly read calls for channels, schedule, VOD and account data. Several take a request
     * object whose getUrlWithParams builds the full URL from the given base constant.
     */
    public static class General {

        public static void getInvoices(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.INVOICES).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Fetches several channels in one background task, with one sequential GET per id, and
         * delivers parsed objects instead of a string. Example: ids [a, b, c] where b's reply
         * fails to parse yields a list of two entries, in the order a, c. An empty id list sends
         * no request and delivers an empty list.
         */
        public static void getChannelsInfo(Context context, String sid, List<String> channelsIds, OnFinishedListener<List<ChannelResponse>> onFinishedListener) {

            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();

            // false is passed here where most wrappers pass true, as in getChannelInfo,
            // getSystemMsg, checkUpdate and the position writes.
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi serverApi = new ServerApi();
                    String url;
                    List<ChannelResponse> response = new ArrayList<>();
                    Log.i("DevoloNEW", "CHANNELS IDS: " + Arrays.toString(channelsIds.toArray()));
                    Gson gson = new Gson();
                    for (String id : channelsIds) {
                        // The id is concatenated into the path before parsing, so it is not
                        // percent-encoded; an id containing '/' or '?' would change the path or
                        // start the query.
                        url = HttpUrl.parse(ServerConstants.CHANNEL_INFO + "/" + id).newBuilder()
                                .addQueryParameter("sid", sid)
                                .build().toString();
                        try {
                            // The anonymous TypeToken subclass records the target type for Gson.
                            // For a plain class it could be ChannelResponse.class, but the list
                            // type below needs this form because of erasure.
                            Type type = new TypeToken<ChannelResponse>() {
                            }.getType();
                            // A marker such as "error" or "891" is not a JSON object, so Gson
                            // throws a JsonSyntaxException, a subclass of JsonParseException. That
                            // id is then skipped and the loop continues with the next one.
                            response.add(gson.fromJson(serverApi.sendGetRequest(context, headers, url), type));
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is serialised back to JSON because the AsyncCallBack background
                    // step can only return a String; onPostExecute reverses this.
                    return new Gson().toJson(response);
                }

                @Override
                public void onPostExecute(String result) {
                    Log.i("DevoloNEW", "BIG RESPONSE: " + result);
                    // Starts as an empty list so the listener still receives a list when the
                    // round-trip parse throws.
                    List<ChannelResponse> response = new ArrayList<>();
                    Gson gson = new Gson();
                    try {
                        Type type = new TypeToken<List<ChannelResponse>>(){
                        }.getType();
                        response = gson.fromJson(result, type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    onFinishedListener.onFinishedListener(response);
                }
            });
        }

        /**
         * Single-channel variant of getChannelsInfo that returns the raw string, markers included.
         * The same path-segment rule applies to channelId.
         */
        public static void getChannelInfo(Context context, String sid, String channelId, final OnFinishedListener<String> onFinishedListener) {

            final String url = HttpUrl.parse(ServerConstants.CHANNEL_INFO + "/" + channelId).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Takes no sid; isRadio goes into the "isradio" query parameter unchanged.
         */
        public static void getAllChannel(Context context, String isRadio, final OnFinishedListener<String> onFinishedListener) {

            final String url = HttpUrl.parse(ServerConstants.GET_ALL_CHANNEL).newBuilder()
                    .addQueryParameter("isradio", isRadio)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * The URL, including its query, comes entirely from favoriteRequest.getUrlWithParams with
         * FAVORITE as the base.
         */
        public static void favoriteCall(Context context, FavoriteRequest favoriteRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = favoriteRequest.getUrlWithParams(ServerConstants.FAVORITE);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on RATING.
         */
        public static void rating(Context context, RatingRequest ratingRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = ratingRequest.getUrlWithParams(ServerConstants.RATING);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on SEND_MAIN and sent as a GET, so every contact field travels
         * in the query string.
         */
        public static void sendContactUs(Context context, SendContactRequest sendContactRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = sendContactRequest.getUrlWithParams(ServerConstants.SEND_MAIN);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on LOAD_SCH_BY_DATE.
         */
        public static void loadSchByDate(Context context, SchRequest schRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = schRequest.getUrlWithParams(ServerConstants.LOAD_SCH_BY_DATE);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * The newBuilder().build() round trip adds no parameters; it only parses and normalises
         * the constant, failing with NullPointerException if it is not a valid URL.
         */
        public static void getSystemMsg(Context context, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.GET_NOTICE).newBuilder()
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on SEARCH.
         */
        public static void search(Context context, SearchRequest searchRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = searchRequest.getUrlWithParams(ServerConstants.SEARCH);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Four query parameters: sid, tostar, channel and rdatetime. All are passed as given and
         * percent-encoded by HttpUrl.
         */
        public static void starRecord(Context context, String sid, String tostar, String channel, String rdatetime, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.START_RECORD).newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("tostar", tostar)
                    .addQueryParameter("channel", channel)
                    .addQueryParameter("rdatetime", rdatetime)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Five query parameters, among them cookiekey, which loadVod and login also send.
         */
        public static void loadScheduleSingleVideo(Context context, String sid, String channel, String day, String time, String cookieKey, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.LOAD_SCH_SINGLE_VIDEO).newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("channel", channel)
                    .addQueryParameter("day", day)
                    .addQueryParameter("time", time)
                    .addQueryParameter("cookiekey", cookieKey)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Only channel is sent; there is no sid.
         */
        public static void weekday(Context context, String channel, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.WEEKDAY).newBuilder()
                    .addQueryParameter("channel", channel)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * GET with no parameters and no sid.
         */
        public static void proxyCheck(Context context, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.PROXY_CHECK).newBuilder()
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * The only wrapper that delivers a stream. It uses AsyncTools.asyncList with a typed
         * callback because AsyncCallBack carries Strings only. The listener receives null when
         * offline or an empty stream when the call failed, and it owns closing the stream.
         */
        public static void refreshCapture(Context context, String sid, final OnFinishedListener<InputStream> onFinishedListener) {

            final String url = HttpUrl.parse(ServerConstants.CAPTURE).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.asyncList(context, true, new AsyncTools.AsyncCustom<InputStream>() {
                @Override
                public InputStream doInBackgroundCallback() {
                    return new ServerApi().sendGetRequestForStream(context, headers, url);
                }

                @Override
                public void onPostExecute(InputStream result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on CAT_LIST.
         */
        public static void getCatList(Context context, CatListRequest catListRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = catListRequest.getUrlWithParams(ServerConstants.CAT_LIST);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on LOAD_VIDEO.
         */
        public static void loadVideo(Context context, LoadVideoRequest loadVideoRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = loadVideoRequest.getUrlWithParams(ServerConstants.LOAD_VIDEO);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Sends the email address as a query parameter on a GET.
         */
        public static void resendEmail(Context context, String email, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.RESEND_EMAIL).newBuilder()
                    .addQueryParameter("email", email)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Sends sid, vodid and cookiekey; loadVod2 below is the same call without cookiekey,
         * against LOAD_VOD2.
         */
        public static void loadVod(Context context, String sid, String vodid, String cookieKey, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.LOAD_VOD).newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("vodid", vodid)
                    .addQueryParameter("cookiekey", cookieKey)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        public static void loadVod2(Context context, String sid, String vodid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.LOAD_VOD2).newBuilder()
                    .addQueryParameter("sid", sid)
                    .addQueryParameter("vodid", vodid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Only sid is sent.
         */
        public static void vodNew(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.VOD_NEW).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Sends a new random UUID as sid on every call, so no two calls build the same URL.
         * Example: two calls give ...?sid=<uuid1> and ...?sid=<uuid2>.
         */
        public static void vodCatMain(Context context, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.VOD_CAT_MAIN).newBuilder()
                    .addQueryParameter("sid", UUID.randomUUID().toString())
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Built by getUrlWithParams on VOD_SUB_CAT.
         */
        public static void vodSubCat(Context context, VodSubCatRequest vodSubCatRequest, final OnFinishedListener<String> onFinishedListener) {
            final String url = vodSubCatRequest.getUrlWithParams(ServerConstants.VOD_SUB_CAT);
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

    }

    /**
     * Same wrapper pattern. Login, registration, password change and the reminder and position
     * writes use POST; the other calls use GET.
     */
    public static class Auth {

        /**
         * User name, password and cookiekey go in a form-encoded POST body, not the URL. OkHttp
         * replaces the JSON content-type header with the form body's own type when the request is
         * sent. FormBody.Builder.add rejects null values, so a null argument throws on the
         * caller's thread before any task starts.
         */
        public static void login(Context context, String user, String password, String cookieKey, final OnFinishedListener<String> onFinishedListener) {

            final RequestBody formBody = new FormBody.Builder()
                    .add("user", user)
                    .add("pass", password)
                    .add("cookiekey", cookieKey)
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // LOGIN is passed straight as the URL string with no HttpUrl parsing or query
                    // parameters.
                    return new ServerApi().sendPostRequest(context, ServerConstants.LOGIN, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * All eleven fields are read on the caller's thread when the body is built, so each must
         * be non-null at call time; later changes to registrationRequest do not affect the
         * request.
         */
        public static void registration(Context context, RegistrationRequest registrationRequest, final OnFinishedListener<String> onFinishedListener) {

            // Every field travels in a form-encoded POST body, as in login, so the password is
            // never part of the URL.
            final RequestBody formBody = new FormBody.Builder()
                    .add("name", registrationRequest.name)
                    .add("email", registrationRequest.email)
                    .add("reemail", registrationRequest.reEmail)
                    .add("password", registrationRequest.password)
                    .add("repassword", registrationRequest.rePassword)
                    .add("phonearea", registrationRequest.phoneArea)
                    .add("phone", registrationRequest.phone)
                    .add("referral", registrationRequest.referral)
                    .add("cookiekey", registrationRequest.cookieKey)
                    .add("captcha", registrationRequest.captcha)
                    .add("sid", registrationRequest.sid)
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, ServerConstants.REGISTRATION, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Sends only id as a query parameter on a GET.
         */
        public static void verify(Context context, String id, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.VERIFY).newBuilder()
                    .addQueryParameter("id", id)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * sid goes into the form body here, whereas the reminder writes put it in the query
         * string.
         */
        public static void changePassword(Context context, String sid, String oldPass, String newPass, final OnFinishedListener<String> onFinishedListener) {

            final RequestBody formBody = new FormBody.Builder()
                    .add("sid", sid)
                    .add("oldpassword", oldPass)
                    .add("newpassword", newPass)
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    // The result is whatever sendPostRequest produced, so the listener must handle
                    // "network_error" and the other markers as well as the server's reply.
                    return new ServerApi().sendPostRequest(context, ServerConstants.CHANGE_PASSWORD, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * The email address goes into the query string of a GET.
         */
        public static void forgotPassword(Context context, String email, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.FORGOT_PASSWORD).newBuilder()
                    .addQueryParameter("email", email)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Adds a random "r" parameter so each check uses a fresh URL, and passes false as the
         * flag. Unlike the other wrappers the url local is not declared final, which is allowed
         * because it is never reassigned.
         */
        public static void checkUpdate(Context context, final OnFinishedListener<String> onFinishedListener) {

            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            String url = HttpUrl.parse(ServerConstants.CHECK_UPDATE_VERSION).newBuilder()
                    .addQueryParameter("r", UUID.randomUUID().toString())
                    .build().toString();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

    }

    /**
     * Reminder and playback-position calls against two resource paths. Reads use GET, writes use
     * POST, and removal uses DELETE with the key in the path.
     */
    public static class Reminder {

        /**
         * GET on the REMINDER collection for this sid.
         */
        public static void getReminders(Context context, String sid, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.REMINDER).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * POSTs to the same REMINDER URL that getReminders reads. sid stays in the query string
         * while channel and rdatetime go in the form body.
         */
        public static void addReminder(Context context, String sid, String channel, String date, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.REMINDER).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final RequestBody formBody = new FormBody.Builder()
                    .add("channel", channel)
                    .add("rdatetime", date)
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * channel and date become path segments by concatenation, so both must be free of '/', '?'
         * and '#' to address the intended reminder. showLoading is passed straight through. The
         * call goes through sendDeleteRequest, so offline produces "error" rather than
         * "network_error".
         */
        public static void deleteReminder(Context context, boolean showLoading, String sid, String channel, String date, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.REMINDER + "/" + channel + "/" + date).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            // An empty form body, as sendDeleteRequest hands it to OkHttp's delete(body).
            final RequestBody formBody = new FormBody.Builder()
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, showLoading, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendDeleteRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Reads the stored position for one VOD item; vodId is a path segment under
         * VOD_TIME_REMINDER and is not encoded.
         */
        public static void getVodTime(Context context, String sid, String vodId, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.VOD_TIME_REMINDER + "/" + vodId).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Writes the position for the same URL getVodTime reads, as a form field named "position".
         * Passing false means no indicator, as for setRecordTime.
         */
        public static void setVodTime(Context context, String sid, String vodId, String pos, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.VOD_TIME_REMINDER + "/" + vodId).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final RequestBody formBody = new FormBody.Builder()
                    .add("position", pos)
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

        /**
         * Same position write keyed by channel and time path segments under RECORD_TIME_REMINDER.
         * Both segments are concatenated without encoding, so they must be path-safe.
         */
        public static void setRecordTime(Context context, String sid, String channel, String time, String pos, final OnFinishedListener<String> onFinishedListener) {
            final String url = HttpUrl.parse(ServerConstants.RECORD_TIME_REMINDER + "/" + channel + "/" + time).newBuilder()
                    .addQueryParameter("sid", sid)
                    .build().toString();
            final RequestBody formBody = new FormBody.Builder()
                    .add("position", pos)
                    .build();
            final Headers headers = new Headers.Builder()
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    return new ServerApi().sendPostRequest(context, url, headers, formBody);
                }

                @Override
                public void onPostExecute(String result) {
                    onFinishedListener.onFinishedListener(result);
                }
            });
        }

    }

}
