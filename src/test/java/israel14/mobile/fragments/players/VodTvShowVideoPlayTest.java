/*
 * Tests the VOD TV-show player, reached in two ways. openShow goes through the second category and
 * its first show to the fragment tagged "vodtvshowvideoplay". playNewEpisode taps an episode on
 * the VOD main page and reaches the fragment tagged "vodwhatsnewtvshowvideoplay". The first
 * episode row also carries the season and page spinners, the rating bar and the favourite button,
 * and pickLast drives the wheel popup those spinners open. LongList is built with the test server,
 * a season key, a name and a count; while it is open the show has a season of that many episodes.
 */
package israel14.mobile.fragments.players;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.VodMainPageTest;
import standin.Account;
import standin.LongList;

import java.time.Duration;

import static israel14.mobile.fragments.menu.VodMainPageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodTvShowVideoPlayTest {
    private ModifiedMainMenuActivity menu;

    @After
    public void endProcess() {
        VodMainPageTest.endProcess();
    }

    /** Series, then the show "The Coast": its first season's episodes. */
    private Fragment openShow() {
        menu = TestApp.login(TestApp.account(true));
        // Category index 1 holds the series.
        click(rows(openVod(menu), R.id.gridview_categories_vod_main_page), 1);
        AbsListView shows = rows(fragment(menu, "vodsubcategory"), R.id.gridview_vod_subcategory);
        pause(1000);
        click(shows, 0);
        // The show opens on its first season's episodes.
        return fragment(menu, "vodtvshowvideoplay");
    }

    /** Taps the second newest episode, "Episode 2 - The Secret" of season 2, on the VOD main page. */
    private Fragment playNewEpisode(Account account) {
        menu = TestApp.login(account);
        RecyclerView episodes = rows(openVod(menu), R.id.recycler_view_tvshows_activity_mainpage);
        pause(1000);
        tap(episodes, 1);
        // Episodes opened from the main page get their own fragment tag.
        return fragment(menu, "vodwhatsnewtvshowvideoplay");
    }

    private static SimpleExoPlayer player(Fragment show) {
        return VodMainPageTest.player(show, R.id.playerView_vod_tvshow_videoplay);
    }

    private static ListView episodes(Fragment show) {
        return rows(show, R.id.list_view_vod_tvshow_videoplay);
    }

    private static String title(ListView episodes, int position) {
        // Reads the title text of the episode row at this position.
        return ((TextView) row(episodes, position).findViewById(R.id.title_child_vod_tvshow_videoplay)).getText().toString();
    }

    /** Opens the picker of a header spinner and selects its last entry. */
    private static void pickLast(View spinner) {
        spinner.performClick();
        // The spinner does not use a dropdown; it opens a popup holding a wheel.
        View picker = popup().getContentView();
        View wheel = picker.findViewById(R.id.picker_date);
        long t = SystemClock.uptimeMillis();
        // Dragging from y = 5000 up to y = 0 over one second scrolls the wheel to its far end,
        // which is the last entry.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 0, 0));
        // The choice is applied only when the select button is pressed.
        picker.findViewById(R.id.select_btn).performClick();
    }

    @Test
    public void showPlaysTheTappedEpisode() {
        Fragment show = openShow();
        ListView list = episodes(show);
        // The first season has four episodes.
        assertEquals(4, list.getCount());
        // The title is compared exactly as the catalogue gives it.
        assertEquals("פרק 2 - הבית", title(list, 1));
        // Waits 1.5 s before the thumbnail click.
        pause(1500);
        row(list, 1).findViewById(R.id.thumbnail_image_vod_tvshow_videoplay).performClick();
        // The tapped episode opens a new fragment whose tag ends in "1".
        Fragment playing = fragment(menu, "vodtvshowvideoplay1");
        assertTrue(stream(player(playing).getUri()).contains("Episode 2 - The House"));
        // The fragment with the episode list is removed, not kept underneath.
        assertFalse(show.isAdded());
    }

    @Test
    public void seasonPickerListsTheOtherSeason() {
        ListView list = episodes(openShow());
        pickLast(row(list, 0).findViewById(R.id.spinner_season_vod_tvshow_videoplay));
        // The other season has three episodes.
        TestApp.waitFor(() -> list.getCount() == 3);
        assertEquals("פרק 1 - המכתב", title(list, 0));
    }

    @Test
    public void longSeasonIsShownByPages() {
        try (LongList season = new LongList(TestApp.server, "3", "Season 3", 35)) {
            ListView list = episodes(openShow());
            pickLast(row(list, 0).findViewById(R.id.spinner_season_vod_tvshow_videoplay));
            // Returns the label only once it reads "1 - 30", so waitFor waits for the paged view.
            // With 35 episodes and pages of 30, the first page shows episodes 1 to 30.
            TextView pages = TestApp.waitFor(() -> {
                TextView label = row(list, 0).findViewById(R.id.spinner_pagenumber_vod_tvshow_videoplay);
                return label.getText().toString().equals("1 - 30") ? label : null;
            });
            assertEquals("Season 3 1", title(list, 0));
            pickLast(pages);
            // The last page holds episodes 31 to 35, so the list has 5 rows and the label reads
            // "31 - 35".
            TestApp.waitFor(() -> list.getCount() == 5);
            assertEquals("Season 3 31", title(list, 0));
            assertEquals("31 - 35", pages.getText().toString());
        }
    }

    @Test
    public void laterSeasonScrollsThroughEveryPage() {
        try (LongList season = new LongList(TestApp.server, "3", "Season 3", 65)) {
            ListView list = episodes(openShow());
            pickLast(row(list, 0).findViewById(R.id.spinner_season_vod_tvshow_videoplay));
            // Chosen from the season spinner, a 65-episode season first loads 30 rows.
            TestApp.waitFor(() -> list.getCount() == 30 && title(list, 0).equals("Season 3 1"));
            // Reaching row 29, the last one loaded, brings in the next 30 rows, for 60. Row 59
            // then brings in the final 5, for 65.
            row(list, 29);
            TestApp.waitFor(() -> list.getCount() == 60);
            row(list, 59);
            TestApp.waitFor(() -> list.getCount() == 65);
            // Row 60 is episode 61, so scrolling appends pages, whereas choosing a page in the
            // spinner replaces the rows.
            assertEquals("Season 3 61", title(list, 60));
        }
    }

    @Test
    @Config(shadows = VodMovieVideoPlayTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void closingSoonAfterACastJumpEndsTheCastPoll() {
        VodTvShowVideoPlayFragment show = (VodTvShowVideoPlayFragment) openShow();
        show.getView().findViewById(R.id.media_forward_seek_real).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after closing, the fragment's handler must have no message with what = 1
        // left queued.
        assertFalse(show.mHandler.hasMessages(1));
    }

    @Test
    public void newEpisodePlaysInItsSeason() {
        Fragment show = playNewEpisode(TestApp.account(true));
        assertTrue(stream(player(show).getUri()).contains("Episode 2 - The Secret"));
        ListView list = episodes(show);
        // The new episode's season has three episodes.
        assertEquals(3, list.getCount());
        // The play marker appears on row 1, the row of the episode playing.
        TestApp.waitFor(() -> row(list, 1).findViewById(R.id.text_play_vod_tvshow_videoplay).isShown());
        assertTrue(TestApp.screen(menu), TestApp.screen(menu).contains("| The Coast |"));
    }

    /** On a device with Play services, where the episode plays at once. */
    @Test
    @Config(shadows = VodMovieVideoPlayTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void leavingTheAppSavesThePositionOfTheEpisodePlaying() {
        Fragment show = playNewEpisode(TestApp.account(true));
        player(show);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        // Three seconds of playback give position 3, saved under the episode's id when the
        // activity pauses.
        TestApp.waitFor(() -> position(menu, "2006").contains("\"position\":3"));
    }

    @Test
    @Config(shadows = VodMovieVideoPlayTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void leavingAfterSwitchingEpisodesSavesTheNewEpisodesPosition() {
        Fragment show = openShow();
        pause(1500);
        row(episodes(show), 1).findViewById(R.id.thumbnail_image_vod_tvshow_videoplay).performClick();
        Fragment playing = fragment(menu, "vodtvshowvideoplay1");
        player(playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pause(1500);
        // The switch happens inside the fragment that is already playing.
        row(episodes(playing), 2).findViewById(R.id.thumbnail_image_vod_tvshow_videoplay).performClick();
        TestApp.waitFor(() -> stream(player(playing).getUri()).contains("Episode 3 - The Storm"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        // The pause saves 1 s for the episode now playing, not the 3 s of the one before it.
        TestApp.waitFor(() -> position(menu, "2003").contains("\"position\":1"));
    }

    @Test
    public void episodeIsRatedOnceAndTheSeasonFavouriteToggles() {
        Fragment show = playNewEpisode(TestApp.account(true));
        player(show);
        ListView list = episodes(show);
        RatingBar stars = row(list, 0).findViewById(R.id.ratingBar_vod_tvshow_videoplay);
        rate(stars);
        toast(menu, R.string.thanks_for_rating);
        rate(stars);
        toast(menu, R.string.unable_to_rate_again);

        row(list, 0).findViewById(R.id.linear_favorites_vod_tvshow_videoplay).performClick();
        toast(menu, R.string.added_to_favorite);
        // The favourite is stored for the season, not for the single episode.
        assertTrue(favourites(menu).contains("Season 2"));
        row(list, 0).findViewById(R.id.linear_favorites_vod_tvshow_videoplay).performClick();
        toast(menu, R.string.remove_from_favorite);
        assertFalse(favourites(menu).contains("Season 2"));
    }

    @Test
    public void episodeWithoutPackageGetsThePackagePopup() {
        Fragment show = playNewEpisode(TestApp.account(false));
        PopupWindow popup = popup();
        // No player is created for an account without a package.
        assertNull(((SimpleExoPlayerView) show.getView().findViewById(R.id.playerView_vod_tvshow_videoplay)).getPlayer());
        popup.getContentView().findViewById(R.id.ok_popup_expired).performClick();
        // Confirming the popup finishes the main menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    @Config(shadows = VodMovieVideoPlayTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void castPlaysTheEpisodeOnTheDevice() throws Exception {
        SimpleExoPlayer player = player(playNewEpisode(TestApp.account(true)));
        VideoCastManager.getInstance().connectDevice(new CastDevice("TV"));
        TestApp.waitFor(() -> ModifiedMainMenuActivity.mCastManager.isConnected());
        assertEquals(player.getUri().toString(), VideoCastManager.getInstance().getRemoteMediaInformation().getContentId());
        // Once the cast takes over, the local player pauses.
        assertFalse(player.getPlayWhenReady());
        // The cast manager is shared, so it is disconnected so as not to carry the connection into
        // later tests.
        VideoCastManager.getInstance().disconnect();
    }
}
