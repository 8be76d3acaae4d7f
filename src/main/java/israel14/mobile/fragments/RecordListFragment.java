/*
 * Lists the recordings of the channel held in AllChannelsFragment and plays them in the parent
 * ModifiedLiveChannelsFragment. loadDays fills a day spinner, and each selection runs loadRecords,
 * which refills in place the list behind recordsAdapter. A click runs playRecord, which fetches
 * that recording's links, builds HLS sources, hands the first group to the player, and then marks
 * the row and sets the favourite and rating controls. rate and changeFavorite act on the record
 * stored by the last successful playRecord. Network markers and refusal codes go through
 * LiveChannelsFragment's static helpers.
 */
package israel14.mobile.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import israel14.mobile.R;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.models.SetgetLoadScheduleRecord;
import israel14.mobile.models.SetgetPlayList;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.FavoriteRequest;
import israel14.mobile.server.model.request.SchRequest;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.CustomCacheDataSourceFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recordings of AllChannelsFragment's channel under the live player: a recorded day is picked,
 * then one of its programmes is played in the player (ModifiedLiveChannelsFragment), and the one
 * playing can be rated and made a favourite.
 */
public class RecordListFragment extends Fragment {

    /**
     * The links of the recording playing, one per fallback group.
     */
    public static ArrayList<SetgetPlayList> fullinks = new ArrayList<>();
    /**
     * Shared with recordsAdapter by reference, so it is cleared and refilled in place and never
     * replaced.
     */
    public ArrayList<SetgetLoadScheduleRecord> LoadScheduleRecordsList = new ArrayList<>();
    /**
     * Index of the recording playing in LoadScheduleRecordsList, and of its fallback group in
     * fullinks.
     */
    public int running_position = 0;
    public int video_index = 0;

    private SharedPreferences logindetails;
    /**
     * The recorded days as weekday.php gives them, usable as schbydate.php dates.
     */
    private ArrayList<String> days = new ArrayList<>();
    private Spinner daysSpinner;
    private ArrayAdapter<SetgetLoadScheduleRecord> recordsAdapter;
    private SetgetLoadScheduleRecord playingRecord;
    private View playingView;
    private ImageView favorites;
    private RatingBar rating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record_list, container, false);
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        rootView.findViewById(R.id.back_to_live_record_list).setOnClickListener(v -> getLiveChannels().changeToLiveChannel());
        daysSpinner = rootView.findViewById(R.id.days_record_list);
        daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // days and the spinner's labels are filled in the same loop, so a position picks
                // the date of the label shown.
                loadRecords(days.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The adapter reads LoadScheduleRecordsList directly, so notifyDataSetChanged alone
        // redraws it after each reload or play.
        recordsAdapter = new ArrayAdapter<SetgetLoadScheduleRecord>(getContext(), R.layout.item_channel_programme, LoadScheduleRecordsList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                SetgetLoadScheduleRecord record = getItem(position);
                // Only the row whose isplaying is "true" gets the playing-now prefix, ahead of the
                // start time, the name and Constant.hourMinFormat of the length.
                String playing = record.getIsplaying().equals("true") ? getString(R.string.playing_now) + "   " : "";
                row.setText(playing + record.getTime() + "   " + record.getName() + "   " + Constant.hourMinFormat(Integer.parseInt(record.getLengthtime())));
                return row;
            }
        };
        ListView recordsList = rootView.findViewById(R.id.list_record_list);
        recordsList.setAdapter(recordsAdapter);
        recordsList.setOnItemClickListener((parent, view, position, id) -> playRecord(position));
        playingView = rootView.findViewById(R.id.playing_record_list);
        favorites = rootView.findViewById(R.id.favorites_record_list);
        favorites.setOnClickListener(v -> changeFavorite());
        rating = rootView.findViewById(R.id.rating_record_list);
        rating.setOnRatingBarChangeListener((ratingBar, stars, fromUser) -> {
            // setRating in playRecord also fires this listener, with fromUser false, so only a
            // touch sends a rating.
            if (fromUser) {
                rate(stars);
            }
        });
        loadDays();
        return rootView;
    }

    private ModifiedLiveChannelsFragment getLiveChannels() {
        return (ModifiedLiveChannelsFragment) getParentFragment();
    }

    private void loadDays() {
        ServerApi.General.weekday(getActivity(), AllChannelsFragment.channel_id, s -> {
            if (LiveChannelsFragment.isNetworkError(getActivity(), s)) {
                return;
            }
            ArrayList<String> labels = new ArrayList<>();
            // The dates are cleared before parsing so they stay aligned with the new labels; on a
            // parse error both keep the entries read so far.
            days.clear();
            try {
                JSONArray jsonDays = new JSONArray(s);
                for (int i = 0; i < jsonDays.length(); i++) {
                    JSONObject day = jsonDays.getJSONObject(i);
                    days.add(day.getString("date"));
                    labels.add(Constant.dayByGivenDate(day.getString("wday"), getContext()) + " " + day.getString("date"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Setting the adapter selects the first day, which loads its recordings.
            daysSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        });
    }

    private void loadRecords(String date) {
        SchRequest request = new SchRequest();
        request.sid = logindetails.getString("sid", "");
        request.cid = AllChannelsFragment.channel_id;
        request.date = date;
        // Unlike the live schedule request, this one asks for recordings with descriptions, and
        // its reply is read as a bare array of rows.
        request.withdescription = "1";
        request.record = "1";
        ServerApi.General.loadSchByDate(getActivity(), request, s -> {
            if (LiveChannelsFragment.isNetworkError(getActivity(), s)) {
                return;
            }
            LoadScheduleRecordsList.clear();
            try {
                JSONArray rows = new JSONArray(s);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    SetgetLoadScheduleRecord record = new SetgetLoadScheduleRecord();
                    record.setRdatetime(row.getString("rdatetime"));
                    record.setTime(row.getString("time"));
                    record.setName(row.getString("name"));
                    record.setLengthtime(row.getString("lengthtime"));
                    // Missing fields take defaults: isinfav becomes "", star "0", isAlreadySeen
                    // false and position 0.
                    record.setIsinfav(row.optString("isinfav"));
                    record.setStar(row.optString("star", "0"));
                    record.isAlreadySeen(row.optBoolean("isAlreadySeen"));
                    record.seenPos(row.optInt("position"));
                    LoadScheduleRecordsList.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a parse error as well, so a partly read day is still shown.
            recordsAdapter.notifyDataSetChanged();
        });
    }

    private void playRecord(int position) {
        // The record object is taken before the request, so the reply plays and marks this object
        // even if the list is reloaded meanwhile.
        SetgetLoadScheduleRecord record = LoadScheduleRecordsList.get(position);
        // The recording is picked by channel id and its rdatetime, and the device UUID is sent
        // with the request.
        ServerApi.General.loadScheduleSingleVideo(getActivity(), logindetails.getString("sid", ""), AllChannelsFragment.channel_id, "",
                record.getRdatetime(), Constant.getDeviceUUID(getContext()), s -> {
                    if (LiveChannelsFragment.isNetworkError(getActivity(), s)) {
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
                    if (error == null || LiveChannelsFragment.isRefused(getActivity(), error, json)) {
                        return;
                    }
                    ArrayList<SetgetPlayList> links = new ArrayList<>();
                    try {
                        // Only the first playurl of each fallback group is played.
                        JSONArray groups = json.getJSONObject("results").getJSONArray("fulllinks");
                        for (int i = 0; i < groups.length(); i++) {
                            // Each group is an array of objects and only the first object's
                            // playurl is used, so a group of three mirrors yields one source.
                            String playUrl = groups.getJSONArray(i).getJSONObject(0).getString("playurl");
                            SetgetPlayList playList = new SetgetPlayList();
                            // Each link becomes an HLS source that reads through
                            // CustomCacheDataSourceFactory and has no event handler or listener;
                            // the URL text is kept beside it.
                            playList.getPlaylist().add(new HlsMediaSource(Uri.parse(playUrl), new CustomCacheDataSourceFactory(getContext()), 1, null, null));
                            playList.getPlaylistItemsListString().add(playUrl);
                            links.add(playList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With no playable link the reply changes nothing: the previous recording
                    // keeps playing and keeps its mark.
                    if (links.isEmpty()) {
                        return;
                    }
                    fullinks = links;
                    running_position = position;
                    video_index = 0;
                    // Marks by identity, so only the clicked object becomes "true"; if the list
                    // was reloaded while the request ran, no row is marked.
                    for (SetgetLoadScheduleRecord item : LoadScheduleRecordsList) {
                        item.setIsplaying(item == record ? "true" : "false");
                    }
                    recordsAdapter.notifyDataSetChanged();
                    playingRecord = record;
                    favorites.setImageResource(record.getIsinfav().equals("1") ? R.drawable.start_yellow : R.drawable.start_white);
                    // star must parse as a float; the "0" default from loadRecords covers a
                    // missing value.
                    rating.setRating(Float.parseFloat(record.getStar()));
                    playingView.setVisibility(View.VISIBLE);
                    ModifiedLiveChannelsFragment liveChannels = getLiveChannels();
                    // A new recording starts at its beginning, or at the saved position after the
                    // player's resume prompt.
                    liveChannels.nResumePosition = -1;
                    liveChannels.setPlayerVideoList(fullinks.get(0).getPlaylist(), record.isAlreadySeen(), record.seenPos());
                    // Set after the call, so the player releasing the previous source saves its
                    // position under the previous recording only, and never a live position.
                    liveChannels.isRecordList = true;
                    // A recording is seekable: the cast poll gives it the seek buttons.
                    liveChannels.isLiveContent = false;
                    liveChannels.rdatetime = record.getRdatetime();
                    liveChannels.sameCurrentRdtime();
                });
    }

    /**
     * Rates the recording playing; a reply containing "1" accepts it, as star.php's does.
     */
    private void rate(float stars) {
        // The float is sent as text, so 4 stars goes as "4.0" and 3.5 stars as "3.5".
        ServerApi.General.starRecord(getActivity(), logindetails.getString("sid", ""), String.valueOf(stars),
                AllChannelsFragment.channel_id, playingRecord.getRdatetime(), s -> {
                    if (!LiveChannelsFragment.isNetworkError(getActivity(), s)) {
                        // Any other reply, including an error text, shows the unable-to-rate-again
                        // toast.
                        Toast.makeText(getActivity(), s.contains("1") ? R.string.thanks_for_rating : R.string.unable_to_rate_again, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds the recording playing to the favourites, or removes it when it is one.
     */
    private void changeFavorite() {
        // Held locally so the reply updates the record that was clicked, even if another recording
        // starts playing before the reply arrives.
        SetgetLoadScheduleRecord record = playingRecord;
        boolean add = !record.getIsinfav().equals("1");
        FavoriteRequest request = new FavoriteRequest();
        request.sid = logindetails.getString("sid", "");
        // stfor "1" with the recording's rdatetime as dateTime targets this recording, not the
        // whole channel.
        request.stfor = "1";
        request.act = add ? "1" : "11";
        request.ch = AllChannelsFragment.channel_id;
        request.dateTime = record.getRdatetime();
        ServerApi.General.favoriteCall(getActivity(), request, s -> {
            if (!LiveChannelsFragment.isNetworkError(getActivity(), s)) {
                // The flag is saved on the record object, so playing it again from the same list
                // shows the new star.
                record.setIsinfav(add ? "1" : "0");
                favorites.setImageResource(add ? R.drawable.start_yellow : R.drawable.start_white);
                Toast.makeText(getActivity(), add ? R.string.added_to_favorite : R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
