/*
 * Drives the favourites screen. It first adds one favourite of each kind through the same server
 * call the players use, then opens the screen. The tests check the per-section counts, the extend
 * toggle to grids, removal in edit mode and how edit mode ends, which player each item opens, and
 * a tap made while a removal's refetch is pending. The screen is one RecyclerView with a row per
 * section, each row holding its own list. row, section, count and removable scroll to that row and
 * look inside it, yielding null or -1 while it is not bound. tap waits out the screen's one-second
 * guard, using lastTap, before every tap.
 */
package israel14.mobile.fragments.menu;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.utils.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /** The sections of the favourites list, in the order the screen shows them. */
    private static final int LIVE = 0, TV_SHOWS = 1, MOVIES = 2, RADIO = 3;
    /**
     * Indexed by section; live and radio share the channel item layout, so they share these ids
     * and differ only in LIST and NO_ITEMS.
     */
    private static final int[] ITEM = {R.id.total_layout_favorites_live_channles, R.id.totalview_child_favorites_episodeslist,
            R.id.totalview_child_favorites_movieslist, R.id.total_layout_favorites_live_channles};
    /**
     * The remove control of a section's item, shown in edit mode.
     */
    private static final int[] REMOVE = {R.id.linearlayout_close_favorites_livechannels, R.id.linearlayout_close_favorites_episodelist,
            R.id.linearlayout_close_favorites_movieslist, R.id.linearlayout_close_favorites_livechannels};
    /**
     * The inner list inside each section's row.
     */
    private static final int[] LIST = {R.id.recycler_view_live_section_favorites, R.id.recycler_view_tvshow_section_favorites,
            R.id.recycler_view_movies_section_favorites, R.id.recycler_view_radio_section_favorites};
    /**
     * The view each section shows when its list is empty.
     */
    private static final int[] NO_ITEMS = {R.id.live_section_favorites_noitems, R.id.broadcast_section_favorites_noitems,
            R.id.movies_section_favorites_noitems, R.id.radio_section_favorites_noitems};

    private ModifiedMainMenuActivity main;
    private FavoritesFragment favorites;
    /** The screen ignores a tap within a second of its creation or of the last tap. */
    private long lastTap;

    /**
     * From the app's start, favours a TV channel, a radio station, a movie and a TV show as the
     * players do, then opens favourites from the main menu's tile (or drawer item).
     */
    private void open(int entry) {
        main = TestApp.login(TestApp.account(true));
        // stfor "0" with channel 1 and with channel 21 fills the live and radio sections (the
        // tests expect 1 to open as live_broadcast and 21 as radio); "2" with vod 1001 adds a
        // movie and "3" with vod 120 a TV show.
        favour("0", "1", "");
        favour("0", "21", "");
        favour("2", "", "1001");
        favour("3", "", "120");
        main.findViewById(entry).performClick();
        // The fragment is found by its tag, favorites, and waitFor polls until it exists.
        favorites = TestApp.waitFor(() -> (FavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("favorites"));
        // The screen's creation starts the tap guard, so lastTap starts here.
        lastTap = System.currentTimeMillis();
        // Waits until the radio section, the last of the four rows, is bound with an adapter.
        TestApp.waitFor(() -> count(RADIO) >= 0);
    }

    private void favour(String stfor, String ch, String vodid) {
        FavoriteRequest request = new FavoriteRequest();
        // Uses the session id that login stored.
        request.sid = main.getSharedPreferences("logindetails", 0).getString("sid", "");
        request.stfor = stfor;
        request.act = "1";
        request.ch = ch;
        request.dateTime = "";
        request.vodid = vodid;
        // A one-element array lets the callback store the reply; waitFor polls until it is
        // non-null, so each favour finishes before the next.
        String[] reply = new String[1];
        ServerApi.General.favoriteCall(main, request, response -> reply[0] = response);
        TestApp.waitFor(() -> reply[0]);
    }

    /** The row of one section, scrolled into view. */
    private View row(int section) {
        RecyclerView list = favorites.getView().findViewById(R.id.main_recycler_view);
        // Rows out of view have no view holder, so the list scrolls first and the main looper runs
        // for 50 ms to lay it out.
        list.scrollToPosition(section);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(section);
        // Null while the row is still not bound after that wait.
        return holder == null ? null : holder.itemView;
    }

    private RecyclerView section(int section) {
        View row = row(section);
        return row == null ? null : row.findViewById(LIST[section]);
    }

    /** Taps a control of the first item of a section, once the screen takes taps again. */
    private void tap(int section, int id) throws InterruptedException {
        // If the last tap was 300 ms ago this sleeps 700 ms; once a full second has passed, max
        // keeps the sleep at 0.
        Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
        section(section).getChildAt(0).findViewById(id).performClick();
        lastTap = System.currentTimeMillis();
        // Runs any fragment transaction the tap queued, so the lookups by tag that follow find the
        // opened player.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private boolean removable(int section) {
        RecyclerView list = section(section);
        View item = list == null ? null : list.getChildAt(0);
        // False while the list or its first item is missing, as well as when the remove control is
        // not visible.
        return item != null && item.findViewById(REMOVE[section]).getVisibility() == View.VISIBLE;
    }

    private int count(int section) {
        RecyclerView list = section(section);
        // -1 means the section is not loaded yet, which keeps it apart from 0, an empty section.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @After
    public void settle() {
        // Lets outstanding requests finish before the next test starts.
        NewSearchTest.finishRequests();
    }

    @Test
    public void listsEachKindAndExtendsToGrids() {
        open(R.id.layout_favorites);
        // The first argument prints the screen on failure; each section holds exactly its one
        // favourite.
        assertEquals(TestApp.screen(main), "1 1 1 1", count(LIVE) + " " + count(TV_SHOWS) + " " + count(MOVIES) + " " + count(RADIO));

        TextView extend = favorites.getView().findViewById(R.id.extend_favorites);
        // Extend switches the lists to grids and the label to reduce; a second tap reverts both,
        // and the movie is still listed.
        extend.performClick();
        assertEquals(main.getString(R.string.reduce_favorite), extend.getText().toString());
        assertTrue(section(MOVIES).getLayoutManager() instanceof GridLayoutManager);
        extend.performClick();
        assertEquals(main.getString(R.string.extend_favorite), extend.getText().toString());
        assertTrue(!(section(MOVIES).getLayoutManager() instanceof GridLayoutManager) && count(MOVIES) == 1);
    }

    @Test
    public void editModeRemovesEachKindAndATapEndsIt() throws InterruptedException {
        open(R.id.layout_nav_favorites);
        favorites.editFavorites.performClick();
        TestApp.waitFor(() -> removable(LIVE));
        assertEquals(main.getString(R.string.close_edit), favorites.editFavorites.getText().toString());

        // Removes the single item of three sections; each reply empties that list and shows its
        // empty view. TV shows are kept for the end-of-edit check.
        for (int section : new int[]{LIVE, MOVIES, RADIO}) {
            tap(section, REMOVE[section]);
            TestApp.waitFor(() -> count(section) == 0);
            assertEquals(main.getString(R.string.remove_from_favorite), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, row(section).findViewById(NO_ITEMS[section]).getVisibility());
        }

        // A tap on an item in edit mode ends edit mode and opens nothing.
        tap(TV_SHOWS, ITEM[TV_SHOWS]);
        // The tap ended edit mode: the remove control is hidden, the button reads editing again,
        // and no TV show player was added.
        TestApp.waitFor(() -> !removable(TV_SHOWS));
        assertEquals(main.getString(R.string.editing), favorites.editFavorites.getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("vodtvshowvideoplay"));

        // Re-entering edit mode still allows the last section's item to be removed.
        favorites.editFavorites.performClick();
        TestApp.waitFor(() -> removable(TV_SHOWS));
        tap(TV_SHOWS, REMOVE[TV_SHOWS]);
        TestApp.waitFor(() -> count(TV_SHOWS) == 0);
    }

    @Test
    public void anItemOpensThePlayerOfItsKind() throws InterruptedException {
        open(R.id.layout_favorites);
        tap(MOVIES, ITEM[MOVIES]);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("vodmovievideoplay"));
        // movie_id is a static field that the tap sets to the favourite's vod id.
        assertEquals("1001", VodMovieVideoPlayFragment.movie_id);
        tap(TV_SHOWS, ITEM[TV_SHOWS]);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("vodtvshowvideoplay"));
        tap(LIVE, ITEM[LIVE]);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("modifiedlivechannel"));
        // channel_id and activity_name are static fields the tap sets; they are checked as one
        // string.
        assertEquals("1 live_broadcast", AllChannelsFragment.channel_id + " " + Constant.activity_name);
        tap(RADIO, ITEM[RADIO]);
        // The radio item sets channel 21 and radio in the same fields.
        assertEquals("21 radio", AllChannelsFragment.channel_id + " " + Constant.activity_name);
    }

    @Test
    public void aTapWhileARemovalIsRefetchedEndsEditMode() throws InterruptedException {
        open(R.id.layout_favorites);
        favorites.editFavorites.performClick();
        TestApp.waitFor(() -> removable(LIVE));
        // Taken now, while edit mode is on, for the tap made during the refetch.
        View channel = section(LIVE).getChildAt(0).findViewById(ITEM[LIVE]);
        tap(MOVIES, REMOVE[MOVIES]);
        NewSearchTest.answered();
        // Waits out the one-second tap guard, since the channel is clicked directly rather than
        // through tap.
        Thread.sleep(1000);
        // The server holds the refetch that the removal's reply starts until the channel is tapped.
        synchronized (TestApp.server) {
            // With the lock held, the main looper handles the removal's reply and its toast, while
            // the refetch that reply starts stays unanswered; the channel tap lands before the
            // list refreshes.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.remove_from_favorite), ShadowToast.getTextOfLatestToast());
            channel.performClick();
        }
        // The tap ended edit mode instead of opening the channel, and once the refetch arrives the
        // movies section is empty.
        TestApp.waitFor(() -> !removable(LIVE));
        assertEquals(main.getString(R.string.editing), favorites.editFavorites.getText().toString());
        assertEquals(0, count(MOVIES));
    }
}
