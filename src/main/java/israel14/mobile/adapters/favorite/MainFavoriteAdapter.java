/*
 * Shows the favorites screen as a fixed vertical list of four section rows: live channels, TV-show
 * episodes, movies and radio. Each row holds its own nested RecyclerView, and every bind gives it
 * a fresh child adapter over the list passed to the constructor, plus an empty-state label when
 * that list is empty. The constructor measures the real display width and converts the per-section
 * dp item widths to pixels; in grid mode, binding divides the width by these to get the column
 * count. When settings.isHeb() is true the rows lay out right-to-left. The radio row's nested list
 * is kept so updateLastItem can change its bottom padding later.
 */
package israel14.mobile.adapters.favorite;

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
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.SpacesItemDecoration;

import java.util.ArrayList;

public class MainFavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<SetgetEpisodes> favEpisodesList;
    private final ArrayList<SetgetSubchannels> liveChannelsList;
    private final FavoritesEpisodesAdapter.OnEpisodesClickListener onEpisodesClickListener;
    private final ArrayList<SetgetMovies> favMoviesList;
    private final FavoritesMoviesAdapter.OnMoviesClickInterface onMoviesClickInterface;
    private final ArrayList<SetgetSubchannels> liveRadioList;
    private boolean isHorizontal = true;
    private final FavoritesLiveChannelAdapter.OnLiveClickListener listener;
    private Context context;
    private RecyclerView lastItem;
    private Activity activity;
    private SpacesItemDecoration spaceDecor;

    public MainFavoriteAdapter(Context context, boolean horizontal, ArrayList<SetgetSubchannels> favchannelsList, ArrayList<SetgetEpisodes> favEpisodesList, ArrayList<SetgetMovies> favMoviesList, ArrayList<SetgetSubchannels> favRadioList, FavoritesLiveChannelAdapter.OnLiveClickListener listener, FavoritesEpisodesAdapter.OnEpisodesClickListener onEpisodesClickListener, FavoritesMoviesAdapter.OnMoviesClickInterface onMoviesClickInterface) {
        // The context must be an Activity, because the window manager is read from it below; any
        // other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.context = context;
        this.listener = listener;
        this.onEpisodesClickListener = onEpisodesClickListener;
        this.onMoviesClickInterface = onMoviesClickInterface;
        // Null lists become empty ones, so the size checks in onBindViewHolder need no null test.
        // Non-null lists are held by reference, so a later bind shows whatever the caller's list
        // holds at that time.
        this.liveChannelsList = favchannelsList != null ? favchannelsList : new ArrayList<>();
        this.favEpisodesList = favEpisodesList != null ? favEpisodesList : new ArrayList<>();
        this.favMoviesList = favMoviesList != null ? favMoviesList : new ArrayList<>();
        this.liveRadioList = favRadioList != null ? favRadioList : new ArrayList<>();
        // One decoration instance is shared by all four rows. This lets each bind remove it before
        // adding it again.
        spaceDecor = new SpacesItemDecoration(20);
        this.isHorizontal = horizontal;

        // getRealMetrics reports the full display size, including areas taken by system bars.
        // realWidth is the width that grid mode divides into columns.
        Display mdisp = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispMetrics = new android.util.DisplayMetrics();
        mdisp.getRealMetrics(mdispMetrics);
        realWidth = mdispMetrics.widthPixels;
        realHeight = mdispMetrics.heightPixels;
        settings = new SettingManager(context);

        // convert the dp widths from resources to pixels, rounded
        float density = mdispMetrics.density;
        // Multiplying the dp value by density and adding 0.5 before the int cast rounds to the
        // nearest pixel. For example, 100 dp at density 2.625 gives 262.5 + 0.5 = 263 px.
        livetv_widthpx = (int) ((context.getResources().getInteger(R.integer.livetv_image_width) * density) + 0.5);
        movie_widthpx = (int) ((context.getResources().getInteger(R.integer.movie_image_width) * density) + 0.5);
        episode_widthpx = (int) ((context.getResources().getInteger(R.integer.episode_image_width) * density) + 0.5);
        // Radio items use the live-TV width resource, so radio grids get the same column count as
        // live-channel grids.
        radio_widthpx = (int) ((context.getResources().getInteger(R.integer.livetv_image_width) * density) + 0.5);
    }

    /**
     * These fields are declared after the constructor but have no initializers, so the values the
     * constructor assigns are the ones that stay.
     */
    int realWidth,realHeight;
    int livetv_widthpx, movie_widthpx, episode_widthpx, radio_widthpx;
    private final SettingManager settings;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type equals the row position (see getItemViewType), so each position always
        // inflates the same section layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_live_item, parent, false);
            return new LiveHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_tvshow_item, parent, false);
            return new TvShowHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_movie_item, parent, false);
            return new MovieHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_radio_item, parent, false);
            return new RadioHolder(v);
        } else {
            // Only reached for a type outside 0–3. getItemViewType returns such a type only for
            // positions 4 and up, which getItemCount never produces.
            return null;
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new child adapter is built on every bind, so rebinding this row picks up the current
        // contents of liveChannelsList.
        if (holder instanceof LiveHolder) {
            ((LiveHolder) holder).recyclerView.setAdapter(new FavoritesLiveChannelAdapter(liveChannelsList, context, listener));

            // The "no items" label is shown or hidden on every bind. A recycled holder therefore
            // never keeps a stale state.
            if(liveChannelsList.size() == 0)
                ((LiveHolder) holder).noItem.setVisibility(View.VISIBLE);
            else
                ((LiveHolder) holder).noItem.setVisibility(View.GONE);

            // Horizontal mode gives a single scrolling strip; otherwise the section becomes a grid
            // sized to the screen width.
            if (isHorizontal) {
                // With isHeb true the strip is reversed, so the first favorite sits at the right
                // edge.
                LinearLayoutManager linearLayoutManager = settings.isHeb() ?
                                                                    new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true) :
                                                                    new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                linearLayoutManager.setReverseLayout(settings.isHeb());
                ((LiveHolder) holder).recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                // Errors from building or attaching the grid are printed and swallowed, and the
                // row is left with whatever layout manager it already had.
                try {
                    // The column count comes from integer division. For example, 1080 px / 263 px
                    // = 4 columns. If the item is wider than the screen the count is 0, and
                    // GridLayoutManager rejects a span count below 1 with an exception, which the
                    // catch absorbs.
                    GridLayoutManager gridLayoutManager = settings.isHeb() ?
                              new GridLayoutManager(context, realWidth / livetv_widthpx) :
                              new GridLayoutManager(context, realWidth / livetv_widthpx);

                    // The grid itself has no reverse flag, so right-to-left order comes from the
                    // view's layout direction instead.
                    if(settings.isHeb())
                        ((LiveHolder) holder).recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ((LiveHolder) holder).recyclerView.setLayoutManager(gridLayoutManager);
                    ((LiveHolder) holder).recyclerView.removeItemDecoration(spaceDecor);
                    ((LiveHolder) holder).recyclerView.addItemDecoration(spaceDecor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (holder instanceof TvShowHolder) {
            ((TvShowHolder) holder).recyclerView.setAdapter(new FavoritesEpisodesAdapter(favEpisodesList, context, onEpisodesClickListener));

            // Same empty-state rule as the live row, applied to the episodes list.
            if(favEpisodesList.size() == 0)
                ((TvShowHolder) holder).noItem.setVisibility(View.VISIBLE);
            else
                ((TvShowHolder) holder).noItem.setVisibility(View.GONE);

            // Same layout choice as the live row; the only difference is that columns use the
            // episode width.
            if (isHorizontal) {
                LinearLayoutManager linearLayoutManager = settings.isHeb() ?
                              new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true) :
                              new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                linearLayoutManager.setReverseLayout(settings.isHeb());
                ((TvShowHolder) holder).recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                try {
                    GridLayoutManager gridLayoutManager = settings.isHeb() ?
                              new GridLayoutManager(context, realWidth / episode_widthpx) :
                              new GridLayoutManager(context, realWidth / episode_widthpx);

                    if(settings.isHeb())
                        ((TvShowHolder) holder).recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ((TvShowHolder) holder).recyclerView.setLayoutManager(gridLayoutManager);
                    ((TvShowHolder) holder).recyclerView.removeItemDecoration(spaceDecor);
                    ((TvShowHolder) holder).recyclerView.addItemDecoration(spaceDecor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (holder instanceof MovieHolder) {
            ((MovieHolder) holder).recyclerView.setAdapter(new FavoritesMoviesAdapter(favMoviesList, context, onMoviesClickInterface));

            // Same empty-state rule, applied to the movies list.
            if(favMoviesList.size() == 0)
                ((MovieHolder) holder).noItem.setVisibility(View.VISIBLE);
            else
                ((MovieHolder) holder).noItem.setVisibility(View.GONE);

            // Same layout choice as the live row; columns use the movie width.
            if (isHorizontal) {
                LinearLayoutManager linearLayoutManager = settings.isHeb() ?
                              new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true) :
                              new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                linearLayoutManager.setReverseLayout(settings.isHeb());
                ((MovieHolder) holder).recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                try {
                    GridLayoutManager gridLayoutManager = settings.isHeb() ?
                              new GridLayoutManager(context, realWidth / movie_widthpx) :
                              new GridLayoutManager(context, realWidth / movie_widthpx);
                    if(settings.isHeb())
                        ((MovieHolder) holder).recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ((MovieHolder) holder).recyclerView.setLayoutManager(gridLayoutManager);
                    ((MovieHolder) holder).recyclerView.removeItemDecoration(spaceDecor);
                    ((MovieHolder) holder).recyclerView.addItemDecoration(spaceDecor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (holder instanceof RadioHolder) {
            ((RadioHolder) holder).recyclerView.setAdapter(new FavoritesLiveChannelAdapter(liveRadioList, context, listener));

            // Radio favorites use the same child adapter class and click listener as live
            // channels, fed with the radio list instead.
            if(liveRadioList.size() == 0)
                ((RadioHolder) holder).noItem.setVisibility(View.VISIBLE);
            else
                ((RadioHolder) holder).noItem.setVisibility(View.GONE);

            // Same layout choice as the live row; columns use the radio width, which is derived
            // from the live-TV resource.
            if (isHorizontal) {
                LinearLayoutManager linearLayoutManager = settings.isHeb() ?
                              new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true) :
                              new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                linearLayoutManager.setReverseLayout(settings.isHeb());
                ((RadioHolder) holder).recyclerView.setLayoutManager(linearLayoutManager);
            } else {
                try {
                    GridLayoutManager gridLayoutManager = settings.isHeb() ?
                                new GridLayoutManager(context, realWidth / radio_widthpx) :
                                new GridLayoutManager(context, realWidth / radio_widthpx);
                    if(settings.isHeb())
                        ((RadioHolder) holder).recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ((RadioHolder) holder).recyclerView.setLayoutManager(gridLayoutManager);
                    ((RadioHolder) holder).recyclerView.removeItemDecoration(spaceDecor);
                    ((RadioHolder) holder).recyclerView.addItemDecoration(spaceDecor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // the radio section is the last one; it gets extra bottom padding while the floating layout is shown
            lastItem = ((RadioHolder) holder).recyclerView;
            // The current floating state is applied right away, so a freshly bound radio row gets
            // the right padding without waiting for a separate call.
            updateLastItem(ModifiedMainMenuActivity.isFloating);
        }
    }

    /**
     * Sets bottom padding on the radio row's nested list. It does nothing until that row has been
     * bound at least once and lastItem is set.
     */
    public void updateLastItem(boolean isFloating) {
        if (lastItem != null) {
            if (isFloating) {
                // The padding is the activity's rootlayout_height plus 100 px. For example, a
                // height of 300 gives 400 px of bottom space.
                lastItem.setPadding(0, 0, 0, (int) (ModifiedMainMenuActivity.rootlayout_height + 100));
            } else {
                // Clearing all four sides resets the padding fully when the floating layout is not
                // shown.
                lastItem.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is always four, whatever the list sizes. An empty section still appears,
        // showing its "no items" label.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Each of positions 0–3 maps to the type of the same number, which onCreateViewHolder and
        // onBindViewHolder match by holder class.
        if (position == 0)
            return 0;
        else if (position == 1)
            return 1;
        else if(position == 2)
            return 2;
        else if(position == 3)
            return 3;
        else
            return -1;
    }

    /**
     * Caches the live-channel row's nested list, its header text and its empty-state label, so
     * binding avoids repeated view lookups.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView textView;
        public TextView noItem;

        public LiveHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_view_live_section_favorites);
            textView = view.findViewById(R.id.live_section_favorites);
            noItem = view.findViewById(R.id.live_section_favorites_noitems);
        }
    }

    /**
     * Caches the episodes row's header, nested list and empty-state label.
     */
    public class TvShowHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RecyclerView recyclerView;
        public TextView noItem;

        public TvShowHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.broadcast_section_favorites);
            recyclerView = v.findViewById(R.id.recycler_view_tvshow_section_favorites);
            noItem = v.findViewById(R.id.broadcast_section_favorites_noitems);
        }
    }

    /**
     * Caches the movies row's header, nested list and empty-state label.
     */
    public class MovieHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RecyclerView recyclerView;
        public TextView noItem;

        public MovieHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.movies_section_favorites);
            recyclerView = v.findViewById(R.id.recycler_view_movies_section_favorites);
            noItem = v.findViewById(R.id.movies_section_favorites_noitems);
        }
    }

    /**
     * Caches the radio row's views. Its recyclerView is the one that onBindViewHolder stores in
     * lastItem for padding updates.
     */
    public class RadioHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RecyclerView recyclerView;
        public TextView noItem;

        public RadioHolder(View v) {
            super(v);
            recyclerView = v.findViewById(R.id.recycler_view_radio_section_favorites);
            textView = v.findViewById(R.id.radio_section_favorites);
            noItem = v.findViewById(R.id.radio_section_favorites_noitems);
        }
    }
}
