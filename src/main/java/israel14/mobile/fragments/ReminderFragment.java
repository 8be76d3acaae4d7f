/*
 * Shows the user's program reminders in a list and lets each one be deleted after a confirmation
 * dialog. The list data lives in ReminderService. The fragment builds a ReminderAdapter over
 * ReminderService.getItems() and registers that adapter with the service. It unregisters the
 * adapter in onPause and registers it again in onResume, so the service reaches it only while the
 * screen is resumed. A delete goes first to ServerApi.Reminder.deleteReminder, and its callback
 * then removes the item from the service and refreshes the adapter. The back, home and search
 * buttons hand navigation to the host ModifiedMainMenuActivity.
 */
package israel14.mobile.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.models.ReminderObject;
import israel14.mobile.server.ServerApi;
import israel14.mobile.service.ReminderService;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ReminderFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {


    //Buttons
    LinearLayout backButtonActivityGuides;
    LinearLayout homeButtonActivityGuides;
    LinearLayout searchButtonGuides;
    View viewLastSelectedGuide;

    private ListView listViewGuides;
    private ReminderAdapter reminderAdapter;
    private SharedPreferences loginDetails;
    private TextView noItem;


    private SettingManager settings;


    public ReminderFragment() {

        viewLastSelectedGuide = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SettingManager is created once here and read in each delete dialog's show listener
        // to pick the text direction.
        settings = new SettingManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.reminder_fragmet, container, false);

        //set the rootview not clickable
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        noItem = rootView.findViewById(R.id.no_item);

        listViewGuides = rootView.findViewById(R.id.reminder_list);
        listViewGuides.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The "sid" stored in these preferences is sent with each delete request; a missing value
        // is sent as an empty string.
        loginDetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        backButtonActivityGuides = rootView.findViewById(R.id.back_button_activity_guides);
        homeButtonActivityGuides = rootView.findViewById(R.id.home_button_activity_guides);
        searchButtonGuides = rootView.findViewById(R.id.search_button_guides);


        backButtonActivityGuides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        homeButtonActivityGuides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainMenuActivity().homeBtn();
            }
        });
        searchButtonGuides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainMenuActivity().addFragment(new NewSearchFragment(), "search");
            }
        });

        reminderAdapter = new ReminderAdapter(getActivity(), ReminderService.getItems(), R.layout.reminder_item);

        // The adapter is registered here and again in each onResume, and onPause clears it, so the
        // service refreshes the list only while this fragment is in the foreground.
        ReminderService.getReminderService().setReminderAdapter(reminderAdapter);

        listViewGuides.setAdapter(reminderAdapter);

        listViewGuides.setOnItemClickListener( (adapterView, view, i, l) -> {

            // Refreshing first swaps in the service's latest list, and the size check below then
            // drops a tap whose index is no longer in it; for example, a tap on row 5 of a list
            // that has shrunk to 3 items opens no dialog.
            reminderAdapter.notifyDataSetChanged();
            if(ReminderService.getItems() != null && ReminderService.getItems().size()>i){

                ReminderObject reminderObject = ReminderService.getItems().get(i);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.Theme_Sphinx));
                builder.setTitle(getString(R.string.delete_reminder));
                builder.setIcon(android.R.drawable.ic_menu_delete);

                builder.setMessage(getString(R.string.sure_delete_reminder));
                // OK sends the delete to the server with the reminder's channel and rdatetime as
                // strings. Only the callback changes local state, so the row stays in the list
                // until that callback runs.
                builder.setPositiveButton(R.string.ok, (dialogInterface, i1) -> ServerApi.Reminder.deleteReminder(getContext(), true, loginDetails.getString("sid", ""), String.valueOf(reminderObject.channel), String.valueOf(reminderObject.rdatetime), result -> {

                    ReminderService.deleteItem(String.valueOf(reminderObject.channel), reminderObject.rdatetime);

                    reminderAdapter.notifyDataSetChanged();

                    listViewGuides.requestFocus();

                    // After the removal the selection moves to a neighbour: position 0 moves to 1,
                    // and any other position p moves to p - 1, never below 0. For example, 3
                    // becomes 2, and -1 (no selection) becomes 0.
                    if(listViewGuides.getSelectedItemPosition() == 0) {
                        listViewGuides.setSelection(Math.max(listViewGuides.getSelectedItemPosition() + 1, 0));
                    } else{

                        listViewGuides.setSelection(Math.max(listViewGuides.getSelectedItemPosition() -1 , 0));
                    }




                }));
                builder.setNegativeButton(R.string.cancel, null);

                AlertDialog dialog = builder.create();
                // The direction is applied when the dialog is shown, so it follows the language
                // setting at that moment: right-to-left for Hebrew, left-to-right otherwise.
                dialog.setOnShowListener((DialogInterface arg0) ->
                {

                    if (settings.isHeb()) {
                        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                    } else {
                        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                    }

                });
                dialog.show();
            }

        });



        return rootView;
    }

    /**
     * This assumes the host activity is a ModifiedMainMenuActivity; any other host makes the cast
     * throw ClassCastException when the home or search button is pressed.
     */
    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }



    /**
     * It is an inner class so it can toggle the fragment's noItem label, and it shows whichever
     * list it holds, which notifyDataSetChanged replaces with ReminderService's current one.
     */
    public class ReminderAdapter extends BaseAdapter {
        private List<ReminderObject> reminderObjects;
        private Context context;
        private int childLayoutId;
        private final SimpleDateFormat formatter;


        public ReminderAdapter(Context context, List<ReminderObject> objects, int childLayoutId) {
            this.context = context;
            reminderObjects = objects;
            this.childLayoutId = childLayoutId;
            // This is a 24-hour hours-and-minutes formatter fixed to the Asia/Jerusalem zone,
            // whatever the device's own zone is.
            formatter =  new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));



        }

        @Override
        public int getCount() {
            // Each count query also shows the empty-state label when the list is empty and hides
            // it otherwise, so the label tracks the list whenever the ListView re-reads it.
            if(reminderObjects.size() == 0) {
                noItem.setVisibility(View.VISIBLE);
            } else
                noItem.setVisibility(View.GONE);

            return reminderObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return reminderObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when an earlier reminder is deleted.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {

            // The service's list is replaced when the reminders are loaded again, e.g. on return
            // to the app, so the adapter takes the current one.
            reminderObjects = ReminderService.getItems();
            if(getCount() == 0) {
                noItem.setVisibility(View.VISIBLE);
            } else
                noItem.setVisibility(View.GONE);

            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // In the holder pattern, a new row inflates the layout once and keeps its looked-up
            // views in the tag, while a recycled row reuses them. Each field below is set again
            // because a recycled row may have shown another reminder.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.reminder_item, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReminderObject reminderObject = reminderObjects.get(position);

            String time = Constant.getUnixTime(reminderObject.rdatetime);

            if(reminderObject.show != null) {

                holder.showName.setText(reminderObject.show.name);
                holder.showDescription.setText(reminderObject.show.description);

                // With show data, the time reads as a range: the start comes from rdatetime and
                // the end from adding the show's lengthtime to that start, joined by " - ".
                String timeWithLength = time + " - "+Constant.getIsraelTimeByAdding(reminderObject.show.lengthtime, time );

                holder.txtGuideTime.setText(timeWithLength);
            } else {
                holder.showName.setText(getContext().getString(R.string.no_info));
                holder.showDescription.setText(getContext().getString(R.string.no_info));

                holder.txtGuideTime.setText(time);

            }
            if(reminderObject.channelObject != null) {

                holder.channelName.setText(reminderObject.channelObject.getChannelName(getContext()));


                // The logo address is a fixed host prefix plus the channel's image path, with the
                // placeholder shown while it loads.
                ImageCacheUtil.with(getContext())
                        .load("http://images.example" + reminderObject.channelObject.image)
                        .placeholder(R.drawable.channel_placeholder)
                        .into(holder.roundedImage);
            } else {

                // The placeholder is set explicitly so that a recycled row does not keep another
                // channel's logo.
                holder.roundedImage.setImageResource(R.drawable.channel_placeholder);

            }

                holder.clockIcon.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));


            return convertView;
        }



        /**
         * Holds the row's views, found once in the constructor, so that getView avoids repeated
         * findViewById calls.
         */
        public class ViewHolder {


            public TextView txtGuideTime;
            public TextView channelName;
            public TextView showName;
            public TextView showDescription;
            public ImageView clockIcon;
            private ImageView roundedImage;



            public ViewHolder(View convertView) {
                txtGuideTime = convertView.findViewById(R.id.guidepage_guidelist_item_text_guide_time);

                channelName = convertView.findViewById(R.id.channel_name);
                showName = convertView.findViewById(R.id.show_name);
                showDescription = convertView.findViewById(R.id.show_description);
                clockIcon = convertView.findViewById(R.id.clock_icon);
                roundedImage = convertView.findViewById(R.id.rounded_image);

            }

        }

    }



    @Override
    public void onPause() {

        super.onPause();

        ReminderService.getReminderService().setReminderAdapter(null);

    }

    @Override
    public void onResume() {


        super.onResume();

        ReminderService.getReminderService().setReminderAdapter(reminderAdapter);

        // Focus returns to the list on each resume, as it also does after a delete.
        listViewGuides.requestFocus();

    }
}
