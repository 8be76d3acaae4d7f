package israel14.mobile;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Supplier;

import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.activities.Splash;
import standin.Account;
import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: the stand-in server (one per sandbox, started before ServerConstants reads the
 * setting), and the app driven as Android would: Splash from the launcher, then each activity it
 * starts.
 */
public final class TestApp {
    public static final ApiServer server = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer s = ApiServer.start(0);
            System.setProperty("api.base.url", s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int accounts;

    /** A new active account on the stand-in; a paid one has the full package for 30 days. */
    public static Account account(boolean paid) {
        Account account = server.addAccount("Dana Levi", "user" + (++accounts) + "@mail.example", "secret1", "0541234567", "");
        account.active = true;
        if (paid) account.pay("2", 30, "4580");
        return account;
    }

    /** Logs the account in from the app's start and returns the main menu it reaches. */
    public static ModifiedMainMenuActivity login(Account account) {
        Activity login = start();
        ((EditText) login.findViewById(R.id.et_username)).setText(account.email);
        ((EditText) login.findViewById(R.id.et_password)).setText(account.password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    /** Runs the main looper, where background work posts its results, until get() gives non-null. */
    public static <T> T waitFor(Supplier<T> get) {
        long end = System.currentTimeMillis() + 30000;
        T value;
        while ((value = get.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /** Launches Splash as the launcher does and returns the activity it routes to. */
    public static Activity start() {
        // Each test starts the app anew, as a new process would: no player open, none floating.
        ModifiedMainMenuActivity.livePlaying = ModifiedMainMenuActivity.moviePlaying = false;
        ModifiedMainMenuActivity.tvShowPlaying = ModifiedMainMenuActivity.isPlaying = false;
        ModifiedMainMenuActivity.isFloating = ModifiedMainMenuActivity.isCloseFloating = false;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("israel14.mobile", Splash.class.getName());
        return next(Robolectric.buildActivity(Splash.class, launch).setup().get());
    }

    /**
     * Waits for the activity that `from` starts, and creates, starts and resumes it, then creates the
     * services it starts, as Android would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) type(intent), intent);
        controller.create().start().postCreate(null).resume();
        startServices();
        return controller.visible().topActivityResumed(true).get();
    }

    @SuppressWarnings("unchecked")
    private static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<Service>) type(intent), intent).create().startCommand(0, 1);
        }
    }

    private static Class<?> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen as a person sees it: the activity's name and its visible texts. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
