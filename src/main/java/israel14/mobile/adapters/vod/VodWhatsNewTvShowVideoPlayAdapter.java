/*
 * Backs a list of TV-show episodes in which row 0 also carries a header with the show's name and
 * icon, a favorite star, description, genre, rating and season and page pickers. Callers load
 * episodes, seasons and page labels through the three setters, and `setViews` picks the episode
 * whose details fill the header. While `currentPosition` is -1 the header shows the current season
 * instead. Taps on the favorite star, rating bar, pickers and episode thumbnails go out through
 * `OnSeasonSelectListener`, and the adapter updates its own position fields and redraws. The
 * setters only copy data, so the caller must trigger a refresh after calling them.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.fragments.players.VodWhatsNewTvShowVideoPlayFragment;
import israel14.mobile.models.SetgetTvShowSeason;
import israel14.mobile.models.SetgetVodTvShowVideoPlay;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;
import israel14.mobile.views.PickerLoopView;

import java.util.ArrayList;
import java.util.List;

public class VodWhatsNewTvShowVideoPlayAdapter extends ArrayAdapter {
    /**
     * Episodes shown one per row, in order; row `n` shows `list.get(n)`.
     */
    ArrayList<SetgetVodTvShowVideoPlay> list = new ArrayList<>();
    /**
     * Episode whose details fill the header; `setViews` sets it, and `getView` fills it with the
     * first bound row whose playing tag reads "true" if it is still null.
     */
    public SetgetVodTvShowVideoPlay currentTvShowItem;
    ArrayList<SetgetTvShowSeason> tvShowSeasonsList = new ArrayList<>();
    ArrayList<String> pagelist = new ArrayList<>();
    int resourceID;
    /**
     * Only `currentPosition` gets the -1 initializer, meaning no episode is selected and the
     * header shows season data; the other two are set to 0 in the constructor.
     */
    public int currentSeasonPosition, currentPagePosition, currentPosition = -1;
    Context mContext;
    /**
     * Id of the episode whose thumbnail was tapped last; a tap on the same id is dropped.
     */
    private String lastClicked = "";

    /**
     * `resource` is the row layout inflated in `getView`; it must contain every view id looked up
     * there, header views included.
     */
    public VodWhatsNewTvShowVideoPlayAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
        this.resourceID = resource;
        currentSeasonPosition = 0;
        currentPagePosition = 0;
    }

    /**
     * `position` must be below `list.size()`, or `list.get` throws. Posting to the main looper
     * lets this be called from any thread, and from a click handler it defers the redraw until the
     * handler returns.
     */
    public void setViews(int position) {
        currentPosition = position;
        currentTvShowItem = list.get(currentPosition);
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    OnSeasonSelectListener seasonSelectListener;

    public void setOnSeasonSelect(OnSeasonSelectListener listener) {
        this.seasonSelectListener = listener;
    }

    /**
     * Season and rating changes are applied to adapter state by the callers of these methods;
     * `onSeasonSelect` fires before the season fields change, while `onPageSelect` fires after
     * `currentPagePosition` changes.
     */
    public interface OnSeasonSelectListener {
        public void onSeasonSelect(int position);

        public void onSeasonSelect_MoviePlay(int position);

        public void onPageSelect(int position);

        public void onFavoriteSelect();

        public void onRatingChange(String rating);

    }

    /**
     * Returns the larger of 1 and the episode count: 0 episodes give 1 row holding only the
     * header, and 5 episodes give 5 rows with the header on row 0 above the first episode.
     */
    @Override
    public int getCount() {
        // An empty list still shows the header row
        if (list.size() == 0)
            return 1;
        else
            return list.size();
    }

    /**
     * Returns the position itself (boxed), not the episode; read `list` to get the episode.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every branch that sets visibility or text has a matching branch that
     * resets it for rows that leave or reach position 0.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            convertView = inflater.inflate(resourceID, null);
            holder = new ViewHolder();
            holder.eyeImage = convertView.findViewById(R.id.eye_image);
            holder.headerView = convertView.findViewById(R.id.header_view);
            holder.favoritesWhatsnewTvshowVideoplay = convertView.findViewById(R.id.favorites_whatsnew_tvshow_videoplay);
            holder.channelIconWhatsnewTvshowVideoplay = convertView.findViewById(R.id.channel_icon_whatsnew_tvshow_videoplay);
            holder.channelnameWhatsnewTvshowVideoplay = convertView.findViewById(R.id.channelname_whatsnew_tvshow_videoplay);
            holder.descriptionWhatsnewTvshowVideoplay = convertView.findViewById(R.id.description_whatsnew_tvshow_videoplay);
            holder.genreWhatsnewTvshowVideoplay = convertView.findViewById(R.id.genre_whatsnew_tvshow_videoplay);
            holder.episodeNameVodwhatsnewTvshowVideoplay = convertView.findViewById(R.id.episode_name_vodwhatsnew_tvshow_videoplay);
            holder.uploadDateWhatsnewTvshowVideoplay = convertView.findViewById(R.id.upload_date_whatsnew_tvshow_videoplay);
            holder.mainRatingBarWhatsnewTvshowVideoplay = convertView.findViewById(R.id.main_ratingBar_whatsnew_tvshow_videoplay);
            holder.spinnerSeasonWhatsnewTvshowVideoplay = convertView.findViewById(R.id.spinner_season_whatsnew_tvshow_videoplay);
            holder.spinnerPagenumberVodWhatsnewTvshowVideoplay = convertView.findViewById(R.id.spinner_pagenumber_vod_whatsnew_tvshow_videoplay);
            holder.linearFavoritesWhatsnewTvshowVideoplay = convertView.findViewById(R.id.linear_favorites_whatsnew_tvshow_videoplay);
            holder.titleChildWhatsnewTvshowVideoplay = convertView.findViewById(R.id.title_child_whatsnew_tvshow_videoplay);
            holder.descriptionChildWhatsnewTvshowVideoplay = convertView.findViewById(R.id.description_child_whatsnew_tvshow_videoplay);
            holder.durationWhatsnewTvshowVideoplay = convertView.findViewById(R.id.duration_whatsnew_tvshow_videoplay);
            holder.thumbnailImageWhatsnewTvshowVideoplay = convertView.findViewById(R.id.thumbnail_image_whatsnew_tvshow_videoplay);
            holder.ratingBarWhatsnewTvshowVideoplay = convertView.findViewById(R.id.ratingBar_whatsnew_tvshow_videoplay);
            holder.textPlayWhatsnewTvshowVideoplay = convertView.findViewById(R.id.text_play_whatsnew_tvshow_videoplay);
            holder.playButtonWhatsnewTvshowVideoplay = convertView.findViewById(R.id.play_button_whatsnew_tvshow_videoplay);
            holder.layoutPinkPlayIconWhatsnewVodTvshow = convertView.findViewById(R.id.layout_pink_play_icon_whatsnew_vod_tvshow);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Only row 0 shows the header; the same row also shows episode 0 below it when the list is
        // non-empty.
        if (position == 0) {
            holder.headerView.setVisibility(View.VISIBLE);
            // Name and icon come from static fields of the player fragment; the icon value gets
            // "http:" prepended, so it is stored without a scheme.
            holder.channelnameWhatsnewTvshowVideoplay.setText(VodWhatsNewTvShowVideoPlayFragment.tvshow_name);
            ImageCacheUtil.with(mContext).load("http:" + VodWhatsNewTvShowVideoPlayFragment.tvshow_icon)
                    .into(holder.channelIconWhatsnewTvshowVideoplay);
            if (currentTvShowItem != null && currentTvShowItem.fav)
                holder.favoritesWhatsnewTvshowVideoplay.setImageDrawable(this.mContext.getResources()
                        .getDrawable(R.drawable.start_yellow));
            else
                holder.favoritesWhatsnewTvshowVideoplay.setImageDrawable(this.mContext.getResources()
                        .getDrawable(R.drawable.start_white));
            // A non-negative `currentPosition` is only set through `setViews`, which also sets
            // `currentTvShowItem`, so the item is non-null here.
            if (currentPosition > -1) {
                holder.uploadDateWhatsnewTvshowVideoplay.setVisibility(View.VISIBLE);
                holder.uploadDateWhatsnewTvshowVideoplay.setText(mContext.getString(R.string.updated_on) + " "
                        + Constant.getUnixDate(currentTvShowItem.getCreated()));
                holder.episodeNameVodwhatsnewTvshowVideoplay.setVisibility(View.VISIBLE);
                holder.descriptionWhatsnewTvshowVideoplay.setText(currentTvShowItem.getDescription());
                // If `getGenre` throws, the row shows the "info not available" text after the
                // genre label.
                try {
                    holder.genreWhatsnewTvshowVideoplay.setText(mContext.getString(R.string.genre) + " "
                            + currentTvShowItem.getGenre());
                } catch (Exception e) {
                    holder.genreWhatsnewTvshowVideoplay.setText(mContext.getString(R.string.genre) + " "
                            + mContext.getString(R.string.info_not_available));
                }
                holder.episodeNameVodwhatsnewTvshowVideoplay.setText(currentTvShowItem.getName(mContext));
                try {
                    // Stars that fail to parse, such as an empty or non-numeric text, show a
                    // rating of 0.
                    holder.mainRatingBarWhatsnewTvshowVideoplay.setRating(Float.parseFloat(currentTvShowItem.getStars()));
                } catch (Exception e) {
                    holder.mainRatingBarWhatsnewTvshowVideoplay.setRating(Float.parseFloat("0.0"));
                }
            } else {
                // position is 0 here, so the first check only tests that the list is non-empty; the
                // season list must hold an entry at currentSeasonPosition.
                if (list.size() > position) {
                    holder.genreWhatsnewTvshowVideoplay.setText(mContext.getString(R.string.genre) + " " + list.get(position).getGenre());
                }
                if (tvShowSeasonsList.size() > currentSeasonPosition) {
                    holder.descriptionWhatsnewTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getDescription());
                    holder.mainRatingBarWhatsnewTvshowVideoplay.setRating(Float.parseFloat(tvShowSeasonsList.get(currentSeasonPosition).getStars()));
                    holder.spinnerSeasonWhatsnewTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getName(mContext));
                }
            }

            // Final local so the anonymous listener can reach it; the listener is replaced on each
            // bind of row 0.
            TextView spinner_season_text = holder.spinnerSeasonWhatsnewTvshowVideoplay;
            holder.spinnerSeasonWhatsnewTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupListSeason(spinner_season_text);
                }
            });

            // Set again outside the branch so the season name also shows while an episode is
            // selected.
            if (currentSeasonPosition < tvShowSeasonsList.size())
                holder.spinnerSeasonWhatsnewTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getName(mContext));

            TextView spinner_pagenumber_text = holder.spinnerPagenumberVodWhatsnewTvshowVideoplay;
            holder.spinnerPagenumberVodWhatsnewTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupListPageNumber(spinner_pagenumber_text);
                }
            });

            // When `pagelist` is empty or the index is out of range, the label keeps whatever text
            // the recycled view had.
            if (currentPagePosition < pagelist.size())
                holder.spinnerPagenumberVodWhatsnewTvshowVideoplay.setText(pagelist.get(currentPagePosition));
            holder.linearFavoritesWhatsnewTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seasonSelectListener != null)
                        seasonSelectListener.onFavoriteSelect();
                }
            });

            // Tapping the description toggles between collapsed and expanded
            TextView description_textView = holder.descriptionWhatsnewTvshowVideoplay;
            holder.descriptionWhatsnewTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With exactly 3 lines shown it expands to 10 lines; any other count collapses
                    // to 3, so a text that wraps to exactly 3 lines keeps "expanding" with no
                    // visible change.
                    if (description_textView.getLineCount() == 3)
                        description_textView.setMaxLines(10);
                    else
                        description_textView.setMaxLines(3);
                }
            });

            // Replaced on every bind of row 0, so only the latest listener reacts.
            holder.mainRatingBarWhatsnewTvshowVideoplay.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // `fromUser` filters out the `setRating` calls made while binding. With no
                    // episode selected the rating is stored on the current season, otherwise on
                    // the selected episode; the listener gets it as text, e.g. 3.5 becomes "3.5".
                    if (fromUser) {
                        if (currentPosition < 0) {
                            tvShowSeasonsList.get(currentSeasonPosition).setStars(String.valueOf(ratingBar.getRating()));
                        } else {
                            currentTvShowItem.setStars(String.valueOf(rating));
                        }
                        if (seasonSelectListener != null)
                            seasonSelectListener.onRatingChange(String.valueOf(ratingBar.getRating()));
                    }
                }
            });

        } else
            holder.headerView.setVisibility(View.GONE);
        // Needed because `getCount` reports one row for an empty list, and that row has no episode
        // to show.
        if (position < list.size()) {
            SetgetVodTvShowVideoPlay item = list.get(position);
            // The check below compares the tag's string form to "true", so a Boolean `true` or the
            // text "true" both mark the row as playing.
            holder.textPlayWhatsnewTvshowVideoplay.setTag(item.getIsplaying());
            holder.playButtonWhatsnewTvshowVideoplay.setTag(item.getIsplaying());
            holder.titleChildWhatsnewTvshowVideoplay.setText(item.getName(mContext));
            holder.descriptionChildWhatsnewTvshowVideoplay.setText(item.getDescription());
            // An empty length shows nothing; otherwise the length must be an integer text, which
            // is formatted by `Constant.hourMinFormat`.
            if (item.getLength().equalsIgnoreCase("")) {
                holder.durationWhatsnewTvshowVideoplay.setText("");
            } else {
                holder.durationWhatsnewTvshowVideoplay.setText(Constant.hourMinFormat(Integer.parseInt(item.getLength())));
            }
            if (holder.textPlayWhatsnewTvshowVideoplay.getTag().toString().equalsIgnoreCase("true")) {
                holder.textPlayWhatsnewTvshowVideoplay.setVisibility(View.VISIBLE);
                holder.textPlayWhatsnewTvshowVideoplay.setText(mContext.getString(R.string.playing_now));
                holder.layoutPinkPlayIconWhatsnewVodTvshow.setVisibility(View.GONE);
                // The first bound playing row becomes the header's episode only if nothing was
                // selected before; `currentPosition` stays unchanged.
                if (currentTvShowItem == null)
                    currentTvShowItem = item;
            } else {
                holder.textPlayWhatsnewTvshowVideoplay.setVisibility(View.GONE);
                holder.layoutPinkPlayIconWhatsnewVodTvshow.setVisibility(View.VISIBLE);
            }
            // An empty or non-numeric stars text shows an empty rating, as in the header.
            try {
                holder.ratingBarWhatsnewTvshowVideoplay.setRating(Float.parseFloat(item.getStars()));
            } catch (Exception e) {
                holder.ratingBarWhatsnewTvshowVideoplay.setRating(0.0f);
            }
            // Thumbnail loads scaled to 170 by 150 with a placeholder; like the icon, the stored
            // path gets "http:" prepended.
            ImageCacheUtil.with(mContext).load("http:" + item.getShowpic()).resize(170, 150).placeholder(R.drawable.channel_placeholder).into(holder.thumbnailImageWhatsnewTvshowVideoplay);
            holder.thumbnailImageWhatsnewTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are matched by episode id, so only the episode tapped last is ignored.
                    if (!lastClicked.equals(item.getTvshow_id())) {
                        lastClicked = item.getTvshow_id();
                        // The listener gets the adapter position, which equals the episode's index
                        // in `list`, before `setViews` selects that episode and schedules a
                        // redraw.
                        seasonSelectListener.onSeasonSelect_MoviePlay(position);
                        setViews(position);
                    }
                }
            });
            // Set in both branches because recycled rows may carry the other state.
            if (item.isAlreadySeen()) {
                holder.eyeImage.setVisibility(View.VISIBLE);
            } else {
                holder.eyeImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Opens a drop-down picker of season names under `text`, as wide as `text`. The Select button
     * commits the choice, and cancelling commits nothing.
     */
    public void showPopupListSeason(TextView text) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_spinner_list_items, null);
        final PopupWindow pw = new PopupWindow(mContext);
        pw.setContentView(layout);
        pw.setWidth(text.getWidth());
        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        final PickerLoopView view_list = layout.findViewById(R.id.picker_date);
        view_list.includeAllPos = true;

        view_list.setInitPosition(currentSeasonPosition);
        CardView cardSelect = layout.findViewById(R.id.select_btn);
        cardSelect.setOnClickListener(view1 -> {
            pw.dismiss();

            int posi = view_list.getSelectedItemPosition();
            // Picking the current season does nothing. For a new season the listener is told first
            // and still sees the old `currentSeasonPosition`; then the page resets to 0 and the
            // header redraws.
            if (posi != currentSeasonPosition) {

                if (seasonSelectListener != null)
                    seasonSelectListener.onSeasonSelect(posi);

                currentSeasonPosition = posi;
                currentPagePosition = 0;
                text.setText(tvShowSeasonsList.get(posi).getName(mContext));
                notifyDataSetChanged();
            }

        });

        // Names are rebuilt on each open, so the picker index matches `tvShowSeasonsList` order.
        List<String> seasonNames = new ArrayList<>();
        for (SetgetTvShowSeason season : this.tvShowSeasonsList)
            seasonNames.add(season.getName(mContext));
        view_list.setDataList(seasonNames);


        // A non-null background lets the popup close on an outside touch.
        pw.setBackgroundDrawable(new BitmapDrawable());
        // `new Handler()` binds to the calling thread's looper, which is the main thread when
        // called from the click listeners. From KitKat on the popup aligns to the anchor's end;
        // before that the x offset does it, e.g. anchor and popup both 300 px wide give an offset
        // of 0.
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pw.showAsDropDown(text, 0, 0, Gravity.END);
            } else {
                pw.showAsDropDown(text, text.getWidth() - pw.getWidth(), 0);
            }
        }, 100);
    }

    /**
     * Same picker as the season one, but over the page labels; unlike the season picker, the
     * position is stored before the listener is called.
     */
    public void showPopupListPageNumber(TextView text) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_spinner_list_items, null);
        final PopupWindow pw = new PopupWindow(mContext);
        pw.setContentView(layout);
        pw.setWidth(text.getWidth());
        pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        final PickerLoopView view_list = layout.findViewById(R.id.picker_date);
        view_list.includeAllPos = true;

        view_list.setInitPosition(currentPagePosition);
        CardView cardSelect = layout.findViewById(R.id.select_btn);
        cardSelect.setOnClickListener(view -> {
            pw.dismiss();

            int posi = view_list.getSelectedItemPosition();
            if (posi != currentPagePosition) {
                currentPagePosition = posi;
                if (seasonSelectListener != null)
                    seasonSelectListener.onPageSelect(posi);
                notifyDataSetChanged();
            }

        });

        pw.setOnDismissListener(() -> {
        });
        view_list.setDataList(pagelist);


        pw.setBackgroundDrawable(new BitmapDrawable());
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pw.showAsDropDown(text, 0, 0, Gravity.END);
            } else {
                pw.showAsDropDown(text, text.getWidth() - pw.getWidth(), 0);
            }
        }, 100);
    }

    /**
     * Copies the elements into the adapter's own list and does not refresh; call
     * `notifyDataSetChanged` or `setViews` afterwards.
     */
    public void setTvShowList(ArrayList<SetgetVodTvShowVideoPlay> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    /**
     * Copies seasons; `currentSeasonPosition` is not reset, so it may point past a shorter new
     * list, which the range checks in `getView` skip.
     */
    public void setSeasonList(ArrayList<SetgetTvShowSeason> list) {
        this.tvShowSeasonsList.clear();
        this.tvShowSeasonsList.addAll(list);
    }

    /**
     * Copies page labels shown by the page picker and header; `currentPagePosition` is left
     * unchanged.
     */
    public void setPageList(ArrayList<String> list) {
        this.pagelist.clear();
        this.pagelist.addAll(list);
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the `findViewById` lookups;
     * header fields are used only on row 0.
     */
    public static class ViewHolder {
        ImageView channelIconWhatsnewTvshowVideoplay;
        public ImageView eyeImage, playButtonWhatsnewTvshowVideoplay;
        LinearLayout linearFavoritesWhatsnewTvshowVideoplay;
        public LinearLayout headerView, layoutPinkPlayIconWhatsnewVodTvshow;
        ImageView favoritesWhatsnewTvshowVideoplay;
        TextView channelnameWhatsnewTvshowVideoplay, descriptionWhatsnewTvshowVideoplay, genreWhatsnewTvshowVideoplay;
        TextView uploadDateWhatsnewTvshowVideoplay, spinnerSeasonWhatsnewTvshowVideoplay, episodeNameVodwhatsnewTvshowVideoplay;
        TextView spinnerPagenumberVodWhatsnewTvshowVideoplay;
        RatingBar mainRatingBarWhatsnewTvshowVideoplay;
        public RatingBar ratingBarWhatsnewTvshowVideoplay;
        public TextView textPlayWhatsnewTvshowVideoplay;
        public TextView titleChildWhatsnewTvshowVideoplay;
        public TextView descriptionChildWhatsnewTvshowVideoplay;
        public TextView durationWhatsnewTvshowVideoplay;
        public ImageView thumbnailImageWhatsnewTvshowVideoplay;
    }
}
