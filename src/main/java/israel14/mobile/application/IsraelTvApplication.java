/*
 * Process-wide application object: in onCreate it publishes itself through a static accessor,
 * registers the notification channel and registers a connectivity broadcast receiver. It also
 * provides helpers used elsewhere for wiping local app data and for building the OkHttp client.
 * getInstance returns null until onCreate has run. getHttpClient builds TLS settings from the
 * platform trust store, attaches an event listener, and adds body-level logging only for
 * debuggable builds.
 */
package israel14.mobile.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import israel14.mobile.tools.HttpLoggingInterceptor;
import israel14.mobile.tools.OkHttpEventListener;
import israel14.mobile.utils.ConnectivityReceiver;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class IsraelTvApplication extends MultiDexApplication {
    /**
     * Channel ID that notifications posted by this app must use on API 26 and later;
     * createNotificationChannel registers the channel under this value.
     */
    public static final String CHANNEL_ID = "default";

    private static IsraelTvApplication instance;

    public static IsraelTvApplication getInstance() {
        return instance;
    }

    /**
     * Recursively deletes the files under dir and returns true only if every file deletion below
     * it succeeded; a null dir or an empty directory yields true. For a directory only its
     * contents reach File.delete, and the directory entry itself is left in place. Example: a
     * folder holding a and b where b fails gives true, then false, so the result is false.
     */
    public static boolean deleteFile(File dir) {
        boolean deletedAll = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    Boolean deleted_tmp = deleteFile(new File(dir, children[i]));
                    // Once any child fails, deletedAll stays false even if later children succeed,
                    // but the loop still tries every child.
                    if (deleted_tmp && deletedAll)
                        deletedAll = true;
                    else
                        deletedAll = false;
                }
            } else
                deletedAll = dir.delete();
        }
        return deletedAll;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object for the rest of the process lifetime.
        instance = this;
        createNotificationChannel();
        // Network changes reach the player on screen (ConnectivityReceiver.callbackobj).
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // only device with android api>=26 need this channel
            // IMPORTANCE_LOW together with a null sound keeps notifications on this channel
            // silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "StreamApp", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Deletes every top-level entry in the app's data directory, which is the parent of the cache
     * dir, except the entry named lib.
     */
    public void clearApplicationData() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // lib is the only exclusion, so any cache, shared_prefs, databases or files
                // folders present are removed as well.
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Holds the most recently built client; each getHttpClient call builds and stores a new one
     * rather than reusing this one.
     */
    private okhttp3.OkHttpClient httpClient = null;

    public okhttp3.OkHttpClient getHttpClient() {

        try {
            // Asks Google Play services to update the device's security provider before any TLS
            // objects are created; if that fails, the exception is printed and the client is still
            // built with whatever provider is installed.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Use the platform's default trust managers
        TrustManager[] trustManagers = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default CA
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is presented; trust decisions come from
            // the default trust managers obtained above.
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new okhttp3.OkHttpClient().newBuilder()
                .eventListener(new OkHttpEventListener())
                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
        // Body logging is attached only when the installed build has FLAG_DEBUGGABLE set, so other
        // builds send no request or response bodies to the logger.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            builder.addInterceptor(logging);
        }
        httpClient = builder.build();
        return httpClient;
    }
}
