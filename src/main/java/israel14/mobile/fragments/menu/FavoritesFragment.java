/*
 * Shows the signed-in user's favorite live channels, radio channels, movies and TV shows, and lets
 * the user open or remove each one. GetFavorites sends a list request with the session id from the
 * logindetails preferences. It parses the JSON answer into four lists and hands them to a new
 * MainFavoriteAdapter; this happens on each resume, on each edit-mode toggle and after each
 * successful removal. The adapter calls back through the three click interfaces, which open a
 * player fragment, reopen the floating player, leave edit mode or send a removal through Remove.
 * Before a player opens, the handlers write static fields of other fragments, and all three share
 * one one-second click debounce.
 */
package israel14.mobile.fragments.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.favorite.FavoritesEpisodesAdapter;
import israel14.mobile.adapters.favorite.FavoritesLiveChannelAdapter;
import israel14.mobile.adapters.favorite.FavoritesMoviesAdapter;
import israel14.mobile.adapters.favorite.MainFavoriteAdapter;
import israel14.mobile.fragments.menu.vod.VodSubcategoryFragment;
import israel14.mobile.fragments.menu.vod.VodSubcategoryMoviesFragment;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.fragments.players.VodTvShowVideoPlayFragment;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.models.events.PlayerEvent;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.tools.Utility;
import israel14.mobile.utils.Constant;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted only by ModifiedMainMenuActivity, since getMainMenuActivity casts the attached activity
 * to it. It is also the listener for all three item adapters, so each click and removal made in
 * the list comes back to this one instance.
 */
public class FavoritesFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity, FavoritesEpisodesAdapter.OnEpisodesClickListener, FavoritesLiveChannelAdapter.OnLiveClickListener, FavoritesMoviesAdapter.OnMoviesClickInterface {
    /**
     * Holds the session id under "sid", which every request below reads. It is opened in
     * onCreateView, so requests must not start before the view exists.
     */
    SharedPreferences logindetails;
    LinearLayout backButtonFavorites, homeButtonFavorites;
    private View searchButtonAllChannels;
    private RecyclerView mainRecyclerView;
    private Activity activity;
    public TextView editFavorites;
    TextView extendFavorite;

    /**
     * Rebuilt by reInitLists on each successful fetch. Positions handed to the click callbacks
     * index these lists, so they must match what the current adapter shows.
     */
    ArrayList<SetgetSubchannels> liveChannelsList;
    ArrayList<SetgetSubchannels> liveRadioList;
    ArrayList<SetgetEpisodes> favEpisodesList;
    ArrayList<SetgetMovies> favMoviesList;
    /**
     * This class only reads these flags. While the flag for a row is true, clicks on that row are
     * dropped after the debounce check.
     */
    public Boolean isLiveScrolling = false;
    public Boolean isTvShowScrolling = false;
    public Boolean isMoviesScrolling = false;
    public Boolean isRadioScrolling = false;
    private MainFavoriteAdapter mainFavoriteAdapter;

    /**
     * Copied into each parsed item as isactive "active" or "" during GetFavorites. Toggling it
     * therefore takes effect only after a new fetch.
     */
    public boolean editMode = false;
    /**
     * Passed to each new MainFavoriteAdapter. It starts true and is flipped by ExtendFavorite.
     */
    private boolean horizontal = true;

    private SettingManager setting;

    /**
     * Keeps the context as the host activity. getMainMenuActivity casts it later, so a host of any
     * other type fails there with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Locks the screen to portrait and logs one analytics event for opening favorites. The string
     * concatenation turns a null language or device info into the text "null" rather than failing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMainMenuActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setting = new SettingManager(getMainMenuActivity());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FAVORITE");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + setting.getLanguage());
        bundle.putString(FirebaseAnalytics.Param.DESTINATION, "" + Utility.getDeviceInfo());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    /**
     * Inflates the layout, keeps the screen on and wires the buttons; it fetches no data, because
     * onResume does that.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_favorites, container, false);
        getMainMenuActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set before onResume, since GetFavorites reads the session id from it.
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // These favorite markers are cleared each time this view is built. The click handlers set
        // them to "1" right before they open a player from this screen.
        AllChannelsFragment.is_infav = "";
        VodSubcategoryFragment.vod_isinfav = "";
        VodMovieVideoPlayFragment.isinfav = "";

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mainRecyclerView = view.findViewById(R.id.main_recycler_view);
        mainRecyclerView.setLayoutManager(mLayoutManager);

        searchButtonAllChannels = view.findViewById(R.id.search_button_favorites);
        backButtonFavorites = view.findViewById(R.id.back_button_favorites);
        homeButtonFavorites = view.findViewById(R.id.home_button_favorites);
        editFavorites = view.findViewById(R.id.edit_favorites);
        extendFavorite = view.findViewById(R.id.extend_favorites);
        // Switches between the two adapter layouts without fetching again, reusing the lists from
        // the last response.
        extendFavorite.setOnClickListener(v -> ExtendFavorite());
        backButtonFavorites.setOnClickListener(v -> getMainMenuActivity().onBackPressed());

        searchButtonAllChannels.setOnClickListener(v -> {
            NewSearchFragment fragment = new NewSearchFragment();
            getMainMenuActivity().addFragment(fragment, "search");
        });

        // Toggles edit mode and the button label, then fetches again. Each item is rebuilt with
        // isactive matching the new mode; for example, turning edit on makes every parsed item
        // carry "active".
        editFavorites.setOnClickListener(v -> {

            if (!editMode) {
                editMode = true;
                editFavorites.setText(getString(R.string.close_edit));
            } else {
                editFavorites.setText(getString(R.string.editing));
                editMode = false;
            }
            GetFavorites();
        });

        homeButtonFavorites.setOnClickListener(v -> getMainMenuActivity().homeBtn());
        return view;
    }




    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) activity;
    }

    /**
     * Uses the button's current label as the layout state. If it reads reduce_favorite, the list
     * returns to horizontal and the label becomes extend_favorite; any other label switches to the
     * non-horizontal layout. Either way a fresh adapter is built over the same list objects.
     */
    private void ExtendFavorite() {

        if (extendFavorite.getText().toString().equals(getResources().getString(R.string.reduce_favorite))) {
            extendFavorite.setText(R.string.extend_favorite);
            horizontal = true;
            mainFavoriteAdapter = new MainFavoriteAdapter(getMainMenuActivity(), horizontal, liveChannelsList, favEpisodesList, favMoviesList, liveRadioList, this, this, this);
            mainRecyclerView.setAdapter(mainFavoriteAdapter);
        } else {
            extendFavorite.setText(R.string.reduce_favorite);
            horizontal = false;
            mainFavoriteAdapter = new MainFavoriteAdapter(getMainMenuActivity(), horizontal, liveChannelsList, favEpisodesList, favMoviesList, liveRadioList, this, this, this);
            mainRecyclerView.setAdapter(mainFavoriteAdapter);

        }

    }

    /**
     * Delivered on the main thread while the fragment is between onStart and onStop. Whatever the
     * player message, the current adapter is redrawn, and nothing happens if no fetch has built
     * one yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        Log.i("DevoloNewTest", "onPlayerEvent");
        if (event.message == PlayerEvent.PlayerEvents.DESTROY_PLAYER) {
            if (mainFavoriteAdapter != null) {
                mainFavoriteAdapter.notifyDataSetChanged();
            }
        } else {
            if (mainFavoriteAdapter != null) {
                mainFavoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.i("DevoloNewTest", "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Fetches the full favorites list and rebuilds the screen from it. Three fixed error strings
     * only show a toast and leave the current lists and adapter as they are. Any other text is
     * parsed: the lists are replaced first, then filled, then a new adapter is set and the
     * floating-window marker is refreshed.
     */
    private void GetFavorites() {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        // stfor "99" with act "0" is the list request; ch, dateTime and vodid are empty because it
        // names no single item.
        request.stfor = "99";
        request.act = "0";
        request.ch = "";
        request.dateTime = "";
        request.vodid = "";

        ServerApi.General.favoriteCall(getMainMenuActivity(), request, response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getMainMenuActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                // The lists are replaced before parsing, so an answer that cannot be parsed still
                // ends with an adapter over four empty lists rather than the old data.
                reInitLists();
                // If the text is not JSON, dataObject stays empty. getJSONObject("results") then
                // throws into the outer catch, and the screen shows nothing.
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The outer try covers all three sections in order. A missing "live" array
                    // therefore also skips "vod" and "tvshow", while items parsed before the
                    // failure are kept.
                    JSONObject results = dataObject.getJSONObject("results");
                    JSONArray live = results.getJSONArray("live");
                    for (int i = 0; i < live.length(); i++) {
                        try {
                            JSONObject favourite1 = live.getJSONObject(i);
                            JSONObject channel = favourite1.getJSONObject("channel");
                            // Only an isradio value of exactly "0" (ignoring case) counts as a TV
                            // channel; any other value, such as "1", puts the channel in the radio
                            // list.
                            if (channel.getString("isradio").equalsIgnoreCase("0")) {
                                SetgetSubchannels setgetFavLiveChannels = new SetgetSubchannels();
                                setgetFavLiveChannels.setSub_channelsid(channel.getString("id"));
                                setgetFavLiveChannels.setName(channel.getString("name"));
                                setgetFavLiveChannels.setEname(channel.getString("ename"));
                                setgetFavLiveChannels.setImage(channel.getString("image"));
                                setgetFavLiveChannels.setGname(channel.getString("gname"));
                                setgetFavLiveChannels.setIsradio(channel.getString("isradio"));
                                // TV channels also need a "show" object for the current programme.
                                // If it is missing, the inner catch drops that channel. Radio
                                // entries do not read it.
                                JSONObject show = channel.getJSONObject("show");
                                setgetFavLiveChannels.setRunning_epg_name(show.getString("name"));
                                setgetFavLiveChannels.setEpg_time(show.getString("time"));
                                setgetFavLiveChannels.setEpg_length(show.getString("lengthtime"));
                                // isactive mirrors editMode at fetch time; the same rule is
                                // applied to radio, movie and TV-show items below.
                                if (editMode)
                                    setgetFavLiveChannels.setIsactive("active");
                                else
                                    setgetFavLiveChannels.setIsactive("");

                                liveChannelsList.add(setgetFavLiveChannels);

                            } else {
                                SetgetSubchannels setgetFavRadioChannels = new SetgetSubchannels();
                                setgetFavRadioChannels.setSub_channelsid(channel.getString("id"));
                                setgetFavRadioChannels.setName(channel.getString("name"));
                                setgetFavRadioChannels.setEname(channel.getString("ename"));
                                setgetFavRadioChannels.setImage(channel.getString("image"));
                                setgetFavRadioChannels.setGname(channel.getString("gname"));
                                setgetFavRadioChannels.setIsradio(channel.getString("isradio"));
                                if (editMode)
                                    setgetFavRadioChannels.setIsactive("active");
                                else
                                    setgetFavRadioChannels.setIsactive("");
                                liveRadioList.add(setgetFavRadioChannels);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // Each vod entry carries its fields in "show" and its rating in "category".
                    // Each entry is parsed in its own try, so one bad entry is skipped and the
                    // rest are still added.
                    JSONArray vod = results.getJSONArray("vod");
                    for (int i = 0; i < vod.length(); i++) {
                        try {
                            JSONObject favourite1 = vod.getJSONObject(i);
                            JSONObject show = favourite1.getJSONObject("show");
                            SetgetMovies setgetFavMovies = new SetgetMovies();
                            // optBoolean and optInt fall back to false and 0 when these keys are
                            // missing, so they never drop an entry.
                            setgetFavMovies.isAlreadySeen(show.optBoolean("isAlreadySeen"));
                            setgetFavMovies.seenPos(show.optInt("position"));
                            setgetFavMovies.setMovies_id(show.getString("id"));
                            setgetFavMovies.setMovies_pic(show.getString("picture"));
                            setgetFavMovies.setMovies_name(show.getString("name"));
                            setgetFavMovies.setEname(show.getString("ename"));
                            // These optional fields get defaults instead of dropping the movie:
                            // length becomes "0", while views and genre become "".
                            try {
                                setgetFavMovies.setMovies_length(show.getString("length"));
                            } catch (Exception e) {
                                setgetFavMovies.setMovies_length("0");
                            }
                            try {
                                setgetFavMovies.setViews(show.getString("views"));
                            } catch (Exception e) {
                                setgetFavMovies.setViews("");
                            }
                            try {
                                setgetFavMovies.setMovies_genre(show.getString("genre"));
                            } catch (Exception e) {
                                setgetFavMovies.setMovies_genre("");
                            }
                            if (editMode)
                                setgetFavMovies.setIsactive("active");
                            else
                                setgetFavMovies.setIsactive("");

                            // Unlike the fields above, a missing year, created, description or
                            // cateid throws to the per-entry catch, and the movie is left out.
                            setgetFavMovies.setMovies_year(show.getString("year"));
                            setgetFavMovies.setCreated(show.getString("created"));
                            setgetFavMovies.setMovies_description(show.getString("description"));
                            setgetFavMovies.setCateid(show.getString("cateid"));
                            // A missing "category" object drops the whole movie, while a category
                            // without "stars" only blanks the rating.
                            JSONObject category = favourite1.getJSONObject("category");
                            try {
                                setgetFavMovies.setMovies_stars(category.getString("stars"));
                            } catch (Exception e) {
                                setgetFavMovies.setMovies_stars("");
                            }

                            favMoviesList.add(setgetFavMovies);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // TV-show favorites are read from the "category" object only. The id stored
                    // here is the category id, which is what RemoveFavoritesTvshow later sends as
                    // vodid.
                    JSONArray tvshow = results.getJSONArray("tvshow");
                    for (int i = 0; i < tvshow.length(); i++) {
                        try {
                            JSONObject favourite1 = tvshow.getJSONObject(i);

                            JSONObject category = favourite1.getJSONObject("category");
                            SetgetEpisodes setgetFavEpisode = new SetgetEpisodes();
                            setgetFavEpisode.setEpisode_id(category.getString("id"));
                            setgetFavEpisode.setEpisode_name(category.getString("name"));
                            setgetFavEpisode.setEpisodes_pic(category.getString("showpic"));
                            setgetFavEpisode.setEname(category.getString("ename"));
                            if (editMode)
                                setgetFavEpisode.setIsactive("active");
                            else
                                setgetFavEpisode.setIsactive("");

                            favEpisodesList.add(setgetFavEpisode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new adapter is built on every successful fetch, so scroll position and any
                // adapter-held state start over.
                mainFavoriteAdapter = new MainFavoriteAdapter(getMainMenuActivity(), horizontal, liveChannelsList, favEpisodesList, favMoviesList, liveRadioList, this, this, this);
                mainRecyclerView.setAdapter(mainFavoriteAdapter);
                // Marks the last item according to the floating player once the new adapter is in
                // place.
                onOpenFloatingWindow();
            }
        });
    }

    /**
     * Removal requests use act "11" with a per-type stfor; the item is named only by its id. On
     * success the list is fetched again. Until that answer arrives, the fields and the adapter
     * keep the previous lists.
     */
    private void RemoveFavoritesMovies(String vodid) {

        // Movies use stfor "2" and pass the id in vodid, leaving ch empty.
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "2";
        request.act = "11";
        request.ch = "";
        request.dateTime = "";
        request.vodid = vodid;
        ServerApi.General.favoriteCall(getMainMenuActivity(), request, response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getMainMenuActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                System.out.println("Response for Remove Live Channels -------- NEW API" + response);

                Toast.makeText(getMainMenuActivity(), getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                GetFavorites();
            }
        });
    }

    /**
     * TV shows use stfor "3" and pass the category id taken from the list in vodid; the flow
     * otherwise matches the movie removal.
     */
    private void RemoveFavoritesTvshow(String vodid) {

        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "3";
        request.act = "11";
        request.ch = "";
        request.dateTime = "";
        request.vodid = vodid;

        ServerApi.General.favoriteCall(getMainMenuActivity(), request, response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getMainMenuActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                System.out.println("Response for Remove Live Channels -------- NEW API" + response);

                Toast.makeText(getMainMenuActivity(), getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                GetFavorites();
            }
        });
    }

    /**
     * Live and radio channels share stfor "0" and pass the id in ch, not vodid, so one method
     * serves both lists.
     */
    private void RemoveFavoritesLiveChannelRadio(String channelId) {
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "0";
        request.act = "11";
        request.ch = channelId;
        request.dateTime = "";
        request.vodid = "";

        ServerApi.General.favoriteCall(getMainMenuActivity(), request, response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getMainMenuActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                System.out.println("Response for Remove Live Channels -------- NEW API" + response);

                Toast.makeText(getMainMenuActivity(), getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
                GetFavorites();
            }
        });
    }

    /**
     * Allocates fresh lists instead of clearing the old ones. Any adapter still holding the
     * previous lists keeps showing them until setAdapter replaces it.
     */
    private void reInitLists() {
        liveChannelsList = new ArrayList<>();
        liveRadioList = new ArrayList<>();
        favEpisodesList = new ArrayList<>();
        favMoviesList = new ArrayList<>();
    }

    /**
     * Checks run in this order: debounce, scroll flag, edit mode, then an open floating player
     * showing the same show, and only then a new player.
     */
    @Override
    public void onEpisodesClick(int position, boolean isEdit) {

        // Clicks less than CLICK_TIME_INTERVAL after the last accepted one are ignored and do not
        // move the timestamp. For example, with the last accept at 4500 ms, a click at 5000 ms
        // gives 500 < 1000 and is dropped, while one at 5600 ms gives 1100 and is accepted.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
            return;
        }
        mLastClickTime = currentTime;
        try {

            if (isTvShowScrolling) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In edit mode a tap only leaves edit mode and fetches again; it opens nothing.
        if (isEdit) {
            editMode = false;
            editFavorites.setText(getString(R.string.editing));
            GetFavorites();
        } else if (ModifiedMainMenuActivity.isFloating && getMainMenuActivity().getTempFloat() != null && getMainMenuActivity().getTempFloat().vod_subcategory_name.equals(favEpisodesList.get(position).getEpisode_name(getContext()))) {
            getMainMenuActivity().openTempFloat();
        } else {
            VodTvShowVideoPlayFragment vodVideoPlayFrag = new VodTvShowVideoPlayFragment();
            Bundle bundle = new Bundle();
            // The episode model is passed whole through the arguments, while the movie and live
            // paths use static fields instead.
            bundle.putSerializable("episode", favEpisodesList.get(position));
            vodVideoPlayFrag.setArguments(bundle);
            getMainMenuActivity().addFragment(vodVideoPlayFrag, "vodtvshowvideoplay");

        }
    }

    @Override
    public void onEpisodesRemove(String type, String id) {
        Remove(type, id);
    }

    /**
     * The same-channel check comes before the debounce and the edit check. If that channel is
     * already live, a tap reopens the floating player even in edit mode or during a scroll.
     */
    @Override
    public void onLiveClick(int position, boolean isEdit, boolean isLive) {
        // isLive chooses which list the position indexes; position 2 with isLive false reads the
        // third radio entry.
        String channelId = isLive ? liveChannelsList.get(position).getSub_channelsid() : liveRadioList.get(position).getSub_channelsid();
        if (ModifiedMainMenuActivity.livePlaying 
                && AllChannelsFragment.channel_id.equals(channelId)) {
            getMainMenuActivity().openTempFloat();
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                return;
            }
            mLastClickTime = currentTime;
            if (isEdit) {
                editMode = false;
                editFavorites.setText(getString(R.string.editing));
                GetFavorites();
            } else if (isLive) {
                if (isLiveScrolling) {
                    return;
                }

                // Before the player fragment is created, the channel's name, icon URL and id are
                // written to the static fields of AllChannelsFragment, and the favorite marker is
                // set to "1".
                Constant.activity_name = "live_broadcast";
                AllChannelsFragment.channel_name = liveChannelsList.get(position).getName(getMainMenuActivity());
                AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + liveChannelsList.get(position).getImage();
                AllChannelsFragment.channel_id = liveChannelsList.get(position).getSub_channelsid();
                AllChannelsFragment.is_infav = "1";
                // An open floating player is closed first through the activity's back handling,
                // with isCloseFloating set before the call.
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating = true;
                    getMainMenuActivity().onBackPressed();
                }
                // tagList records the tag of the fragment being added; the same tag is passed to
                // the transaction below.
                ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                ModifiedLiveChannelsFragment fragobj = new ModifiedLiveChannelsFragment();
                fragobj.setRadioFlag(false);
                // Replaces the content of floating_frame_area and adds the change to the back
                // stack, so back returns to this list.
                FragmentTransaction fragnew = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
                fragnew.replace(R.id.floating_frame_area, fragobj,
                        "modifiedlivechannel");
                fragnew.addToBackStack(null);
                fragnew.commit();
            } else {
                if (isRadioScrolling) {
                    return;
                }

                Constant.activity_name = "radio";
                AllChannelsFragment.channel_name = liveRadioList.get(position).getName(getMainMenuActivity());
                AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + liveRadioList.get(position).getImage();
                AllChannelsFragment.channel_id = liveRadioList.get(position).getSub_channelsid();
                AllChannelsFragment.is_infav = "1";
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating = true;
                    getMainMenuActivity().onBackPressed();
                }
                ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                ModifiedLiveChannelsFragment fragobj = new ModifiedLiveChannelsFragment();
                // The radio path builds the same fragment as the live path, differing only in this
                // flag, the activity name and the list it reads.
                fragobj.setRadioFlag(true);
                FragmentTransaction fragnew = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
                fragnew.replace(R.id.floating_frame_area, fragobj,
                        "modifiedlivechannel");
                fragnew.addToBackStack(null);
                fragnew.commit();
            }
        }
    }

    @Override
    public void onLiveRemove(String type, String id) {
        Remove(type, id);
    }

    /**
     * Checks run in this order: a playing movie with the same id, debounce, scroll flag, edit
     * state, then a new player.
     */
    @Override
    public void onMovieClick(int position, boolean isEdit) {
        if (ModifiedMainMenuActivity.moviePlaying
                && VodMovieVideoPlayFragment.movie_id.equals(favMoviesList.get(position).getMovies_id())) {
            getMainMenuActivity().openTempFloat();
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                return;
            }
            mLastClickTime = currentTime;
            if (isMoviesScrolling) {
                return;
            }
            // The isEdit argument is ignored here; edit mode is read from the item's isactive,
            // which GetFavorites set from editMode.
            if (favMoviesList.get(position).getIsactive().equalsIgnoreCase("active")) {
                editMode = false;
                editFavorites.setText(getString(R.string.editing));
                GetFavorites();
            } else {
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating = true;
                    getMainMenuActivity().onBackPressed();
                }
                // The player receives the movie only through these static fields, so all of them
                // must be written before the fragment is committed. The shared play list is
                // emptied, and the list position is kept in position1.
                VodSubcategoryFragment.vod_subcategory_id = favMoviesList.get(position).getCateid();
                VodMovieVideoPlayFragment.isinfav = "1";
                VodMovieVideoPlayFragment.position1 = position;
                VodSubcategoryMoviesFragment.vodMovieVideoPlayList.clear();
                VodMovieVideoPlayFragment.fav_name = favMoviesList.get(position).getMovies_name(getContext());
                VodMovieVideoPlayFragment.fav_description = favMoviesList.get(position).getMovies_description();
                VodMovieVideoPlayFragment.fav_created = favMoviesList.get(position).getCreated();
                VodMovieVideoPlayFragment.fav_length = favMoviesList.get(position).getMovies_length();
                VodMovieVideoPlayFragment.fav_pic = favMoviesList.get(position).getMovies_pic();
                VodMovieVideoPlayFragment.fav_views = favMoviesList.get(position).getViews();
                VodMovieVideoPlayFragment.fav_star = favMoviesList.get(position).getMovies_stars();
                VodMovieVideoPlayFragment.fav_year = favMoviesList.get(position).getMovies_year();
                VodMovieVideoPlayFragment.fav_genre = favMoviesList.get(position).getMovies_genre();
                VodMovieVideoPlayFragment.movie_id = favMoviesList.get(position).getMovies_id();
                ModifiedMainMenuActivity.tagList.add("vodmovievideoplay");
                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                VodMovieVideoPlayFragment fragobj = new VodMovieVideoPlayFragment();
                // The "type" and "fav" arguments tell the player it was opened from favorites; the
                // movie data itself is carried by the static fields above.
                Bundle sendBundle = new Bundle();
                sendBundle.putString("type", "favorites");
                sendBundle.putBoolean("fav", true);
                fragobj.setArguments(sendBundle);
                FragmentTransaction fragnew = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
                fragnew.replace(R.id.floating_frame_area, fragobj,
                        "vodmovievideoplay");
                fragnew.addToBackStack(null);
                fragnew.commit();
            }
        }
    }

    /**
     * Starts at construction time, so clicks in the first second after the fragment instance is
     * created are also ignored. One value is shared by the episode, live and movie handlers, so a
     * click on one type also blocks the others for a second.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 1000;

    /**
     * Removal requests from all three adapters arrive in Remove, which picks the request by type.
     */
    @Override
    public void onMovieRemove(String type, String id) {
        Remove(type, id);
    }

    /**
     * The type is matched ignoring case: "movie" and "live" get their own requests, and any other
     * value, including an unexpected one, is sent as a TV-show removal.
     */
    public void Remove(String which, String id) {

        if (which.equalsIgnoreCase("movie")) {
            RemoveFavoritesMovies(id);
        } else if (which.equalsIgnoreCase("live")) {
            RemoveFavoritesLiveChannelRadio(id);
        } else {
            RemoveFavoritesTvshow(id);
        }
    }

    /**
     * Fetches the list again each time the fragment resumes, so changes made in a player or
     * elsewhere appear on return.
     */
    @Override
    public void onResume() {

        GetFavorites();

        super.onResume();
    }

    /**
     * Marks the adapter's last item with whether a floating player is open. The check waits 500 ms
     * and reads isFloating when it runs, not when it is posted.
     */
    public void onOpenFloatingWindow() {
        if (getMainMenuActivity() != null) {

            // The Handler is bound to the looper of the thread that calls this method. The delayed
            // callback keeps this fragment referenced until it runs.
            new Handler().postDelayed(() -> {
                if (ModifiedMainMenuActivity.isFloating) {

                    // This reads the field when the callback runs, so a newer adapter set in the
                    // meantime is the one updated.
                    if (mainFavoriteAdapter != null) {
                        mainFavoriteAdapter.updateLastItem(true);
                    }
                } else {
                    if (mainFavoriteAdapter != null) {
                        mainFavoriteAdapter.updateLastItem(false);
                    }
                }
            }, 500);

        }
    }
}
