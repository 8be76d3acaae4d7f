/*
 * Shows one category's radio subchannels as image tiles and turns a tap into playback. Tapping the
 * channel that is already playing only calls the activity's openTempFloat. Any other tap that
 * passes a 500 ms debounce stores the channel's id, name and icon in AllChannelsFragment's static
 * fields and closes the floating player if it is open. It then replaces floating_frame_area with a
 * ModifiedLiveChannelsFragment whose radio flag is true. The same static channel id, together with
 * the activity's livePlaying flag, decides which tile is highlighted.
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
 * this class handles the clicklistener for AllChannel menu for radio type
 * this class will display list of radio channels
 */

public class AllChannelRadioRecyclerViewAdapter extends RecyclerView.Adapter
        <AllChannelRadioRecyclerViewAdapter.ViewHolder> {

    // handler to prevent over clicking
    private long mLastClickTime = System.currentTimeMillis();
    // a constant for the time interval
    private static final long CLICK_TIME_INTERVAL = 500;
    /**
     * Subchannels shown by this adapter, passed in by the caller. Adapter positions index straight
     * into it.
     */
    private ArrayList<SetgetSubchannels> list = null;
    private ModifiedMainMenuActivity context = null;

    /*
         * here in this constructor we are initializing the list
         */
    public AllChannelRadioRecyclerViewAdapter(ArrayList<SetgetSubchannels> list, ModifiedMainMenuActivity context) {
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
                .inflate(R.layout.child_activity_allchannels_radio_recyclerview_child, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions.
        return position;
    }

    /*
     * this method binds the list items to the view
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Uri.encode leaves the listed characters untouched, so the scheme, slashes and query
        // separators survive while other characters such as spaces are percent-encoded. The image
        // is resized to 200 by 200 and shows a placeholder until it loads.
        ImageCacheUtil.with(context).load(Uri.encode(Constant.BASE_URL_IMAGE + list.get(position).getImage(), ":/=&?"))
                .resize(200, 200)
                .placeholder(R.drawable.channel_placeholder)
                .into(viewHolder.imageRecyclerViewChild);

        viewHolder.total_layout_child_recyclerview_radio.setOnClickListener(view -> {
            Log.i("devoloTest", "ModifiedMainMenuActivity.livePlaying: " + ModifiedMainMenuActivity.livePlaying);
            Log.i("devoloTest", "AllChannelsFragment.channel_id: " + AllChannelsFragment.channel_id);
            Log.i("devoloTest", "list.get(position).getSub_channelsid(): " + list.get(position).getSub_channelsid());
            // When playback is live and this tile is already the stored channel, no new fragment
            // is opened and openTempFloat is called instead.
            if (ModifiedMainMenuActivity.livePlaying && AllChannelsFragment.channel_id.equals(list.get(position).getSub_channelsid())) {
                context.openTempFloat();
            } else {
                // mis-clicking prevention, using threshold of CLICK_TIME_INTERVAL ms
                long now = System.currentTimeMillis();

                Log.i("devoloTest", "now: " + now);
                Log.i("devoloTest", "mLastClickTime: " + mLastClickTime);
                Log.i("devoloTest", "now - mLastClickTime  " + (now - mLastClickTime));
                // mLastClickTime starts at construction time, so taps within 500 ms of creation
                // are ignored as well. Example: last 10000, now 10300 gives 300, which is under
                // 500, so the tap returns. A tap at 10600 passes and becomes the new mark.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    Log.i("devoloTest", "CLICK_TIME_INTERVAL: ");
                    return;
                }
                mLastClickTime = now;

                // remember the selected channel's id
                AllChannelsFragment.channel_id = list.get(position).getSub_channelsid();
                // remember the selected channel's name
                AllChannelsFragment.channel_name = list.get(position).getName(context);
                // remember the selected channel's icon url
                AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + list.get(position).getImage();

                Constant.radio_flag = "false";

                // When floating, isCloseFloating is set before onBackPressed is called. Both
                // happen before the fragment transaction below.
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating = true;
                    context.onBackPressed();
                }

                // The tag pushed onto tagList matches the tag given to the replaced fragment.
                ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                ModifiedLiveChannelsFragment modifiedLiveChannelsFragment = new ModifiedLiveChannelsFragment();
                modifiedLiveChannelsFragment.setRadioFlag(true);
                FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.floating_frame_area, modifiedLiveChannelsFragment, "modifiedlivechannel");
                // Added to the back stack, so back navigation returns to the fragment that was in
                // floating_frame_area before.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        });

        // The highlight is set on every bind, and reset to transparent otherwise, so a previously
        // selected tile loses it once another channel is chosen and the list is rebound.
        if (ModifiedMainMenuActivity.livePlaying && AllChannelsFragment.channel_id.equals(list.get(position).getSub_channelsid())) {
            Log.i("DevoloNewTest", "channel_id:channel_id: " + list.get(position).getName(context));
            viewHolder.total_layout_child_recyclerview_radio.setBackgroundResource(R.drawable.selector);
        } else {
            viewHolder.total_layout_child_recyclerview_radio.setBackgroundColor(Color.TRANSPARENT);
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
        public LinearLayout total_layout_child_recyclerview_radio;
        public RelativeLayout relative_lay_radio;

        public ViewHolder(View view) {
            super(view);
            imageRecyclerViewChild = view.findViewById(R.id.image_recyclerview_radio_child);
            total_layout_child_recyclerview_radio = view.findViewById(R.id.total_layout_child_recyclerview_radio);
            this.relative_lay_radio = view.findViewById(R.id.relative_lay_radio);
        }
    }

}
