package israel14.mobile.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class MyContextWrapper {

    /**
     * Returns a context whose resources resolve in the given language, with the layout direction
     * that language implies.
     */
    public static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new ContextWrapper(context.createConfigurationContext(config));
    }
}
