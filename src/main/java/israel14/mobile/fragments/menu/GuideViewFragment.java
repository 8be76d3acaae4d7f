/*
 * Builds a TV guide of programs that have not ended yet, grouped the way the server's channel list
 * groups them, and shows it in an expandable list through GuideViewAdapter. onCreateView wires the
 * navigation buttons and calls getAllChannels. Its reply fills LoadScheduleGuideList with seven
 * groups in a fixed order and then calls LoadGuide. LoadGuide fetches schedules for all channels
 * and attaches each channel's remaining programs under "guide". It then drops channels with none,
 * sorts the rest by numeric chid and hands the list to the adapter. The two requests must run in
 * this order, since LoadGuide rewrites the group objects that getAllChannels stored.
 */
package israel14.mobile.fragments.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.GuideViewAdapter;
import israel14.mobile.fragments.ReminderFragment;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.SchRequest;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideViewFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {

    Toolbar toolbarActivityGuides;
    LinearLayout backButtonActivityGuides;
    TextView toolbarNameAllChannelActivity;
    LinearLayout homeButtonActivityGuides;
    TextView guidesCurrentDate;
    LinearLayout mainContainer;
    LinearLayout searchButtonGuides;

    private ExpandableListView guideList;

    GuideViewAdapter mGuideListAdapter;
    View reminderContainer;

    /**
     * Shared between the two server callbacks and the adapter: getAllChannels clears and refills
     * it, and LoadGuide edits its JSON objects in place before passing it to setValueList.
     */
    ArrayList<JSONObject> LoadScheduleGuideList = new ArrayList<>();
    SharedPreferences logindetails;

    public GuideViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_guide_view, container, false);
        // An empty listener makes the root clickable, so taps on blank areas are consumed here
        // instead of reaching views underneath.
        rootView.setOnClickListener(view -> { });

        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        this.toolbarActivityGuides = rootView.findViewById(R.id.toolbar_activity_guides);
        this.backButtonActivityGuides = rootView.findViewById(R.id.back_button_activity_guides);
        this.toolbarNameAllChannelActivity = rootView.findViewById(R.id.toolbar_name_allchannel_activity);
        this.homeButtonActivityGuides = rootView.findViewById(R.id.home_button_activity_guides);
        this.searchButtonGuides = rootView.findViewById(R.id.search_button_guides);
        this.mainContainer = rootView.findViewById(R.id.main_container);
        reminderContainer = rootView.findViewById(R.id.reminder_container);
        this.reminderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReminderFragment fragment = new ReminderFragment();
                getMainMenuActivity().addFragment(fragment, "reminder");
            }
        });

        guidesCurrentDate = rootView.findViewById(R.id.guides_current_date);
        // The current time in milliseconds is passed as a string for Constant.getDatesWithDaysName
        // to format.
        String mCurrentDate = Constant.getDatesWithDaysName(getContext(), String.valueOf(new Date().getTime()));
        guidesCurrentDate.setText(mCurrentDate);
        guideList = rootView.findViewById(R.id.guidelist);
        // Null removes the list's default expand and collapse arrow.
        guideList.setGroupIndicator(null);

        // The adapter gets the same list object that the callbacks later fill.
        mGuideListAdapter = new GuideViewAdapter(getContext(), guideList, LoadScheduleGuideList);
        guideList.setAdapter(mGuideListAdapter);

        backButtonActivityGuides.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });

        homeButtonActivityGuides.setOnClickListener(view ->getMainMenuActivity().homeBtn());



        searchButtonGuides.setOnClickListener(v -> {

            NewSearchFragment newSearchFragment = new NewSearchFragment();
            getMainMenuActivity().addFragment(newSearchFragment, "search");

        });

        // Starts the request chain; the guide stays empty until both replies have arrived.
        getAllChannels();
        onOpenFloatingWindow();
        return rootView;

    }

    /**
     * Waits 500 ms, then, while floating, pads the list bottom by the integer part of
     * rootlayout_height plus 100, so 400.9 gives 500. Otherwise it clears the padding. A fragment
     * whose list is not yet found is skipped by the null check.
     */
    public void onOpenFloatingWindow() {
        if (getActivity() != null) {
            new Handler().postDelayed(() -> {
                if (guideList == null) return;
                if (ModifiedMainMenuActivity.isFloating) {

                    guideList.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
                } else {

                    guideList.setPadding(0, 0, 0, 0);
                }

            }, 500);
        }
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }

    public void getAllChannels() {

        // The three sentinel replies map to error toasts just as in LoadGuide; any other reply is
        // treated as the channel list.
        ServerApi.General.getAllChannel(getActivity(), "0", s -> {
            if (getActivity() == null)
                return;
            if (s.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (s.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_890));
            } else if (s.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_891));
            } else {
                // An unparsable reply leaves this null. The getJSONArray call below then throws
                // and the catch swallows it, so LoadGuide is never called and the list stays
                // cleared.
                JSONObject jsonRootObject = null;
                try {
                    jsonRootObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LoadScheduleGuideList.clear();

                try {
                    JSONArray jsonResults = jsonRootObject.getJSONArray("results");

                    // Groups are taken by index in the order 2, 0, 1, 4, 3, 5, 6, so the first
                    // group stored is the server's third entry. optJSONObject gives null for an
                    // index past the end, and a null group makes LoadGuide's loop throw before the
                    // adapter is updated.
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(2));
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(0));
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(1));
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(4));
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(3));
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(5));
                    LoadScheduleGuideList.add(jsonResults.optJSONObject(6));

                    // Called only after the groups are stored, since LoadGuide walks them.
                    LoadGuide();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void LoadGuide() {

        // All channels are requested in one call; the reply is keyed by channel id, as the lookups
        // below show.
        SchRequest schRequest = new SchRequest();
        schRequest.cid = "all";
        schRequest.withdescription = "1";

        ServerApi.General.loadSchByDate(getActivity(),
                schRequest, s -> {
                    if (getActivity() == null)
                        return;
                    if (s.equals("network_error")) {
                        ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                    } else if (s.equals("network_error_111")) {
                        ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_890));
                    } else if (s.equals("891")) {
                        ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_891));
                    } else {
                        Log.i("DevoloTest", "loadSchByDate NEW API");

                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {

                            // Each group's channels are handled separately: matched with their
                            // schedule, filtered, sorted and put back.
                            for (int j = 0; j < LoadScheduleGuideList.size(); j++) {
                                ArrayList<JSONObject> jsonOtherObjects = new ArrayList<JSONObject>();
                                JSONObject jsonObject = LoadScheduleGuideList.get(j);

                                // Any exception here or below, such as a channel without "id" or a
                                // non-array "channels", ends the whole loop and skips
                                // setValueList.
                                JSONArray jsonArray_channels = (JSONArray) jsonObject.get("channels");
                                for (int k = 0; k < jsonArray_channels.length(); k++) {
                                    JSONObject jsonObject_channel = jsonArray_channels.getJSONObject(k);
                                    // A channel id with no key in the response gives null, and
                                    // the channel is left out below as it has no "guide".
                                    JSONArray chid_result = jsonRootObject.optJSONArray(jsonObject_channel.getString("id"));
                                    if (chid_result != null) {
                                        if (chid_result.length() > 0) {
                                            JSONArray upcoming = new JSONArray();

                                            for (int i = 0; i < chid_result.length(); i++) {
                                                JSONObject rootchannel_result = chid_result.getJSONObject(i);

                                                // Keep only programs that have not ended yet (times in seconds)
                                                long nowSeconds = new Date().getTime() / 1000;
                                                // Times are in seconds. For example, rdatetime 1000
                                                // and lengthtime 1800 end at 2800. A missing
                                                // lengthtime counts as 0, ending at the start.
                                                long end_datetime_in_seconds = Long.valueOf(rootchannel_result.getString("rdatetime")) + rootchannel_result.optLong("lengthtime");

                                                // A program ending exactly now is kept: at
                                                // nowSeconds 2800, a program ending at 2800 stays
                                                // and one ending at 2799 is dropped.
                                                if (end_datetime_in_seconds >= nowSeconds) {
                                                    upcoming.put(rootchannel_result);

                                                }
                                            }

                                            // Attaching "guide" only when nonempty lets the has
                                            // check below drop channels whose programs have all
                                            // ended.
                                            if (upcoming.length() != 0) {
                                                jsonObject_channel.putOpt("guide", upcoming);
                                            }
                                        }
                                    }
                                    if (jsonObject_channel.has("guide")) {
                                        jsonOtherObjects.add(jsonObject_channel);
                                    }

                                }
                                // Sorting reads "chid", a separate key from the "id" used for the
                                // schedule lookup.
                                Collections.sort(jsonOtherObjects, new SubChannelComparator());
                                // Removing and then putting replaces the group's channel array
                                // with the filtered, sorted list, so the JSON objects stored by
                                // getAllChannels are changed in place.
                                LoadScheduleGuideList.get(j).remove("channels");
                                JSONArray jsonArray_result = new JSONArray(jsonOtherObjects);
                                LoadScheduleGuideList.get(j).putOpt("channels", jsonArray_result);
                            }
                            // Reached only when every group was processed without an exception.
                            mGuideListAdapter.setValueList(LoadScheduleGuideList);

                        } catch (Exception ignored) {
                        }
                    }
                });

    }


    /**
     * Orders channels by their "chid" values parsed as integers, so "9" sorts before "12", which
     * plain string order would reverse.
     */
    public class SubChannelComparator implements Comparator<JSONObject> {

        public SubChannelComparator() {
        }

        @Override
        public int compare(JSONObject arg0, JSONObject arg1) {

            String str1 = "";
            try {
                str1 = arg0.optString("chid");
            } catch (Exception ignored) {
            }
            String str2 = "";
            try {
                str2 = arg1.optString("chid");
            } catch (Exception ignored) {
            }

            // optString gives "" for a missing key, so such a channel compares equal to every
            // other. A non-numeric chid makes Integer.valueOf throw out of the sort, and
            // LoadGuide's catch then ends its processing.
            if (str1.length() != 0 && str2.length() != 0) {
                Integer chid1 = Integer.valueOf(str1);
                Integer chid2 = Integer.valueOf(str2);

                if (chid1.compareTo(chid2) < 0)
                    return -1;
                else if (chid1.compareTo(chid2) > 0)
                    return 1;
            }
            return 0;
        }
    }

}
