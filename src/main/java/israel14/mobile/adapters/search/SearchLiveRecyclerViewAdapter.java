/*
 * Binds live-channel search results to rows, each showing the channel image and, for entries whose
 * isradio value is "0" with a non-empty EPG name, the programme title with the search keyword
 * highlighted plus a start–end time range. The constructor keeps the caller's list by reference,
 * so getItemCount and binding read it directly and the owner must notify the adapter after
 * changing it. onCreateViewHolder inflates a row and caches its views in ViewHolder.
 * onBindViewHolder then fills them per position, reading the keyword from NewSearchFragment's
 * static field at the moment each row is bound.
 */
package israel14.mobile.adapters.search;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import israel14.mobile.R;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchLiveRecyclerViewAdapter extends RecyclerView.Adapter<SearchLiveRecyclerViewAdapter.ViewHolder> {

    /**
     * Caller-owned data, held by reference; each position passed to onBindViewHolder indexes
     * straight into it.
     */
    private ArrayList<SetgetSubchannels> list;
    /**
     * Used by the image loader and by highlightMatches to resolve the highlight colour.
     */
    private Context context;

    /**
     * Looks up the row's child views once when the row is created, so binding only has to set
     * their content.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder
    {
        public RoundedImageView imageChildNewSearchLive;
        public RelativeLayout linearLayoutNewSearchLiveTv;
        public TextView epgTitleChildNewSearchLive, timeChildNewSearchLive;
        public LinearLayout textChannel;

        public ViewHolder(View itemView) {
            super(itemView);
            imageChildNewSearchLive = itemView.findViewById(R.id.image_child_new_search_live);
            linearLayoutNewSearchLiveTv= itemView.findViewById(R.id.linear_layout_new_search_live_tv);
            epgTitleChildNewSearchLive= itemView.findViewById(R.id.epg_title_child_new_search_live);
            timeChildNewSearchLive= itemView.findViewById(R.id.time_child_new_search_live);
            textChannel= itemView.findViewById(R.id.text_channel);

        }
    }

    public SearchLiveRecyclerViewAdapter(ArrayList<SetgetSubchannels> list, Context context)
    {
        this.list =  list;
        this.context =   context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params are still applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.child_new_search_live_tv, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

//for live tv
        ImageCacheUtil.with(context).load(Uri.encode(Constant.BASE_URL_IMAGE+ list.get(position).getImage(), ":/=&?")).resize(200,200).placeholder(R.drawable.channel_placeholder).into(holder.imageChildNewSearchLive);

        // EPG info is shown only for TV channels, not radio
        if (list.get(position).getIsradio().equalsIgnoreCase("0"))
        {
            // Every branch below sets textChannel's visibility explicitly because holders are
            // recycled; a row reused from an entry that showed EPG text would otherwise keep the
            // old title.
            String epgText= list.get(position).getEpg_name();
            if (epgText.equalsIgnoreCase(""))
            {
                holder.textChannel.setVisibility(View.GONE);
            }
            else
            {
                // Stays empty if the duration is not a number, so the time line then reads only
                // the start time followed by " - ".
                String endTime ="";
                try {
                    // The duration string is parsed as an int and passed with the start time to
                    // Constant.getTimeByAdding to get the end time; a non-numeric duration skips
                    // this and only prints the raw value.
                    endTime = Constant.getTimeByAdding(Integer.parseInt(list.get(position).getDuration()), list.get(position).getTime());

                } catch (NumberFormatException e) {
                    System.out.println("--------position"+ list.get(position).getDuration());
                }
                // Highlights the keyword inside the EPG name, so the spans' offsets refer to that
                // same string.
                SpannableString span=highlightMatches(NewSearchFragment.search_keyword,list.get(position).getEpg_name());
                holder.textChannel.setVisibility(View.VISIBLE);
                holder.epgTitleChildNewSearchLive.setText(span);
                holder.epgTitleChildNewSearchLive.setSelected(true);
                holder.timeChildNewSearchLive.setText(list.get(position).getTime() + " - " + endTime);

            }
        }
        else
        {
            // Radio entries (any isradio value other than "0") never show the EPG block.
            holder.textChannel.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    // Highlights every occurrence of the search text in the original text
    public SpannableString highlightMatches(String search, String orginal) {
        SpannableString spannableString = new SpannableString(orginal);
        Pattern pattern = Pattern.compile(Pattern.quote(search));
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannableString;
    }
}
