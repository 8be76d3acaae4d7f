/*
 * Shows every subcategory of the category in VodMainPageFragment.vod_category_id as a grid, loaded
 * by one unpaged request from onCreateView. Each reply builds a fresh list and a fresh
 * VodSubCategoryGridAdapter, so the click listener only ever sees a list that the grid is showing.
 * A tap routes on the item's gotoact. "0" opens VodSubCategotyTvShowFragment2 after writing the
 * chosen id and name into the statics that fragment reads when it builds its view. "2" opens or
 * restores a show player, and any other value fills this class's public statics and opens
 * VodSubcategoryMoviesFragment.
 */
package israel14.mobile.fragments.menu.vod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class VodSubcategoryFragment extends Fragment  implements ModifiedMainMenuActivity.OnGetMainMenuActivity{
    /**
     * Minimum gap in milliseconds between two accepted grid taps; a second tap 500 ms after the
     * first is ignored.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;
    GridView gridViewVodSubcategory;
    /**
     * Null until the first reply arrives; each reply replaces it together with the grid's adapter.
     */
    ArrayList<SetgetVodSubcategory> subcategoriesList;
    TextView toolbarCatNameActivityVodSubcategory;
    LinearLayout backButtonActivityVodSubcategory, searchButtonVodSubcategory;
    SharedPreferences logindetails;
    ProgressDialog pDialog;
    Toolbar toolbarActivityVodSubcategory;
    /**
     * Public statics holding the item last sent to the movies screen; each tap on a movie item
     * overwrites them.
     */
    public static String vod_subcategory_id = "";
    public static String vod_subcategory_name = "";
    public static String vod_subcategory_image = "";
    public static String vod_subcategory_genre = "";
    public static String vod_isinfav = "";
    private View homeBtn;
    private long mLastClickTime = System.currentTimeMillis();

    @Override public void onCreate(Bundle savedInstanceState) {
        // The activity is already attached at onCreate, so getActivity() returns it here.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vod_subcategory, container, false);
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        backButtonActivityVodSubcategory = view.findViewById(R.id.back_button_activity_vod_subcategory);

        searchButtonVodSubcategory = view.findViewById(R.id.search_button_vod_subcategory);
        gridViewVodSubcategory = view.findViewById(R.id.gridview_vod_subcategory);
        toolbarActivityVodSubcategory = view.findViewById(R.id.toolbar_activity_vod_subcategory);
        toolbarCatNameActivityVodSubcategory = view.findViewById(R.id.toolbar_catname_activity_vod_subcategory);
        homeBtn = view.findViewById(R.id.home_button_vod_main_page);
        homeBtn.setOnClickListener(v -> getMainMenuActivity().homeBtn());
        // The reply arrives asynchronously, so the grid stays empty until the callback sets its
        // adapter.
        GetAllSubcategories();
        toolbarCatNameActivityVodSubcategory.setText(VodMainPageFragment.vod_category_name);

        gridViewVodSubcategory.setOnItemClickListener((parent, v, position, id) -> {
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL){
                return;
            }
            mLastClickTime = currentClickTime;

            if(subcategoriesList.get(position).getGotoact().equalsIgnoreCase("0")){ // Go to sub categroy tv shows
                // The shared category id is overwritten with the subcategory's id, which
                // VodSubCategotyTvShowFragment2 sends as its parent id; it must be written before
                // that fragment is created and asks for page 1.
                VodMainPageFragment.vod_category_id = subcategoriesList.get(position).getSubcat_id();
                VodSubCategotyTvShowFragment2.subcategoryTvShowName = subcategoriesList.get(position).getName(getContext());
                if(ModifiedMainMenuActivity.isFloating) {
                    // While floating, the tag goes in before the last entry so that entry stays
                    // last; otherwise it is appended.
                    ModifiedMainMenuActivity.tagList.add(ModifiedMainMenuActivity.tagList.size() - 1, "vodsubcategorytvshow");
                }else{
                    ModifiedMainMenuActivity.tagList.add("vodsubcategorytvshow");
                }

                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                VodSubCategotyTvShowFragment2 fragment = new VodSubCategotyTvShowFragment2();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Added on top with a back stack entry, so back returns to this grid.
                fragmentTransaction.add(R.id.fragment_container, fragment, "vodsubcategorytvshow");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            } else if(subcategoriesList.get(position).getGotoact().equalsIgnoreCase("2")){ //Go To Play TV Shows
                // If the floating player already holds a show with this name, it is reopened
                // instead of starting a new player.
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
                // The movie list is reset to a new empty one and the statics are filled from the
                // tapped item before the movies fragment is committed.
                VodSubcategoryMoviesFragment.vodMovieVideoPlayList = new ArrayList<>();
                vod_subcategory_id = subcategoriesList.get(position).getSubcat_id();
                vod_subcategory_image = subcategoriesList.get(position).getShowpic();
                vod_subcategory_name = subcategoriesList.get(position).getName(getContext());
                vod_subcategory_genre = subcategoriesList.get(position).getGenre();

                if(ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.tagList.add(ModifiedMainMenuActivity.tagList.size() - 1, "vodsubcategorymovies");
                }else{
                    ModifiedMainMenuActivity.tagList.add("vodsubcategorymovies");
                }

                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());

                VodSubcategoryMoviesFragment fragment = new VodSubcategoryMoviesFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, fragment, "vodsubcategorymovies");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        backButtonActivityVodSubcategory.setOnClickListener(v -> getActivity().onBackPressed());

        searchButtonVodSubcategory.setOnClickListener(v -> {
            if(ModifiedMainMenuActivity.isFloating) {
                ModifiedMainMenuActivity.tagList.add(ModifiedMainMenuActivity.tagList.size() - 1, "search");
            }else{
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

    @Override
    public void onResume() {
        onOpenFloatingWindow();
        super.onResume();
    }

    /**
     * No page or pagesize is set, so a single reply carries the whole list.
     */
    void GetAllSubcategories(){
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
            } else if(strResponse.equals("891")) {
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
                // A new list for every reply, so calling this again does not duplicate entries.
                subcategoriesList = new ArrayList<>();
                try{
                    // If "results", "subetcs" or "sons" is missing, the catch leaves the list
                    // empty and the grid below shows nothing.
                    JSONArray ja = jo.getJSONObject("results").getJSONObject("subetcs").getJSONArray("sons");
                    for(int i = 0; i< ja.length(); i++){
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
                            try {
                                // isinfav may be absent; the item then counts as not a favourite,
                                // "0".
                                data.setIsinfav(jsObj.getString("isinfav"));
                            } catch (Exception e){
                                data.setIsinfav("0");
                            }
                            if(jsObj.has("ename"))
                                data.setEName(jsObj.getString("ename"));
                            subcategoriesList.add(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new adapter over the new list replaces the old one, so no notify call is
                // needed.
                gridViewVodSubcategory.setAdapter(new VodSubCategoryGridAdapter(getContext(), R.layout.child_gridview_vod_subcategorypage, subcategoriesList));
            }
        });
    }

    public void onOpenFloatingWindow(){
        if(getActivity() != null) {
            // Runs 500 ms after the call, and the grid is checked for null in case the view is
            // gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(gridViewVodSubcategory != null) {
                        if (ModifiedMainMenuActivity.isFloating) {
                            // Example: a rootlayout_height of 300 gives 400 px of bottom padding;
                            // with clipping off the rows scroll into that area instead of being
                            // cut at it.
                            gridViewVodSubcategory.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
                            gridViewVodSubcategory.setClipToPadding(false);
                        } else {
                            gridViewVodSubcategory.setPadding(0, 0, 0, 0);
                            gridViewVodSubcategory.setClipToPadding(true);
                        }
                    }
                }
            }, 500);
        }
    }

}
