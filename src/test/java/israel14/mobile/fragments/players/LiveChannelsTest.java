/*
 * Tests the live TV player from the first channel's tile: playback, falling back between a
 * channel's links, the expired-package popup, favourites, network changes, the floating player and
 * casting. The player keeps its state in statics, such as LiveChannelsFragment.videoBackupLists,
 * ModifiedMainMenuActivity's flags and RecordListFragment.fullinks, and the tests read these and
 * the fragment's fields directly. until() advances the main looper's clock while it waits, so the
 * players' delayed steps get their turn. openChannel and playing are public so that other test
 * classes can reach a playing channel the same way.
 */
package israel14.mobile.fragments.players;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.LiveChannelsFragment;
import israel14.mobile.fragments.RecordListFragment;
import israel14.mobile.others.FloatingAnimationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

    /** Runs the main looper with the clock moving, for the players' delayed steps. */
    public static <T> T until(Supplier<T> get) {
        return TestApp.waitFor(() -> {
            // Without moving the clock, steps the players post with a delay would never run under
            // the paused looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return get.get();
        });
    }

    /** From the app's start: logs in, opens live TV from its home tile and taps the first channel. */
    public static ModifiedLiveChannelsFragment openChannel(ModifiedMainMenuActivity menu) throws InterruptedException {
        // A test stands for a new start of the app, whose process has no player open yet.
        ModifiedMainMenuActivity.livePlaying = false;
        menu.findViewById(R.id.layout_live_broadcast).performClick();
        // The live TV screen holds a list of channel groups; it counts as ready once its first
        // group row is attached.
        RecyclerView groups = TestApp.waitFor(() -> {
            RecyclerView list = menu.findViewById(R.id.list_all_channels);
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        // The channel tiles ignore taps in their first 500 ms (wall clock).
        Thread.sleep(600);
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.rec_view)).getChildAt(0).performClick();
        // The cast makes this wait return only once the player fragment has been added under its
        // tag.
        return TestApp.waitFor(() -> (ModifiedLiveChannelsFragment) menu.getSupportFragmentManager().findFragmentByTag("modifiedlivechannel"));
    }

    /** Waits for the player to play live link `index` of the channel's links. */
    public static SimpleExoPlayer playing(ModifiedLiveChannelsFragment live, int index) {
        return until(() -> {
            SimpleExoPlayer player = (SimpleExoPlayer) live.playerViewModifiedLiveChannels.getPlayer();
            // The size check keeps get() in range, so waiting for link 1 holds until the list has
            // at least two links and the player has moved to the second one.
            return player != null && LiveChannelsFragment.videoBackupLists.size() > index
                    && player.getUri().toString().equals(LiveChannelsFragment.videoBackupLists.get(index)) ? player : null;
        });
    }

    @Test
    public void playsChannelWithTodaysProgramme() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        ListView schedule = until(() -> {
            ListView list = menu.findViewById(R.id.schedule_live_channels);
            return list != null && list.getCount() > 0 ? list : null;
        });
        SimpleExoPlayer player = playing(live, 0);
        // The channel served by the test server has two live links, which the fallback test relies
        // on.
        assertEquals(2, LiveChannelsFragment.videoBackupLists.size());
        assertTrue(player.getPlayWhenReady());
        assertEquals("Home Channel", ((TextView) menu.findViewById(R.id.channel_name_live_channels)).getText().toString());
        // Today's programmes start with the one on air, as the channel's tile shows it.
        RecyclerView groups = menu.findViewById(R.id.list_all_channels);
        String onAir = ((TextView) groups.getChildAt(0).findViewById(R.id.show_name)).getText().toString();
        // Each schedule row reads "HH:MM - HH:MM", three spaces, then the programme's name, and
        // the first row must be the one on the tile.
        assertTrue(schedule.getItemAtPosition(0).toString(), schedule.getItemAtPosition(0).toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d   " + onAir));
    }

    @Test
    public void failingLinkFallsBackToTheNextAndWraps() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        playing(live, 0);
        // The error is delivered straight to the fragment's listener, as if the player had failed
        // on the current link.
        live.playerEventListener.onPlayerError(new ExoPlaybackException());
        assertEquals(View.VISIBLE, live.playerViewModifiedLiveChannels.findViewById(R.id.exo_overlay).getVisibility());
        playing(live, 1);
        // With two links, a failure of the second link goes back to the first one.
        live.playerEventListener.onPlayerError(new ExoPlaybackException());
        playing(live, 0);
    }

    @Test
    public void accountWithoutPackageGetsThePackagePopup() throws InterruptedException {
        // The false account has no package, so opening a channel must show the expired popup and
        // never create a player.
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(false));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        PopupWindow popup = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertNotNull(popup.getContentView().findViewById(R.id.ok_popup_expired));
        assertNull(live.playerViewModifiedLiveChannels.getPlayer());
    }

    @Test
    public void favouriteTogglesAndShowsWhenTheChannelIsOpenedAgain() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        openChannel(menu);
        ImageView first = TestApp.waitFor(() -> (ImageView) menu.findViewById(R.id.favorites_live_channels));
        first.performClick();
        TestApp.waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The drawable's resource id shows whether the star is filled or empty.
        assertEquals(R.drawable.start_yellow, shadowOf(first.getDrawable()).getCreatedFromResId());

        // Back to the home screen, then the channel again from the live TV list.
        menu.onBackPressed();
        menu.onBackPressed();
        openChannel(menu);
        ImageView star = until(() -> {
            ImageView view = menu.findViewById(R.id.favorites_live_channels);
            // Requiring a view other than the first one makes sure that the yellow star belongs to
            // the newly built screen, loaded back from the server, and not the old one.
            return view != null && view != first && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.start_yellow ? view : null;
        });
        star.performClick();
        TestApp.waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.start_white, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void networkChangesReachThePlayer() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        playing(live, 0);
        View offline = live.playerViewModifiedLiveChannels.findViewById(R.id.exo_overlay);
        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Setting the shadow's network tells no receivers, so the broadcast that follows is what
        // lets the player learn of the change.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> offline.getVisibility() == View.VISIBLE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the network is back, the offline overlay must be hidden again.
        until(() -> offline.getVisibility() == View.GONE);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A short tap at the view's corner, 50 ms from down to up, as a real finger would give.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void floatingPlayerMinimisesExpandsAndCloses() throws InterruptedException {
        // Overlay permission is granted, so the close button minimises the player instead of
        // asking for permission.
        ShadowSettings.setCanDrawOverlays(true);
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        SimpleExoPlayer player = playing(live, 0);
        FloatingAnimationManager floating = menu.getTempFloat();
        View close = menu.findViewById(R.id.linearlayout_modified_livechannels_close);

        assertEquals(View.INVISIBLE, floating.floatingVideoLayout.getVisibility());
        close.performClick();
        until(() -> floating.floatingVideoLayout.getVisibility() == View.VISIBLE);
        assertTrue(ModifiedMainMenuActivity.isFloating);
        // Minimising moves the player view itself into the floating window, without a second
        // player.
        assertEquals(floating.video_wrapper, live.playerViewModifiedLiveChannels.getParent());
        assertEquals("Live Home Channel", ((TextView) floating.floatingVideoLayout.findViewById(R.id.floating_channelname)).getText().toString());

        // A tap on the floating window expands it and puts the player view back into the
        // fragment's layout.
        tap(floating.floatingVideoLayout);
        until(() -> floating.floatingVideoLayout.getVisibility() == View.INVISIBLE);
        assertFalse(ModifiedMainMenuActivity.isFloating);
        assertEquals(live.playerViewModifiedLiveChannelsLayout, live.playerViewModifiedLiveChannels.getParent());

        close.performClick();
        until(() -> floating.floatingVideoLayout.getVisibility() == View.VISIBLE);
        // The floating close button ends playback and removes the fragment, leaving the player
        // idle.
        tap(floating.floatingVideoLayout.findViewById(R.id.floating_close));
        until(() -> !live.isAdded());
        assertFalse(ModifiedMainMenuActivity.isFloating);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void minimiseRefusedWithoutOverlayPermissionChangesNothing() throws InterruptedException {
        // Without overlay permission, the close button must send the user to the permission
        // settings instead of minimising.
        ShadowSettings.setCanDrawOverlays(false);
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        playing(live, 0);
        menu.findViewById(R.id.linearlayout_modified_livechannels_close).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(menu).getNextStartedActivity().getAction());
        assertFalse(ModifiedMainMenuActivity.isFloating);
        // Back leaves the player for the channel list beneath.
        menu.onBackPressed();
        until(() -> !live.isAdded());
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("allchannellive"));
    }

    /** A device with Google Play services, which the app needs to cast. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Every check for Play services succeeds, which the cast library needs before it will
            // connect.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void castsTheChannelAndThenARecording() throws InterruptedException {
        ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));
        ModifiedLiveChannelsFragment live = openChannel(menu);
        playing(live, 0);
        VideoCastManager cast = VideoCastManager.getInstance();
        cast.connectDevice(new CastDevice("Living room"));
        // Connecting must make the cast device load the channel's first live link.
        until(() -> LiveChannelsFragment.videoBackupLists.get(0).equals(contentId(cast)));
        assertEquals("Casting to Living room", ((TextView) menu.findViewById(R.id.media_route_text)).getText().toString());

        menu.findViewById(R.id.records_live_channels).performClick();
        ListView records = until(() -> {
            ListView list = menu.findViewById(R.id.list_record_list);
            return list != null && list.getCount() > 0 ? list : null;
        });
        records.performItemClick(null, 0, 0);
        // Picking a recording fills fullinks and clears the live URL, meaning that the player has
        // left live mode.
        until(() -> RecordListFragment.fullinks.size() > 0 && live.current_LiveUrl == null);
        String recording = RecordListFragment.fullinks.get(0).getPlaylistItemsListString().get(0);
        until(() -> recording.equals(contentId(cast)));
        // A recording is seekable: after +10 s the seek buttons come back with play.
        View forward = menu.findViewById(R.id.media_forward_seek_real);
        View loading = menu.findViewById(R.id.media_route_loading);
        forward.performClick();
        // The loading indicator is shown while the skip is applied and hidden again afterwards.
        until(() -> loading.getVisibility() == View.VISIBLE);
        until(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, forward.getVisibility());
        // Closed within the 2 s a skip waits, the player leaves no cast polling behind.
        forward.performClick();
        until(() -> loading.getVisibility() == View.VISIBLE);
        menu.onBackPressed();
        until(() -> !live.isAdded());
        // Three seconds covers the 2 s that a skip waits, so any polling still queued would have
        // had its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(polls(live));
        // The cast manager is a shared instance, so it is disconnected at the end of the test.
        cast.disconnect();
    }

    /** Whether the player's cast polling (its handler's message 1) is queued. */
    static boolean polls(Fragment player) {
        try {
            // getDeclaredField looks only at the fragment's own class, so the handler field has to
            // be declared there and not in a superclass.
            Field handler = player.getClass().getDeclaredField("mHandler");
            handler.setAccessible(true);
            // hasMessages(1) is true while a message with what == 1 is still queued on the
            // handler.
            return ((Handler) handler.get(player)).hasMessages(1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the cast device has loaded. */
    private static String contentId(VideoCastManager cast) {
        try {
            MediaInfo media = cast.getRemoteMediaInformation();
            // Gives null while nothing is loaded, so waits that compare against it just keep
            // going.
            return media == null ? null : media.getContentId();
        } catch (Exception e) {
            // Any exception from the cast library fails the test, so callers inside lambdas need
            // not declare it.
            throw new AssertionError(e);
        }
    }
}
