/*
 * Binds the dated airings under one channel in the recordings search. Each row shows a show image,
 * a day label with the date reordered to day-month-year, the start time and the show name with the
 * search keyword highlighted. The constructor builds one SettingManager from the context, and
 * onBindViewHolder consults its isHeb flag per row to pick the label form. changeDateformat and
 * highlightMatches are helpers called only from onBindViewHolder, and the keyword comes from
 * NewSearchFragment's static field at bind time.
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
import android.widget.ImageView;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.models.SetgetSearchRecordDatesDetails;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRecordChildRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecordChildRecyclerViewAdapter.ViewHolder> {

    /**
     * Caller-owned list of airings, held by reference; each position indexes straight into it.
     */
    private ArrayList<SetgetSearchRecordDatesDetails> list;
    private Context context;
    /**
     * Created once per adapter and reused for every bind instead of being rebuilt for each row.
     */
    SettingManager settingManager;

    public class ViewHolder extends  RecyclerView.ViewHolder
    {
        public ImageView imageRecordSearchEachChannel;
        public TextView  dateDayRecordSearchEachChannel, timeRecordSearchEachChannel, epgnameRecordSearchEachChannel;


        /**
         * Resolves the row's child views once when the holder is created.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageRecordSearchEachChannel = itemView.findViewById(R.id.image_record_search_each_channel);
            dateDayRecordSearchEachChannel = itemView.findViewById(R.id.date_day_record_search_each_channel);
            timeRecordSearchEachChannel = itemView.findViewById(R.id.time_record_search_each_channel);
            epgnameRecordSearchEachChannel= itemView.findViewById(R.id.epgname_record_search_each_channel);
        }
    }

    public SearchRecordChildRecyclerViewAdapter(ArrayList<SetgetSearchRecordDatesDetails> list, Context context)
    {
        this.list =  list;
        this.context =   context;
        settingManager = new SettingManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.child_record_search_each_channel, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

//for record
        ImageCacheUtil.with(context).load(Uri.encode("http:"+ list.get(position).getShowpic(), ":/=&?")).resize(200,200).placeholder(R.drawable.channel_placeholder).into(holder.imageRecordSearchEachChannel);
        // When isHeb is true, a fixed Hebrew word is placed before the day name; otherwise the
        // label is just the day name and the date. The day name comes from Constant.dayByGivenDate
        // using the entry's wday value and the context.
        if (settingManager.isHeb())
        {
            holder.dateDayRecordSearchEachChannel.setText("יום "+ Constant.dayByGivenDate(list.get(position).getWday(), context)+" "+ changeDateformat(list.get(position).getDate()));
        }
        else
        {
            holder.dateDayRecordSearchEachChannel.setText(Constant.dayByGivenDate(list.get(position).getWday(), context)+" "+ changeDateformat(list.get(position).getDate()));
        }

        // Highlight offsets refer to the entry's name, which is the text set on the EPG-name view
        // below.
        SpannableString span=highlightMatches(NewSearchFragment.search_keyword,list.get(position).getName());

        // The start time is followed by a dash separator.
        holder.timeRecordSearchEachChannel.setText(list.get(position).getTime() + " - " );
        holder.epgnameRecordSearchEachChannel.setText(span);
        holder.epgnameRecordSearchEachChannel.setSelected(true);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Converts yyyy-MM-dd to dd-MM-yyyy; returns "" if the date can't be parsed
    public String changeDateformat(String date)
    {
        // Starts empty so that a parse failure returns "".
        String formated_date = "";
        // The variable is reused: first it parses the input pattern, then it is replaced by the
        // output formatter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse(String) reads from the beginning of the text and does not require the whole
            // string to be consumed, so trailing text after a valid date is ignored.
            Date simple_date1 = sdf.parse(date);
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            formated_date = sdf.format(simple_date1);
        } catch (ParseException e) {
            // On failure the result stays "", so the date label ends with the day name and a
            // trailing space.
            e.printStackTrace();
        }
        return formated_date;
    }

    // Highlights every occurrence of the search text in the original text
    public SpannableString highlightMatches(String search, String orginal){
        SpannableString spannableString=new SpannableString(orginal);
        Pattern pattern = Pattern.compile(Pattern.quote(search));
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
