/*
 * Runs the main screen: a side drawer menu plus one fragment container in which content screens
 * are stacked with add transactions. A static tag list mirrors the tagged fragments in the order
 * they were added, so home, back and floating-player resizing can find them by tag. Drawer items
 * clear the stack with goToMain and then push a screen through addFragment, which also reloads the
 * system message banner. Static flags shared with other screens describe the floating player;
 * while it floats, new tags go in just before the last entry so that entry stays last. Each resume
 * checks for an update, loads buffer settings, sets up casting once, starts the reminder service
 * and fetches reminders, which arrive back as EventBus events that open a reminder dialog.
 */
package israel14.mobile.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.fabric.sdk.android.Fabric;

import israel14.mobile.R;
import israel14.mobile.fragments.SettingsFragment;
import israel14.mobile.fragments.UpdateFragment;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.menu.ContactUsFragment;
import israel14.mobile.fragments.menu.FavoritesFragment;
import israel14.mobile.fragments.menu.GuideViewFragment;
import israel14.mobile.fragments.menu.InviteFriendFragment;
import israel14.mobile.fragments.menu.InvoicingFragment;
import israel14.mobile.fragments.menu.MyProfileFragment;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.fragments.menu.QuestionsFragment;
import israel14.mobile.fragments.menu.SpeedTestFragment;
import israel14.mobile.fragments.menu.VodMainPageFragment;
import israel14.mobile.fragments.menu.vod.VodSubCategotyTvShowFragment2;
import israel14.mobile.fragments.menu.vod.VodSubcategoryFragment;
import israel14.mobile.fragments.menu.vod.VodSubcategoryMoviesFragment;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.models.ReminderObject;
import israel14.mobile.models.response.ReminderResponse;
import israel14.mobile.others.FloatingAnimationManager;
import israel14.mobile.server.ServerApi;
import israel14.mobile.service.ReminderService;
import israel14.mobile.tools.IsraelTvExceptionHandler;
import israel14.mobile.tools.MyContextWrapper;
import israel14.mobile.tools.SessionTool;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.tools.Tools;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.KeyboardTools;
import israel14.mobile.utils.NetworkUtil;
import israel14.mobile.utils.UiUtils;
import israel14.mobile.views.ReminderDialog;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as the static FloatingAnimationManager.closeListener, so closing the
 * floating window calls onCloseFloatingWindow on the current instance.
 */
public class ModifiedMainMenuActivity extends AppCompatActivity implements FloatingAnimationManager.OnCloseListener {

    public interface OnGetMainMenuActivity {
        ModifiedMainMenuActivity getMainMenuActivity();
    }

    /**
     * Set true when a drawer item opens a screen; onBackPressed then reopens the drawer when that
     * single screen is left, and clears the flag.
     */
    public boolean isDrawerOpen = false;
    /**
     * When true, dispatchTouchEvent consumes every touch after its keyboard check, so no view
     * below receives it.
     */
    public boolean allowClick = false;
    /**
     * Filled from the update check in onResume together with appNameCode, for the update screen to
     * read.
     */
    public static String urlDownloading = "";
    public static String appNameCode;
    /**
     * Static playback flags shared with other screens; in this class only isPlaying is read, by
     * onConfigurationChanged.
     */
    public static boolean livePlaying, moviePlaying, tvShowPlaying, isPlaying;
    /**
     * While true, addFragment inserts new tags before the last entry and goToMain, onBackPressed
     * and onOpenFloatingWindow treat that last entry specially.
     */
    public static boolean isFloating;
    /**
     * When set, the next back press removes only the last tracked fragment, resets both floating
     * flags and returns early.
     */
    public static boolean isCloseFloating;
    public static boolean isRadio;
    /**
     * Added to the drawer's bottom padding while floating; see onOpenFloatingWindow.
     */
    public static float rootlayout_height;
    /**
     * Tags of fragments added through addFragment(fragment, tag), oldest first; fragments added
     * without a tag are not listed and so are not removed by goToMain or back presses.
     */
    public static ArrayList<String> tagList;
    ScrollView mainScroll, navScrollView;
    LinearLayout layoutNavSearch, layoutNavHome, layoutNavLiveTv, layoutNavFavorites, layoutNavInviteFriend, layoutNavGuide, layoutNavRadio,
            layoutNavVod;
    public LinearLayout layoutContactUsModifiedMainMenu, layoutLogoutModifiedMainMenu, layoutSpeedTestModifiedMainMenu,
            layoutMyProfileModifiedMainMenu, layoutFacebookModifiedMainMenu;
    /**
     * Static, so it outlives this activity instance; onResume creates it once and each later
     * resume only raises its UI counter.
     */
    public static VideoCastManager mCastManager = null;
    TextView textCustomerName, textCustomerEmailId;
    LinearLayout layoutLiveBroadcast, layoutFavorites, searchButtonActivityModifiedMainMenu,
            layoutRadio, layoutVodLibrary, navButtonActivityModifiedMainMenu, llaySystemMsg;
    TextView footerViewModifiedMainMenu, systemMsgTextMainMenu, systemMsgTitleMainMenu;
    DrawerLayout drawerLayoutActivityModifiedMainMenu;
    NavigationView navViewActivityModifiedMainMenu;
    private SharedPreferences mPrefs;
    public LinearLayout layoutSettingsModifiedMainMenu;
    private FloatingAnimationManager tempFloatingAnimationManager;
    public static OnBackPressedListener listener = null;
    int realHeight, realWidth;
    SharedPreferences logindetails;
    /**
     * Drawer edge read from settings in onCreate; every open, close and isDrawerOpen call uses it,
     * so it must match the edge the NavigationView is laid out on.
     */
    private int gravity;
    private LinearLayout settingsContainer;
    private LinearLayout layoutQuestionMenu;
    private LinearLayout layoutInvoicingMenu;
    private SettingManager settings;
    /**
     * Read from the "full" preference, defaulting to true; when false, initViews shows only the
     * radio channel list and hides search, the drawer, its button and the VOD library.
     */
    private boolean fullVersion;
    private LinearLayout updateInfo;
    /**
     * Set while the Play Services dialog is up; a resume that finds it true clears it and skips
     * the check and cast setup, so a second dialog is not stacked on the first.
     */
    static boolean mbIsShownDialog = false;
    /**
     * Loaded from the "notShowAgain" preference; once true, checkPlayServices returns false
     * without showing the dialog.
     */
    static boolean mbIsNotShowAgain = false;

    /**
     * One process-wide cookie manager that accepts all cookies; onResume installs it as the
     * default handler before casting is set up.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }
    /**
     * Filled by GetSystemMsg from the server reply; when the reply holds several messages the last
     * one wins.
     */
    private String systemMsgText = "";
    private String systemMsgTitle = "";


    /**
     * Resources are bound to the base context, so the language from settings is applied here,
     * lowercased, before super attaches it; changing it later needs a new activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SettingManager settings = new SettingManager(newBase);
        String newLang = settings.getLanguage();
        Context context = MyContextWrapper.wrap(newBase, newLang.toLowerCase());
        super.attachBaseContext(context);
    }

    @Override
    public void onCloseFloatingWindow() {

        // resizeFragment(2) notifies every tracked fragment except the last one, e.g. tags [guide,
        // search, player] notify search and guide.
        if (tagList.size() >= 2) {
            resizeFragment(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingManager(this);
        // These statics outlive any single instance, so a new activity resets the drawer and
        // floating state before the layout is built.
        isDrawerOpen = false;
        gravity = settings.getDrawerGravity();
        isCloseFloating = false;
        tagList = null;
        isFloating = false;
        rootlayout_height = 0f;
        setContentView(R.layout.activity_modified_mainmenu);
        // Replaces the handler for uncaught exceptions on every thread of the process, not just
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new IsraelTvExceptionHandler(this));
        FirebaseApp.initializeApp(this);
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(false).build());
        // The static reference lets FloatingAnimationManager call back into whichever instance was
        // created last; onDestroy clears it only if it still points here.
        FloatingAnimationManager.closeListener = this;
        // Must exist before viewListeners attaches handlers, because every tagged addFragment call
        // appends to it.
        tagList = new ArrayList<>();
        mPrefs = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        mbIsNotShowAgain = mPrefs.getBoolean("notShowAgain", false);
        // Read before initViews, which branches on it.
        fullVersion = mPrefs.getBoolean("full", true);
        initViews();

        // Fetches the Firebase instance token asynchronously; a failed task is ignored and a
        // successful one is only logged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()){
                            return;
                        }

                        String token = task.getResult().getToken();

                        Log.i("SampleFirebase", "token: " + token);
                    }
                });

        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // Clears static favorite markers kept by three other screens so a new session starts
        // without a stale value.
        AllChannelsFragment.is_infav = "";
        VodSubcategoryFragment.vod_isinfav = "";
        VodMovieVideoPlayFragment.isinfav = "";
        try {
            //getting the package info
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            //getting the versionName
            String vName = pInfo.versionName;
            //getting the versionCode
            int vCode = pInfo.versionCode;
            // For example, version code 95 shows "version <name> (95)", while 96 and above show
            // the name without the code.
            if(vCode > 95) {
                footerViewModifiedMainMenu.setText("version " + vName + "\nmediaportal.example");
            } else {
                footerViewModifiedMainMenu.setText("version " + vName + " ("+ vCode+")\nmediaportal.example");
            }
        } catch (PackageManager.NameNotFoundException e) {
            //handling the exception if the package is not found
            e.printStackTrace();
        }
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas taken by system bars.
        display.getRealMetrics(realDisplayMetrics);

        realWidth = realDisplayMetrics.widthPixels;
        realHeight = realDisplayMetrics.heightPixels;

        // The navigation drawer takes 70% of the screen width
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navViewActivityModifiedMainMenu.getLayoutParams();
        // For example, a 1080 px wide display gives a 756 px drawer; integer division drops any
        // fraction.
        int width = realWidth * 70 / 100;
        params.width = width;
        navViewActivityModifiedMainMenu.setLayoutParams(params);

        // Both fields fall back to empty text when the login preferences lack them.
        textCustomerEmailId.setText(logindetails.getString("email", ""));
        textCustomerName.setText(logindetails.getString("name", ""));

        viewListeners();

        // On API 23 and above, if drawing over other apps is not yet allowed, opens the system
        // settings page for this package with request code 77.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 77);
            }
        }

        // Loads the banner once at start; every tagged addFragment loads it again.
        GetSystemMsg();
    }

    /**
     * Binds every view used elsewhere, so it must run before viewListeners and before any field is
     * read.
     */
    private void initViews() {
        layoutNavInviteFriend = findViewById(R.id.layout_nav_invite_friend);
        settingsContainer = findViewById(R.id.settings_container);
        layoutLiveBroadcast = findViewById(R.id.layout_live_broadcast);
        layoutFavorites = findViewById(R.id.layout_favorites);
        layoutRadio = findViewById(R.id.layout_radio);
        layoutVodLibrary = findViewById(R.id.layout_vod_library);
        drawerLayoutActivityModifiedMainMenu = findViewById(R.id.drawer_layout_activity_modified_mainmenu);
        // Locked closed so the user cannot swipe the drawer open; openDrawer and closeDrawer still
        // move it from code.
        drawerLayoutActivityModifiedMainMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navViewActivityModifiedMainMenu = findViewById(R.id.nav_view_activity_menu);
        navButtonActivityModifiedMainMenu = findViewById(R.id.nav_button_activity_modified_mainmenu);
        textCustomerEmailId = findViewById(R.id.text_customer_email_id);
        textCustomerName = findViewById(R.id.text_customer_name);
        layoutNavHome = findViewById(R.id.layout_nav_home);
        layoutNavFavorites = findViewById(R.id.layout_nav_favorites);
        layoutNavLiveTv = findViewById(R.id.layout_nav_livetv);
        layoutNavVod = findViewById(R.id.layout_nav_vod);
        layoutNavRadio = findViewById(R.id.layout_nav_radio);
        layoutNavGuide = findViewById(R.id.layout_nav_guide);
        layoutNavSearch = findViewById(R.id.layout_nav_search);
        layoutMyProfileModifiedMainMenu = findViewById(R.id.layout_nav_my_profile);
        layoutSettingsModifiedMainMenu = findViewById(R.id.layout_nav_settings);
        layoutSpeedTestModifiedMainMenu = findViewById(R.id.layout_nav_speed_test);
        layoutFacebookModifiedMainMenu = findViewById(R.id.layout_nav_facebook);
        layoutQuestionMenu = findViewById(R.id.layout_nav_question);
        layoutInvoicingMenu = findViewById(R.id.layout_nav_invoicing);
        layoutContactUsModifiedMainMenu = findViewById(R.id.layout_nav_contactus);
        layoutLogoutModifiedMainMenu = findViewById(R.id.layout_nav_logout);
        navScrollView = findViewById(R.id.nav_scrollview);
        mainScroll = findViewById(R.id.main_scroll);
        updateInfo = findViewById(R.id.update_info);
        // Stays hidden until the update check in onResume reports a newer version.
        updateInfo.setVisibility(View.GONE);
        footerViewModifiedMainMenu = findViewById(R.id.footerview_modified_mainmenu);
        searchButtonActivityModifiedMainMenu = findViewById(R.id.search_button_activity_modified_mainmenu);
        llaySystemMsg = findViewById(R.id.llay_system_msg);
        systemMsgTitleMainMenu = findViewById(R.id.system_message_title_modified_mainmenu);
        systemMsgTextMainMenu = findViewById(R.id.system_message_modified_mainmenu);

        // The channel list here is added without a tag, so tagList stays empty and a back press
        // with the drawer closed reaches finish().
        if (!fullVersion) {
            AllChannelsFragment allChannelsFragment = new AllChannelsFragment();
            allChannelsFragment.setRadioFlag(true);
            addFragment(allChannelsFragment);
            searchButtonActivityModifiedMainMenu.setVisibility(View.GONE);
            updateInfo.setVisibility(View.GONE);
            navButtonActivityModifiedMainMenu.setVisibility(View.GONE);
            navViewActivityModifiedMainMenu.setVisibility(View.GONE);
            layoutVodLibrary.setVisibility(View.GONE);
            drawerLayoutActivityModifiedMainMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Scrolling the menu to the top first means the next open starts at the first item.
     */
    public void closeDrawer() {
        navScrollView.smoothScrollTo(0, 0);
        drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
    }

    /**
     * Recomputes the logout item's padding before toggling, so the menu has room below its end
     * when the floating player is up.
     */
    public void homeBtn() {
        navScrollView.smoothScrollTo(0, 0);
        onOpenFloatingWindow();
        if (drawerLayoutActivityModifiedMainMenu.isDrawerOpen(gravity)) {
            drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity);
        } else {
            drawerLayoutActivityModifiedMainMenu.openDrawer(gravity);
        }
    }

    public DrawerLayout getDrawer() {
        return drawerLayoutActivityModifiedMainMenu;
    }

    /**
     * Top-level buttons push a screen on top of the current stack; drawer items first check
     * canOpenFragment, then clear the stack with goToMain, set isDrawerOpen so back returns to the
     * drawer, and push the new screen; if the same screen is already visible they only close the
     * drawer.
     */
    private void viewListeners() {

        drawerLayoutActivityModifiedMainMenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                onOpenFloatingWindow();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Pushes search on top of whatever is showing without clearing the stack, and leaves
        // isDrawerOpen false so back does not reopen the drawer.
        searchButtonActivityModifiedMainMenu.setOnClickListener(v -> {
            isDrawerOpen = false;
            drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            addFragment(new NewSearchFragment(), "search");
            mainScroll.smoothScrollTo(0, 0);
        });
        // Live TV and radio share AllChannelsFragment; the radio flag picks the list, and the
        // different tags let resizeFragment and the open checks tell them apart.
        layoutLiveBroadcast.setOnClickListener(v -> {
            isRadio = false;
            AllChannelsFragment allChannelsFragment = new AllChannelsFragment();
            allChannelsFragment.setRadioFlag(false);
            addFragment(allChannelsFragment, "allchannellive");
            mainScroll.smoothScrollTo(0, 0);
        });
        // Unlike the other buttons this one does not scroll the main content to the top.
        layoutVodLibrary.setOnClickListener(v ->
                addFragment(new VodMainPageFragment(), "vodmainpage"));
        layoutRadio.setOnClickListener(v -> {
            isRadio = true;
            AllChannelsFragment allChannelsFragment = new AllChannelsFragment();
            allChannelsFragment.setRadioFlag(true);
            addFragment(allChannelsFragment, "allchannelradio");
            mainScroll.smoothScrollTo(0, 0);
        });

        updateInfo.setOnClickListener(v -> {
            addFragment(new UpdateFragment(), "update");
            mainScroll.smoothScrollTo(0, 0);
        });

        layoutFavorites.setOnClickListener(v -> {
            addFragment(new FavoritesFragment(), "favorites");
            mainScroll.smoothScrollTo(0, 0);
        });

        // Both branches reset the menu scroll before moving the drawer, so it opens at its first
        // item.
        navButtonActivityModifiedMainMenu.setOnClickListener(v -> {
            if (drawerLayoutActivityModifiedMainMenu.isDrawerOpen(gravity)) {
                navScrollView.fullScroll(ScrollView.FOCUS_UP);
                navScrollView.smoothScrollTo(0, 0);
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity);
            } else {
                navScrollView.fullScroll(ScrollView.FOCUS_UP);
                navScrollView.smoothScrollTo(0, 0);
                drawerLayoutActivityModifiedMainMenu.openDrawer(gravity);
            }
            mainScroll.smoothScrollTo(0, 0);
        });
        // Home clears every tracked screen, keeping the floating player if there is one, so the
        // main layout underneath shows again.
        layoutNavHome.setOnClickListener(v -> {
            goToMain();

            isDrawerOpen = false;
            drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity);

        });
        // Same pattern for each drawer item below: open only when the screen is not already
        // visible, clear the stack, close the drawer, push the new screen.
        layoutQuestionMenu.setOnClickListener(v -> {
            if (canOpenFragment(QuestionsFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new QuestionsFragment(), "question");
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });

        layoutInvoicingMenu.setOnClickListener(v -> {
            if (canOpenFragment(InvoicingFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new InvoicingFragment(), "invoicing");
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        settingsContainer.setOnClickListener(v -> {
            if (canOpenFragment(SettingsFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new SettingsFragment(), "settings");
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutNavInviteFriend.setOnClickListener(v -> {
            if (canOpenFragment(InviteFriendFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new InviteFriendFragment(), "invitefriends");
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutNavFavorites.setOnClickListener(v -> {

            if (canOpenFragment(FavoritesFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new FavoritesFragment(), "favorites");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutNavLiveTv.setOnClickListener(v -> {

            // canOpenFragmentExtra also opens Live TV while the radio list is visible, because the
            // two differ in their radio flag.
            if (canOpenFragmentExtra(AllChannelsFragment.class, false)) {
                goToMain();
                isDrawerOpen = true;
                isRadio = false;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                AllChannelsFragment allChannelsFragment = new AllChannelsFragment();
                allChannelsFragment.setRadioFlag(false);
                addFragment(allChannelsFragment, "allchannellive");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });

        layoutNavRadio.setOnClickListener(v -> {
            if (canOpenFragmentExtra(AllChannelsFragment.class, true)) {
                goToMain();
                isDrawerOpen = true;
                isRadio = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                AllChannelsFragment allChannelsFragment = new AllChannelsFragment();
                allChannelsFragment.setRadioFlag(true);
                addFragment(allChannelsFragment, "allchannelradio");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutNavGuide.setOnClickListener(v -> {

            if (canOpenFragment(GuideViewFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new GuideViewFragment(), "guide");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutNavSearch.setOnClickListener(v -> {
            if (canOpenFragment(NewSearchFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new NewSearchFragment(), "search");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutNavVod.setOnClickListener(v -> {
            if (canOpenFragment(VodMainPageFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new VodMainPageFragment(), "vodmainpage");
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        // Logout asks for confirmation in logoutFunction before anything is cleared.
        layoutLogoutModifiedMainMenu.setOnClickListener(v ->
                logoutFunction());
        layoutContactUsModifiedMainMenu.setOnClickListener(v -> {


            if (canOpenFragment(ContactUsFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new ContactUsFragment(), "contactus");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }

        });
        layoutFacebookModifiedMainMenu.setOnClickListener(v ->
                UiUtils.callFaceBook(ModifiedMainMenuActivity.this));
        layoutMyProfileModifiedMainMenu.setOnClickListener(v -> {

            if (canOpenFragment(MyProfileFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                mainScroll.smoothScrollTo(0, 0);
                addFragment(new MyProfileFragment(), "myprofile");
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
        layoutSpeedTestModifiedMainMenu.setOnClickListener(v -> {

            if (canOpenFragment(SpeedTestFragment.class)) {
                goToMain();
                isDrawerOpen = true;
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
                addFragment(new SpeedTestFragment(), "speedtest");
                mainScroll.smoothScrollTo(0, 0);
            } else {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity, true);
            }
        });
    }

    /**
     * Yes renews the session uuid, clears every login preference and starts LoginActivity in a new
     * cleared task, which removes this activity; Cancel only dismisses the dialog.
     */
    public void logoutFunction() {

        ContextThemeWrapper ctw = new ContextThemeWrapper(ModifiedMainMenuActivity.this, R.style.Theme_Sphinx);
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctw);
        TextView title = new TextView(ModifiedMainMenuActivity.this);
        title.setText(getString(R.string.logout));
        // The custom title is right aligned whatever the language; only the dialog body's
        // direction follows the language.
        title.setGravity(Gravity.RIGHT);
        title.setTextSize(23);
        title.setPadding(10, 25, 25, 25);
        title.setTextColor(getResources().getColor(R.color.sky_blue));
        dialog.setCustomTitle(title);
        dialog.setMessage(getString(R.string.sure_logout));
        dialog.setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
            SessionTool.getInstance().updateUuid();
            SharedPreferences.Editor edit = logindetails.edit();
            edit.clear();
            // commit writes synchronously, so the preferences are empty by the time LoginActivity
            // starts.
            edit.commit();
            Intent i = new Intent(ModifiedMainMenuActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        });
        dialog.setNegativeButton(getString(R.string.cancel), (dialog12, which) -> dialog12.dismiss());

        final AlertDialog alertDialog = dialog.create();

        // The dialog window exists only once shown, so its layout direction is set here:
        // right-to-left for Hebrew, left-to-right otherwise.
        alertDialog.setOnShowListener(dialog13 -> {
            if (settings.isHeb())
                alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        });
        alertDialog.show();
    }

    /**
     * Returns false only when the fragment on top of the container is of the given class, or a
     * subclass, and is visible; for example, tapping Guide while a visible GuideViewFragment is on
     * top only closes the drawer.
     */
    private boolean canOpenFragment(Class fragment) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment == null) {
            return true;
        } else if (isInstanceOf(currentFragment, fragment) && !currentFragment.isVisible()) {
            return true;
        } else if (!isInstanceOf(currentFragment, fragment)) {
            return true;
        }
        return false;
    }

    /**
     * Like canOpenFragment, but a visible AllChannelsFragment also allows opening when its radio
     * flag differs from the requested one: a visible radio list with isRadio false requested
     * returns true.
     */
    private boolean canOpenFragmentExtra(Class fragment, boolean isRadio) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment == null) {
            return true;
        } else if (isInstanceOf(currentFragment, fragment) && !currentFragment.isVisible()) {
            return true;
        } else if (!isInstanceOf(currentFragment, fragment)) {
            return true;
        } else {
            if (currentFragment instanceof AllChannelsFragment) {
                AllChannelsFragment allChannelsFragment = (AllChannelsFragment) currentFragment;
                return (allChannelsFragment.isRadio() != isRadio);
            }
            return false;
        }
    }


    /**
     * True when o's runtime class is c or a subclass of it; o must not be null because getClass is
     * called on it.
     */
    public boolean isInstanceOf(Object o, Class c) {
        return c.isAssignableFrom(o.getClass());
    }

    /**
     * Removes tracked fragments from the front of the list, one transaction each, and also calls
     * each one's onDestroy directly.
     */
    private void goToMain() {
        // While floating, the last tag belongs to the floating player and is kept
        if (isFloating) {
            // The count is taken before the loop because every pass shrinks the list; e.g.
            // floating with [guide, search, player] removes guide and search and leaves [player].
            int size = tagList.size() - 1;
            for (int index = 0; index < size; index++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagList.get(0));
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                fragment.onDestroy();
                tagList.remove(0);
            }
        } else {
            int size = tagList.size();
            for (int index = 0; index < size; index++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagList.get(0));
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                fragment.onDestroy();
                tagList.remove(0);
            }
        }
    }

    /**
     * Added to the container and back stack but not to tagList, so goToMain and the back handling
     * in this class never remove it.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * add keeps earlier fragments in the container beneath the new one; the tag is recorded first
     * so later lookups by tag find it.
     */
    public void addFragment(Fragment fragment, String tag) {
        GetSystemMsg();
        if (isFloating) {
            // For example, floating with [a, player] and tag b gives [a, b, player]; an empty list
            // inserts at index 0.
            tagList.add(Math.max(0, tagList.size() - 1), tag);
        } else {
            tagList.add(tag);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Real orientation from the last configuration change, before onConfigurationChanged may
     * override it; passed to each new ReminderDialog and 0 until the first change in this
     * instance.
     */
    private int curActualOrient;
    private ReminderDialog remindDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        curActualOrient = newConfig.orientation;
        // Unless something plays full screen, the configuration handed on is forced to portrait,
        // so only full-screen playback is laid out in landscape.
        if ((isPlaying && isFloating) || !isPlaying) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // A reminder dialog that is showing is hidden and refreshed for the new layout: false for
        // landscape, true for portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (remindDialog != null && remindDialog.isShowing()) {
                remindDialog.hide();
                remindDialog.refresh(false);
            }
        } else {
            if (remindDialog != null && remindDialog.isShowing()) {
                remindDialog.hide();
                remindDialog.refresh(true);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Walks tagList from index size - howMuchToResize down to 0, so the last howMuchToResize - 1
     * tags are skipped; e.g. four tags with 2 visit indices 2, 1, 0.
     */
    public void resizeFragment(int howMuchToResize) {
        for (int i = 0; i <= tagList.size() - howMuchToResize; i++) {
            String indexTag = tagList.get(tagList.size() - howMuchToResize - i);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(indexTag);
            // Tags not named below, such as settings or update, and tags whose fragment is gone
            // are passed over.
            if (fragment != null) {
                // Each cast relies on the fragment registered under that tag being of the class
                // named here; a new tagged screen that must react to the floating window needs its
                // own branch.
                if (indexTag.equalsIgnoreCase("vodmainpage")) {
                    ((VodMainPageFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("vodsubcategory")) {
                    ((VodSubcategoryFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("vodsubcategorymovies")) {
                    ((VodSubcategoryMoviesFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("vodsubcategorytvshow")) {
                    ((VodSubCategotyTvShowFragment2) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("vodsubcategorytvshow2")) {
                    ((VodSubCategotyTvShowFragment2) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("allchannellive")) {
                    ((AllChannelsFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("allchannelradio")) {
                    ((AllChannelsFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("favorites")) {
                    ((FavoritesFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("search")) {
                    ((NewSearchFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("contactus")) {
                    ((ContactUsFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("guide")) {
                    ((GuideViewFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("invitefriends")) {
                    ((InviteFriendFragment) fragment).onOpenFloatingWindow();
                } else if (indexTag.equalsIgnoreCase("myprofile")) {
                    ((MyProfileFragment) fragment).onOpenFloatingWindow();
                }
            }
        }
    }

    public void onOpenFloatingWindow() {
        // 18 on large screen layouts, 10 otherwise, then converted by Constant.getPx.
        int padding =
                (getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_LARGE ? 18 : 10;
        padding = Constant.getPx(ModifiedMainMenuActivity.this, padding);
        if (isFloating) {
            // While floating, the bottom grows by the floating height plus 100; e.g. with
            // rootlayout_height 300 and a converted padding of 30 the bottom padding is 430.
            layoutLogoutModifiedMainMenu.setPadding(padding, padding, padding, (int) rootlayout_height + 100 + padding);
        } else {
            layoutLogoutModifiedMainMenu.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public void onBackPressed() {
        // With one or two tags left the drawer padding is recomputed for the current floating
        // state.
        if (tagList.size() == 1 || tagList.size() == 2) {
            onOpenFloatingWindow();
        }
        // With no tracked screen, or only the floating player, an open drawer is just closed and
        // nothing is removed.
        if ((tagList.isEmpty() || (tagList.size() == 1 && isFloating)) && drawerLayoutActivityModifiedMainMenu.isDrawerOpen(gravity)) {
            drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity);
        } else {
            // A screen opened from the drawer reopens the drawer without animation when it is the
            // last one, except for search; the removal below still runs.
            if (isDrawerOpen && tagList.size() == 1) {
                if (tagList.size() == 1 && tagList.contains("search")) {
                    drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity);
                } else {
                    drawerLayoutActivityModifiedMainMenu.openDrawer(gravity, false);
                    isDrawerOpen = false;
                }
            }
            // Removes the last tracked fragment, resizes whatever is left, clears both floating
            // flags and returns, skipping the search check at the end.
            if (isCloseFloating) {
                if (tagList.size() > 0) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagList.get(tagList.size() - 1));
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    fragment.onDestroy();
                    tagList.remove(tagList.size() - 1);
                    if (!tagList.isEmpty()) {
                        resizeFragment(1);
                    }
                    isCloseFloating = false;
                    isFloating = false;
                    Log.e("TagList :" + tagList.toString(), "" + getSupportFragmentManager().getBackStackEntryCount());
                }
                return;
            } else if (isFloating && tagList.size() >= 2) {
                // The floating player stays on top; remove the fragment beneath it
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagList.get(tagList.size() - 2));
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                fragment.onDestroy();
                // For example, [a, b, player] becomes [a, player], and resizeFragment(2) then
                // notifies a.
                tagList.remove(tagList.size() - 2);
                if (tagList.size() >= 2) {
                    resizeFragment(2);
                }
                Log.e("TagList :" + tagList.toString(), "" + getSupportFragmentManager().getBackStackEntryCount());
            } else if (tagList.size() != 0) {
                // Without a floating player, every tracked fragment, including the one about to
                // go, is told the layout changes before the top one is removed.
                if (!isFloating) {
                    resizeFragment(1);
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagList.get(tagList.size() - 1));
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                fragment.onDestroy();
                tagList.remove(tagList.size() - 1);
                isFloating = false;
                isCloseFloating = false;
                Log.e("TagList :" + tagList.toString(), "" + getSupportFragmentManager().getBackStackEntryCount());
            } else {
                // Nothing tracked is left, so the activity closes.
                finish();
            }

            // When only search remains, the drawer is closed so it does not cover it.
            if (tagList.size() == 1 && tagList.contains("search")) {
                drawerLayoutActivityModifiedMainMenu.closeDrawer(gravity);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check avoids registering twice; onStop unregisters, so reminder events arrive only
        // while the activity is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mCastManager != null) {
            // Balances the incrementUiCounter done on each resume where the manager exists.
            mCastManager.decrementUiCounter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have registered itself; only this instance's own
        // registration is removed.
        if (FloatingAnimationManager.closeListener == this) {
            FloatingAnimationManager.closeListener = null;
        }
    }

    @Override
    protected void onResume() {

        if (NetworkUtil.checkNetworkAvailable(this)) {
            // Server replies are matched against error markers first; anything else is parsed as
            // JSON with a "result" object.
            ServerApi.Auth.checkUpdate(this, (response) -> {
                if (response.equals("network_error")) {
                    ToastManager.showNetworkIssue(getApplicationContext());
                } else if (response.equals("network_error_111")) {
                    ToastManager.showText(getApplicationContext(), getString(R.string.network_error_890));
                } else if (response.equals("891")) {
                    ToastManager.showText(getApplicationContext(), getString(R.string.network_error_891));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                        String version = jsonObject.getString("version");
                        urlDownloading = jsonObject.getString("url");
                        appNameCode = jsonObject.getString("versionName");
                        // The entry appears only above 290: a version of 291 shows it, 290 leaves
                        // it hidden; a JSON error leaves it as it was.
                        if (Integer.parseInt(version) > 290) {
                            updateInfo.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }

        // Loads buffer sizes for the player on every resume.
        GetUserDetails();

        // The cast manager is a static singleton. It is created on a resume where Play Services is
        // available; that resume and each later one raise the UI counter that onPause lowers.
        if (mCastManager == null) {

            if (mbIsShownDialog) {
                mbIsShownDialog = false;
            } else {
                // The result is stored in a shared constant for other screens; a failed check may
                // also show the Play Services dialog.
                Constant.GOOGLE_PLAY_SERVICE = checkPlayServices();

                try {

                    if (Constant.GOOGLE_PLAY_SERVICE) {

                        // The cookie handler is set only if it is not already this manager, before
                        // casting is set up.
                        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
                        }

                        CastConfiguration options = new CastConfiguration.Builder(getString(R.string.app_id_new))
                                .enableAutoReconnect()
                                .enableCaptionManagement()
                                .enableLockScreen()
                                .enableWifiReconnection()
                                .enableNotification()
                                .addNotificationAction(1, true)
                                .addNotificationAction(4, true)
                                .enableDebug()
                                .build();

                        // initialize must run before getInstance; the first counter increment is
                        // done here since this resume created the manager.
                        VideoCastManager.initialize(getApplicationContext(), options);
                        mCastManager = VideoCastManager.getInstance();
                        mCastManager.incrementUiCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            mCastManager.incrementUiCounter();
        }

        // The reminder service is started in the foreground only when it is not already running,
        // while ReminderService.start() runs on every resume.
        if (!Tools.isMyServiceRunning(this, ReminderService.class)) {
            ContextCompat.startForegroundService(this, new Intent(this, ReminderService.class));
        }

        ReminderService.start();

        // An empty session id is sent when none is stored.
        String sid = getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");

        ServerApi.Reminder.getReminders(this, sid, resp -> {
            ReminderResponse.Get r = null;
            Gson gson = new Gson();
            Type responseType = new TypeToken<ReminderResponse.Get>() {
            }.getType();
            try {
                // A reply that is not valid JSON leaves r null, so no reminders are set.
                r = gson.fromJson(resp, responseType);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (r != null) {
                // Only error 0 hands the list to the service and preloads its channel info.
                if (r.error == 0) {
                    ReminderService.setItems(r.result);
                    ReminderService.getReminderService().preloadChannelsInfo();
                }
            }
            Log.i("sampleTest", "get reminder: " + resp);
        });

        super.onResume();
    }

    /**
     * Receives reminder lists posted on EventBus; a new dialog is built only when none is showing,
     * so reminders that arrive while one is up are not shown.
     */
    @Subscribe
    public void onEvent(List<ReminderObject> reminders) {
        Log.i("SampleTest", "onEvent: " + curActualOrient);
        if (remindDialog == null || (remindDialog != null && !remindDialog.isShowing())) {
            remindDialog = new ReminderDialog(this, curActualOrient);
            remindDialog.setData("", reminders);
        }
    }

    /**
     * Marks the dialog as shown so the next resume skips the check; it cannot be cancelled by back
     * or an outside touch, so one of the two buttons must be pressed.
     */
    private void showGoogleServiceDialog() {
        mbIsShownDialog = true;
        android.support.v7.app.AlertDialog.Builder ad = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_googleservice = inflater.inflate(R.layout.dialog_googleservice, null);
        AppCompatCheckBox checkBox = dialog_googleservice.findViewById(R.id.check_notshowagain);
        ad.setView(dialog_googleservice)
                .setPositiveButton("Download", (dialog, which) -> {
                    if (checkBox.isChecked()) {
                        mPrefs.edit().putBoolean("notShowAgain", true).apply();
                        mbIsNotShowAgain = true;
                    }
                    mbIsShownDialog = false;
                    try {
                        // The Play Store app link is tried first; if no app can open it, the web
                        // page for the same package opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=en_IN")));
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (checkBox.isChecked()) {
                        mPrefs.edit().putBoolean("notShowAgain", true).apply();
                        mbIsNotShowAgain = true;
                    }
                    mbIsShownDialog = false;
                });
        android.support.v7.app.AlertDialog alerts = ad.create();
        // Buttons exist only once the dialog is shown, so their colors are set here.
        alerts.setOnShowListener(dialog -> {
            alerts.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorEmail));
            alerts.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorEmail));
        });
        alerts.setCancelable(false);
        alerts.setCanceledOnTouchOutside(false);
        alerts.show();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other result returns false, with the
     * dialog shown only when the user can resolve it and has not opted out.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultCode = gApi.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (gApi.isUserResolvableError(resultCode) && !mbIsNotShowAgain) {
                showGoogleServiceDialog();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Hide the keyboard when touching outside the focused text field
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates: a view at screen x
            // 100 with left 20 and right 220 maps a raw x of 50 to -30, which lies outside, so the
            // keyboard is hidden.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                KeyboardTools.hideKeyboardMain(ModifiedMainMenuActivity.this);
            }

        }
        // The keyboard check above runs even when allowClick swallows the event.
        if (!allowClick)
        {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Hides and empties the banner first, so a failed or empty reply leaves it hidden; the reply
     * is handled asynchronously.
     */
    private void GetSystemMsg() {

        systemMsgTitleMainMenu.setVisibility(View.GONE);
        systemMsgTextMainMenu.setVisibility(View.GONE);

        systemMsgText = "";
        systemMsgTitle = "";

        systemMsgTitleMainMenu.setText("");
        systemMsgTextMainMenu.setText("");

        ServerApi.General.getSystemMsg(this, (response) -> {
            Log.i("sampleTest", "getSystemMsg: " + response);
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getApplicationContext(), getString(R.string.network_error_891));
            } else {
                // If the reply is not a JSON array, the empty array leaves the text empty and the
                // banner hidden.
                JSONArray array = new JSONArray();
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        try {
                            // Each element overwrites the previous one; an element without
                            // "contents" shows "No message" and one without "title" shows "No
                            // title".
                            systemMsgText = json.getString("contents");
                        } catch (Exception e) {
                            systemMsgText = "No message";
                        }

                        try {
                            systemMsgTitle = json.getString("title");
                        } catch (Exception e) {
                            systemMsgTitle = "No title";
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (!systemMsgText.equalsIgnoreCase("")) {
                    systemMsgTitleMainMenu.setVisibility(View.VISIBLE);
                    systemMsgTitleMainMenu.setText(systemMsgTitle);
                    // Html.fromHtml turns the markup into plain text before it is shown.
                    String systemString = String.valueOf(Html.fromHtml(systemMsgText));
                    systemMsgTextMainMenu.setVisibility(View.VISIBLE);
                    systemMsgTextMainMenu.setText(systemString);
                } else {
                    systemMsgTitleMainMenu.setVisibility(View.GONE);
                    systemMsgTitleMainMenu.setText("");
                    systemMsgTextMainMenu.setVisibility(View.GONE);
                    systemMsgTextMainMenu.setText("");
                }
            }
        });
    }

    private void GetUserDetails() {

        String sid = mPrefs.getString("sid", "");

        ServerApi.User.loadUser(this, sid, (response) -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getApplicationContext(), getString(R.string.network_error_891));
            } else {

                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The status is read from "error", falling back to "errorcode"; if neither is
                // present it stays empty and the defaults are used.
                String error = "";
                try {
                    error = json.getString("error");
                } catch (Exception e) {
                    try {
                        error = json.getString("errorcode");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                try {
                    int exoPlaybackBufferMS = 2500;
                    int exoMinBufferMS = 15000;
                    // Only status "0" takes the server's values, and missing keys still fall back
                    // to 2500 and 15000 ms; any other status stores the defaults, e.g. "1" stores
                    // 2500 and 15000.
                    if (error.equalsIgnoreCase("0")) {
                        exoPlaybackBufferMS = json.optInt("exoplaybackbuffer", 2500);
                        exoMinBufferMS = json.optInt("exominbuffer", 15000);
                    }
                    if (mPrefs != null) {
                        Constant.setEXOPlaybackBufferMS(mPrefs, exoPlaybackBufferMS);
                        Constant.setEXOMinBufferMS(mPrefs, exoMinBufferMS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Type of the static listener field.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    /**
     * Stores the manager used by openTempFloat and getTempFloat.
     */
    public void setTempFloatingManager(FloatingAnimationManager temFloatingAnimationManager) {
        this.tempFloatingAnimationManager = temFloatingAnimationManager;
    }

    public void openTempFloat() {
        // The express open animation runs only while floating and after a manager has been set.
        if (isFloating && tempFloatingAnimationManager != null)
            tempFloatingAnimationManager.startExpressOpenAnimation();
    }

    public FloatingAnimationManager getTempFloat() {
        return tempFloatingAnimationManager;
    }
}
