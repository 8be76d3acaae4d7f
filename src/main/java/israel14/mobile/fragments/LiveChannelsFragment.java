/*
 * Shows the live panel for the channel selected in AllChannelsFragment, whose static name, icon,
 * id and favourite flag it reads and writes. onCreateView draws the header and shows the cached
 * favourite star, then asks the server for the current one. For TV it loads today's schedule and
 * then the live links; for radio it loads only the links. The links reply fills the static
 * videoBackupLists and starts the parent ModifiedLiveChannelsFragment on the first link. The
 * static helpers isNetworkError and isRefused are shared with RecordListFragment, which gets the
 * same kinds of replies.
 */
package israel14.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import israel14.mobile.models.response.ChannelResponse;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.server.model.request.LoadVideoRequest;
import israel14.mobile.server.model.request.SchRequest;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live panel under the live player (ModifiedLiveChannelsFragment) for AllChannelsFragment's
 * channel: today's programmes, the favourite star, the way to the recordings, and the live links
 * that the player plays.
 */
public class LiveChannelsFragment extends Fragment {

    public static String fromRecord = "";
    /**
     * The live links of the channel, index 0 first; the player moves to the next on an error.
     */
    public static ArrayList<String> videoBackupLists = new ArrayList<>();
    /**
     * Index into videoBackupLists of the link being tried; it is reset to 0 whenever a new list of
     * links arrives.
     */
    public int videoIndex = 0;
    /**
     * Today's programmes that have not ended, so index 0 is the one on air.
     */
    public ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList = new ArrayList<>();

    private boolean isRadio;
    private SharedPreferences logindetails;
    private ImageView favorites;
    private ListView scheduleList;

    /**
     * Must be called before the view is created, since onCreateView reads the flag to choose
     * between the schedule path and the radio path.
     */
    public void setRadioFlag(boolean isRadio) {
        this.isRadio = isRadio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_channels, container, false);
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        ((TextView) rootView.findViewById(R.id.channel_name_live_channels)).setText(AllChannelsFragment.channel_name);
        ImageCacheUtil.with(getContext()).load(AllChannelsFragment.channel_icon).placeholder(R.drawable.channel_placeholder)
                .into(rootView.findViewById(R.id.channel_icon_live_channels));
        favorites = rootView.findViewById(R.id.favorites_live_channels);
        // The star first shows the flag already held in AllChannelsFragment; loadFavorite redraws
        // it when the server's value arrives.
        showFavorite();
        loadFavorite();
        favorites.setOnClickListener(v -> changeFavorite());
        scheduleList = rootView.findViewById(R.id.schedule_live_channels);
        // Radio has no programme guide and no recordings.
        View records = rootView.findViewById(R.id.records_live_channels);
        records.setVisibility(isRadio ? View.GONE : View.VISIBLE);
        // The parent fragment swaps this panel for the recordings list.
        records.setOnClickListener(v -> getLiveChannels().changeToRecordList());
        if (isRadio) {
            loadVideo();
        } else {
            loadSchedule();
        }
        return rootView;
    }

    private ModifiedLiveChannelsFragment getLiveChannels() {
        return (ModifiedLiveChannelsFragment) getParentFragment();
    }

    /**
     * Shows the toast of a network marker and returns true for one.
     */
    static boolean isNetworkError(Activity activity, String result) {
        // Each of the three markers shows its own toast on the application context. Any other
        // string, including a real JSON reply, returns false and shows nothing.
        if (result.equals("network_error")) {
            ToastManager.showNetworkIssue(activity.getApplicationContext());
        } else if (result.equals("network_error_111")) {
            ToastManager.showText(activity.getApplicationContext(), activity.getString(R.string.network_error_890));
        } else if (result.equals("891")) {
            ToastManager.showText(activity.getApplicationContext(), activity.getString(R.string.network_error_891));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles a playback reply's refusal code (101, 999, 998, 997, 58403: the package popup; 99:
     * the session is gone, back to login) and returns true for one.
     */
    static boolean isRefused(Activity activity, String error, JSONObject json) {
        // Any code not listed, such as "0", returns false, so the caller goes on to play.
        if (error.equals("101")) {
            Constant.showPopup_Error_basic_package(activity);
        } else if (error.equals("999")) {
            Constant.showPopup_Error_expire_package(activity);
        } else if (error.equals("998")) {
            Constant.showPopup_Error_freeze_package(activity, Constant.getUnixDate(json.optString("endtime")));
        } else if (error.equals("997")) {
            Constant.showPopup_Error_suspended(activity);
        } else if (error.equals("58403")) {
            Constant.showPopup_Error_vpn_message(activity);
        } else if (error.equals("99")) {
            // commit writes synchronously, so the login data, including the sid, is already gone
            // when LoginActivity starts.
            activity.getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit().clear().commit();
            Intent intent = new Intent(activity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK finishes the current task's activities, so back cannot
            // return to the player.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    private void loadSchedule() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date is today's in the Asia/Jerusalem zone, not in the device's zone: at 23:30 UTC,
        // when that zone is UTC+3, the request already asks for the next day.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        SchRequest request = new SchRequest();
        request.cid = AllChannelsFragment.channel_id;
        request.date = dateFormat.format(new Date());
        ServerApi.General.loadSchByDate(getActivity(), request, s -> {
            if (!isNetworkError(getActivity(), s)) {
                ArrayList<String> rows = new ArrayList<>();
                LoadScheduleRecordsList.clear();
                try {
                    // The reply holds the channel's programmes under its id.
                    JSONArray programmes = new JSONObject(s).getJSONArray(AllChannelsFragment.channel_id);
                    // Seconds since the epoch, the unit that the rdatetime plus lengthtime
                    // comparison below works in.
                    long now = new Date().getTime() / 1000;
                    for (int i = 0; i < programmes.length(); i++) {
                        JSONObject programme = programmes.getJSONObject(i);
                        // A programme ends at rdatetime plus lengthtime. One starting at 1000 and
                        // lasting 600 is skipped when now is 1700 (1600 < 1700) but kept when now
                        // is 1500, so the first kept entry is the one on air.
                        if (programme.getLong("rdatetime") + programme.getLong("lengthtime") < now) {
                            continue;
                        }
                        SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
                        record.setRdatetime(programme.getString("rdatetime"));
                        record.setLengthtime(programme.getString("lengthtime"));
                        record.setTime(Constant.getUnixTime(record.getRdatetime()));
                        record.setName(programme.getString("name"));
                        LoadScheduleRecordsList.add(record);
                        // The row shows the start time, then the end time from
                        // Constant.getTimeByAdding of the length to the start, then the name.
                        rows.add(record.getTime() + " - " + Constant.getTimeByAdding(programme.getInt("lengthtime"), record.getTime()) + "   " + record.getName());
                    }
                } catch (JSONException e) {
                    // On a parse error the programmes read so far are kept, and the list still
                    // shows them.
                    e.printStackTrace();
                }
                scheduleList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_channel_programme, rows));
            }
            // The links come after the schedule, so the player can show the programme on air.
            loadVideo();
        });
    }

    private void loadVideo() {
        LoadVideoRequest request = new LoadVideoRequest();
        // An empty sid is sent when none is stored.
        request.sid = logindetails.getString("sid", "");
        request.cid = AllChannelsFragment.channel_id;
        request.cookiekey = Constant.getDeviceUUID(getContext());
        ServerApi.General.loadVideo(getActivity(), request, s -> {
            if (isNetworkError(getActivity(), s)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without "error" or "errorcode" nothing plays.
            String error = json.optString("error", json.optString("errorcode", null));
            // When isRefused returns true, it has already shown its popup or sent the user back to
            // login.
            if (error == null || isRefused(getActivity(), error, json)) {
                return;
            }
            // A new list object replaces the static one, so this reply's links start again at
            // index 0.
            videoBackupLists = new ArrayList<>();
            videoIndex = 0;
            try {
                // fulllinks[i][0] is each link, in fallback order.
                JSONArray links = json.getJSONArray("fulllinks");
                for (int i = 0; i < links.length(); i++) {
                    videoBackupLists.add(links.getJSONArray(i).getString(0));
                }
            } catch (JSONException e) {
                // If fulllinks is missing or malformed, the links read before the failure are
                // kept; with none, the player is left as it was.
                e.printStackTrace();
            }
            if (videoBackupLists.size() > 0) {
                // setPlayerVideo only takes a source while isRecordPlaying is set.
                getLiveChannels().isRecordPlaying = true;
                getLiveChannels().setPlayerVideo(Uri.parse(videoBackupLists.get(0)));
            }
        });
    }

    /**
     * The channel list carries no favourite state, so the star is taken from the channel's info,
     * which has it for the logged-in account.
     */
    private void loadFavorite() {
        ServerApi.General.getChannelInfo(getActivity(), logindetails.getString("sid", ""), AllChannelsFragment.channel_id, json -> {
            try {
                ChannelResponse response = new Gson().fromJson(json, ChannelResponse.class);
                // A reply Gson cannot parse, or one without result.isinfav, leaves the star
                // unchanged.
                if (response != null && response.result != null && response.result.isinfav != null) {
                    // Stored as text, so showFavorite and changeFavorite can compare it with "1".
                    AllChannelsFragment.is_infav = String.valueOf(response.result.isinfav);
                    showFavorite();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        });
    }

    private void showFavorite() {
        favorites.setImageResource(AllChannelsFragment.is_infav.equals("1") ? R.drawable.start_yellow : R.drawable.start_white);
    }

    /**
     * Adds the channel to the favourites, or removes it when it is one.
     */
    private void changeFavorite() {
        // The action follows the current flag: act "1" adds and "11" removes. stfor "0" is used
        // here for the channel, while RecordListFragment sends "1" together with a dateTime.
        boolean add = !AllChannelsFragment.is_infav.equals("1");
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        request.stfor = "0";
        request.act = add ? "1" : "11";
        request.ch = AllChannelsFragment.channel_id;
        ServerApi.General.favoriteCall(getActivity(), request, s -> {
            if (!isNetworkError(getActivity(), s)) {
                // The flag and the star change after any reply that is not a network marker; the
                // reply's content is not checked.
                AllChannelsFragment.is_infav = add ? "1" : "0";
                showFavorite();
                Toast.makeText(getActivity(), add ? R.string.added_to_favorite : R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
