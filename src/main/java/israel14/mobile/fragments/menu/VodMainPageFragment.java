/*
 * Builds the VOD landing screen: it fetches the newest episodes and movies, then the category
 * list, and hands both to a single VodMainAdapter that draws them in a vertical RecyclerView.
 * Tapping a category opens a subcategory screen on top of this one. Tapping an episode or movie
 * first copies that item's details into static fields of the player fragment, then swaps that
 * player into the floating area. Navigation is tracked through ModifiedMainMenuActivity's static
 * tagList and flags. The category request is only made from the success path of the episode/movie
 * request, so the second fetch always follows the first.
 */
package israel14.mobile.fragments.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.vod.VodMainAdapter;
import israel14.mobile.fragments.menu.vod.VodSubcategoryFragment;
import israel14.mobile.fragments.menu.vod.VodSubcategoryMoviesFragment;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.fragments.players.VodWhatsNewTvShowVideoPlayFragment;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.models.SetgetVodMainPageCategory;
import israel14.mobile.models.events.PlayerEvent;
import israel14.mobile.others.RecyclerItemClickListener;
import israel14.mobile.server.ServerApi;
import israel14.mobile.tools.ToastManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodMainPageFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {
    /**
     * Minimum gap in milliseconds between accepted episode or movie taps; a tap 400 ms after the
     * last accepted one is ignored, and one 1200 ms after it goes through.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Static values shared with other screens. A non-empty favorites_flag_vodmainpage makes
     * onResume reload the lists. The category id and name are written on each category tap so the
     * subcategory screen can read them.
     */
    public static String favorites_flag_vodmainpage = "", vod_category_id = "", vod_category_name = "";
    /**
     * Preferences file "logindetails"; only the "sid" entry is read here, to send with the
     * episode/movie request.
     */
    SharedPreferences logindetails;
    /**
     * These lists are replaced on every successful episode/movie response, and the click handlers
     * index them by adapter position, so they must hold items in the same order as the adapter was
     * given them.
     */
    ArrayList<SetgetMovies> vodallMoviesArrayList;
    ArrayList<SetgetEpisodes> vodallEpisodesArrayList;
    /**
     * Created in the episode/movie callback and then filled by the category callback, which only
     * appends to it.
     */
    ArrayList<SetgetVodMainPageCategory> vodCategoryList;
    //Toolbar
    Toolbar toolbar_activity_vod_mainpage;
    /**
     * Single adapter that renders categories, episodes and movies, and reports taps back through
     * the three callbacks passed in onCreateView.
     */
    VodMainAdapter vodMainAdapter;
    LinearLayout back_button_activity_vod_mainpage, home_button_vod_main_page, search_button_vod_main_page;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Starts at the fragment's creation time, so an episode or movie tap within the first second
     * after creation is dropped by the debounce check.
     */
    private long mLastClickTime = System.currentTimeMillis();

    @Override
    public void onAttach(Context context) {
        // The stored context is later cast to ModifiedMainMenuActivity by getMainMenuActivity, so
        // hosting this fragment in any other activity type throws ClassCastException at the first
        // such call.
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, so the activity reference is set and the
        // portrait lock can be applied before the view exists.
        getMainMenuActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vod_main_page, container, false);
        // Clears the reload flag, because the view creation below already starts a fresh fetch;
        // otherwise the following onResume would fetch the same data a second time.
        favorites_flag_vodmainpage = "";
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getMainMenuActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter receives three click callbacks, in this order: category tap, episode tap,
        // movie tap.
        vodMainAdapter = new VodMainAdapter(getMainMenuActivity(), linearLayoutManager, (parent, view1, position, id) -> {
            // The category id and name are published through static fields before the subcategory
            // fragment is created, because that fragment takes its input from these fields and not
            // from arguments.
            vod_category_id = vodCategoryList.get(position).getCat_id();
            vod_category_name = vodCategoryList.get(position).getName(getContext());
            // While the floating player is open, the new tag is inserted before the current last
            // entry, so that entry stays last. With three tags the insert index is 2; on an empty
            // list Math.max keeps the index at 0 instead of -1.
            if (ModifiedMainMenuActivity.isFloating)
                ModifiedMainMenuActivity.tagList.add(Math.max(0, ModifiedMainMenuActivity.tagList.size() - 1), "vodsubcategory");
            else
                ModifiedMainMenuActivity.tagList.add("vodsubcategory");
            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
            VodSubcategoryFragment vodSubcategoryFragment = new VodSubcategoryFragment();
            android.support.v4.app.FragmentTransaction transaction = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
            // add, not replace, keeps this page alive underneath; together with addToBackStack, a
            // back press pops the subcategory screen and shows this page again.
            transaction.add(R.id.fragment_container, vodSubcategoryFragment, "vodsubcategory");
            transaction.addToBackStack(null);
            transaction.commit();
        }, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final long now = System.currentTimeMillis();
                // Shared debounce with the movie handler: both read and write mLastClickTime, so
                // an episode tap also blocks a movie tap for the next second.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                // The episode player reads its input from these static fields, so all five must be
                // set before the fragment is created and committed.
                VodWhatsNewTvShowVideoPlayFragment.isinfav = vodallEpisodesArrayList.get(position).getEpisode_isinfav();
                VodWhatsNewTvShowVideoPlayFragment.tvshow_name = vodallEpisodesArrayList.get(position).getTvshow_name(getContext());
                VodWhatsNewTvShowVideoPlayFragment.tvshow_icon = vodallEpisodesArrayList.get(position).getEpisodes_pic();
                VodWhatsNewTvShowVideoPlayFragment.episode_id = vodallEpisodesArrayList.get(position).getEpisode_id();
                VodWhatsNewTvShowVideoPlayFragment.season_id = vodallEpisodesArrayList.get(position).getCateid();
                // When the floating player is open, the close flag is set and the activity's back
                // handling is invoked before the new player is placed.
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating = true;
                    getMainMenuActivity().onBackPressed();
                }
                ModifiedMainMenuActivity.tagList.add("vodwhatsnewtvshowvideoplay");
                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                VodWhatsNewTvShowVideoPlayFragment vodWhatsNewTvShowVideoPlay = new VodWhatsNewTvShowVideoPlayFragment();
                android.support.v4.app.FragmentTransaction transaction = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
                // replace swaps out whatever player is currently in the floating area, so only one
                // player fragment occupies it at a time.
                transaction.replace(R.id.floating_frame_area, vodWhatsNewTvShowVideoPlay, "vodwhatsnewtvshowvideoplay");
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the movie that is already playing skips the debounce and does not reset
                // the timer; it only asks the activity to open the floating player again. Any
                // other movie goes through the full start sequence below.
                if (ModifiedMainMenuActivity.moviePlaying && VodMovieVideoPlayFragment.movie_id.equals(vodallMoviesArrayList.get(position).getMovies_id())) {
                    getMainMenuActivity().openTempFloat();
                } else {
                    final long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    if (ModifiedMainMenuActivity.isFloating) {
                        ModifiedMainMenuActivity.isCloseFloating = true;
                        getMainMenuActivity().onBackPressed();
                    }
                    // Empties the shared movie play list, so the player built below does not carry
                    // over entries from an earlier subcategory.
                    VodSubcategoryMoviesFragment.vodMovieVideoPlayList.clear();
                    VodMovieVideoPlayFragment.isinfav = vodallMoviesArrayList.get(position).getMovies_isinfav();
                    // The tapped movie's category id is stored as the current subcategory id, for
                    // screens that read it after the player opens.
                    VodSubcategoryFragment.vod_subcategory_id = vodallMoviesArrayList.get(position).getCateid();
                    VodMovieVideoPlayFragment.currentMovie = vodallMoviesArrayList.get(position);
                    if (VodMovieVideoPlayFragment.currentMovie == null)
                        return;
                    VodMovieVideoPlayFragment.fav_name = vodallMoviesArrayList.get(position).getMovies_name(getContext());
                    VodMovieVideoPlayFragment.fav_description = vodallMoviesArrayList.get(position).getMovies_description();
                    VodMovieVideoPlayFragment.fav_created = vodallMoviesArrayList.get(position).getCreated();
                    VodMovieVideoPlayFragment.fav_length = vodallMoviesArrayList.get(position).getMovies_length();
                    VodMovieVideoPlayFragment.fav_pic = vodallMoviesArrayList.get(position).getMovies_pic();
                    VodMovieVideoPlayFragment.fav_views = vodallMoviesArrayList.get(position).getViews();
                    VodMovieVideoPlayFragment.fav_star = vodallMoviesArrayList.get(position).getMovies_stars();
                    VodMovieVideoPlayFragment.fav_year = vodallMoviesArrayList.get(position).getMovies_year();
                    VodMovieVideoPlayFragment.fav_genre = vodallMoviesArrayList.get(position).getMovies_genre();
                    // This id is what the same-movie check at the top of this handler compares
                    // against on the next tap.
                    VodMovieVideoPlayFragment.movie_id = vodallMoviesArrayList.get(position).getMovies_id();
                    ModifiedMainMenuActivity.tagList.add("vodmovievideoplay");
                    Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                    VodMovieVideoPlayFragment vodMovieVideoPlayFragment = new VodMovieVideoPlayFragment();
                    android.support.v4.app.FragmentTransaction transaction = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
                    // As with episodes, replace on the floating area means a new movie displaces
                    // any player already shown there.
                    transaction.replace(R.id.floating_frame_area, vodMovieVideoPlayFragment, "vodmovievideoplay");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(vodMainAdapter);
        // The layout manager given to the adapter is the same instance set on the RecyclerView
        // here.
        recyclerView.setLayoutManager(linearLayoutManager);
        back_button_activity_vod_mainpage = view.findViewById(R.id.back_button_activity_vod_mainpage);
        toolbar_activity_vod_mainpage = view.findViewById(R.id.toolbar_activity_vod_mainpage);
        home_button_vod_main_page = view.findViewById(R.id.home_button_vod_main_page);
        search_button_vod_main_page = view.findViewById(R.id.search_button_vod_main_page);
        // Must be loaded before GetAll_Episodes_Movies runs, because that method reads the session
        // id from it immediately.
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // Starts the two-step fetch; the category request follows from the callback of this one.
        GetAll_Episodes_Movies();
        back_button_activity_vod_mainpage.setOnClickListener(view1 -> getMainMenuActivity().onBackPressed());
        home_button_vod_main_page.setOnClickListener(view12 -> getMainMenuActivity().homeBtn());
        search_button_vod_main_page.setOnClickListener(v -> {
            if (ModifiedMainMenuActivity.isFloating) {
                // Same tag placement rule as a category tap: while floating, the search tag goes
                // in before the last entry.
                ModifiedMainMenuActivity.tagList.add(Math.max(0, ModifiedMainMenuActivity.tagList.size() - 1), "search");
            } else {
                ModifiedMainMenuActivity.tagList.add("search");
            }
            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
            NewSearchFragment newSearchFragment = new NewSearchFragment();
            android.support.v4.app.FragmentTransaction transaction = getMainMenuActivity().getSupportFragmentManager().beginTransaction();
            // Search is added on top of this page, so back returns here without rebuilding it.
            transaction.add(R.id.fragment_container, newSearchFragment, "search");
            transaction.addToBackStack(null);
            transaction.commit();
        });
        return view;
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly. Both branches end in
     * the same refresh, so any player event re-renders the list whenever the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent messageEvent) {
        Log.i("DevoloNewTest", "onPlayerEvent");

        if(messageEvent.message == PlayerEvent.PlayerEvents.DESTROY_PLAYER){
            if(vodMainAdapter != null){
                vodMainAdapter.notifyDataSetChanged();
            }
        } else if(vodMainAdapter != null){
            vodMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so player events are only received
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.i("DevoloNewTest", "onStop");
        // Unregistering before super.onStop stops events from reaching the fragment while it is
        // stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Fetch all vod categories
     *
     */
    void GetVodCategories() {
        // Requests the category list and appends each parsed entry to vodCategoryList. It relies
        // on that list already having been created by the episode/movie callback, which is the
        // only place it is called from.
        ServerApi.General.vodCatMain(getMainMenuActivity(), response -> {
            JSONObject jsonRootObject;
            // The three sentinel responses only show a toast; the list and the adapter keep
            // whatever they held before.
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getMainMenuActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getMainMenuActivity().getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getMainMenuActivity().getString(R.string.network_error_891));
            } else {
                try {
                    jsonRootObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable body becomes an empty object. getJSONArray then throws, the
                    // outer catch logs it, and setDataCat still runs, with the list as it stands.
                    jsonRootObject = new JSONObject();
                }
                System.out.println("Response for Vode Categories --------------------" + jsonRootObject.toString());
                //Get Array from JSONObject
                try {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry needs id, name, stars, year, description and showpic. An
                        // entry missing any of them throws here and is skipped, while the other
                        // entries are still added; ename is optional.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SetgetVodMainPageCategory setget = new SetgetVodMainPageCategory();
                            setget.setCat_id(jsonObject.getString("id"));
                            setget.setName(jsonObject.getString("name"));
                            setget.setStars(jsonObject.getString("stars"));
                            setget.setYear(jsonObject.getString("year"));
                            setget.setDescription(jsonObject.getString("description"));
                            setget.setShowpic(jsonObject.getString("showpic"));
                            if (jsonObject.has("ename")) {
                                setget.setEName(jsonObject.getString("ename"));
                            }//ename
                            vodCategoryList.add(setget);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether parsing fully succeeded, partly succeeded or failed, so the adapter
                // is always handed the current list.
                vodMainAdapter.setDataCat(vodCategoryList);
            }
        });
    }

    /**
     * Fetch the new episodes and movies, then the categories
     *
     */
    void GetAll_Episodes_Movies() {
        // The session id falls back to an empty string when none has been stored.
        String sid = logindetails.getString("sid", "");
        // The same three sentinel strings as the category request are checked first; only other
        // responses are parsed as JSON.
        ServerApi.General.vodNew(getMainMenuActivity(), sid, response -> {
            JSONObject jsonRootObject;
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getMainMenuActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getMainMenuActivity().getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getMainMenuActivity().getApplicationContext(), getMainMenuActivity().getString(R.string.network_error_891));
            } else {
                try {
                    jsonRootObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON becomes an empty object. getJSONObject("results") then
                    // throws into the outer catch, and the adapter receives the empty lists
                    // created below.
                    jsonRootObject = new JSONObject();
                }
                // Fresh lists are created for every parsed response, so a reload never appends
                // duplicates to an earlier result. vodCategoryList is reset here as well, ready
                // for GetVodCategories.
                vodallEpisodesArrayList = new ArrayList<>();
                vodallMoviesArrayList = new ArrayList<>();
                vodCategoryList = new ArrayList<>();
                System.out.println("Response for Movies_Episodes list VOD --------------------" + jsonRootObject.toString());
                //Get Array from JSONObject
                try {
                    // Expected shape: results.newvodms.episodes and results.newvodms.movies are
                    // arrays, and results.cates maps category ids to arrays.
                    JSONObject jsonObjectResults = jsonRootObject.getJSONObject("results");
                    JSONObject jsonObjectNewVodMS = jsonObjectResults.getJSONObject("newvodms");
                    JSONArray jsonArrayEpisodes = jsonObjectNewVodMS.getJSONArray("episodes");
                    for (int i = 0; i < jsonArrayEpisodes.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayEpisodes.getJSONObject(i);
                            SetgetEpisodes setgetEpisodes = new SetgetEpisodes();

                            // The opt calls never throw: a missing seen flag reads as false and a
                            // missing position as 0.
                            setgetEpisodes.isAlreadySeen(jsonObject.optBoolean("isAlreadySeen"));
                            setgetEpisodes.seenPos(jsonObject.optInt("position"));

                            // id, name, episodeno and pic are required. Missing any one of them
                            // throws JSONException, which the per-item catch turns into skipping
                            // that single episode.
                            setgetEpisodes.setEpisode_id(jsonObject.getString("id"));
                            // Every episode starts out marked as not playing.
                            setgetEpisodes.setIsplaying("false");

                            // Each optional field has its own try, so one absent key only sets
                            // that field's fallback and the rest of the episode is still read.
                            try {
                                setgetEpisodes.setEpisode_year(jsonObject.getString("year"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_year("");
                            }
                            try {
                                setgetEpisodes.setEpisode_genre(jsonObject.getString("genre"));
                            } catch (Exception e) {
                                // Missing genre, description and views fall back to a fixed Hebrew
                                // placeholder text rather than an empty string.
                                setgetEpisodes.setEpisode_genre("מידע אינו זמין");
                            }
                            try {
                                setgetEpisodes.setEpisode_approve(jsonObject.getString("approve"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_approve("");
                            }

                            setgetEpisodes.setEpisode_name(jsonObject.getString("name"));
                            setgetEpisodes.setEpisodeno(jsonObject.getString("episodeno"));

                            try {
                                setgetEpisodes.setEpisode_description(jsonObject.getString("description"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_description("מידע אינו זמין");
                            }
                            try {
                                setgetEpisodes.setEpisode_vodlist(jsonObject.getString("vodlist"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_vodlist("");
                            }
                            try {
                                setgetEpisodes.setEname(jsonObject.getString("ename"));
                            } catch (Exception e) {
                                setgetEpisodes.setEname("");
                            }
                            try {
                                setgetEpisodes.setCateid(jsonObject.getString("cateid"));
                            } catch (Exception e) {
                                setgetEpisodes.setCateid("");
                            }
                            try {
                                setgetEpisodes.setEpisode_isinfav(jsonObject.getString("isinfav"));
                            } catch (Exception e) {
                                // Favourite state defaults to "0" when the key is absent; the same
                                // read is repeated further down with the same fallback.
                                setgetEpisodes.setEpisode_isinfav("0");
                            }
                            try {
                                setgetEpisodes.setEpisode_length(jsonObject.getString("length"));
                            } catch (Exception e) {
                                // Missing length defaults to "0".
                                setgetEpisodes.setEpisode_length("0");
                            }
                            try {
                                setgetEpisodes.setEpisode_views(jsonObject.getString("views"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_views("מידע אינו זמין");
                            }
                            setgetEpisodes.setEpisodes_pic(jsonObject.getString("pic"));

                            try {
                                setgetEpisodes.setEpisode_stars(jsonObject.getString("stars"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_stars("");
                            }
                            try {
                                setgetEpisodes.setEpisode_isinfav(jsonObject.getString("isinfav"));
                            } catch (Exception e) {
                                setgetEpisodes.setEpisode_isinfav("0");
                            }

                            vodallEpisodesArrayList.add(setgetEpisodes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Movies require id, year, genre, name, description, pic and cateid. The other
                    // fields fall back to defaults, and an item missing a required key is skipped.
                    JSONArray jsonArrayMovies = jsonObjectNewVodMS.getJSONArray("movies");
                    for (int i = 0; i < jsonArrayMovies.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayMovies.getJSONObject(i);
                            SetgetMovies setgetMovies = new SetgetMovies();

                            setgetMovies.isAlreadySeen(jsonObject.optBoolean("isAlreadySeen"));
                            setgetMovies.seenPos(jsonObject.optInt("position"));

                            setgetMovies.setMovies_id(jsonObject.getString("id"));
                            setgetMovies.setMovies_year(jsonObject.getString("year"));
                            setgetMovies.setMovies_genre(jsonObject.getString("genre"));
                            setgetMovies.setMovies_name(jsonObject.getString("name"));
                            try {
                                setgetMovies.setEname(jsonObject.getString("ename"));
                            } catch (Exception e) {
                                setgetMovies.setEname("");
                            }

                            try {
                                setgetMovies.setCreated(jsonObject.getString("created"));
                            } catch (Exception e) {
                                // Missing creation value defaults to "0".
                                setgetMovies.setCreated("0");
                            }

                            setgetMovies.setMovies_description(jsonObject.getString("description"));
                            try {
                                setgetMovies.setViews(jsonObject.getString("views"));
                            } catch (Exception e) {
                                setgetMovies.setViews("");
                            }
                            try {
                                setgetMovies.setMovies_length(jsonObject.getString("length"));
                            } catch (Exception e) {
                                setgetMovies.setMovies_length("");
                            }
                            try {
                                setgetMovies.setMovies_stars(jsonObject.getString("stars"));
                            } catch (Exception e) {
                                // Missing rating defaults to "0.0", while missing views and length
                                // become empty strings.
                                setgetMovies.setMovies_stars("0.0");
                            }
                            setgetMovies.setMovies_pic(jsonObject.getString("pic"));
                            setgetMovies.setCateid(jsonObject.getString("cateid"));
                            try {
                                setgetMovies.setMovies_isinfav(jsonObject.getString("isinfav"));
                            } catch (Exception e) {
                                // Missing favourite state defaults to "0", as for episodes.
                                setgetMovies.setMovies_isinfav("0");
                            }
                            vodallMoviesArrayList.add(setgetMovies);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // If "cates" is missing, this throws into the outer catch after both lists are
                    // already filled. The adapter still gets them, but without season or show
                    // details.
                    JSONObject jsonObjectCates = jsonObjectResults.getJSONObject("cates");

                    // Each category entry holds the season at index 0 and the TV show at index 1
                    for (int i = 0; i < vodallEpisodesArrayList.size(); i++) {
                        Iterator<String> keys = jsonObjectCates.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (vodallEpisodesArrayList.get(i).getCateid().equalsIgnoreCase(key)) {
                                JSONArray tempJsonArray = jsonObjectCates.getJSONArray(key);
                                JSONObject jsonObjectSeason = tempJsonArray.getJSONObject(0);
                                // Needs at least two elements. A shorter array throws into the
                                // outer catch, which ends the loop, so this episode and every
                                // later one keep no season or show details.
                                JSONObject jsonObjectTVShow = tempJsonArray.getJSONObject(1);
                                // Each has check keeps a missing season or show field from
                                // throwing; that field is simply left unset.
                                if (jsonObjectSeason.has("id"))
                                    vodallEpisodesArrayList.get(i).setSeason_id(jsonObjectSeason.getString("id"));
                                if (jsonObjectSeason.has("name"))
                                    vodallEpisodesArrayList.get(i).setSeason_name(jsonObjectSeason.getString("name"));
                                if (jsonObjectSeason.has("ename"))
                                    vodallEpisodesArrayList.get(i).setSeasonEname(jsonObjectSeason.getString("ename"));
                                if (jsonObjectSeason.has("description"))
                                    vodallEpisodesArrayList.get(i).setSeason_description(jsonObjectSeason.getString("description"));

                                if (jsonObjectTVShow.has("id"))
                                    vodallEpisodesArrayList.get(i).setTvshow_id(jsonObjectTVShow.getString("id"));
                                if (jsonObjectTVShow.has("name"))
                                    vodallEpisodesArrayList.get(i).setTvshow_name(jsonObjectTVShow.getString("name"));
                                if (jsonObjectTVShow.has("ename"))
                                    vodallEpisodesArrayList.get(i).setTvshowEname(jsonObjectTVShow.getString("ename"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Movies and episodes are handed over together even after a partial parse,
                // whatever was read by then.
                vodMainAdapter.setDataTvShowMovie(vodallMoviesArrayList, vodallEpisodesArrayList);

                // Categories are only requested on the parsed path; after a sentinel error neither
                // list is refreshed and no category request is made.
                GetVodCategories();
            }
        });
    }

    @Override
    public void onResume() {
        // Another screen sets the flag to ask for a reload; it is cleared after the fetch starts
        // so the reload happens once per request.
        if (!favorites_flag_vodmainpage.equalsIgnoreCase("")) {
            GetAll_Episodes_Movies();
            favorites_flag_vodmainpage = "";
        }
        // Runs on every resume so the list layout follows whether the floating player is currently
        // open.
        onOpenFloatingWindow();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onOpenFloatingWindow() {
        // Returns early when the fragment has no host activity, so no delayed update is scheduled.
        if (getMainMenuActivity() == null)
            return;
        // The Handler is bound to the calling thread's looper, which is the main thread when
        // called from onResume. The floating state is read when the 500 ms delay ends, not when
        // the update is posted.
        new Handler().postDelayed(() -> {
            if (ModifiedMainMenuActivity.isFloating)
                vodMainAdapter.updateLastUi(true);
            else
                vodMainAdapter.updateLastUi(false);
        }, 500);
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        // Casts the activity stored in onAttach. It returns null before attach, which is what the
        // check in onOpenFloatingWindow guards against.
        return (ModifiedMainMenuActivity) activity;
    }
}
