/*
 * Binds the per-channel groups of the recordings search. Each row shows the channel logo, a
 * results count equal to the size of that channel's details list, and a selection background when
 * the entry's isselected string is "true". Selection state lives in the data objects themselves,
 * so code that changes it must update the list entries and notify the adapter for the highlight to
 * move. onCreateViewHolder inflates a row and onBindViewHolder fills it per position.
 */
package israel14.mobile.adapters.search;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import israel14.mobile.R;
import israel14.mobile.models.SetgetSearchRecordDates;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class SearchRecordRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecordRecyclerViewAdapter.ViewHolder> {

    /**
     * Caller-owned group list, held by reference; each entry also carries the details list whose
     * size is shown as the count.
     */
    private ArrayList<SetgetSearchRecordDates> list;
    /**
     * Used to load the selector drawable and for the image loader.
     */
    private Context context;

    public class ViewHolder extends  RecyclerView.ViewHolder
    {
        public RoundedImageView imageChildNewSearchRecord;
        public TextView childNewSearchRecordResult;
        public FrameLayout totalLayoutChildNewSearchRecyclerview;


        /**
         * Caches the logo, the count text and the outer frame whose background marks selection.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageChildNewSearchRecord = itemView.findViewById(R.id.image_child_new_search_record);
            childNewSearchRecordResult = itemView.findViewById(R.id.child_new_search_record_result);
            totalLayoutChildNewSearchRecyclerview= itemView.findViewById(R.id.total_layout_child_new_search_recyclerview);

        }
    }

    public SearchRecordRecyclerViewAdapter(ArrayList<SetgetSearchRecordDates> list, Context context)
    {
        this.list =  list;
        this.context =   context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.child_new_search_record, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The comparison ignores case, so "TRUE" also selects; any other value, including
        // null-free text such as "false", clears the highlight.
        if (list.get(position).getIsselected().equalsIgnoreCase("true")){
            holder.totalLayoutChildNewSearchRecyclerview.setBackground(context.getResources().getDrawable(R.drawable.selector));
        }
        else {

            // Both branches set a background because holders are recycled; without this, a reused
            // row would keep a previous row's selection.
            holder.totalLayoutChildNewSearchRecyclerview.setBackgroundColor(Color.TRANSPARENT);
        }


        // A fixed Hebrew prefix followed by the number of detail entries; for example, a channel
        // with 4 airings shows the prefix and "4". The details getter must return a list, not
        // null, for size() to work.
        holder.childNewSearchRecordResult.setText("תוצאות: "+list.get(position).getSetgetSearchRecordDatesDetailsArrayList().size());

//channel logo
        ImageCacheUtil.with(context).load(Uri.encode(Constant.BASE_URL_IMAGE+list.get(position).getChannel_logo(), ":/=&?")).resize(200,200).placeholder(R.drawable.channel_placeholder).into(holder.imageChildNewSearchRecord);
    }

    @Override
    public int getItemCount() {
        // One row per channel group in the caller's list.
        return list.size();
    }
}
