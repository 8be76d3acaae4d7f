/*
 * Backs an ExpandableListView of a TV guide built from JSON. Each object in mValueList holds a
 * "channels" array, and the channels of all objects are laid end to end as the list's groups. Each
 * channel's "guide" array supplies its children, after a header row at child 0. getGroup and
 * getGroupIndex both walk mValueList, subtracting channel counts, to map a flat group position
 * back to its object. Group rows show the channel logo, its first three guide entries and, on an
 * object's first channel, the object's name; child rows show one entry and toggle a reminder
 * through ServerApi and ReminderService.
 */
package israel14.mobile.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import israel14.mobile.R;
import israel14.mobile.models.response.ReminderResponse;
import israel14.mobile.server.ServerApi;
import israel14.mobile.service.ReminderService;
import israel14.mobile.tools.CustomToast;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class GuideViewAdapter extends BaseExpandableListAdapter {
    Context mContext;
    ExpandableListView mListView;
    /**
     * Replaced whole by setValueList; group and child positions are recomputed from it on every
     * call, so no mapping is cached.
     */
    public ArrayList<JSONObject> mValueList;
    /**
     * Its isHeb flag decides which JSON name keys getName and getGroupView read.
     */
    private final SettingManager settings;
    private final Gson gson;
    /**
     * Supplies the "sid" value sent with every reminder add and delete request.
     */
    private final SharedPreferences logindetails;

    public GuideViewAdapter(Context context, ExpandableListView listView, ArrayList<JSONObject> valueList) {
        mContext = context;
        mListView = listView;
        mValueList = valueList;
        updateInfos();
        settings = new SettingManager(context);
        gson = new Gson(); 
        logindetails = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }

    public void setValueList(ArrayList<JSONObject> valueList) {
        mValueList = valueList;
        updateInfos();
    }

    public void updateInfos() {
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // Sums the lengths of every object's "channels" array; an object without that key adds
        // nothing. Example: channel counts 3 and 2 give 5 groups, positions 0 to 4.
        int count = 0;
        for (int i = 0; i < mValueList.size(); i++)
            try
            {
                count += mValueList.get(i).getJSONArray("channels").length();
            } catch(JSONException e)
            {
                e.printStackTrace();
            }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        // A channel without a "guide" array still reports 1 child, the header.
        JSONObject group = (JSONObject)getGroup(groupPosition);
        try
        {
            count = group.getJSONArray("guide").length();
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
        // one extra child for the header row
        count++;

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Walks the objects in order, subtracting each channel count until the position falls
        // inside one. With counts 3 and 2, position 4 becomes 1 after the first object and returns
        // the second object's channel 1. Positions past the total yield an empty JSONObject rather
        // than null.
        for (int i = 0; i < mValueList.size(); i++) {
            JSONArray array = new JSONArray();

            try {
                array = mValueList.get(i).getJSONArray("channels");
            } catch(JSONException e) {
                e.printStackTrace();
            }

            if (groupPosition < array.length()) {
                try {
                    return array.getJSONObject(groupPosition);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            } else {
                groupPosition -= array.length();
            }
        }
        return new JSONObject();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child 0 maps to guide index -1, whose lookup throws, so it yields an empty JSONObject;
        // so does any position past the guide's end, which getGroupView meets when a channel has
        // fewer than three entries.
        JSONObject group = (JSONObject)getGroup(groupPosition);
        try {
            // child 0 is the header, so guide entries are shifted by one
            return group.getJSONArray("guide").getJSONObject(childPosition - 1);
        } catch(JSONException e){
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false, so the list is not told they
        // are unique.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View cView,
                             ViewGroup parent) {
        // cView is ignored, so a new row and holder are built on every call.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.guide_group_item, null);
        GroupHolder holder = new GroupHolder();

        holder.txtRecentTime1 = view.findViewById(R.id.txtRecentTime1);
        holder.txtRecentTime2 = view.findViewById(R.id.txtRecentTime2);
        holder.txtRecentTime3 = view.findViewById(R.id.txtRecentTime3);
        holder.txtRecentTitle1 = view.findViewById(R.id.txtRecentTitle1);
        holder.txtRecentTitle2 = view.findViewById(R.id.txtRecentTitle2);
        holder.txtRecentTitle3 = view.findViewById(R.id.txtRecentTitle3);
        holder.txtGroupName = view.findViewById(R.id.txtGroupName);
        holder.imgExpand = view.findViewById(R.id.imgExpand);
        holder.imgLogo = view.findViewById(R.id.imgLogo);
        holder.itemSepartor = view.findViewById(R.id.group_item_separator);
        holder.imgExpand = view.findViewById(R.id.imgExpand);

        // Expanded state is read from the list at bind time; expand_collapse flips it and the list
        // redraws this row with the other arrow.
        if (mListView.isGroupExpanded(groupPosition)) {
            holder.itemSepartor.setVisibility(View.GONE);
            holder.imgExpand.setImageResource(R.drawable.collapse);
        } else {
            holder.itemSepartor.setVisibility(View.VISIBLE);
            holder.imgExpand.setImageResource(R.drawable.expand);
        }
        holder.imgExpand.setOnClickListener(v -> {expand_collapse(groupPosition);});
        holder.imgLogo.setOnClickListener(v -> {expand_collapse(groupPosition);});

        String name = null;

        JSONObject groupObject = (JSONObject)getGroup(groupPosition);
        try
        {
            // Uri.encode keeps the characters in its second argument, so the URL's scheme, slashes
            // and query marks survive while other characters, such as spaces in the image name,
            // are percent-encoded. A missing "image" key skips loading and leaves the logo as the
            // layout defines it.
            ImageCacheUtil.with(mContext)
                    .load(Uri.encode(Constant.BASE_URL_IMAGE + groupObject.getString("image"), ":/=&?"))
                    .resize(200, 200)
                    .cacheUsage(false, true)
                    .placeholder(R.drawable.channel_placeholder)
                    .into(holder.imgLogo);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        holder.txtGroupName.setPaintFlags(holder.txtGroupName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        holder.txtGroupName.setVisibility(View.GONE);

        // the group name is shown only on the first channel of each group
        int index = getGroupIndex(groupPosition);
        // getGroupIndex returns an object index only when this position is an object's first
        // channel, and mValueList.size() otherwise.
        if (index != mValueList.size()) {
            holder.txtGroupName.setVisibility(View.VISIBLE);

            // Hebrew reads "gname"; otherwise "egname" is tried first, then "gname", then an empty
            // string.
            if (settings.isHeb()) {
                try {
                    name = mValueList.get(index).getString("gname");
                } catch (JSONException e) {
                    e.printStackTrace();
                    name = "";
                }
            } else {
                try {
                    name = mValueList.get(index).getString("egname");
                } catch (JSONException e1) {
                    try {
                        name = mValueList.get(index).getString("gname");
                    } catch(JSONException e) {
                        e.printStackTrace();
                        name = "";
                    }
                }
            }
            holder.txtGroupName.setText(name);
        }

        try {
            String time, title;
            // Children 1 to 3 are the first three guide entries. If one is missing, getChild
            // returns an empty object, its "rdatetime" lookup throws, and that row and any later
            // rows keep the layout's text.
            JSONObject channel = (JSONObject)getChild(groupPosition, 1);

            title = getName(channel);
            time = Constant.getUnixTime(channel.getString("rdatetime"));
            holder.txtRecentTime1.setText(time);
            holder.txtRecentTitle1.setText(title);

            channel = (JSONObject)getChild(groupPosition, 2);

            title = getName(channel);
            time = Constant.getUnixTime(channel.getString("rdatetime"));
            holder.txtRecentTime2.setText(time);
            holder.txtRecentTitle2.setText(title);

            channel = (JSONObject)getChild(groupPosition, 3);

            title = getName(channel);
            time = Constant.getUnixTime(channel.getString("rdatetime"));
            holder.txtRecentTime3.setText(time);
            holder.txtRecentTitle3.setText(title);

        } catch(JSONException e) {
            e.printStackTrace();
        }

        // Setting even a null listener marks the row clickable, so the row consumes taps on itself
        // instead of the list expanding the group; toggling goes through the arrow and logo
        // listeners.
        view.setOnClickListener(null);

        return view;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View cView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;

        // Child 0 is the header row, naming the channel and showing the date from its "show"
        // object's "rdate".
        if (childPosition == 0) {
            final JSONObject groupObject = (JSONObject)getGroup(groupPosition);

            view = inflater.inflate(R.layout.guide_detail_header, null);
            final ChildHeaderHolder holder = new ChildHeaderHolder();
            holder.txtChannelName = view.findViewById(R.id.txtChannelName);
            holder.txtCurDate = view.findViewById(R.id.txtCurDate);

            try
            {
                holder.txtChannelName.setText(getName(groupObject));
                holder.txtCurDate.setText(Constant.getDatesWithDaysName(mContext, groupObject.getJSONObject("show").getString("rdate")));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } else {
            view = inflater.inflate(R.layout.guide_detail_item, null);
            ChildHolder holder = new ChildHolder();

            holder.txtTime = view.findViewById(R.id.txtTime);
            holder.txtTitle = view.findViewById(R.id.txtTitle);
            holder.txtDescription = view.findViewById(R.id.txtDescription);
            holder.itemSeparator = view.findViewById(R.id.child_item_separator);
            holder.alarmIcon = view.findViewById(R.id.alarm_icon);

            holder.txtTime.setTextColor(Color.WHITE);
            holder.txtTitle.setTextColor(Color.WHITE);

            // The first guide entry is drawn in the guide red colour; every other entry keeps the
            // white set just above, which matters because rows are rebuilt on each call.
            if (childPosition == 1) {
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.guide_red_color));
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.guide_red_color));
            }

            // Only the last child shows the separator. With 4 guide entries there are 5 children,
            // so it appears on child 4.
            if(childPosition == getChildrenCount(groupPosition) - 1) {
                holder.itemSeparator.setVisibility(View.VISIBLE);
            } else
                holder.itemSeparator.setVisibility(View.GONE);

            String rawDateTimeString = "";
            String channelId = null;

            // A missing key stops filling at that point, so channelId may stay null and
            // rawDateTimeString empty.
            try {
                JSONObject channelObject = (JSONObject)getChild(groupPosition, childPosition);
                String time = Constant.getUnixTime(channelObject.getString("rdatetime"));
                rawDateTimeString = channelObject.getString("rdatetime");
                holder.txtTime.setText(time);
                holder.txtTitle.setText(getName(channelObject));
                holder.txtDescription.setText(channelObject.getString("description"));
                channelId = channelObject.getString("channel");
            } catch(JSONException e) {e.printStackTrace();}

            // "rdatetime" holds seconds since the epoch, as the later multiplication by 1000
            // shows; unparsable or empty text leaves startTime at 0.
            long l = 0;
            try{
                l = Long.parseLong(rawDateTimeString);
            }catch (Exception ignored){}
            final long startTime = l;

            // The tint shows whether ReminderService already holds a reminder for this channel and
            // start time; both branches set the same static drawable.
            if(ReminderService.exist(channelId, startTime)){
                holder.alarmIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.sky_blue));
                holder.alarmIcon.setImageResource(R.drawable.alarm_gif);
            }else {
                holder.alarmIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.gray));
                holder.alarmIcon.setImageResource(R.drawable.alarm_gif);
            }

            final String channelIdFinal = channelId;
            view.setOnClickListener(v -> {
                final JSONObject child = (JSONObject)getChild(groupPosition, childPosition);
                // Example for the check below: a start of 1,000,000 s is 1,000,000,000 ms, and
                // minus 180,000 ms gives 999,820,000, so taps are refused once now passes that. A
                // startTime of 0 is always refused.
                long  now = new Date().getTime();
                // reminders can't be toggled within 3 minutes of the start time
                if(new Date(startTime * 1000L).getTime() - 3 * 60 * 1000 < now){
                    Toast.makeText(mContext, mContext.getString(R.string.show_already_started), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A tap toggles the reminder: an existing one is deleted on the server, otherwise
                // one is added. Local ReminderService state and the icon change only inside the
                // response callbacks.
                if(ReminderService.exist(channelIdFinal, startTime)){
                    ServerApi.Reminder.deleteReminder(mContext, true,
                        logindetails.getString("sid", ""),
                        channelIdFinal, String.valueOf(startTime),
                        response -> {
                            // Runs for whatever response reaches the callback: the icon turns gray
                            // and the local entry is removed without the response being inspected.
                            holder.alarmIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.gray));
                            holder.alarmIcon.setImageResource(R.drawable.alarm_gif);

                            ReminderService.deleteItem(channelIdFinal, startTime);
                            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.deleted_reminder), Toast.LENGTH_SHORT).show();
                        });

                }else {
                    ServerApi.Reminder.addReminder(mContext,
                      logindetails.getString("sid", ""),
                      channelIdFinal, String.valueOf(startTime),
                      response -> {
                          // A parse failure leaves addRes null, and then nothing changes locally
                          // apart from the log line.
                          Gson gson1 = new Gson();
                          Type type = new TypeToken<ReminderResponse.Add>(){}.getType();

                          ReminderResponse.Add addRes = null;
                          try {
                              addRes = gson1.fromJson(response, type);
                          } catch (JsonParseException e) {
                              e.printStackTrace();
                          }
                          // Only error 0 counts as success: the returned reminder is stored and
                          // channel info reloaded. The icon plays the animated alarm through
                          // Glide, and 2 seconds later the main thread restores the static
                          // drawable.
                          if(addRes != null && addRes.error == 0){
                              CustomToast.addedReminder(mContext);
                              ReminderService.addItem(addRes.result);
                              ReminderService.getReminderService().preloadChannelsInfo();
                              holder.alarmIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.sky_blue));
                              Glide.with(mContext).load(R.raw.alarm_gif).into(holder.alarmIcon);
                              new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                  if(holder.alarmIcon != null) holder.alarmIcon.setImageResource(R.drawable.alarm_gif);
                              }, 2000);
                          }
                          Log.i("devoloTest", "add reminder: " + response);
                      });
                }
            });
        }
        return view;
    }

    private String getName(JSONObject channel) {
        // Same language rule as the group name: Hebrew reads "name"; otherwise "ename" is tried,
        // then "name". Any failure ends in an empty string.
        if (settings.isHeb()) {
            try {
                return channel.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return channel.getString("ename");
            } catch (JSONException e1) {
                try {
                    return channel.getString("name");
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Called from the arrow and logo listeners of a group row.
     */
    private void expand_collapse(int groupPosition) {
        if (mListView.isGroupExpanded(groupPosition)) {
            mListView.collapseGroup(groupPosition);
        } else {
            mListView.expandGroup(groupPosition);
        }
    }

    private int getGroupIndex(int groupPosition) {
        // Subtracts channel counts like getGroup, but returns an index only when the position
        // lands exactly on 0. With counts 3 and 2, position 3 reaches 0 at index 1 and returns 1.
        // Position 1 becomes -2 and returns mValueList.size() on the next pass. Position 4 runs
        // out of objects at -1 and also returns the size.
        for (int i = 0; i < mValueList.size(); i++) {
            if (groupPosition == 0) return i;

            try {
                if (groupPosition < 0) return mValueList.size();
                groupPosition -= mValueList.get(i).getJSONArray("channels").length();
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return mValueList.size();
    }

    /**
     * Holders only bundle the views found in a freshly inflated row; the adapter never attaches
     * them to the view for reuse.
     */
    public static class ChildHeaderHolder {
        public TextView txtChannelName;
        public TextView txtCurDate;
    }

    public static class ChildHolder {
        public TextView txtTime;
        public TextView txtTitle;
        public TextView txtDescription;
        public FrameLayout itemSeparator;
        public ImageView alarmIcon;
    }

    public static class GroupHolder {
        public TextView txtRecentTime1;
        public TextView txtRecentTime2;
        public TextView txtRecentTime3;
        public TextView txtRecentTitle1;
        public TextView txtRecentTitle2;
        public TextView txtRecentTitle3;
        public TextView txtGroupName;
        public ImageView imgExpand;
        public FrameLayout itemSepartor;
        RoundedImageView imgLogo;
    }
}
