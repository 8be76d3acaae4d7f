/*
 * Tests the VOD movie player fragment, reached from the VOD main page. playNewestMovie logs in,
 * opens VOD, taps the first movie and returns the fragment tagged "vodmovievideoplay". Most
 * helpers come statically from VodMainPageTest, and its endProcess runs after every test. The
 * tests cover the URL played, saving and resuming the position, the no-package popup, rating once,
 * toggling the favourite, what closing releases, and cast. The cast tests need the PlayServices
 * shadow so that a cast manager exists.
 */
package israel14.mobile.fragments.players;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.VodMainPageTest;
import israel14.mobile.views.TimeDialog;
import standin.Account;

import static israel14.mobile.fragments.menu.VodMainPageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodMovieVideoPlayTest {
    /** A device with Google Play services, where the main menu sets up the cast manager. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS, the value that says Play services are available.
            return 0;
        }
    }

    /**
     * Set by playNewestMovie, and read by the assertions after it returns.
     */
    private ModifiedMainMenuActivity menu;

    @After
    public void endProcess() {
        VodMainPageTest.endProcess();
    }

    /** Taps the newest movie, "Dream in the Forest", on the VOD main page. */
    private Fragment playNewestMovie(Account account) {
        menu = TestApp.login(account);
        RecyclerView movies = rows(openVod(menu), R.id.recycler_view_movies_activity_mainpage);
        pause(1000);
        tap(movies, 0);
        return fragment(menu, "vodmovievideoplay");
    }

    private static SimpleExoPlayer player(Fragment movie) {
        return VodMainPageTest.player(movie, R.id.playerView_vod_movie_videoplay);
    }

    @Test
    public void newMoviePlaysTheLinkLoadvodGives() {
        SimpleExoPlayer player = player(playNewestMovie(TestApp.account(true)));
        assertTrue(stream(player.getUri()).contains("Dream in the Forest"));
        // The movie starts playing by itself, with no tap on play.
        assertTrue(player.getPlayWhenReady());
        assertTrue(TestApp.screen(menu), TestApp.screen(menu).contains("| Dream in the Forest |"));
    }

    @Test
    public void positionIsSavedAndResumedWhenTheMovieReturns() {
        Fragment movie = playNewestMovie(TestApp.account(true));
        player(movie);
        // Four seconds of playback on the main looper. The position saved below is in whole
        // seconds, so it reads 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        RecyclerView strip = rows(movie, R.id.recycler_view_vod_movie_videoplay);
        // Tapping another movie in the strip switches away, and that saves the leaving movie's
        // position under its id.
        tap(strip, 0);
        TestApp.waitFor(() -> stream(player(movie).getUri()).contains("The Little Dragon"));
        TestApp.waitFor(() -> position(menu, "1008").contains("\"position\":4"));

        // The second strip entry brings back the first movie, which has a saved position.
        tap(strip, 1);
        TestApp.waitFor(() -> stream(player(movie).getUri()).contains("Dream in the Forest"));
        // Gives the resume dialog 1.5 s to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof TimeDialog && dialog.isShowing());
        SimpleExoPlayer player = player(movie);
        // 4000 ms is the saved 4 s, so the player has already sought there while the dialog waits.
        assertEquals(4000, player.getCurrentPosition());
        // Playback stays paused until the dialog is answered.
        assertFalse(player.getPlayWhenReady());
        dialog.findViewById(R.id.continue_watch).performClick();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void leavingTheAppSavesThePositionOfTheMoviePlaying() {
        Fragment movie = playNewestMovie(TestApp.account(true));
        player(movie);
        // Four seconds of the first movie, then two seconds of the second one before the app is
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(rows(movie, R.id.recycler_view_vod_movie_videoplay), 0);
        TestApp.waitFor(() -> stream(player(movie).getUri()).contains("The Little Dragon"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        // The pause saves 2 for the movie playing, not 4 for the one before it.
        TestApp.waitFor(() -> position(menu, "1007").contains("\"position\":2"));
    }

    @Test
    public void accountWithoutPackageGetsThePackagePopup() {
        Fragment movie = playNewestMovie(TestApp.account(false));
        PopupWindow popup = popup();
        // The popup's first child holds the message text.
        assertEquals(menu.getString(R.string.popup_package_expired),
                ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
        // No player is ever created for an account without a package.
        assertNull(((SimpleExoPlayerView) movie.getView().findViewById(R.id.playerView_vod_movie_videoplay)).getPlayer());
        popup.getContentView().findViewById(R.id.ok_popup_expired).performClick();
        // Confirming the popup finishes the main menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void ratingIsTakenOnceAndFavouriteToggles() {
        Fragment movie = playNewestMovie(TestApp.account(true));
        player(movie);
        RatingBar stars = movie.getView().findViewById(R.id.ratingBar_vod_movie_videoplay);
        rate(stars);
        toast(menu, R.string.thanks_for_rating);
        rate(stars);
        toast(menu, R.string.unable_to_rate_again);

        movie.getView().findViewById(R.id.linear_layout_favorites_vod_movie_videoplay).performClick();
        toast(menu, R.string.added_to_favorite);
        // The favourite is added to the stored list and then removed from it.
        assertTrue(favourites(menu).contains("Dream in the Forest"));
        movie.getView().findViewById(R.id.linear_layout_favorites_vod_movie_videoplay).performClick();
        toast(menu, R.string.remove_from_favorite);
        assertFalse(favourites(menu).contains("Dream in the Forest"));
    }

    @Test
    public void closingTheMovieLetsTheScreenSleepAndGivesUpTheAudio() {
        Fragment movie = playNewestMovie(TestApp.account(true));
        player(movie);
        menu.onBackPressed();
        TestApp.waitFor(() -> !movie.isAdded());
        // Closing clears FLAG_KEEP_SCREEN_ON from the window.
        assertEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ShadowAudioManager audio = shadowOf((AudioManager) menu.getSystemService(Context.AUDIO_SERVICE));
        // The listener that gave up audio focus is the one that requested it.
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void closingSoonAfterACastJumpEndsTheCastPoll() {
        Fragment movie = playNewestMovie(TestApp.account(true));
        player(movie);
        // The forward skip starts the cast progress polling, and the fragment is closed one second
        // later.
        movie.getView().findViewById(R.id.media_forward_seek_real).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after closing, the fragment must have no poll left pending.
        assertFalse(LiveChannelsTest.polls(movie));
    }

    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void castPlaysTheMovieOnTheDevice() throws Exception {
        SimpleExoPlayer player = player(playNewestMovie(TestApp.account(true)));
        VideoCastManager.getInstance().connectDevice(new CastDevice("TV"));
        // Waits for the static cast manager the main menu holds to report the connection.
        TestApp.waitFor(() -> ModifiedMainMenuActivity.mCastManager.isConnected());
        // The media sent to the device is the same URI the local player had.
        assertEquals(player.getUri().toString(), VideoCastManager.getInstance().getRemoteMediaInformation().getContentId());
        // The local player pauses once the cast takes over.
        assertFalse(player.getPlayWhenReady());
    }
}
