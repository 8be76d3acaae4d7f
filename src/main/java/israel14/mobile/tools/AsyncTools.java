package israel14.mobile.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import israel14.mobile.views.ProgressHUD;

/**
 * Runs work on AsyncTask's thread pool and hands the result to the main thread. The progress HUD
 * is shown only for an activity that is not finishing; services and the application context get
 * none.
 */
public class AsyncTools {

    public interface AsyncCallBack {
        String doInBackgroundCallback();

        void onPostExecute(String result);
    }

    public interface AsyncCustom<T> {
        T doInBackgroundCallback();

        void onPostExecute(T result);
    }

    public static void apiAsyncProgress(Context context, boolean showProgress, final AsyncCallBack callBack) {
        asyncList(context, showProgress, new AsyncCustom<String>() {
            @Override
            public String doInBackgroundCallback() {
                return callBack.doInBackgroundCallback();
            }

            @Override
            public void onPostExecute(String result) {
                callBack.onPostExecute(result);
            }
        });
    }

    public static <T> void asyncList(Context context, boolean showProgress, final AsyncCustom<T> callBack) {
        final ProgressHUD progress = showProgress && context instanceof Activity && !((Activity) context).isFinishing()
                ? ProgressHUD.show(context, "", false, null) : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final T result = callBack.doInBackgroundCallback();
            mainHandler.post(() -> {
                // Only this call's own HUD is dismissed, so a HUD shown by a later call stays up.
                // Dismissing after the activity's window is gone throws, as in ProgressHUD.hideDialog.
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                callBack.onPostExecute(result);
            });
        });
    }
}
