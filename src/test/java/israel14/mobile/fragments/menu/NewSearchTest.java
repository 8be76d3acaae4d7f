/*
 * Tests the search screen: per-kind result counts, opening a player from each kind of result, the
 * three-character minimum, and leaving the app while a request fails. search() detects a reply by
 * comparing the counts text before and after. tap() sends a real down/up touch to a result list.
 * finishRequests() and answered() poll the AsyncTask thread pool that carries the requests.
 * settle() runs after every test so no request outlives it, and GuideViewTest and InviteFriendTest
 * call these static helpers too.
 */
package israel14.mobile.fragments.menu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.utils.Constant;
import standin.ExtraChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSearchTest {
    /**
     * Count views in the order of the expected strings: live TV, radio, recordings, TV shows,
     * movies.
     */
    private static final int[] COUNTS = {R.id.live_tv_numberof_results, R.id.radio_number_of_results,
            R.id.record_number_of_Results, R.id.tvshow_number_of_results, R.id.movies_number_of_results};

    private ModifiedMainMenuActivity main;

    /** Opens search from the main menu reached from the app's start (top bar or drawer). */
    private NewSearchFragment open(int entry) {
        main = TestApp.login(TestApp.account(true));
        main.findViewById(entry).performClick();
        // entry is the id tapped to open search: the top bar's button or the drawer entry.
        return TestApp.waitFor(() -> (NewSearchFragment) main.getSupportFragmentManager().findFragmentByTag("search"));
    }

    /** Types the text, taps Search and returns the sections' counts once the reply is shown. */
    public static String search(NewSearchFragment search, String text) {
        String before = counts(search);
        search.edit_text_new_search.setText(text);
        search.getView().findViewById(R.id.search_button_new_search).performClick();
        // A reply is seen only as a change in the counts text, so each search must produce counts
        // other than those already shown.
        return TestApp.waitFor(() -> counts(search).equals(before) ? null : counts(search));
    }

    private static String counts(NewSearchFragment search) {
        StringBuilder out = new StringBuilder();
        for (int id : COUNTS) {
            // Each count is followed by " | ", the last one too, as in the expected strings.
            out.append(((TextView) search.getView().findViewById(id)).getText()).append(" | ");
        }
        return out.toString();
    }

    /**
     * Taps an item of a result list with a finger, once the screen takes taps again (a second after
     * the last one), and runs the screen change it starts.
     */
    public static void tap(RecyclerView list, int position) throws InterruptedException {
        Thread.sleep(1000);
        // The item must already be laid out, or the layout manager returns null.
        View item = list.getLayoutManager().findViewByPosition(position);
        // Centre of the item in the list's coordinates, where the touch goes.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at one point make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ((ModifiedMainMenuActivity) list.getContext()).getSupportFragmentManager().executePendingTransactions();
    }

    /** Lets the requests still under way finish in this test, so their replies reach no later one. */
    public static void finishRequests() {
        // Requests run on AsyncTask's shared pool, a ThreadPoolExecutor. Its active count and
        // queue show whether any request is still under way.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestApp.waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    /** Waits until the requests made so far are answered, without running the main looper, so no reply is handled yet. */
    public static void answered() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Sleeps before the first check, giving a just-submitted request time to appear in the
        // pool. Only the pool is polled.
        do Thread.sleep(100); while (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty());
    }

    @After
    public void settle() {
        finishRequests();
    }

    @Test
    public void searchFromTheTopBarCountsEachKind() {
        NewSearchFragment search = open(R.id.search_button_activity_modified_mainmenu);
        // "news" matches one live channel, one radio station and two recordings.
        assertEquals("Live TV: 1 results | Radio: 1 results | Recordings: 2 results | TV shows: 0 results | Movies: 0 results | ",
                search(search, "news"));
        assertEquals("Live TV: 0 results | Radio: 0 results | Recordings: 1 results | TV shows: 1 results | Movies: 5 results | ",
                search(search, "the"));
        // The screen's text is the failure message.
        assertTrue(TestApp.screen(main), TestApp.screen(main).contains("No results found"));
    }

    @Test
    public void eachKindOfResultOpensItsPlayer() throws InterruptedException {
        NewSearchFragment search = open(R.id.layout_nav_search);
        search(search, "the");
        // Tapping the first movie of "the" opens the movie player with that movie's id.
        tap(search.getView().findViewById(R.id.movies_new_search_recyclerview), 0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("vodmovievideoplay"));
        assertEquals("1001", VodMovieVideoPlayFragment.movie_id);
        tap(search.getView().findViewById(R.id.tvshow_new_search_recyclerview), 0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("vodtvshowvideoplay"));

        // "news" supplies the live and radio results.
        search(search, "news");
        tap(search.getView().findViewById(R.id.live_tv_new_search_recyclerview), 0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("modifiedlivechannel"));
        // Live channel 3 is opened as a live broadcast, and the radio hit below switches the
        // activity name to radio.
        assertEquals("3 live_broadcast", AllChannelsFragment.channel_id + " " + Constant.activity_name);
        tap(search.getView().findViewById(R.id.radio_new_search_recyclerview), 0);
        assertEquals("23 radio", AllChannelsFragment.channel_id + " " + Constant.activity_name);
    }

    @Test
    public void aTextShorterThanThreeCharactersOnlyWarns() {
        NewSearchFragment search = open(R.id.layout_nav_search);
        search.edit_text_new_search.setText("ab");
        search.getView().findViewById(R.id.search_button_new_search).performClick();
        assertEquals(main.getString(R.string.enter_3), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees only the toast from the editor action.
        ShadowToast.reset();
        // The keyboard's Done action gives the same warning as the button.
        search.edit_text_new_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.enter_3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyRadioHitIsListed() {
        NewSearchFragment search = open(R.id.search_button_activity_modified_mainmenu);
        String counts = search(search, "radio");
        assertTrue(counts, counts.contains("Radio: 3 results"));
        RecyclerView radio = search.getView().findViewById(R.id.radio_new_search_recyclerview);
        // Every radio hit is bound in the list, not only counted.
        assertEquals(3, radio.getAdapter().getItemCount());
    }

    @Test
    public void aChannelWithoutANumberLeavesTheOtherSectionsShown() {
        NewSearchFragment search = open(R.id.search_button_activity_modified_mainmenu);
        // The extra channel adds a second live hit, and the other sections keep the counts of a
        // plain "news" search.
        try (ExtraChannel channel = new ExtraChannel(TestApp.server, 90, 2, "", "Evening News")) {
            assertEquals("Live TV: 2 results | Radio: 1 results | Recordings: 2 results | TV shows: 0 results | Movies: 0 results | ",
                    search(search, "news"));
        }
    }

    @Test
    public void leavingTheAppBeforeANetworkErrorIsAnsweredShowsNothing() {
        NewSearchFragment search = open(R.id.search_button_activity_modified_mainmenu);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore once the disconnected part is done.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search.edit_text_new_search.setText("news");
        search.getView().findViewById(R.id.search_button_new_search).performClick();
        // Leaves while the failing request is under way, then lets it finish, so its reply meets a
        // destroyed activity.
        GuideViewTest.leave(main);
        finishRequests();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertFalse(search.isAdded());
    }
}
