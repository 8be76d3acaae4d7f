/*
 * Plays one video-on-demand movie with an ExoPlayer HLS player, shows its details, and lists the
 * other movies of its category in a horizontal list that loads page by page. Picking a title asks
 * the server for its stream links. The first link plays, and after a player error the next link in
 * the list is tried from the same position. While a cast session is connected, the same URL is
 * loaded on the receiver, and a self-rescheduling handler polls the receiver to drive a custom
 * remote bar with 10-second jumps and scrubbing. Orientation changes toggle fullscreen, a downward
 * fling shrinks the view into a floating player, and network changes show an offline overlay or a
 * small blinking notice. Static fields carry the selected title and play flags to and from the
 * main menu activity and the subcategory fragments.
 */
package israel14.mobile.fragments.players;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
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
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.vod.VodMovieVideoPlayAdapter;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.menu.VodMainPageFragment;
import israel14.mobile.fragments.menu.vod.VodSubcategoryFragment;
import israel14.mobile.fragments.menu.vod.VodSubcategoryMoviesFragment;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.others.CustomTimeBarForPlayer;
import israel14.mobile.others.FloatingAnimationManager;
import israel14.mobile.others.RecyclerItemClickListener;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.CatListRequest;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.server.model.request.RatingRequest;
import israel14.mobile.service.ResetCacheService;
import israel14.mobile.tools.AnimationTools;
import israel14.mobile.tools.IsraelTvMediaRouteDialogFactory;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.tools.VibrationTools;
import israel14.mobile.utils.ConnectionChange;
import israel14.mobile.utils.ConnectivityReceiver;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;
import israel14.mobile.utils.NetworkUtil;
import israel14.mobile.utils.OnCastListener;
import israel14.mobile.utils.UiUtils;
import israel14.mobile.views.TimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static israel14.mobile.activities.ModifiedMainMenuActivity.isFloating;
import static israel14.mobile.activities.ModifiedMainMenuActivity.isPlaying;
import static israel14.mobile.activities.ModifiedMainMenuActivity.mCastManager;
import static israel14.mobile.activities.ModifiedMainMenuActivity.moviePlaying;

public class VodMovieVideoPlayFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity,
        VideoRendererEventListener, ConnectionChange, TimeBar.OnScrubListener, GestureDetector.OnGestureListener {
    /**
     * Details of the title to show when there is no shared subcategory list (favorites, search or
     * no arguments). setViewsFavorites copies them into currentMovie. fav_name is cleared again by
     * the close button and in onDestroy.
     */
    public static String fav_name = "", fav_pic = "", fav_year = "", fav_genre = "", fav_description = "", fav_created = "", fav_length = "", fav_star = "", fav_views = "";
    /**
     * Index into VodSubcategoryMoviesFragment.vodMovieVideoPlayList of the movie to start with,
     * read from the "pos" argument. It is reset to 0 when the view closes.
     */
    public static int position1;
    /**
     * movie_id is the id of the chosen title and is used to find and mark it in each loaded page.
     * isinfav holds "1" or "0" from the server and decides whether the favorites button adds or
     * removes.
     */
    public static String movie_id = "", isinfav = "";
    /**
     * The title whose details are on screen. It is static, so it survives this fragment and is
     * read again by GetMoviesList and updatingSmallPlayer.
     */
    public static SetgetMovies currentMovie;
    RelativeLayout framelayoutTopViewVodMovie, rootLayout;
    ImageView favoritesVodMovieVideoplay, channelIconVodMovieVideoplay, dragImageWhatsnewTvshowVideoplay;
    LinearLayout linearlayoutVodMovieVideoplayGooglecast, linearLayoutPagesVodMovie, linearLayoutFavoritesVodMovieVideoplay, containerLayout;
    public RelativeLayout playerViewVodMovieVideoplayLayout;
    private FrameLayout layConnectionState;
    View listWrapper, whiteMaskView, bgView;
    SharedPreferences logindetails;
    FloatingAnimationManager floatingAnimationManager;
    RecyclerView recyclerViewVodMovieVideoplay;
    public SimpleExoPlayerView playerViewVodMovieVideoplay;
    TextView channelnameVodMovieVideoplay, yearVodMovieVideoplay, durationVodMovieVideoplay, viewsVodMovieVideoplay, uploadDateVodMovieVideoplay,
            descriptionVodMovieVideoplay, genreVodMovieVideoplay, whatsnextVodMovieVideoplay, firstpageVodMovieVideoplay, lastpageVodMovieVideoplay, previousVodMovieVideoplay, nextVodMovieVideoplay;
    private TextView txtConnectionState;
    RatingBar ratingBarVodMovieVideoplay;
    LinearLayout linearlayoutVodMovieVideoplayClose;
    AppCompatSpinner spinnerPagenumberBottomVodMovieVideoplay;
    /**
     * Spinner labels, built once from totalpage in descending order. For 3 pages the entries are
     * for 3, 2 and 1.
     */
    ArrayList<String> pageNumberList;
    /**
     * Stream URLs from the "fulllinks" array of the load response, in server order. Index 0 plays
     * first, and backup_server_count indexes the link currently in use.
     */
    ArrayList<String> videoBackupLists;
    public Dialog mFullScreenDialog = null;
    VodMovieVideoPlayAdapter vodMovieVideoPlayAdapter;
    /**
     * Becomes true once the receiver reports loaded media that is not buffering. Each cast seek or
     * new load sets it back to false, so the poll does not overwrite the position until the next
     * status update.
     */
    public boolean mbIsLoaded = false;
    ProgressDialog pDialog = null;
    /**
     * Page count from the "totp" field. Page buttons and bLoadToEnd compare against it.
     */
    int totalpage = 0;
    int count = 1;
    StringBuilder videoplayurl;
    String vodid = "";
    /**
     * GLOBAL_PAGE is the page most recently requested. rate_position and running_position are
     * indexes of the selected list item. backup_server_count indexes videoBackupLists and is reset
     * to 0 whenever a new title is picked.
     */
    int GLOBAL_PAGE = 1, rate_position = 0, backup_server_count = 0, running_position = 0;
    /**
     * When true, the close button releases the player and finishes the activity. onCreateView sets
     * it to false, so by default close runs the shrink animation instead.
     */
    boolean isClosebtn = true;
    private boolean isAlreadySeen;
    /**
     * True while the list is being dragged or is settling. Item taps are ignored in that state so
     * that a scroll does not switch titles.
     */
    Boolean isScrolling = false;
    ArrayList<SetgetMovies> vodMovieVideoPlayList;
    /**
     * Set once the selected movie has been located in the loaded pages, so GetMoviesListPage stops
     * searching and re-marking items.
     */
    Boolean isfound = false;
    String category_movie_name = "";
    //For ExoPlayer
    private SimpleExoPlayer player;
    private boolean mExoPlayerFullscreen = false;
    private ImageButton mFullScreenButton;
    private View mCenterPlayerButton;
    private ProgressBar mCenterMediaLoading;
    private View mCenterPlayerRealButton;
    private View mBackwardSeekButton;
    private View mBackwardSeekRealButton;
    private View mForwardSeekButton;
    private View mForwardSeekRealButton;
    /**
     * Saved player window and position in ms; -1 means nothing is saved. They are updated on
     * pause, on network loss and by cast seeks, and read when a player is rebuilt.
     */
    private int nResumeWindow = -1;
    private long nResumePosition = -1;
    /**
     * Seconds already watched, as reported in "vodinfo" when the title was seen before.
     */
    private int seenPos;
    /**
     * Source of the last prepared stream. The no-argument setPlayerVideo returns at once while
     * this is null.
     */
    private MediaSource currentMediaSource = null;
    private Handler mHandler;
    private Timer mTimerForSmallConnection;
    private Handler mHandlerForSmallConnection;
    /**
     * Set by releaseResource. The player-building methods then return before creating a player, so
     * late server callbacks cannot start playback. onResume clears it.
     */
    private boolean mViewDestoried = false;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
    /**
     * Buffering rules and track selector are built once in onCreateView and handed to every new
     * player instance.
     */
    private LoadControl playerLoadControl;
    private TrackSelector playerTrackSelector = null;

    // For remote Media Control
    private RelativeLayout mRemoteMediaControl;
    private TextView mRemoteMediaText;
    private ImageView mRemoteMediaPlay;
    private View mRemoteMediaRealPlay;
    private ProgressBar mRemoteMediaLoading;
    private MediaRouteButton mRouteButton;
    /**
     * Cast description of the current URL, rebuilt by setCastPlayer and loaded on the receiver by
     * handler message 2.
     */
    private MediaInfo mCastingInfo;

    // For remote media progress display
    private CustomTimeBarForPlayer mRemoteMediaProgress;
    private TextView mTextLeftDuration;
    private TextView mTextTotalDuration;
    /**
     * Receiver media duration in ms. It is set only by status updates that report a positive
     * value, and refreshRemoteDuration uses it for the total label.
     */
    private long mnDuration = 0;
    /**
     * Last known receiver position in ms, taken from polls, seeks and the local player when a
     * device connects. onDisconnected resumes the local player from it.
     */
    private long mnCastingPosition = 0;
    /**
     * True from a cast seek until the scrub stops. While it is set, the 10-second auto-hide leaves
     * the remote controls visible.
     */
    private boolean mbIsSeeking = false;

    private static final long CLICK_TIME_INTERVAL = 500;
    /**
     * bPageLoading allows only one scroll-triggered page request at a time. bLoadToEnd is set once
     * the requested page is the last one, and it stops further scroll loads.
     */
    private boolean bPageLoading = false;
    private boolean bLoadToEnd = false;
    /**
     * Play state captured by releasePlayer and reapplied by the no-argument setPlayerVideo.
     */
    private boolean bShouldAutoPlay;
    private ScrollView layScrollview;
    private LinearLayout layDetail;
    private LinearLayout layList;
    /**
     * Collapsed description height in pixels and the line count that fits in it, both computed
     * once by scrollHeight.
     */
    private int description_height = 0, textlines = 0;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Last connection state shown by the small notice. showSmallNetworkStatus compares against it
     * so that repeated reports of the same state do nothing.
     */
    private boolean mLastConnectionStatus = true;

    private Activity activity;
    SettingManager settingManager;

    /**
     * Starts as connected. onCreateView overwrites this value with a real network check.
     */
    public VodMovieVideoPlayFragment() {
        mLastConnectionStatus = true;
    }

    /**
     * Keeps the host so getMainMenuActivity can cast it. That cast fails if the host is not a
     * ModifiedMainMenuActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * SettingManager supplies the language flag that picks the "name" or "ename" field of the
     * category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingManager = new SettingManager(getActivity());
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) activity;
    }

    /**
     * Builds every view and listener, chooses the starting title from the shared subcategory list
     * or from the static fav_* fields, configures buffering, and starts the cast poll loop. It
     * also requests audio focus. Server calls made here complete later, and their callbacks fill
     * the list and start the player.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.activity_vod_movie_videoplay, container, false);
        // False makes the close button run the shrink animation rather than finish the activity.
        isClosebtn = false;

        // Keeps the screen on while this window is visible. The flag is added on every view
        // creation and cleared in onDestroy.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every server request below reads the session id "sid" from these preferences.
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        mLastConnectionStatus = NetworkUtil.checkNetworkAvailable(getContext());

        // For GoogleCast Callbacks
        mRemoteMediaControl = layoutView.findViewById(R.id.media_route_control);
        // Taps on the remote overlay bring back the controls only after the receiver has reported
        // loaded media.
        mRemoteMediaControl.setOnClickListener(v -> {
            if (mbIsLoaded) {
                showRemoteMediaControl();
            }
        });
        mRemoteMediaText = layoutView.findViewById(R.id.media_route_text);
        mRemoteMediaPlay = layoutView.findViewById(R.id.media_route_play);
        mRemoteMediaRealPlay = layoutView.findViewById(R.id.media_route_real_play);
        mRemoteBackwardSeek = layoutView.findViewById(R.id.media_backward_seek);
        mRemoteBackwardSeekReal = layoutView.findViewById(R.id.media_backward_seek_real);
        mRemoteForwardSeek = layoutView.findViewById(R.id.media_forward_seek);
        mRemoteForwardSeekReal = layoutView.findViewById(R.id.media_forward_seek_real);
        mRemoteMediaLoading = layoutView.findViewById(R.id.media_route_loading);
        mRemoteMediaLayout = layoutView.findViewById(R.id.media_cast_progress);
        mTextLeftDuration = layoutView.findViewById(R.id.left_duration);
        mTextTotalDuration = layoutView.findViewById(R.id.total_duration);
        mRemoteMediaProgress = layoutView.findViewById(R.id.media_route_progress);
        mRemoteMediaProgress.addListener(this);
        mCloseBtnImage = layoutView.findViewById(R.id.close_button_vod_movie_videoplay);
        mRouteButton = layoutView.findViewById(R.id.media_route_button_vod_movie_videoplay);

        // While connected, tapping the route button opens the cast controller dialog. Its default
        // control area is hidden 100 ms later, after the dialog fragment exists, by
        // hideMediaRouteControllerDialogArt.
        mRouteButton.setOnClickListener(v -> {
            if (mCastManager != null && mCastManager.isConnected()) {
                mMediaRouteButtonHandler.postDelayed(hideMediaRouteControllerDialogArt, 100);
            }
        });
        // Custom dialog factory for the route button's chooser and controller dialogs.
        mRouteButton.setDialogFactory(new IsraelTvMediaRouteDialogFactory());

        // Selected means the play control shows the playing state.
        mRemoteMediaPlay.setSelected(true);
        // The cast listener added here is removed in releaseResource. Without a cast manager, none
        // of the remote buttons get click handlers.
        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(mRouteButton);
            mCastManager.addVideoCastConsumer(mCastListener);
            if (mCastManager.isConnected()) {
                mRemoteMediaControl.setVisibility(View.VISIBLE);
                mRemoteMediaProgress.setPosition(0);
            }

            // Each tap restarts the 10-second auto-hide, then pauses or plays the receiver
            // according to its current state. Connection errors are only logged.
            mRemoteMediaRealPlay.setOnClickListener(v -> {
                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);

                try {
                    if (mCastManager.isRemoteMediaPlaying()) {
                        mCastManager.pause();
                        mRemoteMediaPlay.setSelected(false);
                    } else {
                        mCastManager.play();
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

            //For rewinding 10s on cast
            mRemoteBackwardSeekReal.setOnClickListener(v -> {
                if (mCastManager == null)
                    return;

                // Any press restarts the 10-second auto-hide. mbIs10Clicking makes the next poll
                // swap the buttons for a spinner while the receiver settles.
                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                //Show rewind on cast
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteBackwardSeek);
                VibrationTools.vibrateClick(getActivity());

                try {
                    mbIsLoaded = false;
                    long nPosition = mCastManager.getCurrentMediaPosition();

                    // Clamps at the start. At 7,500 ms the target is 0; at 25,000 ms it is 15,000
                    // ms.
                    if (nPosition < 10000)
                        nPosition = 0;
                    else
                        nPosition -= 10000;//seek 10s back

                    mCastManager.seek((int) nPosition);
                    mCastManager.seek((int) nPosition);

                    // The target becomes the resume point, so a disconnect resumes the local
                    // player where the receiver was sent.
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

            //For forward 10s on Cast
            mRemoteForwardSeekReal.setOnClickListener(v -> {
                if (mCastManager == null)
                    return;

                mHideRemoteHandler.removeCallbacks(hideRemoteMediaControlAction);
                mHideRemoteHandler.postDelayed(hideRemoteMediaControlAction, 10000);
                //Show forward on cast
                mbIs10Clicking = true;
                AnimationTools.shakeView(mRemoteForwardSeek);

                VibrationTools.vibrateClick(getActivity());
                try {
                    mbIsLoaded = false;
                    long nPosition = mCastManager.getCurrentMediaPosition();
                    // Clamps at the end. With a 600,000 ms duration, 595,000 + 10,000 becomes
                    // 600,000.
                    nPosition += 10000;//seek 10s forward
                    if (nPosition >= mCastManager.getMediaDuration()) {
                        nPosition = mCastManager.getMediaDuration();
                    }

                    mCastManager.seek((int) nPosition);
                    mCastManager.seek((int) nPosition);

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

        // The views passed to FloatingAnimationManager for the shrink animation are looked up from
        // here on.
        dragImageWhatsnewTvshowVideoplay = layoutView.findViewById(R.id.drag_image_whatsnew_tvshow_videoplay);
        rootLayout = layoutView.findViewById(R.id.root_layout);
        containerLayout = layoutView.findViewById(R.id.container_layout);
        bgView = layoutView.findViewById(R.id.bg_view);
        whiteMaskView = layoutView.findViewById(R.id.white_mask_view);

        listWrapper = layoutView.findViewById(R.id.list_wrapper);
        framelayoutTopViewVodMovie = layoutView.findViewById(R.id.framelayout_top_view_vod_movie);
        playerViewVodMovieVideoplay = layoutView.findViewById(R.id.playerView_vod_movie_videoplay);
        playerViewVodMovieVideoplayLayout = layoutView.findViewById(R.id.playerView_vod_movie_videoplay_layout);
        // The small connection notice and its text sit inside the player view's own layout, not in
        // the fragment root.
        layConnectionState = playerViewVodMovieVideoplay.findViewById(R.id.exo_overlay_small);
        txtConnectionState = playerViewVodMovieVideoplay.findViewById(R.id.connection_lost_live_record_tvshow_play_small);
        favoritesVodMovieVideoplay = layoutView.findViewById(R.id.favorites_vod_movie_videoplay);
        channelnameVodMovieVideoplay = layoutView.findViewById(R.id.channelname_vod_movie_videoplay);
        yearVodMovieVideoplay = layoutView.findViewById(R.id.year_vod_movie_videoplay);
        durationVodMovieVideoplay = layoutView.findViewById(R.id.duration_vod_movie_videoplay);
        viewsVodMovieVideoplay = layoutView.findViewById(R.id.views_vod_movie_videoplay);
        // The views count stays hidden, although the setViews methods still fill its text.
        viewsVodMovieVideoplay.setVisibility(View.GONE);
        uploadDateVodMovieVideoplay = layoutView.findViewById(R.id.upload_date_vod_movie_videoplay);
        channelIconVodMovieVideoplay = layoutView.findViewById(R.id.channel_icon_vod_movie_videoplay);
        descriptionVodMovieVideoplay = layoutView.findViewById(R.id.description_vod_movie_videoplay);
        genreVodMovieVideoplay = layoutView.findViewById(R.id.genre_vod_movie_videoplay);
        ratingBarVodMovieVideoplay = layoutView.findViewById(R.id.ratingBar_vod_movie_videoplay);
        recyclerViewVodMovieVideoplay = layoutView.findViewById(R.id.recycler_view_vod_movie_videoplay);
        whatsnextVodMovieVideoplay = layoutView.findViewById(R.id.whatsnext_vod_movie_videoplay);
        linearlayoutVodMovieVideoplayClose = layoutView.findViewById(R.id.linearlayout_vod_movie_videoplay_close);
        linearlayoutVodMovieVideoplayGooglecast = layoutView.findViewById(R.id.linearlayout_vod_movie_videoplay_googlecast);
        linearLayoutFavoritesVodMovieVideoplay = layoutView.findViewById(R.id.linear_layout_favorites_vod_movie_videoplay);
        linearLayoutPagesVodMovie = layoutView.findViewById(R.id.linear_layout_pages_vod_movie);
        firstpageVodMovieVideoplay = layoutView.findViewById(R.id.firstpage_vod_movie_videoplay);
        lastpageVodMovieVideoplay = layoutView.findViewById(R.id.lastpage_vod_movie_videoplay);
        previousVodMovieVideoplay = layoutView.findViewById(R.id.previous_vod_movie_videoplay);
        nextVodMovieVideoplay = layoutView.findViewById(R.id.next_vod_movie_videoplay);
        spinnerPagenumberBottomVodMovieVideoplay = layoutView.findViewById(R.id.spinner_pagenumber_bottom_vod_movie_videoplay);

        // One object serves as both touch and selection listener, so only selections that follow a
        // touch load a page.
        SpinnerInteractionListener_PageNumberList listener = new SpinnerInteractionListener_PageNumberList();
        spinnerPagenumberBottomVodMovieVideoplay.setOnTouchListener(listener);
        spinnerPagenumberBottomVodMovieVideoplay.setOnItemSelectedListener(listener);

        // Reverse layout puts item 0 at the right end of the horizontal list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setReverseLayout(true);
        recyclerViewVodMovieVideoplay.setLayoutManager(layoutManager);

        linearLayoutPagesVodMovie.setVisibility(View.GONE);
        vodMovieVideoPlayList = new ArrayList<>();
        pageNumberList = new ArrayList<>();

        // "pos" selects which entry of the shared subcategory list starts playing.
        if (getArguments() != null && getArguments().containsKey("pos")) {
            position1 = getArguments().getInt("pos");
        }

        // Shared list available: item position1 is marked selected, its details are shown and its
        // stream is requested. The local copy is then cleared and refilled from page 1 by
        // GetMoviesListPage. position1 must be a valid index into the shared list.
        if (VodSubcategoryMoviesFragment.vodMovieVideoPlayList.size() > 0) {
            for (int i = 0; i < VodSubcategoryMoviesFragment.vodMovieVideoPlayList.size(); i++) {
                if (i == position1) {
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(i).setIsselected("true");
                } else {
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(i).setIsselected("false");
                }
            }
            vodMovieVideoPlayList.addAll(VodSubcategoryMoviesFragment.vodMovieVideoPlayList);

            vodMovieVideoPlayAdapter = new VodMovieVideoPlayAdapter(vodMovieVideoPlayList, getContext());
            recyclerViewVodMovieVideoplay.setAdapter(vodMovieVideoPlayAdapter);
            whatsnextVodMovieVideoplay.setText(getString(R.string.more_in) + " " + VodSubcategoryMoviesFragment.categoryMovieName);

            vodid = VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position1).getMovies_id();
            currentMovie = VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position1);
            PlayMovie(VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position1).getMovies_id());
            setViews(position1);
            rate_position = position1;
            running_position = position1;

            movie_id = VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position1).getMovies_id();
            backup_server_count = 0;
            vodMovieVideoPlayList.clear();
            GetMoviesListPage("1");
        } else {
            if (getArguments() != null && getArguments().containsKey("type")) {
                String type = getArguments().getString("type");
                if (type.equals("favorites")) {
                    setViewsFavorites();
                    PlayMovie(movie_id);
                    vodid = movie_id;
                } else if (type.equals("search")) {
                    setViewsFavorites();
                    PlayMovie(movie_id);
                    vodid = movie_id;
                }
            } else {
                setViewsFavorites();
                PlayMovie(movie_id);
                vodid = movie_id;
            }
            vodMovieVideoPlayList.clear();
            GetMoviesList("1");
        }


        // The floating manager is built on the first layout pass. The null check stops later
        // passes from building another, though the listener stays registered. The manager is also
        // handed to the activity.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (floatingAnimationManager == null) {
                floatingAnimationManager = new FloatingAnimationManager(getContext(), rootLayout, framelayoutTopViewVodMovie, playerViewVodMovieVideoplay, playerViewVodMovieVideoplayLayout, dragImageWhatsnewTvshowVideoplay, listWrapper, containerLayout, bgView, whiteMaskView);
                // Runs when the floating view opens back to full size. It syncs the remote play
                // icon with the receiver and re-enables orientation tracking, which a
                // fling-to-close disables.
                floatingAnimationManager.openedListener = () -> {
                    try {
                        if (mCastManager != null && mCastManager.isRemoteMediaPlaying()) {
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
                getMainMenuActivity().setTempFloatingManager(floatingAnimationManager);
            }
        });

        // This fragment's own gesture methods, at the end of the class, handle touches on the
        // player and top frame.
        gestureDetector = new GestureDetector(getActivity(), this);

        // Detector for the remote overlay: a tap shows the controls, and a downward fling shrinks
        // the view just as on the local player.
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
                // A fling counts when it travels more than 80 px downward at over 200 px/s
                // vertical speed. For example, 120 px at 300 px/s shrinks the view, but only
                // outside fullscreen.
                if ((e2.getY() - e1.getY()) > 80 && Math.abs(velocityY) > 200) {
                    if (!mExoPlayerFullscreen) {
                        //So we change the orientation to Orientation=portrait
                        floatingAnimationManager.startExpressCloseAnimation();
                        if (mOrientationEventListener != null)
                            mOrientationEventListener.disable();
                        getMainMenuActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                return false;
            }
        });

        // Returning false lets the player view still handle the touch itself (its controller). The
        // top frame returns true and consumes touches.
        playerViewVodMovieVideoplay.setOnTouchListener((view, motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            return false;
        });

        mRemoteMediaControl.setOnTouchListener((view, motionEvent) -> {
            remoteControlGestureDetector.onTouchEvent(motionEvent);
            return true;
        });

        framelayoutTopViewVodMovie.setOnTouchListener((view, motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            return true;
        });

        // A tap first reports the current title's position in whole seconds while vodid still
        // holds the old id; 95,400 ms is sent as "95". It then switches to the tapped title.
        recyclerViewVodMovieVideoplay.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerViewVodMovieVideoplay, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (player != null) {
                    String pid = vodid;
                    String cTime = String.valueOf(player.getCurrentPosition() / 1000);
                    ServerApi.Reminder.setVodTime(getContext(), logindetails.getString("sid", ""), pid, cTime, response -> Log.i("DevoloTIMER", cTime + " - " + pid + " :setVodTime: " + response));
                }
                // A negative index means the touch hit no item, so only the position report is
                // sent.
                if (position < 0)
                    return;

                // Taps during a scroll are ignored so that flicking the list does not change
                // titles.
                if (!isScrolling) {
                    vodMovieVideoPlayAdapter.position = position;
                    backup_server_count = 0;
                    isinfav = vodMovieVideoPlayList.get(position).getMovies_isinfav();
                    running_position = position;
                    rate_position = position;

                    // Details and currentMovie are updated before the stream request, so the
                    // floating player and later page loads see the new title.
                    setViewsLocal(position);

                    vodid = vodMovieVideoPlayList.get(position).getMovies_id();
                    movie_id = vodMovieVideoPlayList.get(position).getMovies_id();
                    PlayMovie(vodMovieVideoPlayList.get(position).getMovies_id());

                    // Exactly one item is marked selected.
                    for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                        if (i == position) {
                            vodMovieVideoPlayList.get(i).setIsselected("true");
                        } else {
                            vodMovieVideoPlayList.get(i).setIsselected("false");
                        }
                    }
                    vodMovieVideoPlayAdapter.notifyDataSetChanged();

                    // A description expanded for the previous title is collapsed back to the
                    // height measured by scrollHeight.
                    descriptionVodMovieVideoplay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, description_height));
                    descriptionVodMovieVideoplay.setMaxLines(textlines);
                    // Refreshes the remote controls and resets the elapsed label to 00:00 for the
                    // new title.
                    showRemotePlayer();
                    System.gc();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // When isClosebtn is true, the close button tears everything down and finishes the
        // activity. Otherwise it runs the shrink animation.
        linearlayoutVodMovieVideoplayClose.setOnClickListener(view -> {
            if (isClosebtn) {
                releaseResource();
                getActivity().finish();
                return;
            } else {
                // If the animation does not start, fav_name and position1 are left as they are.
                if (!floatingAnimationManager.startExpressCloseAnimation()) {
                    return;
                }
            }
            fav_name = "";
            position1 = 0;
        });

        // Only "0" means the title is not a favorite. Any other value leads to removal.
        linearLayoutFavoritesVodMovieVideoplay.setOnClickListener(view -> {
            if (isinfav.equalsIgnoreCase("0")) {
                AddFavorites();
            } else {
                RemoveFavorites();
            }
        });

        // Tapping the collapsed description expands it to wrap content, up to 30 lines, but only
        // when the text fills the visible lines. Tapping again collapses it. With a height of 300
        // px and a line height of 40 px, at least 7 lines are needed to expand.
        descriptionVodMovieVideoplay.setOnClickListener(v -> {
            if (descriptionVodMovieVideoplay.getLayoutParams().height == description_height) {
                if (descriptionVodMovieVideoplay.getLineCount() >= description_height / descriptionVodMovieVideoplay.getLineHeight()) {
                    descriptionVodMovieVideoplay.setMaxLines(30);
                    descriptionVodMovieVideoplay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                descriptionVodMovieVideoplay.setMaxLines(textlines);
                descriptionVodMovieVideoplay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, description_height));
            }
        });

        // Only ratings set by the user are sent. setRating calls from the setViews methods do not
        // post a rating.
        ratingBarVodMovieVideoplay.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                Rate(String.valueOf(ratingBar.getRating()));
            }
        });

        // Requests page totalpage and selects spinner index totalpage - 1. The result is appended
        // to the list. setSelection does not reload here, because the spinner listener acts only
        // after a touch.
        firstpageVodMovieVideoplay.setOnClickListener(v -> {
            GetMoviesListPage(String.valueOf(totalpage));
            GLOBAL_PAGE = totalpage;
            spinnerPagenumberBottomVodMovieVideoplay.setSelection(GLOBAL_PAGE - 1);
            firstpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
            previousVodMovieVideoplay.setVisibility(View.INVISIBLE);
            lastpageVodMovieVideoplay.setVisibility(View.VISIBLE);
            nextVodMovieVideoplay.setVisibility(View.VISIBLE);
        });

        // Requests page 1 and selects spinner index 0, flipping which pair of page buttons is
        // visible.
        lastpageVodMovieVideoplay.setOnClickListener(v -> {
            GetMoviesListPage("1");
            GLOBAL_PAGE = 1;
            spinnerPagenumberBottomVodMovieVideoplay.setSelection(0);
            firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
            previousVodMovieVideoplay.setVisibility(View.VISIBLE);
            lastpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
            nextVodMovieVideoplay.setVisibility(View.INVISIBLE);
        });

        // Moves GLOBAL_PAGE one page down. Example: at page 3 it loads page 2. On reaching page 1
        // it hides next and last; at page 1 it only changes button visibility.
        nextVodMovieVideoplay.setOnClickListener(v -> {
            if (GLOBAL_PAGE == 1) {
                previousVodMovieVideoplay.setVisibility(View.VISIBLE);
                firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                lastpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
                nextVodMovieVideoplay.setVisibility(View.INVISIBLE);
            } else {
                GLOBAL_PAGE--;
                GetMoviesListPage(String.valueOf(GLOBAL_PAGE));
                spinnerPagenumberBottomVodMovieVideoplay.setSelection(GLOBAL_PAGE - 1);
                previousVodMovieVideoplay.setVisibility(View.VISIBLE);
                firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                if (GLOBAL_PAGE == 1) {
                    previousVodMovieVideoplay.setVisibility(View.VISIBLE);
                    firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    lastpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
                    nextVodMovieVideoplay.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Moves GLOBAL_PAGE one page up until totalpage. Example: with 4 pages at page 3 it loads
        // page 4 and hides first and previous.
        previousVodMovieVideoplay.setOnClickListener(v -> {
            if (GLOBAL_PAGE == totalpage) {
                nextVodMovieVideoplay.setVisibility(View.VISIBLE);
                lastpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                firstpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
                previousVodMovieVideoplay.setVisibility(View.INVISIBLE);
            } else {
                GLOBAL_PAGE++;
                GetMoviesListPage(String.valueOf(GLOBAL_PAGE));
                spinnerPagenumberBottomVodMovieVideoplay.setSelection(GLOBAL_PAGE - 1);
                lastpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                nextVodMovieVideoplay.setVisibility(View.VISIBLE);
                if (GLOBAL_PAGE == totalpage) {
                    nextVodMovieVideoplay.setVisibility(View.VISIBLE);
                    lastpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    firstpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
                    previousVodMovieVideoplay.setVisibility(View.INVISIBLE);
                }
            }
        });


        // The listener is only built here; onResume enables it.
        initOrientation();

        // An empty listener makes the icon clickable, so its taps are consumed and do nothing.
        channelIconVodMovieVideoplay.setOnClickListener(v -> {
        });

        // Adaptive track selection driven by a bandwidth meter, shared by every player built
        // later.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        playerTrackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        // Keeps the minimum buffer above the buffer needed to start playback. A stored min of
        // 2,000 with a playback buffer of 2,500 gives 2,501; a stored min of 5,000 stays 5,000.
        // The maximum buffer is 50,000 ms.
        int nStoredMinBufferMs = Constant.getEXOMinBufferMS(logindetails);
        int nPlaybackBufferMs = Constant.getEXOPlaybackBufferMS(logindetails);
        int nMinBufferMs = (nStoredMinBufferMs > nPlaybackBufferMs ? nStoredMinBufferMs : nPlaybackBufferMs + 1);
        playerLoadControl =
                new DefaultLoadControl(
                        new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                        nMinBufferMs, 50000, nPlaybackBufferMs, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES, true);

        playerViewVodMovieVideoplay.setUseController(true);
        // Message 1 is a self-rescheduling poll. Each pass sends message 1 again at its end,
        // 1000 ms later or 2000 ms later in the seek branch, so the loop runs until onDestroy
        // removes pending messages 1 and 2. Message 2 loads the current title on a newly connected
        // receiver.
        mHandler = new Handler(message -> {
            // Position poll, which only runs after the receiver has reported loaded media.
            if (message.what == 1) {
                if (mbIsLoaded) {
                    try {
                        // The receiver position is copied into the progress bar, the labels and
                        // the resume point only while the bar is shown and the receiver is
                        // connected and playing.
                        if (mRemoteMediaProgress.getVisibility() == View.VISIBLE && mCastManager != null && mCastManager.isConnected()
                                && mCastManager.isRemoteMediaPlaying()) {
                            mnCastingPosition = mCastManager.getCurrentMediaPosition();
                            nResumePosition = mnCastingPosition;
                            mRemoteMediaProgress.setPosition(mnCastingPosition);
                            mRemoteMediaProgress.refresh();
                            refreshRemoteDuration(mnCastingPosition);
                        }
                    } catch (TransientNetworkDisconnectionException e1) {
                        e1.printStackTrace();
                    } catch (NoConnectionException e1) {
                        e1.printStackTrace();
                    }
                }

                // After a 10 s jump the buttons are swapped for the spinner 350 ms later, and
                // polling resumes only after 2000 ms, through a delayed message 1 that onDestroy
                // removes like the others.
                if (mbIs10Clicking) {
                    //Show the loading icon while the cast seek settles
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
                    // Outside a 10-second jump, this shows the spinner while the receiver is
                    // disconnected or buffering, and shows the buttons again once it is ready. The
                    // visibility checks make each swap happen once.
                    if (mCastManager != null) {
                        if (!mCastManager.isConnected() || mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING) {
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
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (message.what == 2) {
                if (mCastManager != null)
                    mRemoteMediaText.setText("Connected to " + mCastManager.getDeviceName());
                try {
                    mnCastingPosition = 0;
                    if (player != null) {
                        mnCastingPosition = player.getCurrentPosition();
                    }
                    mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            }

            return false;
        });
        // The first poll runs immediately; each pass then schedules the next one.
        mHandler.sendEmptyMessage(1);

        // One-shot pre-draw listener: it removes itself, so scrollHeight measures the bottom area
        // once, after sizes are known.
        layoutView.findViewById(R.id.framelayout_bottom_view).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                layoutView.findViewById(R.id.framelayout_bottom_view).getViewTreeObserver().removeOnPreDrawListener(this);
                scrollHeight();
                return true;
            }
        });
        recyclerViewVodMovieVideoplay.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // A page is requested once the last visible item is within 3 of the end. With 20
                // items, reaching index 17 loads the next page, unless a load is running or the
                // last page has been reached.
                if (layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + 3)) {
                    if (!bPageLoading && !bLoadToEnd) {
                        bPageLoading = true;
                        GLOBAL_PAGE++;
                        GetMoviesListPage(String.valueOf(GLOBAL_PAGE));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle, dragging or settling, marks the list as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }
            }
        });

        // On a first creation currentMediaSource is null and setPlayerVideo returns at once. When
        // this instance already held a source, it is replayed, and a saved position restarts the
        // stream in use, or the first link if that index fails.
        if (player == null) {
            setPlayerVideo();
            if (nResumePosition > 0) {
                if (backup_server_count > 0) {
                    try {
                        setPlayerVideoToPostion(Uri.parse(videoBackupLists.get(backup_server_count)), nResumePosition);
                    } catch (Exception e) {
                        setPlayerVideoToPostion(Uri.parse(videoBackupLists.get(0)), nResumePosition);
                    }
                } else {
                    setPlayerVideoToPostion(Uri.parse(videoBackupLists.get(0)), nResumePosition);
                }
            }
        }

        // Focus listener for the music stream. onDestroy gives the focus back.
        AudioManager am = (AudioManager) getMainMenuActivity().getSystemService(Context.AUDIO_SERVICE);
        // Losing focus, whether transient or permanent, pauses; regaining it resumes. Ducking
        // requests reach no case and are ignored. onDestroy gives the focus back.
        mAudioFocusListener = focusChange -> {
            Log.i("DevoloAudioFocus", "requestAudioFocus: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resume playback
                    playPlayer();
                    break;
            }
        };
        am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return layoutView;
    }

    /**
     * Resumes local playback when audio focus comes back. Does nothing without a player.
     */
    private void playPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Builds the orientation listener. It does nothing while floating or when the angle is unknown
     * (negative). isLand and isPort make each landscape or portrait transition open or close
     * fullscreen only once.
     */
    private void initOrientation() {
        mOrientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (isFloating)
                    return;

                if (orientation < 0) {
                    return;
                }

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
    }

    /**
     * Posts the user's star rating for vodid. Any response containing the character "1" counts as
     * accepted, and every other non-error reply shows the "cannot rate again" message.
     */
    void Rate(String tostar) {
        RatingRequest request = new RatingRequest();
        request.sid = logindetails.getString("sid", "");
        request.tostar = tostar;
        request.vodid = vodid;
        ServerApi.General.rating(getActivity(), request, result -> {
            // The three fixed error replies below map to toasts, the same way in every server
            // callback of this class. Any other text is treated as the response body.
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                try {
                    if (result.contains("1")) {
                        Toast.makeText(getContext(), getString(R.string.thanks_for_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.unable_to_rate_again), Toast.LENGTH_SHORT).show();
                    }
                    vodMovieVideoPlayAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds vodid as a favorite (stfor "2", act "1"). A reply that is not one of the error codes
     * counts as success: the star turns yellow, isinfav becomes "1" and the shared favorites flag
     * is set.
     */
    void AddFavorites() {

        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "2";
        request.act = "1";
        request.ch = "";
        request.dateTime = "";
        request.vodid = vodid;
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
                    // The parsed JSON is not used further. A parse failure is only logged and
                    // still counts as success.
                    JSONObject json = new JSONObject();
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getActivity(), getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                    VodMainPageFragment.favorites_flag_vodmainpage = "true";
                    favoritesVodMovieVideoplay.setImageDrawable(getResources().getDrawable(R.drawable.start_yellow));
                    isinfav = "1";
                }
            }
        });
    }

    /**
     * Removes vodid from favorites with act "11", sending AllChannelsFragment.channel_id as ch. On
     * a non-error reply the star turns white and isinfav becomes "0".
     */
    void RemoveFavorites() {

        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "2";
        request.act = "11";
        request.ch = AllChannelsFragment.channel_id;
        request.dateTime = "";
        request.vodid = vodid;
        ServerApi.General.favoriteCall(getActivity(), request, result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity(), getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                VodMainPageFragment.favorites_flag_vodmainpage = "true";
                favoritesVodMovieVideoplay.setImageDrawable(getResources().getDrawable(R.drawable.start_white));
                isinfav = "0";
            }
        });
    }

    /**
     * Requests the stream links and info for a title id with the session id and device UUID. On
     * success the first link starts from 0, and an earlier viewing leads to a resume prompt. The
     * error codes "101", "999", "998", "58403" and "997" each clear the list selection and show a
     * popup, and "99" logs out.
     */
    void PlayMovie(String id) {
        ServerApi.General.loadVod(getActivity(), logindetails.getString("sid", ""), id, Constant.getDeviceUUID(getContext()), result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stays empty when the response lacks "error" and "errorcode". Then no links are
                // read, the success branch finds an empty list, and nothing plays.
                String error = "";
                String path;
                videoplayurl = new StringBuilder();
                videoBackupLists = new ArrayList<>();
                System.out.println("Vod Movie Videoplay response ----------------" + json.toString());
                boolean hasStatus = true;
                try {
                    error = json.getString("error");

                } catch (Exception e) {
                    try {
                        error = json.getString("errorcode");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        hasStatus = false;
                    }
                }
                // Links and movie info are only read when the response carries a status code
                if (hasStatus) {
                    try {
                        // Each entry of "fulllinks" is an array whose first element is a URL.
                        // [["u1", ...], ["u2", ...]] gives u1 then u2.
                        JSONArray jsonArray = json.getJSONArray("fulllinks");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONArray link = jsonArray.getJSONArray(j);
                            path = link.get(0).toString();
                            videoBackupLists.add(path);
                        }

                        JSONObject jsonObject = json.getJSONObject("vodinfo");
                        isAlreadySeen = jsonObject.optBoolean("isAlreadySeen");
                        seenPos = jsonObject.optInt("position");
                        // optString supplies "0" when the flag is missing, but the getString below
                        // then throws, so the star icon keeps its previous look.
                        isinfav = jsonObject.optString("isinfav", "0");

                        if (jsonObject.getString("isinfav").equalsIgnoreCase("1")) {
                            favoritesVodMovieVideoplay.setImageDrawable(getResources().getDrawable(R.drawable.start_yellow));
                        } else {
                            favoritesVodMovieVideoplay.setImageDrawable(getResources().getDrawable(R.drawable.start_white));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each account-state code clears the list selection before showing its popup, so
                // no item appears selected for a title that cannot play.
                if (error.equalsIgnoreCase("101")) {
                    for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                        vodMovieVideoPlayList.get(i).setIsselected("false");
                    }
                    if (vodMovieVideoPlayAdapter != null)
                        vodMovieVideoPlayAdapter.notifyDataSetChanged();
                    System.gc();
                    Constant.showPopup_Error_basic_package(getActivity());
                } else if (error.equalsIgnoreCase("999")) {
                    for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                        vodMovieVideoPlayList.get(i).setIsselected("false");
                    }
                    if (vodMovieVideoPlayAdapter != null)
                        vodMovieVideoPlayAdapter.notifyDataSetChanged();
                    System.gc();
                    Constant.showPopup_Error_expire_package(getActivity());
                } else if (error.equalsIgnoreCase("998")) {
                    for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                        vodMovieVideoPlayList.get(i).setIsselected("false");
                    }
                    if (vodMovieVideoPlayAdapter != null)
                        vodMovieVideoPlayAdapter.notifyDataSetChanged();
                    System.gc();
                    try {
                        // The freeze popup shows the "endtime" value formatted by
                        // Constant.getUnixDate. If that field is missing, no popup is shown.
                        Constant.showPopup_Error_freeze_package(getActivity(), Constant.getUnixDate(json.getString("endtime")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error.equalsIgnoreCase("58403")) {
                    for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                        vodMovieVideoPlayList.get(i).setIsselected("false");
                    }
                    if (vodMovieVideoPlayAdapter != null)
                        vodMovieVideoPlayAdapter.notifyDataSetChanged();
                    System.gc();
                    Constant.showPopup_Error_vpn_message(getActivity());
                } else if (error.equalsIgnoreCase("997")) {
                    for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                        vodMovieVideoPlayList.get(i).setIsselected("false");
                    }
                    if (vodMovieVideoPlayAdapter != null)
                        vodMovieVideoPlayAdapter.notifyDataSetChanged();
                    System.gc();
                    Constant.showPopup_Error_suspended(getActivity());
                } else if (error.equalsIgnoreCase("99")) {
                    // commit writes the cleared login data synchronously before the login screen
                    // starts. The flags replace the whole task.
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // The first link always plays, whatever backup_server_count holds, and the
                    // resume position is zeroed so the previous title's position is not carried
                    // over.
                    if (videoBackupLists.size() > 0) {
                        nResumePosition = 0;
                        setPlayerVideo(Uri.parse(videoBackupLists.get(0)));
                    }

                    // 1.5 s after the new player is built, a stored position is applied. seenPos
                    // 600 becomes 600,000 ms; it is used only if nonzero and below the duration,
                    // and then the player seeks, pauses and asks the user.
                    if (isAlreadySeen) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (player != null) {
                                Log.i("DevoloTIMER", "showDialogTimer: " + seenPos);
                                long seenPosMillis = seenPos * 1000;
                                // An unknown duration is C.TIME_UNSET, a negative value, so the
                                // prompt is skipped if the stream is not yet ready.
                                if (seenPosMillis != 0 && seenPosMillis < player.getDuration()) {
                                    Log.i("DevoloTIMER", "seek TO");
                                    player.seekTo(seenPosMillis);
                                    player.setPlayWhenReady(false);
                                    showDialogTimer(player.getDuration(), seenPosMillis);
                                }
                            }
                        }, 1500);
                    }

                }
            }
        });
    }

    /**
     * Offers restart, continue or exit. Both values reach the dialog in whole seconds: 5,400,000
     * ms becomes 5400.
     */
    private void showDialogTimer(long duration, long position) {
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
        }, (int) duration / 1000, (int) position / 1000);
        dialog.show();
    }

    /**
     * Loads page 1 of the category and rebuilds the list adapter. This is used when there is no
     * shared subcategory list. It sets the page count and the spinner, and marks the title on
     * screen by id. currentMovie must be non-null, which setViewsFavorites guarantees beforehand.
     */
    void GetMoviesList(String page) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.page = page;
        ServerApi.General.getCatList(getActivity(), request, result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("Vod Movie Videoplay List response ----------------" + json.toString());
                // Resets GLOBAL_PAGE to 1 before parsing, even if parsing then fails.
                GLOBAL_PAGE = 1;
                try {
                    JSONObject jsonObjectresults = json.getJSONObject("results");
                    JSONObject jsonObjectCate = jsonObjectresults.getJSONObject("cate");
                    // The Hebrew setting picks the "name" field, otherwise "ename".
                    boolean isHeb = settingManager.isHeb();
                    try {
                        if (isHeb) {
                            category_movie_name = jsonObjectCate.getString("name");
                        } else {
                            category_movie_name = jsonObjectCate.getString("ename");
                        }
                    } catch (JSONException e) {
                        // category name may be missing; keep the previous one
                    }
                    JSONObject jsonObjectSubShows = jsonObjectresults.getJSONObject("subshows");
                    // A non-numeric "totp" throws into the outer catch, and then no items are
                    // added.
                    totalpage = Integer.parseInt(jsonObjectSubShows.getString("totp"));

                    JSONArray jsonArray = jsonObjectSubShows.getJSONArray("vodms");
                    // Each item parses on its own. An item missing "id", "year", "name",
                    // "description", "created", "showpic" or "isinfav" is skipped, while missing
                    // optional fields get defaults, such as "0.0" for stars.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        try {
                            JSONObject jsonObjectVodms = jsonArray.getJSONObject(j);
                            SetgetMovies setgetMovies = new SetgetMovies();

                            setgetMovies.isAlreadySeen(jsonObjectVodms.optBoolean("isAlreadySeen"));
                            setgetMovies.seenPos(jsonObjectVodms.optInt("position"));
                            setgetMovies.setMovies_id(jsonObjectVodms.getString("id"));
                            setgetMovies.setMovies_year(jsonObjectVodms.getString("year"));
                            try {
                                setgetMovies.setMovies_genre(jsonObjectVodms.getString("genre"));
                            } catch (Exception ex) {
                                setgetMovies.setMovies_genre(getString(R.string.info_not_available));
                            }
                            setgetMovies.setMovies_name(jsonObjectVodms.getString("name"));
                            setgetMovies.setMovies_description(jsonObjectVodms.getString("description"));
                            setgetMovies.setCreated(jsonObjectVodms.getString("created"));

                            try {
                                setgetMovies.setEname(jsonObjectVodms.getString("ename"));
                            } catch (Exception ex) {
                                setgetMovies.setEname("");
                            }

                            try {
                                setgetMovies.setViews(jsonObjectVodms.getString("views"));
                            } catch (Exception ex) {
                                setgetMovies.setViews("");
                            }
                            try {
                                setgetMovies.setMovies_length(jsonObjectVodms.getString("length"));
                            } catch (Exception ex) {
                                setgetMovies.setMovies_length("");
                            }
                            try {
                                setgetMovies.setMovies_stars(jsonObjectVodms.getString("stars"));
                            } catch (Exception ex) {
                                setgetMovies.setMovies_stars("0.0");
                            }
                            setgetMovies.setMovies_pic(jsonObjectVodms.getString("showpic"));
                            setgetMovies.setMovies_isinfav(jsonObjectVodms.getString("isinfav"));
                            // Marks the item matching the title on screen. The call throws into
                            // the outer catch if currentMovie is null.
                            if (setgetMovies.getMovies_id().equals(currentMovie.getMovies_id())) {
                                setgetMovies.setIsselected("true");
                            }

                            vodMovieVideoPlayList.add(setgetMovies);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                whatsnextVodMovieVideoplay.setText(getString(R.string.more_in) + " " + category_movie_name);
                // Spinner entries are built once, from totalpage down to 1, each as a fixed prefix
                // followed by the number.
                if (pageNumberList.size() == 0) {
                    for (int i = totalpage; i > 0; i--) {
                        pageNumberList.add("עמוד " + i);
                    }
                    ArrayAdapter<String> codeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, pageNumberList);
                    spinnerPagenumberBottomVodMovieVideoplay.setAdapter(codeAdapter);
                }

                // The "type" argument chooses how the selected title is identified below.
                String type = "";
                if (getArguments() != null && getArguments().containsKey("type")) {
                    type = getArguments().getString("type");
                }
                // With no "type" argument, the selection stays on currentMovie and running_position
                // resets to 0. isfound set here stops later page loads from searching again.
                if (totalpage > 1) {
                    linearLayoutPagesVodMovie.setVisibility(View.GONE);
                    if (type.equalsIgnoreCase("")) {
                        running_position = 0;
                        setViewsLocal(currentMovie);
                        vodid = currentMovie.getMovies_id();
                        isfound = true;

                    } else if (type.equalsIgnoreCase("search")) {
                        for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                            if (vodMovieVideoPlayList.get(i).getMovies_id().equalsIgnoreCase(movie_id)) {
                                vodMovieVideoPlayList.get(i).setIsselected("true");
                                running_position = i;
                                isfound = true;
                            } else {
                                vodMovieVideoPlayList.get(i).setIsselected("false");
                            }
                        }
                        setViewsFavorites();
                    } else {
                        for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                            if (vodMovieVideoPlayList.get(i).getMovies_id().equalsIgnoreCase(movie_id)) {
                                vodMovieVideoPlayList.get(i).setIsselected("true");
                                running_position = i;
                                isfound = true;
                            } else {
                                vodMovieVideoPlayList.get(i).setIsselected("false");
                            }
                        }
                        setViewsFavorites();
                    }

                    // A new adapter replaces any earlier one, so the list shows this page only.
                    vodMovieVideoPlayAdapter = new VodMovieVideoPlayAdapter(vodMovieVideoPlayList, getContext());
                    recyclerViewVodMovieVideoplay.setAdapter(vodMovieVideoPlayAdapter);
                } else {
                    // For a single page, if there is no type and the list is empty, the code falls
                    // to the last branch, which finds nothing and shows the fav_* details.
                    linearLayoutPagesVodMovie.setVisibility(View.GONE);
                    if (type.equalsIgnoreCase("") && vodMovieVideoPlayList != null && vodMovieVideoPlayList.size() > 0) {
                        vodMovieVideoPlayAdapter = new VodMovieVideoPlayAdapter(vodMovieVideoPlayList, getContext());
                        recyclerViewVodMovieVideoplay.setAdapter(vodMovieVideoPlayAdapter);
                        running_position = 0;
                        setViewsLocal(currentMovie);
                        vodid = currentMovie.getMovies_id();
                    } else if (type.equalsIgnoreCase("search")) {
                        for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                            if (vodMovieVideoPlayList.get(i).getMovies_id().equalsIgnoreCase(movie_id)) {
                                vodMovieVideoPlayList.get(i).setIsselected("true");
                                running_position = i;
                            } else {
                                vodMovieVideoPlayList.get(i).setIsselected("false");
                            }
                        }
                        setViewsFavorites();
                    } else {
                        for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                            if (vodMovieVideoPlayList.get(i).getMovies_id().equalsIgnoreCase(movie_id)) {
                                vodMovieVideoPlayList.get(i).setIsselected("true");
                                running_position = i;
                            } else {
                                vodMovieVideoPlayList.get(i).setIsselected("false");
                            }
                        }
                        setViewsFavorites();
                    }
                    vodMovieVideoPlayAdapter = new VodMovieVideoPlayAdapter(vodMovieVideoPlayList, getContext());
                    recyclerViewVodMovieVideoplay.setAdapter(vodMovieVideoPlayAdapter);
                }
            }
            // The floating player labels are refreshed after every reply, including error replies.
            updatingSmallPlayer();
        });
    }

    /**
     * Appends one requested page to the list without clearing it. It serves scroll loading, the
     * page buttons, the spinner and the first load when a shared list exists. bLoadToEnd becomes
     * true once GLOBAL_PAGE reaches totalpage: with 4 pages, page 4 stops scroll loading.
     */
    void GetMoviesListPage(String page) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.page = page;
        ServerApi.General.getCatList(getActivity(), request, result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (result.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("Vod Movie Videoplay PAGE List response ----------------" + json.toString());
                try {
                    JSONObject jsonObjectresults = json.getJSONObject("results");
                    JSONObject jsonObjectSubShows = jsonObjectresults.getJSONObject("subshows");
                    JSONObject jsonObjectCate = jsonObjectresults.getJSONObject("cate");
                    boolean isHeb = settingManager.isHeb();
                    try {
                        if (isHeb) {
                            category_movie_name = jsonObjectCate.getString("name");
                        } else {
                            category_movie_name = jsonObjectCate.getString("ename");
                        }
                    } catch (JSONException e) {
                        // category name may be missing; keep the previous one
                    }
                    totalpage = Integer.parseInt(jsonObjectSubShows.getString("totp"));

                    JSONArray jsonArray = jsonObjectSubShows.getJSONArray("vodms");
                    if (totalpage > GLOBAL_PAGE) {
                        bLoadToEnd = false;
                    } else {
                        bLoadToEnd = true;
                    }
                    // Item parsing follows the same rules as GetMoviesList, except that nothing is
                    // marked selected here.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        try {
                            JSONObject jsonObjectVodms = jsonArray.getJSONObject(j);
                            SetgetMovies setgetMovies = new SetgetMovies();

                            setgetMovies.isAlreadySeen(jsonObjectVodms.optBoolean("isAlreadySeen"));
                            setgetMovies.seenPos(jsonObjectVodms.optInt("position"));
                            setgetMovies.setMovies_id(jsonObjectVodms.getString("id"));
                            setgetMovies.setMovies_year(jsonObjectVodms.getString("year"));
                            try {
                                setgetMovies.setMovies_genre(jsonObjectVodms.getString("genre"));
                            } catch (Exception ex) {
                                setgetMovies.setMovies_genre(getString(R.string.info_not_available));
                            }
                            setgetMovies.setMovies_name(jsonObjectVodms.getString("name"));
                            try {
                                setgetMovies.setEname(jsonObjectVodms.getString("ename"));
                            } catch (Exception ex) {
                                setgetMovies.setEname("");
                            }

                            setgetMovies.setMovies_description(jsonObjectVodms.getString("description"));
                            setgetMovies.setCreated(jsonObjectVodms.getString("created"));
                            try {
                                setgetMovies.setViews(jsonObjectVodms.getString("views"));
                            } catch (Exception ex) {
                                setgetMovies.setViews("");
                            }
                            try {
                                setgetMovies.setMovies_length(jsonObjectVodms.getString("length"));
                            } catch (Exception ex) {
                                setgetMovies.setMovies_length("");
                            }
                            try {
                                setgetMovies.setMovies_stars(jsonObjectVodms.getString("stars"));
                            } catch (Exception ex) {
                                setgetMovies.setMovies_stars("0.0");
                            }
                            setgetMovies.setMovies_pic(jsonObjectVodms.getString("showpic"));
                            setgetMovies.setMovies_isinfav(jsonObjectVodms.getString("isinfav"));

                            vodMovieVideoPlayList.add(setgetMovies);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Until the chosen movie_id turns up, every loaded item is re-marked: only the
                    // match is selected, and running_position records its index.
                    if (!isfound) {
                        for (int i = 0; i < vodMovieVideoPlayList.size(); i++) {
                            if (vodMovieVideoPlayList.get(i).getMovies_id().equalsIgnoreCase(movie_id)) {
                                vodMovieVideoPlayList.get(i).setIsselected("true");
                                running_position = i;
                                isfound = true;
                                Log.i("Movie Found", "position = " + i);
                            } else {
                                vodMovieVideoPlayList.get(i).setIsselected("false");
                            }
                        }
                    }

                    // The adapter is created only if none exists yet; otherwise the existing one
                    // is notified of the appended items.
                    if (vodMovieVideoPlayAdapter == null) {
                        vodMovieVideoPlayAdapter = new VodMovieVideoPlayAdapter(vodMovieVideoPlayList, getContext());
                        recyclerViewVodMovieVideoplay.setAdapter(vodMovieVideoPlayAdapter);
                    }

                    vodMovieVideoPlayAdapter.notifyDataSetChanged();
                    System.gc();
                    Log.i("pageLoading", "pageCount = " + GLOBAL_PAGE);
                    // Allows the next scroll-triggered page load. This point is reached only when
                    // parsing succeeds.
                    bPageLoading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updatingSmallPlayer();
        });
    }

    /**
     * Shows the spinner instead of the centre buttons until the player is ready. The view fields
     * must already be set by initFullscreenButton, which onResume calls.
     */
    private void showHidePlayButton() {
        if (player == null ||
                player.getPlaybackState() != Player.STATE_READY) {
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
     * Rebuilds a player around the stored media source, for example when the view is recreated. It
     * restores the previous play state and seeks to the saved window and position.
     */
    public void setPlayerVideo() {
        if (currentMediaSource == null) {
            return;
        }

        // Releasing the old player records its position and play state, which are reused just
        // below.
        releasePlayer();

        if (mViewDestoried) {
            return;
        }

        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null)
            return;
        playerViewVodMovieVideoplay.setPlayer(player);

        showOfflineMessage(false);
        // Playback starts only when the controller's play button is visible and no remote overlay
        // is shown. Otherwise the new player stays paused.
        if (playerViewVodMovieVideoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(bShouldAutoPlay);
        } else {
            pausePlayer();
        }
        player.prepare(currentMediaSource);
        player.addListener(playerEventListener);

        // A window index of -1 means nothing was saved, so playback starts from the default
        // position.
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

    /**
     * Main-thread handler and task that trim the cast controller dialog after the route button is
     * tapped.
     */
    private Handler mMediaRouteButtonHandler = new Handler();
    private Runnable hideMediaRouteControllerDialogArt = () -> {
        // Hides the default control area of the cast controller dialog while it is showing
        final MediaRouteControllerDialogFragment fm = (MediaRouteControllerDialogFragment) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        // The dialog fragment is found by its support-library tag; if the dialog is not open,
        // nothing happens.
        if (fm == null) {
            return;
        }
        // Both views must be present before the control area is hidden.
        final ImageView artView = fm.getDialog().findViewById(R.id.mr_art);
        final FrameLayout control = fm.getDialog().findViewById(R.id.mr_default_control);
        if (artView == null)
            return;
        if (control == null)
            return;

        control.setVisibility(View.GONE);
    };

    /////////////////////////////////////////////////////// For Remote Media Control
    private Handler mHideRemoteHandler = new Handler();
    /**
     * Remote-control views and flags declared next to the code that uses them. mbIs10Clicking
     * marks a 10-second jump waiting for the next poll.
     */
    private LinearLayout mRemoteMediaLayout;
    private View mRemoteBackwardSeekReal;
    private View mRemoteForwardSeekReal;
    private ImageView mRemoteBackwardSeek;
    private ImageView mRemoteForwardSeek;
    private boolean mbIs10Clicking = false;
    private ImageView mCloseBtnImage;
    /**
     * Auto-hide task for the remote controls. It does nothing during a scrub, and onScrubStop
     * schedules it again.
     */
    private Runnable hideRemoteMediaControlAction = () -> {
        if (!mbIsSeeking)
            hideRemoteMediaControlAftertime();
    };

    /**
     * Hides the remote buttons, spinner, progress row and bar. The overlay itself and its status
     * text stay visible.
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
     * Shows the remote controls, or, when they are already visible, only restarts their 10-second
     * hide timer. The elapsed label and bar then return to 0.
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
     * Only acts while the bar is hidden. It shows every remote control, including the spinner, and
     * arms the 10-second auto-hide.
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
     * Builds a fresh player for a new stream URL and prepares it as HLS. The cast session, if any,
     * and the floating player labels are then pointed at the same URL.
     */
    public void setPlayerVideo(Uri url) {
        releasePlayer();

        if (mViewDestoried) {
            return;
        }

        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null)
            return;
        playerViewVodMovieVideoplay.setPlayer(player);
        // Measures bandwidth during playback. Can be null if not required.
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "IsraelTV"), defaultBandwidthMeter);

        // One retry for failed loads, and no event handler or listener.
        currentMediaSource = new HlsMediaSource(url, dataSourceFactory, 1, null, null);
        player.prepare(currentMediaSource);
        showOfflineMessage(false);
        // The same autoplay rule as the no-argument setPlayerVideo applies, but playback is set to
        // start rather than restoring the previous state.
        if (playerViewVodMovieVideoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(true);
        } else {
            pausePlayer();
        }
        // The video event methods of this class are all empty; registering them has no visible
        // effect.
        player.setVideoDebugListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(playerEventListener);
        playerViewVodMovieVideoplay.setFocusable(false);
        // The on-screen controller hides after 10 s without interaction.
        playerViewVodMovieVideoplay.setControllerShowTimeoutMs(10000);
        // If a receiver is connected, it switches to this URL as well.
        setCastPlayer(url.toString());

        updatingSmallPlayer();
    }

    /**
     * Copies the title name, the category name and the year of the adapter's current item into the
     * floating player. It skips the year when the adapter index is outside the list, and does
     * nothing before the floating layout exists.
     */
    private void updatingSmallPlayer() {
        if (floatingAnimationManager != null && floatingAnimationManager.floatingVideoLayout != null) {
            TextView channelnametextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_channelname);
            TextView episodetextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_episode);
            TextView timetotimetextFloating = floatingAnimationManager.floatingVideoLayout.findViewById(R.id.floating_timetotime);
            if (currentMovie != null) {
                channelnametextFloating.setText(currentMovie.getMovies_name(getContext()));
                episodetextFloating.setText(category_movie_name);
                if (vodMovieVideoPlayAdapter != null && vodMovieVideoPlayList.size() > vodMovieVideoPlayAdapter.position)
                    timetotimetextFloating.setText(vodMovieVideoPlayList.get(vodMovieVideoPlayAdapter.position).getMovies_year());
            }
        }
    }

    /**
     * Wraps a URL as a buffered movie with an empty title for casting. When a receiver is
     * connected, it loads there at once, starting at the saved resume position, or at 0 if none is
     * saved.
     */
    private void setCastPlayer(String url) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, "");
        mCastingInfo = new MediaInfo.Builder(url).setContentType("application/mp4")
                .setMetadata(mediaMetadata)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .build();

        if (mCastManager != null && mCastManager.isConnected()) {
            // The loaded flag at call time decides whether controls show. The flag is then cleared
            // so the poll waits for the receiver to report the new media.
            if (mbIsLoaded)
                showRemoteMediaControl();
            else
                hideRemoteMediaControlAftertime();

            // For example, a saved resume position of 120,000 ms starts the receiver 2 minutes in;
            // any value of 0 or less starts at 0.
            mnCastingPosition = 0;
            if (nResumePosition > 0) {
                mnCastingPosition = nResumePosition;
            }
            mRemoteMediaPlay.setSelected(true);
            refreshRemoteDuration(mnCastingPosition);

            try {
                mRemoteMediaText.setText("Casting to " + mCastManager.getDeviceName());
                mCastManager.loadMedia(mCastingInfo, true, (int) mnCastingPosition);
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
            mbIsLoaded = false;
        }
    }

    /**
     * Like setPlayerVideo(Uri), but seeks to nPosition right after preparing and leaves the
     * floating labels untouched. Fallback links and view recreation use it to continue from a
     * saved point.
     */
    public void setPlayerVideoToPostion(Uri uri, long nPosition) {
        releasePlayer();

        if (mViewDestoried) {
            return;
        }

        player = ExoPlayerFactory.newSimpleInstance(getContext(), playerTrackSelector, playerLoadControl);
        if (player == null)
            return;
        playerViewVodMovieVideoplay.setPlayer(player);

        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "IsraelTV"), defaultBandwidthMeter);

        currentMediaSource = new HlsMediaSource(uri, dataSourceFactory, 1, null, null);

        player.prepare(currentMediaSource);
        showOfflineMessage(false);
        if (playerViewVodMovieVideoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
            player.setPlayWhenReady(true);
        } else {
            pausePlayer();
        }
        player.addListener(playerEventListener);
        player.setVideoDebugListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        // A position the stream cannot reach is only logged, and the player keeps its default
        // start.
        try {
            player.seekTo(nPosition);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerViewVodMovieVideoplay.setFocusable(false);
        playerViewVodMovieVideoplay.setControllerShowTimeoutMs(10000);
        setCastPlayer(uri.toString());
    }

    /**
     * Reacts to player state: keeps the centre controls in step, stops at the end of the stream,
     * and moves to the next link 3 s after an error.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {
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
            showHidePlayButton();

            // Any state change cancels a pending fallback task.
            nextFullBackHandler.removeCallbacks(nextFullBackRunnable);
            // At the end of the stream the player is stopped rather than looped; repeat mode is
            // off.
            if (playbackState == Player.STATE_ENDED && player != null) {
                player.setPlayWhenReady(false);
                player.stop();
            } else if (playbackState == Player.STATE_READY) {
                showOfflineMessage(false);
                if (mCastManager != null) {
                    if (NetworkUtil.checkNetworkAvailable(getContext()))
                        mCastManager.reconnectSessionIfPossible();
                }
            } else if (playbackState == Player.STATE_BUFFERING && getActivity().isFinishing()) {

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
            showOfflineMessage(true);

            // The 3 s delay keeps the offline overlay visible before the next link is tried.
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

    private Handler nextFullBackHandler = new Handler();
    /**
     * The fallback task checks that the view still exists before switching links.
     */
    private Runnable nextFullBackRunnable = () -> {
        //Get Next Video Url and Play Next Video here
        if (!mViewDestoried) {
            playNextFullbackVideo();
        }
    };

    /**
     * Called through ConnectivityReceiver, which targets this fragment only between onResume and
     * onPause. On a loss it saves the window and the nonzero position before showing the offline
     * state.
     */
    @Override
    public void OnNetworkChange() {
        if (NetworkUtil.checkNetworkAvailable(getContext())) {
            showOfflineMessage(false);
        } else {
            if (player != null) {
                nResumeWindow = player.getCurrentWindowIndex();
                if (player.getCurrentPosition() != 0)
                    nResumePosition = player.getCurrentPosition();
            }
            showOfflineMessage(true);
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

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

    /**
     * Formats elapsed and total time as durations by printing the ms value in GMT. Each label uses
     * HH:mm:ss above one hour, otherwise mm:ss: 3,725,000 gives "01:02:05" and 125,000 gives
     * "02:05". The progress bar moves to the same position.
     */
    private void refreshRemoteDuration(long nPosition) {
        Date date = new Date();
        SimpleDateFormat sDate;
        if (nPosition > DateUtils.HOUR_IN_MILLIS)
            sDate = new SimpleDateFormat("HH:mm:ss");
        else
            sDate = new SimpleDateFormat("mm:ss");
        sDate.setTimeZone(TimeZone.getTimeZone("gmt"));

        date.setTime(nPosition);
        mTextLeftDuration.setText(sDate.format(date));
        SimpleDateFormat sDateDur;
        if (mnDuration > DateUtils.HOUR_IN_MILLIS)
            sDateDur = new SimpleDateFormat("HH:mm:ss");
        else
            sDateDur = new SimpleDateFormat("mm:ss");
        sDateDur.setTimeZone(TimeZone.getTimeZone("gmt"));
        date.setTime(mnDuration);
        mTextTotalDuration.setText(sDateDur.format(date));

        mRemoteMediaProgress.setPosition(nPosition);
    }

    /**
     * Nothing is done at scrub start; seek sets mbIsSeeking on the first move.
     */
    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
    }

    /**
     * Every move of the scrub bar sends a seek to the receiver, so it follows the thumb.
     */
    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
        seek((int) position);
    }

    /**
     * A final seek is sent unless the scrub was cancelled, and the 10-second auto-hide is armed
     * again.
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
     * Sends a receiver seek and makes the target the resume point. It does nothing without a cast
     * manager, and connection errors are only logged.
     */
    public void seek(int nSeek) {
        if (mCastManager == null)
            return;

        try {
            mbIsSeeking = true;
            mbIsLoaded = false;
            mCastManager.seek(nSeek);
            mnCastingPosition = nSeek;
            nResumePosition = mnCastingPosition;
            refreshRemoteDuration(nSeek);
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }
    //////////////////////////////////////////////////////////

    public void setViews(int position) {
        // Fills the detail views from the shared subcategory list at position, which must be a
        // valid index. Bad genre, length or stars values fall back to "not available" or 0.
        channelnameVodMovieVideoplay.setText(VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_name(getContext()));
        yearVodMovieVideoplay.setText(getString(R.string.year_double_point) + " " + VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_year());
        viewsVodMovieVideoplay.setText(getString(R.string.views_double_points) + " " + VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getViews());
        uploadDateVodMovieVideoplay.setText(getString(R.string.updated_on) + " " + Constant.getUnixDate(VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getCreated()));
        descriptionVodMovieVideoplay.setText(VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_description());

        try {
            genreVodMovieVideoplay.setText(getString(R.string.genre) + " " + VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_genre());
        } catch (Exception e) {
            genreVodMovieVideoplay.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
        }

        try {
            // The length must parse as an integer; an empty or non-numeric value shows "not
            // available".
            durationVodMovieVideoplay.setText(getString(R.string.time_double_point) + " " + Constant.hourMinFormat(Integer.parseInt(VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_length())));
        } catch (Exception e) {
            durationVodMovieVideoplay.setText(getString(R.string.time_double_point) + " " + getString(R.string.info_not_available));
        }
        String rat = VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_stars();
        try {
            ratingBarVodMovieVideoplay.setRating(Float.parseFloat(rat));
        } catch (Exception e) {
            ratingBarVodMovieVideoplay.setRating(0.0f);
        }
        // The stored picture value is loaded with "http:" put in front of it.
        ImageCacheUtil.with(getContext()).load("http:" + VodSubcategoryMoviesFragment.vodMovieVideoPlayList.get(position).getMovies_pic()).into(channelIconVodMovieVideoplay);
    }

    /**
     * Shows the details of vod and stores it as currentMovie. A null value is stored but leaves
     * the old texts on screen.
     */
    public void setViewsLocal(SetgetMovies vod) {
        currentMovie = vod;
        if (currentMovie == null) return;

        channelnameVodMovieVideoplay.setText(currentMovie.getMovies_name(getContext()));
        yearVodMovieVideoplay.setText(getString(R.string.year_double_point) + " " + currentMovie.getMovies_year());
        viewsVodMovieVideoplay.setText(getString(R.string.views_double_points) + " " + currentMovie.getViews());
        uploadDateVodMovieVideoplay.setText(getString(R.string.updated_on) + " " + Constant.getUnixDate(currentMovie.getCreated()));
        descriptionVodMovieVideoplay.setText(currentMovie.getMovies_description());

        try {
            genreVodMovieVideoplay.setText(getString(R.string.genre) + " " + currentMovie.getMovies_genre());
        } catch (Exception e) {
            genreVodMovieVideoplay.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
        }

        try {
            durationVodMovieVideoplay.setText(getString(R.string.time_double_point) + " " + Constant.hourMinFormat(Integer.parseInt(currentMovie.getMovies_length())));
        } catch (Exception e) {
            durationVodMovieVideoplay.setText(getString(R.string.time_double_point) + " " + getString(R.string.info_not_available));
        }
        String rat = currentMovie.getMovies_stars();
        try {
            ratingBarVodMovieVideoplay.setRating(Float.parseFloat(rat));
        } catch (Exception e) {
            ratingBarVodMovieVideoplay.setRating(0.0f);
        }
        ImageCacheUtil.with(getContext()).load("http:" + currentMovie.getMovies_pic()).into(channelIconVodMovieVideoplay);
    }

    /**
     * An out-of-range index does nothing, so currentMovie keeps the previous title.
     */
    public void setViewsLocal(int position) {
        if (position < 0 || vodMovieVideoPlayList.size() <= position)
            return;

        setViewsLocal(vodMovieVideoPlayList.get(position));
    }

    /**
     * Writes the static fav_* fields into currentMovie, creating one if needed but leaving its id
     * as it was, and shows them. An empty genre shows "not available".
     */
    public void setViewsFavorites() {
        if (currentMovie == null)
            currentMovie = new SetgetMovies();
        currentMovie.setMovies_name(fav_name);
        currentMovie.setMovies_year(fav_year);
        currentMovie.setViews(fav_views);
        currentMovie.setCreated(fav_created);
        currentMovie.setMovies_description(fav_description);
        currentMovie.setMovies_genre(fav_genre);
        currentMovie.setMovies_length(fav_length);
        currentMovie.setMovies_stars(fav_star);
        currentMovie.setMovies_pic(fav_pic);
        channelnameVodMovieVideoplay.setText(fav_name);
        yearVodMovieVideoplay.setText(getString(R.string.year_double_point) + " " + fav_year);
        viewsVodMovieVideoplay.setText(getString(R.string.views_double_points) + " " + fav_views);
        uploadDateVodMovieVideoplay.setText(getString(R.string.updated_on) + " " + Constant.getUnixDate(fav_created));
        descriptionVodMovieVideoplay.setText(fav_description);
        if (!fav_genre.equalsIgnoreCase("")) {
            genreVodMovieVideoplay.setText(getString(R.string.genre) + " " + fav_genre);
        } else {
            genreVodMovieVideoplay.setText(getString(R.string.genre) + " " + getString(R.string.info_not_available));
        }
        try {
            durationVodMovieVideoplay.setText(getString(R.string.time_double_point) + " " + Constant.hourMinFormat(Integer.parseInt(fav_length)));
        } catch (Exception e) {
            durationVodMovieVideoplay.setText(getString(R.string.time_double_point) + " " + getString(R.string.info_not_available));
        }

        try {
            ratingBarVodMovieVideoplay.setRating(Float.parseFloat(fav_star));
        } catch (Exception e) {
            ratingBarVodMovieVideoplay.setRating(0.0f);
        }
        ImageCacheUtil.with(getContext()).load("http:" + fav_pic).into(channelIconVodMovieVideoplay);
    }

    /**
     * Spinner listener for page selection. It acts only on a selection that follows a touch, so
     * setSelection calls from the page buttons cause no second request. Index 2 loads page 3.
     */
    public class SpinnerInteractionListener_PageNumberList implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userSelect) {
                GLOBAL_PAGE = position + 1;
                GetMoviesListPage(String.valueOf(GLOBAL_PAGE));

                // The buttons at either end are hidden when the first or last spinner entry is
                // chosen; in between, all four are shown.
                if (position == 0) {
                    firstpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
                    previousVodMovieVideoplay.setVisibility(View.INVISIBLE);
                    lastpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    nextVodMovieVideoplay.setVisibility(View.VISIBLE);
                } else if (position == (pageNumberList.size() - 1)) {
                    firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    previousVodMovieVideoplay.setVisibility(View.VISIBLE);
                    lastpageVodMovieVideoplay.setVisibility(View.INVISIBLE);
                    nextVodMovieVideoplay.setVisibility(View.INVISIBLE);
                } else {
                    firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    firstpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    previousVodMovieVideoplay.setVisibility(View.VISIBLE);
                    lastpageVodMovieVideoplay.setVisibility(View.VISIBLE);
                    nextVodMovieVideoplay.setVisibility(View.VISIBLE);
                }
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fullscreen is refused while a receiver is connected or connecting. Otherwise it hides the
     * close and cast bars and the list, sets the fullscreen window flag and locks landscape.
     */
    private void openFullscreenDialog(boolean autoFullscreen) {
        if (mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting())) {
            return;
        }

        mFullScreenButton.setSelected(true);
        mExoPlayerFullscreen = true;
        linearlayoutVodMovieVideoplayClose.setVisibility(View.GONE);
        linearlayoutVodMovieVideoplayGooglecast.setVisibility(View.GONE);
        listWrapper.setVisibility(View.GONE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Reverses openFullscreenDialog: it clears the flag, locks portrait and shows the bars and the
     * list again.
     */
    private void closeFullscreenDialog(boolean autoFullscreen) {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mExoPlayerFullscreen = false;
        mFullScreenButton.setSelected(false);
        linearlayoutVodMovieVideoplayClose.setVisibility(View.VISIBLE);
        linearlayoutVodMovieVideoplayGooglecast.setVisibility(View.VISIBLE);
        listWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Cast callbacks that keep the remote overlay in step with the receiver and hand playback back
     * to the phone on disconnect.
     */
    private OnCastListener mCastListener = new OnCastListener() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            try {
                // Acts only when media is loaded and not buffering. With a positive duration, the
                // controls appear once and the duration is stored. Without one, the controls are
                // hidden.
                if (mCastManager.isRemoteMediaLoaded() && mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_BUFFERING) {
                    mbIsLoaded = true;
                    long nDuration = mCastManager.getMediaDuration();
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
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }

        /**
         * When we successfully have launched the app. We want to set media here
         */
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            // Loading is done from the handler, which reads the local player position at that
            // moment.
            mHandler.sendEmptyMessage(2);
        }

        // The status text changes only when the receiver reports "Now Casting", in any letter
        // case.
        @Override
        public void onApplicationStatusChanged(String appStatus) {
            Log.e("OnCastListener", "appStatus : " + appStatus);
            if (appStatus == null) {
                return;
            } else if (appStatus.equalsIgnoreCase("Now Casting")) {
                if (mCastManager != null)
                    mRemoteMediaText.setText("Casting to " + mCastManager.getDeviceName());
            }
        }

        // Status 0 means the load succeeded; other codes are only logged.
        @Override
        public void onMediaLoadResult(int statusCode) {
            Log.e("OnCastListener", "onMediaLoadResult : " + statusCode);
            if (statusCode == 0) {
                // Load is successful
                if (mCastManager != null)
                    mRemoteMediaText.setText("Casting to " + mCastManager.getDeviceName());
            }
        }

        // Shows the local player again, hides the whole remote overlay and resumes locally at the
        // last receiver position.
        @Override
        public void onDisconnected() {
            Log.e("OnCastListener", "onDisconnected");
            playerViewVodMovieVideoplay.setVisibility(View.VISIBLE);
            // The close button's image changes to the minimize drawable, and isClosebtn is
            // cleared.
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

        // Shows the overlay with a connecting message, records the local position and pauses local
        // playback. The receiver load is triggered later by onApplicationConnected.
        @Override
        public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
            if (device == null)
                return;

            mRemoteMediaControl.setVisibility(View.VISIBLE);
            mRemoteMediaText.setText("Connecting to " + device.getFriendlyName());

            if (player != null)
                mnCastingPosition = player.getCurrentPosition();
            pausePlayer();
        }
    };

    /**
     * Pauses without releasing. Does nothing without a player.
     */
    private void pausePlayer() {
        if (player == null)
            return;
        player.setPlayWhenReady(false);
        player.getPlaybackState();

    }

    /**
     * Seeks and plays, but only when both a media source and a player exist.
     */
    private void resumePlayer(long nPosition) {
        if (currentMediaSource == null)
            return;

        if (player == null)
            return;

        try {
            player.seekTo(nPosition);
        } catch (IllegalSeekPositionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Marks a movie as playing in the activity's static flags and registers for network changes.
     * It enables orientation tracking and finds the controller views. Clearing mViewDestoried lets
     * the player-building methods work again.
     */
    @Override
    public void onResume() {
        isPlaying = true;
        moviePlaying = true;
        ConnectivityReceiver.callbackobj = this;
        if (mOrientationEventListener == null) {
            initOrientation();
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.enable();
        }
        initFullscreenButton();
        mViewDestoried = false;
        // With no network, the remote overlay is hidden and the offline state is shown.
        if (!NetworkUtil.checkNetworkAvailable(getContext())) {
            mRemoteMediaControl.setVisibility(View.GONE);
            if (isClosebtn) {
                mCloseBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.minimize));
                isClosebtn = false;
            }
            showOfflineMessage(true);
        }

        // A connected receiver brings back the remote overlay.
        if (mCastManager != null && mCastManager.isConnected())
            mRemoteMediaControl.setVisibility(View.VISIBLE);

        super.onResume();
    }

    /**
     * Position of the most recently released player, used by onPause when no player exists.
     */
    private long lastPlayed = 0;

    @Override
    public void onPause() {
        // The player's own position is reported for the title it plays; without a player, the
        // position of the last release (set by releasePlayer). A 0 position sends nothing.
        long played = player != null ? player.getCurrentPosition() : lastPlayed;
        if (played != 0) {
            String pid = vodid;
            String cTime = String.valueOf(played / 1000);
            ServerApi.Reminder.setVodTime(getContext(), logindetails.getString("sid", ""), pid, cTime, response -> Log.i("DevoloTIMER", cTime + " - " + pid + " :setVodTime: " + response));
        }
        // Stops receiving network changes until the next onResume.
        ConnectivityReceiver.callbackobj = null;
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        // Resume state is saved only when a cast manager exists: the local position when not
        // connected, the receiver position when connected. A position of 0 never overwrites a
        // saved one.
        if (mCastManager != null) {
            if (!mCastManager.isConnected()) {
                if (player != null) {
                    nResumeWindow = player.getCurrentWindowIndex();
                    if (player.getCurrentPosition() != 0)
                        nResumePosition = player.getCurrentPosition();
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
     * Locks portrait and records the position and play state. It then stops and releases the
     * player and deletes the ExoPlayer media cache. Every player-building method calls it first.
     */
    private void releasePlayer() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (player != null) {
            lastPlayed = player.getCurrentPosition();
            bShouldAutoPlay = player.getPlayWhenReady();
            player.stop();
            player.removeListener(playerEventListener);
            player.release();
            player = null;
        }
        ResetCacheService.deleteEXOMediaCache(getContext());
    }

    /**
     * Clears the play flags, restores portrait and screen timeout, and returns audio focus. It
     * releases the player and cast listener and stops the connection notice and the poll loop.
     */
    @Override
    public void onDestroy() {
        isPlaying = false;
        moviePlaying = false;
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusListener);
        fav_name = "";
        position1 = 0;
        // Sets mViewDestoried, so a server reply arriving later cannot build a new player.
        releaseResource();

        if (mHandlerForSmallConnection != null) {
            mHandlerForSmallConnection.removeCallbacksAndMessages(null);
            mHandlerForSmallConnection = null;
        }
        if (mTimerForSmallConnection != null) {
            mTimerForSmallConnection.cancel();
            mTimerForSmallConnection = null;
        }
        // Removing both message types ends the self-rescheduling poll and any pending receiver
        // load.
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Releases the player, detaches the cast listener and marks the view as gone.
     */
    private void releaseResource() {
        releasePlayer();
        if (mCastManager != null)
            mCastManager.removeVideoCastConsumer(mCastListener);
        mViewDestoried = true;
    }

    /**
     * Looks up the custom controller views inside the player view and wires the centre play,
     * 10-second jump and fullscreen buttons. It runs on every onResume. The centre button's
     * selected state mirrors whether the built-in play button is hidden.
     */
    private void initFullscreenButton() {

        mFullScreenButton = playerViewVodMovieVideoplay.findViewById(R.id.exo_controller)
                .findViewById(R.id.exo_fullscreen_button);
        mCenterPlayerButton = playerViewVodMovieVideoplay.findViewById(R.id.center_play_button);
        mCenterMediaLoading = playerViewVodMovieVideoplay.findViewById(R.id.center_media_loading);
        mCenterPlayerRealButton = playerViewVodMovieVideoplay.findViewById(R.id.center_play_real_button);
        mBackwardSeekButton = playerViewVodMovieVideoplay.findViewById(R.id.backward_seek_button);
        mBackwardSeekRealButton = playerViewVodMovieVideoplay.findViewById(R.id.backward_seek_real_button);
        mForwardSeekButton = playerViewVodMovieVideoplay.findViewById(R.id.forward_seek_button);
        mForwardSeekRealButton = playerViewVodMovieVideoplay.findViewById(R.id.forward_seek_real_button);
        mCenterPlayerButton.setSelected(playerViewVodMovieVideoplay.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
        showHidePlayButton();
        // Plays when the built-in play button is visible and no remote overlay is shown; otherwise
        // pauses.
        mCenterPlayerRealButton.setOnClickListener(v -> {
            if (playerViewVodMovieVideoplay.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE && mRemoteMediaControl.getVisibility() == View.GONE) {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            } else {
                pausePlayer();
            }
        });
        mBackwardSeekRealButton.setOnClickListener(v -> {
            if (player != null) {
                long position = player.getCurrentPosition();
                // Clamps at the start: 7,000 ms seeks to 0 and 25,000 ms seeks to 15,000.
                if (position > 10000)
                    position -= 10000;
                else
                    position = 0;

                player.seekTo(position);
            }
        });
        mForwardSeekRealButton.setOnClickListener(v -> {
            if (player != null) {
                long position = player.getCurrentPosition();
                position += 10000;

                // Clamps at the stream duration: 590,000 + 10,000 with a 595,000 ms duration seeks
                // to 595,000.
                if (position >= player.getDuration())
                    position = player.getDuration();

                player.seekTo(position);
            }
        });
        // Each layout pass re-syncs the centre button with the built-in play button.
        playerViewVodMovieVideoplay.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            mCenterPlayerButton.setSelected(playerViewVodMovieVideoplay.findViewById(R.id.exo_play).getVisibility() != View.VISIBLE);
        });
        mFullScreenButton.setOnClickListener(v -> {
            if (!mExoPlayerFullscreen) {
                openFullscreenDialog(true);
            } else {
                closeFullscreenDialog(true);
            }
        });
    }

    /**
     * Hides both connection overlays and refreshes the centre buttons. If playback can continue
     * from buffered data, only the small notice is updated. Otherwise, for an offline state, the
     * large overlay replaces all centre controls.
     */
    private void showOfflineMessage(boolean bShow) {
        layConnectionState.setVisibility(View.GONE);
        playerViewVodMovieVideoplay.findViewById(R.id.exo_overlay).setVisibility(View.GONE);
        showHidePlayButton();
        if (player != null && player.getCurrentPosition() < player.getBufferedPosition()) {
            Log.d("Player", "Cache playing now");
            showSmallNetworkStatus(bShow);
            return;
        }
        if (bShow) {
            if (mTimerForSmallConnection != null) {
                mTimerForSmallConnection.cancel();
                mTimerForSmallConnection = null;
            }
            playerViewVodMovieVideoplay.findViewById(R.id.exo_overlay).setVisibility(View.VISIBLE);
            mCenterPlayerButton.setVisibility(View.GONE);
            mCenterPlayerRealButton.setVisibility(View.GONE);
            mBackwardSeekButton.setVisibility(View.GONE);
            mBackwardSeekRealButton.setVisibility(View.GONE);
            mForwardSeekButton.setVisibility(View.GONE);
            mForwardSeekRealButton.setVisibility(View.GONE);
            mCenterMediaLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the small notice only when the state differs from the last one shown. Offline makes
     * it blink once per second through a Timer; back online shows it for 5 s and then hides it.
     * Each mode cancels the other.
     */
    private void showSmallNetworkStatus(boolean bIsOFF) {
        if (mLastConnectionStatus == !bIsOFF)
            return;

        mLastConnectionStatus = !bIsOFF;
        txtConnectionState.setText(getConnectionSmallMessage(bIsOFF));
        if (bIsOFF && mTimerForSmallConnection == null) {
            if (mHandlerForSmallConnection != null) {
                mHandlerForSmallConnection.removeCallbacksAndMessages(null);
                mHandlerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);
            mTimerForSmallConnection = new Timer();
            mTimerForSmallConnection.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a background thread, so the visibility toggle is
                            // posted to the UI thread.
                            getActivity().runOnUiThread(() -> {
                                if (layConnectionState.isShown()) {
                                    layConnectionState.setVisibility(View.GONE);
                                } else {
                                    layConnectionState.setVisibility(View.VISIBLE);
                                }

                            });
                        }
                    }, 0, 1000);
        } else if (!bIsOFF && mHandlerForSmallConnection == null) {
            // Coming back online stops the blinking before the 5-second notice.
            if (mTimerForSmallConnection != null) {
                mTimerForSmallConnection.cancel();
                mTimerForSmallConnection = null;
            }
            layConnectionState.setVisibility(View.VISIBLE);
            mHandlerForSmallConnection = new Handler();
            mHandlerForSmallConnection.postDelayed(() -> {
                getActivity().runOnUiThread(() -> {
                    layConnectionState.setVisibility(View.GONE);
                });
            }, 5000);
        }
    }

    /**
     * Returns the online message with "ON" in sky blue, or the offline message with "OFF" in red.
     */
    private SpannableString getConnectionSmallMessage(boolean bIsOFF) {
        SpannableString str = highlightMatches("ON", getResources().getString(R.string.internet_connection_on_small_message), getResources().getColor(R.color.sky_blue));
        if (bIsOFF)
            str = highlightMatches("OFF", getResources().getString(R.string.internet_connection_off_small_message), getResources().getColor(R.color.red));

        return str;
    }

    /**
     * Colours every match of pattern, read as a regular expression, in msg. In "Internet is ON",
     * "ON" spans characters 12 to 14.
     */
    private SpannableString highlightMatches(String pattern, String msg, int color) {
        SpannableString message = new SpannableString(msg);

        Pattern mainPattern = Pattern.compile(pattern);
        Matcher mainMatcher = mainPattern.matcher(message);
        while (mainMatcher.find()) {
            message.setSpan(new ForegroundColorSpan(color), mainMatcher.start(), mainMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return message;
    }

    /**
     * Handles touches on the player view and top frame through this fragment's gesture methods.
     */
    GestureDetector gestureDetector;
    private GestureDetector remoteControlGestureDetector;

    /**
     * Moves to the next stream link and plays it from the current nonzero position, or from the
     * saved one. Past the last link, get throws and the index wraps to 0, so with 3 links repeated
     * errors cycle 1, 2, 0, 1.
     */
    private void playNextFullbackVideo() {
        if (pDialog != null)
            pDialog.dismiss();

        try {
            backup_server_count++;
            if (player != null && player.getCurrentPosition() != 0)
                nResumePosition = player.getCurrentPosition();

            setPlayerVideoToPostion(Uri.parse(videoBackupLists.get(backup_server_count)), nResumePosition);
        } catch (Exception e) {
            backup_server_count = 0;
            if (player != null && player.getCurrentPosition() != 0)
                nResumePosition = player.getCurrentPosition();

            setPlayerVideoToPostion(Uri.parse(videoBackupLists.get(backup_server_count)), nResumePosition);
        }
    }

    /**
     * Sizes the collapsed description to the space left in the bottom scroll area after the detail
     * and list blocks. Example: 900 - 300 - 400 = 200 px with 40 px lines gives 5 lines. A space
     * of 3 lines or less falls back to 3 lines with wrap-content height.
     */
    private void scrollHeight() {
        layScrollview = getActivity().findViewById(R.id.framelayout_bottom_view);
        layDetail = getActivity().findViewById(R.id.lay_detail);
        layList = getActivity().findViewById(R.id.lay_list);
        description_height = layScrollview.getHeight() - layDetail.getHeight() - layList.getHeight();
        if (description_height > (descriptionVodMovieVideoplay.getLineHeight() * 3)) {
            descriptionVodMovieVideoplay.setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, description_height));
            textlines = description_height / descriptionVodMovieVideoplay.getLineHeight();
            descriptionVodMovieVideoplay.setMaxLines(textlines);
        } else {
            textlines = 3;
            descriptionVodMovieVideoplay.setMaxLines(3);
            descriptionVodMovieVideoplay.setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Both start false, so the first orientation reading opens or closes fullscreen once.
     */
    private boolean isLand = false;
    private boolean isPort = false;

    /**
     * Scrolls, long presses, downs and taps are not handled; only flings act.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * A downward fling of more than 80 px at over 200 px/s shrinks the view into the floating
     * player when not fullscreen. It then stops orientation tracking and locks portrait.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((e2.getY() - e1.getY()) > 80 && Math.abs(velocityY) > 200) {
            if (!mExoPlayerFullscreen) {
                //So we change the orientation to Orientation=portrait
                floatingAnimationManager.startExpressCloseAnimation();
                if (mOrientationEventListener != null)
                    mOrientationEventListener.disable();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
