/*
 * Plays the episodes of a TV show season with ExoPlayer inside a draggable floating panel, lists
 * the season's episodes page by page beneath it, and hands playback to a Cast receiver while a
 * session is connected. onCreateView reads the login preferences and wires views, cast buttons,
 * gestures and audio focus, then starts GetTvShowList. That request fills the adapter and may call
 * Setvideos for the episode named by the "p" argument. Setvideos calls PlayTvshow, which parses
 * groups of stream links into fullinks and starts group 0 through setPlayerVideo; after a player
 * error, playNextFullbackVideo steps through the other groups. Shared fields such as
 * nResumeWindow, nResumePosition, mnCastingPosition and the page counters carry state between
 * lifecycle callbacks, network changes and cast events.
 */
package israel14.mobile.fragments.players;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.media.MediaRouter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.vod.VodTvShowVideoPlayAdapter;
import israel14.mobile.fragments.menu.VodMainPageFragment;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.models.SetgetPlayList;
import israel14.mobile.models.SetgetTvShowSeason;
import israel14.mobile.models.SetgetVodSubcategory;
import israel14.mobile.models.SetgetVodTvShowVideoPlay;
import israel14.mobile.others.CustomTimeBarForPlayer;
import israel14.mobile.others.FloatingAnimationManager;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.CatListRequest;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.server.model.request.RatingRequest;
import israel14.mobile.service.ResetCacheService;
import israel14.mobile.tools.AnimationTools;
import israel14.mobile.tools.IsraelTvMediaRouteDialogFactory;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.tools.VibrationTools;
import israel14.mobile.utils.ConnectionChange;
import israel14.mobile.utils.ConnectivityReceiver;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.CustomCacheDataSourceFactory;
import israel14.mobile.utils.NetworkUtil;
import israel14.mobile.utils.OnCastListener;
import israel14.mobile.utils.UiUtils;
import israel14.mobile.views.TimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the fragment, it is the renderer debug listener, the network-change callback, the
 * scrub listener of the cast progress bar, the adapter's callback for season, page, favorite,
 * rating and play events, and the gesture listener for the player area. Every one of these roles
 * reads and writes the same fields below, so a change to one path can affect the others.
 */
public class VodTvShowVideoPlayFragment extends Fragment
        implements VideoRendererEventListener, ConnectionChange,
        TimeBar.OnScrubListener, VodTvShowVideoPlayAdapter.OnVodSeasonSelectListener,
        GestureDetector.OnGestureListener {

    /**
     * Minimum gap in milliseconds between two accepted episode taps in onPlayVideo. A tap 1200 ms
     * after the last accepted one is dropped; a tap 1600 ms after it is taken and becomes the new
     * reference.
     */
    private static final long CLICK_TIME_INTERVAL = 1500;
    /**
     * Text that setPlayerVideo(SetgetPlayList, int) writes into the floating panel's episode
     * label. Being static, it is shared by every instance of this fragment.
     */
    public static String currentName = "";
    RelativeLayout root_layout;

    View list_wrapper;

    LinearLayout container_layout;

    RelativeLayout framelayout_top_view_vod_tvshow;

    View bg_view;
    View white_mask_view;

    FloatingAnimationManager floatingAnimationManager;

    ImageView drag_image_whatsnew_tvshow_videoplay;

    SharedPreferences logindetails;

    /**
     * Id of the selected episode. Setvideos sets it, list parsing marks rows whose id equals it as
     * playing, and Rate, onPause and Setvideos send it to the server.
     */
    String vodid = "";

    /**
     * Index of the link group in use: the error fallback moves it on, Setvideos resets it to 0 and
     * onResume rebuilds on it.
     */
    int backup_server_count = 0;
    /**
     * Link groups parsed by PlayTvshow, one SetgetPlayList per entry of the reply's "fulllinks"
     * array. Group 0 plays first, and backup_server_count indexes the group used after an error.
     */
    public ArrayList<SetgetPlayList> fullinks;
    boolean flag_first = false;
    boolean is_firsttime = false;
    /**
     * True while the close button shows the cross image, so a tap releases the player and goes
     * back; false while it shows the minimize image, so a tap minimizes the panel. Each place that
     * swaps the image also flips this flag, which keeps the two in step.
     */
    boolean isClosebtn = true;
    boolean is_restoredFromMini = false;
    boolean is_express_open = false;
    /**
     * Host activity captured in onAttach. getMainActivity casts it to ModifiedMainMenuActivity, so
     * any other host would fail at the first such call.
     */
    private Activity activity;
    /**
     * Play-when-ready flag saved by releasePlayer and reapplied by the no-argument setPlayerVideo
     * when it rebuilds a player.
     */
    private boolean bShouldAutoPlay;
    /**
     * Read by both fling handlers: an upward fling runs the open animation only while this is
     * false.
     */
    private boolean minimize_state = false;
    /**
     * Id sent with every list request. onCreate takes it from the "episode" or "vodSub" argument,
     * an explicit "tvShowId" argument overrides it, and onSeasonSelect replaces it with the chosen
     * season's id.
     */
    private String tvShowId;
    private String tvName;
    private String tvImage;
    private String tvFavorite;
    private ProgressBar mCenterMediaLoading;
    private View mCenterPlayerButton;
    private View mCenterPlayerRealButton;
    private View mBackwardSeekButton;
    private View mBackwardSeekRealButton;
    private View mForwardSeekButton;
    private View mForwardSeekRealButton;
    private ImageButton mFullScreenButton;
    public Dialog mFullScreenDialog = null;
    /**
     * True between openFullscreenDialog and closeFullscreenDialog. It picks which of the two the
     * fullscreen button calls, and it blocks the swipe-down minimize while fullscreen.
     */
    private boolean mExoPlayerFullscreen = false;
    /**
     * Window index and position in milliseconds to restart from when a player is rebuilt; -1 means
     * nothing is stored. Network loss, onPause, the error fallback and cast seeks update them, and
     * setPlayerVideo, Set_player_video_fallback and setCastPlayer read them.
     */
    private int nResumeWindow = -1;
    private long nResumePosition = -1L;
    /**
     * Media source of the episode in play, kept so the no-argument setPlayerVideo can rebuild a
     * player after a release. While it is null, that method only turns the close button into a
     * cross.
     */
    private MediaSource currentMediaSource = null;

    LinearLayout linearlayout_vod_movie_videoplay_close;
    LinearLayout linearlayout_vod_tvshow_videoplay_googlecast;

    private MediaRouteButton mRouteButton;
    private ImageView mCloseBtnImage;
    ImageView imgLogo;
    View imgLogo_cover;

    /**
     * Overlay shown over the player while a Cast session is up. Its visibility also decides,
     * together with the exo_play button, whether a newly built local player starts playing.
     */
    private RelativeLayout mRemoteMediaControl;
    private TextView mRemoteMediaText;
    ImageView mRemoteMediaPlay;
    View mRemoteMediaRealPlay;
    private CustomTimeBarForPlayer mRemoteMediaProgress;
    ProgressBar mRemoteMediaLoading;
    private TextView mTextLeftDuration;
    private TextView mTextTotalDuration;
    private LinearLayout mRemoteMediaLayout;

    ImageView mRemoteBackwardSeek;
    View mRemoteBackwardSeekReal;
    ImageView mRemoteForwardSeek;
    View mRemoteForwardSeekReal;

    /**
     * Set by releaseResource and cleared in onResume. While it is true, every player builder
     * returns right after releasing, so no player is made for a torn-down view.
     */
    private boolean mViewDestoried = false;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    /**
     * Main-thread handler for two messages: 1 polls the cast position and refreshes the remote
     * controls, 2 loads the current episode on a newly connected receiver.
     */
    Handler mHandler;
    /**
     * Exactly one of these drives the small network note at a time: the handler hides the online
     * note after a delay, and the timer blinks the offline note once a second.
     * showSmallNetworkStatus swaps between them and onDestroy drops both.
     */
    private Handler mHandlerForSmallConnection;
    private Timer mTimerForSmallConnection;
    private TextView txtConnectionState;
    private FrameLayout layConnectionState;
    /**
     * Set by the cast ±10 s buttons so that the next message-1 tick swaps the buttons for the
     * spinner and polls again after 2000 ms instead of 1000 ms.
     */
    boolean mbIs10Clicking = false;


    /**
     * Zero-based season and page positions handed to the adapter. onCreate restores them from the
     * arguments, and the paging and selection handlers move pagePosition as pages load.
     */
    private int seasonPosition = 0;
    int pagePosition = 0;

    /**
     * Id used by AddFavorites and RemoveFavorites.
     */
    public String season_id_addtofav = "";
    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView_vod_tvshow_videoplay;
    private RelativeLayout playerView_vod_tvshow_videoplay_layout;

    /**
     * Built once in onCreateView and shared by every SimpleExoPlayer this fragment creates, so
     * rebuilt players keep the same track rules and buffer sizes.
     */
    private TrackSelector playerTrackSelector = null;
    private LoadControl playerLoadControl = null;

    /**
     * True from a cast seek until the scrub ends. While it is true, the 10 s auto-hide of the
     * remote controls does nothing.
     */
    private boolean mbIsSeeking = false;
    /**
     * Cast media duration in milliseconds from the last status update; refreshRemoteDuration
     * formats it as the total time label.
     */
    private long mnDuration = 0;
    /**
     * True once a status update reports loaded, non-buffering cast media. Seeks and new loads
     * clear it, and it gates the message-1 position poll and the tap that reveals the remote
     * controls.
     */
    public boolean mbIsLoaded = false;
    /**
     * Last state shown by showSmallNetworkStatus, true meaning online. A call that would show the
     * same state again returns at once.
     */
    private boolean mLastConnectionStatus = true; // Online
    /**
     * Last known cast position in milliseconds. It is seeded from the local player when a device
     * is picked or connects, and cast seeks and polls copy it into nResumePosition.
     */
    private long mnCastingPosition = 0;
    /**
     * Cast MediaInfo for the current episode's first URL, built by setCastPlayer and loaded by
     * message 2 when a session connects.
     */
    private MediaInfo mCastingInfo;

    /**
     * Seasons from the "checksea" block. They are parsed only while this list is empty, so the
     * first successful GetTvShowList fills it and later loads keep it; seasonsList holds their
     * display names in the same order.
     */
    ArrayList<SetgetTvShowSeason> tvShowSeasonsList;
    ListView list_view_vod_tvshow_videoplay;
    VodTvShowVideoPlayAdapter vodTvShowVideoPlayAdapter;
    ArrayList<String> seasonsList;
    /**
     * Range labels such as "1 - 20", one per page, given to the adapter; GetTvShowList builds one
     * label for a single-page season and GetLastPageCount builds the full set.
     */
    ArrayList<String> pagelist;
    /**
     * Episode metadata and HLS sources built by PlayTvshow. Both are recreated for each link
     * group, so after parsing they hold only the last group's entries.
     */
    ArrayList<SetgetVodTvShowVideoPlay> playlisttvshowlist;
    List<MediaSource> tvshowPlaylist;
    /**
     * Page numbers already requested for the list. The lazy loaders consult it through containItem
     * and containItemDown so a page is not fetched twice; season and page selection reset it.
     */
    List<Integer> preloaded;

    /**
     * Episode id last passed to Setvideos. OnNetworkChange replays it when the network returns and
     * no player exists.
     */
    String runningEpisodeId = "";
    /**
     * nCurPageNo is the highest page loaded at the bottom of the list and nTopPageNo the lowest at
     * the top. bPageLoading and bPageTopLoading block a second downward or upward load while one
     * is running, and bLoadToEnd stops downward loading once the last page is reached.
     */
    private int nCurPageNo = 1;
    private int nTopPageNo = 1;
    private boolean bPageLoading = false;
    private boolean bLoadToEnd = false;
    private boolean bPageTopLoading = false;
    private boolean bLoadToTop = false;
    /**
     * Rows shown in the episode list. Full page loads replace it; lazy loads append to its end or
     * insert at its front.
     */
    ArrayList<SetgetVodTvShowVideoPlay> tvShowVideoPlayList;
    ArrayList<String> pageNumberList;
    /**
     * Page count from the "totp" field of the latest GetTvShowList reply.
     */
    int totalpage = 0;
    /**
     * Row count of the season's last page, set by GetLastPageCount.
     */
    int last_page_episode_count = 0;
    int position_rating = 0;

    /**
     * Switches fullscreen on and off as the device turns; created in onCreateView, enabled by
     * onResume and when the panel opens, and disabled on pause, destroy and swipe-down minimize.
     */
    private OrientationEventListener mOrientationEventListener;

    private Handler mMediaRouteButtonHandler = new Handler();
    /**
     * Posted with a 100 ms delay from the route button's click while connected, so it runs after
     * the click. It finds the controller dialog fragment by its support-library tag and hides that
     * dialog's default control frame; if the fragment, the art view or the frame is absent it
     * returns without change.
     */
    private Runnable hideMediaRouteControllerDialogArt = new Runnable() {
        @Override
        public void run() {

            MediaRouteControllerDialogFragment mediaRouteControllerDialogFragment = (MediaRouteControllerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
            if (mediaRouteControllerDialogFragment == null)
                return;

            ImageView mr_art = mediaRouteControllerDialogFragment.getDialog().findViewById(R.id.mr_art);
            FrameLayout mr_default_control = mediaRouteControllerDialogFragment.getDialog().findViewById(R.id.mr_default_control);
            if (mr_art == null)
                return;

            if (mr_default_control == null)
                return;

            mr_default_control.setVisibility(View.GONE);
        }
    };

    /**
     * Reset to 0 by PlayTvshow each time a new episode's links arrive.
     */
    int current_playlist_item = 0;
    /**
     * Each show or interaction removes any earlier post and posts hideRemoteMediaControlAction
     * 10000 ms ahead, so the remote controls hide 10 s after the last touch unless a scrub is in
     * progress.
     */
    private Handler mHideRemoteHandler = new Handler();
    private Runnable hideRemoteMediaControlAction = new Runnable() {
        @Override
        public void run() {
            if (!mbIsSeeking)
                hideRemoteMediaControlAftertime();
        }
    };

    /**
     * Cast event consumer added in onCreateView and removed in releaseResource. It pauses local
     * playback when a device is chosen, sends message 2 when the receiver app connects, resumes
     * local playback at mnCastingPosition on disconnect, and shows or hides the remote controls
     * from status updates.
     */
    private OnCastListener mCastListener = new OnCastListener() {
        @Override
        public void onApplicationStatusChanged(String appStatus) {
            Log.e("OnCastListener", "appStatus : " + appStatus);
            // Only a status equal to "Now Casting", ignoring case, relabels the overlay with the
            // device name; other statuses are just logged.
            if (appStatus != null)
                if (appStatus.equalsIgnoreCase("Now Casting"))
                    if (ModifiedMainMenuActivity.mCastManager != null)
                        mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
        }

        @Override
        public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
            if (device == null)
                return;

            mRemoteMediaControl.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.GONE);
            isEpisodePlaying = true;
            mRemoteMediaText.setText("Connecting to " + device.getFriendlyName());
            // The local position is captured before pausing so onDisconnected can resume from it;
            // without a player it stays 0.
            mnCastingPosition = 0;
            if (player != null)
                mnCastingPosition = player.getCurrentPosition();

            pausePlayer();
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            // Loading is deferred to message 2 on mHandler, which reads the local player's
            // position again at that moment.
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onDisconnected() {
            Log.e("OnCastListener", "onDisconnected");

            playerView_vod_tvshow_videoplay.setVisibility(View.VISIBLE);

            // A connection drop while in cross mode, with an episode loaded, switches the close
            // button back to minimize.
            if (isClosebtn && mRouteButton.getVisibility() == View.VISIBLE) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
            mRemoteMediaControl.setVisibility(View.GONE);
            imgLogo.setVisibility(View.GONE);
            isEpisodePlaying = true;
            mRemoteMediaPlay.setVisibility(View.GONE);
            mRemoteMediaRealPlay.setVisibility(View.GONE);
            mRemoteBackwardSeek.setVisibility(View.GONE);
            mRemoteBackwardSeekReal.setVisibility(View.GONE);
            mRemoteForwardSeek.setVisibility(View.GONE);
            mRemoteForwardSeekReal.setVisibility(View.GONE);
            mRemoteMediaLayout.setVisibility(View.GONE);
            mRemoteMediaProgress.setVisibility(View.GONE);
            // Local playback continues where the receiver stopped; resumePlayer does nothing when
            // there is no player or source.
            resumePlayer(mnCastingPosition);
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            try {
                // Updates apply only when media is loaded and not buffering; while buffering the
                // overlay is left as it is.
                if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaLoaded()) {
                    if (ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_BUFFERING) {
                        mbIsLoaded = true;
                        long nDuration = ModifiedMainMenuActivity.mCastManager.getMediaDuration();
                        // A positive duration shows the remote buttons once, with a fresh 10 s
                        // hide timer, and then updates the bar and labels on every update. A
                        // duration of 0 or less hides all remote buttons and the bar.
                        if (nDuration > 0) {
                            if (mRemoteMediaProgress.getVisibility() != View.VISIBLE) {
                                mRemoteMediaPlay.setVisibility(View.VISIBLE);
                                mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
                                mRemoteBackwardSeek.setVisibility(View.VISIBLE);
                                mRemoteBackwardSeekReal.setVisibility(View.VISIBLE);
                                mRemoteForwardSeek.setVisibility(View.VISIBLE);
                                mRemoteForwardSeekReal.setVisibility(View.VISIBLE);
                                mRemoteMediaLayout.setVisibility(View.VISIBLE);
                                mRemoteMediaProgress.setVisibility(View.VISIBLE);
                                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                            }

                            mRemoteMediaProgress.setDuration(nDuration);
                            mnDuration = nDuration;
                            refreshRemoteDuration(mnCastingPosition);
                        } else {
                            mRemoteMediaPlay.setVisibility(View.GONE);
                            mRemoteMediaRealPlay.setVisibility(View.GONE);
                            mRemoteBackwardSeek.setVisibility(View.GONE);
                            mRemoteBackwardSeekReal.setVisibility(View.GONE);
                            mRemoteForwardSeek.setVisibility(View.GONE);
                            mRemoteForwardSeekReal.setVisibility(View.GONE);
                            mRemoteMediaLayout.setVisibility(View.GONE);
                            mRemoteMediaProgress.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMediaLoadResult(int statusCode) {
            Log.e("OnCastListener", "onMediaLoadResult : " + statusCode);
            // Status 0 is treated as success and relabels the overlay; other codes are only
            // logged.
            if (statusCode == 0) {
                if (ModifiedMainMenuActivity.mCastManager != null)
                    mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
            }
        }
    };

    /**
     * onPlayerStateChanged removes any queued nextFullBackRunnable on every state change.
     */
    private Handler nextFullBackHandler = new Handler();
    /**
     * When true, setPlayerVideo(SetgetPlayList, int) calls the adapter's scrollFirst with the
     * list. onPlayVideo clears it when it switches episodes in place and sets it for a newly
     * opened fragment.
     */
    private boolean scrollFirst = true;
    /**
     * Position in milliseconds of the last released player, set by releasePlayer; onPause reports
     * it when no player exists.
     */
    private long lastPlayed = 0;
    /**
     * Switches to the next link group unless the view has been torn down.
     */
    private Runnable nextFullBackRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mViewDestoried)
                playNextFullbackVideo();
        }
    };
    /**
     * Manages player states and error events
     */
    Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Every state change refreshes the center buttons and cancels any queued fallback
            // switch.
            showHidePlayButton();
            nextFullBackHandler.removeCallbacks(nextFullBackRunnable);
            // At the end of an episode the player is stopped with play-when-ready cleared; nothing
            // here moves on to another episode.
            if (playbackState == Player.STATE_ENDED) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.stop();
                }
            }
            // Reaching ready hides the offline overlay and, when the network is up, asks the cast
            // manager to reconnect a previous session if it can.
            if (playbackState == Player.STATE_READY) {
                showOfflineMessage(false);
                if (ModifiedMainMenuActivity.mCastManager != null)
                    if (NetworkUtil.checkNetworkAvailable(getContext()))
                        ModifiedMainMenuActivity.mCastManager.reconnectSessionIfPossible();
            }// when video is ready to play
            if (playbackState == Player.STATE_BUFFERING) {
                if (getActivity().isFinishing())
                    return;

            }
        }

        @Override
        public void onRepeatModeChanged(int i) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        // Any playback error shows the offline overlay and, 3000 ms later, rebuilds the player on
        // the next link group at the saved position. This runnable is posted on its own Handler,
        // so the removeCallbacks in onPlayerStateChanged does not cancel it.
        @Override
        public void onPlayerError(ExoPlaybackException exception) {
            showOfflineMessage(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNextFullbackVideo();
                }
            }, 3000);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onSeekProcessed() {
        }
    };

    /**
     * Keeps the context as the host activity; the cast assumes an Activity is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (Activity) context;
    }

    private boolean isAlreadySeen = false;
    private int seenPos = 0;
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Resolves ids and labels from the arguments before any view exists. Either an "episode" or a
     * "vodSub" entry supplies id, name, picture and favorite flag, with "episode" taking
     * precedence when both are present. Optional entries then restore the season and page
     * positions, override the list id, restore the page window and the scrollFirst flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preloaded = new ArrayList<>();
        if (getArguments() != null && getArguments().containsKey("episode")) {
            SetgetEpisodes setgetEpisodesTvShow = (SetgetEpisodes) getArguments().getSerializable("episode");
            tvShowId = setgetEpisodesTvShow.getEpisode_id();
            tvName = setgetEpisodesTvShow.getEpisode_name(getContext());
            tvImage = setgetEpisodesTvShow.getEpisodes_pic();
            tvFavorite = setgetEpisodesTvShow.getEpisode_isinfav();
        } else if (getArguments() != null && getArguments().containsKey("vodSub")) {
            SetgetVodSubcategory setgetVodSubcategory = (SetgetVodSubcategory) getArguments().getSerializable("vodSub");
            tvShowId = setgetVodSubcategory.getSubcat_id();
            tvName = setgetVodSubcategory.getName(getContext());
            tvImage = setgetVodSubcategory.getShowpic();
            tvFavorite = setgetVodSubcategory.getIsinfav();
        }

        // seasonPosition is read only together with pagePosition, keyed on "pagePosition"; a
        // missing key inside the branch reads as 0 from getInt.
        if (getArguments() != null && getArguments().containsKey("pagePosition")) {
            seasonPosition = getArguments().getInt("seasonPosition");
            pagePosition = getArguments().getInt("pagePosition");
        }

        // Copied before the "tvShowId" override below, so favorites keep using the id from the
        // "episode" or "vodSub" entry while list requests may use another id.
        season_id_addtofav = tvShowId;

        if (getArguments() != null && getArguments().containsKey("tvShowId"))
            tvShowId = getArguments().getString("tvShowId");

        // nTopPageNo is read only when "nCurPageNo" exists; onPlayVideo writes both keys together.
        if (getArguments() != null && getArguments().containsKey("nCurPageNo")) {
            nCurPageNo = getArguments().getInt("nCurPageNo");
            nTopPageNo = getArguments().getInt("nTopPageNo");
        }

        if (getArguments() != null && getArguments().containsKey("scrollFirst"))
            scrollFirst = getArguments().getBoolean("scrollFirst");

    }

    /**
     * Builds the whole screen: the cast overlay and its buttons, the list adapter and first page
     * request, the close button, the orientation listener, the shared track selector and load
     * control, the cast polling handler, the floating animation manager, touch and gesture
     * handlers, lazy paging and audio focus. No player is created here directly; players come
     * later from setPlayerVideo or the fallback builder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vod_tvshow_videoplay, container, false);

        // Starts in minimize mode; onResume's setPlayerVideo turns the button into a cross while
        // no media source exists.
        isClosebtn = false;
        // The screen stays on while this player is shown; onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // Seeds the shown network state so the first showSmallNetworkStatus call only acts on a
        // real change.
        mLastConnectionStatus = NetworkUtil.checkNetworkAvailable(getContext());

        mRemoteMediaControl = view.findViewById(R.id.media_route_control);
        // A tap on the overlay reveals the remote controls only after the receiver has reported
        // loaded media.
        mRemoteMediaControl.setOnClickListener(view1 -> {
            if (mbIsLoaded) showRemoteMediaControl();
        });
        mRemoteMediaText = view.findViewById(R.id.media_route_text);
        mRemoteMediaPlay = view.findViewById(R.id.media_route_play);
        mRemoteMediaRealPlay = view.findViewById(R.id.media_route_real_play);

        mRemoteBackwardSeek = view.findViewById(R.id.media_backward_seek);
        mRemoteBackwardSeekReal = view.findViewById(R.id.media_backward_seek_real);
        mRemoteForwardSeek = view.findViewById(R.id.media_forward_seek);
        mRemoteForwardSeekReal = view.findViewById(R.id.media_forward_seek_real);

        mRemoteMediaLoading = view.findViewById(R.id.media_route_loading);
        mRemoteMediaLayout = view.findViewById(R.id.media_cast_progress);
        mTextLeftDuration = view.findViewById(R.id.left_duration);
        mTextTotalDuration = view.findViewById(R.id.total_duration);
        mRemoteMediaProgress = view.findViewById(R.id.media_route_progress);
        // This fragment is the scrub listener of the cast bar, so dragging it seeks the receiver
        // through seek().
        mRemoteMediaProgress.addListener(this);
        mCloseBtnImage = view.findViewById(R.id.close_button_vod_movie_videoplay);
        imgLogo = view.findViewById(R.id.imgLogo);
        imgLogo_cover = view.findViewById(R.id.imgLogo_cover);

        mRouteButton = view.findViewById(R.id.media_route_button_tvshow_videoplay);
        // With a session connected, a route button tap opens the controller dialog, so the
        // trimming of that dialog is posted 100 ms later.
        mRouteButton.setOnClickListener(view1 -> {
            if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isConnected())
                mMediaRouteButtonHandler.postDelayed(hideMediaRouteControllerDialogArt, 100);
        });
        // The route button starts hidden. Setvideos shows it once an episode is chosen, and
        // several checks read its visibility to tell whether an episode has been loaded.
        mRouteButton.setDialogFactory(new IsraelTvMediaRouteDialogFactory());
        mRouteButton.setVisibility(View.GONE);

        // The remote play image starts selected; the play/pause handler selects it after play and
        // deselects it after pause.
        mRemoteMediaPlay.setSelected(true);
        // All cast wiring, including the three remote button handlers, is set up only when the
        // activity's cast manager exists.
        if (ModifiedMainMenuActivity.mCastManager != null) {
            ModifiedMainMenuActivity.mCastManager.addMediaRouterButton(mRouteButton);
            // Register to cast events.
            ModifiedMainMenuActivity.mCastManager.addVideoCastConsumer(mCastListener);
            if (ModifiedMainMenuActivity.mCastManager.isConnected()) {
                if (mRouteButton.getVisibility() == View.VISIBLE) {
                    mRemoteMediaControl.setVisibility(View.VISIBLE);
                    imgLogo.setVisibility(View.GONE);
                    isEpisodePlaying = true;
                    mRemoteMediaProgress.setPosition(0);
                }
            }
            // Toggles the receiver between play and pause based on its own playing state and
            // restarts the 10 s auto-hide; cast exceptions are only printed.
            mRemoteMediaRealPlay.setOnClickListener(view1 -> {
                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                try {
                    if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                        ModifiedMainMenuActivity.mCastManager.pause();
                        mRemoteMediaPlay.setSelected(false);
                    } else {
                        ModifiedMainMenuActivity.mCastManager.play();
                        mRemoteMediaPlay.setSelected(true);
                    }
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                } catch (CastException e) {
                    e.printStackTrace();
                }
            });

            // Seeks the receiver 10 s back, floored at 0: 7000 ms goes to 0 and 25000 ms to 15000.
            // The new position is also stored as the resume position, and mbIs10Clicking makes the
            // next poll show the spinner.
            mRemoteBackwardSeekReal.setOnClickListener(view1 -> {
                if (ModifiedMainMenuActivity.mCastManager == null)
                    return;

                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteBackwardSeek);
                VibrationTools.vibrateClick(getActivity());

                try {
                    // Cleared so the poll stops moving the bar until a status update reports the
                    // media loaded again.
                    mbIsLoaded = false;
                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                    if (nPosition < 10000)
                        nPosition = 0;
                    else
                        nPosition -= 10000;

                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    mnCastingPosition = nPosition;
                    nResumePosition = mnCastingPosition;
                    refreshRemoteDuration(nPosition);
                    mRemoteMediaProgress.refresh();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            });
            // Seeks the receiver 10 s ahead, capped at the media duration: at 55000 ms of a 60000
            // ms item it goes to 60000.
            mRemoteForwardSeekReal.setOnClickListener(view1 -> {
                if (ModifiedMainMenuActivity.mCastManager == null)
                    return;

                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteForwardSeek);
                VibrationTools.vibrateClick(getActivity());

                try {
                    mbIsLoaded = false;
                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                    nPosition += 10000;
                    if (nPosition >= ModifiedMainMenuActivity.mCastManager.getMediaDuration())
                        nPosition = ModifiedMainMenuActivity.mCastManager.getMediaDuration();

                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    mnCastingPosition = nPosition;
                    nResumePosition = mnCastingPosition;
                    refreshRemoteDuration(nPosition);
                    mRemoteMediaProgress.refresh();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            });
        }
        drag_image_whatsnew_tvshow_videoplay = view.findViewById(R.id.drag_image_whatsnew_tvshow_videoplay);

        root_layout = view.findViewById(R.id.root_layout);
        container_layout = view.findViewById(R.id.container_layout);
        bg_view = view.findViewById(R.id.bg_view);
        white_mask_view = view.findViewById(R.id.white_mask_view);
        list_wrapper = view.findViewById(R.id.list_wrapper);

        framelayout_top_view_vod_tvshow = view.findViewById(R.id.framelayout_top_view_vod_tvshow);

        playerView_vod_tvshow_videoplay = view.findViewById(R.id.playerView_vod_tvshow_videoplay);
        playerView_vod_tvshow_videoplay_layout = view.findViewById(R.id.playerView_vod_tvshow_videoplay_layout);


        // The small network note and its text live inside the player view's own layout.
        layConnectionState = playerView_vod_tvshow_videoplay.findViewById(R.id.exo_overlay_small);
        txtConnectionState = playerView_vod_tvshow_videoplay.findViewById(R.id.connection_lost_live_record_tvshow_play_small);
        list_view_vod_tvshow_videoplay = view.findViewById(R.id.list_view_vod_tvshow_videoplay);
        linearlayout_vod_movie_videoplay_close = view.findViewById(R.id.linearlayout_vod_movie_videoplay_close);
        linearlayout_vod_tvshow_videoplay_googlecast = view.findViewById(R.id.linearlayout_vod_tvshow_videoplay_googlecast);
        // The adapter gets the season and page positions and the show's name, picture and favorite
        // flag read in onCreate; this fragment receives its season, page, favorite, rating and
        // play callbacks.
        vodTvShowVideoPlayAdapter = new VodTvShowVideoPlayAdapter(getContext(), R.layout.child_activity_vod_tvshow_videoplay, seasonPosition, pagePosition, tvName, tvImage, tvFavorite);
        vodTvShowVideoPlayAdapter.setOnSeasonSelect(this);
        seasonsList = new ArrayList<>();
        tvShowSeasonsList = new ArrayList<>();
        pageNumberList = new ArrayList<>();
        // Requests the starting page and records it as loaded, so the lazy loaders skip it.
        GetTvShowList(String.valueOf(nCurPageNo), false);

        preloaded.add(nCurPageNo);

        // In cross mode the player and cast listener are released before going back. Otherwise,
        // once an episode is playing, the panel minimizes; when the animation call returns false,
        // the manager is handed to the activity with the show name.
        linearlayout_vod_movie_videoplay_close.setOnClickListener(v -> {
            if (isClosebtn) {
                releaseResource();
                getActivity().onBackPressed();
            } else if (isEpisodePlaying) {
                if (!floatingAnimationManager.startExpressCloseAnimation()) {
                    if (getArguments() != null) {
                        floatingAnimationManager.vod_subcategory_name = tvName;
                        getMainActivity().setTempFloatingManager(floatingAnimationManager);
                        minimize_state = false;
                    }
                }
            }
        });
        // Ignored while the activity is floating or while the angle is unknown, which the listener
        // reports as a negative value. isLand and isPort latch each side, so a fullscreen switch
        // runs once per turn and not on every sensor reading.
        mOrientationEventListener = new OrientationEventListener(getActivity()) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (ModifiedMainMenuActivity.isFloating) return;

                if (orientation < 0) return;

                if (!UiUtils.isLandscape(orientation)) {
                    isLand = false;
                    if (!isPort) {
                        isPort = true;
                        closeFullscreenDialog(false);
                    }
                } else {
                    isPort = false;
                    if (!isLand) {
                        isLand = true;
                        openFullscreenDialog(false);
                    }
                }
            }
        };

        // Bandwidth meter to measure and estimate bandwidth
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Track selector that make use of the bandwidth meter to decide what media track should be used
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        playerTrackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // Buffer sizes come from stored preferences. The minimum buffer is forced above the buffer
        // needed to start playback: with 2000 and 2500 stored, the minimum becomes 2501. The
        // maximum buffer is fixed at 50000 ms, and the final true makes time thresholds take
        // priority over the byte target.
        int nMinBufferMs = Constant.getEXOMinBufferMS(logindetails);
        int nPlaybackBufferMs = Constant.getEXOPlaybackBufferMS(logindetails);
        if (nMinBufferMs <= nPlaybackBufferMs)
            nMinBufferMs = nPlaybackBufferMs + 1;
        playerLoadControl = new DefaultLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), nMinBufferMs, 50000, nPlaybackBufferMs, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES, true);

        playerView_vod_tvshow_videoplay.setUseController(true);

        // Message 1 is the cast poll that re-queues itself; message 2 loads the current episode on
        // the receiver.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The position poll runs only after a status update marked the media
                        // loaded, and only while the bar is visible and the receiver is playing.
                        if (mbIsLoaded) {
                            try {
                                if (mRemoteMediaProgress.getVisibility() == View.VISIBLE) {
                                    if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isConnected() && ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                                        mnCastingPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                                        nResumePosition = mnCastingPosition;
                                        mRemoteMediaProgress.setPosition(mnCastingPosition);
                                        mRemoteMediaProgress.refresh();
                                        refreshRemoteDuration(mnCastingPosition);
                                    }
                                }
                            } catch (TransientNetworkDisconnectionException e) {
                                e.printStackTrace();
                            } catch (NoConnectionException e) {
                                e.printStackTrace();
                            }
                        }
                        // After a ±10 s tap the buttons give way to the spinner 350 ms later and
                        // the next poll comes in 2000 ms; a later regular poll swaps them back
                        // once the receiver is connected and not buffering.
                        if (mbIs10Clicking) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRemoteMediaLoading.setVisibility(View.VISIBLE);
                                    mRemoteMediaPlay.setVisibility(View.GONE);
                                    mRemoteMediaRealPlay.setVisibility(View.GONE);
                                    mRemoteBackwardSeek.setVisibility(View.GONE);
                                    mRemoteBackwardSeekReal.setVisibility(View.GONE);
                                    mRemoteForwardSeek.setVisibility(View.GONE);
                                    mRemoteForwardSeekReal.setVisibility(View.GONE);
                                    mbIs10Clicking = false;
                                }
                            }, 350);
                            mHandler.sendEmptyMessageDelayed(1, 2000);
                        } else {
                            // Without a connection, or while buffering, showing buttons are
                            // swapped for the spinner. When connected and not buffering, a showing
                            // spinner is swapped back for the buttons. Without a cast manager
                            // nothing changes.
                            if (ModifiedMainMenuActivity.mCastManager != null) {
                                if (!ModifiedMainMenuActivity.mCastManager.isConnected()) {
                                    if (mRemoteMediaPlay.getVisibility() == View.VISIBLE) {
                                        mRemoteMediaLoading.setVisibility(View.VISIBLE);
                                        mRemoteMediaPlay.setVisibility(View.GONE);
                                        mRemoteMediaRealPlay.setVisibility(View.GONE);
                                        mRemoteBackwardSeek.setVisibility(View.GONE);
                                        mRemoteBackwardSeekReal.setVisibility(View.GONE);
                                        mRemoteForwardSeek.setVisibility(View.GONE);
                                        mRemoteForwardSeekReal.setVisibility(View.GONE);
                                    }
                                } else if (ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING) {
                                    if (mRemoteMediaPlay.getVisibility() == View.VISIBLE) {
                                        mRemoteMediaLoading.setVisibility(View.VISIBLE);
                                        mRemoteMediaPlay.setVisibility(View.GONE);
                                        mRemoteMediaRealPlay.setVisibility(View.GONE);
                                        mRemoteBackwardSeek.setVisibility(View.GONE);
                                        mRemoteBackwardSeekReal.setVisibility(View.GONE);
                                        mRemoteForwardSeek.setVisibility(View.GONE);
                                        mRemoteForwardSeekReal.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (mRemoteMediaLoading.getVisibility() == View.VISIBLE) {
                                        mRemoteMediaLoading.setVisibility(View.GONE);
                                        mRemoteMediaPlay.setVisibility(View.VISIBLE);
                                        mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
                                        mRemoteBackwardSeek.setVisibility(View.VISIBLE);
                                        mRemoteBackwardSeekReal.setVisibility(View.VISIBLE);
                                        mRemoteForwardSeek.setVisibility(View.VISIBLE);
                                        mRemoteForwardSeekReal.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Message 1 re-queues itself every 1000 ms while no ±10 s cast seek
                            // is pending. Only onDestroy removing message 1 ends this loop.
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                    // Sent by onApplicationConnected: loads mCastingInfo on the receiver and
                    // starts it at the local player's position, or at 0 without a player.
                    case 2:
                        if (ModifiedMainMenuActivity.mCastManager != null)
                            mRemoteMediaText.setText("Connected to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                        try {
                            mnCastingPosition = 0;
                            if (player != null)
                                mnCastingPosition = player.getCurrentPosition();
                            ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
                        } catch (TransientNetworkDisconnectionException e) {
                            e.printStackTrace();
                        } catch (NoConnectionException e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Returning false lets the handler's own handleMessage run too, which does nothing
                // for a plain Handler.
                return false;
            }
        });
        // Starts the polling loop at once; it ticks every second even with no cast session.
        mHandler.sendEmptyMessage(1);

        // The floating manager needs laid-out views, so it is created on the first layout pass and
        // kept; later passes do nothing. Its opened callback matches the remote play image to the
        // receiver's state and re-enables orientation tracking.
        root_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                if (floatingAnimationManager == null) {
                    floatingAnimationManager = new FloatingAnimationManager(getContext(), root_layout, framelayout_top_view_vod_tvshow,
                            playerView_vod_tvshow_videoplay, playerView_vod_tvshow_videoplay_layout, drag_image_whatsnew_tvshow_videoplay,
                            list_wrapper, container_layout, bg_view, white_mask_view);

                    floatingAnimationManager.openedListener = () -> {
                        try {
                            if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                                mRemoteMediaPlay.setSelected(true);
                            } else {
                                mRemoteMediaPlay.setSelected(false);
                            }
                        } catch (TransientNetworkDisconnectionException e) {
                            e.printStackTrace();
                        } catch (NoConnectionException e) {
                            e.printStackTrace();
                        }
                        mOrientationEventListener.enable();
                    };
                }
            }
        });

        // The player area uses this fragment's own gesture callbacks; the cast overlay uses the
        // separate detector below.
        gestureDetector = new GestureDetector(getActivity(), this);
        remoteControlGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            // A single tap on the overlay shows the remote controls whether or not media has
            // loaded.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showRemoteMediaControl();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
                // Same fling rules as this fragment's onFling: a downward fling minimizes the
                // panel and an upward one opens it.
                float diffY = e2.getY() - e1.getY();
                //// Swipe down: close player ////
                if (diffY > OVERSCROLL_THRESHOLD_IN_PIXELS && Math.abs(y) > 200 && !mExoPlayerFullscreen) {
                    floatingAnimationManager.startExpressCloseAnimation();

                    if (getArguments() != null) {
                        floatingAnimationManager.vod_subcategory_name = tvName;
                        getMainActivity().setTempFloatingManager(floatingAnimationManager);
                    }
                    if (mOrientationEventListener != null) mOrientationEventListener.disable();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    minimize_state = false;
                }
                ////// Swipe up: expand floating layout //////
                else if (diffY <= 0) {
                    if (!minimize_state) {
                        floatingAnimationManager.startExpressOpenAnimation();
                    }
                }
                return false;
            }
        });
        // Gestures count only once an episode is playing. Returning false leaves the touch to the
        // player view and its controller.
        playerView_vod_tvshow_videoplay.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 80;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isEpisodePlaying)
                    gestureDetector.onTouchEvent(event);

                return false;
            }
        });
        // Returning true consumes every touch on the top area, even before an episode plays.
        framelayout_top_view_vod_tvshow.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 80;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isEpisodePlaying)
                    gestureDetector.onTouchEvent(event);

                return true;
            }
        });
        // The overlay consumes each touch, so only the gesture detector reacts to it.
        mRemoteMediaControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps on the remote control open its buttons through remoteControlGestureDetector;
                // the touch is consumed.
                remoteControlGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Loads earlier pages when the list is pulled down at its top. The top counts as reached
        // when the first child is item 0 with its top edge at 0. The bottom is also checked, but
        // only the top case starts a load.
        list_view_vod_tvshow_videoplay.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            /**
             * Should be at least this high to trigger a message
             */
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 30;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int totalItems = list_view_vod_tvshow_videoplay.getCount();
                int firstVisible = list_view_vod_tvshow_videoplay.getFirstVisiblePosition();
                int visibleItems = list_view_vod_tvshow_videoplay.getChildCount();
                boolean isFirstItemVisible = false;
                boolean isLastItemVisible = false;
                try {
                    if (firstVisible == 0) {
                        if ((list_view_vod_tvshow_videoplay.getChildAt(0) != null) && (list_view_vod_tvshow_videoplay.getChildAt(0).getTop() == 0)) {
                            isFirstItemVisible = true;
                        }
                    }
                    if ((firstVisible + visibleItems) == totalItems) {
                        View lastChild = list_view_vod_tvshow_videoplay.getChildAt(visibleItems - 1);
                        if (lastChild != null && lastChild.getBottom() == list_view_vod_tvshow_videoplay.getHeight()) {
                            isLastItemVisible = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // only react when the list is at its first or last item
                if (isFirstItemVisible || isLastItemVisible) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float currentY = event.getY();
                            /*
                             * We will only be able to drag more and more to a certain edge ... then the
                             * Android OS will take back the control when we go back otherwise there will be
                             * no way to "release" the list so we could scroll normally later on.
                             */
                            float dragDistance = currentY - downY;
                            // A downward pull of more than 30 px at the top, with no top load
                            // running, targets the page above nTopPageNo. With nTopPageNo 3 and
                            // page 2 not loaded, page 2 is requested and nTopPageNo becomes 2;
                            // nCurPageNo and pagePosition are lowered by one as well.
                            if (isFirstItemVisible && dragDistance > OVERSCROLL_THRESHOLD_IN_PIXELS && !bPageTopLoading) {
                                containItem(nTopPageNo - 1);
                                if (nTopPageNo > 1) {
                                    bPageTopLoading = true;
                                    nCurPageNo -= 1;
                                    pagePosition -= 1;
                                    preloaded.add(nTopPageNo - 1);
                                    GetTvShowLazyListPage(String.valueOf(--nTopPageNo));
                                    // The adapter's page position is zero-based, so page 2 is
                                    // stored as 1.
                                    vodTvShowVideoPlayAdapter.currentPagePosition = nTopPageNo - 1;
                                    Log.i("nTopPageNo", "" + nTopPageNo);
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // Loads the next page when the scroll nears the end of the list.
        list_view_vod_tvshow_videoplay.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never triggers paging, which also covers the moment before the
                // adapter is set.
                if (totalItemCount == 0) return;
                // Triggers within 5 rows of the end: with 20 rows, first visible 8 and 7 visible,
                // 8 + 7 + 5 reaches 20. containItemDown then picks the first page after nCurPageNo
                // not yet loaded; with nCurPageNo 1 and pages 1 and 2 loaded it settles on 3.
                if ((visibleItemCount + firstVisibleItem + 5) >= totalItemCount) {
                    if (!bPageLoading && !bLoadToEnd) {
                        bPageLoading = true;
                        containItemDown(nCurPageNo + 1);
                        preloaded.add(nCurPageNo);
                        pagePosition += 1;
                        GetTvShowLazyListPage(String.valueOf(nCurPageNo));
                        Log.i("nCurPageNo", "" + nCurPageNo);
                    }
                }
            }
        });


        // Gaining audio focus resumes the local player; permanent or transient loss pauses it.
        AudioManager am = (AudioManager) getMainActivity().getSystemService(Context.AUDIO_SERVICE);
        // Gaining audio focus resumes the local player, and permanent or transient loss pauses it.
        // Other changes, such as ducking, are ignored. onDestroy gives the focus back.
        mAudioFocusListener = focusChange -> {
            Log.i("DevoloAudioFocus", "requestAudioFocus: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    playPlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausePlayer();
                    break;
            }
        };
        // Requests lasting focus on the music stream when the view is built; onDestroy gives it
        // back.
        am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return view;
    }

    private void playPlayer() {
        if (player != null) player.setPlayWhenReady(true);
    }


    /**
     * Moves nTopPageNo up past pages already loaded. When the candidate page p is in preloaded,
     * nTopPageNo becomes p - 1 and p - 2 is checked next; a candidate not in preloaded leaves
     * nTopPageNo unchanged. Example: with candidate 3 loaded and page 1 not, nTopPageNo ends at 2.
     */
    private void containItem(int nTopPageNo) {
        boolean isPreload = false;
        for (Integer page : preloaded)
            if (nTopPageNo == page) isPreload = true;

        if (isPreload) {
            this.nTopPageNo = nTopPageNo - 1;
            containItem(this.nTopPageNo - 1);
        }
    }

    /**
     * Finds the first page at or after the given one that is not in preloaded and stores it in
     * nCurPageNo. The recursion goes one level deeper per consecutive loaded page.
     */
    private void containItemDown(int nCurPageNo) {
        boolean isPreload = false;
        for (Integer page : preloaded)
            if (nCurPageNo == page) isPreload = true;

        if (isPreload) {
            this.nCurPageNo = nCurPageNo + 1;
            containItemDown(this.nCurPageNo);
        } else this.nCurPageNo = nCurPageNo;

    }

    GestureDetector gestureDetector;
    private GestureDetector remoteControlGestureDetector;

    /**
     * Casts the attached activity; every call assumes the host is a ModifiedMainMenuActivity.
     */
    private ModifiedMainMenuActivity getMainActivity() {
        return (ModifiedMainMenuActivity) activity;
    }


    /**
     * Sends the star value for the current show and episode with the saved session id. Each of the
     * three known error replies shows a toast. Any other reply shows either the thanks toast or
     * the cannot-rate-again toast and redraws the list.
     */
    void Rate(final String tostar) {
        RatingRequest ratingRequest = new RatingRequest();
        ratingRequest.sid = logindetails.getString("sid", "");
        ratingRequest.tostar = tostar;
        ratingRequest.tvshowid = tvShowId;
        ratingRequest.vodid = vodid;

        ServerApi.General.rating(getActivity(), ratingRequest, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String result) {
                // Every server callback in this file checks the same three error strings first:
                // "network_error" shows the generic network toast, and the other two each map to
                // their own message.
                if (result.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (result.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (result.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    try {
                        if (vodid == "") {
                            Toast.makeText(getContext(), getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();
                        } else if (result.contains("1")) {
                            Toast.makeText(getContext(), getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.unable_to_rate_again), Toast.LENGTH_SHORT).show();
                        }
                        vodTvShowVideoPlayAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Adds the show to favorites, using act "1" and the id captured in onCreate. Any non-error
     * reply marks the adapter as favorite, raises the main page's refresh flag and redraws. A
     * reply that is not JSON only has its parse error printed and does not stop this.
     */
    void AddFavorites() {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "3";
        request.act = "1";
        request.ch = "";
        request.dateTime = "";
        request.vodid = season_id_addtofav;

        ServerApi.General.favoriteCall(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String result) {

                if (result.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (result.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (result.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    try {
                        new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(getActivity(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    tvFavorite = "1";
                    vodTvShowVideoPlayAdapter.setFav(tvFavorite);
                    // Tells the VOD main page that favorites changed.
                    VodMainPageFragment.favorites_flag_vodmainpage = "true";

                    vodTvShowVideoPlayAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    /**
     * Same request as AddFavorites with act "11"; a non-error reply sets the favorite flag back to
     * "0".
     */
    void RemoveFavorites() {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "3";
        request.act = "11";
        request.ch = "";
        request.dateTime = "";
        request.vodid = season_id_addtofav;

        ServerApi.General.favoriteCall(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String result) {

                if (result.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (result.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (result.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    try {
                        new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(getActivity(), getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                    VodMainPageFragment.favorites_flag_vodmainpage = "true";

                    tvFavorite = "0";
                    vodTvShowVideoPlayAdapter.setFav(tvFavorite);

                    vodTvShowVideoPlayAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    StringBuilder videoplayurl;
    /**
     * Set once an episode or the cast overlay is shown; it gates the touch gestures and the
     * minimize action of the close button.
     */
    boolean isEpisodePlaying;

    /**
     * Requests the links for one episode and builds fullinks. The reply's "fulllinks" is an array
     * of groups, each an array of link objects, and every link becomes an HLS source plus a
     * metadata row. Codes 101, 998, 999, 997 and 58403 clear the playing marks and show a package
     * popup, and 99 wipes the login and opens the login screen. Any other reply starts group 0
     * from the beginning and, for an episode seen before, offers to resume.
     */
    void PlayTvshow(String episodeId) {
        ServerApi.General.loadVod2(getActivity(), logindetails.getString("sid", ""), episodeId, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String result) {

                if (result.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (result.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (result.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    // A reply that is not JSON becomes an empty object, so the reads below throw,
                    // are caught, and fullinks stays empty.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObject = new JSONObject();
                    }
                    videoplayurl = new StringBuilder();

                    fullinks = new ArrayList<SetgetPlayList>();
                    String error = "";

                    System.out.println("Vod Tvshow Videoplay response ----------------" + jsonObject.toString());
                    try {

                        // The error code comes from "error", falling back to "errorcode"; when
                        // both are absent, the outer catch skips link parsing and the code stays
                        // empty.
                        try {
                            error = jsonObject.getString("error");
                        } catch (Exception e) {
                            error = jsonObject.getString("errorcode");
                        }
                        JSONArray array = jsonObject.getJSONArray("fulllinks");
                        for (int k = 0; k < array.length(); k++) {
                            playlisttvshowlist = new ArrayList<>();
                            tvshowPlaylist = new ArrayList<>();
                            ArrayList<String> locallinks = new ArrayList<>();
                            SetgetPlayList setgetPlayList = new SetgetPlayList();
                            setgetPlayList.setIndex(String.valueOf(k));
                            JSONArray finalLink = array.getJSONArray(k);
                            // Fields read with getString are required; a missing one ends this
                            // link's processing in the catch, while optional fields fall back to
                            // defaults.
                            for (int i = 0; i < finalLink.length(); i++) {
                                try {
                                    JSONObject object = finalLink.getJSONObject(i);
                                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                                    // Each link gets its own caching data source factory; the HLS
                                    // source is built with a minimum loadable retry count of 1 and
                                    // no event handler or listener.
                                    CustomCacheDataSourceFactory cacheDataSourceFactory = new CustomCacheDataSourceFactory(getContext());
                                    HlsMediaSource hlsMediaSource = new HlsMediaSource(Uri.parse(object.getString("playurl")), cacheDataSourceFactory, 1, null, null);
                                    tvshowPlaylist.add(hlsMediaSource);
                                    SetgetVodTvShowVideoPlay view_data = new SetgetVodTvShowVideoPlay();
                                    // Missing seen flag and position read as false and 0.
                                    view_data.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                                    view_data.seenPos(object.optInt("position"));
                                    view_data.setTvshow_id(object.getString("id"));
                                    view_data.setYear(object.getString("year"));
                                    try {
                                        view_data.setGenre(object.getString("genre"));
                                    } catch (Exception e) {
                                        try {
                                            // A fixed fallback text is stored when the genre is
                                            // missing.
                                            view_data.setGenre("מידע אינו זמין");
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }
                                    }
                                    view_data.setVodlist(object.getString("vodlist"));
                                    view_data.setName(object.getString("name"));
                                    try {
                                        view_data.setDescription(object.getString("description"));
                                    } catch (Exception e) {
                                        try {
                                            view_data.setDescription("");
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }
                                    }
                                    try {
                                        view_data.setCreated(object.getString("created"));
                                    } catch (Exception e) {
                                        try {
                                            view_data.setCreated("מידע אינו זמין");
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }
                                    }
                                    view_data.setUpdated(object.getString("updated"));
                                    try {
                                        view_data.setViews(object.getString("views"));
                                    } catch (JSONException e) {
                                        view_data.setViews("");
                                    }
                                    try {
                                        view_data.setLength(object.getString("length"));
                                    } catch (JSONException e) {
                                        view_data.setLength("0");
                                    }
                                    try {
                                        view_data.setStars(object.getString("stars"));
                                    } catch (Exception e) {
                                        try {
                                            view_data.setStars("0.0");
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }
                                    }
                                    // The row matching the selected episode id is marked as
                                    // playing.
                                    if (view_data.getTvshow_id().equals(vodid)) {
                                        view_data.setIsplaying("true");
                                    } else {
                                        view_data.setIsplaying("false");
                                    }
                                    playlisttvshowlist.add(view_data);
                                    locallinks.add(object.getString("playurl"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            setgetPlayList.setPlaylistItemsListString(locallinks);
                            setgetPlayList.setPlaylist(tvshowPlaylist);
                            fullinks.add(setgetPlayList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The error codes are checked in this order, and only when none matches does
                    // playback start.
                    if (error.equalsIgnoreCase("101")) {
                        for (int i = 0; i < tvShowVideoPlayList.size(); i++) {
                            tvShowVideoPlayList.get(i).setIsplaying("false");
                        }
                        vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                        System.gc();
                        Constant.showPopup_Error_basic_package(getActivity());
                    } else if (error.equalsIgnoreCase("998")) {
                        for (int i = 0; i < tvShowVideoPlayList.size(); i++) {
                            tvShowVideoPlayList.get(i).setIsplaying("false");
                        }
                        vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                        System.gc();
                        try {
                            // The freeze popup gets the end time converted by
                            // Constant.getUnixDate; a missing or bad value only prints the error,
                            // so no popup appears.
                            Constant.showPopup_Error_freeze_package(getActivity(), Constant.getUnixDate(jsonObject.getString("endtime")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (error.equalsIgnoreCase("999")) {
                        for (int i = 0; i < tvShowVideoPlayList.size(); i++) {
                            tvShowVideoPlayList.get(i).setIsplaying("false");
                        }
                        vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                        System.gc();
                        Constant.showPopup_Error_expire_package(getActivity());
                    } else if (error.equalsIgnoreCase("997")) {
                        for (int i = 0; i < tvShowVideoPlayList.size(); i++) {
                            tvShowVideoPlayList.get(i).setIsplaying("false");
                        }
                        vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                        System.gc();
                        Constant.showPopup_Error_suspended(getActivity());
                    } else if (error.equalsIgnoreCase("58403")) {
                        for (int i = 0; i < tvShowVideoPlayList.size(); i++) {
                            tvShowVideoPlayList.get(i).setIsplaying("false");
                        }
                        vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                        System.gc();
                        Constant.showPopup_Error_vpn_message(getActivity());
                    } else if (error.equalsIgnoreCase("99")) {
                        // Clears every saved login value and starts the login screen as a new
                        // task, clearing the current one.
                        SharedPreferences.Editor editor = logindetails.edit();
                        editor.clear();
                        editor.commit();
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // Needs at least one group and at least one metadata row from the last
                        // parsed group; the length string of that row is parsed as an int for the
                        // duration argument.
                        if (fullinks.size() > 0 && playlisttvshowlist.size() > 0) {
                            // Resets the resume point so the new episode starts from the top,
                            // locally and on a cast receiver.
                            nResumePosition = 0;
                            setPlayerVideo(fullinks.get(0), Integer.parseInt(playlisttvshowlist.get(0).getLength()));
                            isAlreadySeen = playlisttvshowlist.get(0).isAlreadySeen();
                            seenPos = playlisttvshowlist.get(0).getSeenPos();
                        }
                        current_playlist_item = 0;
                        // For an episode seen before, 1500 ms later the player jumps to the saved
                        // position and pauses, then the dialog offers to resume or restart. The
                        // position arrives in seconds, so 754 becomes 754000 ms; a zero position
                        // or one not before the duration is ignored.
                        if (isAlreadySeen) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (player != null) {
                                    Log.i("DevoloTIMER", "showDialogTimer: " + seenPos);
                                    long time = seenPos * 1000;
                                    if (time != 0 && time < player.getDuration()) {
                                        Log.i("DevoloTIMER", "seek TO");
                                        player.seekTo(time);
                                        player.setPlayWhenReady(false);
                                        showDialogTimer(player.getDuration(), time);
                                    }
                                }
                            }, 1500);
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes duration and resume point in whole seconds; the dialog's three choices restart from
     * 0, continue from the paused point, or press back.
     */
    private void showDialogTimer(long playerDuration, long resumePosition) {
        TimeDialog dialog = new TimeDialog(getContext(), new TimeDialog.OnTimeDialog() {
            @Override
            public void playFromBegin() {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }

            @Override
            public void continuePlay() {
                player.setPlayWhenReady(true);
            }

            @Override
            public void exitFromPlayer() {
                getActivity().onBackPressed();
            }
        },(int) playerDuration/1000, (int) resumePosition/1000);
        dialog.show();
    }

    /**
     * Loads one page of the season's episode list and rebuilds the list from scratch. It reads
     * totalpage, fills tvShowVideoPlayList, parses the seasons once, and builds a label per page.
     * A single-page season finishes here; a longer one goes on through GetLastPageCount and
     * GetTvShowListPage. isfrompll, true for season changes, suppresses the automatic Setvideos
     * call.
     */
    void GetTvShowList(String pno, boolean isfrompll) {
        // Holds the scroll loader off until this load ends: the single-page branch below and
        // GetTvShowListPage, which ends the multi-page chain, clear the flag.
        bPageLoading = true;
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = tvShowId;
        request.gs = "1";
        request.page = pno;

        ServerApi.General.getCatList(getActivity(), request, result -> {

            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = new JSONObject();
                }
                // Replaced before parsing, so a reply without episodes leaves an empty list.
                tvShowVideoPlayList = new ArrayList<>();
                System.out.println("Vod Tvshow Videoplay List response ----------------" + jsonObject.toString());
                JSONObject video_data = null;
                JSONArray items = null;
                JSONObject subShows = null;

                try {
                    video_data = jsonObject.getJSONObject("results");
                    subShows = video_data.getJSONObject("subshows");
                    totalpage = subShows.getInt("totp");

                    // With nCurPageNo 1 and "totp" 1, downward loading is marked finished; with
                    // "totp" 5 it stays open.
                    if (nCurPageNo >= totalpage) {
                        bLoadToEnd = true;
                    } else {
                        bLoadToEnd = false;
                    }
                    items = subShows.getJSONArray("vodms");

                    for (int i = 0; i < items.length(); i++) {

                        try {
                            JSONObject object = items.getJSONObject(i);
                            SetgetVodTvShowVideoPlay view_data = new SetgetVodTvShowVideoPlay();
                            view_data.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                            view_data.seenPos(object.optInt("position"));
                            view_data.setTvshow_id(object.getString("id"));
                            view_data.setYear(object.getString("year"));
                            try {
                                view_data.setGenre(object.getString("genre"));
                            } catch (Exception e) {
                                view_data.setGenre("");
                            }
                            view_data.setVodlist(object.getString("vodlist"));
                            view_data.setName(object.getString("name"));
                            try {
                                view_data.setDescription(object.getString("description"));
                            } catch (Exception e) {
                                view_data.setDescription("");
                            }
                            try {
                                view_data.setCreated(object.getString("created"));
                            } catch (Exception e) {
                                view_data.setCreated("מידע אינו זמין");
                            }
                            view_data.setUpdated(object.getString("updated"));
                            try {
                                view_data.setViews(object.getString("views"));
                            } catch (JSONException e) {
                                view_data.setViews("");
                            }

                            try {
                                view_data.setLength(object.getString("length"));
                            } catch (JSONException e) {
                                view_data.setLength("0");
                            }
                            try {
                                // The reply's page number is stored on every row, so onPlayVideo
                                // can restore the page window from a tapped row.
                                view_data.page = subShows.getString("page");
                            } catch (JSONException e) {
                            }
                            view_data.setStars(object.getString("stars"));
                            view_data.setShowpic(object.getString("showpic"));
                            if (view_data.getTvshow_id().equals(vodid)) {
                                view_data.setIsplaying("true");
                            } else {
                                view_data.setIsplaying("false");
                            }
                            tvShowVideoPlayList.add(view_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Seasons are parsed only on the first successful load; a season switch keeps
                    // the existing list.
                    if (tvShowSeasonsList.size() == 0) {
                        JSONObject checkpage = video_data.getJSONObject("checksea");
                        items = checkpage.getJSONArray("sons");
                        for (int i = 0; i < items.length(); i++) {

                            try {
                                JSONObject object = items.getJSONObject(i);
                                SetgetTvShowSeason season = new SetgetTvShowSeason();
                                season.setSeason_id(object.getString("id"));
                                try {
                                    season.setViews(object.getString("views"));
                                } catch (Exception e) {
                                    season.setViews("0");
                                }

                                try {
                                    season.setStars(object.getString("stars"));
                                } catch (Exception e) {
                                    season.setStars("0");
                                }
                                season.setName(object.getString("name"));
                                season.setEName(object.getString("ename"));
                                try {
                                    season.setDescription(object.getString("description"));
                                } catch (Exception e) {
                                    season.setDescription("");
                                }
                                JSONArray pics = object.getJSONArray("picture");
                                // The season picture is the "small" entry of the first picture; an
                                // empty array leaves it unset.
                                if (pics.length() > 0) {
                                    season.setShowpic(pics.getJSONObject(0).optString("small"));
                                }
                                tvShowSeasonsList.add(season);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 0; i < tvShowSeasonsList.size(); i++) {
                            seasonsList.add(tvShowSeasonsList.get(i).getName(getContext()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pageNumberList = new ArrayList<>();
                // One label per page, counting down from totalpage, each built from a fixed prefix
                // and the page number; 3 pages give the numbers 3, 2 and 1 in that order.
                for (int i = totalpage; i > 0; i--) {
                    pageNumberList.add("עמוד " + i);
                }
                // A multi-page season needs the range labels from the last page, so the page list
                // and the Setvideos call wait for GetLastPageCount and GetTvShowListPage. The
                // adapter below is set at once either way.
                if (totalpage > 1) {
                    GetLastPageCount(String.valueOf(totalpage), isfrompll);
                } else {
                    // A single page gets one range label from 1 to its row count, such as "1 -
                    // 12", and paging stops.
                    pagelist = new ArrayList<>();
                    pagelist.add("1 - " + tvShowVideoPlayList.size());
                    bPageLoading = false;
                    nCurPageNo = 1;
                    bLoadToEnd = true;
                    // Plays the episode named by "p" only on the initial load, never after a
                    // season switch.
                    if (!isfrompll && getArguments() != null && getArguments().containsKey("p"))
                        Setvideos(getArguments().getString("p"));
                }
                vodTvShowVideoPlayAdapter.setOnSeasonSelect(this);
                vodTvShowVideoPlayAdapter.setTvShowList(tvShowVideoPlayList);
                vodTvShowVideoPlayAdapter.setSeasonList(tvShowSeasonsList);
                vodTvShowVideoPlayAdapter.setPageList(pagelist);
                list_view_vod_tvshow_videoplay.setAdapter(vodTvShowVideoPlayAdapter);

            }
        });

    }

    /**
     * Loads page pno and replaces the list with it; onPageSelect and the end of GetLastPageCount
     * call it. It keeps the season and range labels already built, clears bPageLoading, and,
     * unless isfrompll, plays the episode named by "p".
     */
    void GetTvShowListPage(String pno, boolean isfrompll) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = tvShowId;
        request.gs = "1";
        request.page = pno;

        ServerApi.General.getCatList(getActivity(), request, result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = new JSONObject();
                }

                try {
                    tvShowVideoPlayList = new ArrayList<>();
                    JSONObject video_data = null;
                    JSONArray items = null;
                    JSONObject subShows = null;

                    video_data = jsonObject.getJSONObject("results");
                    subShows = video_data.getJSONObject("subshows");
                    items = subShows.getJSONArray("vodms");

                    for (int i = 0; i < items.length(); i++) {

                        try {
                            JSONObject object = items.getJSONObject(i);
                            SetgetVodTvShowVideoPlay view_data = new SetgetVodTvShowVideoPlay();
                            view_data.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                            view_data.seenPos(object.optInt("position"));
                            view_data.setTvshow_id(object.getString("id"));
                            view_data.setYear(object.getString("year"));
                            try {
                                view_data.setGenre(object.getString("genre"));
                            } catch (Exception e) {
                                view_data.setGenre("");
                            }
                            view_data.setVodlist(object.getString("vodlist"));
                            view_data.setName(object.getString("name"));
                            try {
                                view_data.setDescription(object.getString("description"));
                            } catch (Exception e) {
                                view_data.setDescription("");
                            }
                            try {
                                view_data.setCreated(object.getString("created"));
                            } catch (Exception e) {
                                view_data.setCreated("מידע אינו זמין");
                            }
                            view_data.setUpdated(object.getString("updated"));
                            try {
                                view_data.setViews(object.getString("views"));
                            } catch (JSONException e) {
                                view_data.setViews("");
                            }

                            try {
                                view_data.setLength(object.getString("length"));
                            } catch (JSONException e) {
                                view_data.setLength("0");
                            }
                            try {
                                view_data.page = subShows.getString("page");
                            } catch (JSONException e) {
                            }
                            view_data.setStars(object.getString("stars"));
                            view_data.setShowpic(object.getString("showpic"));
                            if (view_data.getTvshow_id().equals(vodid)) {
                                view_data.setIsplaying("true");
                            } else {
                                view_data.setIsplaying("false");
                            }
                            tvShowVideoPlayList.add(view_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    vodTvShowVideoPlayAdapter.setOnSeasonSelect(this);
                    vodTvShowVideoPlayAdapter.setTvShowList(tvShowVideoPlayList);
                    vodTvShowVideoPlayAdapter.setSeasonList(tvShowSeasonsList);
                    vodTvShowVideoPlayAdapter.setPageList(pagelist);
                    vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                    bPageLoading = false;
                    if (!isfrompll && getArguments() != null && getArguments().containsKey("p"))
                        Setvideos(getArguments().getString("p"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Loads page pno and merges it into the current list instead of replacing it. The flag the
     * caller set decides where the rows go: bPageLoading appends them at the bottom, and
     * bPageTopLoading places them above the existing rows. Both flags are cleared once the reply
     * is handled.
     */
    void GetTvShowLazyListPage(String pno) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = tvShowId;
        request.gs = "1";
        request.page = pno;

        ServerApi.General.getCatList(getActivity(), request, result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = new JSONObject();
                }
                System.out.println("Vod Tvshow Videoplay Page List response ----------------" + jsonObject.toString());
                try {
                    // Downward loading is marked finished once nCurPageNo has reached totalpage,
                    // before this page is even parsed.
                    if (nCurPageNo >= totalpage) {
                        bLoadToEnd = true;
                    }
                    JSONObject video_data = null;
                    JSONArray items = null;
                    JSONObject subShows = null;

                    video_data = jsonObject.getJSONObject("results");
                    subShows = video_data.getJSONObject("subshows");
                    items = subShows.getJSONArray("vodms");

                    SetgetVodTvShowVideoPlay view_data;

                    for (int i = 0; i < items.length(); i++) {

                        try {
                            JSONObject object = items.getJSONObject(i);
                            view_data = new SetgetVodTvShowVideoPlay();
                            view_data.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                            view_data.seenPos(object.optInt("position"));
                            view_data.setTvshow_id(object.getString("id"));
                            view_data.setYear(object.getString("year"));
                            try {
                                view_data.setGenre(object.getString("genre"));
                            } catch (Exception e) {
                                view_data.setGenre("");
                            }
                            view_data.setVodlist(object.getString("vodlist"));
                            view_data.setName(object.getString("name"));
                            try {
                                view_data.setDescription(object.getString("description"));
                            } catch (Exception e) {
                                view_data.setDescription("");
                            }
                            try {
                                view_data.setCreated(object.getString("created"));
                            } catch (Exception e) {
                                view_data.setCreated("מידע אינו זמין");
                            }
                            view_data.setUpdated(object.getString("updated"));
                            try {
                                view_data.setViews(object.getString("views"));
                            } catch (JSONException e) {
                                view_data.setViews("");
                            }
                            try {
                                view_data.setLength(object.getString("length"));
                            } catch (JSONException e) {
                                view_data.setLength("0");
                            }
                            try {
                                view_data.page = subShows.getString("page");
                            } catch (JSONException e) {
                            }
                            view_data.setStars(object.getString("stars"));
                            view_data.setShowpic(object.getString("showpic"));
                            if (view_data.getTvshow_id().equals(vodid)) {
                                view_data.setIsplaying("true");
                            } else {
                                view_data.setIsplaying("false");
                            }

                            if (bPageLoading) {
                                tvShowVideoPlayList.add(view_data);
                            }
                            if (bPageTopLoading) {
                                // Inserting at index i keeps the page's order: rows 0 to n-1 of
                                // the new page take positions 0 to n-1 ahead of the old rows.
                                tvShowVideoPlayList.add(i, view_data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    vodTvShowVideoPlayAdapter.setOnSeasonSelect(this);
                    vodTvShowVideoPlayAdapter.setTvShowList(tvShowVideoPlayList);
                    vodTvShowVideoPlayAdapter.setSeasonList(tvShowSeasonsList);
                    vodTvShowVideoPlayAdapter.setPageList(pagelist);
                    vodTvShowVideoPlayAdapter.notifyDataSetChanged();
                    bPageLoading = false;
                    bPageTopLoading = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Requests the last page, pno being totalpage, mainly for its "epipages" array, which yields
     * one range label per page: an entry with s 1 and e 20 gives "1 - 20". It counts the last
     * page's rows into last_page_episode_count, then loads the current page through
     * GetTvShowListPage, which replaces the list built here.
     */
    void GetLastPageCount(String pno, boolean isfrompll) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = tvShowId;
        request.gs = "1";
        request.page = pno;

        ServerApi.General.getCatList(getActivity(), request, result -> {

            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = new JSONObject();
                }
                System.out.println("Vod Tvshow Videoplay Page List response ----------------" + jsonObject.toString());
                try {
                    tvShowVideoPlayList = new ArrayList<>();
                    JSONObject video_data = null;
                    JSONArray items = null;
                    JSONObject subShows = null;


                    video_data = jsonObject.getJSONObject("results");
                    subShows = video_data.getJSONObject("subshows");
                    items = subShows.getJSONArray("vodms");

                    // A reply without "epipages" throws here, which skips the labels and the
                    // GetTvShowListPage call.
                    JSONArray pagesArray = subShows.getJSONArray("epipages");

                    for (int i = 0; i < items.length(); i++) {

                        try {
                            JSONObject object = items.getJSONObject(i);
                            SetgetVodTvShowVideoPlay view_data = new SetgetVodTvShowVideoPlay();
                            view_data.isAlreadySeen(object.optBoolean("isAlreadySeen"));
                            view_data.seenPos(object.optInt("position"));
                            view_data.setTvshow_id(object.getString("id"));

                            view_data.setYear(object.getString("year"));
                            try {
                                view_data.setGenre(object.getString("genre"));
                            } catch (Exception e) {
                                view_data.setGenre("");
                            }
                            view_data.setVodlist(object.getString("vodlist"));
                            view_data.setName(object.getString("name"));
                            try {
                                view_data.setDescription(object.getString("description"));
                            } catch (Exception e) {
                                view_data.setDescription("");
                            }
                            try {
                                view_data.setCreated(object.getString("created"));
                            } catch (Exception e) {
                                view_data.setCreated("מידע אינו זמין");
                            }
                            view_data.setUpdated(object.getString("updated"));
                            try {
                                view_data.setViews(object.getString("views"));
                            } catch (JSONException e) {
                                view_data.setViews("");
                            }

                            try {
                                view_data.setLength(object.getString("length"));
                            } catch (JSONException e) {
                                view_data.setLength("0");
                            }
                            try {
                                view_data.page = subShows.getString("page");
                            } catch (JSONException e) {
                            }
                            view_data.setStars(object.getString("stars"));
                            view_data.setShowpic(object.getString("showpic"));
                            if (view_data.getTvshow_id().equals(vodid)) {
                                view_data.setIsplaying("true");
                            } else {
                                view_data.setIsplaying("false");
                            }
                            tvShowVideoPlayList.add(view_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    pagelist = new ArrayList<>();
                    for (int j = 0; j < pagesArray.length(); j++) {
                        JSONObject pageObject = pagesArray.getJSONObject(j);
                        int s = pageObject.getInt("s");
                        int e = pageObject.getInt("e");
                        pagelist.add(s + " - " + e);
                    }

                    last_page_episode_count = tvShowVideoPlayList.size();
                    GetTvShowListPage(String.valueOf(nCurPageNo), isfrompll);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Hides every remote button, the spinner, the time labels and the bar; only the overlay and
     * its text stay.
     */
    private void hideRemoteMediaControlAftertime() {
        mRemoteMediaPlay.setVisibility(View.GONE);
        mRemoteMediaRealPlay.setVisibility(View.GONE);
        mRemoteBackwardSeek.setVisibility(View.GONE);
        mRemoteBackwardSeekReal.setVisibility(View.GONE);
        mRemoteForwardSeek.setVisibility(View.GONE);
        mRemoteForwardSeekReal.setVisibility(View.GONE);
        mRemoteMediaLoading.setVisibility(View.GONE);
        mRemoteMediaLayout.setVisibility(View.GONE);
        mRemoteMediaProgress.setVisibility(View.GONE);
    }

    /**
     * If the bar is already showing, only the 10 s hide timer restarts; otherwise the controls are
     * shown. Either way the position label and bar then reset to 0. Setvideos calls it for each
     * new episode.
     */
    public void showRemotePlayer() {
        if (mRemoteMediaProgress.getVisibility() == View.VISIBLE) {
            mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
            mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
        } else
            showRemoteMediaControl();

        refreshRemoteDuration(0);
    }

    /**
     * Shows the buttons, the bar and also the spinner; the next message-1 poll hides the spinner
     * when the receiver is connected and not buffering.
     */
    public void showRemoteMediaControl() {
        if (mRemoteMediaProgress.getVisibility() != View.VISIBLE) {
            mRemoteMediaPlay.setVisibility(View.VISIBLE);
            mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
            mRemoteBackwardSeek.setVisibility(View.VISIBLE);
            mRemoteBackwardSeekReal.setVisibility(View.VISIBLE);
            mRemoteForwardSeek.setVisibility(View.VISIBLE);
            mRemoteForwardSeekReal.setVisibility(View.VISIBLE);
            mRemoteMediaLoading.setVisibility(View.VISIBLE);
            mRemoteMediaLayout.setVisibility(View.VISIBLE);
            mRemoteMediaProgress.setVisibility(View.VISIBLE);

            mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
            mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
        }
    }

    /**
     * Shows the center play and seek buttons only while the player is ready; in any other state,
     * or without a player, they give way to the loading spinner. It uses the views looked up by
     * initFullscreenButton.
     */
    private void showHidePlayButton() {
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            mCenterPlayerButton.setVisibility(View.VISIBLE);
            mCenterPlayerRealButton.setVisibility(View.VISIBLE);
            mBackwardSeekButton.setVisibility(View.VISIBLE);
            mBackwardSeekRealButton.setVisibility(View.VISIBLE);
            mForwardSeekButton.setVisibility(View.VISIBLE);
            mForwardSeekRealButton.setVisibility(View.VISIBLE);
            mCenterMediaLoading.setVisibility(View.GONE);
        } else {
            mCenterPlayerButton.setVisibility(View.GONE);
            mCenterPlayerRealButton.setVisibility(View.GONE);
            mBackwardSeekButton.setVisibility(View.GONE);
            mBackwardSeekRealButton.setVisibility(View.GONE);
            mForwardSeekButton.setVisibility(View.GONE);
            mForwardSeekRealButton.setVisibility(View.GONE);
            mCenterMediaLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the local player for currentMediaSource; onResume uses it after the player was
     * released. Without a source it only turns the close button into a cross. Otherwise it
     * releases any old player, creates a new one, decides play-when-ready, prepares the source,
     * seeks to the stored point if any, and refreshes the floating panel texts.
     */
    public void setPlayerVideo() {
        if (currentMediaSource == null) {
            if (!isClosebtn) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.cross));
                isClosebtn = true;
            }
            return;
        }

        releasePlayer();
        if (mViewDestoried)
            return;

        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null)
            return;

        playerView_vod_tvshow_videoplay.setPlayer(player);

        showOfflineMessage(false);

        // When the controller's exo_play button is visible and the cast overlay is hidden, the
        // saved bShouldAutoPlay flag is applied; otherwise the new player is paused.
        if (playerView_vod_tvshow_videoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            if (player != null)
                player.setPlayWhenReady(bShouldAutoPlay);
        } else
            pausePlayer();

        if (player != null) {
            player.addListener(playerEventListener);
            player.prepare(currentMediaSource);
            // A window of -1 means no saved point. A seek outside the timeline is caught and
            // printed, leaving the default start.
            if (nResumeWindow != -1) {
                try {
                    player.seekTo(nResumeWindow, nResumePosition);
                } catch (IllegalSeekPositionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This version reads the floating panel without a null check, so it needs the manager that
        // the first layout pass creates.
        TextView channelnametextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_channelname);
        TextView episodetextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_episode);
        TextView timetotimetextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_timetotime);

        // The season label comes from seasonsList at the adapter's current season position.
        timetotimetextFloating.setText(seasonsList.get(vodTvShowVideoPlayAdapter.currentSeasonPosition));
        channelnametextFloating.setText(tvName);
        if(vodTvShowVideoPlayAdapter.currentTvShowItem!=null)
            episodetextFloating.setText(vodTvShowVideoPlayAdapter.currentTvShowItem.getName(getContext()));

    }

    /**
     * Starts a freshly chosen episode from its link group. It releases the old player, switches
     * the close button to minimize, prepares the group's first source, starts playback only when a
     * cast manager exists and is not connected, builds the cast media info for the group's first
     * URL, updates the floating labels and, when "p" is in the arguments, updates the adapter's
     * selection.
     */
    public void setPlayerVideo(SetgetPlayList fullLink, int duration) {
        releasePlayer();
        if (mViewDestoried)
            return;

        if (isClosebtn) {
            mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
            isClosebtn = false;
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null) return;
        playerView_vod_tvshow_videoplay.setPlayer(player);

        // The group's first source becomes currentMediaSource, so onResume can rebuild from it
        // later.
        currentMediaSource = fullLink.getPlaylist().get(0);
        if (ModifiedMainMenuActivity.mCastManager != null && !ModifiedMainMenuActivity.mCastManager.isConnected()) {
            if (isClosebtn && mRouteButton.getVisibility() == View.VISIBLE) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
        }
        player.prepare(currentMediaSource);
        showOfflineMessage(false);
        player.addListener(playerEventListener);

        if (playerView_vod_tvshow_videoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            // Inside the play case, playback starts only when a cast manager exists and is not
            // connected; with no cast manager the player is prepared but not started.
            if (ModifiedMainMenuActivity.mCastManager != null && !ModifiedMainMenuActivity.mCastManager.isConnected()) {
                player.setPlayWhenReady(true);
            }
        } else {
            pausePlayer();
        }

        // Registers this fragment's video renderer callbacks, which do nothing.
        player.setVideoDebugListener(this);
        // The controller hides 10000 ms after the last interaction.
        playerView_vod_tvshow_videoplay.setControllerShowTimeoutMs(10000);

        // The cast media info uses the group's first URL, matching the source being played.
        setCastPlayer(fullLink.getPlaylistItemsListString().get(0));

        if (floatingAnimationManager != null && floatingAnimationManager.floatingVideoLayout != null) {
            TextView channelnametextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_channelname);
            TextView episodetextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_episode);
            TextView timetotimetextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_timetotime);

            channelnametextFloating.setText(tvName);
            timetotimetextFloating.setText(seasonsList.get(vodTvShowVideoPlayAdapter.currentSeasonPosition));
            episodetextFloating.setText(currentName);
        }

        // Gives the adapter the season and page positions only when the fragment was opened with
        // them.
        if (getArguments() != null && getArguments().containsKey("seasonPosition")) {
            vodTvShowVideoPlayAdapter.setSeasPagePos(seasonPosition, pagePosition);
        }
        // With a "p" argument the adapter is told which episode plays and redrawn, and scrollFirst
        // decides whether it also scrolls.
        if (getArguments() != null && getArguments().containsKey("p")) {
            vodTvShowVideoPlayAdapter.setViews(getArguments().getString("p"));

            vodTvShowVideoPlayAdapter.notifyDataSetChanged();

            if (scrollFirst)
                vodTvShowVideoPlayAdapter.scrollFirst(list_view_vod_tvshow_videoplay);
        }
    }

    /**
     * Builds Cast MediaInfo for url as a buffered stream with an empty title and an mp4 content
     * type and keeps it in mCastingInfo for message 2. With a session already connected it shows
     * the overlay, loads the media on the receiver at nResumePosition when positive or at 0
     * otherwise, and marks it not yet loaded until the next status update.
     */
    private void setCastPlayer(String url) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, "");

        mCastingInfo = new MediaInfo.Builder(url).setContentType("application/mp4").setMetadata(mediaMetadata).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).build();

        if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isConnected()) {
            mRemoteMediaControl.setVisibility(View.VISIBLE);
            // Shows the controls only when the previous media had been reported loaded; otherwise
            // they stay hidden until a status update.
            if (mbIsLoaded)
                showRemoteMediaControl();
            else
                hideRemoteMediaControlAftertime();

            mnCastingPosition = 0;
            if (nResumePosition > 0)
                mnCastingPosition = nResumePosition;

            mRemoteMediaPlay.setSelected(true);
            refreshRemoteDuration(mnCastingPosition);

            try {
                mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);

            } catch (TransientNetworkDisconnectionException e1) {
                e1.printStackTrace();
            } catch (NoConnectionException e1) {
                e1.printStackTrace();
            }
            mbIsLoaded = false;
        }
    }

    /**
     * Rebuilds the player on another link group and seeks to resumeIndex and resumePosition; the
     * error fallback and onResume use it. It starts playback whenever the exo_play and overlay
     * test passes, without checking the cast session, and turns repeat off. The cast info is
     * rebuilt only for an index inside the group's URL list.
     */
    public void Set_player_video_fallback(SetgetPlayList links, int resumeIndex, long resumePosition) {
        releasePlayer();
        if (mViewDestoried)
            return;

        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null) return;
        playerView_vod_tvshow_videoplay.setPlayer(player);

        currentMediaSource = links.getPlaylist().get(0);
        if (ModifiedMainMenuActivity.mCastManager != null && !ModifiedMainMenuActivity.mCastManager.isConnected()) {
            if (isClosebtn && mRouteButton.getVisibility() == View.VISIBLE) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
        }
        player.prepare(currentMediaSource);

        showOfflineMessage(false);
        player.addListener(playerEventListener);
        try {
            // A resumeIndex of -1, meaning nothing was saved, makes the seek throw; it is caught
            // and playback starts from the default position.
            player.seekTo(resumeIndex, resumePosition);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playerView_vod_tvshow_videoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(true);
        } else
            pausePlayer();
        player.setVideoDebugListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        if (resumeIndex >= 0 && links != null && links.getPlaylistItemsListString().size() > resumeIndex) {
            setCastPlayer(links.getPlaylistItemsListString().get(resumeIndex));
        }
    }

    /**
     * Called through ConnectivityReceiver while this fragment is registered, from onResume to
     * onPause. Going online hides the offline note and, if no player exists, replays
     * runningEpisodeId through Setvideos. Going offline saves the window and any non-zero
     * position, then shows the note.
     */
    @Override
    public void OnNetworkChange() {
        if (NetworkUtil.checkNetworkAvailable(getContext())) {
            showOfflineMessage(false);
            if (player == null) {
                Setvideos(runningEpisodeId);
            }
        } else {
            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0)
                    nResumePosition = player.getCurrentPosition();
            }
            showOfflineMessage(true);
        }
    }

    /**
     * Formats the current position and mnDuration as clock text in GMT, so a millisecond count
     * prints as elapsed time; above one hour the format gains hours. 754321 ms shows "12:34" and
     * 3723000 ms shows "01:02:03". It also moves the bar to nCurrent.
     */
    private void refreshRemoteDuration(long nCurrent) {
        Date date = new Date();
        SimpleDateFormat dateFormat;
        if (nCurrent > DateUtils.HOUR_IN_MILLIS)
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        else
            dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(nCurrent);
        mTextLeftDuration.setText(dateFormat.format(date));
        if (mnDuration > DateUtils.HOUR_IN_MILLIS) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else
            dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(mnDuration);
        mTextTotalDuration.setText(dateFormat.format(date));

        mRemoteMediaProgress.setPosition(nCurrent);
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {

    }

    /**
     * Each move of the cast bar seeks the receiver right away.
     */
    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        seek((int) position);
    }

    /**
     * Sends a final seek unless the scrub was canceled, then allows the auto-hide again and
     * restarts its 10 s timer.
     */
    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        if (!canceled)
            seek((int) position);
        mbIsSeeking = false;

        mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
        mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
    }

    /**
     * Seeks the receiver to seek_position milliseconds and copies it into mnCastingPosition and
     * nResumePosition, so a later local resume starts there. mbIsSeeking stays true until
     * onScrubStop, which keeps the controls from auto-hiding during a drag.
     */
    public void seek(int seek_position) {
        if (ModifiedMainMenuActivity.mCastManager == null)
            return;

        try {
            mbIsSeeking = true;
            mbIsLoaded = false;
            ModifiedMainMenuActivity.mCastManager.seek(seek_position);
            mnCastingPosition = seek_position;
            nResumePosition = mnCastingPosition;
            refreshRemoteDuration(seek_position);

        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    /**
     * Reports the player's own position for the episode it plays, or without a player the last
     * released player's position (lastPlayed, set by releasePlayer), in whole seconds; 754321 ms
     * is sent as 754.
     */
    @Override
    public void onPause() {
        long played = player != null ? player.getCurrentPosition() : lastPlayed;
        // Nothing is sent at position 0.
        if (played != 0){
            String id = this.vodid;
            String time = String.valueOf(played/1000);
            ServerApi.Reminder.setVodTime(getContext(), logindetails.getString("sid", ""), id, time, s -> Log.i("DevoloTIMER", time+ " - " + id+" :setVodTime: "+s));
        }

        // Stops network callbacks; onResume registers again.
        ConnectivityReceiver.callbackobj = null;
        if(mOrientationEventListener!=null) mOrientationEventListener.disable();
        // Saves a resume point for onResume. Without a cast session it comes from the local
        // player; with one, the window comes from the player and the position from the last cast
        // position. Zero positions are not saved, so an earlier point survives, and with no cast
        // manager nothing is saved.
        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (!ModifiedMainMenuActivity.mCastManager.isConnected()) {
                if (player != null) {
                    nResumeWindow = player.getCurrentWindowIndex();
                    if (player.getCurrentPosition() != 0)
                        nResumePosition = player.getCurrentPosition();
                }
            } else {
                if (player != null) {
                    nResumeWindow = player.getCurrentWindowIndex();
                }
                if (mnCastingPosition != 0)
                    nResumePosition = mnCastingPosition;
            }
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Marks the activity as playing a show, registers for network changes and orientation, binds
     * the center and fullscreen controls, and rebuilds a player if the previous one was released.
     * With a saved position, the fallback builder then replaces that player on the current link
     * group, and an index past the end of fullinks falls back to group 0.
     */
    @Override
    public void onResume() {
        ModifiedMainMenuActivity.isPlaying = true;
        ModifiedMainMenuActivity.tvShowPlaying = true;
        ConnectivityReceiver.callbackobj = this;
        if(mOrientationEventListener!=null) mOrientationEventListener.enable();

        initFullscreenButton();

        // Cleared before rebuilding so the builders do not stop early after an earlier
        // releaseResource.
        mViewDestoried = false;
        if (player == null) {
            setPlayerVideo();
            if (nResumePosition > 0) {
                if (backup_server_count > 0) {
                    try {
                        Set_player_video_fallback(fullinks.get(backup_server_count), nResumeWindow, nResumePosition);
                    } catch (Exception e) {
                        Set_player_video_fallback(fullinks.get(0), nResumeWindow, nResumePosition);
                    }
                } else {
                    Set_player_video_fallback(fullinks.get(0), nResumeWindow, nResumePosition);
                }
            }
        }

        // Network Connection

        if (!NetworkUtil.checkNetworkAvailable(getContext())) {
            // Offline at resume: the cast overlay is hidden and the offline note shown.
            mRemoteMediaControl.setVisibility(View.GONE);
            if (isClosebtn) {
                if (mRouteButton.getVisibility() == View.VISIBLE) {
                    mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                    isClosebtn = false;
                }
            }
            showOfflineMessage(true);
        }

        // A connected session with an episode loaded brings the cast overlay back.
        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (ModifiedMainMenuActivity.mCastManager.isConnected()) {
                if (mRouteButton.getVisibility() == View.VISIBLE) {
                    mRemoteMediaControl.setVisibility(View.VISIBLE);
                    imgLogo.setVisibility(View.GONE);
                    isEpisodePlaying = true;
                }
            }
        }

        super.onResume();
    }

    /**
     * Latches for the orientation listener: each is set when its side is entered and cleared when
     * the other side is, so each fullscreen switch runs once per turn.
     */
    private boolean isLand=false;
    private boolean isPort=false;
    /**
     * Looks up the custom controls inside the player view and binds their handlers; it runs on
     * every onResume.
     */
    private void initFullscreenButton() {

        if (playerView_vod_tvshow_videoplay != null) {
            mFullScreenButton = playerView_vod_tvshow_videoplay.findViewById(R.id.exo_controller).findViewById(R.id.exo_fullscreen_button);
            mCenterPlayerButton = playerView_vod_tvshow_videoplay.findViewById(R.id.center_play_button);
            mCenterMediaLoading = playerView_vod_tvshow_videoplay.findViewById(R.id.center_media_loading);
            mCenterPlayerRealButton = playerView_vod_tvshow_videoplay.findViewById(R.id.center_play_real_button);

            mBackwardSeekButton = playerView_vod_tvshow_videoplay.findViewById(R.id.backward_seek_button);
            mBackwardSeekRealButton = playerView_vod_tvshow_videoplay.findViewById(R.id.backward_seek_real_button);
            mForwardSeekButton = playerView_vod_tvshow_videoplay.findViewById(R.id.forward_seek_button);
            mForwardSeekRealButton = playerView_vod_tvshow_videoplay.findViewById(R.id.forward_seek_real_button);
            // The center button is selected while exo_play is hidden, and the layout listener
            // below keeps that in step.
            mCenterPlayerButton.setSelected(playerView_vod_tvshow_videoplay.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
            showHidePlayButton();
            // Plays when exo_play is visible and no cast overlay is shown; otherwise pauses.
            mCenterPlayerRealButton.setOnClickListener(view -> {
                if (playerView_vod_tvshow_videoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
                    if (player != null)
                        player.setPlayWhenReady(true);
                } else
                    pausePlayer();
            });


            // 10 s back, floored at 0: 8000 ms and 10000 ms both go to 0, and 30000 ms goes to
            // 20000.
            mBackwardSeekRealButton.setOnClickListener(view -> {
                if (player != null) {
                    long nPosition = player.getCurrentPosition();
                    if (nPosition > 10000)
                        nPosition -= 10000;
                    else
                        nPosition = 0;
                    player.seekTo(nPosition);
                }
            });
            // 10 s ahead, capped at the duration: at 55000 ms of a 60000 ms episode the seek goes
            // to 60000.
            mForwardSeekRealButton.setOnClickListener(view -> {
                if (player != null) {
                    long nPosition = player.getCurrentPosition();
                    nPosition += 10000;
                    if (nPosition >= player.getDuration())
                        nPosition = player.getDuration();
                    player.seekTo(nPosition);
                }
            });


            playerView_vod_tvshow_videoplay.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> mCenterPlayerButton.setSelected(playerView_vod_tvshow_videoplay.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE));

            mFullScreenButton.setOnClickListener(view -> {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog(true);
                else
                    closeFullscreenDialog(true);
            });

        }
    }

    /**
     * Enters fullscreen unless a cast session is connected or connecting: it hides the close and
     * cast bars and the episode list, sets the window fullscreen flag and requests landscape.
     */
    private void openFullscreenDialog(boolean manually) {
        if (ModifiedMainMenuActivity.mCastManager != null)
            if (ModifiedMainMenuActivity.mCastManager.isConnected() || ModifiedMainMenuActivity.mCastManager.isConnecting())
                return;

        mFullScreenButton.setSelected(true);
        mExoPlayerFullscreen = true;
        linearlayout_vod_movie_videoplay_close.setVisibility(View.GONE);
        linearlayout_vod_tvshow_videoplay_googlecast.setVisibility(View.GONE);
        list_wrapper.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Leaves fullscreen without any cast check: it clears the fullscreen flag, requests portrait
     * and shows the bars and the list again.
     */
    private void closeFullscreenDialog(boolean manually) {
        mExoPlayerFullscreen = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenButton.setSelected(false);
        linearlayout_vod_movie_videoplay_close.setVisibility(View.VISIBLE);
        linearlayout_vod_tvshow_videoplay_googlecast.setVisibility(View.VISIBLE);
        list_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes what onCreateView and onResume set up: the playing flags, orientation tracking and
     * lock, keep-screen-on, audio focus, the player and cast listener, the network note timers and
     * both cast messages.
     */
    @Override
    public void onDestroy() {
        ModifiedMainMenuActivity.isPlaying = false;
        ModifiedMainMenuActivity.tvShowPlaying = false;
        if(mOrientationEventListener!=null) mOrientationEventListener.disable();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusListener);

        releaseResource();
        if(mHandlerForSmallConnection!=null)
        {
            mHandlerForSmallConnection.removeCallbacksAndMessages(null);
            mHandlerForSmallConnection = null;
        }
        if(mTimerForSmallConnection!=null)
        {
            mTimerForSmallConnection.cancel();
            mTimerForSmallConnection = null;
        }
        if(mHandler!=null)
        {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }

        super.onDestroy();
    }

    /**
     * Releases the player, removes the cast listener and marks the view destroyed, so builder
     * calls do nothing until onResume. The close button in cross mode and onDestroy call it.
     */
    private void releaseResource() {
        releasePlayer();
        if (ModifiedMainMenuActivity.mCastManager != null) {
            // Unregister cast events.
            ModifiedMainMenuActivity.mCastManager.removeVideoCastConsumer(mCastListener);
        }
        mViewDestoried = true;
    }

    /**
     * Saves the player's position and play-when-ready flag before stopping and releasing it, then
     * clears the ExoPlayer media cache even when there was no player.
     */
    private void releasePlayer() {
        if (player != null) {
            lastPlayed = player.getCurrentPosition();
            bShouldAutoPlay = player.getPlayWhenReady();
            player.stop();
            player.removeListener(playerEventListener);
            player.release();
            player = null;
        }
        //Free resources on exoplayer close
        ResetCacheService.deleteEXOMediaCache(getContext());
    }

    /**
     * Seeks the local player and starts it; with no source or no player it does nothing, and a bad
     * seek is caught before playback starts.
     */
    private void resumePlayer(long nSeekPosition) {
        if (currentMediaSource == null)
            return;
        if (player == null)
            return;

        try {
            player.seekTo(nSeekPosition);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        player.setPlayWhenReady(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adapter callback for a new season: resets the page window to page 1, makes page 1 the only
     * loaded page, switches the list id to the season's id and reloads with isfrompll true, so
     * nothing autoplays. The assignments after the request run before its reply arrives.
     */
    @Override
    public void onSeasonSelect(int pos) {
        seasonPosition = pos;
        nCurPageNo = 1;
        pagePosition = 0;
        nTopPageNo = 1;
        preloaded = new ArrayList<>();
        preloaded.add(nCurPageNo);
        tvShowId = tvShowSeasonsList.get(pos).getSeason_id();
        GetTvShowList(String.valueOf(nCurPageNo), true);
        position_rating = pos;

        nCurPageNo = 1;
        bLoadToEnd = false;
    }

    /**
     * pos is zero-based: pos 2 loads page 3, makes it the only loaded page and sets both page
     * counters to 3. Downward loading is marked finished when that page is the last one.
     */
    @Override
    public void onPageSelect(int pos) {
        pagePosition = pos;
        preloaded = new ArrayList<>();
        preloaded.add(pos+1);
        GetTvShowListPage(String.valueOf(pos + 1), true);

        nCurPageNo = pos + 1;
        nTopPageNo = pos + 1;
        Log.i("nTopPageNo","" + nTopPageNo);
        if (nCurPageNo >= totalpage) {
            bLoadToEnd = true;
        } else {
            bLoadToEnd = false;
        }
    }

    @Override
    public void onFavoriteSelect() {
        // A favorite flag of "0" adds; any other value removes.
        if (tvFavorite.equalsIgnoreCase("0"))
            AddFavorites();
        else
            RemoveFavorites();
    }

    @Override
    public void onRatingChange(String rate) {
        Rate(rate);
    }

    /**
     * Switches to the tapped episode. When the fragment was opened with a "p" argument it switches
     * in place: it writes the new id into the arguments, restores the page window from the row's
     * page and calls Setvideos. Otherwise it leaves this fragment and opens a new instance in the
     * floating area, carrying the show id, episode, page window and season.
     */
    @Override
    public void onPlayVideo(int pos) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // ignore clicks that follow the previous accepted click too quickly
        if (elapsedTime < CLICK_TIME_INTERVAL) {
            // Taps within CLICK_TIME_INTERVAL of the last accepted tap are dropped without
            // updating the reference time.
            return;
        }
        mLastClickTime = currentClickTime;

        SetgetVodTvShowVideoPlay video = tvShowVideoPlayList.get(pos);

        if (getArguments() != null && getArguments().containsKey("p")) {
            // While the activity is floating, the floating view is closed first by pressing back.
            if(ModifiedMainMenuActivity.isFloating) { ModifiedMainMenuActivity.isCloseFloating = true; getActivity().onBackPressed(); }
            Bundle bundle = getArguments();
            bundle.putString("p", video.getTvshow_id());
            bundle.putBoolean("scrollFirst",false);
            scrollFirst=false;
            setArguments(bundle);

            // The row's page string sets the page window: page "3" makes nCurPageNo and nTopPageNo
            // 3 and pagePosition 2.
            nCurPageNo = Integer.valueOf(video.page);
            nTopPageNo = Integer.valueOf(video.page);
            pagePosition = Integer.valueOf(video.page) - 1;

            Setvideos(video.getTvshow_id());
        } else {
            // allowClick is raised before leaving; Setvideos lowers it again when playback starts.
            getMainActivity().allowClick = true;
            getActivity().onBackPressed();
            if(ModifiedMainMenuActivity.isFloating) { ModifiedMainMenuActivity.isCloseFloating=true; getActivity().onBackPressed();}
            ModifiedMainMenuActivity.tagList.add("vodtvshowvideoplay1");
            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());

            VodTvShowVideoPlayFragment fragment = new VodTvShowVideoPlayFragment();
            Bundle bundle = getArguments();
            bundle.putString("tvShowId", tvShowId);
            bundle.putString("p", video.getTvshow_id());

            nCurPageNo = Integer.valueOf(video.page);
            nTopPageNo = Integer.valueOf(video.page);
            pagePosition = Integer.valueOf(video.page) - 1;

            bundle.putInt("nCurPageNo", nCurPageNo);
            bundle.putInt("nTopPageNo", nTopPageNo);
            bundle.putInt("seasonPosition", seasonPosition);
            bundle.putInt("pagePosition", pagePosition);
            bundle.putBoolean("scrollFirst", true);
            // The new fragment gets this fragment's own argument bundle, so it also keeps the
            // "episode" or "vodSub" entry.
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replaces whatever is in the floating area under the tag just added to tagList, and
            // the back stack entry lets back return to the previous state.
            fragmentTransaction.replace(R.id.floating_frame_area, fragment, "vodtvshowvideoplay1");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Switches to episode runningEpisodeId. First it stores the current player position, in
     * seconds, against the previous episode. Then it resets the backup group, marks only the
     * matching row as playing, and requests the new episode's links.
     */
    public void Setvideos(String runningEpisodeId) {
        if (player != null) {
            String id = this.vodid;
            String time = String.valueOf(player.getCurrentPosition() / 1000);
            ServerApi.Reminder.setVodTime(getContext(), logindetails.getString("sid", ""), id, time, s -> Log.i("DevoloTIMER", time + " - " + runningEpisodeId + " :setVodTime: " + s));
        }

        // Lowers the activity's allowClick flag; onPlayVideo raises it again before opening a new
        // fragment.
        if (getMainActivity() != null)
            getMainActivity().allowClick = false;

        imgLogo.setVisibility(View.GONE);
        isEpisodePlaying = true;
        // Showing the route button also marks an episode as loaded for the visibility checks
        // elsewhere.
        mRouteButton.setVisibility(View.VISIBLE);
        if (ModifiedMainMenuActivity.mCastManager != null && !ModifiedMainMenuActivity.mCastManager.isConnected() && isClosebtn) {
            mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
            isClosebtn = false;
        }
        backup_server_count = 0;
        for (int i = 0; i < tvShowVideoPlayList.size(); i++) {
            if (tvShowVideoPlayList.get(i).getTvshow_id().equals(runningEpisodeId)) {
                tvShowVideoPlayList.get(i).setIsplaying("true");
            } else {
                tvShowVideoPlayList.get(i).setIsplaying("false");
            }
        }
        this.runningEpisodeId = runningEpisodeId;
        vodTvShowVideoPlayAdapter.notifyDataSetChanged();
        this.vodid = runningEpisodeId;
        // The links arrive asynchronously, so the remote controls below are reset before playback
        // has started.
        PlayTvshow(runningEpisodeId);
        showRemotePlayer();
        System.gc();
    }

    /**
     * Only play-when-ready is cleared; the player stays prepared, so playing again continues from
     * the same point.
     */
    private void pausePlayer() {
        if (player == null)
            return;
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    /**
     * Stops the player without releasing it, so it can be prepared again.
     */
    private void stopPlayer() {
        if (player != null)
            player.stop();
    }

    /**
     * Starts by hiding both notes and refreshing the center buttons. If the player has played up
     * to its buffered position, or no player exists, then for bShow the full overlay appears and
     * the center buttons and spinner hide. While buffered data is still ahead, the small note is
     * used instead through showSmallNetworkStatus.
     */
    private void showOfflineMessage(boolean bShow) {
        layConnectionState.setVisibility(View.GONE);
        playerView_vod_tvshow_videoplay.findViewById(R.id.exo_overlay).setVisibility(View.GONE);
        showHidePlayButton();

        if((player!=null && player.getCurrentPosition()>=player.getBufferedPosition())||player==null) {
            if (bShow) {
                if (mTimerForSmallConnection != null) {
                    mTimerForSmallConnection.cancel();
                    mTimerForSmallConnection = null;
                }
                playerView_vod_tvshow_videoplay.findViewById(R.id.exo_overlay).setVisibility(View.VISIBLE);
                mCenterPlayerButton.setVisibility(View.GONE);
                mCenterPlayerRealButton.setVisibility(View.GONE);
                mBackwardSeekButton.setVisibility(View.GONE);
                mBackwardSeekRealButton.setVisibility(View.GONE);
                mForwardSeekButton.setVisibility(View.GONE);
                mForwardSeekRealButton.setVisibility(View.GONE);
                mCenterMediaLoading.setVisibility(View.GONE);
            }
        } else {
            Log.d("Player", "Cache playing now");
            showSmallNetworkStatus(bShow);
        }
    }

    /**
     * Offline: starts a 1000 ms timer that toggles the note on and off, dropping any pending hide.
     * Online: stops the blinking and shows the note for 5000 ms. Because of the
     * mLastConnectionStatus check, repeated calls with the same state do nothing.
     */
    private void showSmallNetworkStatus(boolean bShow) {
        if(mLastConnectionStatus == !bShow) return;

        mLastConnectionStatus = !bShow;
        txtConnectionState.setText(getConnectionSmallMessage(bShow));
        if (bShow && mTimerForSmallConnection == null) {
            if(mHandlerForSmallConnection!=null)
            {
                mHandlerForSmallConnection.removeCallbacksAndMessages(null);
                mHandlerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);

            mTimerForSmallConnection = new Timer();
            mTimerForSmallConnection.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's own thread, so each toggle is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(() -> {
                        if(layConnectionState.isShown())
                            layConnectionState.setVisibility(View.GONE);
                        else
                            layConnectionState.setVisibility(View.VISIBLE);
                    });
                }
            }, 0, 1000);
        } else if (!bShow && mHandlerForSmallConnection == null) {
            if (mTimerForSmallConnection != null) {
                mTimerForSmallConnection.cancel();
                mTimerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);

            mHandlerForSmallConnection = new Handler();
            mHandlerForSmallConnection.postDelayed(() -> getActivity().runOnUiThread(() -> layConnectionState.setVisibility(View.GONE)), 5000);
        }
    }

    /**
     * Picks the online or offline text from resources and colors every "ON" in sky blue or every
     * "OFF" in red.
     */
    private SpannableString getConnectionSmallMessage(boolean bShow) {
        SpannableString spannableString = highlightMatches("ON", getResources().getString(R.string.internet_connection_on_small_message), getResources().getColor(R.color.sky_blue));
        if (bShow)
            spannableString = highlightMatches("OFF", getResources().getString(R.string.internet_connection_off_small_message), getResources().getColor(R.color.red));

        return spannableString;
    }

    /**
     * strPattern is compiled as a regular expression and every match is colored, not only the
     * first: in "ON and ON" both are colored.
     */
    private SpannableString highlightMatches(String strPattern, String strMessage, int color) {
        SpannableString spannableString = new SpannableString(strMessage);
        Pattern connectionpattern = Pattern.compile(strPattern);
        Matcher connectionmatches = connectionpattern.matcher(spannableString);
        while (connectionmatches.find()) {
            spannableString.setSpan(new ForegroundColorSpan(color), connectionmatches.start(), connectionmatches.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Moves to the next link group and restarts at the saved point, taking the window and any
     * non-zero position from the current player first. With 3 groups, errors step to 1, then 2;
     * index 3 throws, so the catch wraps back to group 0.
     */
    private void playNextFullbackVideo() {
        try {
            backup_server_count += 1;

            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0)
                    nResumePosition = player.getCurrentPosition();
            }
            Set_player_video_fallback(fullinks.get(backup_server_count), nResumeWindow, nResumePosition);
        } catch (Exception e) {
            backup_server_count = 0;
            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0)
                    nResumePosition = player.getCurrentPosition();
            }
            if (fullinks.size() > 0)
                Set_player_video_fallback(fullinks.get(backup_server_count), nResumeWindow, nResumePosition);
        }
    }

    /**
     * Minimum downward travel in pixels for a fling to minimize the panel; both fling handlers use
     * it.
     */
    private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 80;

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A downward fling of over 80 px with vertical speed above 200 px per second, outside
     * fullscreen, minimizes the panel, hands the manager to the activity, stops orientation
     * tracking and requests portrait. A fling with no downward travel opens the panel instead.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
        float diffY = e2.getY() - e1.getY();
        //// Swipe down: close player ////
        if (diffY > OVERSCROLL_THRESHOLD_IN_PIXELS && Math.abs(y) > 200 && !mExoPlayerFullscreen) {
            floatingAnimationManager.startExpressCloseAnimation();

            if (getArguments() != null) {
                floatingAnimationManager.vod_subcategory_name = tvName;
                getMainActivity().setTempFloatingManager(floatingAnimationManager);
            }
            if (mOrientationEventListener != null) mOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            minimize_state = false;
        }
        ////// Swipe up: expand floating layout //////
        else if (diffY <= 0) {
            if (!minimize_state) {
                floatingAnimationManager.startExpressOpenAnimation();
            }
        }
        return false;
    }
}
