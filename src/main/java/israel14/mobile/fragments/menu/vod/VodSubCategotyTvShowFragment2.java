/*
 * Shows a paged grid of the shows under the category whose id is in
 * VodMainPageFragment.vod_category_id, titled by the static subcategoryTvShowName that the opening
 * screen sets first. onCreateView builds the list and adapter and asks for page 1. A scroll
 * listener then asks for the next page when the last row comes into view, and each reply appends
 * to the same list and notifies the adapter. bPageLoading, bLoadToEnd and nCurPageNo are shared
 * between the scroll listener and the reply callback, so one page request is open at a time and
 * paging stops after a short page. A tap opens a show player or, through statics on
 * VodSubcategoryFragment, a movies list.
 */
package israel14.mobile.fragments.menu.vod;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.vod.VodSubCategoryGridAdapter;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.fragments.menu.VodMainPageFragment;
import israel14.mobile.fragments.players.VodTvShowVideoPlayFragment;
import israel14.mobile.models.SetgetVodSubcategory;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.VodSubCatRequest;
import israel14.mobile.tools.ToastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodSubCategotyTvShowFragment2 extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {

    /**
     * Minimum gap in milliseconds between two accepted grid taps; a tap 600 ms after the last
     * accepted one is dropped, one 1200 ms later is handled.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;

    /**
     * Backing list handed to gridAdapter; pages are appended to it in place, so it must not be
     * replaced once the adapter holds it.
     */
    ArrayList<SetgetVodSubcategory> subcategoriesList;

    GridView gridViewVodSubcategoryTvShow2;
    TextView toolbarCatNameSubcategoryTvShow2;
    LinearLayout backButtonVodSubcategoryTvShow2, searchButtonVodSubcategoryTvShow2;
    SharedPreferences logindetails;
    private VodSubCategoryGridAdapter gridAdapter;
    final int PAGE_ROW_COUNT = 8;
    private View homeBtn;

    /**
     * bPageLoading is true while a page request is in flight; bLoadToEnd turns true once a reply
     * brings fewer rows than were asked for, after which scrolling requests nothing more.
     */
    private boolean bPageLoading, bLoadToEnd;
    /**
     * nCurPageNo counts pages that came back with rows, so the next page asked for is nCurPageNo +
     * 1; nRequestCount is the page size each reply's length is compared against.
     */
    private int nCurPageNo = 0, nRequestCount = 0;
    /**
     * Toolbar title, read once in onCreateView, so it must be set before this fragment's view is
     * built.
     */
    public static String subcategoryTvShowName = "";
    /**
     * Because it starts at creation time, taps in the first second after the fragment is created
     * are ignored as well.
     */
    private long mLastClickTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vod_subcategory_tvshow2, container, false);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        toolbarCatNameSubcategoryTvShow2 = view.findViewById(R.id.toolbar_catname_activity_vod_subcategory_tvshow2);

        backButtonVodSubcategoryTvShow2 = view.findViewById(R.id.back_button_activity_vod_subcategory_tvshow2);

        searchButtonVodSubcategoryTvShow2 = view.findViewById(R.id.search_button_vod_subcategory_tvshow2);
        gridViewVodSubcategoryTvShow2 = view.findViewById(R.id.gridview_vod_subcategory_tvshow2);

        homeBtn = view.findViewById(R.id.home_button_vod_main_page);
        homeBtn.setOnClickListener(v -> getMainMenuActivity().homeBtn());
        toolbarCatNameSubcategoryTvShow2.setText(subcategoryTvShowName);
        // Clearing the flag here keeps the onResume that follows creation from starting
        // GetAllSubcategories.
        VodMainPageFragment.favorites_flag_vodmainpage = "";

        subcategoriesList = new ArrayList<SetgetVodSubcategory>();
        gridAdapter = new VodSubCategoryGridAdapter(getContext(), R.layout.child_gridview_vod_subcategorypage, subcategoriesList);
        // The adapter is attached before the first request, so each reply only has to append rows
        // and call notifyDataSetChanged.
        gridViewVodSubcategoryTvShow2.setAdapter(gridAdapter);
        GetSubcategoryListPage(1);

        gridViewVodSubcategoryTvShow2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The count stays zero until page 1 arrives, so the listener cannot start a second
                // request while the first is still out.
                if (totalItemCount == 0)
                    return;

                // check if we need to grab more data from the API
                if ((visibleItemCount + firstVisibleItem >= totalItemCount) && !bPageLoading && !bLoadToEnd) {
                    // Set before the call so the many scroll callbacks during the request do
                    // nothing; the reply callback clears it again.
                    bPageLoading = true; // now we're loading
                    // Example: after one full page nCurPageNo is 1, so this asks for page 2.
                    GetSubcategoryListPage(nCurPageNo + 1);
                }
            }
        });

        gridViewVodSubcategoryTvShow2.setOnItemClickListener((parent, v, position, id) -> {
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL)
                return;

            mLastClickTime = currentClickTime;

            // Items marked "2" are played directly; any other value opens the item's movie list.
            if (subcategoriesList.get(position).getGotoact().equalsIgnoreCase("2")) {
                // If the floating player already holds a show with this same name, it is brought
                // back instead of starting a second player.
                if (ModifiedMainMenuActivity.isFloating
                        && getMainMenuActivity().getTempFloat() != null
                        && getMainMenuActivity().getTempFloat().vod_subcategory_name.equals(subcategoriesList.get(position).getName(getContext()))) {
                    getMainMenuActivity().openTempFloat();
                } else {
                    VodTvShowVideoPlayFragment fragment = new VodTvShowVideoPlayFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("vodSub", subcategoriesList.get(position));
                    fragment.setArguments(args);
                    getMainMenuActivity().addFragment(fragment, "vodtvshowvideoplay");
                }
            } else {
                // The movie list is reset to a new empty one and these statics are filled from the
                // tapped item before the movies fragment is created and committed.
                VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                VodSubcategoryFragment.vod_subcategory_id = subcategoriesList.get(position).getSubcat_id();
                VodSubcategoryFragment.vod_subcategory_image = subcategoriesList.get(position).getShowpic();
                VodSubcategoryFragment.vod_subcategory_name = subcategoriesList.get(position).getName(getContext());

                // While floating, the tag goes in before the last entry so that entry stays last;
                // otherwise it is appended.
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.tagList.add(ModifiedMainMenuActivity.tagList.size() - 1, "vodsubcategorymovies");
                } else {
                    ModifiedMainMenuActivity.tagList.add("vodsubcategorymovies");
                }

                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());

                VodSubcategoryMoviesFragment fragment = new VodSubcategoryMoviesFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The fragment is added on top rather than replacing this one, and the back stack
                // entry lets back return to this grid.
                fragmentTransaction.add(R.id.fragment_container, fragment, "vodsubcategorymovies");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        backButtonVodSubcategoryTvShow2.setOnClickListener(v -> getActivity().onBackPressed());

        searchButtonVodSubcategoryTvShow2.setOnClickListener(v -> {
            if (ModifiedMainMenuActivity.isFloating) {
                ModifiedMainMenuActivity.tagList.add(ModifiedMainMenuActivity.tagList.size() - 1, "search");
            } else {
                ModifiedMainMenuActivity.tagList.add("search");
            }

            Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());

            NewSearchFragment fragment = new NewSearchFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, "search");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        return view;
    }

    /**
     * Asks for the category's subcategories without page parameters and turns the three error
     * replies into toasts; onResume calls it when the favourites flag is set.
     */
    void GetAllSubcategories() {
        VodSubCatRequest vodSubCatRequest = new VodSubCatRequest();
        vodSubCatRequest.sid = logindetails.getString("sid", "");
        vodSubCatRequest.id = VodMainPageFragment.vod_category_id;

        ServerApi.General.vodSubCat(getActivity(), vodSubCatRequest, strResponse -> {
            // Nothing to show once this screen is out of its activity when the reply comes.
            if (getActivity() == null)
                return;
            if (strResponse.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (strResponse.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (strResponse.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jo;

                try {
                    jo = new JSONObject(strResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jo = new JSONObject();
                }
            }
        });
    }

    void GetSubcategoryListPage(int page) {
        // The same 40 is stored here and sent as pagesize below, so the reply's length shows
        // whether this was the final, short page.
        nRequestCount = 40;

        VodSubCatRequest vodSubCatRequest = new VodSubCatRequest();
        vodSubCatRequest.sid = logindetails.getString("sid", "");
        vodSubCatRequest.id = VodMainPageFragment.vod_category_id;
        // Page numbers start at 1: onCreateView asks for page 1 and the scroll listener for
        // nCurPageNo + 1.
        vodSubCatRequest.page = String.valueOf(page);
        vodSubCatRequest.pagesize = String.valueOf(40);

        ServerApi.General.vodSubCat(getActivity(), vodSubCatRequest, strResponse -> {
            // Nothing to show once this screen is out of its activity when the reply comes.
            if (getActivity() == null)
                return;
            // Any reply, an error too, lets the next scroll ask for the page again.
            bPageLoading = false;
            if (strResponse.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (strResponse.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (strResponse.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jo;

                try {
                    jo = new JSONObject(strResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jo = new JSONObject();
                }

                System.out.println("Response for Vod subcategory list `--------------------" + jo.toString());

                boolean hasData = false;

                try {
                    // If "results", "subetcs" or "sons" is missing, the outer catch skips the
                    // whole page. hasData stays false, so the adapter is not notified, but
                    // bPageLoading is still cleared above.
                    JSONArray ja = jo.getJSONObject("results").getJSONObject("subetcs").getJSONArray("sons");
                    // Only a page with rows advances nCurPageNo, so an empty reply leaves the
                    // count where it was.
                    if (ja.length() > 0) {
                        hasData = true;
                        nCurPageNo++;
                    }
                    // Example: 40 rows keep paging on; 25 rows or 0 rows set bLoadToEnd and stop
                    // it. When the last page holds exactly 40, one more request returns 0 rows and
                    // ends paging.
                    if (ja.length() <= 0 || ja.length() < nRequestCount)
                        bLoadToEnd = true;
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject jsObj = ja.getJSONObject(i);
                            SetgetVodSubcategory data = new SetgetVodSubcategory();
                            data.setSubcat_id(jsObj.getString("id"));
                            data.setName(jsObj.getString("name"));
                            data.setYear(jsObj.getString("year"));
                            data.setViews(jsObj.getString("views"));
                            data.setStars(jsObj.getString("stars"));
                            data.setShowpic(jsObj.getString("showpic"));
                            data.setGotoact(jsObj.getString("gotoact"));
                            data.setIsepisode(jsObj.getString("isepisode"));
                            // isinfav may be absent from an entry; the item then counts as not a
                            // favourite, "0".
                            try {
                                data.setIsinfav(jsObj.getString("isinfav"));
                            } catch (Exception e) {
                                data.setIsinfav("0");
                            }
                            // ename is optional and is set only when the entry has it.
                            if (jsObj.has("ename"))
                                data.setEName(jsObj.getString("ename"));
                            subcategoriesList.add(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply without rows leaves the adapter untouched.
                if (hasData) {
                    gridAdapter.notifyDataSetChanged();
                    System.gc();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // A non-empty favourites flag runs GetAllSubcategories once and is then cleared, so a
        // later resume does not repeat it.
        if (!VodMainPageFragment.favorites_flag_vodmainpage.equalsIgnoreCase("")) {
            GetAllSubcategories();
            VodMainPageFragment.favorites_flag_vodmainpage = "";
        }
        onOpenFloatingWindow();
        super.onResume();
    }

    public void onOpenFloatingWindow() {
        if (getActivity() != null) {
            // The padding change runs 500 ms after the call, and the grid is checked for null in
            // case the view is gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gridViewVodSubcategoryTvShow2 != null) {
                        if (ModifiedMainMenuActivity.isFloating) {
                            // Example: a rootlayout_height of 300 gives 400 px of bottom padding;
                            // with clipping off the rows scroll into that padded area instead of
                            // being cut at its edge.
                            gridViewVodSubcategoryTvShow2.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
                            gridViewVodSubcategoryTvShow2.setClipToPadding(false);
                        } else {
                            gridViewVodSubcategoryTvShow2.setPadding(0, 0, 0, 0);
                            gridViewVodSubcategoryTvShow2.setClipToPadding(true);
                        }
                    }
                }
            }, 500);
        }
    }
}
