package israel14.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app in its host (README: mvn -q test -Dtest=AppHost): the stand-in server, Robolectric with the
 * app's manifest, Splash launched as Android would, and the screen it routes to, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        System.out.println("API stand-in at " + TestApp.server.baseUrl());
        System.out.println("Screen reached: " + TestApp.screen(TestApp.start()));
    }
}
