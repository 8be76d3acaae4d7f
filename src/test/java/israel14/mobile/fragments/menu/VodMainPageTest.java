/*
 * Drives the video-on-demand screens through their real views under Robolectric, and holds helpers
 * that other test classes import statically. Each helper waits through TestApp.waitFor for a
 * fragment, its rows, a player, a popup or a toast rather than assuming the work is done. Helpers
 * also scroll and tap lists the way their listeners expect and read the test server's replies over
 * HTTP. Tests log in, open the VOD page and walk from categories down to movies.
 * scrollToTheEndOfflineThenOnline cuts and restores the shadow network around a page load, and
 * endProcess resets the activity's static player flags for classes that open players.
 */
package israel14.mobile.fragments.menu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import standin.ManyCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodMainPageTest {
    /**
     * Reaches the page from the home screen's library tile; the drawer test below reaches the same
     * tag through the navigation entry instead.
     */
    public static Fragment openVod(ModifiedMainMenuActivity menu) {
        menu.findViewById(R.id.layout_vod_library).performClick();
        return fragment(menu, "vodmainpage");
    }

    /** The fragment added under the tag, once its view exists. */
    public static Fragment fragment(ModifiedMainMenuActivity menu, String tag) {
        return TestApp.waitFor(() -> {
            Fragment f = menu.getSupportFragmentManager().findFragmentByTag(tag);
            // Returning null keeps waitFor asking, so callers never see a fragment that is added
            // but has not yet built its view, which they would hit with getView() at once.
            return f != null && f.getView() != null ? f : null;
        });
    }

    /** The fragment's list or recycler view, once it shows rows. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T rows(Fragment f, int id) {
        return TestApp.waitFor(() -> {
            View v = f.getView().findViewById(id);
            // A list counts only as ready with an adapter and at least one attached child, so an
            // empty or not yet laid out list keeps the wait going; any other view type never
            // qualifies.
            return v instanceof AbsListView && ((AbsListView) v).getAdapter() != null && ((AbsListView) v).getChildCount() > 0
                    || v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0 ? (T) v : null;
        });
    }

    /** The row at position, scrolled into view. */
    public static View row(AbsListView list, int position) {
        list.setSelection(position);
        // getChildAt indexes only the visible children, so the position is shifted by the first
        // visible one: position 34 with row 30 on top is child 4. Until layout has scrolled there,
        // getChildAt gives null and the wait repeats.
        return TestApp.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    public static void click(AbsListView list, int position) {
        // performItemClick calls the list's OnItemClickListener with the row's view, position and
        // id, which is what a real tap on a row delivers.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** A tap on a recycler row, as RecyclerItemClickListener sees one. */
    public static void tap(RecyclerView list, int position) {
        // The row must already be laid out, because findViewByPosition gives null for one that is
        // not.
        View child = list.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the recycler, which is also the coordinate space of its
        // own touch events, so this is the row's centre.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point 10 ms apart form a single short tap with no movement.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A step up on a rating bar by key, which the bar reports as the user's. */
    public static void rate(RatingBar bar) {
        // The key event goes straight to onKeyDown, so the bar needs no focus first.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    /** The player in the fragment's player view once it has a source. */
    public static SimpleExoPlayer player(Fragment f, int playerViewId) {
        return TestApp.waitFor(() -> {
            SimpleExoPlayer p = (SimpleExoPlayer) ((SimpleExoPlayerView) f.getView().findViewById(playerViewId)).getPlayer();
            // A player without a source yet counts as not ready, so the caller gets one that has
            // been told what to play.
            return p != null && p.getUri() != null ? p : null;
        });
    }

    /** The popup window shown next; the app shows its popups 100 ms after asking. */
    public static PopupWindow popup() {
        return TestApp.waitFor(() -> {
            // Each poll moves the main looper's clock by 100 ms, so a popup whose showing is
            // delayed gets its turn; a popup that is no longer showing is passed over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() ? p : null;
        });
    }

    public static void toast(Context context, int text) {
        // It checks only the latest toast, so one with the same text shown earlier satisfies the
        // wait at once.
        TestApp.waitFor(() -> context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the stand-in answers at a URL: a stream's playlist names its title. */
    public static String stream(Object url) {
        // toString lets a URL, a Uri or a string be passed; the stream is closed when the block
        // ends.
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapping the exception lets callers use this inside lambdas and tests without
            // declaring IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-in's favourites list of the logged-in account. */
    public static String favourites(Context context) {
        // The session id comes from the "logindetails" preferences that login fills; before any
        // login it is empty.
        return stream(TestApp.server.baseUrl() + "myfav.php?stfor=99&act=0&sid="
                + context.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", ""));
    }

    /** The stand-in's saved position of a VOD title for the logged-in account. */
    public static String position(Context context, String vodId) {
        return stream(TestApp.server.baseUrl() + "user/position/vod/" + vodId + "?sid="
                + context.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", ""));
    }

    /** Waits out a screen's guard against taps that come too soon after it was built. */
    /** Scrolls the grid to its last row with no network, waits for the error, then scrolls there again online. */
    public static void scrollToTheEndOfflineThenOnline(ModifiedMainMenuActivity menu, AbsListView grid) {
        // The active network is kept so that the exact same NetworkInfo can be put back
        // afterwards.
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The last index is taken before any reload, so it is the final row of the pages already
        // loaded: 30 rows give 29.
        int last = grid.getCount() - 1;
        row(grid, last);
        // Reaching the end while offline must fail the page load and show the app's error toast
        // before the network returns.
        TestApp.waitFor(() -> "Network Error Occured".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Scrolling to the top and back gives the grid's scroll listener a fresh arrival at the
        // end, which is what asks for the page again.
        row(grid, 0);
        row(grid, last);
    }

    /**
     * A real sleep, because the screens' tap guards measure wall-clock time and not the looper's
     * clock.
     */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of letting it go on with a short wait.
            throw new AssertionError(e);
        }
    }

    /**
     * The players' statics outlive a test in the same sandbox, where an app process would have
     * ended; they start unset in a new process.
     */
    public static void endProcess() {
        ModifiedMainMenuActivity.moviePlaying = ModifiedMainMenuActivity.tvShowPlaying = false;
        ModifiedMainMenuActivity.isPlaying = ModifiedMainMenuActivity.isFloating = false;
    }

    @Test
    public void drawerOpensNewEpisodesMoviesAndCategories() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        // Uses the drawer's VOD entry, a second way in besides openVod's home tile.
        menu.findViewById(R.id.layout_nav_vod).performClick();
        Fragment page = fragment(menu, "vodmainpage");
        RecyclerView episodes = rows(page, R.id.recycler_view_tvshows_activity_mainpage);
        // These counts are fixed by the test server's data: 7 new episodes, 8 new movies and 3
        // categories.
        assertEquals(7, episodes.getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) rows(page, R.id.recycler_view_movies_activity_mainpage)).getAdapter().getItemCount());
        assertEquals(3, ((AbsListView) rows(page, R.id.gridview_categories_vod_main_page)).getCount());
        // Position 0 holds the newest episode, and rows() has already waited for it to be laid
        // out.
        View newest = episodes.getLayoutManager().findViewByPosition(0);
        assertEquals("Episode 3 - Farewell", ((TextView) newest.findViewById(R.id.name_home_episodeslist)).getText().toString());
        assertEquals("Season 2", ((TextView) newest.findViewById(R.id.season_name_home_episodeslist)).getText().toString());
        assertEquals("The Coast", ((TextView) newest.findViewById(R.id.tvshowname_name_home_episodeslist)).getText().toString());
    }

    @Test
    public void categoryLeadsThroughNestedCategoryToItsMovies() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        // The first category opens "vodsubcategory", whose entry at index 2 holds one nested
        // category with two movies.
        click(rows(openVod(menu), R.id.gridview_categories_vod_main_page), 0);
        AbsListView subcategories = rows(fragment(menu, "vodsubcategory"), R.id.gridview_vod_subcategory);
        assertEquals(3, subcategories.getCount());
        // Each screen ignores taps that come soon after it is built, so every click on a new
        // screen follows a one-second wait.
        pause(1000);
        click(subcategories, 2);
        AbsListView nested = rows(fragment(menu, "vodsubcategorytvshow"), R.id.gridview_vod_subcategory_tvshow2);
        assertEquals(1, nested.getCount());
        pause(1000);
        click(nested, 0);
        AbsListView movies = rows(fragment(menu, "vodsubcategorymovies"), R.id.gridview_vod_subcategory_movies);
        assertEquals(2, movies.getCount());
        // The screen text is passed as the message so that a failure shows what was on screen; the
        // expected string follows the stacked screens from the category down to its movies.
        assertTrue(TestApp.screen(menu), TestApp.screen(menu).contains(
                "| Classics | Search | Home | Classic drama | 1970 | Back | Classic drama | Search | Home | First Light | 1965 | The Long Road | 1972"));
    }

    @Test
    public void aNetworkErrorReplyAfterTheMenuIsGoneIsDropped() {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        AbsListView categories = rows(openVod(menu), R.id.gridview_categories_vod_main_page);
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the category's load fails, so its reply comes back as an error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(categories, 0);
        // Running pending transactions now adds the subcategory fragment at once, so it can be
        // looked up before the activity is destroyed.
        menu.getSupportFragmentManager().executePendingTransactions();
        Fragment subcategories = menu.getSupportFragmentManager().findFragmentByTag("vodsubcategory");
        // The system ends the menu while the reply is on its way.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(menu);
        GuideViewTest.loaded();
        // The fragment must be left detached once the late error reply has been handled.
        assertNull(subcategories.getActivity());
    }

    @Test
    public void nestedCategoryScrollsToItsNextPageAgainAfterANetworkError() {
        // The test server serves a longer "Lists" category under these values until the block
        // closes it.
        try (ManyCategories lists = new ManyCategories(TestApp.server, 112, "Lists", 45)) {
            ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
            click(rows(openVod(menu), R.id.gridview_categories_vod_main_page), 0);
            AbsListView subcategories = rows(fragment(menu, "vodsubcategory"), R.id.gridview_vod_subcategory);
            pause(1000);
            click(subcategories, 2);
            AbsListView nested = rows(fragment(menu, "vodsubcategorytvshow"), R.id.gridview_vod_subcategory_tvshow2);
            // Only the first page of the nested list is shown before scrolling.
            assertEquals(40, nested.getCount());
            scrollToTheEndOfflineThenOnline(menu, nested);
            // After the retry online, the grid grows from 40 rows to 46.
            TestApp.waitFor(() -> nested.getCount() == 46);
        }
    }
}
