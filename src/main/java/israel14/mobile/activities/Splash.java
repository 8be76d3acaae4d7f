/*
 * Launch screen that shows a full-screen layout for three seconds on a background thread. It then
 * opens the login screen or the main menu, depending on the sid stored in the "logindetails"
 * preferences. The language wrapper is applied as in the auth activities, and a pause ends the
 * splash.
 */
package israel14.mobile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import israel14.mobile.R;
import israel14.mobile.tools.MyContextWrapper;
import israel14.mobile.tools.SettingManager;

public class Splash extends AppCompatActivity {
    SharedPreferences logindetails;

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        SettingManager sManager = new SettingManager(newBase);
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sManager.getLanguage().toLowerCase()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not being task root means other activities already sit below this splash; a launcher
        // MAIN start then just closes it, so the user lands on those existing screens instead of a
        // second flow.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);

        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // 3000 ms, so the choice below comes about three seconds after onCreate unless
                    // the splash is paused first.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // A missing or empty sid leads to login. The choice is made in finally, so an
                    // interrupted sleep still moves on. A splash the user left (onPause finished
                    // it) opens nothing.
                    if (isFinishing()) {
                        return;
                    }
                    if (logindetails.getString("sid", "").equalsIgnoreCase("")) {
                        Intent intent = new Intent(Splash.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent =  new Intent(Splash.this, ModifiedMainMenuActivity.class);
                        startActivity(intent);
                    }

                }

            }
        };
        splashTread.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing, including when the started screen covers this one, finishes the splash, which
        // keeps it off the back stack and makes the thread's isFinishing check skip navigation.
        finish();
    }
}
