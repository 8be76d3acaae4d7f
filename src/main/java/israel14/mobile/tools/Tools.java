package israel14.mobile.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import israel14.mobile.R;

public class Tools {

    /**
     * Decodes HTML entities and drops tags, returning plain text.
     */
    public static String getTextHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return Html.fromHtml(html).toString();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colours and underlines the last occurrence of url in text, so it reads as a link. The tap
     * itself is handled by the caller's listener on the whole TextView.
     */
    public static SpannableString highlightQAUrls(Context context, String url, String text) {
        SpannableString str = new SpannableString(text);
        int start = text.lastIndexOf(url);
        if (start >= 0) {
            int end = start + url.length();
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sky_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }
}
