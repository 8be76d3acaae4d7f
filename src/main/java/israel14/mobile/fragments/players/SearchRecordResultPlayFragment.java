/*
 * Plays one recorded programme from a channel's schedule for a given date. It plays either locally
 * in an ExoPlayer view or on a Cast receiver through the shared cast manager held by
 * ModifiedMainMenuActivity. onCreateView requests the day's records; that callback builds the list
 * adapter, marks the row whose rdatetime matches, and requests that recording's stream links.
 * loadRecordProcessingSingleVideo turns the links into HLS sources, and Set_player_video hands the
 * first one to a fresh player, while setCastPlayer mirrors the matching URL to the receiver.
 * Player errors rotate through backup server groups, and mHandler message 1 polls the receiver
 * every second to drive the remote progress bar.
 */
package israel14.mobile.fragments.players;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.google.android.exoplayer2.ui.PlaybackControlView;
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
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.LoadRecordListAdapter;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import israel14.mobile.models.SetgetSearchRecordDatesDetails;
import israel14.mobile.others.CustomTimeBarForPlayer;
import israel14.mobile.others.FloatingAnimationManager;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.server.model.request.RatingRequest;
import israel14.mobile.server.model.request.SchRequest;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class SearchRecordResultPlayFragment extends Fragment implements VideoRendererEventListener, ConnectionChange,
        TimeBar.OnScrubListener, LoadRecordListAdapter.OnRecordResultDelegate, GestureDetector.OnGestureListener {
    public static SearchRecordResultPlayFragment instance;
    /**
     * Minimum gap between an orientation-driven fullscreen open and close. A reading in the
     * opposite direction within 500 ms of the last switch is ignored, so the orientation change
     * that opening itself requests cannot immediately undo it.
     */
    private static final long CLICK_TIME_INTERVAL = 500; // 500 ms.
    private static final int DELAY_MILLIS = 10;
    /**
     * Schedule date sent as the date field of the SchRequest in LoadScheduleRecord, so it must be
     * set before the view is created.
     */
    public static String date = "";
    public static ArrayList<SetgetSearchRecordDatesDetails> recordDatesResultMainList = new ArrayList<SetgetSearchRecordDatesDetails>();
    public static int position = 0;
    public static int position_of_child = 0;
    /**
     * Channel id used as cid for the schedule request, ch for the favourite calls, tvshowid for
     * ratings and as the channel of the single-video link request.
     */
    public static String channel_id = "";
    /**
     * Record date-time of the recording to play. LoadScheduleRecord marks rows with this value as
     * playing and requests their links; onItemPlay overwrites it, and RemoveFavorites sends it.
     */
    public static String rdatetime = "";
    /**
     * Shown as the channel title in the floating layout by Set_player_video(MediaSource).
     */
    public static String channel_name = "";
    public static String channel_logo = "";
    /**
     * Favourite flag as a string: onFavoriteSelect adds the channel when it is "0" and removes it
     * for any other value; the favourite callbacks set it to "1" or "0".
     */
    public static String is_infav = "";
    List<String> datesList;
    ArrayList<String> datesListWithDaysName;
    ArrayList<SetgetSearchRecordDatesDetails> recordDatesDetailsesList;
    LoadRecordListAdapter loadRecordListAdapter;
    /**
     * Records parsed from the schedule response in list order; the adapter indexes into this same
     * list, so row positions and list indexes always agree.
     */
    public ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList;
    public static int Pausestate_WindowIndex_ = 0;
    private SimpleExoPlayerView playerView_search_record_result;
    private RelativeLayout playerView_search_record_result_layout;
    private RelativeLayout mRemoteMediaControl;

    private View mCenterPlayerRealButton, mBackwardSeekRealButton, mForwardSeekRealButton;
    private ImageButton mFullScreenButton;
    private TextView mTextLeftDuration, mTextTotalDuration;

    public Dialog mFullScreenDialog = null;
    private FrameLayout layConnectionState;
    private TextView txtConnectionState;
    private Timer mTimerForSmallConnection;
    private Handler mHandlerForSmallConnection;

    /**
     * Built once in onCreateView and shared by every player that Set_player_video and its variants
     * create.
     */
    private TrackSelector playerTrackSelector = null;
    private LoadControl playerLoadControl = null;
    private SimpleExoPlayer player;
    /**
     * Source most recently prepared; the no-argument Set_player_video rebuilds the player for it
     * and does nothing while it is still null.
     */
    private MediaSource currentMediaSource = null;
    /**
     * Receiver description built by setCastPlayer; message 2 loads it when the Cast application
     * connects.
     */
    private MediaInfo mCastingInfo;
    private boolean mExoPlayerFullscreen = false;
    /**
     * Play-when-ready state of the last released player, captured by releasePlayer and reapplied
     * by the no-argument Set_player_video.
     */
    private boolean bShouldAutoPlay;
    /**
     * Resume point shared by the local and remote paths: set on pause, network loss, fallback
     * switches and remote seeks, and read when a player or the receiver is restarted. INDEX_UNSET
     * means no window was recorded, so no seek is made.
     */
    private int nResumeWindow = C.INDEX_UNSET;
    private long nResumePosition = -1L;
    /**
     * True once the receiver reports loaded media that is not buffering. Each seek and each
     * setCastPlayer clears it, which suspends position polling and remote control taps until the
     * next status update sets it again.
     */
    public boolean mbIsLoaded = false;
    private boolean isPlayerResumedFromFloating;

    View bg_view;
    View list_wrapper;
    LinearLayout container_layout;
    ImageView drag_image_whatsnew_tvshow_videoplay;
    LinearLayout linearlayout_search_record_result_close;
    LinearLayout linearlayout_search_record_result_googlecast;
    RelativeLayout framelayout_search_record_result_topview;
    RelativeLayout root_layout;
    /**
     * Set by releaseResource and cleared in onResume; the player builders return before creating a
     * player while it is true, and the fallback runnable skips its switch.
     */
    private boolean mViewDestoried = false;
    private TextView mRemoteMediaText;
    ImageView mRemoteMediaPlay;
    View mRemoteMediaRealPlay;
    ImageView mRemoteBackwardSeek;
    View mRemoteBackwardSeekReal;
    ImageView mRemoteForwardSeek;
    View mRemoteForwardSeekReal;
    private ProgressBar mCenterMediaLoading;
    ProgressBar mRemoteMediaLoading;
    private LinearLayout mRemoteMediaLayout;
    private CustomTimeBarForPlayer mRemoteMediaProgress;
    private View mCenterPlayerButton;
    private View mBackwardSeekButton;
    private View mForwardSeekButton;
    View white_mask_view;
    FloatingAnimationManager floatingAnimationManager;
    private ImageView mCloseBtnImage;
    SharedPreferences logindetails;
    StringBuilder video_url;
    /**
     * Index of the current server group in videoLists and videoUrlLists. onItemPlay resets it to
     * 0, playNextFullbackVideo advances and wraps it, and setCastPlayer uses it to pick the URL
     * sent to the receiver.
     */
    int backup_server_count = 0;
    int running_position = 0;
    int position_rating = 0;
    private MediaRouteButton mRouteButton;
    MediaRouteButton m_mediaRouteButton;
    private boolean mIsForced;

    /**
     * One entry per server group in the "fulllinks" response: videoLists keeps the first HLS
     * source of each group, and videoUrlLists keeps every URL of that group in order.
     */
    ArrayList<MediaSource> videoLists;
    ArrayList<ArrayList<String>> videoUrlLists;
    ListView list_view_schedulelist_search_record_result;
    /**
     * Connection state last shown by the small banner; showSmallNetworkStatus returns early while
     * the new state equals it, so the banner reacts only to changes.
     */
    private boolean mLastConnectionStatus = true;
    /**
     * When true, the first global layout skips initializeFloatingLayout and instead runs the
     * express open animation if is_express_open is also true.
     */
    boolean is_restoredFromMini = false;

    public static SearchRecordResultPlayFragment getInstance() {
        return instance;
    }

    ProgressDialog pDialog = null;

    private Handler mMediaRouteButtonHandler = new Handler();
    /**
     * Looks up the route controller dialog by its support-library tag and hides its default
     * control frame. It returns unchanged if the dialog, the art image or the frame is not found.
     * The route button posts it 100 ms after a click so the dialog has time to appear.
     */
    private Runnable hideMediaRouteControllerDialogArt = new Runnable() {
        public void run() {
            MediaRouteControllerDialogFragment dialog = (MediaRouteControllerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
            if (dialog == null)
                return;
            ImageView imageView = dialog.getDialog().findViewById(R.id.mr_art);
            FrameLayout frameLayout = dialog.getDialog().findViewById(R.id.mr_default_control);
            if (imageView == null)
                return;
            if (frameLayout == null)
                return;
            frameLayout.setVisibility(View.GONE);
        }
    };

    private OrientationEventListener mOrientationEventListener;
    private View.OnLayoutChangeListener mCenterButtonLayoutListener;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    boolean is_express_open = false;
    /**
     * Chooses what the close button does: true releases the player and goes back, false starts the
     * express close animation. onCreateView sets it false; the offline and disconnect paths switch
     * the icon to minimize when it was true.
     */
    boolean isClosebtn = true;
    private long Pausestate_lastposition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: views are bound first, then the schedule request starts, the load
        // control is built, and the polling handler is created. Only after that does the floating
        // manager appear on first layout, and the player is attempted last.
        final View rootView = inflater.inflate(R.layout.activity_search_record_result, container, false);

        // Disables the activity transition animation so the player screen appears without a slide.
        getActivity().overridePendingTransition(0, 0);
        isClosebtn = false;
        // Keeps the screen awake while this fragment's window is shown; nothing here clears the
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Seeds the small banner's last state, so the first offline report after start is seen as
        // a change.
        mLastConnectionStatus = NetworkUtil.checkNetworkAvailable(getContext());

        // Create the views
        mRemoteMediaControl = rootView.findViewById(R.id.media_route_control);
        // A click shows the remote controls only after the receiver has reported loaded media.
        mRemoteMediaControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mbIsLoaded) {
                    showRemoteMediaControl();
                }
            }
        });
        mRemoteMediaText = rootView.findViewById(R.id.media_route_text);
        mRemoteMediaPlay = rootView.findViewById(R.id.media_route_play);
        mRemoteMediaRealPlay = rootView.findViewById(R.id.media_route_real_play);
        mRemoteBackwardSeek = rootView.findViewById(R.id.media_backward_seek);
        mRemoteBackwardSeekReal = rootView.findViewById(R.id.media_backward_seek_real);
        mRemoteForwardSeek = rootView.findViewById(R.id.media_forward_seek);
        mRemoteForwardSeekReal = rootView.findViewById(R.id.media_forward_seek_real);
        mRemoteMediaLoading = rootView.findViewById(R.id.media_route_loading);

        mRemoteMediaLayout = rootView.findViewById(R.id.media_cast_progress);
        mTextLeftDuration = rootView.findViewById(R.id.left_duration);
        mTextTotalDuration = rootView.findViewById(R.id.total_duration);
        mRemoteMediaProgress = rootView.findViewById(R.id.media_route_progress);
        // Scrub events from the remote progress bar go to onScrubMove and onScrubStop, which send
        // seeks to the receiver.
        mRemoteMediaProgress.addListener(this);
        mCloseBtnImage = rootView.findViewById(R.id.close_button_vod_movie_videoplay);
        mRouteButton = rootView.findViewById(R.id.media_route_button_record_result);
        // When already connected, a click opens the controller dialog; the delayed runnable then
        // trims its layout.
        mRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModifiedMainMenuActivity.mCastManager != null) {
                    if (ModifiedMainMenuActivity.mCastManager.isConnected()) {
                        mMediaRouteButtonHandler.postDelayed(hideMediaRouteControllerDialogArt, 100);
                    }
                }
            }
        });

        mRouteButton.setDialogFactory(new IsraelTvMediaRouteDialogFactory());
        // Selected means the receiver is playing; the play and pause branches below flip it.
        mRemoteMediaPlay.setSelected(true);
        // All remote control click handlers are registered only when a cast manager exists, and
        // the cast listener added here is removed again in releaseResource.
        if (ModifiedMainMenuActivity.mCastManager != null) {
            ModifiedMainMenuActivity.mCastManager.addMediaRouterButton(mRouteButton);
            ModifiedMainMenuActivity.mCastManager.addVideoCastConsumer(mCastListener);
            if (ModifiedMainMenuActivity.mCastManager.isConnected()) {
                mRemoteMediaControl.setVisibility(View.VISIBLE);
                mRemoteMediaProgress.setPosition(0);
            }
            // Toggles receiver playback and restarts the 10-second auto-hide timer so the controls
            // stay up after a tap.
            mRemoteMediaRealPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                }
            });

            // Skips the receiver back 10 seconds, clamped at 0. For example, 25000 ms goes to
            // 15000 and 7000 ms goes to 0. Setting mbIs10Clicking makes the polling loop read the
            // real position back 2 s later.
            mRemoteBackwardSeekReal.setOnClickListener(view -> {
                if (ModifiedMainMenuActivity.mCastManager == null) {
                    return;
                }
                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteBackwardSeek);
                VibrationTools.vibrateClick(getActivity());
                try {
                    mbIsLoaded = false;
                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                    if (nPosition < 10000) {
                        nPosition = 0;
                    } else {
                        nPosition -= 10000;
                    }
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    ModifiedMainMenuActivity.mCastManager.seek((int) nPosition);
                    mnCastingPosition = nPosition;
                    nResumePosition = mnCastingPosition;
                    // Shows the target position at once instead of waiting for the receiver to
                    // report it.
                    refreshRemoteDuration(nPosition);
                    mRemoteMediaProgress.refresh();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            });

            // Skips the receiver forward 10 seconds, clamped to the media duration. For example,
            // at 115000 of 120000 ms the target 125000 becomes 120000.
            mRemoteForwardSeekReal.setOnClickListener(view -> {
                if (ModifiedMainMenuActivity.mCastManager == null) {
                    return;
                }
                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteForwardSeek);
                VibrationTools.vibrateClick(getActivity());
                try {
                    mbIsLoaded = false;
                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition() + 10000;
                    if (nPosition >= ModifiedMainMenuActivity.mCastManager.getMediaDuration()) {
                        nPosition = ModifiedMainMenuActivity.mCastManager.getMediaDuration();
                    }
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

        drag_image_whatsnew_tvshow_videoplay = rootView.findViewById(R.id.drag_image_whatsnew_tvshow_videoplay);
        root_layout = rootView.findViewById(R.id.root_layout);
        container_layout = rootView.findViewById(R.id.container_layout);
        bg_view = rootView.findViewById(R.id.bg_view);
        white_mask_view = rootView.findViewById(R.id.white_mask_view);
        list_wrapper = rootView.findViewById(R.id.list_wrapper);

        framelayout_search_record_result_topview = rootView.findViewById(R.id.framelayout_search_record_result_topview);

        playerView_search_record_result = rootView.findViewById(R.id.playerView_search_record_result);
        playerView_search_record_result_layout = rootView.findViewById(R.id.playerView_search_record_result_layout);
        layConnectionState = playerView_search_record_result.findViewById(R.id.exo_overlay_small);
        txtConnectionState = playerView_search_record_result.findViewById(R.id.connection_lost_live_record_tvshow_play_small);
        linearlayout_search_record_result_close = rootView.findViewById(R.id.linearlayout_search_record_result_close);
        linearlayout_search_record_result_googlecast = rootView.findViewById(R.id.linearlayout_search_record_result_googlecast);
        list_view_schedulelist_search_record_result = rootView.findViewById(R.id.list_view_schedulelist_search_record_result);
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        datesList = new ArrayList<String>();
        recordDatesDetailsesList = new ArrayList<SetgetSearchRecordDatesDetails>();
        datesListWithDaysName = new ArrayList<>();

        LoadScheduleRecordsList = new ArrayList<SetgetLoadScheduleRecord>();

        LoadScheduleRecord();

        linearlayout_search_record_result_close.setOnClickListener(v -> {
            if (isClosebtn) {
                releaseResource();
                getActivity().onBackPressed();
            } else {
                if (!floatingAnimationManager.startExpressCloseAnimation()) {
                }
            }
        });
        // Maps device rotation to fullscreen: landscape opens it and portrait closes it. isLand
        // and isPort latch so each direction acts once per transition, and the CLICK_TIME_INTERVAL
        // check drops a flip that arrives too soon. For example, opening at t=1000 and then a
        // portrait reading at t=1300 leaves fullscreen open.
        mOrientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Rotation is ignored while the player is floating; orientation values below 0
                // mean the device is flat or the angle is unknown.
                if (ModifiedMainMenuActivity.isFloating) return;
                if (orientation < 0) return;
                if (!UiUtils.isLandscape(orientation)) {
                    isLand = false;
                    if (!isPort) {
                        isPort = true;
                        long now = System.currentTimeMillis();
                        if (now - mLastOpened > CLICK_TIME_INTERVAL) {
                            mLastClosed = now;
                            closeFullscreenDialog(false);
                        }

                    }
                } else {
                    isPort = false;
                    if (!isLand) {
                        isLand = true;
                        long now = System.currentTimeMillis();
                        if (now - mLastClosed > CLICK_TIME_INTERVAL) {
                            mLastOpened = now;
                            openFullscreenDialog(false);
                        }
                    }
                }

            }
        };

        // Player
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive track selection picks the HLS variant from measured bandwidth.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        playerTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // The minimum buffer must exceed the buffer needed to start playback, so an equal or
        // smaller stored value is raised. For example, min 2500 and playback 2500 gives min 2501.
        // The load control then uses a 50000 ms maximum, the default rebuffer threshold, no byte
        // target, and time thresholds over size.
        int minBufferMs = Constant.getEXOMinBufferMS(logindetails);
        int playbackBufferMs = Constant.getEXOPlaybackBufferMS(logindetails);
        if (minBufferMs <= playbackBufferMs) {
            minBufferMs = playbackBufferMs + 1;
        }
        playerLoadControl = new DefaultLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                minBufferMs,
                50000,
                playbackBufferMs,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
                C.LENGTH_UNSET,
                true
        );

        playerView_search_record_result.setUseController(true);

        // Message 1 is a self-repeating poll of the receiver position and buffering state. Message
        // 2 starts remote playback after the Cast application connects. Returning false also lets
        // the Handler's default handleMessage run.
        mHandler = new Handler(message -> {
            switch (message.what) {
                case 1:
                    if (mbIsLoaded) {
                        try {
                            // The position is read only while the progress bar is shown and the
                            // receiver is connected and playing, so hidden controls cost no remote
                            // calls.
                            if (mRemoteMediaProgress.getVisibility() == View.VISIBLE
                                    && ModifiedMainMenuActivity.mCastManager != null
                                    && ModifiedMainMenuActivity.mCastManager.isConnected() && ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                                mnCastingPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                                nResumePosition = mnCastingPosition;
                                mRemoteMediaProgress.setPosition(mnCastingPosition);
                                mRemoteMediaProgress.refresh();
                                refreshRemoteDuration(mnCastingPosition);
                            }
                        } catch (TransientNetworkDisconnectionException e) {
                            e.printStackTrace();
                        } catch (NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }

                    // After a 10-second skip, the flag is cleared after 350 ms and the receiver
                    // position is read back after 2 s, which gives the receiver time to apply the
                    // seek; message 1 is queued again for the same moment.
                    if (mbIs10Clicking) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mbIs10Clicking = false;
                            }
                        }, 350);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mbIsLoaded) {
                                    return;
                                }
                                try {
                                    long nPosition = ModifiedMainMenuActivity.mCastManager.getCurrentMediaPosition();
                                    refreshRemoteDuration(nPosition);
                                    mRemoteMediaProgress.setPosition(nPosition);
                                    mRemoteMediaProgress.refresh();
                                    mnCastingPosition = nPosition;
                                    nResumePosition = mnCastingPosition;
                                } catch (TransientNetworkDisconnectionException e) {
                                    e.printStackTrace();
                                } catch (NoConnectionException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                        mHandler.sendEmptyMessageDelayed(1, 2000);
                    } else {
                        // Shows the spinner instead of the buttons while the receiver is buffering
                        // or not connected, and restores the buttons once it is connected and not
                        // buffering. The visibility checks keep each swap from repeating on every
                        // tick.
                        if (ModifiedMainMenuActivity.mCastManager != null) {
                            if (ModifiedMainMenuActivity.mCastManager.isConnected() && ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_BUFFERING) {

                                if (mRemoteMediaLoading.getVisibility() == View.VISIBLE) {
                                    mRemoteMediaLoading.setVisibility(View.GONE);
                                    mRemoteMediaPlay.setVisibility(View.VISIBLE);
                                    mRemoteMediaRealPlay.setVisibility(View.VISIBLE);
                                    mRemoteBackwardSeek.setVisibility(View.VISIBLE);
                                    mRemoteBackwardSeekReal.setVisibility(View.VISIBLE);
                                    mRemoteForwardSeek.setVisibility(View.VISIBLE);
                                    mRemoteForwardSeekReal.setVisibility(View.VISIBLE);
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
                        // Message 1 is queued again 1000 ms later, so this branch keeps repeating
                        // until the messages are removed in onDestroy.
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                // Sent by onApplicationConnected: the receiver starts at the local player's
                // position, or at 0 when there is no player.
                case 2:
                    if (ModifiedMainMenuActivity.mCastManager != null) {

                        mRemoteMediaText.setText("Connected to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                    }
                    try {
                        mnCastingPosition = 0;
                        if (player != null) {
                            mnCastingPosition = player.getCurrentPosition();
                        }
                        ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        });

        // Starts the poll immediately; it runs until onDestroy removes the messages.
        mHandler.sendEmptyMessage(1);
        // The floating manager needs measured views, so it is built on the first global layout.
        // The null check makes later layouts do nothing even though the listener stays registered.
        root_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (floatingAnimationManager == null) {
                    floatingAnimationManager = new FloatingAnimationManager(getContext(), root_layout, framelayout_search_record_result_topview, playerView_search_record_result,
                            playerView_search_record_result_layout, drag_image_whatsnew_tvshow_videoplay, list_wrapper, container_layout,
                            bg_view, white_mask_view);
                    // Runs when the floating layout finishes opening: it syncs the play icon with
                    // the receiver state and turns rotation handling back on.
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
                    // A fresh open builds the floating layout; a restore from the mini player
                    // instead runs the express open animation when requested.
                    if (!is_restoredFromMini) {
                        floatingAnimationManager.initializeFloatingLayout();
                    } else if (is_express_open) {
                        floatingAnimationManager.startExpressOpenAnimation();
                    }
                }
            }
        });
        gestureDetector = new GestureDetector(getActivity(), this);
        // Handles touches on the remote control panel: a single tap shows the controls, and a
        // downward fling minimizes the screen. The fling must exceed both the distance and
        // velocity thresholds and happen outside fullscreen.
        remoteControlGestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                showRemoteMediaControl();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            // A minimize also disables rotation handling and forces portrait, so the device
            // orientation cannot reopen fullscreen.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e2.getY() - e1.getY() > Constant.SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > Constant.SWIPE_VELOCITY_THRESHOLD && !mExoPlayerFullscreen) {
                    floatingAnimationManager.startExpressCloseAnimation();
                    if (mOrientationEventListener != null) mOrientationEventListener.disable();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return false;
            }
        });
        // Returns false so the player view still receives the touch and its own controller keeps
        // working; the detector only watches for the downward fling.
        playerView_search_record_result.setOnTouchListener(new View.OnTouchListener() {
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 80.0f;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    // swipe detected.
                    return false;
                }
                return false;
            }
        });
        // Returns true so the top area consumes every touch and nothing beneath it reacts.
        framelayout_search_record_result_topview.setOnTouchListener(new View.OnTouchListener() {
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 80.0f;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    // swipe detected.
                    return true;
                }
                return true;
            }
        });
        // Consumes every touch; taps reach showRemoteMediaControl through the gesture detector's
        // single-tap callback.
        mRemoteMediaControl.setOnTouchListener(new View.OnTouchListener() {
            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 80.0f;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (remoteControlGestureDetector.onTouchEvent(event)) {
                    // swipe detected.
                    return true;
                }
                return true;
            }
        });

        // On first creation currentMediaSource is still null, so this returns at once; playback
        // actually starts from loadRecordProcessingSingleVideo after the links arrive.
        if (player == null) {
            Set_player_video();
        }
        // Gaining focus resumes playback and losing it, permanently or briefly, pauses. Other
        // focus changes are only logged. The listener is kept in afChangeListener so onDestroy can
        // abandon the same request.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(afChangeListener = focusChange -> {
                    Log.i("DevoloAudioFocus", "requestAudioFocus: " + focusChange);
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // resume playback
                            playPlayer();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Lost focus for an unbounded amount of time: pause playback
                            pausePlayer();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Lost focus for a short time: pause playback, it is likely to resume
                            pausePlayer();
                            break;
                    }
                },
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        return rootView;
    }

    private void playPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Sends a star rating for channel_id with an empty rdatetime. The three fixed error strings
     * map to toasts; any other body counts as success when it contains the character "1" anywhere.
     */
    void Rate(String star) {

        RatingRequest request = new RatingRequest();
        request.sid = logindetails.getString("sid", "");
        request.tostar = star;
        request.tvshowid = channel_id;
        request.rdatetime = "";

        ServerApi.General.rating(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String response) {
                if (response.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (response.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (response.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    try {

                        if (response.contains("1")) {
                            Toast.makeText(getContext(), getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.unable_to_rate_again), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Adds the channel as a favourite (stfor "0", act "1", empty dateTime). Any response other
     * than the three error strings shows the added toast, sets is_infav to "1" and redraws the
     * list, whatever the body contains.
     */
    void AddFavorites() {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "0";
        request.act = "1";
        request.ch = channel_id;
        request.dateTime = "";
        request.vodid = "";

        ServerApi.General.favoriteCall(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String response) {
                if (response.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (response.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (response.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    is_infav = "1";
                    loadRecordListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Removes the favourite (stfor "1", act "11") and sends the current rdatetime. As with adding,
     * any non-error response sets is_infav to "0" and redraws the list.
     */
    void RemoveFavorites() {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "1";
        request.act = "11";
        request.ch = channel_id;
        request.dateTime = rdatetime;
        request.vodid = "";

        ServerApi.General.favoriteCall(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String response) {
                if (response.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (response.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (response.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                    is_infav = "0";
                    loadRecordListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Requests the stream links of one recording identified by channel_id and rec_datetime,
     * sending the device UUID. A body that fails to parse reaches loadRecordProcessingSingleVideo
     * as an empty object.
     */
    void LoadScheduleRecordSingleVideo(String rec_datetime) {
        ServerApi.General.loadScheduleSingleVideo(getActivity(), logindetails.getString("sid", ""), channel_id, "", rec_datetime,
                Constant.getDeviceUUID(getActivity()),
                new ServerApi.OnFinishedListener<String>() {
                    @Override
                    public void onFinishedListener(String response) {
                        if (response.equals("network_error")) {
                            ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                        } else if (response.equals("network_error_111")) {
                            ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                        } else if (response.equals("891")) {
                            ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadRecordProcessingSingleVideo(jsonObject);
                        }
                    }
                });
    }

    /**
     * Reads the code from "error", falling back to "errorcode". It then parses the server groups
     * and either shows the popup for a known code, sends the user to login, or starts the first
     * group. The expected shape is results.fulllinks as an array of groups, each an array of
     * objects with a playurl.
     */
    private void loadRecordProcessingSingleVideo(JSONObject result) {
        System.out.println("Response for Search record single video -------------------- NEW API" + result.toString());

        String errorcode = "";
        boolean hasErrorCode = true;
        try {
            errorcode = result.getString("error");

        } catch (Exception e) {
            try {
                errorcode = result.getString("errorcode");

            } catch (Exception e1) {
                e1.printStackTrace();
                hasErrorCode = false;
            }
        }

        // The stream links are only read when the response carries an error code
        if (hasErrorCode) {
            try {
                JSONObject jsonobj = result.getJSONObject("results");
                videoLists = new ArrayList<>();
                videoUrlLists = new ArrayList<>();
                JSONArray multiplelinks = jsonobj.getJSONArray("fulllinks");
                // Each inner array is one server group. An entry without playurl is skipped, and
                // each playable URL gets an HLS source with a minimum loadable retry count of 1
                // and no event listener.
                for (int i = 0; i < multiplelinks.length(); i++) {
                    JSONArray full_links_server = multiplelinks.getJSONArray(i);
                    ArrayList<MediaSource> backup_urls_list = new ArrayList<>();
                    ArrayList<String> backup_play_urls = new ArrayList<>();

                    for (int j = 0; j < full_links_server.length(); j++) {
                        JSONObject jobj = full_links_server.getJSONObject(j);
                        try {
                            String playUrl = jobj.getString("playurl");
                            CustomCacheDataSourceFactory dataSourceFactory = new CustomCacheDataSourceFactory(getContext());
                            MediaSource videoSource = new HlsMediaSource(Uri.parse(playUrl), dataSourceFactory, 1, null, null);
                            backup_urls_list.add(videoSource);
                            backup_play_urls.add(playUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first source of each group goes into videoLists, so a fallback
                    // moves to the next group and never to another URL in the same group.
                    videoLists.add(backup_urls_list.get(0));
                    videoUrlLists.add(backup_play_urls);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Codes 101, 58403, 998, 999 and 997 each clear every row's playing flag, redraw the list
        // and show the matching Constant popup; 998 also passes the response's endtime through
        // Constant.getUnixDate. Code 99 wipes the stored login details and opens LoginActivity in
        // a new, cleared task. Any other code plays the first group.
        if (errorcode.equalsIgnoreCase("101")) {
            for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
                LoadScheduleRecordsList.get(i).setIsplaying("false");
            }
            loadRecordListAdapter.notifyDataSetChanged();
            System.gc();
            Constant.showPopup_Error_basic_package(getActivity());
        } else if (errorcode.equalsIgnoreCase("58403")) {
            for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
                LoadScheduleRecordsList.get(i).setIsplaying("false");
            }
            loadRecordListAdapter.notifyDataSetChanged();
            System.gc();
            Constant.showPopup_Error_vpn_message(getActivity());
        } else if (errorcode.equalsIgnoreCase("998")) {
            for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
                LoadScheduleRecordsList.get(i).setIsplaying("false");
            }
            loadRecordListAdapter.notifyDataSetChanged();
            System.gc();

            try {
                String amount = result.getString("endtime");
                Constant.showPopup_Error_freeze_package(getActivity(), Constant.getUnixDate(amount));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (errorcode.equalsIgnoreCase("999")) {
            for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
                LoadScheduleRecordsList.get(i).setIsplaying("false");
            }
            loadRecordListAdapter.notifyDataSetChanged();
            System.gc();
            Constant.showPopup_Error_expire_package(getActivity());

        } else if (errorcode.equalsIgnoreCase("997")) {
            for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
                LoadScheduleRecordsList.get(i).setIsplaying("false");
            }
            loadRecordListAdapter.notifyDataSetChanged();
            System.gc();
            Constant.showPopup_Error_suspended(getActivity());

        } else if (errorcode.equalsIgnoreCase("99")) {
            SharedPreferences.Editor editor = logindetails.edit();
            editor.clear();
            editor.commit();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // Resetting the position makes setCastPlayer start the receiver at 0 instead of at the
            // previous recording's position.
            if (videoLists != null && videoLists.size() > 0) {
                nResumePosition = 0;
                Set_player_video(videoLists.get(0));
            }
        }
    }

    /**
     * Requests the day's records for channel_id and date with descriptions and the record flag
     * set. The response is a JSON array with one object per programme. Parsing always appends to
     * LoadScheduleRecordsList.
     */
    public void LoadScheduleRecord() {
        SchRequest request = new SchRequest();
        request.sid = logindetails.getString("sid", "");
        request.cid = channel_id;
        request.withdescription = "1";
        request.date = date;
        request.record = "1";

        ServerApi.General.loadSchByDate(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String response) {
                if (response.equals("network_error")) {
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                } else if (response.equals("network_error_111")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                } else if (response.equals("891")) {
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A record missing any required key throws inside the inner try and is
                        // skipped; isAlreadySeen and position are optional and default to false
                        // and 0. If the body was not an array, the outer catch leaves the list as
                        // it was, and an adapter is still built below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonobj = jsonArray.getJSONObject(i);
                                SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
                                record.isAlreadySeen(jsonobj.optBoolean("isAlreadySeen"));
                                record.seenPos(jsonobj.optInt("position"));
                                record.setChannel(jsonobj.getString("channel"));
                                record.setRdatetime(jsonobj.getString("rdatetime"));
                                record.setTime(jsonobj.getString("time"));
                                record.setName(jsonobj.getString("name"));
                                record.setWday(jsonobj.getString("wday"));
                                // An empty genre is replaced by a fixed Hebrew placeholder so the
                                // row never shows a blank genre.
                                if (jsonobj.getString("genre").equalsIgnoreCase("")) {
                                    record.setGenre("מידע אינו זמין");
                                } else {
                                    record.setGenre(jsonobj.getString("genre"));
                                }
                                record.setRdate(jsonobj.getString("rdate"));
                                record.setLengthtime(jsonobj.getString("lengthtime"));
                                record.setWeekno(jsonobj.getString("weekno"));
                                record.setIsinfav(jsonobj.getString("isinfav"));
                                record.setStar(jsonobj.getString("star"));
                                record.setStartotal(jsonobj.getString("startotal"));
                                record.setIsradio(jsonobj.getString("isradio"));
                                record.setIshd(jsonobj.getString("ishd"));
                                record.setLogo(jsonobj.getString("logo"));
                                record.setDescription(jsonobj.getString("description"));
                                record.setShowpic(jsonobj.getString("showpic"));
                                record.setIsplaying("false");
                                LoadScheduleRecordsList.add(record);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter is rebuilt for each response, and this fragment becomes its
                    // delegate for play, favourite and rating events.
                    loadRecordListAdapter = new LoadRecordListAdapter(getContext(), R.layout.search_child_load_recordlist, LoadScheduleRecordsList);
                    loadRecordListAdapter.onRecordResultDelegate = SearchRecordResultPlayFragment.this;
                    list_view_schedulelist_search_record_result.setAdapter(loadRecordListAdapter);
                    // Marks rows whose rdatetime matches the requested one. When several match,
                    // currentPosition ends at the last; when none match, it keeps the adapter's
                    // own default.
                    for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
                        if (LoadScheduleRecordsList.get(i).getRdatetime().equalsIgnoreCase(rdatetime)) {
                            LoadScheduleRecordsList.get(i).setIsplaying("true");
                            loadRecordListAdapter.currentPosition = i;
                        } else {
                            LoadScheduleRecordsList.get(i).setIsplaying("false");
                        }
                    }

                    // The links are requested even when no row matched, since the request uses
                    // rdatetime directly.
                    LoadScheduleRecordSingleVideo(rdatetime);
                    loadRecordListAdapter.notifyDataSetChanged();
                    System.gc();
                }
            }
        });

    }


    /**
     * Reuses a single dialog. The layout is set after show because the dialog builds its own
     * content when first shown, and setting it afterwards replaces that content with the
     * transparent custom layout.
     */
    void ShowProgressDilog(Context context) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(context);
        }

        pDialog.show();
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }


    /**
     * Dismisses only a dialog that is showing, so it is harmless when none was opened.
     */
    void DismissProgress(Context context) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Parses a dd-MM-yyyy string and returns the Hebrew weekday label, a dash and the same date
     * reformatted. If parsing fails, the calendar keeps the current time, so today's weekday and
     * date are returned. The final else covers Saturday.
     */
    public String getDatesWithDaysName(String day_name) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(day_name));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StringBuilder textDate = new StringBuilder();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        if (day == Calendar.SUNDAY) {
            textDate.append("יום ").append("ראשון").append(" - ").append(sdf.format(calendar.getTime()));
        } else if (day == Calendar.MONDAY) {
            textDate.append("יום ").append("שני").append(" - ").append(sdf.format(calendar.getTime()));

        } else if (day == Calendar.TUESDAY) {
            textDate.append("יום ").append("שלישי").append(" - ").append(sdf.format(calendar.getTime()));

        } else if (day == Calendar.WEDNESDAY) {
            textDate.append("יום ").append("רביעי").append(" - ").append(sdf.format(calendar.getTime()));


        } else if (day == Calendar.THURSDAY) {
            textDate.append("יום ").append("חמישי").append(" - ").append(sdf.format(calendar.getTime()));

        } else if (day == Calendar.FRIDAY) {
            textDate.append("יום ").append("שישי").append(" - ").append(sdf.format(calendar.getTime()));


        } else {
            textDate.append("יום ").append("שבת").append(" - ").append(sdf.format(calendar.getTime()));

        }


        return textDate.toString();
    }


    /**
     * Rebinds the overlay controls each time onResume runs. The center button is selected while
     * the controller's own play button is hidden, which means the player is playing. Fullscreen
     * toggling is wired here too.
     */
    private void initFullscreenButton() {
        PlaybackControlView controlView = playerView_search_record_result.findViewById(R.id.exo_controller);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mCenterPlayerButton = playerView_search_record_result.findViewById(R.id.center_play_button);
        mCenterMediaLoading = playerView_search_record_result.findViewById(R.id.center_media_loading);
        mCenterPlayerRealButton = playerView_search_record_result.findViewById(R.id.center_play_real_button);
        mBackwardSeekButton = playerView_search_record_result.findViewById(R.id.backward_seek_button);
        mBackwardSeekRealButton = playerView_search_record_result.findViewById(R.id.backward_seek_real_button);
        mForwardSeekButton = playerView_search_record_result.findViewById(R.id.forward_seek_button);
        mForwardSeekRealButton = playerView_search_record_result.findViewById(R.id.forward_seek_real_button);
        mCenterPlayerButton.setSelected(playerView_search_record_result.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
        showHidePlayButton();

        mCenterPlayerRealButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts local playback only when the player is paused and no remote panel is
                // shown; otherwise the tap pauses.
                if (playerView_search_record_result.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
                    player.setPlayWhenReady(true);
                } else {
                    pausePlayer();
                }
            }
        });
        // Seeks 10 seconds back, clamped at 0. For example, 9000 ms goes to 0 and 30000 goes to
        // 20000.
        mBackwardSeekRealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                long nPosition = player.getCurrentPosition();
                if (nPosition <= 10000) {
                    nPosition = 0;
                } else {
                    nPosition -= 10000;
                }
                player.seekTo(nPosition);
            }
        });
        // Seeks 10 seconds forward, clamped to the player's duration.
        mForwardSeekRealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                long nPosition = player.getCurrentPosition() + 10000;
                if (nPosition >= player.getDuration()) {
                    nPosition = player.getDuration();
                }
                player.seekTo(nPosition);
            }
        });
        // The previous listener is removed first so repeated onResume calls do not stack layout
        // listeners.
        playerView_search_record_result.removeOnLayoutChangeListener(mCenterButtonLayoutListener);
        playerView_search_record_result.addOnLayoutChangeListener(mCenterButtonLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mCenterPlayerButton.setSelected(playerView_search_record_result.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
            }
        });
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mExoPlayerFullscreen) {
                    openFullscreenDialog(true);

                } else {
                    closeFullscreenDialog(true);
                }
            }
        });

    }

    /**
     * Fullscreen is refused while a Cast session is connected or connecting. Otherwise it hides
     * the close and cast buttons and the list, sets the window fullscreen and forces landscape.
     */
    private void openFullscreenDialog(boolean isPortrait) {

        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (ModifiedMainMenuActivity.mCastManager.isConnected() || ModifiedMainMenuActivity.mCastManager.isConnecting()) {
                return;
            }
        }

        linearlayout_search_record_result_close.setVisibility(View.GONE);
        linearlayout_search_record_result_googlecast.setVisibility(View.GONE);
        mFullScreenButton.setSelected(true);
        mExoPlayerFullscreen = true;
        list_wrapper.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Restores portrait, the window flags, the buttons and the list. Unlike opening, it is not
     * blocked by the Cast state.
     */
    private void closeFullscreenDialog(boolean isPortrait) {

        mExoPlayerFullscreen = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenButton.setSelected(false);
        linearlayout_search_record_result_close.setVisibility(View.VISIBLE);
        linearlayout_search_record_result_googlecast.setVisibility(View.VISIBLE);
        list_wrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Registers this fragment for connectivity callbacks, enables rotation handling and rebinds
     * the controls. Clearing mViewDestoried lets players be built again after releaseResource.
     * When offline, it hides the remote panel and shows the offline overlay.
     */
    @Override
    public void onResume() {
        ModifiedMainMenuActivity.isPlaying = true;
        ConnectivityReceiver.callbackobj = this;
        mOrientationEventListener.enable();
        initFullscreenButton();
        mViewDestoried = false;
        if (!NetworkUtil.checkNetworkAvailable(getContext())) {
            mRemoteMediaControl.setVisibility(View.GONE);

            if (isClosebtn) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
            showOfflineMessage(true);
            DismissProgress(getContext());
        }
        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (ModifiedMainMenuActivity.mCastManager.isConnected()) {
                mRemoteMediaControl.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    /**
     * Saves the resume point only when a cast manager exists. Locally that is the window and any
     * non-zero position; while casting it is the local window and the last non-zero receiver
     * position. A zero position keeps the earlier value.
     */
    @Override
    public void onPause() {
        ConnectivityReceiver.callbackobj = null;
        mOrientationEventListener.disable();
        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (!ModifiedMainMenuActivity.mCastManager.isConnected()) {
                if (player != null) {
                    nResumeWindow = player.getCurrentWindowIndex();
                    if (player.getCurrentPosition() != 0) {
                        nResumePosition = player.getCurrentPosition();
                    }
                }
            } else {
                if (player != null) {
                    nResumeWindow = player.getCurrentWindowIndex();
                }
                if (mnCastingPosition != 0) {
                    nResumePosition = mnCastingPosition;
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

    /**
     * Restores portrait and releases the player and cast listener. It also returns audio focus,
     * stops the banner timer and handler, and removes both handler messages so the polling loop
     * ends.
     */
    @Override
    public void onDestroy() {
        ModifiedMainMenuActivity.isPlaying = false;
        if (mOrientationEventListener != null) mOrientationEventListener.disable();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        releaseResource();
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        if (mHandlerForSmallConnection != null) {
            mHandlerForSmallConnection.removeCallbacksAndMessages(null);
            mHandlerForSmallConnection = null;
        }
        if (mTimerForSmallConnection != null) {
            mTimerForSmallConnection.cancel();
            mTimerForSmallConnection = null;
        }
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);

        super.onDestroy();
    }

    /**
     * Releases the player, detaches the cast listener and marks the view destroyed, so pending
     * fallback switches and player builders stop.
     */
    private void releaseResource() {
        releasePlayer();
        if (ModifiedMainMenuActivity.mCastManager != null) {
            ModifiedMainMenuActivity.mCastManager.removeVideoCastConsumer(mCastListener);
        }
        mViewDestoried = true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Drives the 10-second auto-hide of the remote controls; each interaction removes the pending
     * hide before posting a new one.
     */
    private Handler mHideRemoteHandler = new Handler();

    /**
     * Skipped while a scrub is in progress, so the controls stay up until onScrubStop posts a
     * fresh hide.
     */
    private Runnable hideRemoteMediaControlAction = new Runnable() {
        @Override
        public void run() {
            if (mbIsSeeking == false) {
                hideRemoteMediaControlAftertime();
            }
        }
    };

    /**
     * Hides every remote control including the progress bar. Because showRemoteMediaControl tests
     * the progress bar's visibility, hiding it is what lets the next tap show the controls again.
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
     * Extends the auto-hide when the controls are already up, otherwise shows them, and then
     * resets the elapsed label to 0 for the newly chosen item.
     */
    public void showRemotePlayer() {
        if (mRemoteMediaProgress.getVisibility() == View.VISIBLE) {
            mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
            mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
        } else {
            showRemoteMediaControl();
        }
        refreshRemoteDuration(0);
    }

    /**
     * Shows the buttons together with the spinner; the polling loop later hides the spinner once
     * the receiver is connected and not buffering.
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
     * The overlay buttons appear only in STATE_READY; in every other state, or with no player, the
     * center spinner is shown instead.
     */
    private void showHidePlayButton() {
        if (player == null || player.getPlaybackState() != Player.STATE_READY) {
            mCenterPlayerButton.setVisibility(View.GONE);
            mCenterPlayerRealButton.setVisibility(View.GONE);
            mBackwardSeekButton.setVisibility(View.GONE);
            mBackwardSeekRealButton.setVisibility(View.GONE);
            mForwardSeekButton.setVisibility(View.GONE);
            mForwardSeekRealButton.setVisibility(View.GONE);
            mCenterMediaLoading.setVisibility(View.VISIBLE);
        } else {
            mCenterPlayerButton.setVisibility(View.VISIBLE);
            mCenterPlayerRealButton.setVisibility(View.VISIBLE);
            mBackwardSeekButton.setVisibility(View.VISIBLE);
            mBackwardSeekRealButton.setVisibility(View.VISIBLE);
            mForwardSeekButton.setVisibility(View.VISIBLE);
            mForwardSeekRealButton.setVisibility(View.VISIBLE);
            mCenterMediaLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the player for currentMediaSource, keeping the earlier autoplay state and resume
     * point. releasePlayer must run first because it captures bShouldAutoPlay from the old player.
     */
    public void Set_player_video() {
        if (currentMediaSource == null) {
            return;
        }
        releasePlayer();
        if (mViewDestoried == true) {
            return;
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null) {
            return;
        }
        playerView_search_record_result.setPlayer(player);
        showOfflineMessage(false);

        // Autoplay applies only when the controller shows its play button and no remote panel is
        // visible; otherwise the new player stays paused.
        if (playerView_search_record_result.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(bShouldAutoPlay);

        } else {
            pausePlayer();
        }
        if (player != null)
            player.addListener(playerEventListener);
        player.prepare(currentMediaSource);
        // Seeks only when a resume window was recorded; an invalid window or position is caught
        // and playback starts from the default position.
        if (nResumeWindow != C.INDEX_UNSET) {
            try {
                player.seekTo(nResumeWindow, nResumePosition);
            } catch (IllegalSeekPositionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setCastPlayer();
    }

    /**
     * Starts a new source from its default position with no resume seek. It also refreshes the
     * floating layout's channel, episode and time texts from the adapter's current row.
     */
    public void Set_player_video(MediaSource mediasource) {

        releasePlayer();
        if (mViewDestoried == true) {
            return;
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null) {
            return;
        }
        playerView_search_record_result.setPlayer(player);
        currentMediaSource = mediasource;

        player.prepare(currentMediaSource);
        showOfflineMessage(false);
        if (playerView_search_record_result.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(true);

        } else {
            pausePlayer();
        }

        player.addListener(playerEventListener);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        playerView_search_record_result.setControllerShowTimeoutMs(10000);
        setCastPlayer();
        // The end time comes from Constant.getTimeByAdding with the row's length and start time,
        // shown as "start - end".
        if (floatingAnimationManager != null && floatingAnimationManager.floatingVideoLayout != null) {
            TextView floating_channelname = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_channelname);
            TextView floating_episode = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_episode);
            TextView floating_timetotime = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_timetotime);
            floating_channelname.setText(channel_name);
            if (LoadScheduleRecordsList.size() > 0) {
                int currentposition = loadRecordListAdapter.currentPosition;
                floating_episode.setText(LoadScheduleRecordsList.get(currentposition).getName());
                String timebytime = Constant.getTimeByAdding(Integer.parseInt(LoadScheduleRecordsList.get(currentposition).getLengthtime()), LoadScheduleRecordsList.get(currentposition).getTime());
                floating_timetotime.setText(LoadScheduleRecordsList.get(currentposition).getTime() + " - " + timebytime);
            }
        }
    }

    /**
     * Describes the current server group's first URL as a buffered HLS stream with an empty title.
     * When connected, it loads that on the receiver at nResumePosition if positive, otherwise at
     * 0. videoUrlLists must already hold an entry at backup_server_count.
     */
    private void setCastPlayer() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, "");

        mCastingInfo = new MediaInfo.Builder(videoUrlLists.get(backup_server_count).get(0))
                .setContentType("application/x-mpegURL")
                .setMetadata(movieMetadata)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .build();
        if (ModifiedMainMenuActivity.mCastManager != null) {
            if (ModifiedMainMenuActivity.mCastManager.isConnected()) {

                if (mbIsLoaded)
                    showRemoteMediaControl();
                else {
                    hideRemoteMediaControlAftertime();
                }
                mnCastingPosition = 0;
                // Only a positive resume point is used, so the -1 default and 0 both start the
                // receiver from the beginning.
                if (nResumePosition > 0)
                    mnCastingPosition = nResumePosition;
                mRemoteMediaPlay.setSelected(true);
                refreshRemoteDuration(mnCastingPosition);
                try {
                    mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                    ModifiedMainMenuActivity.mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
                // Cleared after every load so polling waits for the next status update before
                // touching the progress bar.
                mbIsLoaded = false;
            }
        }
    }

    /**
     * Like Set_player_video(MediaSource), but it seeks to the saved window and position before
     * choosing whether to play, so a switch of server resumes where the failed one stopped.
     */
    public void Set_player_video_fallback(MediaSource mediasource, int windowIndex, long resumePosition) {
        releasePlayer();
        if (mViewDestoried == true) {
            return;
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null) {
            return;
        }
        playerView_search_record_result.setPlayer(player);
        currentMediaSource = mediasource;
        showOfflineMessage(false);

        player.prepare(currentMediaSource);
        if (player != null)
            player.addListener(playerEventListener);

        try {
            player.seekTo(windowIndex, resumePosition);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerView_search_record_result.setControllerShowTimeoutMs(10000);
        if (playerView_search_record_result.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(true);
        } else {
            pausePlayer();
        }
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        setCastPlayer();
    }

    /**
     * Connectivity callback registered in onResume. On loss it saves the resume point before
     * showing the offline state, so a later restart continues from there.
     */
    @Override
    public void OnNetworkChange() {
        if (NetworkUtil.checkNetworkAvailable(getContext())) {
            showOfflineMessage(false);
        } else {
            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0) {
                    nResumePosition = player.getCurrentPosition();
                }
            }
            showOfflineMessage(true);
            DismissProgress(getContext());
        }
    }

    private void pausePlayer() {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    /**
     * Seeks and plays the existing player; onDisconnected uses it to continue locally from the
     * last receiver position.
     */
    private void resumePlayer(long nPlayTime) {
        if (currentMediaSource == null) {
            return;
        }
        if (player == null) {
            return;
        }
        try {
            player.seekTo(nPlayTime);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Saves the play-when-ready state before releasing the player, and always clears the ExoPlayer
     * media cache, even when there was no player.
     */
    private void releasePlayer() {
        if (player != null) {
            bShouldAutoPlay = player.getPlayWhenReady();
            player.stop();
            player.removeListener(playerEventListener);
            player.release();
            player = null;
        }

        ResetCacheService.deleteEXOMediaCache(getContext());
    }

    /**
     * Resets both overlays and the buttons, then chooses a display. With no player, or when
     * playback has reached the buffered edge, going offline shows the full overlay. With buffered
     * data still ahead, only the small banner is used. For example, position 40000 with buffer
     * 55000 shows the banner.
     */
    private void showOfflineMessage(boolean bIsOffline) {
        layConnectionState.setVisibility(View.GONE);
        playerView_search_record_result.findViewById(R.id.exo_overlay).setVisibility(View.GONE);
        showHidePlayButton();

        if (player == null || (player.getCurrentPosition() >= player.getBufferedPosition())) {
            if (bIsOffline) {
                if (mTimerForSmallConnection != null) {
                    mTimerForSmallConnection.cancel();
                    mTimerForSmallConnection = null;
                }

                playerView_search_record_result.findViewById(R.id.exo_overlay).setVisibility(View.VISIBLE);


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
            showSmallNetworkStatus(bIsOffline);
        }


    }


    /**
     * Reacts only to a change from the last shown state. Offline starts a one-second Timer that
     * blinks the banner, and online shows the ON banner for 5 seconds. Each branch cancels the
     * other's timer or handler first.
     */
    private void showSmallNetworkStatus(boolean bIsOffline) {
        if (mLastConnectionStatus == !bIsOffline) {
            return;
        }

        mLastConnectionStatus = !bIsOffline;
        txtConnectionState.setText(getConnectionSmallMessage(bIsOffline));
        if (bIsOffline && mTimerForSmallConnection == null) {
            if (mHandlerForSmallConnection != null) {
                mHandlerForSmallConnection.removeCallbacksAndMessages(null);
                mHandlerForSmallConnection = null;
            }

            layConnectionState.setVisibility(View.VISIBLE);
            mTimerForSmallConnection = new Timer();
            mTimerForSmallConnection.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the visibility change is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (layConnectionState.isShown()) {
                                layConnectionState.setVisibility(View.GONE);

                            } else {
                                layConnectionState.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 0, 1000);

        } else if (!bIsOffline && mHandlerForSmallConnection == null) {
            if (mTimerForSmallConnection != null) {
                mTimerForSmallConnection.cancel();
                mTimerForSmallConnection = null;
            }

            layConnectionState.setVisibility(View.VISIBLE);
            mHandlerForSmallConnection = new Handler();
            mHandlerForSmallConnection.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layConnectionState.setVisibility(View.GONE);
                        }
                    });

                }
            }, 5000);

        }
    }

    /**
     * Builds the ON message with "ON" in sky blue, or the OFF message with "OFF" in red.
     */
    private SpannableString getConnectionSmallMessage(boolean bIsOffline) {
        SpannableString spanTxt = highlightMatches("ON", getResources().getString(R.string.internet_connection_on_small_message), getResources().getColor(R.color.sky_blue));
        if (bIsOffline) {
            spanTxt = highlightMatches("OFF", getResources().getString(R.string.internet_connection_off_small_message), getResources().getColor(R.color.red));
        }
        return spanTxt;
    }

    /**
     * The highlight string is compiled as a regular expression, and every match gets the color
     * span.
     */
    private SpannableString highlightMatches(String highlight_string, String ActualString, int txtcolor) {
        SpannableString str = new SpannableString(ActualString);
        Matcher matcher = Pattern.compile(highlight_string).matcher(str);
        while (matcher.find()) {
            str.setSpan(new ForegroundColorSpan(txtcolor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return str;
    }


    /**
     * Keeps the overlay buttons, progress dialog and offline state in step with the player, and
     * schedules a switch to the next server after a playback error.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        // The progress dialog closes whenever loading stops, whether or not playback has started.
        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (!isLoading) {
                DismissProgress(getContext());

            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            showHidePlayButton();
            nextFullBackHandler.removeCallbacks(nextFullBackRunnable);
            // At the end of a recording the player is stopped and nothing else is queued.
            if (playbackState == Player.STATE_ENDED) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.stop();
                    DismissProgress(getContext());
                }
            }
            // Ready playback clears the offline state and, when the network is up, asks the cast
            // manager to reconnect any earlier session.
            if (playbackState == Player.STATE_READY) {
                showOfflineMessage(false);
                DismissProgress(getContext());

                if (ModifiedMainMenuActivity.mCastManager != null && NetworkUtil.checkNetworkAvailable(getContext())) {
                    ModifiedMainMenuActivity.mCastManager.reconnectSessionIfPossible();

                }
            }
            if (playbackState == Player.STATE_BUFFERING) {
                if (getActivity().isFinishing())
                    return;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The offline overlay is shown first, then playback moves to the next backup server
            // after 3 seconds, unless a player state change drops the switch before then.
            showOfflineMessage(true);
            DismissProgress(getContext());
            nextFullBackHandler.postDelayed(nextFullBackRunnable, 3000);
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
     * Posts nextFullBackRunnable 3 s after an error; onPlayerStateChanged removes it on every
     * state change.
     */
    private Handler nextFullBackHandler = new Handler();
    private Runnable nextFullBackRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mViewDestoried) {
                playNextFullbackVideo();
            }
        }
    };

    /**
     * Latches for the orientation listener so each direction triggers only once until the other is
     * seen.
     */
    private boolean isLand = false;
    private boolean isPort = false;


    public void onRenderedFirstFrame(Surface surface) {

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
    public void onVideoDisabled(DecoderCounters counters) {

    }

    /**
     * Set by the remote 10-second buttons; the polling loop then clears it after 350 ms and reads
     * the real position back after 2 s.
     */
    boolean mbIs10Clicking = false;
    /**
     * Last receiver duration in ms, used for the total-time label.
     */
    private long mnDuration = 0;
    Handler mHandler;
    /**
     * True from the first scrub seek until onScrubStop, which blocks the auto-hide of the remote
     * controls.
     */
    private boolean mbIsSeeking = false;

    /**
     * Last known receiver position in ms; used as the resume point in onPause and when local
     * playback resumes after casting ends.
     */
    private long mnCastingPosition = 0;

    /**
     * Start times for the orientation debounce; both begin at construction, so the first rotation
     * must come at least 500 ms later to act.
     */
    private long mLastOpened = System.currentTimeMillis();
    private long mLastClosed = System.currentTimeMillis();
    GestureDetector gestureDetector;
    private GestureDetector remoteControlGestureDetector;

    /**
     * Formats both labels as GMT clock times so milliseconds read as elapsed time: HH:mm:ss above
     * one hour, mm:ss below. For example, 3725000 ms shows 01:02:05 and 125000 ms shows 02:05. It
     * also moves the progress bar to nPosition.
     */
    private void refreshRemoteDuration(long nPosition) {
        SimpleDateFormat formatter;
        Date date = new Date();
        if (nPosition > DateUtils.HOUR_IN_MILLIS) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(nPosition);
        mTextLeftDuration.setText(formatter.format(date));

        if (mnDuration > DateUtils.HOUR_IN_MILLIS) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(mnDuration);
        mTextTotalDuration.setText(formatter.format(date));

        mRemoteMediaProgress.setPosition(nPosition);
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {

    }

    /**
     * Every move sends a seek, so the receiver follows the thumb while dragging.
     */
    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        seek((int) position);
    }

    /**
     * The final seek is sent unless the scrub was canceled; then seeking ends and the 10-second
     * hide restarts.
     */
    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        if (!canceled) {
            seek((int) position);
        }
        mbIsSeeking = false;
        mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
        mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
    }

    /**
     * Sends a seek to the receiver and records the position as both the casting and resume point.
     * It returns quietly when there is no cast manager, and failed remote calls are only logged.
     */
    public void seek(int position) {
        if (ModifiedMainMenuActivity.mCastManager == null) {
            return;
        }
        try {
            mbIsSeeking = true;
            mbIsLoaded = false;
            ModifiedMainMenuActivity.mCastManager.seek(position);
            mnCastingPosition = position;
            nResumePosition = mnCastingPosition;
            refreshRemoteDuration(position);
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds when the flag is "0" and removes otherwise; the remove branch sets the flag to "0"
     * right away as well as in its callback.
     */
    @Override
    public void onFavoriteSelect() {
        if (is_infav.equalsIgnoreCase("0")) {
            AddFavorites();
        } else {
            RemoveFavorites();
            is_infav = "0";
        }
    }

    @Override
    public void onRatingChange(String star) {

        Rate(star);
    }


    /**
     * Called by the adapter when a row is played. It restarts from the first server group, marks
     * every row sharing that rdatetime as playing, requests the row's links and stores its
     * rdatetime.
     */
    @Override
    public void onItemPlay(int running_position) {
        this.running_position = running_position;
        backup_server_count = 0;
        for (int i = 0; i < LoadScheduleRecordsList.size(); i++) {
            if (LoadScheduleRecordsList.get(i).getRdatetime().equalsIgnoreCase(LoadScheduleRecordsList.get(running_position).getRdatetime())) {
                LoadScheduleRecordsList.get(i).setIsplaying("true");

            } else {
                LoadScheduleRecordsList.get(i).setIsplaying("false");
            }
        }

        position_rating = running_position;
        // The request takes the row's value directly, so storing rdatetime after it does not
        // change what is requested.
        LoadScheduleRecordSingleVideo(LoadScheduleRecordsList.get(running_position).getRdatetime());
        rdatetime = LoadScheduleRecordsList.get(running_position).getRdatetime();
        showRemotePlayer();
        System.gc();

    }

    /**
     * A downward fling on the player or top area minimizes it the same way as on the remote panel,
     * and never in fullscreen.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e2.getY() - e1.getY() > Constant.SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > Constant.SWIPE_VELOCITY_THRESHOLD && !mExoPlayerFullscreen) {
            floatingAnimationManager.startExpressCloseAnimation();
            if (mOrientationEventListener != null) mOrientationEventListener.disable();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return false;
    }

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


    // Switches to the next backup server, keeping the current playback position
    private void playNextFullbackVideo() {
        // Advances to the next server group and saves the current window and any non-zero
        // position. Past the last group, get throws and the catch wraps to group 0. For example,
        // with three groups, index 2 fails to 3 and the player returns to 0.
        try {
            backup_server_count++;
            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0) {
                    nResumePosition = player.getCurrentPosition();
                }
            }
            Set_player_video_fallback(videoLists.get(backup_server_count), nResumeWindow, nResumePosition);


        } catch (Exception e) {
            backup_server_count = 0;
            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0) {
                    nResumePosition = player.getCurrentPosition();
                }

            }
            Set_player_video_fallback(videoLists.get(backup_server_count), nResumeWindow, nResumePosition);


        }


    }

    /**
     * Bridges Cast events to the UI: connect loads media through message 2, device selection
     * pauses local playback, and disconnect resumes it. Status updates drive the remote progress
     * bar.
     */
    private OnCastListener mCastListener = new OnCastListener() {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            Log.e("OnCastListener", "appStatus : " + appStatus);
            // Only the exact status "Now Casting", in any case, updates the label.
            if (appStatus != null && appStatus.equalsIgnoreCase("Now Casting")) {
                if (ModifiedMainMenuActivity.mCastManager != null) {

                    mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                }
            }
        }

        // Shows the remote panel and pauses the local player, keeping its position in
        // mnCastingPosition so the receiver and later resumption start there.
        @Override
        public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo info) {
            if (device == null) {
                return;
            }
            mRemoteMediaControl.setVisibility(View.VISIBLE);
            mRemoteMediaText.setText("Connecting to " + device.getFriendlyName());
            if (player != null) {
                mnCastingPosition = player.getCurrentPosition();
            }
            pausePlayer();
        }


        // Brings back the player view, hides every remote control and continues local playback
        // from the last receiver position.
        @Override
        public void onDisconnected() {
            Log.e("OnCastListener", "onDisconnected");
            playerView_search_record_result.setVisibility(View.VISIBLE);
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

            resumePlayer(mnCastingPosition);
        }

        // Only a success status changes the label; any other status is just logged.
        @Override
        public void onMediaLoadResult(int statusCode) {
            Log.e("OnCastListener", "onMediaLoadResult : " + statusCode);
            if (statusCode == CommonStatusCodes.SUCCESS) {

                if (ModifiedMainMenuActivity.mCastManager != null) {


                    mRemoteMediaText.setText("Casting to " + ModifiedMainMenuActivity.mCastManager.getDeviceName());
                }
                return;
            }
        }

        // Runs on each receiver status change. Loaded media that is not buffering marks the
        // session loaded. A duration of 0 or less hides the controls. Otherwise the controls are
        // shown if hidden, and the duration and labels are refreshed from the last known position.
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            try {
                if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaLoaded() && ModifiedMainMenuActivity.mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_BUFFERING) {
                    mbIsLoaded = true;
                    long nDuration = ModifiedMainMenuActivity.mCastManager.getMediaDuration();
                    if (nDuration <= 0) {
                        mRemoteMediaPlay.setVisibility(View.GONE);
                        mRemoteMediaRealPlay.setVisibility(View.GONE);
                        mRemoteBackwardSeek.setVisibility(View.GONE);
                        mRemoteBackwardSeekReal.setVisibility(View.GONE);
                        mRemoteForwardSeek.setVisibility(View.GONE);
                        mRemoteForwardSeekReal.setVisibility(View.GONE);
                        mRemoteMediaLayout.setVisibility(View.GONE);
                        mRemoteMediaProgress.setVisibility(View.GONE);
                    } else {
                        // The hide timer is restarted only when the controls were hidden, so
                        // repeated status updates do not keep them up forever.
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
                    }
                }
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
    };
}
