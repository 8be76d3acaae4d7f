/*
 * Drives a live channel's recordings list in the main menu. recordings opens the list from a
 * playing channel and switches to the oldest recorded day. play taps a row and waits until the
 * ExoPlayer is ready on that recording's link. The tests build on both helpers. They play a
 * recording and return to live, and resume a saved position through a TimeDialog. They reopen a
 * channel offline after a recording and pass a pause and resume. They rate and favourite the
 * playing recording with raw touches, and show the basic-package popup for a paid non-premium
 * account.
 */
package israel14.mobile.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import israel14.mobile.views.TimeDialog;
import standin.Account;

import static israel14.mobile.fragments.players.LiveChannelsTest.openChannel;
import static israel14.mobile.fragments.players.LiveChannelsTest.playing;
import static israel14.mobile.fragments.players.LiveChannelsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    /** Opens the channel's recordings and picks the oldest recorded day, a whole day of programmes. */
    private static ListView recordings(ModifiedMainMenuActivity menu, ModifiedLiveChannelsFragment live) {
        // Live playback is awaited first through the shared LiveChannelsTest helper before the
        // records button is tapped.
        playing(live, 0);
        menu.findViewById(R.id.records_live_channels).performClick();
        // until keeps retrying until the lambda returns non-null; an empty or missing list gives
        // null, so the wait lasts until the first day's rows load.
        ListView records = until(() -> {
            ListView list = menu.findViewById(R.id.list_record_list);
            return list != null && list.getCount() > 0 ? list : null;
        });
        Spinner days = menu.findViewById(R.id.days_record_list);
        // The current first row is kept so the wait below can tell the newly loaded day from the
        // one already shown.
        Object first = records.getItemAtPosition(0);
        // As a tap selects: the shadow's setSelection(int) would report the day twice, loading it twice.
        days.setSelection(days.getCount() - 1, false);
        // More than one row and a different first object mean the oldest day's programmes replaced
        // the list.
        until(() -> records.getCount() > 1 && records.getItemAtPosition(0) != first);
        return records;
    }

    /** Taps the recording and waits for the player to play it. */
    private static SimpleExoPlayer play(ModifiedLiveChannelsFragment live, ListView records, int row) {
        // With a null view, performItemClick still fires the list's click listener for that
        // position.
        records.performItemClick(null, row, row);
        return until(() -> {
            SimpleExoPlayer player = (SimpleExoPlayer) live.playerViewModifiedLiveChannels.getPlayer();
            // All must hold: the row's isplaying is "true", the player is in STATE_READY, and its
            // uri equals the first playlist link of the first entry in
            // RecordListFragment.fullinks. A player still on the live stream therefore does not
            // count.
            return "true".equals(((SetgetLoadScheduleRecord) records.getItemAtPosition(row)).getIsplaying()) && player != null && player.getPlaybackState() == SimpleExoPlayer.STATE_READY
                    && RecordListFragment.fullinks.get(0).getPlaylistItemsListString().get(0).equals(player.getUri().toString()) ? player : null;
        });
    }

    @Test
    public void playsARecordingOfARecordedDayAndGoesBackToLive() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        ListView records = recordings(menu, live);
        Spinner days = menu.findViewById(R.id.days_record_list);
        // At least six days are offered, each labelled as text followed by a yyyy-mm-dd date.
        assertTrue(days.getCount() >= 6);
        assertTrue(days.getItemAtPosition(0).toString(), days.getItemAtPosition(0).toString().matches(".+ \\d{4}-\\d\\d-\\d\\d"));

        SimpleExoPlayer player = play(live, records, 1);
        assertTrue(player.getPlayWhenReady());
        // The row's view is built straight from the adapter to read the label shown for the
        // playing recording.
        String row = ((TextView) records.getAdapter().getView(1, null, records)).getText().toString();
        assertTrue(row, row.startsWith("Playing now"));

        menu.findViewById(R.id.back_to_live_record_list).performClick();
        // Back to live must play the channel again and restore the schedule button.
        playing(live, 0);
        assertNotNull(menu.findViewById(R.id.schedule_live_channels));
    }

    @Test
    public void resumePromptContinuesAtTheSavedPosition() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        ListView records = recordings(menu, live);
        play(live, records, 0);
        // Four seconds of looper time move the first recording forward; the final assertion
        // expects the resumed position to be at least 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Moving on to another recording saves the position reached in the first.
        play(live, records, 1);
        menu.findViewById(R.id.back_to_live_record_list).performClick();

        records = recordings(menu, live);
        // Replaying the first recording must raise the TimeDialog prompt, with playback held until
        // it is answered.
        SimpleExoPlayer player = play(live, records, 0);
        Dialog prompt = until(() -> ShadowDialog.getLatestDialog() instanceof TimeDialog ? ShadowDialog.getLatestDialog() : null);
        assertFalse(player.getPlayWhenReady());
        prompt.findViewById(R.id.continue_watch).performClick();
        assertTrue(player.getPlayWhenReady());
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 4000);
    }

    @Test
    public void aChannelOpenedOfflineAfterARecordingOutlivesLeavingTheApp() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        play(live, recordings(menu, live), 0);
        // Back removes the channel fragment, and until waits for that before the network is cut.
        menu.onBackPressed();
        until(() -> !live.isAdded());
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved info is put back at the
        // end.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The channel again from the list beneath, its tiles past their 500 ms guard.
        Thread.sleep(600);
        ((RecyclerView) ((RecyclerView) menu.findViewById(R.id.list_all_channels)).getChildAt(0).findViewById(R.id.rec_view)).getChildAt(0).performClick();
        // The channel reopened from the list is a new fragment found by its "modifiedlivechannel"
        // tag.
        ModifiedLiveChannelsFragment again = until(() -> (ModifiedLiveChannelsFragment) menu.getSupportFragmentManager().findFragmentByTag("modifiedlivechannel"));
        // Pause then resume acts like leaving the app and returning; the test passes if the new
        // fragment reaches the resumed state.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        until(again::isResumed);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * A down and an up 50 ms apart at the given x, with y at 1, form a tap at that point of the
     * view.
     */
    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void ratesAndFavouritesTheRecordingPlaying() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        play(live, recordings(menu, live), 0);
        // The bar must be shown and laid out, since the touch positions are computed from its
        // width.
        RatingBar rating = until(() -> {
            RatingBar bar = menu.findViewById(R.id.rating_record_list);
            return bar.isShown() && bar.getWidth() > 0 ? bar : null;
        });
        // A touch at 70% of the width gives the rating of 4 asserted below; a second touch at 90%
        // is then refused with a toast.
        touch(rating, rating.getWidth() * 0.7f);
        TestApp.waitFor(() -> "Thanks for rating".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4f, rating.getRating(), 0f);
        touch(rating, rating.getWidth() * 0.9f);
        TestApp.waitFor(() -> "You have already rated this".equals(ShadowToast.getTextOfLatestToast()));

        // The favourites star toggles: the first tap adds and the second removes, each confirmed
        // by its toast.
        View star = menu.findViewById(R.id.favorites_record_list);
        star.performClick();
        TestApp.waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        star.performClick();
        TestApp.waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void basicPackageGetsItsPopupForRecordings() throws InterruptedException {
        Account account = TestApp.account(false);
        account.pay("1", 30, "4580");
        ModifiedMainMenuActivity menu = TestApp.login(account);
        ModifiedLiveChannelsFragment live = openChannel(menu);
        // For this account, tapping a recording opens a popup with the basic-package OK button,
        // and the fragment still holds a live url.
        recordings(menu, live).performItemClick(null, 0, 0);
        PopupWindow popup = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertNotNull(popup.getContentView().findViewById(R.id.ok_basic_package));
        assertTrue(live.current_LiveUrl != null);
    }
}
