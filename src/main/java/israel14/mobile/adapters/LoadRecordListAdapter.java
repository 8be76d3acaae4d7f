/*
 * Binds a list of SetgetLoadScheduleRecord items into rows that all use one layout. The row at
 * position 0 also shows a header with the channel name and logo, the favorite star, and the
 * details of the record at currentPosition. Every row shows its own record's title, start time,
 * duration, description, star rating, thumbnail and seen marker, plus either a playing label or a
 * play button. Tapping a thumbnail calls setViews, which stores that position, redraws the list so
 * the header shows that record, and asks onRecordResultDelegate to play it. Channel name, logo,
 * favorite flag and rdatetime are read from static fields of SearchRecordResultPlayFragment.
 */
package israel14.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;

import israel14.mobile.R;
import israel14.mobile.fragments.players.SearchRecordResultPlayFragment;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class LoadRecordListAdapter extends ArrayAdapter {

    /**
     * Index into list of the record whose details the header shows; it starts at 0 and is set by
     * setViews. Every bind of position 0 reads it, so it must stay a valid index into list.
     */
    public int currentPosition;
    /**
     * Callbacks for the host: the new star value as a string, a tap on the favorite area, and a
     * play request carrying the row position.
     */
    public interface OnRecordResultDelegate {
        void onRatingChange(String rating);
        void onFavoriteSelect();
        void onItemPlay(int position) ;
    }
    Context mContext;
    int resourceID;
    ArrayList<SetgetLoadScheduleRecord> list;
    /**
     * When null, the favorite and play callbacks are skipped.
     */
    public OnRecordResultDelegate onRecordResultDelegate;

    /**
     * Keeps the looked-up views of one inflated row so a recycled row needs no findViewById calls;
     * the second group of fields belongs to the header part of the same layout.
     */
    public static class ViewHolder {
        public TextView tvScheduleEpgTimeChildLoadRecordlist;
        public TextView tvScheduleEpgTitleChildLoadRecordList;
        public TextView tvScheduleEpgDurationChildLoadRecordList;
        public TextView tvScheduleEpgDescriptionChildLoadRecordList;
        public ImageView thumbnailImageChildLoadRecordList;
        public ImageView eyeImage;
        public RatingBar ratingBarDhildLoadRecordList;
        public LinearLayout totalViewChildLoadRecordList;
        public TextView textPlayChildLoadRecordlist;
        public ImageView playButtonChildLoadRecordlist;

        LinearLayout headerView;
        TextView channelNameSearchRecordResult;
        RoundedImageView channelIconSearchRecordResult;
        RatingBar ratingBaSearchRecordResult;
        TextView scheduleDateSearchRecordResult;
        TextView scheduleDaySearchRecordResult;
        TextView scheduleTimeSearchRecordResult;
        TextView epgDescriptionSearchRecordResult;
        TextView showtimeSearchRecordResult;
        TextView epgTitleSearchRecordResult;
        TextView genreSearchRecordResult;
        LinearLayout layoutFavoritesSearchRecordResult;
        ImageView favoritesSearchRecordResult;
        AppCompatSpinner spinnerDayOfRecordSearchRecordResult;
    }

    public LoadRecordListAdapter(Context context, int resource, ArrayList<SetgetLoadScheduleRecord> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.resourceID = resource;
        this.list = objects;
    }

    @Override
    public int getCount() {
        // The list is kept by reference from the constructor, so changes made to it show up after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the record, so callers must read the record from
        // the list themselves.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolder viewHolder = null;
        // A new row is inflated and all its views are looked up once and stored as its tag; a
        // recycled row gets the stored holder back from that tag.
        if (rowView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(resourceID, null);

            viewHolder = new ViewHolder();

            viewHolder.eyeImage = rowView.findViewById(R.id.eye_image);
            viewHolder.tvScheduleEpgTimeChildLoadRecordlist = rowView.findViewById(R.id.tv_schedule_epg_time_child_load_recordlist);
            viewHolder.tvScheduleEpgTitleChildLoadRecordList = rowView.findViewById(R.id.tv_schedule_epg_title_child_load_recordlist);
            viewHolder.tvScheduleEpgDurationChildLoadRecordList = rowView.findViewById(R.id.tv_schedule_epg_duration_child_load_recordlist);
            viewHolder.tvScheduleEpgDescriptionChildLoadRecordList = rowView.findViewById(R.id.tv_schedule_epg_description_child_load_recordlist);
            viewHolder.thumbnailImageChildLoadRecordList = rowView.findViewById(R.id.thumbnail_image_child_load_recordlist);
            viewHolder.ratingBarDhildLoadRecordList = rowView.findViewById(R.id.ratingBar_child_load_recordlist);
            viewHolder.totalViewChildLoadRecordList = rowView.findViewById(R.id.totalview_child_load_recordlist);
            viewHolder.textPlayChildLoadRecordlist = rowView.findViewById(R.id.text_play_child_load_recordlist);
            viewHolder.playButtonChildLoadRecordlist = rowView.findViewById(R.id.play_button_child_load_recordlist);
            viewHolder.headerView = rowView.findViewById(R.id.header_view);
            viewHolder.favoritesSearchRecordResult = rowView.findViewById(R.id.favorites_search_record_result);
            viewHolder.channelNameSearchRecordResult = rowView.findViewById(R.id.channelname_search_record_result);
            viewHolder.scheduleDateSearchRecordResult = rowView.findViewById(R.id.schedule_date_search_record_result);
            viewHolder.scheduleDaySearchRecordResult = rowView.findViewById(R.id.schedule_day_search_record_result);
            viewHolder.scheduleTimeSearchRecordResult = rowView.findViewById(R.id.schedule_time_search_record_result);
            viewHolder.epgDescriptionSearchRecordResult = rowView.findViewById(R.id.epg_description_search_record_result);
            viewHolder.showtimeSearchRecordResult = rowView.findViewById(R.id.showtime_search_record_result);
            viewHolder.epgTitleSearchRecordResult = rowView.findViewById(R.id.epg_title_search_record_result);
            viewHolder.genreSearchRecordResult = rowView.findViewById(R.id.genre_search_record_result);
            viewHolder.channelIconSearchRecordResult = rowView.findViewById(R.id.channel_icon_search_record_result);
            viewHolder.ratingBaSearchRecordResult = rowView.findViewById(R.id.ratingBar_search_record_result);
            viewHolder.spinnerDayOfRecordSearchRecordResult = rowView.findViewById(R.id.spinner_dayofrecord_search_record_result);
            viewHolder.layoutFavoritesSearchRecordResult = rowView.findViewById(R.id.layout_favorites_search_record_result);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }


        // Only position 0 shows the header, and every other row hides it, so a recycled first row
        // never carries the header to another position. The header listeners are set again on each
        // bind of position 0.
        if (pos == 0) {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.spinnerDayOfRecordSearchRecordResult.setVisibility(View.GONE);
            viewHolder.channelNameSearchRecordResult.setText("הקלטות - " + SearchRecordResultPlayFragment.channel_name);

            ImageCacheUtil.with(mContext).load(Constant.BASE_URL_IMAGE + SearchRecordResultPlayFragment.channel_logo).into(viewHolder.channelIconSearchRecordResult);

            final TextView descriptionView = viewHolder.epgDescriptionSearchRecordResult ;
            // Tapping the description toggles between 3 and 6 visible lines
            viewHolder.epgDescriptionSearchRecordResult.setOnClickListener(v -> {
                // getLineCount counts laid-out lines. Text longer than three lines under a
                // three-line limit reports 3, so a tap expands it to 6. Any other count, such as 6
                // after expanding or 1 for short text, sets the limit back to 3.
                final int lineCount = descriptionView.getLineCount();
                if (lineCount == 3) {
                    descriptionView.setMaxLines(6);
                } else {
                    descriptionView.setMaxLines(3);
                }
            });


            // "0" in any letter case shows the white star; any other value shows the yellow one.
            if(SearchRecordResultPlayFragment.is_infav.equalsIgnoreCase("0")){
                viewHolder.favoritesSearchRecordResult.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_white));
            }else{
                viewHolder.favoritesSearchRecordResult.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_yellow));
            }

            viewHolder.layoutFavoritesSearchRecordResult.setOnClickListener(v -> {
                if (onRecordResultDelegate != null) {
                    onRecordResultDelegate.onFavoriteSelect();
                }
            });

            viewHolder.ratingBaSearchRecordResult.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {

                // Only user drags are handled; the setRating call later in this bind also reaches
                // this listener with fromUser false. An empty rdatetime shows a toast instead of
                // reporting the rating.
                if (fromUser) {
                    if (SearchRecordResultPlayFragment.rdatetime.equalsIgnoreCase("")) {
                        Toast.makeText(mContext, "אנא בחר הקלטה תחילה", Toast.LENGTH_SHORT).show();

                    } else {

                        onRecordResultDelegate.onRatingChange(String.valueOf(ratingBar.getRating()));
                    }
                }

            });

            // The header fields come from the record at currentPosition, not from the record of
            // row 0.
            viewHolder.scheduleDateSearchRecordResult.setText(Constant.getUnixDate(list.get(currentPosition).getRdatetime()));
            viewHolder.scheduleDaySearchRecordResult.setText("יום " + Constant.dayByGivenDate(list.get(currentPosition).getWday(), getContext()));
            // The end time is worked out from the start time and lengthtime. lengthtime must be an
            // integer string and star a float string, or the parse calls here and below throw
            // NumberFormatException.
            String toDate = Constant.getTimeByAdding(Integer.parseInt(list.get(currentPosition).getLengthtime()), list.get(currentPosition).getTime());
            viewHolder.scheduleTimeSearchRecordResult.setText(list.get(currentPosition).getTime() + " - " + toDate);

            viewHolder.epgDescriptionSearchRecordResult.setText(list.get(currentPosition).getDescription());



            viewHolder.showtimeSearchRecordResult.setText(Constant.hourMinFormat(Integer.parseInt(list.get(currentPosition).getLengthtime())));
            viewHolder.epgTitleSearchRecordResult.setText(list.get(currentPosition).getName());
            viewHolder.genreSearchRecordResult.setText("ז'אנר: " + list.get(currentPosition).getGenre());
            viewHolder.ratingBaSearchRecordResult.setRating(Float.parseFloat(list.get(currentPosition).getStar()));


        } else {
            viewHolder.headerView.setVisibility(View.GONE);
        }
        SetgetLoadScheduleRecord currentEvent = list.get(pos);

        // The isplaying value is stored as the tag of both views and read back as a string below:
        // "true" in any letter case shows the playing label and hides the play button, and
        // anything else does the opposite.
        viewHolder.textPlayChildLoadRecordlist.setTag(currentEvent.getIsplaying());
        viewHolder.playButtonChildLoadRecordlist.setTag(currentEvent.getIsplaying());
        viewHolder.tvScheduleEpgTitleChildLoadRecordList.setText(currentEvent.getName());
        viewHolder.tvScheduleEpgTimeChildLoadRecordlist.setText(currentEvent.getTime());
        viewHolder.tvScheduleEpgDurationChildLoadRecordList.setText(Constant.hourMinFormat(Integer.parseInt(currentEvent.getLengthtime())));
        viewHolder.tvScheduleEpgDescriptionChildLoadRecordList.setText(currentEvent.getDescription());
        viewHolder.ratingBarDhildLoadRecordList.setRating(Float.parseFloat(currentEvent.getStar()));
        if (viewHolder.textPlayChildLoadRecordlist.getTag().toString().equalsIgnoreCase("true")) {
            viewHolder.textPlayChildLoadRecordlist.setVisibility(View.VISIBLE);
            viewHolder.textPlayChildLoadRecordlist.setText("מתנגן כעת");
            viewHolder.playButtonChildLoadRecordlist.setVisibility(View.GONE);
        } else {
            viewHolder.textPlayChildLoadRecordlist.setVisibility(View.GONE);
            viewHolder.playButtonChildLoadRecordlist.setVisibility(View.VISIBLE);
        }

        // showpic is prefixed with "http:", so a value starting with "//" becomes a full address;
        // the placeholder shows until the image loads.
        ImageCacheUtil.with(mContext).load("http:" + currentEvent.getShowpic()).placeholder(R.drawable.channel_placeholder).into(viewHolder.thumbnailImageChildLoadRecordList);



        // Each bind replaces the listener, so a recycled row always reports its current position.
        viewHolder.thumbnailImageChildLoadRecordList.setOnClickListener(v -> setViews(pos));

        if (currentEvent.isAlreadySeen()) {
            viewHolder.eyeImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.eyeImage.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * currentPosition is set before notifyDataSetChanged, so the redraw of row 0 already shows the
     * chosen record in the header. The delegate is told afterwards, only if it is set.
     */
    public void setViews(int position) {

        currentPosition = position;
        notifyDataSetChanged();
        if (onRecordResultDelegate != null) {
            onRecordResultDelegate.onItemPlay(position);
        }

    }
}
