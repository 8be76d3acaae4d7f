/*
 * Drives the recording player through the real screens under Robolectric, starting from a search
 * result. openRecording logs in, searches, picks the first channel and then its first recording,
 * and stores the activity and the player fragment in the two fields that every helper reads. The
 * helpers read the player's current URI, find the list's header row and send touches to its rating
 * bar. They also reach the fragment's private player listener by reflection to report stream
 * errors. Requests still in flight are finished after each test so they cannot reach the next one.
 */
package israel14.mobile.fragments.players;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.fragments.menu.NewSearchTest;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import standin.Account;

import static israel14.mobile.fragments.menu.NewSearchTest.search;
import static israel14.mobile.fragments.menu.NewSearchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchRecordResultPlayTest {
    /**
     * Null until openRecording runs, so each test must call it before any helper that reads this
     * field or play.
     */
    private ModifiedMainMenuActivity main;
    private SearchRecordResultPlayFragment play;

    /**
     * From the app's start: searches "news" from the top bar, picks the first channel of the
     * recordings (News 24), and taps the first of its recordings. `before` runs just before that tap.
     */
    private void openRecording(Consumer<Account> before) throws InterruptedException {
        Account account = TestApp.account(true);
        main = TestApp.login(account);
        main.findViewById(R.id.search_button_activity_modified_mainmenu).performClick();
        // The button's transaction does not commit at once, so waitFor polls until a fragment with
        // the tag "search" exists.
        NewSearchFragment search = TestApp.waitFor(() -> (NewSearchFragment) main.getSupportFragmentManager().findFragmentByTag("search"));
        search(search, "news");
        // Tapping the first channel row fills the child recycler with that channel's recordings.
        tap(search.getView().findViewById(R.id.record_new_search_recyclerview), 0);
        RecyclerView recordings = search.getView().findViewById(R.id.record_child_new_search_recyclerview);
        // Waits until the recordings have loaded, so `before` runs after the list exists but
        // before the player fragment is opened.
        TestApp.waitFor(() -> recordings.getChildCount() > 0);
        before.accept(account);
        tap(recordings, 0);
        play = (SearchRecordResultPlayFragment) main.getSupportFragmentManager().findFragmentByTag("searchrecordresultplay");
    }

    private SimpleExoPlayer player() {
        return ((SimpleExoPlayerView) play.getView().findViewById(R.id.playerView_search_record_result)).getPlayer();
    }

    private String playing() {
        // Null both when there is no player yet and when no URI is set, so waitFor(this::playing)
        // keeps polling until a stream has started.
        return player() == null || player().getUri() == null ? null : player().getUri().toString();
    }

    /** The list's first row, which heads it with the channel, the rating and the favourite star. */
    private View header() {
        // The adapter binds rows after layout, so getChildAt(0) is null at first and is polled.
        return TestApp.waitFor(() -> ((ListView) play.getView().findViewById(R.id.list_view_schedulelist_search_record_result)).getChildAt(0));
    }

    /** A finger lifted on the header's rating bar, at the given share of its width. */
    private void rate(float at) {
        View bar = header().findViewById(R.id.ratingBar_search_record_result);
        // x is a share of the bar's width: on a 250-pixel bar, 0.7 touches at x = 175. y is the
        // vertical middle.
        float x = bar.getWidth() * at, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap, which the RatingBar turns
        // into a rating at that position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The stand-in player decodes nothing and cannot fail, so the failure is told to the screen as ExoPlayer tells it. */
    private void streamFails() throws ReflectiveOperationException {
        events().onPlayerError(new ExoPlaybackException());
        // Three seconds pass with no recovery, so the fragment's delayed reaction to the error
        // runs and switches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Player.EventListener events() throws ReflectiveOperationException {
        // The field is found by its private name, so renaming it in the fragment breaks these
        // tests at run time.
        Field listener = SearchRecordResultPlayFragment.class.getDeclaredField("playerEventListener");
        listener.setAccessible(true);
        return (Player.EventListener) listener.get(play);
    }

    @After
    public void settle() {
        NewSearchTest.finishRequests();
    }

    @Test
    public void aRecordingPlaysAmongItsChannelsRecordingsAndSwitchesServer() throws Exception {
        openRecording(account -> { });
        String first = TestApp.waitFor(this::playing);
        // Playback starts with the first URL of the first server group.
        assertEquals(play.videoUrlLists.get(0).get(0), first);
        // The screen dump is the failure message, so a missing heading shows what was on screen
        // instead.
        assertTrue(TestApp.screen(main), TestApp.screen(main).contains("הקלטות - " + SearchRecordResultPlayFragment.channel_name));
        int marked = 0;
        // More than one row is needed for the check that exactly one is marked to mean anything.
        assertTrue(play.LoadScheduleRecordsList.size() > 1);
        for (SetgetLoadScheduleRecord row : play.LoadScheduleRecordsList) {
            if (row.getIsplaying().equals("true")) {
                marked++;
                // The row marked playing must carry the start time of the recording that was
                // tapped.
                assertEquals(SearchRecordResultPlayFragment.rdatetime, row.getRdatetime());
            }
        }
        assertEquals(1, marked);

        // Clearing the toasts lets waitFor see only the toast caused by this rating.
        ShadowToast.reset();
        rate(0.7f);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.thanks_for_rating), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A second rating at another position must be refused.
        rate(0.9f);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.unable_to_rate_again), ShadowToast.getTextOfLatestToast());

        header().findViewById(R.id.layout_favorites_search_record_result).performClick();
        TestApp.waitFor(() -> main.getString(R.string.added_to_favorite).equals(ShadowToast.getTextOfLatestToast()));

        // A failure the player gets over within the 3 s keeps the server.
        events().onPlayerError(new ExoPlaybackException());
        // Reporting READY before the three seconds pass cancels the switch, so the same URL stays.
        events().onPlayerStateChanged(true, Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(first, playing());
        streamFails();
        // An error with no recovery moves playback to the first URL of the second group.
        assertEquals(play.videoUrlLists.get(1).get(0), playing());
        streamFails();
        // A second unrecovered error brings back the first URL, so switching wraps around the
        // groups.
        assertEquals(first, playing());
    }

    @Test
    @Config(shadows = LiveChannelsTest.PlayServices.class)
    public void theCastBarKeepsMovingAfterASkip() throws Exception {
        openRecording(account -> { });
        TestApp.waitFor(this::playing);
        VideoCastManager cast = VideoCastManager.getInstance();
        cast.connectDevice(new CastDevice("Living room"));
        // Idling delivers the connection callbacks before the duration is set.
        shadowOf(Looper.getMainLooper()).idle();
        // 3,600,000 ms is one hour, which leaves room for the forward skip.
        cast.updateMediaDuration(3600000);
        play.getView().findViewById(R.id.media_forward_seek_real).performClick();
        TextView at = play.getView().findViewById(R.id.left_duration);
        // The remaining-time text is read three seconds after the skip and again two seconds
        // later. It must differ, which shows the cast progress updates still run after the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String shown = at.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(shown, at.getText().toString());
        // The cast manager is a shared instance, so it is disconnected to keep the connection out
        // of later tests.
        cast.disconnect();
    }

    @Test
    public void aFrozenAccountGetsItsPopupAndNoStream() throws InterruptedException {
        // The account is frozen before the recording is tapped, so the fragment meets the frozen
        // state when it asks to play.
        openRecording(account -> account.freeze(5));
        PopupWindow popup = TestApp.waitFor(() -> {
            // Each poll moves the main looper on by 100 ms, because the popup is shown by delayed
            // work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        });
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.freezedate_package_freeze)).getText().length() > 0);
        // A frozen account never gets a stream URI.
        assertNull(playing());
    }

    @Test
    public void everyLinkOfAServerGroupIsKept() throws Exception {
        openRecording(account -> { });
        TestApp.waitFor(this::playing);
        // The links point at the test server so the player can open them.
        String host = TestApp.server.baseUrl() + "stream/";
        // The reply has two server groups: the first holds two links and the second holds one.
        JSONObject reply = new JSONObject("{\"error\":\"0\",\"results\":{\"fulllinks\":[[{\"playurl\":\"" + host + "a1.m3u8\"},"
                + "{\"playurl\":\"" + host + "a2.m3u8\"}],[{\"playurl\":\"" + host + "b1.m3u8\"}]]}}");
        // The private method is called by reflection with the reply, as if the server had sent it.
        Method process = SearchRecordResultPlayFragment.class.getDeclaredMethod("loadRecordProcessingSingleVideo", JSONObject.class);
        process.setAccessible(true);
        process.invoke(play, reply);
        // Each inner array becomes one list, with order and every link kept.
        assertEquals(Arrays.asList(Arrays.asList(host + "a1.m3u8", host + "a2.m3u8"), Arrays.asList(host + "b1.m3u8")), play.videoUrlLists);
        // Processing the reply starts the first link of the first group.
        assertEquals(host + "a1.m3u8", playing());
    }
}
