/*
 * Runs the combined search screen. It takes a search text of at least three characters, sends one
 * search request for all content types, and fills five horizontal result rows from the JSON reply:
 * live channels, recordings grouped by channel, TV shows, movies and radio. Each of these rows
 * gets a count label, or a no-results label when empty. Tapping a recording channel selects it and
 * fills a sixth row with that channel's recordings, newest first. Tapping other items opens a
 * player fragment, TV shows through the activity's addFragment and the rest by replacing the
 * floating frame; most pass the chosen item through static fields of the target fragment. A shared
 * one-second debounce time and per-row scrolling flags decide whether a tap counts, and static
 * search state lasts until onDestroy clears it.
 */
package israel14.mobile.fragments.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.favorite.FavoritesEpisodesAdapter;
import israel14.mobile.adapters.search.SearchLiveRecyclerViewAdapter;
import israel14.mobile.adapters.search.SearchMoviesRecyclerViewAdapter;
import israel14.mobile.adapters.search.SearchRecordChildRecyclerViewAdapter;
import israel14.mobile.adapters.search.SearchRecordRecyclerViewAdapter;
import israel14.mobile.fragments.menu.vod.VodSubcategoryFragment;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.fragments.players.SearchRecordResultPlayFragment;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.fragments.players.VodTvShowVideoPlayFragment;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.models.SetgetSearchRecordDates;
import israel14.mobile.models.SetgetSearchRecordDatesDetails;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.others.RecyclerItemClickListener;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.SearchRequest;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.KeyboardTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSearchFragment extends Fragment implements FavoritesEpisodesAdapter.OnEpisodesClickListener {

    /**
     * Static, so every instance of the screen shares it; onDestroy resets it to empty.
     */
    public static String search_key = "";
    /**
     * Static copy of the last search text with trailing whitespace removed. It is set whenever a
     * search starts from the keyboard or the button, and the close button clears it.
     */
    public static String search_keyword = "";
    LinearLayout linearlayout_new_search_close;
    TextView live_tv_numberof_results;
    TextView record_number_of_Results;
    TextView movies_number_of_results;
    TextView tvshow_number_of_results;
    TextView radio_number_of_results;
    SharedPreferences logindetails;
    TextView radio_number_of_no_results;
    TextView movies_number_of_no_results;
    TextView tvshow_number_of_no_results;
    TextView record_number_of_no_Results;
    TextView live_tv_numberof_no_results;
    /**
     * Scratch list used while parsing recordings: each new channel group gets a fresh list here,
     * which is then attached to that group's SetgetSearchRecordDates entry.
     */
    ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList;
    ProgressDialog pDialog;
    RecyclerView live_tv_new_search_recyclerview;
    RecyclerView record_new_search_recyclerview;
    RecyclerView movies_new_search_recyclerview;
    RecyclerView tvshow_new_search_recyclerview;
    RecyclerView radio_new_search_recyclerview;
    RecyclerView record_child_new_search_recyclerview;
    /**
     * Each flag is true while its row is dragging or settling, as set by that row's scroll
     * listener. Item taps on a row are ignored while its flag is true, so a touch that only drags
     * or stops the row does not open an item.
     */
    public boolean isLiveScrolling = false;
    public boolean isRecordScrolling = false;
    public boolean isMoviesScrolling = false;
    public boolean isTvShowScrolling = false;
    public boolean isRadioScrolling = false;
    public boolean isRecordChildScrolling = false;
    /**
     * Rebuilt by every processSearch. The tap handlers read these lists by adapter position, so
     * each list must keep the same order as the adapter that shows it.
     */
    ArrayList<SetgetSubchannels> channelsList;
    ArrayList<SetgetSubchannels> radioList;
    ArrayList<SetgetEpisodes> tvshowsList;
    ArrayList<SetgetMovies> moviesList;
    ArrayList<SetgetSearchRecordDates> recordList;
    /**
     * Kept as a field so the record tap handler can redraw single rows when the selection moves.
     */
    SearchRecordRecyclerViewAdapter searchRecordRecyclerviewAdapter;
    TextView search_button_new_search;
    /**
     * Copy of the selected recording channel's details, in the sorted order shown in the child
     * row; child taps index into this list by position.
     */
    ArrayList<SetgetSearchRecordDatesDetails> templist;
    private LinearLayout mainLinearContainer,parentContainer;
    public EditText edit_text_new_search;
    /**
     * Screen size in pixels, read once in onCreateView to pick a smaller search text size on some
     * screens.
     */
    int height = 0, width = 0;
    /**
     * Minimum gap in milliseconds between two accepted taps. The live, radio, movie, TV show and
     * recording-detail rows all share mLastClickTime, so a tap on one row 600 ms after an accepted
     * tap on another row is dropped.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Set when the fragment object is built, so taps in the first second after creation are also
     * dropped. Example: built at time t, tap at t+400 ms gives 400 < 1000, and the tap is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears both static search fields, so the next instance starts with an empty key and, because
     * searched is false again, onResume moves focus to the search box.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        search_key = "";
        searched = false;
    }

    /**
     * Inflates the layout, finds all views, sets up the six rows with their layout managers, tap
     * handlers and scroll listeners, wires the search box, search button and close button, then
     * shows the keyboard. Result lists are filled later, when a search reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.activity_new_search, container, false);
        // The flag is set on the hosting activity's window, so it covers the whole window, not
        // only this view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These preferences supply the session id for searches.
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        live_tv_numberof_results = view.findViewById(R.id.live_tv_numberof_results);
        record_number_of_Results = view.findViewById(R.id.record_number_of_Results);
        movies_number_of_results = view.findViewById(R.id.movies_number_of_results);
        tvshow_number_of_results = view.findViewById(R.id.tvshow_number_of_results);
        radio_number_of_results = view.findViewById(R.id.radio_number_of_results);
        radio_number_of_no_results = view.findViewById(R.id.radio_number_of_no_results);
        movies_number_of_no_results = view.findViewById(R.id.movies_number_of_no_results);
        tvshow_number_of_no_results = view.findViewById(R.id.tvshow_number_of_no_results);
        radio_number_of_results = view.findViewById(R.id.radio_number_of_results);
        record_number_of_no_Results = view.findViewById(R.id.record_number_of_no_Results);
        live_tv_numberof_no_results = view.findViewById(R.id.live_tv_numberof_no_results);
        search_button_new_search = view.findViewById(R.id.search_button_new_search);
        live_tv_new_search_recyclerview = view.findViewById(R.id.live_tv_new_search_recyclerview);
        record_new_search_recyclerview = view.findViewById(R.id.record_new_search_recyclerview);
        movies_new_search_recyclerview = view.findViewById(R.id.movies_new_search_recyclerview);
        tvshow_new_search_recyclerview = view.findViewById(R.id.tvshow_new_search_recyclerview);
        radio_new_search_recyclerview = view.findViewById(R.id.radio_new_search_recyclerview);
        record_child_new_search_recyclerview = view.findViewById(R.id.record_child_new_search_recyclerview);
        edit_text_new_search = view.findViewById(R.id.edit_text_new_search);
        linearlayout_new_search_close = view.findViewById(R.id.linearlayout_new_search_close);
        mainLinearContainer = view.findViewById(R.id.main_linear_container);
        parentContainer = view.findViewById(R.id.parent_container);

        // The language setting decides the scroll direction of all six rows below.
        SettingManager ms;
        ms = new SettingManager(getContext());

        // Every row is a horizontal list. In Hebrew mode the layout is reversed, so the first item
        // sits at the right edge and the row runs from right to left; the five managers that
        // follow repeat this rule.
        LinearLayoutManager liveLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(ms.isHeb())
            liveLayoutManager.setReverseLayout(true);
        live_tv_new_search_recyclerview.setLayoutManager(liveLayoutManager);

        LinearLayoutManager recordLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(ms.isHeb())
            recordLayoutManager.setReverseLayout(true);
        record_new_search_recyclerview.setLayoutManager(recordLayoutManager);

        LinearLayoutManager tvshowLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(ms.isHeb())
            tvshowLayoutManager.setReverseLayout(true);
        tvshow_new_search_recyclerview.setLayoutManager(tvshowLayoutManager);

        LinearLayoutManager moviesLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(ms.isHeb())
            moviesLayoutManager.setReverseLayout(true);
        movies_new_search_recyclerview.setLayoutManager(moviesLayoutManager);

        LinearLayoutManager radioLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(ms.isHeb())
            radioLayoutManager.setReverseLayout(true);
        radio_new_search_recyclerview.setLayoutManager(radioLayoutManager);

        LinearLayoutManager recordChildLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(ms.isHeb())
            recordChildLayoutManager.setReverseLayout(true);
        record_child_new_search_recyclerview.setLayoutManager(recordChildLayoutManager);

        // Screen size in raw pixels. When the height is exactly 800 or the width is exactly 480,
        // the search text drops to 12 sp; otherwise the layout's own size stays. Example: a
        // 480x854 screen matches on width alone.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        if (height == 800 || width == 480) {
            edit_text_new_search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }


       // The keyboard's done action and the search button follow the same rule. At least three
       // typed characters start a search with trailing whitespace trimmed; shorter input shows the
       // enter_3 toast instead.
       edit_text_new_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               if (actionId == EditorInfo.IME_ACTION_DONE) {
                   KeyboardTools.hideSoftKeyboard(v);
                   // The length test counts the raw text before trimming, so "ab  " (four
                   // characters) passes and searches "ab". Only trailing whitespace is removed, so
                   // leading spaces stay in the key.
                   if (edit_text_new_search.getText().length() > 2) {
                       String text = edit_text_new_search.getText().toString();
                       // The same trimmed text is sent to the server and stored in search_keyword.
                       // The request runs asynchronously, so search_keyword is updated before any
                       // reply arrives.
                       SearchAll(text.replaceAll("\\s+$", ""));
                       search_keyword = text.replaceAll("\\s+$", "");
                   } else {
                       Toast toast = Toast.makeText(getContext(), getString(R.string.enter_3), Toast.LENGTH_SHORT);
                       // Where text toasts are drawn by the system, a toast has no view of its own to colour.
                       if (toast.getView() != null) {
                           TextView v2 = toast.getView().findViewById(android.R.id.message);
                           v2.setTextColor(Color.RED);
                       }
                       toast.show();
                   }

                   // Both branches return false, so the done action is not reported as consumed
                   // and the editor still gets its default handling.
                   return false;
               }
               return false;
           }
       });

        // Same checks as the keyboard path, plus a console print of the trimmed keyword.
        search_button_new_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardTools.hideSoftKeyboard(view);
                if (edit_text_new_search.getText().length() > 2) {
                    String text = edit_text_new_search.getText().toString();
                    SearchAll(text.replaceAll("\\s+$", ""));
                    search_keyword = text.replaceAll("\\s+$", "");
                    System.out.println("Replaced Keyword ------ " + search_keyword);
                } else {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.enter_3), Toast.LENGTH_SHORT);
                    if (toast.getView() != null) {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        v.setTextColor(Color.RED);
                    }
                    toast.show();
                }
            }
        });

        // TV show tap: debounce first, then the scrolling check, then either reopen the floating
        // player or open a new one.
        tvshow_new_search_recyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), tvshow_new_search_recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // mLastClickTime is updated before the scrolling check. A tap that is then
                        // ignored because the row is scrolling still blocks other taps for the
                        // next second.
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL){
                            return;
                        }
                        mLastClickTime = currentClickTime;

                        if(!isTvShowScrolling) {
                            // If the floating player is open and its temp float's
                            // vod_subcategory_name equals the tapped episode's name, the existing
                            // float is reopened instead of starting a second player. Otherwise a
                            // new VodTvShowVideoPlayFragment gets the episode in its arguments
                            // under "episode" and is added through the activity with the tag
                            // "vodtvshowvideoplay".
                            if(ModifiedMainMenuActivity.isFloating &&
                                    getMainMenuActivity().getTempFloat() != null && getMainMenuActivity().getTempFloat().vod_subcategory_name
                                    .equals(tvshowsList.get(position).getEpisode_name(getContext()))) {
                                getMainMenuActivity().openTempFloat();
                            } else {
                                VodTvShowVideoPlayFragment mFragment = new VodTvShowVideoPlayFragment();
                                Bundle mbBundle = new Bundle();
                                mbBundle.putSerializable("episode", tvshowsList.get(position));
                                mFragment.setArguments(mbBundle);
                                getMainMenuActivity().addFragment(mFragment, "vodtvshowvideoplay");
                            }
                        }

                    }


                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        // Any state other than idle, that is dragging or settling, counts as scrolling.
        tvshow_new_search_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isTvShowScrolling = false;
                } else {
                    isTvShowScrolling = true;
                }
            }
        });

        // Movie tap: debounce, scrolling check, close any floating player, then hand the movie to
        // the player through static fields.
        movies_new_search_recyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), movies_new_search_recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position1) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL){
                            return;
                        }
                        mLastClickTime = currentClickTime;
                        if (!isMoviesScrolling) {

                            // An open floating player is closed first: isCloseFloating is raised,
                            // then the back press removes that player, before the new one is
                            // placed in the same floating frame.
                            if (ModifiedMainMenuActivity.isFloating) {
                                ModifiedMainMenuActivity.isCloseFloating = true;
                                getActivity().onBackPressed();
                            }
                            // The movie's details go into static fields of the player fragment,
                            // with the category id going to VodSubcategoryFragment, all assigned
                            // before the player is created and committed. Only "type" = "search"
                            // travels in the fragment's bundle.
                            VodSubcategoryFragment.vod_subcategory_id = moviesList.get(position1).getCateid();
                            VodMovieVideoPlayFragment.isinfav = moviesList.get(position1).getMovies_isinfav();
                            VodMovieVideoPlayFragment.position1 = position1;
                            VodMovieVideoPlayFragment.fav_name = moviesList.get(position1).getMovies_name(getContext());
                            VodMovieVideoPlayFragment.fav_description = moviesList.get(position1).getMovies_description();
                            VodMovieVideoPlayFragment.fav_created = moviesList.get(position1).getCreated();
                            VodMovieVideoPlayFragment.fav_length = moviesList.get(position1).getMovies_length();
                            VodMovieVideoPlayFragment.fav_pic = moviesList.get(position1).getMovies_pic();
                            VodMovieVideoPlayFragment.fav_views = moviesList.get(position1).getViews();
                            VodMovieVideoPlayFragment.fav_star = moviesList.get(position1).getMovies_stars();
                            VodMovieVideoPlayFragment.fav_year = moviesList.get(position1).getMovies_year();
                            VodMovieVideoPlayFragment.fav_genre = moviesList.get(position1).getMovies_genre();
                            VodMovieVideoPlayFragment.movie_id = moviesList.get(position1).getMovies_id();

                            // tagList gets the same tag that the transaction below uses,
                            // "vodmovievideoplay".
                            ModifiedMainMenuActivity.tagList.add("vodmovievideoplay");
                            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());

                            VodMovieVideoPlayFragment pfragment = new VodMovieVideoPlayFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "search");
                            pfragment.setArguments(bundle);
                            // replace puts the player into floating_frame_area, and
                            // addToBackStack(null) lets a later back press undo the replacement.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.floating_frame_area, pfragment, "vodmovievideoplay");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }

                    }


                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        movies_new_search_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isMoviesScrolling = false;
                } else {
                    isMoviesScrolling = true;
                }
            }
        });


        // Live channel tap: the same debounce and scrolling checks as the other rows, then the
        // channel is opened in ModifiedLiveChannelsFragment.
        live_tv_new_search_recyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), live_tv_new_search_recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL){
                            return;
                        }
                        mLastClickTime = currentClickTime;

                        if (!isLiveScrolling) {
                            // Channel data goes to static fields of AllChannelsFragment. The icon
                            // is the channel's image value prefixed with Constant.BASE_URL_IMAGE.
                            AllChannelsFragment.channel_id = channelsList.get(position).getSub_channelsid();
                            AllChannelsFragment.channel_name = channelsList.get(position).getName(getActivity());
                            AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + channelsList.get(position).getImage();
                            AllChannelsFragment.is_infav = channelsList.get(position).getIsinfav();
                            if (ModifiedMainMenuActivity.isFloating) {
                                ModifiedMainMenuActivity.isCloseFloating = true;
                                getActivity().onBackPressed();
                            }
                            // activity_name "live_broadcast" together with setRadioFlag(false)
                            // marks this as a TV channel. The radio handler opens the same
                            // fragment with "radio" and true.
                            Constant.activity_name="live_broadcast";
                            ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                            ModifiedLiveChannelsFragment pfragment = new ModifiedLiveChannelsFragment();
                            pfragment. setRadioFlag(false);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.floating_frame_area, pfragment,"modifiedlivechannel");
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }
                    }


                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        live_tv_new_search_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isLiveScrolling = false;
                } else {
                    isLiveScrolling = true;
                }

            }
        });

        // Radio tap: the same flow as a live channel tap, reading radioList and setting the radio
        // flag.
        radio_new_search_recyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), radio_new_search_recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL){
                            return;
                        }
                        mLastClickTime = currentClickTime;

                        // activity_name is set right after the debounce, before the scrolling
                        // check decides whether the tap opens anything.
                        Constant.activity_name="radio";
                        if (!isRadioScrolling) {
                            AllChannelsFragment.channel_id = radioList.get(position).getSub_channelsid();
                            AllChannelsFragment.channel_name = radioList.get(position).getName(getActivity());
                            AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + radioList.get(position).getImage();
                            AllChannelsFragment.is_infav = radioList.get(position).getIsinfav();
                            if (ModifiedMainMenuActivity.isFloating) {
                                ModifiedMainMenuActivity.isCloseFloating = true;
                                getActivity().onBackPressed();
                            }

                            ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                            ModifiedLiveChannelsFragment pfragment = new ModifiedLiveChannelsFragment();
                            pfragment.setRadioFlag(true);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.floating_frame_area, pfragment,"modifiedlivechannel");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }

                    }


                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        radio_new_search_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isRadioScrolling = false;
                } else {
                    isRadioScrolling = true;
                }
            }
        });

        // Recording channel tap: there is no debounce here, only the scrolling check. It moves the
        // selection and fills the child row with that channel's recordings.
        record_new_search_recyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), record_new_search_recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        if (!isRecordScrolling) {
                            // A fresh templist on every accepted tap, so child taps only ever see
                            // the currently selected channel.
                            templist = new ArrayList<SetgetSearchRecordDatesDetails>();
                            record_child_new_search_recyclerview.setVisibility(View.VISIBLE);
                            // Marks exactly the tapped row as selected. Only rows switching from
                            // "true" to "false" are redrawn in the loop, and the tapped row is
                            // redrawn after it. Example: four rows with row 1 selected, tap row 3:
                            // row 1 becomes "false" and is notified, rows 0 and 2 stay "false"
                            // without a redraw, and row 3 becomes "true". This relies on
                            // getIsselected() returning non-null for every other row.
                            for (int x = 0; x < recordList.size(); x++) {
                                if (x == position)
                                    recordList.get(position).setIsselected("true");
                                else {
                                    if (recordList.get(x).getIsselected().equalsIgnoreCase("true")) {
                                        recordList.get(x).setIsselected("false");
                                        searchRecordRecyclerviewAdapter.notifyItemChanged(x);
                                    } else {
                                        recordList.get(x).setIsselected("false");
                                    }
                                }
                            }
                            searchRecordRecyclerviewAdapter.notifyItemChanged(position);
                            // Sorts the chosen channel's details in place, largest rdatetime
                            // first, before both the child adapter and templist read them, so
                            // child positions match templist indices.
                            Collections.sort(recordList.get(position).getSetgetSearchRecordDatesDetailsArrayList(), new StringDateComparator());
                            record_child_new_search_recyclerview.setAdapter(new SearchRecordChildRecyclerViewAdapter(recordList.get(position).getSetgetSearchRecordDatesDetailsArrayList(), getContext()));
                            // Copies the details into templist in the same sorted order the child
                            // adapter shows.
                            for (int x = 0; x < recordList.get(position).getSetgetSearchRecordDatesDetailsArrayList().size(); x++) {
                                templist.add(recordList.get(position).getSetgetSearchRecordDatesDetailsArrayList().get(x));
                            }
                        }
                    }


                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        record_new_search_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isRecordScrolling = false;
                } else {
                    isRecordScrolling = true;
                }
            }
        });

        // Recording detail tap: debounce, scrolling check, then open the recording player with the
        // detail found at the same position in templist.
        record_child_new_search_recyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), record_child_new_search_recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position_of_child) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL){
                            return;
                        }
                        mLastClickTime = currentClickTime;

                        if (!isRecordChildScrolling) {
                            // The recording's data, including the child position, goes through
                            // static fields of SearchRecordResultPlayFragment, which is then
                            // created without arguments.
                            SearchRecordResultPlayFragment.channel_id = templist.get(position_of_child).getChannel();
                            SearchRecordResultPlayFragment.rdatetime = templist.get(position_of_child).getRdatetime();
                            SearchRecordResultPlayFragment.channel_name = templist.get(position_of_child).getChannelname();
                            SearchRecordResultPlayFragment.channel_logo = templist.get(position_of_child).getLogo();
                            SearchRecordResultPlayFragment.is_infav = templist.get(position_of_child).getIsinfav();
                            SearchRecordResultPlayFragment.date = templist.get(position_of_child).getDate();
                            SearchRecordResultPlayFragment.position_of_child = position_of_child;
                            if (ModifiedMainMenuActivity.isFloating) {
                                ModifiedMainMenuActivity.isCloseFloating = true;
                                getActivity().onBackPressed();
                            }
                            // tagList gets the same tag the transaction uses,
                            // "searchrecordresultplay".
                            ModifiedMainMenuActivity.tagList.add("searchrecordresultplay");
                            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                            SearchRecordResultPlayFragment pfragment = new SearchRecordResultPlayFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.floating_frame_area, pfragment,"searchrecordresultplay");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }


                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        record_child_new_search_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isRecordChildScrolling = false;
                } else {
                    isRecordChildScrolling = true;
                }
            }
        });

        // Close clears search_keyword, hides the keyboard and leaves the screen through a back
        // press.
        linearlayout_new_search_close.setOnClickListener(v -> {
            search_keyword = "";
            KeyboardTools.hideSoftKeyboard(v);
            getActivity().onBackPressed();
        });


        // The keyboard opens as soon as the view is built, matching the focus request in onResume.
        KeyboardTools.showSoftKeyboard(getActivity());
        return view;
    }

    /**
     * Casts the host activity. The host must be a ModifiedMainMenuActivity or the cast throws
     * ClassCastException; the TV show handler uses it.
     */
    private ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }

    /**
     * After 500 ms, sets the bottom padding of the main container: when the floating player is
     * open, rootlayout_height cast to int plus 100 px (a height of 300 gives 400); otherwise 0.
     * getActivity is checked when the task is posted, and the container is checked for null when
     * it runs.
     */
    public void onOpenFloatingWindow() {
        if (getActivity() != null) {
            new Handler().postDelayed(() -> {
                if (mainLinearContainer != null) {
                    if (ModifiedMainMenuActivity.isFloating)
                        mainLinearContainer.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
                    else
                        mainLinearContainer.setPadding(0, 0, 0, 0);
                }
            }, 500);
        }
    }

    /**
     * Focuses the search box only until a search has succeeded, then refreshes the bottom padding
     * for the floating player each time the screen resumes.
     */
    @Override
    public void onResume() {
        if (!searched)
            edit_text_new_search.requestFocus();
        onOpenFloatingWindow();
        super.onResume();
    }

    /**
     * Static, so it is shared by every instance. It turns true when a non-error reply arrives and
     * is reset in onDestroy.
     */
    private static boolean searched = false;
    /**
     * Sends one request with act "all" and page "1", so only the first page of results is asked
     * for. The session id comes from the stored "sid" preference, or is empty when absent. The
     * reply comes back through the listener below.
     */
    private void SearchAll(String key) {
        SearchRequest request = new SearchRequest();
        request.sid = logindetails.getString("sid", "");
        request.act = "all";
        request.key = key;
        request.page = "1";
        ServerApi.General.search(getActivity(), request, new ServerApi.OnFinishedListener<String>() {
            @Override
            public void onFinishedListener(String result) {
                // The reply can arrive after the fragment has left its activity; returning early
                // then avoids calling getString and updating views on a detached fragment, where
                // getString throws IllegalStateException.
                if (getActivity() == null)
                    return;
                // Three fixed reply strings act as error markers, each shown as its own toast. Any
                // other text is treated as the JSON body.
                if (result.equals("network_error"))
                    ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                else if (result.equals("network_error_111"))
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                else if (result.equals("891"))
                    ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                else {
                    // searched is set before parsing, so even a body that fails to parse stops
                    // onResume from moving focus back to the search box.
                    searched = true;
                    JSONObject json;
                    try {
                        // A body that does not parse becomes an empty object. processSearch then
                        // fails at "results" and logs the error, leaving the rows unchanged.
                        json = new JSONObject(result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        json = new JSONObject();
                    }
                    processSearch(json);
                }
            }
        });
    }

    /**
     * Rebuilds all five result rows from one reply. Lists are recreated first so old results never
     * mix with new ones. Each section either fills its row and count label or hides the row and
     * shows its no-results label. Nested try blocks decide how far one failure reaches: a missing
     * "results" stops everything; a recording failure stops only recording parsing; a missing
     * "vod" or a sort error in the records skips VOD and radio; a radio failure affects radio
     * alone.
     */
    private void processSearch(JSONObject js) {
        channelsList = new ArrayList<>();
        tvshowsList = new ArrayList<>();
        moviesList = new ArrayList<>();
        radioList = new ArrayList<>();
        recordList = new ArrayList<>();
        // Count labels become visible before any parsing. If parsing fails early they keep their
        // previous text.
        live_tv_numberof_results.setVisibility(View.VISIBLE);
        record_number_of_Results.setVisibility(View.VISIBLE);
        movies_number_of_results.setVisibility(View.VISIBLE);
        tvshow_number_of_results.setVisibility(View.VISIBLE);
        radio_number_of_results.setVisibility(View.VISIBLE);
        try {
            // A missing or non-object "results" throws here, and the outermost catch skips every
            // section.
            final JSONObject obj = js.getJSONObject("results");
            // optJSONArray returns null when "channel" is absent or is not an array; both cases
            // count as no results.
            final JSONArray channels = obj.optJSONArray("channel");
            if (channels == null || channels.length() == 0) {
                // The list is still empty here, so the label reads as zero found.
                live_tv_numberof_results.setText(getString(R.string.live_tv_found) + " " + channelsList.size() + " " + getString(R.string.results));
                live_tv_new_search_recyclerview.setVisibility(View.GONE);
                live_tv_numberof_no_results.setVisibility(View.VISIBLE);
                live_tv_numberof_no_results.setText(getString(R.string.no_result_found));
            } else {
                for (int i = 0; i < channels.length(); i++) {
                    final JSONObject channel;
                    // Per-channel try: a missing required key such as "id", "name" or "odid" drops
                    // only that channel. chid uses optString, so a missing chid becomes "" and
                    // DateComparator places that channel last.
                    try {
                        channel = channels.getJSONObject(i);
                        SetgetSubchannels mSetgetSubchannels = new SetgetSubchannels();
                        mSetgetSubchannels.setChid(channel.optString("chid"));
                        mSetgetSubchannels.setSub_channelsid(channel.getString("id"));
                        mSetgetSubchannels.setName(channel.getString("name"));
                        mSetgetSubchannels.setEname(channel.getString("ename"));
                        mSetgetSubchannels.setImage(channel.getString("image"));
                        mSetgetSubchannels.setIsradio(channel.getString("isradio"));
                        mSetgetSubchannels.setIsinfav(channel.getString("isinfav"));
                        mSetgetSubchannels.setOdid(channel.getString("odid"));
                        try {
                            // The first schedule entry supplies the current programme. A missing
                            // schedule, an empty array or a missing key inside it blanks all three
                            // fields instead of dropping the channel.
                            JSONObject mJsonObject = channel.getJSONArray("schedule").getJSONObject(0);
                            mSetgetSubchannels.setEpg_name(mJsonObject.getString("name"));
                            mSetgetSubchannels.setTime(mJsonObject.getString("time"));
                            mSetgetSubchannels.setDuration(mJsonObject.getString("lengthtime"));
                        } catch (Exception e) {
                            mSetgetSubchannels.setEpg_name("");
                            mSetgetSubchannels.setTime("");
                            mSetgetSubchannels.setDuration("");
                        }
                        channelsList.add(mSetgetSubchannels);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }

                }
                live_tv_new_search_recyclerview.setVisibility(View.VISIBLE);
                live_tv_numberof_no_results.setVisibility(View.GONE);
                // Sorting in place before building the adapter keeps channelsList.get(position) in
                // the tap handler aligned with what is shown. A non-numeric chid makes the
                // comparator throw, which jumps to the outermost catch and leaves records, VOD and
                // radio as they were.
                Collections.sort(channelsList, new NewSearchFragment.DateComparator());
                SearchLiveRecyclerViewAdapter mAdapter2 = new SearchLiveRecyclerViewAdapter(channelsList, getContext());
                live_tv_new_search_recyclerview.setAdapter(mAdapter2);
                // The count covers parsed channels only: five entries with one missing "odid" show
                // 4.
                live_tv_numberof_results.setText(getString(R.string.live_tv_found) + " " + channelsList.size() + " " + getString(R.string.results));
            }
            // "record" is an object keyed by date; each value is an object keyed by channel name
            // that holds an array of recordings. A failure not caught further in ends recording
            // parsing here, but entries already added stay and are still shown below.
            try {
                final JSONObject records = obj.getJSONObject("record");
                Iterator<String> date_itr = records.keys();
                while (date_itr.hasNext()) {
                    String date = date_itr.next();
                    JSONObject channel_object = null;
                    try {
                        // A date whose value is not an object is skipped, and the remaining dates
                        // are still read.
                        channel_object = records.getJSONObject(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    Iterator<String> channel_itr = channel_object.keys();
                    while (channel_itr.hasNext()) {
                        String channelname = channel_itr.next();
                        boolean alreadyListed = false;
                        // Each channel name under a date either creates a new group or, when a
                        // group with that name already exists (ignoring case), adds its recordings
                        // to that group. So a channel recorded on several dates becomes one row.
                        // Example: dates d1 and d2 both list "Ch"; d1 creates the group and d2's
                        // recordings are appended to it.
                        SetgetSearchRecordDates mSetgetSearchRecordDates = new SetgetSearchRecordDates();
                        String logo = "";
                        String odid = "";
                        String chid = "";
                        // The first channel seen always creates a group, since there is nothing to
                        // match against yet.
                        if (recordList.size() == 0) {
                            mSetgetSearchRecordDates.setChannelname(channelname);
                            // This lookup sits outside the per-recording try, so a channel value
                            // that is not an array ends all recording parsing.
                            final JSONArray recordchannel = channel_object.getJSONArray(channelname);
                            setgetSearchRecordDatesDetailsArrayList = new ArrayList<SetgetSearchRecordDatesDetails>();
                            for (int j = 0; j < recordchannel.length(); j++) {
                                try {
                                    final JSONObject recording = recordchannel.getJSONObject(j);
                                    SetgetSearchRecordDatesDetails mSetgetSearchRecordDatesDetails = new SetgetSearchRecordDatesDetails();
                                    // The group's logo, odid and chid come from the last recording
                                    // that reaches each of these lines. chid is "" when absent,
                                    // and DateComparatorRecords then treats the group as equal to
                                    // any other.
                                    chid = recording.has("chid") ? recording.getString("chid") : "";
                                    mSetgetSearchRecordDatesDetails.setChannel(recording.getString("channel"));
                                    mSetgetSearchRecordDatesDetails.setRdatetime(recording.getString("rdatetime"));
                                    logo = recording.getString("logo");
                                    mSetgetSearchRecordDatesDetails.setTime(recording.getString("time"));
                                    mSetgetSearchRecordDatesDetails.setName(recording.getString("name"));
                                    mSetgetSearchRecordDatesDetails.setDescription(recording.getString("description"));
                                    mSetgetSearchRecordDatesDetails.setWday(recording.getString("wday"));
                                    mSetgetSearchRecordDatesDetails.setWeekno(recording.getString("weekno"));
                                    // genre, lengthtime and star are optional and fall back to
                                    // defaults. Every other key is required, and a missing one
                                    // drops only that recording.
                                    try {
                                        mSetgetSearchRecordDatesDetails.setGenre(recording.getString("genre"));
                                    } catch (Exception e) {
                                        mSetgetSearchRecordDatesDetails.setGenre(getString(R.string.info_not_available));
                                    }
                                    mSetgetSearchRecordDatesDetails.setIsinfav(recording.getString("isinfav"));
                                    mSetgetSearchRecordDatesDetails.setIsradio(recording.getString("isradio"));
                                    mSetgetSearchRecordDatesDetails.setLogo(recording.getString("logo"));
                                    mSetgetSearchRecordDatesDetails.setChannelname(recording.getString("channelname"));
                                    try {

                                        mSetgetSearchRecordDatesDetails.setLengthtime(recording.getString("lengthtime"));
                                    } catch (Exception e) {
                                        mSetgetSearchRecordDatesDetails.setLengthtime(getString(R.string.info_not_available));
                                    }
                                    try {
                                        mSetgetSearchRecordDatesDetails.setStar(recording.getString("star"));
                                    } catch (Exception e) {
                                        mSetgetSearchRecordDatesDetails.setStar("0");
                                    }

                                    mSetgetSearchRecordDatesDetails.setShowpic(recording.getString("showpic"));
                                    odid = recording.getString("odid");
                                    // Each recording's date is its date key with "20" put in
                                    // front.
                                    mSetgetSearchRecordDatesDetails.setDate("20" + date);
                                    setgetSearchRecordDatesDetailsArrayList.add(mSetgetSearchRecordDatesDetails);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The finished details list and the channel-level values are stored on
                            // the new group before it is added.
                            mSetgetSearchRecordDates.setSetgetSearchRecordDatesDetailsArrayList(setgetSearchRecordDatesDetailsArrayList);
                            mSetgetSearchRecordDates.setChannel_logo(logo);
                            mSetgetSearchRecordDates.setOdid(odid);
                            mSetgetSearchRecordDates.setChid(chid);
                            recordList.add(mSetgetSearchRecordDates);
                        } else {
                            // If the loop breaks, matchIndex is the index of the existing row with
                            // the same channel name and alreadyListed is true. If it runs out, matchIndex
                            // equals recordList.size() and alreadyListed stays false, so matchIndex may
                            // only be used when alreadyListed is set.
                            int matchIndex;
                            for (matchIndex = 0; matchIndex < recordList.size(); matchIndex++) {
                                if (recordList.get(matchIndex).getChannelname().equalsIgnoreCase(channelname)) {
                                    alreadyListed = true;
                                    break;
                                }
                            }
                            if (alreadyListed) {
                                // Channel already listed: append the details to its existing entry
                                final JSONArray recordchannel = channel_object.getJSONArray(channelname);
                                // Appending never changes the existing group's logo, odid or chid,
                                // and chid is not read in this branch. Recordings go straight into
                                // the matched group's list through matchIndex; the fresh scratch
                                // list made here stays unused.
                                setgetSearchRecordDatesDetailsArrayList = new ArrayList<SetgetSearchRecordDatesDetails>();
                                for (int j = 0; j < recordchannel.length(); j++) {
                                    try {
                                        final JSONObject recording = recordchannel.getJSONObject(j);

                                        SetgetSearchRecordDatesDetails mSetgetSearchRecordDatesDetails = new SetgetSearchRecordDatesDetails();
                                        mSetgetSearchRecordDatesDetails.setChannel(recording.getString("channel"));
                                        mSetgetSearchRecordDatesDetails.setRdatetime(recording.getString("rdatetime"));
                                        logo = recording.getString("logo");
                                        mSetgetSearchRecordDatesDetails.setTime(recording.getString("time"));
                                        mSetgetSearchRecordDatesDetails.setName(recording.getString("name"));
                                        mSetgetSearchRecordDatesDetails.setDescription(recording.getString("description"));
                                        mSetgetSearchRecordDatesDetails.setWday(recording.getString("wday"));
                                        mSetgetSearchRecordDatesDetails.setWeekno(recording.getString("weekno"));
                                        try {
                                            mSetgetSearchRecordDatesDetails.setGenre(recording.getString("genre"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setGenre(getString(R.string.info_not_available));
                                        }
                                        mSetgetSearchRecordDatesDetails.setIsinfav(recording.getString("isinfav"));
                                        mSetgetSearchRecordDatesDetails.setIsradio(recording.getString("isradio"));
                                        mSetgetSearchRecordDatesDetails.setLogo(recording.getString("logo"));
                                        mSetgetSearchRecordDatesDetails.setChannelname(recording.getString("channelname"));
                                        try {
                                            mSetgetSearchRecordDatesDetails.setLengthtime(recording.getString("lengthtime"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setLengthtime(getString(R.string.info_not_available));
                                        }
                                        try {
                                            mSetgetSearchRecordDatesDetails.setStar(recording.getString("star"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setStar("0");
                                        }
                                        mSetgetSearchRecordDatesDetails.setShowpic(recording.getString("showpic"));
                                        try {
                                            mSetgetSearchRecordDatesDetails.setStar(recording.getString("star"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setStar("0");
                                        }
                                        mSetgetSearchRecordDatesDetails.setDate("20" + date);
                                        // Adds to the group found by the name search above, after
                                        // that group's existing recordings.
                                        recordList.get(matchIndex).getSetgetSearchRecordDatesDetailsArrayList().add(mSetgetSearchRecordDatesDetails);
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            } else {
                                // A channel name not seen before gets a new group, built by the
                                // same rules as the first-group branch.
                                mSetgetSearchRecordDates.setChannelname(channelname);
                                final JSONArray recordchannel = channel_object.getJSONArray(channelname);
                                setgetSearchRecordDatesDetailsArrayList = new ArrayList<SetgetSearchRecordDatesDetails>();
                                for (int j = 0; j < recordchannel.length(); j++) {
                                    try {
                                        final JSONObject recording = recordchannel.getJSONObject(j);
                                        SetgetSearchRecordDatesDetails mSetgetSearchRecordDatesDetails = new SetgetSearchRecordDatesDetails();
                                        chid = recording.has("chid") ? recording.getString("chid") : "";
                                        mSetgetSearchRecordDatesDetails.setChannel(recording.getString("channel"));
                                        mSetgetSearchRecordDatesDetails.setRdatetime(recording.getString("rdatetime"));
                                        logo = recording.getString("logo");
                                        mSetgetSearchRecordDatesDetails.setTime(recording.getString("time"));
                                        mSetgetSearchRecordDatesDetails.setName(recording.getString("name"));
                                        mSetgetSearchRecordDatesDetails.setDescription(recording.getString("description"));
                                        mSetgetSearchRecordDatesDetails.setWday(recording.getString("wday"));
                                        mSetgetSearchRecordDatesDetails.setWeekno(recording.getString("weekno"));
                                        try {
                                            mSetgetSearchRecordDatesDetails.setGenre(recording.getString("genre"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setGenre(getString(R.string.info_not_available));
                                        }
                                        mSetgetSearchRecordDatesDetails.setIsinfav(recording.getString("isinfav"));
                                        mSetgetSearchRecordDatesDetails.setIsradio(recording.getString("isradio"));
                                        mSetgetSearchRecordDatesDetails.setLogo(recording.getString("logo"));
                                        mSetgetSearchRecordDatesDetails.setChannelname(recording.getString("channelname"));
                                        try {
                                            mSetgetSearchRecordDatesDetails.setLengthtime(recording.getString("lengthtime"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setLengthtime(getString(R.string.info_not_available));
                                        }
                                        try {
                                            mSetgetSearchRecordDatesDetails.setStar(recording.getString("star"));
                                        } catch (Exception e) {
                                            mSetgetSearchRecordDatesDetails.setStar("0");
                                        }
                                        mSetgetSearchRecordDatesDetails.setShowpic(recording.getString("showpic"));
                                        odid = recording.getString("odid");
                                        mSetgetSearchRecordDatesDetails.setDate("20" + date);
                                        setgetSearchRecordDatesDetailsArrayList.add(mSetgetSearchRecordDatesDetails);
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                mSetgetSearchRecordDates.setSetgetSearchRecordDatesDetailsArrayList(setgetSearchRecordDatesDetailsArrayList);
                                mSetgetSearchRecordDates.setChannel_logo(logo);
                                mSetgetSearchRecordDates.setOdid(odid);
                                mSetgetSearchRecordDates.setChid(chid);
                                // New groups are added at the end; the order is fixed later by the
                                // chid sort.
                                recordList.add(mSetgetSearchRecordDates);

                            }
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
                // The count is of channel groups, not recordings: three recordings on one channel
                // show 1.
                if (recordList.size() == 0) {
                    record_number_of_Results.setText(getString(R.string.record_found) + " " + recordList.size() + " " + getString(R.string.results));
                    record_new_search_recyclerview.setVisibility(View.GONE);
                    record_number_of_no_Results.setVisibility(View.VISIBLE);
                    record_number_of_no_Results.setText(getString(R.string.no_result_found));
                } else {
                    record_new_search_recyclerview.setVisibility(View.VISIBLE);
                    record_number_of_no_Results.setVisibility(View.GONE);
                    record_number_of_Results.setText(getString(R.string.record_found) + " " + recordList.size() + " " + getString(R.string.results));
                    // Groups are sorted by numeric chid, ascending. A non-empty chid that is not
                    // an integer throws, which jumps to the catch at the end of this block and
                    // skips VOD and radio.
                    Collections.sort(recordList, new NewSearchFragment.DateComparatorRecords());
                    searchRecordRecyclerviewAdapter = new SearchRecordRecyclerViewAdapter(recordList, getContext());
                    record_new_search_recyclerview.setAdapter(searchRecordRecyclerviewAdapter);
                }

                // "vod" is required. If it is missing or not an object, this throws, and the TV
                // show, movie and radio rows all keep their earlier state.
                JSONObject vod = obj.getJSONObject("vod");

                // A missing "tvshow" key and an empty array both show the no-results label with a
                // count of 0.
                if (vod.has("tvshow")) {

                    JSONArray tvshow = vod.getJSONArray("tvshow");

                    if (tvshow.length() == 0) {
                        tvshow_new_search_recyclerview.setVisibility(View.GONE);
                        tvshow_number_of_no_results.setVisibility(View.VISIBLE);
                        tvshow_number_of_no_results.setText(getString(R.string.no_result_found));
                        tvshow_number_of_results.setText(getString(R.string.tv_show_found) + " " + tvshowsList.size() + " " + getString(R.string.results));
                    } else {

                        // Only "id" and "name" are required; showpic defaults to "" and isinfav to
                        // "0". An entry missing a required key is left out.
                        for (int i = 0; i < tvshow.length(); i++) {
                            try {
                                JSONObject tvshow_obj = tvshow.getJSONObject(i);
                                SetgetEpisodes setgetEpisodes = new SetgetEpisodes();
                                setgetEpisodes.setEpisode_id(tvshow_obj.getString("id"));
                                setgetEpisodes.setEpisode_name(tvshow_obj.getString("name"));
                                setgetEpisodes.setEpisodes_pic(tvshow_obj.optString("showpic", ""));
                                setgetEpisodes.setEpisode_isinfav(tvshow_obj.optString("isinfav", "0"));
                                tvshowsList.add(setgetEpisodes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        tvshow_new_search_recyclerview.setVisibility(View.VISIBLE);
                        tvshow_number_of_no_results.setVisibility(View.GONE);
                        // The fragment itself is passed as the adapter's episode listener. Its
                        // callbacks are empty, and TV show taps are handled by the touch listener
                        // set in onCreateView.
                        tvshow_new_search_recyclerview.setAdapter(new FavoritesEpisodesAdapter(tvshowsList, getContext(), this));
                        tvshow_number_of_results.setText(getString(R.string.tv_show_found) + " " + tvshowsList.size() + " " + getString(R.string.results));
                    }
                } else {
                    tvshow_new_search_recyclerview.setVisibility(View.GONE);
                    tvshow_number_of_no_results.setVisibility(View.VISIBLE);
                    tvshow_number_of_no_results.setText(getString(R.string.no_result_found));
                    tvshow_number_of_results.setText(getString(R.string.tv_show_found) + " " + tvshowsList.size() + " " + getString(R.string.results));
                }

                if (vod.has("movie")) {

                    JSONArray movie = vod.getJSONArray("movie");
                    if (movie.length() == 0) {
                        movies_new_search_recyclerview.setVisibility(View.GONE);
                        movies_number_of_no_results.setVisibility(View.VISIBLE);
                        movies_number_of_no_results.setText(getString(R.string.no_result_found));
                        movies_number_of_results.setText(getString(R.string.movies_found) + " " + moviesList.size() + " " + getString(R.string.results));
                    } else {
                        // Required keys are id, name, cateid, year, description and created; an
                        // entry missing any of them is left out. showpic defaults to "" and
                        // isinfav to "0".
                        for (int i = 0; i < movie.length(); i++) {
                            try {
                                JSONObject movie_obj = movie.getJSONObject(i);
                                SetgetMovies setgetMovies = new SetgetMovies();
                                setgetMovies.setMovies_id(movie_obj.getString("id"));
                                setgetMovies.setMovies_pic(movie_obj.optString("showpic", ""));
                                setgetMovies.setMovies_name(movie_obj.getString("name"));
                                setgetMovies.setCateid(movie_obj.getString("cateid"));
                                setgetMovies.setMovies_isinfav(movie_obj.optString("isinfav", "0"));
                                setgetMovies.setMovies_year(movie_obj.getString("year"));
                                setgetMovies.setMovies_description(movie_obj.getString("description"));
                                setgetMovies.setCreated(movie_obj.getString("created"));
                                // views, length, genre and stars fall back to defaults: a fixed
                                // literal for views, info_not_available for length and genre,
                                // "0.0" for stars.
                                try {
                                    setgetMovies.setViews(movie_obj.getString("views"));
                                } catch (Exception e) {
                                    setgetMovies.setViews("מידע אינו זמין");
                                }
                                try {
                                    setgetMovies.setMovies_length(movie_obj.getString("length"));
                                } catch (Exception e) {
                                    setgetMovies.setMovies_length(getString(R.string.info_not_available));
                                }
                                try {
                                    setgetMovies.setMovies_genre(movie_obj.getString("genre"));
                                } catch (Exception e) {
                                    setgetMovies.setMovies_genre(getString(R.string.info_not_available));
                                }
                                try {
                                    setgetMovies.setMovies_stars(movie_obj.getString("stars"));
                                } catch (Exception e) {
                                    setgetMovies.setMovies_stars("0.0");
                                }
                                moviesList.add(setgetMovies);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        movies_new_search_recyclerview.setVisibility(View.VISIBLE);
                        movies_number_of_no_results.setVisibility(View.GONE);
                        // Movies are not sorted, so the row, moviesList and the tap handler's
                        // positions all follow the reply's order.
                        movies_new_search_recyclerview.setAdapter(new SearchMoviesRecyclerViewAdapter(moviesList, getContext()));
                        movies_number_of_results.setText(getString(R.string.movies_found) + " " + moviesList.size() + " " + getString(R.string.results));
                    }
                } else {
                    movies_new_search_recyclerview.setVisibility(View.GONE);
                    movies_number_of_no_results.setVisibility(View.VISIBLE);
                    movies_number_of_no_results.setText(getString(R.string.no_result_found));
                    movies_number_of_results.setText(getString(R.string.movies_found) + " " + moviesList.size() + " " + getString(R.string.results));
                }

                // Radio parsing has its own try inside the VOD block, so a failure here only
                // affects the radio row. Its rules match live channels: optJSONArray treats a
                // missing key as empty, and missing EPG data only blanks those fields.
                try {
                    final JSONArray radioChannels = obj.optJSONArray("radio");
                    if (radioChannels == null || radioChannels.length() == 0) {
                        radio_new_search_recyclerview.setVisibility(View.GONE);
                        radio_number_of_no_results.setVisibility(View.VISIBLE);
                        radio_number_of_no_results.setText(getString(R.string.no_result_found));
                        radio_number_of_results.setText(getString(R.string.radio_found) + " " + radioList.size() + " " + getString(R.string.results));
                    } else {
                        for (int i = 0; i < radioChannels.length(); i++) {
                            final JSONObject channel;
                            try {
                                channel = radioChannels.getJSONObject(i);
                                SetgetSubchannels mSetgetSubchannels = new SetgetSubchannels();
                                mSetgetSubchannels.setChid(channel.optString("chid"));
                                mSetgetSubchannels.setSub_channelsid(channel.getString("id"));
                                mSetgetSubchannels.setName(channel.getString("name"));
                                mSetgetSubchannels.setEname(channel.getString("ename"));
                                mSetgetSubchannels.setImage(channel.getString("image"));
                                mSetgetSubchannels.setIsradio(channel.getString("isradio"));
                                mSetgetSubchannels.setIsinfav(channel.getString("isinfav"));
                                mSetgetSubchannels.setOdid(channel.getString("odid"));
                                try {
                                    JSONObject mJsonObject = channel.getJSONArray("schedule").getJSONObject(0);
                                    mSetgetSubchannels.setEpg_name(mJsonObject.getString("name"));
                                    mSetgetSubchannels.setTime(mJsonObject.getString("time"));
                                    mSetgetSubchannels.setDuration(mJsonObject.getString("lengthtime"));
                                } catch (Exception e) {
                                    mSetgetSubchannels.setEpg_name("");
                                    mSetgetSubchannels.setTime("");
                                    mSetgetSubchannels.setDuration("");
                                }

                                radioList.add(mSetgetSubchannels);
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        radio_new_search_recyclerview.setVisibility(View.VISIBLE);
                        radio_number_of_no_results.setVisibility(View.GONE);
                        // Sorted in place before the adapter is built, so radioList.get(position)
                        // in the tap handler matches what is shown.
                        Collections.sort(radioList, new NewSearchFragment.DateComparator());
                        SearchLiveRecyclerViewAdapter mAdapter2 = new SearchLiveRecyclerViewAdapter(radioList, getContext());
                        radio_new_search_recyclerview.setAdapter(mAdapter2);
                        radio_number_of_results.setText(getString(R.string.radio_found) + " " + radioList.size() + " " + getString(R.string.results));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the message with every literal, case-sensitive occurrence of key coloured
     * yellow_search. Example: key "ab" in "abxab" colours characters 0–2 and 3–5. Pattern.quote
     * makes characters such as "." or "+" in the key match literally. getResources needs the
     * fragment to be attached.
     */
    public SpannableString SettextColorNew(String key, String message) {
        SpannableString st = new SpannableString(message);
        // Quoting turns the key into a literal pattern, so user text cannot change the meaning of
        // the match.
        Pattern pattern = Pattern.compile(Pattern.quote(key));
        Matcher matcher = pattern.matcher(st);
        // Matches do not overlap: key "aa" in "aaa" colours only the first two characters.
        // SPAN_EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncoloured.
        while (matcher.find())
            st.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_search)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return st;
    }

    /**
     * Empty callbacks required by the adapter listener; episode taps are handled by the touch
     * listener on the TV show row.
     */
    @Override
    public void onEpisodesClick(int position, boolean isFav) {

    }

    @Override
    public void onEpisodesRemove(String id, String title) {

    }

    /**
     * Orders recordings by rdatetime read as a number, largest first. Example: "1200" comes before
     * "900", whereas plain text order would put "900" first. A value that is not a number makes
     * Double.valueOf throw NumberFormatException.
     */
    class StringDateComparator implements Comparator<SetgetSearchRecordDatesDetails> {
        @Override
        public int compare(SetgetSearchRecordDatesDetails lhs, SetgetSearchRecordDatesDetails rhs) {
            // Numbers are compared as Double, so values with a decimal part are accepted.
            Double d1 = Double.valueOf(lhs.getRdatetime());
            Double d2 = Double.valueOf(rhs.getRdatetime());
            if (d1.compareTo(d2) < 0) {
                return 1;
            } else if (d1.compareTo(d2) > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders recording groups by chid read as an integer, ascending: "9" before "10". If either
     * chid is empty the pair counts as equal. Integer.valueOf is used, so a chid with a decimal
     * point throws NumberFormatException, unlike DateComparator, which accepts one.
     */
    public class DateComparatorRecords implements Comparator<SetgetSearchRecordDates> {
        @Override
        public int compare(SetgetSearchRecordDates lhs, SetgetSearchRecordDates rhs) {
            // Only pairs with both chids present are compared by number; any pair with an empty
            // chid falls through to equal.
            if (lhs.getChid().length() != 0 && rhs.getChid().length() != 0) {
                Integer d1 = Integer.valueOf(lhs.getChid());
                Integer d2 = Integer.valueOf(rhs.getChid());
                if (d1.compareTo(d2) < 0) {
                    return -1;
                } else if (d1.compareTo(d2) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }

    /**
     * Sorts channels by chid as a number, ascending, so "9" comes before "10". Channels with an
     * empty chid go last; other values must parse as numbers, or Double.valueOf throws
     * NumberFormatException.
     */
    public class DateComparator implements Comparator<SetgetSubchannels> {
        @Override
        public int compare(SetgetSubchannels lhs, SetgetSubchannels rhs) {

            // Example: "" against "5" gives Boolean.compare(true, false) = 1, so the empty chid
            // sorts after. Two empty chids give 0.
            if (lhs.getChid().isEmpty() || rhs.getChid().isEmpty())
                return Boolean.compare(lhs.getChid().isEmpty(), rhs.getChid().isEmpty());
            Double d1 = Double.valueOf(lhs.getChid());
            Double d2 = Double.valueOf(rhs.getChid());
            if (d1.compareTo(d2) < 0) {
                return -1;
            } else if (d1.compareTo(d2) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
