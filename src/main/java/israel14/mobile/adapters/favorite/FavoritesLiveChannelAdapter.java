/*
 * Binds favorite live channels and radio stations into RecyclerView rows, each with a logo, a
 * remove button and a clickable frame. Items whose isradio is "0" also show the running program's
 * name and a time range built from epg_time and epg_length. A row is drawn with the selector
 * background when ModifiedMainMenuActivity.livePlaying is set and AllChannelsFragment.channel_id
 * equals the row's sub-channel id. Both of those are static state owned by other classes, so the
 * adapter must be rebound to reflect playback changes. Taps go to the OnLiveClickListener.
 */
package israel14.mobile.adapters.favorite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class FavoritesLiveChannelAdapter extends RecyclerView.Adapter<FavoritesLiveChannelAdapter.ViewHolder> {

    private OnLiveClickListener clickListener;

    private Activity activity;

    /**
     * Rows indexed by adapter position. The constructor stores the caller's reference, so changes
     * to the list need a notify call.
     */
    private ArrayList<SetgetSubchannels> list;
    private Context context;

    public FavoritesLiveChannelAdapter(ArrayList<SetgetSubchannels> list, Context context, OnLiveClickListener clickListener) {
        this.list = list;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public FavoritesLiveChannelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_activity_favorites_live_channels, parent, false);
        return new FavoritesLiveChannelAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FavoritesLiveChannelAdapter.ViewHolder holder, int position) {

        new RoundedTransformationBuilder()
                .borderColor(R.color.colorPrimary)
                .borderWidthDp(2)
                .cornerRadiusDp(20)
                .oval(false)
                .build();

        // The logo URL is Constant.BASE_URL_IMAGE plus the image path, percent-encoded while
        // keeping : / = & ?. It is decoded at 200x200, and channel_placeholder shows until the
        // image loads.
        ImageCacheUtil.with(context)
                .load(Uri.encode(Constant.BASE_URL_IMAGE + list.get(position).getImage(), ":/=&?"))
                .resize(200, 200)
                .placeholder(R.drawable.channel_placeholder)
                .into(holder.imageChildFavoritesLiveChannels);

        // The remove button is shown only for "active" items, in any letter case. Other rows hide
        // it with GONE.
        if (list.get(position).getIsactive().equalsIgnoreCase("active"))
            holder.linearLayoutCloseFavoritesLiveChannels.setVisibility(View.VISIBLE);
        else
            holder.linearLayoutCloseFavoritesLiveChannels.setVisibility(View.GONE);

        // The tag "live" identifies the kind of favorite; the id passed is the sub-channel id,
        // read from the list when the tap happens.
        holder.linearLayoutCloseFavoritesLiveChannels.setOnClickListener(v ->
                clickListener.onLiveRemove("live", list.get(position).getSub_channelsid()));

        // isLivestream is true when isradio equals "0", the same test that decides below whether
        // EPG text is shown.
        holder.totalLayoutFavoritesLiveChannels.setOnClickListener(v ->
                clickListener.onLiveClick(position, list.get(position).getIsactive().equalsIgnoreCase("active"), list.get(position).getIsradio().equalsIgnoreCase("0")));

        // Only items whose isradio is "0" get program details. All others hide the text block with
        // INVISIBLE, which keeps its space so row heights stay equal.
        if (list.get(position).getIsradio().equalsIgnoreCase("0")) {
            int addedSeconds = 0;
            String time = "";
            // epg_length is parsed as seconds and passed with the start time to
            // Constant.getTimeByAdding; its result is shown as the end of the range. If the length
            // is not an integer, the exception is only printed and time stays "". A start of
            // "20:00" then displays as "20:00 - ".
            try {
                addedSeconds = Integer.parseInt(list.get(position).getEpg_length());
                time = Constant.getTimeByAdding(addedSeconds, list.get(position).getEpg_time());
            } catch (NumberFormatException e) {
                System.out.println("--------position" + list.get(position).getEpg_length());
            }

            holder.showName.setText(list.get(position).getRunning_epg_name(context));
            holder.showTime.setText(list.get(position).getEpg_time() + " - " + time);
            holder.textChannel.setVisibility(View.VISIBLE);

        } else {
            holder.textChannel.setVisibility(View.INVISIBLE);
        }


        // Both branches set a background, which matters because recycled views would otherwise
        // keep the highlight from a previous binding.
        if (ModifiedMainMenuActivity.livePlaying && AllChannelsFragment.channel_id.equals(list.get(position).getSub_channelsid())) {
            holder.totalLayoutFavoritesLiveChannels.setBackgroundResource(R.drawable.selector);
        } else {
            holder.totalLayoutFavoritesLiveChannels.setBackgroundColor(Color.TRANSPARENT);
        }


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout so each bind avoids findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageChildFavoritesLiveChannels;
        public FrameLayout totalLayoutFavoritesLiveChannels;
        public LinearLayout linearLayoutCloseFavoritesLiveChannels, textChannel;
        public TextView showTime, showName;


        public ViewHolder(View itemView) {
            super(itemView);

            imageChildFavoritesLiveChannels = itemView.findViewById(R.id.image_child_favorites_live_channles);
            totalLayoutFavoritesLiveChannels = itemView.findViewById(R.id.total_layout_favorites_live_channles);
            linearLayoutCloseFavoritesLiveChannels = itemView.findViewById(R.id.linearlayout_close_favorites_livechannels);
            textChannel = itemView.findViewById(R.id.text_channel);
            showTime = itemView.findViewById(R.id.show_time);
            showName = itemView.findViewById(R.id.show_name);

        }
    }

    /**
     * isEnable reports whether the item is "active". isLivestream reports whether isradio is "0".
     * onLiveRemove receives the tag "live" and the sub-channel id.
     */
    public interface OnLiveClickListener {
        void onLiveClick(int pos, boolean isEnable, boolean isLivestream);

        void onLiveRemove(String type, String id);
    }

}
