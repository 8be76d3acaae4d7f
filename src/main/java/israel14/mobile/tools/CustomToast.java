/*
 * Shows short confirmation toasts.
 */
package israel14.mobile.tools;

import android.content.Context;
import android.widget.Toast;

import israel14.mobile.R;

public class CustomToast {

    public static void addedReminder(Context context) {
        // Uses the application context, so the toast is not tied to the calling activity's
        // lifetime.
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.reminder_added), Toast.LENGTH_SHORT).show();
    }
}
