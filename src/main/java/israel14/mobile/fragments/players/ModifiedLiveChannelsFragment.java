/*
 * Plays live HLS channels and recorded programmes in one ExoPlayer view, and mirrors the current
 * item to a Google Cast receiver through the cast manager held statically on
 * ModifiedMainMenuActivity. A child fragment under the player (the live channel list or the record
 * list) feeds URLs in through setPlayerVideo and setPlayerVideoList. Player errors and network
 * recovery route to playNextFullbackVideo, which steps through static backup lists on those child
 * classes. Resume state in nResumeWindow and nResumePosition is written by onPause,
 * OnNetworkChange, seeks and cast polling, and read when a record list is reloaded. onCreateView
 * must run before onResume, because onResume calls initFullscreenButton, which binds the
 * controller views that showHidePlayButton and both load methods use.
 */
package israel14.mobile.fragments.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.LiveChannelsFragment;
import israel14.mobile.fragments.RecordListFragment;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import israel14.mobile.models.events.PlayerEvent;
import israel14.mobile.others.CustomTimeBarForPlayer;
import israel14.mobile.others.FloatingAnimationManager;
import israel14.mobile.server.ServerApi;
import israel14.mobile.service.ResetCacheService;
import israel14.mobile.tools.AnimationTools;
import israel14.mobile.tools.IsraelTvMediaRouteDialogFactory;
import israel14.mobile.tools.VibrationTools;
import israel14.mobile.utils.ConnectionChange;
import israel14.mobile.utils.ConnectivityReceiver;
import israel14.mobile.utils.Constant;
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

import org.greenrobot.eventbus.EventBus;

public class ModifiedLiveChannelsFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity, ConnectionChange, VideoRendererEventListener, TimeBar.OnScrubListener, GestureDetector.OnGestureListener {
    /**
     * Context captured in onAttach; getMainMenuActivity casts this, so it is null before the
     * fragment is attached.
     */
    private Activity activity;
    /**
     * Cleared when the close button's express-close animation returns false, and on a downward
     * fling outside fullscreen.
     */
    public boolean minimize_state = true;
    public boolean isLiveContent = true;
    /**
     * Gates two things: saving the record playback time in onPause and releasePlayer, and which
     * backup list playNextFullbackVideo walks. changeToLiveChannel resets it to false.
     */
    public boolean isRecordList = false;
    /**
     * One-shot permission for setPlayerVideo, which returns early while this is false.
     * onCreateView and loadLiveVideo clear it. onResume and playNextFullbackVideo set it just
     * before asking for a live load. setPlayerVideoList sets it only once it has built cast info
     * for a record.
     */
    public boolean isRecordPlaying = true;
    boolean isLive;
    public static ArrayList<String> recordbackupList = new ArrayList<>();
    private boolean isRadio;
    public static int global_var = 0;
    SharedPreferences logindetails;
    /**
     * Shared static popup; openFullscreenDialog dismisses it if it is showing, so it never sits
     * over the landscape player.
     */
    public static PopupWindow popup;

    public void setRadioFlag(boolean isRadio) {
        this.isRadio = isRadio;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Static, so it always refers to the route button of the most recently created view of this
     * fragment.
     */
    public static MediaRouteButton mediaRouteButtonModifiedLiveChannels;
    /**
     * -1 means no saved spot. setPlayerVideoList uses it as the cast start only when it is above
     * 0, and loadLiveVideo resets it because live streams have nothing to resume.
     */
    public long nResumePosition = -1;

    /**
     * True from the first seek during a scrub until onScrubStop. While it is set,
     * hideRemoteMediaControlAction leaves the remote controls on screen.
     */
    public boolean mbIsSeeking = false;
    /**
     * Set once the receiver reports loaded, non-buffering media, and cleared on every remote seek
     * or load. The polling handler only copies the cast position while it is true, so a stale
     * position cannot overwrite a fresh seek target.
     */
    public boolean mbIsLoaded = false;
    /**
     * A non-empty value turns on reporting of the record playback position to the server, in
     * seconds, from onPause and releasePlayer.
     */
    public String rdatetime = "";
    /**
     * When true, the close button releases the player and backs out of the activity. When false,
     * it minimizes through the floating animation instead.
     */
    boolean isClosebtn = false;

    /**
     * Debounce window, in milliseconds, between an orientation-driven fullscreen open and close.
     */
    private static final long CLICK_TIME_INTERVAL = 500;

    LinearLayout linearlayout_modified_livechannels_googlecast, lineaLayoutModifiedLiveChannelsClose, container_layout;
    ImageView dragImagWhatsNewTvShowVideoPlay;
    RelativeLayout rootLayout, frameLayoutTopViewModifiedLiveChannel;
    public RelativeLayout playerViewModifiedLiveChannelsLayout;
    FloatingAnimationManager floatingAnimationManager;
    public SimpleExoPlayerView playerViewModifiedLiveChannels;
    private ProgressDialog pDialog = null;

    /**
     * Set by loadLiveVideo and nulled by setPlayerVideoList, so at most one of this and
     * current_RecordUrlList describes what is playing.
     */
    public Uri current_LiveUrl;
    /**
     * Last source prepared on the local player; onDisconnected prepares it again when casting
     * ends.
     */
    private MediaSource currentMediaSource = null;
    List<MediaSource> current_RecordUrlList;
    View bg_view, white_mask_view, list_wrapper;

    private SimpleExoPlayer player;
    private RecordListFragment recordListFragment = null;
    private LiveChannelsFragment liveChannelsFragment = null;
    /**
     * Records the play-when-ready state of the player at the moment releasePlayer tears it down.
     */
    private boolean bShouldAutoPlay;
    private boolean mExoPlayerFullscreen = false;
    private ImageButton mFullScreenButton;

    private ImageView mCloseBtnImage;
    private FrameLayout layConnectionState;
    private TextView txtConnectionState;

    /**
     * Window index saved for resuming a record list; stays C.INDEX_UNSET until a pause, network
     * loss or fallback records a real index.
     */
    private int nResumeWindow = C.INDEX_UNSET;
    /**
     * Built once in onCreateView and handed to every new SimpleExoPlayer, so each reload keeps the
     * same adaptive selection and buffer settings.
     */
    private TrackSelector playerTrackSelector = null;
    private LoadControl playerLoadControl = null;

    private RelativeLayout mRemoteMediaControl;
    private TextView mRemoteMediaText;
    private ImageView mRemoteMediaPlay;
    private ImageView mRemoteBackwardSeek;
    private ImageView mRemoteForwardSeek;
    private View mRemoteMediaRealPlay;
    private View mRemoteBackwardSeekReal;
    private View mRemoteForwardSeekReal;
    private ProgressBar mRemoteMediaLoading;
    private LinearLayout mRemoteMediaLayout;
    private TextView mTextLeftDuration;
    private TextView mTextTotalDuration;
    private CustomTimeBarForPlayer mRemoteMediaProgress;
    /**
     * Runs hideRemoteMediaControlAction. Every remote interaction removes the pending run and
     * posts it again, so the panel hides 10 s after the last touch.
     */
    private Handler mHideRemoteHandler = new Handler();
    /**
     * Receiver-reported media duration in milliseconds; it drives the total-time label and whether
     * that label uses an hour field.
     */
    private long mnDuration = 0;

    /**
     * Last network state shown on the small banner. It is seeded from the real network state at
     * view creation, so the banner appears only on a change.
     */
    private boolean mLastConnectionStatus = true;
    private View mCenterPlayerButton;
    private View mBackwardSeekButton;
    private View mForwardSeekButton;
    private View mCenterPlayerRealButton;
    private View mBackwardSeekRealButton;
    private View mForwardSeekRealButton;
    private ProgressBar mCenterMediaLoading;
    private View mPlayerLiveLayout;
    private View mPlayerNormalLayout;
    /**
     * True after loadLiveVideo and false once setPlayerVideoList builds cast info for a record. It
     * chooses between play-only controls (live) and play plus 10 s seek controls (records).
     */
    private boolean mbIsLivePlaying = true;

    /**
     * Set by releaseResource. Both load methods then return before building a player, until
     * onResume clears it.
     */
    private boolean mViewDestoried = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_modified_livechannels, container, false);
        // Zero-duration enter and exit animations, so the activity transition shows no animation.
        getActivity().overridePendingTransition(0, 0);
        // Closes the setPlayerVideo gate until onResume or a fallback opens it.
        isRecordPlaying = false;
        isClosebtn = false;
        // Keeps the display awake while this player screen is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Seeds the banner state so the first showSmallNetworkStatus call only acts if
        // connectivity differs from now.
        mLastConnectionStatus = NetworkUtil.checkNetworkAvailable(getContext());
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        //region init views
        dragImagWhatsNewTvShowVideoPlay = view.findViewById(R.id.drag_image_whatsnew_tvshow_videoplay);
        rootLayout = view.findViewById(R.id.root_layout);
        container_layout = view.findViewById(R.id.container_layout);
        bg_view = view.findViewById(R.id.bg_view);
        white_mask_view = view.findViewById(R.id.white_mask_view);
        list_wrapper = view.findViewById(R.id.list_wrapper);
        frameLayoutTopViewModifiedLiveChannel = view.findViewById(R.id.framelayout_top_view_modified_livechannel);
        playerViewModifiedLiveChannels = view.findViewById(R.id.playerView_modified_livechannels);
        playerViewModifiedLiveChannelsLayout = view.findViewById(R.id.playerView_modified_livechannels_layout);
        lineaLayoutModifiedLiveChannelsClose = view.findViewById(R.id.linearlayout_modified_livechannels_close);
        mCloseBtnImage = view.findViewById(R.id.close_button_modified_livechannels);
        linearlayout_modified_livechannels_googlecast = view.findViewById(R.id.linearlayout_modified_livechannels_googlecast);
        // These two views live inside the player view's custom controller layout, so they are
        // looked up through the player view rather than the root view.
        layConnectionState = playerViewModifiedLiveChannels.findViewById(R.id.exo_overlay_small);
        txtConnectionState = playerViewModifiedLiveChannels.findViewById(R.id.connection_lost_live_record_tvshow_play_small);
        global_var = 0;
        mRemoteMediaControl = view.findViewById(R.id.media_route_control);
        // A tap on the cast overlay re-expands the controls only for record casting once the
        // receiver has loaded; live casting ignores the tap here.
        mRemoteMediaControl.setOnClickListener(v -> {
            if (mbIsLoaded && !mbIsLivePlaying) {
                showRemoteMediaControl();
            }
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
        // This fragment's scrub callbacks are registered on the remote time bar, so onScrubMove
        // and onScrubStop seek the receiver, not the local player.
        mRemoteMediaProgress.addListener(this);
        mediaRouteButtonModifiedLiveChannels = view.findViewById(R.id.media_route_button_modified_livechannels);
        // Acts only while a cast session is connected. The 100 ms delay lets the button's own
        // click handling open the controller dialog before the runnable looks it up by tag.
        mediaRouteButtonModifiedLiveChannels.setOnClickListener(v -> {
            if (ModifiedMainMenuActivity.mCastManager == null || !ModifiedMainMenuActivity.mCastManager.isConnected()) {
                return;
            }
            mMediaRouteButtonHandler.postDelayed(hideMediaRouteControllerDialogArt, 100);
        });
        mediaRouteButtonModifiedLiveChannels.setDialogFactory(new IsraelTvMediaRouteDialogFactory());
        // Selected means the receiver is playing; the play/pause handler and openedListener keep
        // this in step.
        mRemoteMediaPlay.setSelected(true);
        // All remote button listeners are attached only when a cast manager exists; without one,
        // those buttons get no handlers.
        if (ModifiedMainMenuActivity.mCastManager != null) {
            ModifiedMainMenuActivity.mCastManager.addMediaRouterButton(mediaRouteButtonModifiedLiveChannels);
            ModifiedMainMenuActivity.mCastManager.addVideoCastConsumer(mCastListener);
            if (ModifiedMainMenuActivity.mCastManager.isConnected()) {
                mRemoteMediaControl.setVisibility(View.VISIBLE);
                // A session that is already connected starts with an empty progress bar until the
                // first poll or status update fills it.
                mRemoteMediaProgress.setPosition(0);
                mRemoteMediaProgress.setBufferedPosition(0);
            }
            // Toggles on the receiver's real state rather than the icon, then flips the icon to
            // match. The auto-hide timer restarts so the panel stays up for 10 s after the tap.
            mRemoteMediaRealPlay.setOnClickListener(v -> {
                try {
                    if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                        ModifiedMainMenuActivity.mCastManager.pause();
                        mRemoteMediaPlay.setSelected(false);
                    } else {
                        ModifiedMainMenuActivity.mCastManager.play();
                        mRemoteMediaPlay.setSelected(true);
                    }
                    mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                    mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                } catch (TransientNetworkDisconnectionException | NoConnectionException | CastException e) {
                    e.printStackTrace();
                }
            });
            mRemoteBackwardSeekReal.setOnClickListener(v -> {
                if (ModifiedMainMenuActivity.mCastManager == null) {
                    return;
                }
                // Tells the next poll to swap the buttons for a spinner while the receiver seeks.
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteBackwardSeek);
                VibrationTools.vibrateClick(getActivity());
                try {
                     // Stops the poller from copying the old position back before the receiver
                     // reports the seek done.
                     mbIsLoaded = false;
                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                    // Jumps 10 s back, clamped at the start. For example 25000 ms becomes 15000
                    // ms, while 7000 ms becomes 0.
                    if (nPosition < 10000) {
                        nPosition = 0;
                    } else {
                        nPosition -= 10000;
                    }
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    // Mirrors the target into nResumePosition, so a pause or reload resumes where
                    // the user seeked to.
                    mnCastingPosition = nPosition;
                    nResumePosition = mnCastingPosition;
                    // Redraws the labels and bar right away from the target, without waiting for
                    // the receiver's next report.
                    refreshRemoteDuration(nPosition);
                    mRemoteMediaProgress.refresh();
                    mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                    mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    e.printStackTrace();
                }
            });
            mRemoteForwardSeekReal.setOnClickListener(v -> {
                if (ModifiedMainMenuActivity.mCastManager == null) {
                    return;
                }
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteForwardSeek);
                VibrationTools.vibrateClick(getActivity());
                try {
                     mbIsLoaded = false;
                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                    // Jumps 10 s forward, clamped to the receiver's duration. With a 60000 ms
                    // duration, 55000 becomes 60000 and 20000 becomes 30000.
                    if ((nPosition + 10000) >= ModifiedMainMenuActivity.mCastManager.getMediaDuration()) {
                        nPosition = ModifiedMainMenuActivity.mCastManager.getMediaDuration();
                    } else {
                        nPosition += 10000;
                    }
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    mnCastingPosition = nPosition;
                    nResumePosition = mnCastingPosition;
                    refreshRemoteDuration(nPosition);
                    mRemoteMediaProgress.refresh();
                    mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                    mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    e.printStackTrace();
                }
            });
        }
        //endregion
        LiveChannelsFragment.fromRecord = "";
        // The live channel list is the first child in the container; changeToRecordList and
        // changeToLiveChannel later replace it by tag.
        this.liveChannelsFragment = new LiveChannelsFragment();
        this.liveChannelsFragment.setRadioFlag(isRadio);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_modified_livechannels, this.liveChannelsFragment, "livechannels");
        fragmentTransaction.commit();
        isLive = true;
        isLiveContent = true;
        // Rotation drives fullscreen. Landscape opens it and portrait closes it, skipped while
        // floating and for negative (unknown, e.g. flat) readings.
        mOrientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (ModifiedMainMenuActivity.isFloating) {
                    return;
                }
                if (orientation < 0) {
                    return;
                }
                // isLand and isPort make each transition fire once. The timestamps block an
                // opposite action within 500 ms: opened at t=1000, a jitter back to portrait at
                // t=1300 gives 300, which is not above 500, so it does not close; isPort is still
                // set, so it will not retry until landscape is seen again.
                if(!UiUtils.isLandscape(orientation)) {
                    isLand = false;
                    if(!isPort) {
                        isPort = true;
                        long millis = System.currentTimeMillis();
                        if(millis - mLastOpened > CLICK_TIME_INTERVAL) {
                            mLastClosed = millis;
                            closeFullscreenDialog(false);
                        }
                    }
                } else {
                    isPort = false;
                    if(!isLand) {
                        isLand = true;
                        long millis = System.currentTimeMillis();
                        if(millis - mLastClosed > CLICK_TIME_INTERVAL) {
                            mLastOpened = millis;
                            openFullscreenDialog(false);
                        }
                    }
                }
            }
        };
        // Close button: releases and backs out when isClosebtn is set, otherwise runs the express
        // close animation and branches on its boolean result.
        lineaLayoutModifiedLiveChannelsClose.setOnClickListener(v -> {
            if (isClosebtn) {
                releaseResource();
                getActivity().onBackPressed();
            } else {
                if (!floatingAnimationManager.startExpressCloseAnimation()) {
                    minimize_state = false;
                } else {
                    AllChannelsFragment.is_infav = "0";
                }
            }
        });

        //region init player
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        playerTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Both values come from saved preferences. The minimum buffer is forced strictly above the
        // playback-start buffer, so a min of 2000 with a playback buffer of 2500 becomes 2501.
        int minBufferMs = Constant.getEXOMinBufferMS(logindetails);
        int bufferMs = Constant.getEXOPlaybackBufferMS(logindetails);
        if (minBufferMs <= bufferMs) {
            minBufferMs = bufferMs + 1;
        }
        // Arguments in order: allocator, min buffer, max buffer of 50000 ms, buffer needed to
        // start playback, the library default buffer after a rebuffer, no byte target, and time
        // thresholds over size.
        playerLoadControl = new DefaultLoadControl(
                new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                minBufferMs, 50000, bufferMs, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, C.LENGTH_UNSET, true);
        playerViewModifiedLiveChannels.setUseController(true);
        // Message 1 re-sends itself every time it runs, 1 s later or 2 s later after a seek
        // click. Once the first message is sent, this handler keeps polling cast state on the main
        // thread until onDestroy removes messages 1 and 2.
        mHandler = new Handler(message -> {
            switch (message.what) {
                case 1: //Update video status from cast for UI
                {
                    try {
                        // Position is copied from the receiver only when it has reported loaded,
                        // the progress bar is expanded, and the session is connected and playing.
                        if (mbIsLoaded) {
                            if (mRemoteMediaProgress.getVisibility() == View.VISIBLE) {
                                if (ModifiedMainMenuActivity.mCastManager != null) {
                                    if (ModifiedMainMenuActivity.mCastManager.isConnected() && ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                                        mnCastingPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                                        nResumePosition = mnCastingPosition;
                                        refreshRemoteDuration(mnCastingPosition);
                                        mRemoteMediaProgress.refresh();
                                    }
                                }
                            }
                        }
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        e.printStackTrace();
                    }
                    //Animation for loading
                    if (mbIs10Clicking) {
                        // After a 10 s seek click, the buttons give way to a spinner 350 ms later,
                        // and the flag is cleared inside that delayed run; this poll reschedules
                        // at 2 s instead of 1 s.
                        new Handler().postDelayed(() -> {
                            mRemoteMediaLoading.setVisibility(View.VISIBLE);
                            mRemoteMediaPlay.setVisibility(View.GONE);
                            mRemoteMediaRealPlay.setVisibility(View.GONE);
                            mRemoteBackwardSeek.setVisibility(View.GONE);
                            mRemoteBackwardSeekReal.setVisibility(View.GONE);
                            mRemoteForwardSeek.setVisibility(View.GONE);
                            mRemoteForwardSeekReal.setVisibility(View.GONE);
                            mbIs10Clicking = false;
                        }, 350);
                        mHandler.sendEmptyMessageDelayed(1, 2000);
                    } else {
                        // Once the receiver is connected and not buffering, a visible spinner is
                        // swapped back for controls: all of them for records, play only for live.
                        // When it is buffering or disconnected, a visible play button is swapped
                        // for the spinner.
                        if (ModifiedMainMenuActivity.mCastManager != null) {
                            if (ModifiedMainMenuActivity.mCastManager.isConnected() && ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_BUFFERING) {
                                if (mRemoteMediaLoading.getVisibility() == View.VISIBLE) {
                                    if (!isLiveContent) {
                                        mRemoteMediaLoading.setVisibility(View.GONE);
                                        mRemoteMediaPlay.setVisibility(View.VISIBLE);
                                        mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
                                        mRemoteBackwardSeek.setVisibility(View.VISIBLE);
                                        mRemoteBackwardSeekReal.setVisibility(View.VISIBLE);
                                        mRemoteForwardSeek.setVisibility(View.VISIBLE);
                                        mRemoteForwardSeekReal.setVisibility(View.VISIBLE);
                                    } else {
                                        mRemoteMediaLoading.setVisibility(View.GONE);
                                        mRemoteMediaPlay.setVisibility(View.VISIBLE);
                                        mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
                                        mRemoteBackwardSeek.setVisibility(View.GONE);
                                        mRemoteBackwardSeekReal.setVisibility(View.GONE);
                                        mRemoteForwardSeek.setVisibility(View.GONE);
                                        mRemoteForwardSeekReal.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (mRemoteMediaPlay.getVisibility() == View.VISIBLE) {
                                    mRemoteMediaLoading.setVisibility(View.VISIBLE);
                                    mRemoteMediaPlay.setVisibility(View.GONE);
                                    mRemoteMediaRealPlay.setVisibility(View.GONE);
                                    mRemoteBackwardSeek.setVisibility(View.GONE);
                                    mRemoteBackwardSeekReal.setVisibility(View.GONE);
                                    mRemoteForwardSeek.setVisibility(View.GONE);
                                    mRemoteForwardSeekReal.setVisibility(View.GONE);
                                }
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
                break;
                case 2: //onApplicationConnected
                {
                    try {
                        // Message 2 is sent by onApplicationConnected. It loads the media prepared
                        // by the last load method, starting at the local player's position for
                        // records and at 0 for live.
                        mRemoteMediaText.setText("Connected to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                        mnCastingPosition = 0;
                        if (!mbIsLivePlaying && this.player != null) {
                            mnCastingPosition = this.player.getCurrentPosition();
                        }
                        ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);

                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Returning false passes the message on to the handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        });
        // Starts the polling loop; from here each message 1 schedules the next.
        mHandler.sendEmptyMessage(1);
        //endregion

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (floatingAnimationManager == null) {
                floatingAnimationManager = new FloatingAnimationManager(getContext(), rootLayout,
                        frameLayoutTopViewModifiedLiveChannel, playerViewModifiedLiveChannels,
                        playerViewModifiedLiveChannelsLayout, dragImagWhatsNewTvShowVideoPlay, list_wrapper,
                        container_layout, bg_view, white_mask_view);
                // Runs when the floating player is opened again. It syncs the remote play icon
                // with the receiver and re-enables rotation-driven fullscreen.
                floatingAnimationManager.openedListener = () -> {
                    try {
                        if (ModifiedMainMenuActivity.mCastManager != null &&
                                ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying())
                            mRemoteMediaPlay.setSelected(true);
                        else
                            mRemoteMediaPlay.setSelected(false);
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        e.printStackTrace();
                    }
                    mOrientationEventListener.enable();
                };
                getMainMenuActivity().setTempFloatingManager(floatingAnimationManager);
            }
        });

        // This fragment's own gesture callbacks serve the player view; of them, only onFling acts.
        gestureDetector = new GestureDetector(getActivity(), ModifiedLiveChannelsFragment.this);
        // Detector for the cast overlay and the top frame: a single tap shows the remote controls,
        // and a downward fling minimizes.
        remoteControlGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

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
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e2 minus e1 on Y is positive when the finger moves down; both the distance and
                // the speed must exceed the shared thresholds.
                if (e2.getY() - e1.getY() > Constant.SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > Constant.SWIPE_VELOCITY_THRESHOLD) {
                    if (!mExoPlayerFullscreen) {
                        floatingAnimationManager.startExpressCloseAnimation();
                        if (mOrientationEventListener != null) {
                            mOrientationEventListener.disable();
                        }
                        // The orientation listener is disabled first, so the forced portrait
                        // request is not undone by a landscape reading while minimized.
                        getMainMenuActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        minimize_state = false;
                    }
                }
                return false;
            }
        });
        playerViewModifiedLiveChannels.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes. Returning false leaves the touch to the player view,
                // so its built-in controller still toggles.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mRemoteMediaControl.setOnTouchListener((v, event) -> {
            // Returning true consumes every touch on the overlay, so nothing under it reacts while
            // casting controls are shown.
            remoteControlGestureDetector.onTouchEvent(event);
            return true;
        });
        frameLayoutTopViewModifiedLiveChannel.setOnTouchListener((v, event) -> {
            remoteControlGestureDetector.onTouchEvent(event);
            return true;
        });
        //region AudioFocus
        AudioManager am = (AudioManager) getMainMenuActivity().getSystemService(Context.AUDIO_SERVICE);
        afChangeListener = focusChange -> {
            Log.i("AcmeAudioFocus", "requestAudioFocus: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    playPlayer();
                    break;
            }
        };
        am.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        //endregion
        return view;
    }

    /**
     * Shows the resume dialog with both times in whole seconds, e.g. a duration of 90000 ms and a
     * position of 45000 ms pass 90 and 45. Its choices restart from 0, resume, or leave through
     * the back action.
     */
    private void showDialogTimer(long duration, long currentPosition) {
        new TimeDialog(getContext(), new TimeDialog.OnTimeDialog() {
            @Override
            public void playFromBegin() {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }

            @Override
            public void continuePlay() {
                if (player != null)
                    player.setPlayWhenReady(true);
            }

            @Override
            public void exitFromPlayer() {
                getActivity().onBackPressed();
            }
        }, (int) duration / 1000, (int) currentPosition / 1000).show();
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        // Cast of the context stored in onAttach; ModifiedMainMenuActivity is the only host this
        // fragment supports.
        return (ModifiedMainMenuActivity) activity;
    }


    /**
     * Attached to each new player by both load methods and removed in releasePlayer, so one
     * listener instance serves every player created here.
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
            // Any end of loading closes the progress dialog if one is showing.
            if (!isLoading) {
                DismissProgress();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
            // Every state change redraws the center controls, which depend on whether the player
            // is READY.
            showHidePlayButton();
            // On end of media the player is stopped, because repeat mode is off and nothing else
            // advances it.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.stop();
                    DismissProgress();
                }
            }
            // Reaching READY hides the offline overlay and, while the network is up, lets the cast
            // manager try to resume a dropped session.
            if (playbackState == ExoPlayer.STATE_READY) {
                showOfflineMessage(false);
                DismissProgress();
                if (ModifiedMainMenuActivity.mCastManager != null && NetworkUtil.checkNetworkAvailable(getContext())) {
                    ModifiedMainMenuActivity.mCastManager.reconnectSessionIfPossible();
                }
            }
            if (playbackState == ExoPlayer.STATE_BUFFERING && getActivity() != null && getActivity().isFinishing()) {
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A playback error shows the offline overlay, then 3 s later switches to the next
            // backup stream or record.
            showOfflineMessage(true);
            DismissProgress();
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
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Live mode hides every seek button and the controller's play/pause, showing only the center
     * play once READY, else a spinner. Record mode shows play and both seeks when READY and a
     * spinner otherwise, and keeps play/pause visible. initFullscreenButton must have bound these
     * views first.
     */
    private void showHidePlayButton() {
        if (mbIsLivePlaying) {
            mCenterPlayerButton.setVisibility(View.GONE);
            mCenterPlayerRealButton.setVisibility(View.GONE);
            mBackwardSeekButton.setVisibility(View.GONE);
            mBackwardSeekRealButton.setVisibility(View.GONE);
            mForwardSeekButton.setVisibility(View.GONE);
            mForwardSeekRealButton.setVisibility(View.GONE);

            if (playerViewModifiedLiveChannels != null) {
                View playPause = playerViewModifiedLiveChannels.findViewById(R.id.exo_play_pause);
                playPause.setVisibility(View.GONE);
            }

            if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                mCenterMediaLoading.setVisibility(View.GONE);

                mCenterPlayerButton.setVisibility(View.VISIBLE);
                mCenterPlayerRealButton.setVisibility(View.VISIBLE);
            } else {
                mCenterMediaLoading.setVisibility(View.VISIBLE);
            }

        } else {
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

            View playPause = playerViewModifiedLiveChannels.findViewById(R.id.exo_play_pause);
            playPause.setVisibility(View.VISIBLE);
        }
    }

    //region playing live
    public void setPlayerVideo(Uri uri) {
        // Ignored unless isRecordPlaying is set, so callers open the gate first. The old player is
        // released without forcing the current record key, and the live load runs 500 ms later.
        if (!isRecordPlaying) {
            return;
        }
        releasePlayer(false);
        new Handler().postDelayed(() -> {
            loadLiveVideo(uri);
        }, 500);
    }

    private MediaInfo mCastingInfo;
    private long mnCastingPosition = 0;


    public void sameCurrentRdtime() {
        // Copies the current record key into oldRdt, so the next releasePlayer(false) reports time
        // against that key rather than a newer rdatetime.
        oldRdt=rdatetime.toString();
    }

    private String oldRdt="";
    /**
     * Builds a fresh player on every call and does not release the old one itself; setPlayerVideo
     * releases first. Returns at once after releaseResource until onResume runs.
     */
    public void loadLiveVideo(Uri uri) {
        if (mViewDestoried) {
            return;
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        playerViewModifiedLiveChannels.setPlayer(player);
        this.current_LiveUrl = uri;
        // current_RecordUrlList is the very list object setPlayerVideoList was given, so this
        // clears the caller's list as well.
        if (this.current_RecordUrlList != null) {
            this.current_RecordUrlList.clear();
        }

        MediaInfo.Builder builder = new MediaInfo.Builder(uri.toString());
        MediaMetadata mediaMetadata;
        // Radio streams are described to the receiver as AAC audio and everything else as HLS;
        // both are sent as generic live media with an empty title.
        if (Constant.activity_name.equalsIgnoreCase("radio")) {
            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            builder.setContentType("audio/mp4a-latm");
        } else {
            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            builder.setContentType("application/x-mpegURL");
        }
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, "");
        builder.setStreamType(MediaInfo.STREAM_TYPE_LIVE);
        builder.setMetadata(mediaMetadata);
        mCastingInfo = builder.build();

        mbIsLivePlaying = true;
        showOfflineMessage(false);
        // With a session already up, the new live stream is sent straight to the receiver from
        // position 0 and the remote controls collapse. mbIsLoaded is cleared so the poller waits
        // for fresh status.
        if (ModifiedMainMenuActivity.mCastManager != null &&
                ModifiedMainMenuActivity.mCastManager.isConnected()) {
            mRemoteMediaPlay.setVisibility(View.GONE);
            mRemoteMediaRealPlay.setVisibility(View.GONE);
            mRemoteBackwardSeek.setVisibility(View.GONE);
            mRemoteBackwardSeekReal.setVisibility(View.GONE);
            mRemoteForwardSeek.setVisibility(View.GONE);
            mRemoteForwardSeekReal.setVisibility(View.GONE);
            mRemoteMediaLoading.setVisibility(View.GONE);
            mRemoteMediaLayout.setVisibility(View.GONE);
            mRemoteMediaProgress.setVisibility(View.GONE);
            try {
                mnCastingPosition = 0;
                mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
            mbIsLoaded = false;
        }


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "IsraelTV"), bandwidthMeter);
        // HLS source with a minimum load retry count of 1 and no event handler or listener. The
        // looping wrapper repeats its timeline.
        HlsMediaSource hlsMediaSource = new HlsMediaSource(uri, dataSourceFactory, 1, null, null);
        currentMediaSource = new LoopingMediaSource(hlsMediaSource);

        if (player != null) {
            player.prepare(currentMediaSource);
            // Plays only if the controller currently shows its play button and the cast overlay is
            // hidden; in every other case the new player starts paused.
            if (playerViewModifiedLiveChannels.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE &&
                    mRemoteMediaControl.getVisibility() == View.GONE) {
                player.setPlayWhenReady(true);
            } else {
                pausePlayer();
            }
        }
        if (player != null) {
            player.setVideoDebugListener(ModifiedLiveChannelsFragment.this);
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.addListener(playerEventListener);
        }
        playerViewModifiedLiveChannels.setFocusable(false);
        playerViewModifiedLiveChannels.setControllerShowTimeoutMs(10000);

        mPlayerLiveLayout.setVisibility(View.VISIBLE);
        mPlayerNormalLayout.setVisibility(View.GONE);
        // Live streams have no position to resume, so the saved window and position are reset.
        nResumeWindow = C.INDEX_UNSET;
        nResumePosition = -1;
        isRecordPlaying = false;
        // Fills the floating mini-player: channel name, plus, when the schedule has entries, the
        // first entry's name and a start–end range whose end time Constant derives from its length
        // and date. Integer.parseInt throws if the length is not numeric.
        if (floatingAnimationManager.floatingVideoLayout != null) {
            TextView channelName = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_channelname);
            TextView episode = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_episode);
            TextView timeToTime = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_timetotime);
            channelName.setText(getString(R.string.live_broadcast) + " " + AllChannelsFragment.channel_name);
            if (liveChannelsFragment.LoadScheduleRecordsList.size() > 0) {
                episode.setText(liveChannelsFragment.LoadScheduleRecordsList.get(0).getName());
                String endTime = Constant.getTimeByAddingNew(Integer.parseInt(liveChannelsFragment.LoadScheduleRecordsList.get(0).getLengthtime()), Constant.getUnixDateMyprofile(liveChannelsFragment.LoadScheduleRecordsList.get(0).getRdatetime()));
                timeToTime.setText(liveChannelsFragment.LoadScheduleRecordsList.get(0).getTime() + " - " + endTime);
            }
        }
    }

    //endregion
    public void setPlayerVideoList(List<MediaSource> uriList) {
        // Plays a record list from its start with no resume dialog.
        setPlayerVideoList(uriList, false, 0);
    }

    //region playing record
    public void setPlayerVideoList(List<MediaSource> uriList, boolean showTimer, int currentPosition) {
        // Releases before the destroyed check, so the old player is freed even when no new one is
        // built. Only the first source of uriList is prepared, so an empty list throws here.
        releasePlayer(false);
        if (mViewDestoried) {
            return;
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        playerViewModifiedLiveChannels.setPlayer(player);
        this.current_RecordUrlList = uriList;
        this.current_LiveUrl = null;
        isLive = false;
        currentMediaSource = uriList.get(0);
        showOfflineMessage(false);
        if (player != null) {
            player.prepare(currentMediaSource);
            if (playerViewModifiedLiveChannels.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE &&
                    mRemoteMediaControl.getVisibility() == View.GONE) {
                player.setPlayWhenReady(true);
            } else {
                pausePlayer();
            }
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.addListener(playerEventListener);
        }
        playerViewModifiedLiveChannels.setControllerShowTimeoutMs(10000);

        mPlayerLiveLayout.setVisibility(View.GONE);
        mPlayerNormalLayout.setVisibility(View.VISIBLE);
        TextView channelName = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_channelname);
        TextView episode = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_episode);
        TextView timeToTime = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_timetotime);
        // The programme labels update only when running_position is inside the schedule list.
        if (recordListFragment != null && recordListFragment.LoadScheduleRecordsList.size() > recordListFragment.running_position) {
            String endTime = Constant.getTimeByAddingNew(Integer.parseInt(recordListFragment.LoadScheduleRecordsList.get(recordListFragment.running_position).getLengthtime()), Constant.getUnixDateMyprofile(recordListFragment.LoadScheduleRecordsList.get(recordListFragment.running_position).getRdatetime()));
            timeToTime.setText(recordListFragment.LoadScheduleRecordsList.get(recordListFragment.running_position).getTime() + " - " + endTime);
            episode.setText(recordListFragment.LoadScheduleRecordsList.get(recordListFragment.running_position).getName());
        }
        channelName.setText(getString(R.string.recording) + " " + AllChannelsFragment.channel_name);

        // Cast info is built only when video_index is inside fullinks. It uses the first playlist
        // URL of that entry as buffered HLS, and only then switches to record mode and opens the
        // isRecordPlaying gate.
        if (recordListFragment != null && RecordListFragment.fullinks.size() > recordListFragment.video_index) {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, "");
            String streaming_url = RecordListFragment.fullinks.get(recordListFragment.video_index).getPlaylistItemsListString().get(0);
            mCastingInfo = new MediaInfo.Builder(streaming_url)
                    .setContentType("application/x-mpegURL")
                    .setMetadata(mediaMetadata)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).build();

            mbIsLivePlaying = false;
            showHidePlayButton();
            if (ModifiedMainMenuActivity.mCastManager != null) {
                // When a cast manager exists, the record is also sent to the receiver, starting at
                // the saved resume position if it is above 0, else at 0.
                if (mbIsLoaded) {
                    showRemoteMediaControl();
                } else {
                    hideRemoteMediaControlAftertime();
                }

                try {
                    mnCastingPosition = 0;
                    if (nResumePosition > 0) {
                        mnCastingPosition = nResumePosition;
                    }
                    mRemoteMediaPlay.setSelected(true);
                    refreshRemoteDuration(mnCastingPosition);
                    mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                    ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
                mbIsLoaded = false;
            }

            // 1.5 s after loading, a non-zero resume point given in seconds is applied. For
            // example 120 becomes 120000 ms; it is used only if it is below the duration.
            // ExoPlayer reports an unknown duration as a negative C.TIME_UNSET, so the check fails
            // and nothing happens. If it passes, the player seeks, pauses and asks the user how to
            // continue.
            if (showTimer) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (player == null)
                        return;
                    Log.i("AcmeTIMER", "showDialogTimer: " + currentPosition);
                    long position = currentPosition * 1000;
                    if (position != 0 && position < player.getDuration()) {
                        Log.i("AcmeTIMER", "seek TO");
                        player.seekTo(position);
                        player.setPlayWhenReady(false);
                        showDialogTimer(player.getDuration(), position);
                    }
                }, 1500);

            }
            isRecordPlaying = true;
        }
    }

    private void setPlayerVideoListFallback(List<MediaSource> uriList, int currentWindow, long currentPosition) {
        // Loads the list, then restores the saved window and position. An unset window index of -1
        // makes seekTo throw IllegalSeekPositionException, which is caught, so playback stays at
        // the start.
        setPlayerVideoList(uriList);
        if (player != null) {
            try {
                player.seekTo(currentWindow, currentPosition);
            } catch (IllegalSeekPositionException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    //endregion

    //region player fullscreen

    private void initFullscreenButton() {
        // Binds controls inside the player's custom controller. It runs on every onResume and on
        // changeToRecordList, so click listeners are simply replaced each time.
        mPlayerLiveLayout = playerViewModifiedLiveChannels.findViewById(R.id.live_description);
        mPlayerNormalLayout = playerViewModifiedLiveChannels.findViewById(R.id.normal_play_bar);


        mCenterMediaLoading = playerViewModifiedLiveChannels.findViewById(R.id.center_media_loading);
        mCenterPlayerButton = playerViewModifiedLiveChannels.findViewById(R.id.center_play_button);
        mCenterPlayerRealButton = playerViewModifiedLiveChannels.findViewById(R.id.center_play_real_button);
        mBackwardSeekButton = playerViewModifiedLiveChannels.findViewById(R.id.backward_seek_button);
        mBackwardSeekRealButton = playerViewModifiedLiveChannels.findViewById(R.id.backward_seek_real_button);
        mForwardSeekButton = playerViewModifiedLiveChannels.findViewById(R.id.forward_seek_button);
        mForwardSeekRealButton = playerViewModifiedLiveChannels.findViewById(R.id.forward_seek_real_button);

        showHidePlayButton();
        // Selected when the controller hides its play button, i.e. while playing; the layout
        // listener below keeps this in step.
        mCenterPlayerButton.setSelected(playerViewModifiedLiveChannels.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
        mCenterPlayerRealButton.setOnClickListener(view -> {
            // Center button: starts playback when the controller shows play and no cast overlay is
            // up, otherwise pauses.
            if (playerViewModifiedLiveChannels.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE &&
                    mRemoteMediaControl.getVisibility() == View.GONE) {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            } else {
                pausePlayer();
            }
        });
        mBackwardSeekRealButton.setOnClickListener(view -> {
            if (this.player != null) {
                VibrationTools.vibrateClick(getActivity());
                long nPosition = this.player.getCurrentPosition();
                // 10 s back clamped at 0: 9000 ms goes to 0, 25000 ms to 15000 ms.
                if (nPosition > 10000) {
                    nPosition -= 10000;
                } else {
                    nPosition = 0;
                }
                player.seekTo(nPosition);
            }
        });
        mForwardSeekRealButton.setOnClickListener(view -> {
            if (this.player != null) {
                VibrationTools.vibrateClick(getActivity());
                long nPosition = this.player.getCurrentPosition();
                // 10 s forward clamped to the duration: at 58000 of 60000 ms the target is 60000.
                if ((nPosition + 10000) >= this.player.getDuration()) {
                    nPosition = this.player.getDuration();
                } else {
                    nPosition += 10000;
                }
                player.seekTo(nPosition);
            }
        });
        // The previous layout listener is removed first, so repeated calls never stack duplicate
        // listeners.
        playerViewModifiedLiveChannels.removeOnLayoutChangeListener(mCenterButtonLayoutListener);
        playerViewModifiedLiveChannels.addOnLayoutChangeListener(mCenterButtonLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            mCenterPlayerButton.setSelected(playerViewModifiedLiveChannels.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
        });
        // Resets the bar to the live layout; setPlayerVideoList switches it to the normal bar when
        // a record loads.
        mPlayerLiveLayout.setVisibility(View.VISIBLE);
        mPlayerNormalLayout.setVisibility(View.GONE);
        PlaybackControlView controlView = playerViewModifiedLiveChannels.findViewById(R.id.exo_controller);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(view -> {
            if (mExoPlayerFullscreen == false) {
                openFullscreenDialog(true);
            } else {
                closeFullscreenDialog(true);
            }
        });
    }

    private void openFullscreenDialog(boolean isNeeded) {
        // Fullscreen is refused while a cast session is connected or connecting. Otherwise it
        // hides the cast, close and list areas, sets the window fullscreen flag and locks
        // landscape. The flag argument is not read.
        if (ModifiedMainMenuActivity.mCastManager != null && (ModifiedMainMenuActivity.mCastManager.isConnected() ||
                ModifiedMainMenuActivity.mCastManager.isConnecting())) {
            return;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        mFullScreenButton.setSelected(true);
        mExoPlayerFullscreen = true;
        linearlayout_modified_livechannels_googlecast.setVisibility(View.GONE);
        lineaLayoutModifiedLiveChannelsClose.setVisibility(View.GONE);
        list_wrapper.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void closeFullscreenDialog(boolean isNeeded) {
        // Reverses openFullscreenDialog and locks portrait; unlike opening, it has no casting
        // check.
        mExoPlayerFullscreen = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenButton.setSelected(false);
        linearlayout_modified_livechannels_googlecast.setVisibility(View.VISIBLE);
        lineaLayoutModifiedLiveChannelsClose.setVisibility(View.VISIBLE);
        list_wrapper.setVisibility(View.VISIBLE);
    }
    //endregion

    public void removeReloadCallback() {
        // Only logs; callers in this class call it after a track switch and on receiver status
        // updates.
        Log.e("OnCastListener", "removeReloadCallback");
    }

    @Override
    public void onResume() {
        ModifiedMainMenuActivity.isPlaying = true;
        ModifiedMainMenuActivity.livePlaying = true;
        mViewDestoried = false;
        mOrientationEventListener.enable();
        ConnectivityReceiver.callbackobj = this;
        initFullscreenButton();
        // With no player, record mode reloads the first fullinks entry at the saved spot.
        // Otherwise the gate is opened and the first live backup URL is loaded, if the list has
        // one.
        if (player == null) {
            if (isRecordPlaying && RecordListFragment.fullinks != null && RecordListFragment.fullinks.size() > 0) {
                setPlayerVideoListFallback(RecordListFragment.fullinks.get(0).getPlaylist(), nResumeWindow, nResumePosition);
            } else {
                isRecordPlaying = true;
                if (liveChannelsFragment != null && liveChannelsFragment.getActivity() != getContext()) {
                    if (LiveChannelsFragment.videoBackupLists.size() > 0) {
                        setPlayerVideo(Uri.parse(LiveChannelsFragment.videoBackupLists.get(0)));
                    }
                }
            }
        }

        // When offline on resume, the cast overlay is hidden, the close icon goes back to
        // minimize, and the offline overlay shows.
        if (!NetworkUtil.checkNetworkAvailable(getContext())) {
            mRemoteMediaControl.setVisibility(View.GONE);
            if (isClosebtn) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
            showOfflineMessage(true);
            DismissProgress();
        }

        if (ModifiedMainMenuActivity.mCastManager != null &&
                ModifiedMainMenuActivity.mCastManager.isConnected()) {
            mRemoteMediaControl.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Reports the record position in whole seconds, e.g. 754321 ms is sent as "754".
        if (this.player != null && isRecordList && !rdatetime.equals("")) {
            String currentTime = String.valueOf(this.player.getCurrentPosition() / 1000);
            ServerApi.Reminder.setRecordTime(getContext(), logindetails.getString("sid", ""), AllChannelsFragment.channel_id,
                    rdatetime, currentTime, response -> Log.i("AcmeTIMER", "setVodTime: " + response));
        }
        ConnectivityReceiver.callbackobj = null;
        mOrientationEventListener.disable();
        // The resume point is saved only when a cast manager exists: the local position when not
        // casting, the cast position when casting. A reading of 0 leaves the older saved value in
        // place.
        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (!ModifiedMainMenuActivity.mCastManager.isConnected()) {
                if (player != null) {
                    this.nResumeWindow = this.player.getCurrentWindowIndex();
                    if (this.player.getCurrentPosition() != 0) {
                        this.nResumePosition = this.player.getCurrentPosition();
                    }
                }
            } else {
                if (player != null) {
                    this.nResumeWindow = this.player.getCurrentWindowIndex();
                }
                if (mnCastingPosition != 0) {
                    this.nResumePosition = mnCastingPosition;
                }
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

    @Override
    public void onDestroy() {
        // Clears the activity's playing flags and posts a DESTROY_PLAYER event on the default
        // EventBus before teardown.
        ModifiedMainMenuActivity.isPlaying = false;
        ModifiedMainMenuActivity.livePlaying = false;
        EventBus.getDefault().post(new PlayerEvent(PlayerEvent.PlayerEvents.DESTROY_PLAYER));
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AllChannelsFragment.is_infav = "0";
        // Releases the player, unregisters the cast consumer, then abandons audio focus with the
        // listener that was used to request it.
        releaseResource();
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
        if (mHandlerForSmallConnection != null) {
            mHandlerForSmallConnection.removeCallbacks(null);
            mHandlerForSmallConnection = null;
        }
        if (mTimerForSmallConnection != null) {
            mTimerForSmallConnection.cancel();
            mTimerForSmallConnection = null;
        }
        // Removing messages 1 and 2 ends the self-rescheduling poll loop started in onCreateView.
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }
        super.onDestroy();
    }

    private void releasePlayer(boolean sendRdatatime) {
        // Reports record time against oldRdt. oldRdt takes the current rdatetime when it is empty
        // or when forced: with oldRdt "A" and rdatetime "B", false sends "A" and true sends "B".
        if (this.player != null && isRecordList && !rdatetime.equals("")) {
            String currentTime = String.valueOf(this.player.getCurrentPosition() / 1000);
            if(oldRdt.equals("")||sendRdatatime) {
                oldRdt = rdatetime;
            }
            ServerApi.Reminder.setRecordTime(getContext(), logindetails.getString("sid", ""),
                    AllChannelsFragment.channel_id, oldRdt, currentTime, response -> Log.i("AcmeTIMER", "setVodTime: " + response));
        }
        // Stops, detaches the shared listener and releases before dropping the reference, so a
        // later load starts from a fresh instance.
        if (player != null) {
            bShouldAutoPlay = player.getPlayWhenReady();
            player.stop();
            player.removeListener(playerEventListener);
            player.release();
            player = null;
        }
        // The media cache is deleted on every release, so a later load fetches its media again.
        ResetCacheService.deleteEXOMediaCache(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void releaseResource() {
        // Forces the current record key, unregisters from cast events, and marks the view
        // destroyed so later loads return early.
        releasePlayer(true);
        if (ModifiedMainMenuActivity.mCastManager != null) {
            ModifiedMainMenuActivity.mCastManager.removeVideoCastConsumer(mCastListener);
        }
        mViewDestoried = true;
    }

    @Override
    public void OnNetworkChange() {
        // On reconnect, the overlay hides and, if no player exists, the next backup source loads.
        // On loss, the resume point is saved first.
        if (NetworkUtil.checkNetworkAvailable(getActivity())) {
            showOfflineMessage(false);
            if (player == null) {
                playNextFullbackVideo();
            }
        } else {
            if (player != null) {
                this.nResumeWindow = this.player.getCurrentWindowIndex();
                if (this.player.getCurrentPosition() != 0) {
                    this.nResumePosition = this.player.getCurrentPosition();
                }
            }
            showOfflineMessage(true);
            DismissProgress();
        }
    }

    private void stopPlayer() {
        // Called when a cast device is selected. stop keeps currentMediaSource, so onDisconnected
        // can prepare it again.
        if (player != null) {
            player.stop();
        }
    }

    private void playPlayer() {
        if (player == null) return;
        player.setPlayWhenReady(true);
    }

    private void pausePlayer() {
        if (player == null) return;
        player.setPlayWhenReady(false);
    }

    private void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public SetgetLoadScheduleRecord currentScheduleRecord;

    public void changeToRecordList() {
        // A new record list fragment is created on every call and replaces the child by tag. The
        // controls are rebound, and isLive is cleared while isRecordList is left as it is.
        if (recordListFragment == null) {
            recordListFragment = new RecordListFragment();
        } else {
            recordListFragment = null;
            recordListFragment = new RecordListFragment();
        }
        removeReloadCallback();
        initFullscreenButton();
        System.gc();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_modified_livechannels, recordListFragment, "recordlist");
        fragmentTransaction.commit();
        isLive = false;
    }

    public void changeToLiveChannel() {
        // A new live list is created on every call; the radio flag is passed on and record mode is
        // left.
        if (liveChannelsFragment == null) {
            liveChannelsFragment = new LiveChannelsFragment();
        } else {
            liveChannelsFragment = null;
            liveChannelsFragment = new LiveChannelsFragment();
        }
        this.liveChannelsFragment.setRadioFlag(isRadio);
        this.isRecordList = false;
        System.gc();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_modified_livechannels, liveChannelsFragment, "livechannels");
        fragmentTransaction.commit();
        isLive = true;
        isLiveContent = true;
    }

    private void showOfflineMessage(boolean b) {
        // Both overlays are hidden and the center controls reset first. If there is no player, or
        // the position has caught up with the buffered position, a true flag shows the full
        // offline overlay. Otherwise cached media is still playing: at 30000 ms with 45000 ms
        // buffered, only the small banner is used. Any exception is printed and ignored.
        try {
            layConnectionState.setVisibility(View.GONE);
            playerViewModifiedLiveChannels.findViewById(R.id.exo_overlay).setVisibility(View.GONE);
            showHidePlayButton();
            if ((player != null && player.getCurrentPosition() >= player.getBufferedPosition()) || player == null) {
                if (b) {
                    if (mTimerForSmallConnection != null) {
                        mTimerForSmallConnection.cancel();
                        mTimerForSmallConnection = null;
                    }
                    playerViewModifiedLiveChannels.findViewById(R.id.exo_overlay).setVisibility(View.VISIBLE);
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
                showSmallNetworkStatus(b);
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
    }

    private Handler mHandler;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private Timer mTimerForSmallConnection;
    private Handler mHandlerForSmallConnection;

    private void showSmallNetworkStatus(boolean isOffline) {
        // Returns when the banner already shows this state, so repeated offline calls keep one
        // timer.
        if (mLastConnectionStatus == !isOffline) {
            return;
        }
        mLastConnectionStatus = !isOffline;
        txtConnectionState.setText(getConnectionSmallMessage(isOffline));
        // While offline, a Timer toggles the banner every second; the Timer runs on a background
        // thread, so each toggle is posted to the UI thread.
        if (isOffline && mTimerForSmallConnection == null) {
            if (mHandlerForSmallConnection != null) {
                mHandlerForSmallConnection.removeCallbacks(null);
                mHandlerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);
            mTimerForSmallConnection = new Timer();
            // Blink the small connection banner every second while offline
            mTimerForSmallConnection.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(() -> {
                        if (layConnectionState.isShown()) {
                            layConnectionState.setVisibility(View.GONE);
                        } else {
                            layConnectionState.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 0, 1000);
        } else if (!isOffline && mHandlerForSmallConnection == null) {
            if (mTimerForSmallConnection != null) {
                mTimerForSmallConnection.cancel();
                mTimerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);
            mHandlerForSmallConnection = new Handler();
            mHandlerForSmallConnection.postDelayed(() -> {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> layConnectionState.setVisibility(View.GONE));
                }
            }, 5000);
        }
    }

    private SpannableString getConnectionSmallMessage(boolean isOffline) {
        // Colors "ON" sky blue in the online message, or "OFF" red in the offline one.
        SpannableString result = highlightMatches("ON", getResources().getString(R.string.internet_connection_on_small_message), getResources().getColor(R.color.sky_blue));
        if (isOffline) {
            result = highlightMatches("OFF", getResources().getString(R.string.internet_connection_off_small_message), getResources().getColor(R.color.red));
        }
        return result;
    }

    private SpannableString highlightMatches(String text, String message, int color) {
        // text is compiled as a regular expression, and each match gets its own color span. The
        // exclusive-exclusive flag keeps text inserted at a span's edges uncolored.
        SpannableString ss = new SpannableString(message);
        Matcher mat = Pattern.compile(text).matcher(ss);
        while (mat.find()) {
            int start = mat.start();
            int end = mat.end();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public void playNextFullbackVideo() {
        // Record mode moves to the next fullinks entry at the saved spot. If anything in that load
        // throws, such as an index past the end, it wraps to entry 0: with 3 entries at index 2,
        // index 3 throws and index 0 is loaded.
        if (this.isRecordList && recordListFragment != null) {
            Log.e("aaa", "play next fullback video. current index: " + recordListFragment.video_index + " length: " + RecordListFragment.fullinks.size());
            try {
                recordListFragment.video_index++;
                if (this.player != null) {
                    this.nResumeWindow = this.player.getCurrentWindowIndex();
                    if (this.player.getCurrentPosition() != 0) {
                        this.nResumePosition = this.player.getCurrentPosition();
                    }
                }
                setPlayerVideoListFallback(RecordListFragment.fullinks.get(recordListFragment.video_index).getPlaylist(), nResumeWindow, nResumePosition);
            } catch (Exception e) {
                recordListFragment.video_index = 0;
                if (this.player != null) {
                    this.nResumeWindow = this.player.getCurrentWindowIndex();
                    if (this.player.getCurrentPosition() != 0) {
                        this.nResumePosition = this.player.getCurrentPosition();
                    }
                }
                if (RecordListFragment.fullinks.size() > 0) {
                    setPlayerVideoListFallback(RecordListFragment.fullinks.get(recordListFragment.video_index).getPlaylist(), nResumeWindow, nResumePosition);
                }
            }
        } else {
            // Live mode steps to the next backup URL and wraps past the end: with 2 URLs at index
            // 1 the next index is 0. An empty list loads nothing.
            if (liveChannelsFragment != null) {
                Log.e("aaa", "play next fullback video. current index: " + liveChannelsFragment.videoIndex + " length: " + LiveChannelsFragment.videoBackupLists.size());
                liveChannelsFragment.videoIndex++;
                if (liveChannelsFragment.videoIndex > LiveChannelsFragment.videoBackupLists.size() - 1) {
                    liveChannelsFragment.videoIndex = 0;
                }
                if (LiveChannelsFragment.videoBackupLists.size() > 0) {
                    isRecordPlaying = true;
                    setPlayerVideo(Uri.parse(LiveChannelsFragment.videoBackupLists.get(liveChannelsFragment.videoIndex)));
                }
            }
        }
    }

    public void showRemotePlayer() {
        // If the panel is already expanded, only the 10 s hide is extended. Either way the left
        // label is redrawn at position 0.
        if (mRemoteMediaProgress.getVisibility() == View.VISIBLE) {
            mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
            mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
        } else {
            showRemoteMediaControl();
        }
        refreshRemoteDuration(0);
    }

    private Handler mMediaRouteButtonHandler = new Handler();
    /**
     * Finds the support media route controller dialog by its library tag and hides its default
     * control frame, but only when both the art view and that frame are present.
     */
    private Runnable hideMediaRouteControllerDialogArt = new Runnable() {
        @Override
        public void run() {
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(
                    "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
            if (prev == null) {
                return;
            }
            MediaRouteControllerDialogFragment controllerDialogFragment = (MediaRouteControllerDialogFragment) prev;
            final ImageView artImage = controllerDialogFragment.getDialog().findViewById(R.id.mr_art);
            FrameLayout control = controllerDialogFragment.getDialog().findViewById(R.id.mr_default_control);
            if (artImage == null) {
                return;
            }
            if (control == null) {
                return;
            }
            control.setVisibility(View.GONE);
        }
    };

    public void showRemoteMediaControl() {
        // Acts only while the panel is collapsed. Records get play, seeks, spinner, labels and
        // progress; live gets play only. Either way the panel hides 10 s later.
        if (!mbIsLivePlaying) {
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
        } else {
            if (mRemoteMediaProgress.getVisibility() != View.VISIBLE) {
                mRemoteMediaPlay.setVisibility(View.VISIBLE);
                mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
                mRemoteBackwardSeek.setVisibility(View.GONE);
                mRemoteBackwardSeekReal.setVisibility(View.GONE);
                mRemoteForwardSeek.setVisibility(View.GONE);
                mRemoteForwardSeekReal.setVisibility(View.GONE);
                mRemoteMediaLoading.setVisibility(View.GONE);
                mRemoteMediaLayout.setVisibility(View.GONE);
                mRemoteMediaProgress.setVisibility(View.GONE);
                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
            }
        }
    }

    private void hideRemoteMediaControlAftertime() {
        // Collapses every remote control, including the spinner and progress.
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

    private Runnable hideRemoteMediaControlAction = new Runnable() {
        @Override
        public void run() {
            // Skipped during a scrub, so the bar does not vanish under the user's finger.
            if (!mbIsSeeking) {
                hideRemoteMediaControlAftertime();
            }
        }
    };

    public void refreshRemoteDuration(long nCurrentPosition) {
        SimpleDateFormat dateFormat;
        Date date = new Date();

        // Positions above one hour get an hour field. GMT stops the time zone shifting an elapsed
        // time: 3725000 ms shows 01:02:05 and 125000 ms shows 02:05. Exactly 3600000 is not above
        // an hour, so it prints as 00:00.
        if (nCurrentPosition > DateUtils.HOUR_IN_MILLIS) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(nCurrentPosition);
        mTextLeftDuration.setText(dateFormat.format(date));

        if (mnDuration > DateUtils.HOUR_IN_MILLIS) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(mnDuration);
        mTextTotalDuration.setText(dateFormat.format(date));

        mRemoteMediaProgress.setPosition(nCurrentPosition);
        // The buffered mark comes from the local player, when one is attached, since the receiver
        // reports no buffer here.
        if (playerViewModifiedLiveChannels.getPlayer() != null) {
            mRemoteMediaProgress.setBufferedPosition(playerViewModifiedLiveChannels.getPlayer().getBufferedPosition());
        }
    }

    /// Google Cast
    private OnCastListener mCastListener = new OnCastListener() {

        @Override
        public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo info) {
            // Records start casting from the local position; live starts at 0. The local player
            // stops so audio plays from one place only.
            if (device == null) {
                return;
            }
            if (isRecordList) {
                if (player != null) {
                    mnCastingPosition = player.getCurrentPosition();
                }
            } else {
                mnCastingPosition = 0;
            }
            mRemoteMediaControl.setVisibility(View.VISIBLE);
            mRemoteMediaText.setText("Connecting to " + device.getFriendlyName());
            stopPlayer();
        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            Log.e("OnCastListener", "appStatus : " + appStatus);
            if (appStatus != null) {
                // Only this exact status text, in any case, switches the label to "Casting to".
                if (appStatus.equalsIgnoreCase("Now Casting")) {
                    if (ModifiedMainMenuActivity.mCastManager != null) {
                        mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                    }
                }
            }
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            // The media load is deferred to message 2 on mHandler, which builds its start position
            // there.
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onDisconnected() {
            Log.e("OnCastListener", "onDisconnected");
            // Local playback resumes: the overlay is hidden, the saved source is prepared again,
            // and for records the player seeks to the last cast position.
            playerViewModifiedLiveChannels.setVisibility(View.VISIBLE);
            if (isClosebtn) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
            mRemoteMediaControl.setVisibility(View.GONE);
            mRemoteMediaPlay.setVisibility(View.GONE);
            mRemoteMediaRealPlay.setVisibility(View.GONE);
            mRemoteBackwardSeek.setVisibility(View.GONE);
            mRemoteBackwardSeekReal.setVisibility(View.GONE);
            mRemoteForwardSeek.setVisibility(View.GONE);
            mRemoteForwardSeekReal.setVisibility(View.GONE);
            mRemoteMediaLayout.setVisibility(View.GONE);
            mRemoteMediaProgress.setVisibility(View.GONE);

            if (currentMediaSource == null) {
                return;
            }
            if (player == null) {
                return;
            }
            player.prepare(currentMediaSource);
            if (isRecordList) {
                try {
                    player.seekTo(mnCastingPosition);
                } catch (IllegalSeekPositionException e) {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            player.setPlayWhenReady(true);
        }

        @Override
        public void onMediaLoadResult(int statusCode) {
            Log.e("OnCastListener", "onMediaLoadResult:" + statusCode);
            // Only a successful load switches the label to "Casting to"; failures are just logged.
            if (statusCode == CommonStatusCodes.SUCCESS) {
                if (ModifiedMainMenuActivity.mCastManager != null) {
                    mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                }
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            try {
                // A loaded, non-buffering receiver sets mbIsLoaded so polling resumes. With a
                // positive duration, collapsed record controls expand, and the bar and labels take
                // the duration.
                if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaLoaded() && ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_BUFFERING)
                {
                     mbIsLoaded = true;
                    removeReloadCallback();
                    long nDuration = ModifiedMainMenuActivity.mCastManager.getMediaDuration();
                    if (nDuration > 0) {
                        if (!mbIsLivePlaying && mRemoteMediaProgress.getVisibility() != View.VISIBLE) {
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
                    } else if (ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() ==
                            MediaStatus.PLAYER_STATE_BUFFERING) {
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
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
    };

    /// Fullscreen control
    private OrientationEventListener mOrientationEventListener;
    /**
     * Kept so initFullscreenButton can remove the previous listener before adding a new one.
     */
    private View.OnLayoutChangeListener mCenterButtonLayoutListener;

    /**
     * Debounce state for rotation: the last orientation seen and the times of the last fullscreen
     * open and close.
     */
    private boolean isLand = false;
    private boolean isPort = false;
    /**
     * Set by the remote 10 s seek buttons; the poller clears it after showing the spinner.
     */
    private boolean mbIs10Clicking = false;
    private long mLastOpened = System.currentTimeMillis();
    private long mLastClosed = System.currentTimeMillis();

    // Unused Callback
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

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {

    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        // Each move seeks the receiver directly; seek sets mbIsSeeking so the panel stays up.
        seek((int)position);
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        // A cancelled scrub sends no final seek. Either way seeking ends and the 10 s hide
        // restarts.
        if (canceled == false) {
            seek((int)position);
        }
        mbIsSeeking = false;
        mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
        mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
    }

    public void seek(int position) {
        // Does nothing without a cast manager. It clears mbIsLoaded so polling waits for the
        // receiver, and saves the target for resume; every exception is printed and ignored.
        if (ModifiedMainMenuActivity.mCastManager == null) {
            return;
        }
        try {
            mbIsSeeking = true;
            mbIsLoaded = false;
            ModifiedMainMenuActivity.mCastManager.seek(position);
            mnCastingPosition = position;
            nResumePosition = mnCastingPosition;
            refreshRemoteDuration(mnCastingPosition);
            mRemoteMediaProgress.refresh();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Of these callbacks on the player view, only onFling acts; the rest return false so the view
     * keeps its normal touch handling.
     */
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
     * Fed from the player view's touch listener.
     */
    GestureDetector gestureDetector;
    private GestureDetector remoteControlGestureDetector;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fast downward swipe outside fullscreen minimizes the player and locks portrait, with
        // the orientation listener disabled first.
        if (e2.getY() - e1.getY() > Constant.SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > Constant.SWIPE_VELOCITY_THRESHOLD) {
            if (!mExoPlayerFullscreen) {
                floatingAnimationManager.startExpressCloseAnimation();
                if (mOrientationEventListener != null) {
                    mOrientationEventListener.disable();
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                minimize_state = false;
            }
        }
        return false;
    }
}
