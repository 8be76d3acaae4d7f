/*
 * Shows a paged grid of the movies in one VOD subcategory. The subcategory's id and name come from
 * VodSubcategoryFragment's static fields, and the session id comes from the "logindetails"
 * preferences. Every page request goes through ServerApi.General.getCatList. The
 * first/last/previous/next buttons, the page spinner and scrolling to the grid's end all end in
 * GetMoviesListPage, and they share the page counters, the loading flags and the static movie list
 * that the grid adapter wraps. The fragment also redraws the grid on player events while started,
 * and reloads page 1 on resume when another screen has set the favorites flag.
 */
package israel14.mobile.fragments.menu.vod;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.vod.VodSubCategoryMoviesGridAdapter;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.fragments.menu.VodMainPageFragment;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.models.events.PlayerEvent;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.CatListRequest;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.tools.ToastManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the movies of the subcategory chosen in VodSubcategoryFragment as a grid, 30 per request.
 * GetMoviesList replaces the list with page 1, and GetMoviesListPage appends a later page to the
 * same list or shows a page the user picked alone.
 */
public class VodSubcategoryMoviesFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity
{
    GridView gridviewVodSubcategoryMovies;
    TextView toolbarCatNameActivityVodSubcategoryMovies;
    /**
     * Static, so it outlives this fragment instance, and it is the very list the grid adapter
     * wraps. It is cleared by the back button, by GetMoviesList, by onResume's reload and by any
     * page loaded alone.
     */
    public static ArrayList<SetgetMovies> vodMovieVideoPlayList = new ArrayList<>();
    VodSubCategoryMoviesGridAdapter vodSubCategoryMoviesGridAdapter;
    LinearLayout backButtonActivityVodSubcategoryMovies, searchButtonVodSubcategoryMovies, linearLayoutPagesVodMovieSubcategory;
    SharedPreferences logindetails;
    /**
     * Filled from the reply's "cate" object: its "name" when SettingManager.isHeb() is true,
     * otherwise its "ename".
     */
    public static String categoryMovieName = "";
    /**
     * Number of pages, read from "totp" by GetMoviesList only. It stays 0 until the first reply
     * parses, and it bounds the next and last buttons and bLoadToEnd.
     */
    int totalpage = 0;
    /**
     * 1-based page number, while spinner positions are 0-based; page 3 is spinner position 2,
     * hence every setSelection(GLOBAL_PAGE - 1).
     */
    int GLOBAL_PAGE = 1;
    AppCompatSpinner spinnerPageNumberBottomVodMovieSubcategory;
    TextView firstPageVodMovieVideoPlaySubcategory, lastPageVodMovieVideoPlaySubcategory, nextVodMovieVideoPlaySubcategory;
    TextView previousVodMovieVideoPlaySubcategory;
    /**
     * One spinner label per page, built only when totalpage is above 1. onItemSelected compares
     * against its size to tell the last position.
     */
    ArrayList<String> pageNumberList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The flag is added to the whole activity window, not only to this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }


    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        // Throws ClassCastException if the host is another activity type, and returns null once
        // the fragment is detached.
        return (ModifiedMainMenuActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_vod_subcategory_movies, container, false);

        toolbarCatNameActivityVodSubcategoryMovies = view.findViewById(R.id.toolbar_catname_activity_vod_subcategory_movies);
        gridviewVodSubcategoryMovies = view.findViewById(R.id.gridview_vod_subcategory_movies);

        backButtonActivityVodSubcategoryMovies = view.findViewById(R.id.back_button_activity_vod_subcategory_movies);
        searchButtonVodSubcategoryMovies = view.findViewById(R.id.search_button_vod_subcategory_movies);
        linearLayoutPagesVodMovieSubcategory = view.findViewById(R.id.linear_layout_pages_vod_movie_subcategory);

        firstPageVodMovieVideoPlaySubcategory = view.findViewById(R.id.firstpage_vod_movie_videoplay_subcategory);
        lastPageVodMovieVideoPlaySubcategory = view.findViewById(R.id.lastpage_vod_movie_videoplay_subcategory);
        previousVodMovieVideoPlaySubcategory = view.findViewById(R.id.previous_vod_movie_videoplay_subcategory);
        nextVodMovieVideoPlaySubcategory = view.findViewById(R.id.next_vod_movie_videoplay_subcategory);
        spinnerPageNumberBottomVodMovieSubcategory = view.findViewById(R.id.spinner_pagenumber_bottom_vod_movie_subcategory);
        homeBtn = view.findViewById(R.id.home_button_vod_main_page);

        homeBtn.setOnClickListener(v -> getMainMenuActivity().homeBtn());
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // Clearing the flag here means the onResume that follows creation finds it empty and does
        // not send a second page-1 request on top of the one below.
        VodMainPageFragment.favorites_flag_vodmainpage = "";
        // The reply arrives asynchronously, so the listeners set up below are in place by the time
        // it is handled.
        GetMoviesList("1");

        // The title uses the name chosen on the previous screen, not categoryMovieName from the
        // reply.
        toolbarCatNameActivityVodSubcategoryMovies.setText(VodSubcategoryFragment.vod_subcategory_name);

        backButtonActivityVodSubcategoryMovies.setOnClickListener(v -> {
            // The shared list is emptied before leaving, so the next screen to read it does not
            // see these movies.
            vodMovieVideoPlayList.clear();
            getActivity().onBackPressed();
        });

        searchButtonVodSubcategoryMovies.setOnClickListener(v -> {
            // When floating, "search" goes in before the current last entry, so that entry stays
            // last; for example [a, b] becomes [a, search, b].
            if (ModifiedMainMenuActivity.isFloating) {
                ModifiedMainMenuActivity.tagList.add(ModifiedMainMenuActivity.tagList.size() - 1, "search");
            } else {
                ModifiedMainMenuActivity.tagList.add("search");
            }
            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
            NewSearchFragment fragment = new NewSearchFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // add rather than replace keeps this fragment underneath, and the back-stack entry
            // lets back remove the search screen.
            transaction.add(R.id.fragment_container, fragment, "search");
            transaction.addToBackStack(null);
            transaction.commit();
        });

        // One object handles both touch and selection, so only a touch-started selection loads a
        // page. The buttons below clear userSelect, left set by a touch that chose nothing, so
        // their setSelection calls fire onItemSelected with it false and send no second request.
        SpinnerInteractionListener_PageNumberList spinnerInteractionListener_PageNumberList = new SpinnerInteractionListener_PageNumberList();
        spinnerPageNumberBottomVodMovieSubcategory.setOnTouchListener(spinnerInteractionListener_PageNumberList);
        spinnerPageNumberBottomVodMovieSubcategory.setOnItemSelectedListener(spinnerInteractionListener_PageNumberList);


        lastPageVodMovieVideoPlaySubcategory.setOnClickListener(v -> {
            // Loads the last page alone. GLOBAL_PAGE is set now so the spinner and arrows update
            // at once, and the reply sets it again to the same value.
            GetMoviesListPage(String.valueOf(totalpage), true);

            GLOBAL_PAGE = totalpage;
            spinnerInteractionListener_PageNumberList.userSelect = false;
            spinnerPageNumberBottomVodMovieSubcategory.setSelection(GLOBAL_PAGE - 1);
            firstPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
            previousVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
            lastPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
            nextVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
        });

        firstPageVodMovieVideoPlaySubcategory.setOnClickListener(v -> {
            // Shows page 1 alone, replacing whatever pages had been appended by scrolling.
            GetMoviesListPage("1", true);

            GLOBAL_PAGE = 1;
            spinnerInteractionListener_PageNumberList.userSelect = false;
            spinnerPageNumberBottomVodMovieSubcategory.setSelection(GLOBAL_PAGE - 1);
            firstPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
            previousVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
            lastPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
            nextVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
        });

        previousVodMovieVideoPlaySubcategory.setOnClickListener(v -> {
            // Already on page 1: no request is sent and only the arrows are corrected.
            if (GLOBAL_PAGE == 1) {
                nextVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                lastPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                firstPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                previousVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
            } else {
                // Decremented before the request; for example page 2 becomes 1, "1" is requested,
                // and the check below hides first and previous.
                GLOBAL_PAGE = GLOBAL_PAGE - 1;
                GetMoviesListPage(String.valueOf(GLOBAL_PAGE), true);

                spinnerInteractionListener_PageNumberList.userSelect = false;
                spinnerPageNumberBottomVodMovieSubcategory.setSelection(GLOBAL_PAGE - 1);

                nextVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                lastPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                if (GLOBAL_PAGE == 1) {
                    nextVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                    lastPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                    firstPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                    previousVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                }
            }
        });

        nextVodMovieVideoPlaySubcategory.setOnClickListener(v -> {
            // Already on the last page: no request is sent and only the arrows are corrected.
            if (GLOBAL_PAGE == totalpage) {
                previousVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                firstPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                lastPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                nextVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
            } else {
                GLOBAL_PAGE = GLOBAL_PAGE + 1;
                // Unlike previous, first and last, this appends. A list showing page 2 alone (30
                // items) holds 60 after next loads page 3.
                GetMoviesListPage(String.valueOf(GLOBAL_PAGE), false);
                spinnerInteractionListener_PageNumberList.userSelect = false;
                spinnerPageNumberBottomVodMovieSubcategory.setSelection(GLOBAL_PAGE - 1);

                previousVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                firstPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                if (GLOBAL_PAGE == totalpage) {
                    previousVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                    firstPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                    lastPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                    nextVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                }

            }

        });

        // Load the next page when the grid is scrolled to its end
        gridviewVodSubcategoryMovies.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without this guard an empty grid would meet the end-of-list test at once and ask
                // for page 2 before page 1 has arrived.
                if (totalItemCount == 0)
                    return;

                // bPageLoading stops repeat requests while one is pending, because onScroll fires
                // many times at the bottom. bLoadToEnd stops requests once the last page is
                // reached. GLOBAL_PAGE advances when the page arrives, so a page that failed is
                // asked for again by the next scroll, and the pages are appended in order.
                if ((visibleItemCount + firstVisibleItem >= totalItemCount) && !bPageLoading && !bLoadToEnd) {
                    bPageLoading = true;
                    GetMoviesListPage(String.valueOf(GLOBAL_PAGE + 1), false);
                }
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        Log.i("DevoloNewTest", "onPlayerEvent");
        if(event.message == PlayerEvent.PlayerEvents.DESTROY_PLAYER) {
            if(vodSubCategoryMoviesGridAdapter != null)
                vodSubCategoryMoviesGridAdapter.notifyDataSetChanged();
        } else {
            if(vodSubCategoryMoviesGridAdapter != null)
                vodSubCategoryMoviesGridAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Pairs with the unregister in onStop, so events reach onPlayerEvent only while the
        // fragment is started, and a restart registers afresh.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        Log.i("DevoloNewTest", "onStop");

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Loads page 1 as a full reload. It resets the page state, refills the shared list, rebuilds
     * the spinner and sets a new grid adapter over the list.
     */
    void GetMoviesList(String page) {
        CatListRequest request = new CatListRequest();

        // Falls back to an empty sid when none has been stored.
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.page = page;
        // Must match GetMoviesListPage's page size, or appended pages would overlap or leave gaps.
        request.pagesize = "30";

        // Cleared when the request is sent, not when the reply comes, so an error reply leaves the
        // list empty.
        if (vodMovieVideoPlayList != null) {
            vodMovieVideoPlayList.clear();
        } else {
            vodMovieVideoPlayList = new ArrayList<>();
        }

        ServerApi.General.getCatList(getActivity(), request, (response) -> {
            // Nothing to show once this screen is out of its activity when the reply comes.
            if (getActivity() == null)
                return;
            // Sentinel strings are checked before any JSON parsing. Here "891" is not handled and
            // falls through to parsing.
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else {
                if(response.equals("network_error_111"))
                {
                    ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_890));
                }
                else {
                    // An unparseable reply becomes an empty object. The lookup of "results" then
                    // throws into the outer catch, and the adapter code after it still runs over
                    // whatever was added.
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObj = new JSONObject();
                    }
                    // Reset for every reply that passes the sentinel checks, so scrolling can
                    // start again from page 2 after a reload.
                    GLOBAL_PAGE = 1;
                    bLoadToEnd = false;
                    System.out.println("Vod Subcategory Movie Videoplay List response ----------------" + jsonObj.toString());
                    try {
                        SettingManager setting = new SettingManager(getContext());

                        JSONObject jsonObject = jsonObj.getJSONObject("results");
                        JSONObject jsonCate = jsonObject.getJSONObject("cate");

                        if (setting.isHeb())
                            categoryMovieName = jsonCate.getString("name");
                        else
                            categoryMovieName = jsonCate.getString("ename");

                        JSONObject jsonShows = jsonObject.getJSONObject("subshows");


                        // A non-numeric "totp" throws into the outer catch, which skips every
                        // movie and keeps the previous totalpage.
                        totalpage = Integer.parseInt(jsonShows.getString("totp"));
                        JSONArray jsonvodm = jsonShows.getJSONArray("vodms");
                        // Each movie has its own try. One missing a required key (id, year, name,
                        // description, created or showpic) is skipped and the rest are kept.
                        for (int i = 0; i < jsonvodm.length(); i++) {
                            try {
                                JSONObject c = jsonvodm.getJSONObject(i);
                                SetgetMovies setget = new SetgetMovies();
                                // optBoolean and optInt give false and 0 when the key is absent.
                                setget.isAlreadySeen(c.optBoolean("isAlreadySeen"));
                                setget.seenPos(c.optInt("position"));
                                setget.setMovies_id(c.getString("id"));
                                setget.setMovies_year(c.getString("year"));
                                try {
                                    setget.setMovies_genre(c.getString("genre"));
                                } catch (Exception e) {
                                    // A missing genre gets a fixed Hebrew placeholder.
                                    setget.setMovies_genre("מידע אינו זמין");
                                }
                                setget.setMovies_name(c.getString("name"));
                                setget.setMovies_description(c.getString("description"));
                                setget.setCreated(c.getString("created"));
                                try {
                                    setget.setViews(c.getString("views"));
                                } catch (Exception e) {
                                    setget.setViews("");
                                }

                                try {
                                    // Only this first-page parse reads "ename". Movies added by
                                    // GetMoviesListPage never get setEname called.
                                    setget.setEname(c.getString("ename"));
                                } catch (Exception e) {
                                    setget.setEname("");
                                }

                                try {
                                    setget.setMovies_length(c.getString("length"));
                                } catch (Exception e) {
                                    setget.setMovies_length("");
                                }

                                try {
                                    setget.setMovies_stars(c.getString("stars"));
                                } catch (Exception e) {
                                    // A missing rating becomes "0.0".
                                    setget.setMovies_stars("0.0");
                                }

                                setget.setMovies_pic(c.getString("showpic"));
                                vodMovieVideoPlayList.add(setget);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // With 0 or 1 pages the spinner gets no adapter and pageNumberList keeps its
                    // previous value.
                    if (totalpage > 1) {
                        {
                            // Page 1 is what is shown, so there is nothing before it to go to.
                            firstPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                            previousVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);

                            pageNumberList = new ArrayList<String>();
                            // For totalpage 3 this makes three labels, each the fixed prefix
                            // followed by 1, 2 or 3.
                            for (int i = 1; i <= totalpage; i++) {
                                pageNumberList.add("עמוד " + i);
                            }

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, pageNumberList);
                            // Setting an adapter makes the spinner report its first position as
                            // selected. userSelect is normally false then, so that report loads
                            // nothing.
                            spinnerPageNumberBottomVodMovieSubcategory.setAdapter(arrayAdapter);
                        }

                        // A new adapter is made on every full reload, and later pages only notify
                        // it.
                        vodSubCategoryMoviesGridAdapter = new VodSubCategoryMoviesGridAdapter(getContext(), R.layout.vod_movie_list_item, vodMovieVideoPlayList);
                        gridviewVodSubcategoryMovies.setAdapter(vodSubCategoryMoviesGridAdapter);
                    } else {
                        vodSubCategoryMoviesGridAdapter = new VodSubCategoryMoviesGridAdapter(getContext(), R.layout.vod_movie_list_item, vodMovieVideoPlayList);
                        gridviewVodSubcategoryMovies.setAdapter(vodSubCategoryMoviesGridAdapter);
                    }
                }
            }
        });
    }

    /**
     * Set by the scroll listener and cleared when any response comes back for a page. bLoadToEnd
     * is set when the last page arrives and cleared when an earlier page or a full reload does.
     */
    private boolean bPageLoading = false;
    private boolean bLoadToEnd = false;

    /**
     * Appends one page to the existing list, or with alone shows that page in place of the list.
     * It is used by the buttons, the spinner and scrolling, and unlike GetMoviesList it also
     * handles the "891" response.
     */
    void GetMoviesListPage(String page, boolean alone) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.gs = "1";
        request.page = page;
        request.pagesize = "30";
        // Same request fields as GetMoviesList except the page, so both methods walk the same
        // 30-item pages.
        ServerApi.General.getCatList(getActivity(), request, (response) -> {
            // Nothing to show once this screen is out of its activity when the reply comes.
            if (getActivity() == null)
                return;
            // Cleared for every reply, errors included, so the next scroll to the end can request
            // the page again.
            bPageLoading = false;
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else {
                if(response.equals("network_error_111"))
                {
                    ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_890));
                }
                else if (response.equals("891"))
                {
                    ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_891));
                }
                else {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObj = new JSONObject();
                    }
                    System.out.println("Vod Movie Videoplay PAGE List response ----------------" + jsonObj.toString());
                    try {
                        JSONObject jsonObject = jsonObj.getJSONObject("results");
                        JSONObject jsonShows = jsonObject.getJSONObject("subshows");

                        JSONArray jsonvodm = jsonShows.getJSONArray("vodms");
                        // Set only once "vodms" has been found, so a failed reply leaves
                        // GLOBAL_PAGE as the caller left it.
                        GLOBAL_PAGE = Integer.parseInt(page);
                        // The list is cleared here, right before the new items go in, so the old
                        // page stays on screen until the reply has parsed.
                        if (alone)
                            vodMovieVideoPlayList.clear();

                        // For example, totalpage 3 and GLOBAL_PAGE 3 stops any further loads from
                        // scrolling, and an earlier page lets them start again.
                        bLoadToEnd = totalpage <= GLOBAL_PAGE;

                        for (int i = 0; i < jsonvodm.length(); i++) {
                            try {
                                JSONObject c = jsonvodm.getJSONObject(i);
                                SetgetMovies setget = new SetgetMovies();
                                setget.isAlreadySeen(c.optBoolean("isAlreadySeen"));
                                setget.seenPos(c.optInt("position"));
                                setget.setMovies_id(c.getString("id"));
                                setget.setMovies_year(c.getString("year"));
                                try {
                                    setget.setMovies_genre(c.getString("genre"));
                                } catch (Exception e) {
                                    setget.setMovies_genre("מידע אינו זמין");
                                }
                                setget.setMovies_name(c.getString("name"));
                                setget.setMovies_description(c.getString("description"));
                                setget.setCreated(c.getString("created"));
                                try {
                                    setget.setViews(c.getString("views"));
                                } catch (Exception e) {
                                    setget.setViews("");
                                }

                                try {
                                    setget.setMovies_length(c.getString("length"));
                                } catch (Exception e) {
                                    setget.setMovies_length("");
                                }

                                try {
                                    setget.setMovies_stars(c.getString("stars"));
                                } catch (Exception e) {
                                    setget.setMovies_stars("0.0");
                                }

                                setget.setMovies_pic(c.getString("showpic"));
                                vodMovieVideoPlayList.add(setget);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Relies on the adapter that GetMoviesList created. If there is none, the
                        // call throws into the catch below.
                        vodSubCategoryMoviesGridAdapter.notifyDataSetChanged();

                        // Only a hint to the VM, which may ignore it.
                        System.gc();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // A non-empty flag from VodMainPageFragment triggers a page-1 reload. The flag is then
        // emptied so the reload happens once.
        if (!VodMainPageFragment.favorites_flag_vodmainpage.equalsIgnoreCase("")) {
            vodMovieVideoPlayList.clear();
            GetMoviesList("1");
            VodMainPageFragment.favorites_flag_vodmainpage = "";
        }
        // Runs on every resume, so the padding follows the floating state after returning from
        // other screens.
        onOpenFloatingWindow();
        super.onResume();
    }

    /**
     * Tells a user's pick from the spinner's own selection reports: onTouch marks a pick, and
     * onItemSelected acts only on a marked one.
     */
    public class SpinnerInteractionListener_PageNumberList implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false leaves the touch to the spinner itself, so the dropdown still opens.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userSelect) {
                // Position is 0-based; position 4 loads page 5 alone.
                int pos = position + 1;
                GLOBAL_PAGE = pos;
                GetMoviesListPage(String.valueOf(GLOBAL_PAGE), true);

                if (position == 0) {
                    firstPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                    previousVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);

                    lastPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                    nextVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                } else if (position == pageNumberList.size() - 1) {
                    firstPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                    previousVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                    lastPageVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                    nextVodMovieVideoPlaySubcategory.setVisibility(View.INVISIBLE);
                } else {
                    firstPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                    previousVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);

                    lastPageVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                    nextVodMovieVideoPlaySubcategory.setVisibility(View.VISIBLE);
                }

                // Reset so later selections made by the code are not taken for a user's pick.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Pads the grid's bottom while the floating window is open, so the last rows can be scrolled
     * clear of it.
     */
    public void onOpenFloatingWindow() {
        if (getActivity() != null) {
            // The Handler posts to the calling thread's looper, the main thread when called from
            // onResume, and runs the check 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the delayed run because it happens half a second after
                    // posting.
                    if (gridviewVodSubcategoryMovies != null) {
                        if (ModifiedMainMenuActivity.isFloating) {
                            // The cast applies to the height alone before 100 is added. With
                            // clipToPadding false the items scroll into the padded area instead of
                            // being cut off at it.
                            gridviewVodSubcategoryMovies.setPadding(0, 0, 0,(int) ModifiedMainMenuActivity.rootlayout_height+100);
                            gridviewVodSubcategoryMovies.setClipToPadding(false);
                        } else {
                            gridviewVodSubcategoryMovies.setPadding(0, 0, 0,0);
                            gridviewVodSubcategoryMovies.setClipToPadding(true);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Assigned in onCreateView; its click goes to the activity's homeBtn().
     */
    private View homeBtn;

}
