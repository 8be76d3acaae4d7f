/*
 * Shows one category's subchannels as tiles with a logo and, for non-radio channels, the running
 * programme name with its start and end time. Tapping the channel that is currently playing calls
 * openTempFloat. Other taps must pass a 500 ms debounce, then store the channel in
 * AllChannelsFragment's static fields and open a ModifiedLiveChannelsFragment in
 * floating_frame_area. The isradio value picks the mode: only "0" opens video with radio_flag
 * "false", and any other value opens radio with radio_flag "true". The stored channel id and
 * livePlaying also decide which tile is highlighted.
 */
package israel14.mobile.adapters.live;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

/**
 * this class handles the clicklistener for AllChannel menu for others
 * this class will display list of channels
 */

public class AllChannelRecyclerViewAdapter extends RecyclerView.Adapter<AllChannelRecyclerViewAdapter.ViewHolder> {

    /**
     * Subchannels shown by this adapter, passed in by the caller. Each position reads its entry
     * directly from it.
     */
    private ArrayList<SetgetSubchannels> list = null;
    // handler to prevent over clicking
    private long mLastClickTime = System.currentTimeMillis();
    // a constant for the time interval
    private static final long CLICK_TIME_INTERVAL = 500;
    private ModifiedMainMenuActivity context = null;

    /*
         * here in this constructor we are initializing the list
         */
    public AllChannelRecyclerViewAdapter(ArrayList<SetgetSubchannels> list, ModifiedMainMenuActivity context) {
        super();
        this.list = list;
        this.context = context;
    }

    /*
     * this method inflates the row layout from xml when needed
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.child_activity_allchannels_recyclerview_child, viewGroup, false);
        return new ViewHolder(itemView);
    }


    /*
     * this method binds the list items to the view
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Uri.encode keeps ":/=&?" as they are and encodes other characters. The logo is loaded at
        // 200 by 200 with a placeholder until it loads.
        ImageCacheUtil.with(context).load(Uri.encode(Constant.BASE_URL_IMAGE + list.get(i).getImage(), ":/=&?"))
                .resize(200, 200)
                .placeholder(R.drawable.channel_placeholder)
                .into(viewHolder.imageRecyclerViewChild);

        viewHolder.totalLayoutChildRecyclerView.setOnClickListener(view -> {
            // A tap on the tile of the live, already selected channel only calls openTempFloat and
            // skips the debounce.
            if (ModifiedMainMenuActivity.livePlaying && AllChannelsFragment.channel_id.equals(list.get(i).getSub_channelsid())) {
                context.openTempFloat();
            } else {
                // mis-clicking prevention, using threshold of CLICK_TIME_INTERVAL ms
                long now = System.currentTimeMillis();
                // Example: last click at 10000, tap at 10300 gives 300, which is below 500, so the
                // tap is dropped. mLastClickTime starts at construction, so early taps count as
                // well.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = now;

                // remember the selected channel's id
                AllChannelsFragment.channel_id = list.get(i).getSub_channelsid();

                // this condition checking if radio flag as 0 it will open live video player
                if (list.get(i).getIsradio().equalsIgnoreCase("0")) {
                    // remember the selected channel's name
                    AllChannelsFragment.channel_name = list.get(i).getName(context);
                    // remember the selected channel's icon url
                    AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + list.get(i).getImage();
                    // Video path: the static radio_flag becomes the string "false", and the new
                    // fragment is told setRadioFlag(false).
                    Constant.radio_flag = "false";

                    // An open floating player is flagged with isCloseFloating and closed through
                    // onBackPressed before the new fragment is committed.
                    if (ModifiedMainMenuActivity.isFloating) {
                        ModifiedMainMenuActivity.isCloseFloating = true;
                        context.onBackPressed();
                    }

                    // Tag pushed to tagList is the same tag the fragment is registered under in
                    // replace.
                    ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                    Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                    ModifiedLiveChannelsFragment modifiedLiveChannelsFragment = new ModifiedLiveChannelsFragment();
                    modifiedLiveChannelsFragment.setRadioFlag(false);
                    FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.floating_frame_area, modifiedLiveChannelsFragment, "modifiedlivechannel");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    // remember the selected channel's name
                    AllChannelsFragment.channel_name = list.get(i).getName(context);
                    // remember the selected channel's icon url
                    AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + list.get(i).getImage();
                    // Any isradio value other than "0", in any letter case, lands here, and both
                    // radio flags are set to true.
                    Constant.radio_flag = "true";

                    if (ModifiedMainMenuActivity.isFloating) {
                        ModifiedMainMenuActivity.isCloseFloating = true;
                        context.onBackPressed();
                    }

                    ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                    Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                    ModifiedLiveChannelsFragment modifiedLiveChannelsFragment = new ModifiedLiveChannelsFragment();
                    modifiedLiveChannelsFragment.setRadioFlag(true);
                    FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.floating_frame_area, modifiedLiveChannelsFragment, "modifiedlivechannel");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        // Programme text is filled only for video channels. Radio tiles hide textChannel with
        // INVISIBLE, which keeps its space in the layout.
        if (list.get(i).getIsradio().equalsIgnoreCase("0")) {

            String endtime = "";
            try {
                // End time comes from Constant.getTimeByAdding with the parsed epg_length and the
                // epg_time start. A non-numeric length throws NumberFormatException, which is
                // printed and leaves endtime empty, so the time line shows the start followed by a
                // dash.
                endtime = Constant.getTimeByAdding(Integer.parseInt(list.get(i).getEpg_length()), list.get(i).getEpg_time());
            } catch (NumberFormatException e) {
                System.out.println("--------position" + list.get(i).getEpg_length());
            }
            viewHolder.showName.setText(list.get(i).getRunning_epg_name(context));
            viewHolder.showTime.setText(list.get(i).getEpg_time() + " - " + endtime);

        } else {
            viewHolder.textChannel.setVisibility(View.INVISIBLE);
        }

        // The currently playing channel gets the selector background. Every other tile is reset to
        // transparent on each bind.
        if (ModifiedMainMenuActivity.livePlaying && AllChannelsFragment.channel_id.equals(list.get(i).getSub_channelsid())) {
            Log.i("DevoloNewTest", "channel_id:channel_id: " + list.get(i).getName(context));
            viewHolder.totalLayoutChildRecyclerView.setBackgroundResource(R.drawable.selector);
        } else {
            viewHolder.totalLayoutChildRecyclerView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /*
     * this method is giving the size of the list
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /*
     * Viewholder class to hold a view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageRecyclerViewChild;
        public LinearLayout totalLayoutChildRecyclerView;
        /**
         * Container for the programme name and time; it is made invisible on radio tiles.
         */
        public LinearLayout textChannel;
        public TextView showTime;
        public TextView showName;
        public RelativeLayout relativeLay;

        public ViewHolder(View view) {
            super(view);

            imageRecyclerViewChild = view.findViewById(R.id.image_recyclerview_child);
            totalLayoutChildRecyclerView = view.findViewById(R.id.total_layout_child_recyclerview);
            textChannel = view.findViewById(R.id.text_channel);
            showTime = view.findViewById(R.id.show_time);
            showName = view.findViewById(R.id.show_name);
            this.relativeLay = view.findViewById(R.id.relative_lay);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever rebound at the same
        // position.
        return position;
    }
}
