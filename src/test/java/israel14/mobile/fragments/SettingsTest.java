/*
 * Checks that turning on the Hebrew switch in settings restarts the app through the splash into a
 * main menu in Hebrew. In that menu, the my-profile menu string is in Hebrew and the Hebrew switch
 * is on. open taps the settings entry and waits for the requested switch.
 */
package israel14.mobile.fragments;

import android.app.Activity;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.activities.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Switch open(ModifiedMainMenuActivity menu, int id) {
        menu.findViewById(R.id.settings_container).performClick();
        return TestApp.<Switch>waitFor(() -> menu.findViewById(id));
    }

    @Test
    public void hebrewRestartsTheAppInHebrew() {
        // With overlay drawing allowed, the main menu starts no permission screen, so the
        // activities read by TestApp.next are the splash and the new menu.
        ShadowSettings.setCanDrawOverlays(true);
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        assertTrue(open(menu, R.id.english_switcher).isChecked());
        open(menu, R.id.hebrew_switcher).performClick();
        // The switch restarts through Splash, which then opens a fresh main menu.
        Activity splash = TestApp.next(menu);
        assertTrue(splash instanceof Splash);
        ModifiedMainMenuActivity hebrew = TestApp.next(splash);
        assertEquals("uuu", hebrew.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("הפרופיל שלי", hebrew.getString(R.string.menu_my_profile));
        assertTrue(open(hebrew, R.id.hebrew_switcher).isChecked());
    }
}
