package israel14.mobile.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

/**
 * The app's own settings, kept in their own preferences file so that logout, which clears
 * "logindetails", leaves them in place.
 */
public class SettingManager {

    /**
     * The enum name is also the locale code applied by MyContextWrapper. uuu is the Hebrew setting.
     */
    public enum Language { en, uuu }

    private static final String PREFS_NAME = "settings";
    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences prefs;

    public SettingManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isHeb() {
        return getLanguageEnum() == Language.uuu;
    }

    public String getLanguage() {
        return getLanguageEnum().name();
    }

    public Language getLanguageEnum() {
        return Language.valueOf(prefs.getString(KEY_LANGUAGE, Language.en.name()));
    }

    public void setLanguage(Language language) {
        prefs.edit().putString(KEY_LANGUAGE, language.name()).apply();
    }

    /**
     * Matches the NavigationView's layout_gravity in the main menu layout.
     */
    public int getDrawerGravity() {
        return Gravity.START;
    }
}
