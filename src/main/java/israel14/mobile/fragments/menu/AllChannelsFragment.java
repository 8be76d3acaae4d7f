/*
 * Builds the live TV or radio channel list. onCreateView reads the radio flag, which setRadioFlag
 * sets beforehand, and the full-version preference. It then wires the header buttons and asks the
 * server for channels, passing "1" for radio or "0" for TV. A good reply is parsed into one
 * SetgetAllChannels per category, each holding its SetgetSubchannels sorted by chid, and is handed
 * to a new AllChannelMainRecyclerViewAdapter. Each of the three error replies only shows a toast
 * and leaves the list without an adapter. onOpenFloatingWindow then matches the last row's padding
 * to the floating player state.
 */
package israel14.mobile.fragments.menu;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.adapters.live.AllChannelMainRecyclerViewAdapter;
import israel14.mobile.models.SetgetAllChannels;
import israel14.mobile.models.SetgetSubchannels;
import israel14.mobile.server.ServerApi;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.Constant;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live TV channels, or radio channels with the radio flag, grouped by category. The static
 * fields hold the channel picked last, which the live player reads.
 */
public class AllChannelsFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {

    /**
     * Static, so every instance shares it and it outlives this fragment; nothing in this class
     * writes it, and it starts empty.
     */
    public static String channel_id = "";
    public static String channel_name = "";
    /**
     * Full image URL.
     */
    public static String channel_icon = "";
    /**
     * "1" when the channel is a favourite.
     */
    public static String is_infav = "";

    /**
     * onCreateView reads this for the title, Constant.activity_name and the server request, so
     * setRadioFlag must be called before the view is created; it defaults to false, which means
     * the TV list.
     */
    private boolean isRadio;
    /**
     * Set in onCreateView from preferences and later passed to the adapter, so the adapter sees
     * the same value that decided whether the header buttons show.
     */
    private boolean fullVersion;
    private RecyclerView channelsList;
    /**
     * Stays null until the first good server reply; onOpenFloatingWindow checks for that before
     * using it.
     */
    private AllChannelMainRecyclerViewAdapter channelsAdapter;

    public void setRadioFlag(boolean isRadio) {
        this.isRadio = isRadio;
    }

    public boolean isRadio() {
        return isRadio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_channels, container, false);
        // Written each time the view is created, so it names whichever of the two lists was shown
        // last.
        Constant.activity_name = isRadio ? "radio" : "live_broadcast";
        // A missing "full" flag counts as the full version, as in the main menu.
        fullVersion = getContext().getSharedPreferences("logindetails", 0).getBoolean("full", true);
        // Without the full version this list is the only screen, so there is nothing to go back to.
        rootView.findViewById(R.id.buttons_all_channels).setVisibility(fullVersion ? View.VISIBLE : View.GONE);
        // Back runs the activity's back handling, the same path as the device back key.
        rootView.findViewById(R.id.back_button_all_channels).setOnClickListener(v -> getActivity().onBackPressed());
        // homeBtn is called on the host through the cast in getMainMenuActivity, so this button
        // assumes a ModifiedMainMenuActivity host.
        rootView.findViewById(R.id.home_button_all_channels).setOnClickListener(v -> getMainMenuActivity().homeBtn());
        ((TextView) rootView.findViewById(R.id.title_all_channels)).setText(isRadio ? R.string.menu_radio : R.string.menu_live_tv);
        channelsList = rootView.findViewById(R.id.list_all_channels);
        channelsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The request starts on each view creation, so a recreated view fetches the list again
        // instead of reusing an earlier one.
        getAllChannels();
        return rootView;
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        // Casts the host activity; it returns null while detached and throws ClassCastException
        // under any other activity type.
        return (ModifiedMainMenuActivity) getActivity();
    }

    /**
     * After 500 ms the last category gets the bottom padding of the floating player, or loses it.
     */
    public void onOpenFloatingWindow() {
        // A detached fragment has no activity, so no delayed update is queued.
        if (getActivity() != null) {
            new Handler().postDelayed(() -> {
                // channelsAdapter is checked when the 500 ms end, not when they are queued, so a
                // reply that lands within that time still gets padded.
                if (channelsAdapter != null) {
                    channelsAdapter.updateLastUi(ModifiedMainMenuActivity.isFloating);
                }
            }, 500);
        }
    }

    private void getAllChannels() {
        ServerApi.General.getAllChannel(getActivity(), isRadio ? "1" : "0", s -> {
            // These three reply strings are error markers and are compared before any parsing; any
            // other reply is treated as JSON.
            if (s.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (s.equals("network_error_111")) {
                // The "network_error_111" marker maps to the network_error_890 string resource.
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (s.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                // The list lives outside the try block, so groups parsed before a failure are
                // still shown.
                ArrayList<SetgetAllChannels> groups = new ArrayList<>();
                try {
                    // A reply without a "results" array throws here, which leaves groups empty and
                    // shows an empty list.
                    JSONArray results = new JSONObject(s).getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonGroup = results.getJSONObject(i);
                        SetgetAllChannels group = new SetgetAllChannels();
                        // optString gives "" for a missing key, so absent names and fields become
                        // empty instead of failing.
                        group.setName(jsonGroup.optString("gname"));
                        group.setEname(jsonGroup.optString("egname"));
                        // Unlike the fields, "channels" is required: a category without it throws,
                        // which drops that category and every later one while earlier ones stay.
                        JSONArray channels = jsonGroup.getJSONArray("channels");
                        for (int j = 0; j < channels.length(); j++) {
                            JSONObject channel = channels.getJSONObject(j);
                            SetgetSubchannels subchannel = new SetgetSubchannels();
                            subchannel.setSub_channelsid(channel.optString("id"));
                            subchannel.setChid(channel.optString("chid"));
                            subchannel.setName(channel.optString("name"));
                            subchannel.setEname(channel.optString("ename"));
                            subchannel.setImage(channel.optString("image"));
                            subchannel.setIsradio(channel.optString("isradio"));
                            // The programme on air, shown under TV channels.
                            JSONObject show = channel.optJSONObject("show");
                            // optJSONObject returns null when "show" is missing or is not an
                            // object, and then the three programme setters are skipped.
                            if (show != null) {
                                subchannel.setRunning_epg_name(show.optString("name"));
                                subchannel.setEpg_time(show.optString("time"));
                                subchannel.setEpg_length(show.optString("lengthtime"));
                            }
                            // Appends straight into the group's own list, since getSubchannelsList
                            // returns the field itself rather than a copy.
                            group.getSubchannelsList().add(subchannel);
                        }
                        // Channels are ordered by their numeric chid, a missing one counting as 0.
                        Collections.sort(group.getSubchannelsList(), (o1, o2) -> Integer.compare(chidOf(o1), chidOf(o2)));
                        // A group is added only after its channels are sorted.
                        groups.add(group);
                    }
                } catch (JSONException e) {
                    // Only the stack trace is logged; the user gets no message and sees whatever
                    // groups were parsed before the error.
                    e.printStackTrace();
                }
                // The adapter is built on the full list, since it picks the last category once.
                channelsAdapter = new AllChannelMainRecyclerViewAdapter(false, groups, getMainMenuActivity(), isRadio, fullVersion);
                // A new adapter replaces any earlier one each time a reply is handled.
                channelsList.setAdapter(channelsAdapter);
                // Runs after setAdapter, so the floating padding is applied to the rows just
                // built.
                onOpenFloatingWindow();
            }
        });
    }

    /**
     * Turns the chid string into a sort key: "" becomes 0, and anything else is parsed as an int.
     * Example: chids "12", "" and "3" sort to "", "3", "12", where string order would give "",
     * "12", "3".
     */
    private static int chidOf(SetgetSubchannels channel) {
        return channel.getChid().isEmpty() ? 0 : Integer.parseInt(channel.getChid());
    }
}
