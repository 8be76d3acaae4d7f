/*
 * Moves an ExoPlayer view between its full-size place in playerView_layout and a small draggable
 * overlay at the bottom of root_layout, and back again. The constructor inflates the overlay,
 * wires its play and close buttons, and adds it to root_layout; startExpressCloseAnimation shrinks
 * the player into the overlay, and startExpressOpenAnimation grows it back. Touches on the overlay
 * pass through onTouch into the down, move and up handlers: a tap reopens the player, and a
 * rightward swipe past half the width releases it and backs out of the activity. Playback commands
 * go to the cast manager when it is connected and to the local player otherwise. State is shared
 * with other code through static flags on ModifiedMainMenuActivity and through PlayerEvent posts
 * on the default EventBus.
 */
package israel14.mobile.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.events.PlayerEvent;
import israel14.mobile.service.ResetCacheService;
import israel14.mobile.utils.Constant;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the overlay's own touch listener, so drags on the overlay body and the drags forwarded
 * from both buttons run through the same gesture state.
 */
public class FloatingAnimationManager implements View.OnTouchListener, Serializable {
    public String vod_subcategory_name = "";
    public final TextView mRemoteMediaText;

    /**
     * Used only for the LayoutParams built in the constructor.
     */
    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    /**
     * TYPE_PHONE is used before Android O and TYPE_APPLICATION_OVERLAY from O on, because O and
     * later accept only the latter for app overlays.
     */
    private static final int WINDOW_TYPE = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

    private RelativeLayout.LayoutParams params;
    private Context mContext;
    private float floatingVideoWidth, floatingVideoHeight, totalWidth, totalHeight;
    private LinearLayout linearlayout_whatsnew_tvshow_videoplay_googlecast, linearlayout_whatsnew_movie_videoplay_close;
    public ImageView image_videoplay;

    /**
     * Guards executeExpressOpen so one gesture cannot start the open animation twice;
     * startExpressCloseAnimation clears it for the next open.
     */
    private boolean isExcuted = false;
    /**
     * Set on touch down and cleared by the first move, so an up that still sees it true means the
     * finger never moved.
     */
    private boolean isClicked = false;
    private boolean isInRightSide = false;
    /**
     * Play and close buttons each keep their own down flag, time and raw position, which decide on
     * release whether the gesture was a click.
     */
    private boolean isPlayClicked = false;
    private long initialPlayClickedTime = 0;
    private boolean isCloseClicked = false;
    private long initialCloseClickedTime = 0;

    public FrameLayout floatingVideoLayout;
    public LinearLayout floating_touch_area;
    public RelativeLayout video_wrapper, floating_play_container, floating_close_container;
    public OnCloseListener closeMainPlayer;

    private RelativeLayout root_layout, playerView_layout;
    private SimpleExoPlayerView playerView_videoplay, floating_videoplay_view;
    private ImageView drag_image_videoplay, floating_play_img;
    private View list_wrapper;
    private LinearLayout container_layout;
    private View bg_view;
    private View white_mask_view;
    private View framelayout_top_view_layout;
    /**
     * Set on every down; while it is true, rightward moves drag the overlay and the up handler
     * decides between dismissing it and snapping it back.
     */
    private boolean isTapdown = false;
    /**
     * Becomes true once a rightward drag reaches 20 px, which stops the release from being read as
     * a tap; it is reset at the end of every up.
     */
    private boolean isSwipeStarted = false;
    private RelativeLayout floating_except_playerView;
    private boolean isRestored = false;
    private RelativeLayout mRemoteMediaControl;
    /**
     * Raw screen coordinates of the touch down, so drag distances stay correct while the overlay
     * itself is moving.
     */
    private float initialTouchX, initialTouchY;
    private int initialX, initialY, width;
    private float initialPlayX;
    private float initialPlayY;
    private float initialCloseX;
    private float initialCloseY;

    public interface OnOpenedListener { void onOpenedListener(); }

    public OnOpenedListener openedListener;

    /**
     * Static, so it is shared by every instance; startExpressCloseAnimation notifies it before
     * closeMainPlayer.
     */
    public static OnCloseListener closeListener;

    public interface OnCloseListener {
        void onCloseFloatingWindow();
    }

    /**
     * Reads the widths and heights of root_layout and playerView_videoplay, so it must run after
     * those views are laid out; before layout they report 0 and the overlay is sized 0 by 0.
     */
    public FloatingAnimationManager(Context context, RelativeLayout root_layout, View framelayout_top_view_layout, SimpleExoPlayerView playerView_videoplay, RelativeLayout playerView_layout, ImageView drag_image_videoplay, View list_wrapper, LinearLayout container_layout, View bg_view, View white_mask_view) {
        this.mContext = context;
        this.root_layout = root_layout;
        this.playerView_videoplay = playerView_videoplay;
        this.drag_image_videoplay = drag_image_videoplay;
        this.list_wrapper = list_wrapper;
        this.container_layout = container_layout;
        this.bg_view = bg_view;
        this.white_mask_view = white_mask_view;
        this.framelayout_top_view_layout = framelayout_top_view_layout;
        this.playerView_layout = playerView_layout;
        // Inflated with no parent, so the XML root's layout params are not applied; the params set
        // below decide the overlay's size instead.
        floatingVideoLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.floating_video_layout, null, false);
        floating_close_container = floatingVideoLayout.findViewById(R.id.floating_close_container);
        floating_play_container = floatingVideoLayout.findViewById(R.id.floating_play_container);
        floating_play_img = floatingVideoLayout.findViewById(R.id.floating_play_img);
        floating_touch_area = floatingVideoLayout.findViewById(R.id.touch_area);
        floating_videoplay_view = floatingVideoLayout.findViewById(R.id.floating_videoplay_view);
        video_wrapper = floatingVideoLayout.findViewById(R.id.video_wrapper);
        Button floating_close = floatingVideoLayout.findViewById(R.id.floating_close);
        Button floating_play = floatingVideoLayout.findViewById(R.id.floating_play);
        floating_except_playerView = floatingVideoLayout.findViewById(R.id.except_playerView);
        mRemoteMediaText = floatingVideoLayout.findViewById(R.id.cast_to_text);
        floating_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tells a click from a drag by itself, so a press that turns into a drag can still move
        // the overlay rather than toggle playback.
        floating_play.setOnTouchListener(new View.OnTouchListener() {
            // Raw pixel distance per axis under which a release still counts as a click.
            float FLOATING_BUTTON_THRESHOLD = 80.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A down records the time and raw position; the down is then also forwarded below
                // so the manager starts its own drag tracking.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isPlayClicked = true;
                        initialPlayClickedTime = System.currentTimeMillis();
                        initialPlayX = event.getRawX();
                        initialPlayY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: a 400 ms press that moved 30 px passes the distance test, and a
                        // 200 ms press that moved 120 px passes the time test, so both toggle
                        // playback.
                        if (isPlayClicked) {
                            isPlayClicked = false;
                            long upTime = System.currentTimeMillis();
                            float floatButtonRawX = Math.abs(initialPlayX - event.getRawX());
                            float floatButtonRawY = Math.abs(initialPlayY - event.getRawY());
                            // a quick tap or a short move counts as a click
                            if (upTime - initialPlayClickedTime < 250 || (floatButtonRawX < FLOATING_BUTTON_THRESHOLD && floatButtonRawY < FLOATING_BUTTON_THRESHOLD)) {
                                playAndPauseVideo();
                                initialPlayClickedTime = 0;
                                // Snaps the overlay back to full opacity and no horizontal offset,
                                // undoing any drag the forwarded moves started.
                                floatingVideoLayout.animate().alpha(1.0f).translationX(0).setDuration(200).start();
                                floating_except_playerView.animate().alpha(1.0f).translationX(0).setDuration(200).start();
                                return true;
                            }
                        }
                        break;
                }
                // Downs, moves and any up that was not a click go to the manager's onTouch, so
                // pressing on a button and dragging still moves the overlay.
                FloatingAnimationManager.this.onTouch(v, event);
                return true;
            }
        });

        floating_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Follows the same click-or-drag rule as the play button, but a click tears the player
        // down instead of toggling playback.
        floating_close.setOnTouchListener(new View.OnTouchListener() {
            float FLOATING_BUTTON_THRESHOLD = 80.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isCloseClicked = true;
                        initialCloseClickedTime = System.currentTimeMillis();
                        initialCloseX = event.getRawX();
                        initialCloseY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isCloseClicked) {
                            isCloseClicked = false;
                            // Posted on every release that follows a down on this button, before
                            // the click test, so a release after a drag posts it too.
                            EventBus.getDefault().post(new PlayerEvent(PlayerEvent.PlayerEvents.CLOSE_PLAYER));
                            long upTime = System.currentTimeMillis();
                            float floatButtonRawX = Math.abs(initialCloseX - event.getRawX());
                            float floatButtonRawY = Math.abs(initialCloseY - event.getRawY());
                            // a quick tap or a short move counts as a click
                            if (upTime - initialCloseClickedTime < 250 || (floatButtonRawX < FLOATING_BUTTON_THRESHOLD && floatButtonRawY < FLOATING_BUTTON_THRESHOLD)) {
                                // Releases the player and sets the static flags before
                                // onBackPressed, so the activity sees the overlay as closed and
                                // not floating when it handles back.
                                releaseMediaManager();
                                ModifiedMainMenuActivity.isFloating = false;
                                ModifiedMainMenuActivity.isCloseFloating = true;
                                ((Activity) mContext).onBackPressed();
                                initialCloseClickedTime = 0;
                                floatingVideoLayout.animate().alpha(1.0f).translationX(0).setDuration(200).start();
                                floating_except_playerView.animate().alpha(1.0f).translationX(0).setDuration(200).start();
                                return true;
                            }
                        }
                        break;
                }
                FloatingAnimationManager.this.onTouch(v, event);
                return true;
            }
        });

        // Sized to the full root width and 1/2.2 of the player height; for example, a 660 px tall
        // player gives a 300 px overlay. The 2.2 scale used by the animations brings it back to
        // the player's full size.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(root_layout.getWidth(), (int) (playerView_videoplay.getHeight() / 2.2), WINDOW_TYPE, WINDOW_FLAG, PixelFormat.TRANSPARENT);
        floatingVideoLayout.setLayoutParams(params);
        root_layout.addView(floatingVideoLayout);

        // Body touches drive the drag and tap handling through onTouch below.
        floatingVideoLayout.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownUpdate(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                actionMoveUpdate(event);
                return true;
            case MotionEvent.ACTION_UP:
                actionUpUpdate(event);
                return true;
        }
        return false;
    }

    private void actionDownUpdate(MotionEvent motionEvent){
        initialTouchX = motionEvent.getRawX();
        initialTouchY = motionEvent.getRawY();
        isClicked = true;
        isTapdown = true;
    }
    private void actionUpUpdate(MotionEvent motionEvent){
        // Diffs are signed, so movement left or up gives negative values that always pass the
        // "under 20" tests below.
        int Xdiff = (int) (motionEvent.getRawX() - initialTouchX);
        int Ydiff = (int) (motionEvent.getRawY() - initialTouchY);
        // An up with isClicked still set means no move arrived since the down, so the touch is
        // treated as a tap and the player reopens.
        if (!isSwipeStarted && isClicked) {
            isClicked = false;
            executeExpressOpen();
        } else if (isTapdown) {
            // Treats a release with little movement and no swipe as a tap; for example, a 300 px
            // drag to the left gives Xdiff -300, which passes, and reopens the player.
            if (Ydiff < 20 && Xdiff < 20 && !isSwipeStarted) {
                executeExpressOpen();
            }
            // Dismisses once the drag has gone past half the root width; with a 1080 px root, a
            // 600 px drag closes the player and 500 px snaps the overlay back.
            if (Xdiff > (root_layout.getWidth() * 1.0f / 2f)) {
                ModifiedMainMenuActivity.isFloating = false;
                ModifiedMainMenuActivity.isCloseFloating = true;
                releaseMediaManager();
                ((Activity) mContext).onBackPressed();
            } else {
                floatingVideoLayout.animate().alpha(1.0f).translationX(0).setDuration(200).start();
                floating_except_playerView.animate().alpha(1.0f).translationX(0).setDuration(200).start();
            }
            isTapdown = false;
        }
        isSwipeStarted = false;
    }
    /**
     * Runs the open animation at most once until startExpressCloseAnimation clears isExcuted.
     */
    private void executeExpressOpen(){
        if (isExcuted)return;
        isExcuted = true;
        startExpressOpenAnimation();
    }
    private void actionMoveUpdate(MotionEvent motionEvent){
        // Only a rightward drag, Xdiff above 0, moves the overlay; moving left or straight up
        // leaves it in place.
        int Xdiff = (int) (motionEvent.getRawX() - initialTouchX);
        int Ydiff = (int) (motionEvent.getRawY() - initialTouchY);
        if (isClicked) {
            isClicked = false;
            // isTapdown is already true from the down, so a downward first move keeps it and an
            // upward one does not change it either.
            if (Ydiff >= 0)isTapdown = true;
        }
        if (isTapdown && Xdiff > 0) {
            // The overlay follows the finger with zero-length animations, so it tracks each move
            // event directly.
            floatingVideoLayout.setBackgroundColor(Color.TRANSPARENT);
            floatingVideoLayout.animate().translationX(Xdiff).setDuration(0).start();
            // Fades the controls as the drag grows, using d = width / 1.9 * 0.9 and alpha =
            // max(0.2, (d - Xdiff) / d); with a 1080 px root, d is about 511.6, a 256 px drag
            // gives about 0.5, and from about 409 px on the alpha holds at 0.2.
            floating_except_playerView.animate().alpha((float) Math.max(0.2, (root_layout.getWidth() / 1.9f * 0.9f - Xdiff) / (root_layout.getWidth() / 1.9f * 0.9f))).setDuration(0).start();
            if (Math.abs(Xdiff) >= 20) isSwipeStarted = true;
        }
    }
    /**
     * Sets the play/pause icon to match the current state without changing playback: the pause
     * icon while playing and the play icon while paused.
     */
    private void showCorrectStatusIcon() {
        if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isConnected()) {
            try {
                if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                    floating_play_img.setBackgroundResource(R.drawable.floating_pause);
                } else {
                    floating_play_img.setBackgroundResource(R.drawable.floating_play);
                }
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
            }
        } else if (playerView_videoplay.getPlayer() == null || playerView_videoplay.getPlayer().getPlayWhenReady()) {

            if (playerView_videoplay.getPlayer() != null) {

                floating_play_img.setBackgroundResource(R.drawable.floating_pause);
            }
        } else {
            if (playerView_videoplay.getPlayer() != null) {
                floating_play_img.setBackgroundResource(R.drawable.floating_play);
            }

        }
    }

    /**
     * Toggles playback on the cast device when it is connected and on the local player otherwise,
     * then shows the icon for the next action: play after pausing, pause after resuming.
     */
    public void playAndPauseVideo() {
        if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isConnected()) {
            try {
                if (ModifiedMainMenuActivity.mCastManager.isRemoteMediaPlaying()) {
                    ModifiedMainMenuActivity.mCastManager.pause();
                    floating_play_img.setBackgroundResource(R.drawable.floating_play);
                } else {
                    ModifiedMainMenuActivity.mCastManager.play();
                    floating_play_img.setBackgroundResource(R.drawable.floating_pause);
                }
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            } catch (CastException e) {
                e.printStackTrace();
            }
        } else if (playerView_videoplay.getPlayer() == null || playerView_videoplay.getPlayer().getPlayWhenReady()) {

            if (playerView_videoplay.getPlayer() != null) {

                playerView_videoplay.getPlayer().setPlayWhenReady(false);
                floating_play_img.setBackgroundResource(R.drawable.floating_play);

            }
        } else {
            if (playerView_videoplay.getPlayer() != null) {
                playerView_videoplay.getPlayer().setPlayWhenReady(true);
                floating_play_img.setBackgroundResource(R.drawable.floating_pause);
            }
        }
    }

    public void releaseMediaManager() {
        releasePlayer();
    }

    /**
     * Stops and releases the local player, disconnects any connected cast session, then clears the
     * ExoPlayer media cache through ResetCacheService.
     */
    private void releasePlayer() {
        if (playerView_videoplay.getPlayer() != null) {
            playerView_videoplay.getPlayer().stop();
            playerView_videoplay.getPlayer().release();

        }
        if (ModifiedMainMenuActivity.mCastManager != null && ModifiedMainMenuActivity.mCastManager.isConnected())
            ModifiedMainMenuActivity.mCastManager.disconnect();
        ResetCacheService.deleteEXOMediaCache(mContext);
    }

    /**
     * Puts the hidden overlay into the same enlarged pose that the close animation starts from:
     * scaled 2.2 and shifted left by 0.6 of the root width, for example -648 px on a 1080 px root.
     */
    public void initializeFloatingLayout() {
        floatingVideoLayout.animate().translationX(-(float) (root_layout.getWidth() * 1.2 / 2.0)).translationY((float) (root_layout.getHeight() - playerView_videoplay.getHeight() - 100 + ((playerView_videoplay.getHeight() / 2.2f) * 1.2 / 2.0))).scaleX(2.2f).scaleY(2.2f).setDuration(0).start();
        floatingVideoLayout.setVisibility(View.INVISIBLE);
    }

    public boolean startExpressCloseAnimation() {
        // Without overlay permission, this opens the system settings screen for this package and
        // returns false without animating, before anything else changes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            Toast.makeText(mContext, "אנא אפשר ל- DrawOverlays הרשאה כדי למזער", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivity(intent);
            return false;
        }
        // The flags, the height record, both listeners and the MINI_PLAYER event are all set
        // before any view moves, so observers learn of the mini state at the start of the 350 ms
        // slide.
        ModifiedMainMenuActivity.isFloating = true;
        ModifiedMainMenuActivity.rootlayout_height = floatingVideoLayout.getHeight();
        if (closeListener != null) closeListener.onCloseFloatingWindow();
        EventBus.getDefault().post(new PlayerEvent(PlayerEvent.PlayerEvents.MINI_PLAYER));

        if (closeMainPlayer != null) closeMainPlayer.onCloseFloatingWindow();
        // Re-arms executeExpressOpen so the next tap on the mini player can reopen it.
        isExcuted = false;

        list_wrapper.setVisibility(View.VISIBLE);
        floatingVideoLayout.setVisibility(View.INVISIBLE);
        container_layout.setVisibility(View.VISIBLE);
        // Assumes the player view contains a view with id exo_controller; it is hidden so the
        // controls don't show during the shrink.
        PlaybackControlView mController = playerView_videoplay.findViewById(R.id.exo_controller);
        mController.setVisibility(View.INVISIBLE);
        // Slides the container to y = rootHeight - playerHeight - 200 over 350 ms; for example,
        // 1920 - 660 - 200 = 1060. The reparenting and the overlay animation wait in the end
        // action.
        container_layout.animate().x(-root_layout.getX()).y((root_layout.getHeight() - 100) - playerView_videoplay.getHeight() - 100).setDuration(350).withEndAction(new Runnable() {
            @Override
            public void run() {
                // With a cast session connected the local player view is hidden, since video plays
                // remotely; otherwise it stays visible inside the overlay.
                if (ModifiedMainMenuActivity.mCastManager == null || !ModifiedMainMenuActivity.mCastManager.isConnected()) {

                } else {
                    playerView_videoplay.setVisibility(View.INVISIBLE);
                }
                list_wrapper.setVisibility(View.INVISIBLE);
                floatingVideoLayout.setVisibility(View.VISIBLE);
                container_layout.setVisibility(View.INVISIBLE);
                // The player view has to leave playerView_layout before it joins video_wrapper,
                // because a View with a parent cannot be added to another ViewGroup.
                playerView_layout.removeView(playerView_videoplay);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView_videoplay.getLayoutParams();
                // The original margins are kept so the end action after the 500 ms shrink can
                // restore them.
                int temp_rightMargin = params.rightMargin, temp_bottomMargin = params.bottomMargin;
                // Pulls the margins in by size / 2.2 * 1.2 of the player; for example, a 1080 px
                // width moves the right margin by about 589 px.
                params.rightMargin = (int) (params.rightMargin - (playerView_videoplay.getWidth() / 2.2f * 1.2f));
                params.bottomMargin = (int) (params.bottomMargin - (playerView_videoplay.getHeight() / 2.2f * 1.2f));
                playerView_videoplay.setLayoutParams(params);
                video_wrapper.addView(playerView_videoplay);
                // The two constants come from the same expression, so their ratio is 1 for any
                // non-zero root width, and the three translations below shift each view by
                // MINI_VIEW_WIDTH.
                final float FLOAT_LAYOUT_TRANSLATE_X_POINT_FIRST = -(root_layout.getWidth() * 1.2f / 2f) / 2.2f;
                final float FLOAT_LAYOUT_TRANSLATE_Y_POINT_FIRST = -(root_layout.getWidth() * 1.2f / 2f) / 2.2f;
                final float MINI_VIEW_WIDTH = ((floating_touch_area.getWidth()) + (floating_close_container.getWidth()) + (floating_play_container.getWidth()));
                // Jumps the overlay to its enlarged pose with no animation, so the 500 ms shrink
                // below starts from where the full player sat.
                floatingVideoLayout.animate().translationX(-(float) (root_layout.getWidth() * 1.2f / 2.0f) + (float) ((Constant.getPx(mContext, 15)) * 2.2)).translationY((float) (root_layout.getHeight() - (playerView_videoplay.getHeight() / 2.2f) - 100 - (playerView_videoplay.getHeight() / 2.2f * 1.2 / 2.0))).scaleX(2.2f).scaleY(2.2f).setDuration(0).start();
                floating_touch_area.animate().translationX(MINI_VIEW_WIDTH * FLOAT_LAYOUT_TRANSLATE_X_POINT_FIRST / FLOAT_LAYOUT_TRANSLATE_Y_POINT_FIRST).setDuration(0).start();
                floating_close_container.animate().translationX(MINI_VIEW_WIDTH * FLOAT_LAYOUT_TRANSLATE_X_POINT_FIRST / FLOAT_LAYOUT_TRANSLATE_Y_POINT_FIRST).setDuration(0).start();
                floating_play_container.animate().translationX(MINI_VIEW_WIDTH * FLOAT_LAYOUT_TRANSLATE_X_POINT_FIRST / FLOAT_LAYOUT_TRANSLATE_Y_POINT_FIRST).setDuration(0).start();
                // Staggered reveal: the close button slides out past the touch area and twice its
                // own width in 100 ms, then all three controls slide back to 0 over 400 ms.
                floating_close_container.animate().translationX((floating_touch_area.getWidth()) + ((floating_close_container.getWidth()) * 2)).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        floating_close_container.animate().translationX(0).setDuration(400).start();
                        floating_play_container.animate().translationX(0).setDuration(400).start();
                        floating_touch_area.animate().translationX(0).setDuration(400).start();
                    }
                }).start();
                // Runs for 500 ms, the same length as the overlay shrink below, so both finish
                // together.
                final MyTranslateAnimation myTranslateAnimation = new MyTranslateAnimation(playerView_videoplay, playerView_videoplay.getWidth(), playerView_videoplay.getHeight(), 0, 0);
                myTranslateAnimation.setDuration(500);
                playerView_videoplay.startAnimation(myTranslateAnimation);
                final ProgressBar progressBar = floatingVideoLayout.findViewById(R.id.floating_progress_bar);
                // Shows progress as a whole percent, multiplying by 100 before dividing; for
                // example, 30000 of 120000 ms gives 25. A zero duration is skipped to avoid
                // dividing by zero.
                if (playerView_videoplay.getPlayer() != null && playerView_videoplay.getPlayer().getDuration() != 0L) {
                    progressBar.setProgress((int) ((playerView_videoplay.getPlayer().getCurrentPosition() * 100L) / playerView_videoplay.getPlayer().getDuration()));
                }
                myTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Shrinks the overlay to scale 1 at x 0 and y = rootHeight - overlayHeight - 100;
                // for example, 1920 - 300 - 100 = 1520.
                floatingVideoLayout.animate().translationX(0).translationY((float) (root_layout.getHeight() - (playerView_videoplay.getHeight() / 2.2f) - 100)).scaleX(1f).scaleY(1f).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the saved margins only after the shrink, so the temporary
                        // margins hold for the whole animation.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView_videoplay.getLayoutParams();
                        params.rightMargin = temp_rightMargin;
                        params.bottomMargin = temp_bottomMargin;
                        playerView_videoplay.setLayoutParams(params);
                        showCorrectStatusIcon();
                        // Shows the cast device name only while a session is connected, and brings
                        // the text in front of the player view so it is not hidden.
                        if (ModifiedMainMenuActivity.mCastManager == null || !ModifiedMainMenuActivity.mCastManager.isConnected()) {
                            mRemoteMediaText.setVisibility(View.GONE);
                        } else {
                            mRemoteMediaText.setVisibility(View.VISIBLE);
                            mRemoteMediaText.setText(String.format("%s%s", mContext.getString(R.string.casting_to_new_line), ModifiedMainMenuActivity.mCastManager.getDeviceName()));
                            mRemoteMediaText.bringToFront();
                        }
                    }
                });
                // Turns off the player's built-in controller in mini mode;
                // startExpressOpenAnimation turns it back on.
                playerView_videoplay.setUseController(false);
            }
        }).start();
        // Dims the background to 0.8 over 850 ms, then resets it to 0; the ViewPropertyAnimator
        // starts on its own even without start().
        bg_view.animate().alpha(0.8f).setDuration(850).withEndAction(new Runnable() {
            @Override
            public void run() {
                bg_view.animate().alpha(0f).setDuration(0);
            }
        }).start();
        white_mask_view.animate().alpha(0f).setDuration(500).start();

        // True tells the caller the switch to mini mode began; false above means only the
        // permission screen was opened.
        return true;
    }

    /**
     * Reverses the close: moves the player view back to playerView_layout, grows the overlay to
     * its enlarged pose, then swaps it for the container and slides the container to the top.
     */
    public void startExpressOpenAnimation() {
        ModifiedMainMenuActivity.isFloating = false;
        mRemoteMediaText.setVisibility(View.GONE);
        try {
            // The IllegalStateException catches let a repeated call continue even when the view
            // already sits in playerView_layout, where adding it again would throw.
            video_wrapper.removeView(playerView_videoplay);
        } catch (IllegalStateException e) {
        }

        try {
            playerView_layout.addView(playerView_videoplay);
        } catch (IllegalStateException e) {
        }
        playerView_videoplay.setUseController(true);
        final ProgressBar progressBar = floatingVideoLayout.findViewById(R.id.floating_progress_bar);
        // A duration of 0 or less is skipped, which both avoids dividing by zero and ignores a
        // negative unknown duration.
        if (playerView_videoplay.getPlayer() != null && playerView_videoplay.getPlayer().getDuration() > 0) {
            progressBar.setProgress((int) ((playerView_videoplay.getPlayer().getCurrentPosition() * 100L) / playerView_videoplay.getPlayer().getDuration()));
        }
        // Snaps the container under the overlay with no animation, so the final slide starts from
        // the mini player's area.
        container_layout.animate().x(root_layout.getX()).y((root_layout.getHeight() - 100) - playerView_videoplay.getHeight() - 100).setDuration(0).start();

        // Each phase's length is proportional to its share of FIRST + MIDDLE; for example, with a
        // 1920 px root and a 660 px player, FIRST = 460 and MIDDLE = 1420, so the grow takes 460 *
        // 1500 / 1880 ≈ 367 ms and the slide takes 1420 * 750 / 1880 ≈ 566 ms.
        final float POSITION_Y_POINT_FIRST = playerView_videoplay.getHeight() / 2.2f * 1.2f + 100;
        float POSITION_Y_POINT_MIDDLE = root_layout.getHeight() - 100 - playerView_videoplay.getHeight() / 2.2f - 100;
        final float POSITION_Y_POINT_LAST = 0;

        float duration = 1500;
        final float duration_2 = 750;

        float y = POSITION_Y_POINT_FIRST;
        float y2 = POSITION_Y_POINT_MIDDLE;
        float totalY = POSITION_Y_POINT_FIRST + POSITION_Y_POINT_MIDDLE;
        // Grows the overlay back to scale 2.2 at the same offset the close animation started from,
        // so it visually covers the full player area before the swap.
        floatingVideoLayout.animate().translationX(-(float) (root_layout.getWidth() * 1.2f / 2.0f) + (float) ((Constant.getPx(mContext, 15)) * 2.2)).translationY((float) (root_layout.getHeight() - 100 - (playerView_videoplay.getHeight() / 2.2f) - 100 - (playerView_videoplay.getHeight() / 2.2f * 1.2 / 2.0))).scaleX(2.2f).scaleY(2.2f).setDuration((int) ((y * duration) / totalY)).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Swaps the overlay for the real container, updates the icon, and posts OPEN_BIG
                // and notifies openedListener before the container starts its final slide.
                floating_videoplay_view.setVisibility(View.INVISIBLE);
                list_wrapper.setVisibility(View.VISIBLE);
                floatingVideoLayout.setVisibility(View.INVISIBLE);
                container_layout.setVisibility(View.VISIBLE);
                showCorrectStatusIcon();
                EventBus.getDefault().post(new PlayerEvent(PlayerEvent.PlayerEvents.OPEN_BIG));
                if (openedListener != null) openedListener.onOpenedListener();
                if (!isRestored) {
                    isRestored = true;
                }
                // Slides the container to y 0, returning the full player to the top of the screen.
                container_layout.animate().x(-root_layout.getX()).y(POSITION_Y_POINT_LAST).setDuration((int) ((y2 * duration_2) / totalY)).start();
            }
        }).start();

    }
}
