/*
 * Backs a ListView for one TV show's episode screen. Row 0 carries a header with the show's name,
 * icon, favorite star, season and page pickers, and details of the selected episode (or of the
 * season when none is selected). Every row that has a list entry also shows one episode's title,
 * description, duration, rating, thumbnail and playing and seen marks. Callers fill the episode,
 * season and page lists through the setters, choose the current episode with setViews, and
 * refresh. currentPosition, currentTvShowItem and the season and page indexes are shared state
 * that getView, the popups and the click handlers read and change, and user actions go out through
 * OnVodSeasonSelectListener.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.live.AllChannelRecyclerViewAdapter;
import israel14.mobile.fragments.players.VodTvShowVideoPlayFragment;
import israel14.mobile.models.SetgetTvShowSeason;
import israel14.mobile.models.SetgetVodTvShowVideoPlay;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;
import israel14.mobile.views.PickerLoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items live in this class's own lists rather than in ArrayAdapter's storage, so getCount, getItem
 * and getItemId are overridden to work from them.
 */
public class VodTvShowVideoPlayAdapter extends ArrayAdapter {
    /**
     * Index into list of the selected episode. At -1 no episode is selected, and the header shows
     * season details instead; setViews sets it.
     */
    public int currentPosition = -1;
    AllChannelRecyclerViewAdapter adapter;
    /**
     * The list entry at currentPosition. The header reads it only while currentPosition is above
     * -1.
     */
    public SetgetVodTvShowVideoPlay currentTvShowItem;
    Context mContext;
    int resourceID;
    /**
     * Filled by copying in setTvShowList; the caller's list is not kept.
     */
    ArrayList<SetgetVodTvShowVideoPlay> list = new ArrayList<>();
    ArrayList<SetgetTvShowSeason> tvShowSeasonsList = new ArrayList<>();
    ArrayList<String> pagelist = new ArrayList<>();
    /**
     * Index into tvShowSeasonsList, changed by the season popup and setSeasPagePos; getView checks
     * it against the list size before the spinner reads it.
     */
    public int currentSeasonPosition;
    /**
     * Index into pagelist. The season popup resets it to 0, and getView shows a page label only
     * while it is in range.
     */
    public int currentPagePosition;
    OnVodSeasonSelectListener seasonSelectListener;
    /**
     * Minimum gap in milliseconds between accepted thumbnail clicks.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Starts at construction time, so a thumbnail click within the first second after the adapter
     * is built is dropped.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Episode id of the last accepted thumbnail click.
     */
    private String lastClicked="";
    private final String tvImage;
    /**
     * The value "0", compared ignoring case, shows the white star; any other value shows the
     * yellow one. setFav replaces it.
     */
    private String tvFav;
    private final String tvName;

    public VodTvShowVideoPlayAdapter(Context context, int resourceId, int seasonPosition, int seasonPagePosition, String tvName, String tvImage, String tvFav) {
        super(context, resourceId);
        this.mContext = context;
        this.resourceID=resourceId;
        this.currentSeasonPosition = seasonPosition;
        this.currentPagePosition = seasonPagePosition;
        this.tvImage = tvImage;
        this.tvFav=tvFav;
        this.tvName = tvName;

    }

    public void setViews(int position){
        // Positions at or past the list size wrap around by the list size. For example, 12 with 5
        // episodes gives 2. An empty list uses 1 as the divisor so the modulo cannot divide by
        // zero.
        currentPosition = position >= list.size() ? position % (list.size() == 0 ? 1 : list.size()) : position;
        currentTvShowItem = list.get(currentPosition);
    }

    /**
     * Linear scan by episode id. The loop does not stop at a match, so with duplicate ids the last
     * one wins. With no match, currentPosition and currentTvShowItem keep their old values.
     */
    public void setViews(String showId){
        int index = 0;
        for(SetgetVodTvShowVideoPlay video : list){
            if(video.getTvshow_id().equals(showId)){
                this.currentPosition = index;
                this.currentTvShowItem = video;
            }
            index++;
        }
    }

    public void scrollFirst(ListView simpleListView){
        // Scrolls the ListView so the row of the selected episode is shown.
        simpleListView.setSelection(currentPosition);
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public void setOnSeasonSelect(OnVodSeasonSelectListener listener){
        this.seasonSelectListener = listener;
    }

    @Override
    public int getCount() {
      // Never below 1, so the header row still shows while no episodes are loaded. That lone row
      // fills only the header, because the episode part of getView needs position < list.size().
      return  list.size() == 0 ? 1 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the episode at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // ViewHolder pattern: look up the child views once per inflated row and keep them in the
        // tag for recycled rows.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceID, null);
            holder = new ViewHolder();
            holder.headerView = v
                    .findViewById(R.id.header_view);
            holder.favoritesVodTvshowVideoplay = v
                    .findViewById(R.id.favorites_vod_tvshow_videoplay);
            holder.channelIconVodTvshowVideoplay = v
                    .findViewById(R.id.channel_icon_vod_tvshow_videoplay);
            holder.channelnameVodTvshowVideoplay = v
                    .findViewById(R.id.channelname_vod_tvshow_videoplay);
            holder.descriptionVodTvshowVideoplay = v
                    .findViewById(R.id.description_vod_tvshow_videoplay);
            holder.genreVodTvshowVideoplay = v
                    .findViewById(R.id.genre_vod_tvshow_videoplay);
            holder.episodeNameVodTvshowVideoplay = v
                    .findViewById(R.id.episode_name_vod_tvshow_videoplay);
            holder.uploadDateVodTvshowVideoplay = v
                    .findViewById(R.id.upload_date_vod_tvshow_videoplay);
            holder.ratingBarVodTvshowVideoplay = v
                    .findViewById(R.id.ratingBar_vod_tvshow_videoplay);
            holder.spinnerSeasonVodTvshowVideoplay = v
                    .findViewById(R.id.spinner_season_vod_tvshow_videoplay);
            holder.spinnerPagenumberVodTvshowVideoplay = v
                    .findViewById(R.id.spinner_pagenumber_vod_tvshow_videoplay);
            holder.linearFavoritesVodTvshowVideoplay = v
                    .findViewById(R.id.linear_favorites_vod_tvshow_videoplay);
            holder.titleChildVodTvshowVideoplay = v
                    .findViewById(R.id.title_child_vod_tvshow_videoplay);
            holder.descriptionChildVodTvshowVideoplay = v
                    .findViewById(R.id.description_child_vod_tvshow_videoplay);
            holder.durationVodTvshowVideoplay = v
                    .findViewById(R.id.duration_vod_tvshow_videoplay);
            holder.thumbnailImageVodTvshowVideoplay = v
                    .findViewById(R.id.thumbnail_image_vod_tvshow_videoplay);
            holder.ratingBarChildVodTvshowVideoplay = v
                    .findViewById(R.id.ratingBar_child_vod_tvshow_videoplay);
            holder.textPlayVodTvshowVideoplay = v
                    .findViewById(R.id.text_play_vod_tvshow_videoplay);
            holder.playButtonVodTvshowVideoplay = v
                    .findViewById(R.id.play_button_vod_tvshow_videoplay);
            holder.layoutPinkPlayIconVodTvshow = v
                    .findViewById(R.id.layout_pink_play_icon_vod_tvshow);
            holder.imageNotAvailableVodTvshow = v
                    .findViewById(R.id.image_not_available_vod_tvshow);
            holder.eyeImage = v
                    .findViewById(R.id.eye_image);
            v.setTag(holder);
        }
        else{
            holder=(ViewHolder)v.getTag();
        }
        // Only row 0 shows the header. Other rows hide it explicitly, because a recycled view may
        // come from row 0 with the header still visible.
        if (position == 0) {
            holder.headerView.setVisibility(View.VISIBLE);

            holder.channelnameVodTvshowVideoplay.setText(tvName);
            ImageCacheUtil.with(mContext).load("http:" + tvImage).into(holder.channelIconVodTvshowVideoplay);

            if (tvFav.equalsIgnoreCase("0")) {
                holder.favoritesVodTvshowVideoplay.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_white));
            } else {
                holder.favoritesVodTvshowVideoplay.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_yellow));
            }
            // With an episode selected, the header describes that episode; otherwise it falls back
            // to the current season's description, stars and name.
            if(currentPosition > -1){
                holder.uploadDateVodTvshowVideoplay.setVisibility(View.VISIBLE);
                holder.uploadDateVodTvshowVideoplay.setText("הועלה בתאריך: " + Constant.getUnixDate(currentTvShowItem.getCreated()));
                holder.episodeNameVodTvshowVideoplay.setVisibility(View.VISIBLE);
                holder.descriptionVodTvshowVideoplay.setText(currentTvShowItem.getDescription());
                // If reading or joining the genre throws, a fixed placeholder text is shown after
                // the same label instead.
                try{
                    holder.genreVodTvshowVideoplay.setText("ז'אנר: " +currentTvShowItem.getGenre());
                }
                catch (Exception e) {
                    holder.genreVodTvshowVideoplay.setText("ז'אנר: " + "מידע אינו זמין");
                }
                holder.episodeNameVodTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getName(mContext) + " - " + currentTvShowItem.getName(mContext));
                try{
                    // Stars that fail to parse as a float show as 0.
                    holder.ratingBarVodTvshowVideoplay.setRating(Float.parseFloat(currentTvShowItem.getStars()));
                }
                catch (Exception e){
                    holder.ratingBarVodTvshowVideoplay.setRating(Float.parseFloat("0.0"));
                }
            }
            else{
                // Genre comes from the episode in row 0, if any episodes are loaded.
                if(list.size() > position){
                    holder.genreVodTvshowVideoplay.setText("ז'אנר: " + list.get(position).getGenre());
                }
                // The season list must hold an entry at currentSeasonPosition before it is read.
                if(tvShowSeasonsList.size() > currentSeasonPosition){
                    holder.descriptionVodTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getDescription());
                    holder.ratingBarVodTvshowVideoplay.setRating(Float.parseFloat(tvShowSeasonsList.get(currentSeasonPosition).getStars()));
                    holder.spinnerSeasonVodTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getName(mContext));
                }
            }

            // Held in a local so the click listener can pass the same view on to the popup, which
            // sizes and anchors itself to it.
            TextView spinner_season_text = holder.spinnerSeasonVodTvshowVideoplay;
            holder.spinnerSeasonVodTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupListSeason(spinner_season_text);
                }
            });

            if (currentSeasonPosition<tvShowSeasonsList.size()) {
                Log.i("currentSeasonPosition", "seasonPosition " + currentSeasonPosition);
                holder.spinnerSeasonVodTvshowVideoplay.setText(tvShowSeasonsList.get(currentSeasonPosition).getName(mContext));
            }
            TextView spinnerPagenumberVodTvshowVideoplay = holder.spinnerPagenumberVodTvshowVideoplay;
            holder.spinnerPagenumberVodTvshowVideoplay.setOnClickListener(view -> {
                showPopupListPageNumber(spinnerPagenumberVodTvshowVideoplay);
            });
            // An out-of-range page index leaves the label with whatever text it had before.
            if (currentPagePosition<pagelist.size())
                holder.spinnerPagenumberVodTvshowVideoplay.setText(pagelist.get(currentPagePosition));

            holder.linearFavoritesVodTvshowVideoplay.setOnClickListener(view -> {
                if(seasonSelectListener != null){
                    seasonSelectListener.onFavoriteSelect();
                }
            });
            TextView descriptionVodTvshowVideoplay = holder.descriptionVodTvshowVideoplay;
            // Toggles between collapsed and expanded. A tap shows up to 10 lines only when the
            // text currently lays out as exactly 3 lines; any other line count collapses it back
            // to 3.
            holder.descriptionVodTvshowVideoplay.setOnClickListener(view -> {
                if (descriptionVodTvshowVideoplay.getLineCount() == 3)
                    descriptionVodTvshowVideoplay.setMaxLines(10);
                else
                    descriptionVodTvshowVideoplay.setMaxLines(3);
            });
            holder.ratingBarVodTvshowVideoplay.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                // Only user drags count. setRating calls made while rebinding the header also fire
                // this listener and must not write back or notify. With no episode selected the
                // season's stars change; otherwise the selected episode's do.
                if (fromUser) {
                    if(currentPosition < 0)
                        tvShowSeasonsList.get(currentSeasonPosition).setStars(String.valueOf(ratingBar.getRating()));
                    else
                        currentTvShowItem.setStars(String.valueOf(rating));
                    if(seasonSelectListener != null)
                        seasonSelectListener.onRatingChange(String.valueOf(ratingBar.getRating()));
                }
            });
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        // Episode content is bound only for positions that have a list entry. The lone row shown
        // for an empty list gets none.
        if(position < list.size()) {
            SetgetVodTvShowVideoPlay item = list.get(position);
            // The playing flag is kept as a view tag and compared as text below, so "true" in any
            // letter case marks the row as playing.
            holder.textPlayVodTvshowVideoplay.setTag(item.getIsplaying());
            holder.playButtonVodTvshowVideoplay.setTag(item.getIsplaying());
            holder.titleChildVodTvshowVideoplay.setText(item.getName(mContext));
            holder.descriptionChildVodTvshowVideoplay.setText(item.getDescription());
            // An empty length shows a blank duration; any other value is parsed as an integer and
            // formatted by Constant.hourMinFormat.
            if (item.getLength().equalsIgnoreCase("")) {
                holder.durationVodTvshowVideoplay.setText("");
            } else {
                holder.durationVodTvshowVideoplay.setText(Constant.hourMinFormat(Integer.parseInt(item.getLength())));
            }
            if (holder.textPlayVodTvshowVideoplay.getTag().toString().equalsIgnoreCase("true")) {
                holder.textPlayVodTvshowVideoplay.setVisibility(View.VISIBLE);
                holder.textPlayVodTvshowVideoplay.setText("מתנגן כעת");
                holder.layoutPinkPlayIconVodTvshow.setVisibility(View.GONE);
            } else {
                holder.textPlayVodTvshowVideoplay.setVisibility(View.GONE);
                holder.layoutPinkPlayIconVodTvshow.setVisibility(View.VISIBLE);
            }
            // An empty or non-numeric stars text shows an empty rating, as in the header.
            try {
                holder.ratingBarChildVodTvshowVideoplay.setRating(Float.parseFloat(item.getStars()));
            } catch (Exception e) {
                holder.ratingBarChildVodTvshowVideoplay.setRating(0.0f);
            }
            // The stored picture path is prefixed with "http:", resized to 150 by 110, and shown
            // with a placeholder while it loads.
            ImageCacheUtil.with(mContext).load("http:" + item.getShowpic())
                    .resize(150,110)
                    .placeholder(R.drawable.channel_placeholder)
                    .into(holder.thumbnailImageVodTvshowVideoplay);

            holder.thumbnailImageVodTvshowVideoplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: a click less than 1000 ms after the last accepted click is
                    // dropped, and mLastClickTime advances only when a click gets through.
                    long currentClickTime=System.currentTimeMillis();
                    long elapsedTime=currentClickTime-mLastClickTime;
                    if (elapsedTime < CLICK_TIME_INTERVAL)
                        return;
                    mLastClickTime=currentClickTime;
                    // A click on the same episode id as the last accepted one is ignored, so
                    // tapping the episode already started does not start it again. lastClicked is
                    // only ever set here.
                    if (lastClicked.equals(item.getTvshow_id()))
                        return;
                    lastClicked= item.getTvshow_id();

                    // The static name is set before the listener runs, and setViews runs after it,
                    // so onPlayVideo still sees the previous currentPosition and
                    // currentTvShowItem.
                    VodTvShowVideoPlayFragment.currentName=item.getName(mContext);
                    seasonSelectListener.onPlayVideo(position);
                    setViews(position);
                }
            });
            // The eye mark is set visible or hidden for every bound row, so a recycled row does
            // not keep the previous episode's state.
            if (item.isAlreadySeen()){
                holder.eyeImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.eyeImage.setVisibility(View.GONE);
            }
        }

        // Extra bottom padding on the last row while the floating view is shown
        if (ModifiedMainMenuActivity.isFloating && position == list.size()-1){
            v.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 110);
        } else {
            v.setPadding(0, 0, 0, 0);
        }

        return v;
    }

    public ArrayList<SetgetVodTvShowVideoPlay> getList() {
        return list;
    }

    /**
     * Child views of one row, looked up once at inflation and reused through the view tag.
     */
    public static class ViewHolder {
        public LinearLayout headerView;
        public ImageView favoritesVodTvshowVideoplay;
        public ImageView channelIconVodTvshowVideoplay;
        public TextView channelnameVodTvshowVideoplay;
        public TextView descriptionVodTvshowVideoplay;
        public TextView genreVodTvshowVideoplay;
        public TextView episodeNameVodTvshowVideoplay;
        public TextView uploadDateVodTvshowVideoplay;
        public RatingBar ratingBarVodTvshowVideoplay;
        public TextView spinnerSeasonVodTvshowVideoplay;
        public TextView spinnerPagenumberVodTvshowVideoplay;
        public LinearLayout linearFavoritesVodTvshowVideoplay;
        public TextView titleChildVodTvshowVideoplay;
        public TextView descriptionChildVodTvshowVideoplay;
        public TextView durationVodTvshowVideoplay;
        public ImageView thumbnailImageVodTvshowVideoplay;
        public RatingBar ratingBarChildVodTvshowVideoplay;
        public TextView textPlayVodTvshowVideoplay;
        public ImageView playButtonVodTvshowVideoplay;
        public LinearLayout layoutPinkPlayIconVodTvshow;
        public TextView imageNotAvailableVodTvshow;
        public ImageView eyeImage;

    }

    /**
     * Callbacks for header and row actions. onSeasonSelect and onPageSelect get picker indexes,
     * onPlayVideo gets the clicked row position, and onRatingChange gets the new rating as text.
     */
    public interface OnVodSeasonSelectListener{
        void onSeasonSelect(int position);
        void onPageSelect(int position);
        void onFavoriteSelect();
        void onPlayVideo(int position);
        void onRatingChange(String rating);
    }
    /**
     * Opens a picker popup of season names under the season label, as wide as the label and
     * starting at currentSeasonPosition.
     */
    public void showPopupListSeason(TextView  textView) {
        View inflatedView=((LayoutInflater)mContext. getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate
                (R.layout.new_spinner_list_items,null);
        PopupWindow window;
        window = new PopupWindow(mContext);
        window.setContentView(inflatedView);
        window.setWidth(textView.getWidth());
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        PickerLoopView pickerLayout = inflatedView.findViewById(R.id.picker_date);
        pickerLayout.includeAllPos = true;
        pickerLayout.setInitPosition(currentSeasonPosition);
        CardView cardSelect = inflatedView.findViewById(R.id.select_btn);
        // The select button always closes the popup, but it acts only when the picked index
        // differs from the current one.
        cardSelect.setOnClickListener(view -> {
            window.dismiss();
            int selectedPosition = pickerLayout.getSelectedItemPosition();
            if(selectedPosition!=currentSeasonPosition) {
                if(seasonSelectListener != null) {
                    // The listener runs before the indexes are updated, so it sees the old season
                    // index. After it, the page index returns to 0 for the new season, and the
                    // header is redrawn.
                    seasonSelectListener.onSeasonSelect(selectedPosition);
                }
                currentSeasonPosition = selectedPosition;
                currentPagePosition = 0;
                textView.setText(tvShowSeasonsList.get(selectedPosition).getName(mContext));
                notifyDataSetChanged();
            }
        });
        window.setOnDismissListener(() -> {

        });
        // Names are built in tvShowSeasonsList order, so a picker index maps straight to a season
        // index.
        List<String> seasonNames = new ArrayList<>();
        for(SetgetTvShowSeason season : tvShowSeasonsList){
            seasonNames.add(season.getName(mContext));
        }
        pickerLayout.setDataList(seasonNames);
        window.setBackgroundDrawable(new BitmapDrawable());
        Handler handler = new Handler();
        Runnable runnable = () -> {
            // The gravity overload of showAsDropDown needs API 19. Older versions use an x offset
            // of label width minus popup width, which is 0 here because the popup was given the
            // label's width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.showAsDropDown(textView, 0, 0, Gravity.END);
            } else {
                window.showAsDropDown(textView,
                        textView.getWidth() - window.getWidth(), 0);
            }
        };
        // The popup is shown 100 ms later from the main thread's Handler rather than straight
        // away.
        handler.postDelayed(runnable,100);
    }

    /**
     * Same popup as the season picker, listing pagelist and starting at currentPagePosition.
     */
    public void showPopupListPageNumber(TextView  textView) {
        View inflatedView=((LayoutInflater)mContext. getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate
                (R.layout.new_spinner_list_items,null);
        PopupWindow window;
        window = new PopupWindow(mContext);
        window.setContentView(inflatedView);
        window.setWidth(textView.getWidth());
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        PickerLoopView pickerLayout = inflatedView.findViewById(R.id.picker_date);
        pickerLayout.includeAllPos = true;
        pickerLayout.setInitPosition(currentPagePosition);
        CardView cardSelect = inflatedView.findViewById(R.id.select_btn);
        cardSelect.setOnClickListener(view -> {
            window.dismiss();
            int selectedPosition = pickerLayout.getSelectedItemPosition();
            // Unlike the season picker, the page index is updated before the listener runs, and
            // the season index is left unchanged.
            if(selectedPosition != currentPagePosition) {
                currentPagePosition = selectedPosition;
                if(seasonSelectListener != null)
                    seasonSelectListener.onPageSelect(selectedPosition);
                notifyDataSetChanged();
            }
        });
        window.setOnDismissListener(() -> {

        });

        pickerLayout.setDataList(pagelist);
        window.setBackgroundDrawable(new BitmapDrawable());
        Handler handler = new Handler();
        Runnable runnable = () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.showAsDropDown(textView, 0, 0, Gravity.END);
            } else {
                window.showAsDropDown(textView,
                        textView.getWidth() - window.getWidth(), 0);
            }
        };
        handler.postDelayed(runnable,100);
    }

    /**
     * Replaces the contents of the adapter's own list without refreshing; the caller must call
     * notifyDataSetChanged and, if needed, setViews afterwards.
     */
    public void setTvShowList(ArrayList<SetgetVodTvShowVideoPlay> arrayList){
        list.clear();
        list.addAll(arrayList);
    }
    /**
     * Replaces the seasons without refreshing, so season indexes already held may now point at
     * other entries or past the end.
     */
    public void setSeasonList(ArrayList<SetgetTvShowSeason> arrayList){
        tvShowSeasonsList.clear();
        tvShowSeasonsList.addAll(arrayList);
    }
    public void setPageList(ArrayList<String> arrayList){
        // A null argument is ignored and the previous pages are kept.
        if (arrayList != null) {
            pagelist.clear();
            pagelist.addAll(arrayList);
        }
    }

    /**
     * Updates the favorite flag and redraws, so the header star changes at once.
     */
    public void setFav(String isFav){
        this.tvFav=isFav;
        notifyDataSetChanged();
    }

    /**
     * Sets both picker indexes together and redraws; getView checks each against its list before
     * reading it for the labels.
     */
    public void setSeasPagePos(int seasP, int pageP){
        this.currentSeasonPosition=seasP;
        this.currentPagePosition=pageP;
        notifyDataSetChanged();
    }
}
