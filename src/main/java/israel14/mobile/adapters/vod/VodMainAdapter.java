/*
 * Builds a three-row VOD main page inside an outer RecyclerView: row 0 is a non-scrolling grid of
 * categories, row 1 a nested list of episodes and row 2 a nested list of movies. The constructor
 * measures the full display and converts the image widths from dp to pixels. The bind step uses
 * those widths to pick a column count when the nested lists are shown as grids. The shared
 * isHorizontal flag is flipped by the episodes row's button and applies to both nested lists, and
 * each change rebinds every row. The setData methods swap in new lists and rebind, and
 * updateLastUi pads the movies list according to a static floating flag.
 */
package israel14.mobile.adapters.vod;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.models.SetgetVodMainPageCategory;
import israel14.mobile.others.RecyclerItemClickListener;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.NonScrollGridView;
import israel14.mobile.utils.SpacesItemDecoration;

import java.util.ArrayList;

public class VodMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerItemClickListener.OnItemClickListener movie;
    private final RecyclerItemClickListener.OnItemClickListener tvshow;
    private final AdapterView.OnItemClickListener category;
    private final LinearLayoutManager mainLayoutManager;
    private final SpacesItemDecoration spaceDecor;
    /**
     * Shared by the episodes and movies rows. When true both are single horizontal strips, and
     * when false both are vertical grids.
     */
    boolean isHorizontal = true;
    int realWidth, realHeight;
    private Context context;
    private Activity activity;
    private ArrayList<SetgetVodMainPageCategory> mainpagelist_categories;
    private ArrayList<SetgetMovies> mainpagelist_movies;
    private ArrayList<SetgetEpisodes> mainpagelist_tvshows;
    private RecyclerView lastList;
    private SettingManager settings;
    int movie_widthpx;
    int episode_widthpx;

    public VodMainAdapter(Context context, LinearLayoutManager mainLayoutManager, AdapterView.OnItemClickListener category, RecyclerItemClickListener.OnItemClickListener tvshow, RecyclerItemClickListener.OnItemClickListener movie) {
        activity = (Activity) context;
        this.context = context;
        // One decoration instance serves both nested lists. Bind code removes it before adding it
        // so repeated binds don't stack spacing.
        spaceDecor = new SpacesItemDecoration(20);
        mainpagelist_categories = new ArrayList<>();
        mainpagelist_movies = new ArrayList<>();
        mainpagelist_tvshows = new ArrayList<>();
        this.mainLayoutManager = mainLayoutManager;

        // getRealMetrics reports the whole display size, system bars included, so column counts
        // are based on the full screen width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        realWidth = metrics.widthPixels;
        realHeight = metrics.heightPixels;

        this.category = category;
        this.tvshow = tvshow;
        this.movie = movie;

        settings = new SettingManager(context);

        float scale = metrics.density;
        int dp = context.getResources().getInteger(R.integer.movie_image_width);
        // Converts dp to px with rounding. For example, 110 dp at density 2.625 gives 288.75 + 0.5
        // = 289.25, which truncates to 289 px.
        movie_widthpx = (int) (dp * scale + 0.5f);
        dp = context.getResources().getInteger(R.integer.episode_image_width);
        episode_widthpx = (int) (dp * scale + 0.5f);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns the position and getItemCount is 3, so only types 0, 1 and 2
        // reach here: categories, TV shows and movies.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_vod_item, parent, false);

            return new CategoriesHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvshow_vod_item, parent, false);

            return new TvShowHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_vod_item, parent, false);

            return new MovieHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CategoriesHolder) {
            CategoriesHolder gridHolder = (CategoriesHolder) holder;
            // A fresh grid adapter is built on every bind from the current categories list, so a
            // list replaced by setDataCat shows up on the next rebind.
            gridHolder.gridView.setAdapter(new VodMainPageGridAdapter(context, R.layout.child_gridview_vod_mainpage, mainpagelist_categories));
            gridHolder.gridView.setOnItemClickListener(category);
        } else if (holder instanceof TvShowHolder) {

            TvShowHolder tvShowHolder = (TvShowHolder) holder;
            // The button's current text acts as the state. If it reads reduce_vod the lists are
            // expanded, so a click collapses them back to strips. Otherwise the lists expand and
            // the outer list scrolls so row 1 sits at the top with a 20 px offset.
            tvShowHolder.extendVod.setOnClickListener(view -> {
                if (context.getResources().getString(R.string.reduce_vod).equals(tvShowHolder.extendVod.getText().toString())) {
                    tvShowHolder.extendVod.setText(R.string.extend_vod);
                    updateHorizontal(true);
                } else {
                    tvShowHolder.extendVod.setText(R.string.reduce_vod);
                    updateHorizontal(false);
                    mainLayoutManager.scrollToPositionWithOffset(1, 20);
                }
            });

            if (isHorizontal) {
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                // The strip runs right to left when the settings report Hebrew, and otherwise
                // inherits its direction. Grid mode below always forces RTL.
                tvShowHolder.recyclerView.setLayoutDirection(settings.isHeb() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_INHERIT);
                // The same holder may have been bound in grid mode earlier, so the grid spacing is
                // removed here.
                tvShowHolder.recyclerView.removeItemDecoration(spaceDecor);
                tvShowHolder.recyclerView.setLayoutManager(horizontalLayoutManager);
            } else {
                try {

                    // Column count is realWidth / episode_widthpx using integer division. For
                    // example, 1080 / 289 gives 3 columns.
                    GridLayoutManager verticalLayoutManager = new GridLayoutManager(context, realWidth / episode_widthpx, GridLayoutManager.VERTICAL, false);
                    tvShowHolder.recyclerView.setLayoutManager(verticalLayoutManager);
                    tvShowHolder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    tvShowHolder.recyclerView.removeItemDecoration(spaceDecor);
                    tvShowHolder.recyclerView.addItemDecoration(spaceDecor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            tvShowHolder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, tvShowHolder.recyclerView, tvshow));

            // A new adapter wraps the current episodes list on each bind, picking up lists set by
            // setDataTvShowMovie.
            tvShowHolder.recyclerView.setAdapter(new VodMainPageEpisodesAdapter(mainpagelist_tvshows, context));
        } else if (holder instanceof MovieHolder) {
            MovieHolder movieHolder = (MovieHolder) holder;
            if (isHorizontal) {
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                movieHolder.recyclerView.setLayoutDirection(settings.isHeb() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_INHERIT);
                movieHolder.recyclerView.removeItemDecoration(spaceDecor);
                movieHolder.recyclerView.setLayoutManager(horizontalLayoutManager);
            } else {
                try {
                    GridLayoutManager verticalLayoutManager = new GridLayoutManager(context, realWidth / movie_widthpx, GridLayoutManager.VERTICAL, false);
                    movieHolder.recyclerView.setLayoutManager(verticalLayoutManager);
                    movieHolder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    movieHolder.recyclerView.removeItemDecoration(spaceDecor);
                    movieHolder.recyclerView.addItemDecoration(spaceDecor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            movieHolder.recyclerView.setAdapter(new VodMainPageMoviesAdapter(mainpagelist_movies, context));
            movieHolder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, movieHolder.recyclerView, movie));
            // Keeps the most recently bound movies list so updateLastUi can pad it later. It stays
            // null until row 2 is bound, and until then updateLastUi does nothing.
            lastList = movieHolder.recyclerView;

            // Reapplies the current floating state each time row 2 is rebound, because a rebind
            // may give the row a different RecyclerView.
            updateLastUi(ModifiedMainMenuActivity.isFloating);
        }
    }

    /**
     * notifyDataSetChanged rebinds all three rows, so both nested lists get the new layout
     * manager.
     */
    private void updateHorizontal(boolean horizontal) {
        this.isHorizontal = horizontal;
        notifyDataSetChanged();
    }

    public class CategoriesHolder extends RecyclerView.ViewHolder {
        NonScrollGridView gridView;

        public CategoriesHolder(View view) {
            super(view);
            gridView = view.findViewById(R.id.gridview_categories_vod_main_page);
        }
    }

    public class TvShowHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView extendVod;

        public TvShowHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_view_tvshows_activity_mainpage);
            extendVod = view.findViewById(R.id.extend_vod);
        }
    }

    public class MovieHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public MovieHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_view_movies_activity_mainpage);

        }
    }

    /**
     * Stores the caller's list reference rather than a copy, then rebinds so the grid row rebuilds
     * its adapter.
     */
    public void setDataCat(ArrayList<SetgetVodMainPageCategory> mainpagelist_categories) {
        this.mainpagelist_categories = mainpagelist_categories;
        notifyDataSetChanged();
    }

    public void setDataTvShowMovie(ArrayList<SetgetMovies> mainpagelist_movies, ArrayList<SetgetEpisodes> mainpagelist_tvshows) {
        this.mainpagelist_movies = mainpagelist_movies;
        this.mainpagelist_tvshows = mainpagelist_tvshows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always three rows, whatever the data. Empty lists give rows with no items.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * When floating, the bottom padding is the static rootlayout_height, cast to int, plus 100 px.
     * Otherwise the padding is cleared to 0.
     */
    public void updateLastUi(boolean isFloating) {
        if (lastList != null) {
            if (isFloating) {
                lastList.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
            } else {
                lastList.setPadding(0, 0, 0, 0);
            }
        }
    }
}
