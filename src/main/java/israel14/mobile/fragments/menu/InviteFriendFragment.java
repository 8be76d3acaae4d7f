/*
 * Lets a signed-in user invite a friend by name and email address, and lists the invitations
 * already sent. Opening the view loads the list from the server into allFriendArrayList, which
 * InviteAdapter draws below a header that holds the form and its success and error panels. A send
 * click validates the two fields and then chains two server calls: getUniqueKey fetches a referral
 * code, and only a non-empty code leads to sendInvite, whose success reloads the list through
 * getFriendData. Every call reads the session id from the logindetails preferences, and each reply
 * handler ignores a reply that arrives once the fragment has no activity.
 */
package israel14.mobile.fragments.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.SetgetFriendList;
import israel14.mobile.server.ServerApi;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.KeyboardTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendFragment extends Fragment {

    /**
     * Preferences holding the "sid" value that every server call sends. It is assigned in
     * onCreateView.
     */
    SharedPreferences logindetails;
    private ListView friendListView;
    private InviteAdapter mInviteAdapter;
    private View headerView;
    private LinearLayout layError, laySuccess;
    private TextView txtError;
    /**
     * Name and address saved at the send click, so the chained getUniqueKey and sendInvite
     * callbacks pass on what was typed then, not the later text of the boxes.
     */
    private String editFriendName, editFriendEmailTo;
    /**
     * Rows drawn by InviteAdapter, which reads them by position. getFriendData clears and refills
     * this list.
     */
    ArrayList<SetgetFriendList> allFriendArrayList = new ArrayList<>();
    private EditText editName, editEmailTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_invite_friend,parent,false);

        // The header is inflated with no parent and becomes the list's first row, so the form
        // scrolls together with the invitations.
        headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_invite_friend_header, null);
        friendListView = view.findViewById(R.id.invite_friendlist);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        friendListView.addHeaderView(headerView);
        mInviteAdapter = new InviteAdapter();
        friendListView.setAdapter(mInviteAdapter);

        layError = headerView.findViewById(R.id.lay_error);
        laySuccess = headerView.findViewById(R.id.lay_success);
        txtError = headerView.findViewById(R.id.txt_error);
        LinearLayout laySuccessClose = headerView.findViewById(R.id.close_success);
        LinearLayout layErrorClose = headerView.findViewById(R.id.close_error);
        Button sendButton = headerView.findViewById(R.id.send_btn);

        laySuccessClose.setOnClickListener(v -> {
            laySuccess.setVisibility(View.GONE);
        });
        layErrorClose.setOnClickListener(v -> {
            layError.setVisibility(View.GONE);
        });
        // The listener reads editName and editEmailTo, which are only looked up further down. This
        // works because it runs on a click, after onCreateView has set both of them.
        sendButton.setOnClickListener(v -> {
            // Both panels are hidden first, so a message from an earlier send does not stay beside
            // the new result.
            laySuccess.setVisibility(View.GONE);
            layError.setVisibility(View.GONE);

            // The name is checked below in trimmed form but is stored and sent exactly as typed.
            editFriendName = editName.getText().toString();
            editFriendEmailTo = editEmailTo.getText().toString().trim();

            // Checks run in order: empty, then too short, then pattern, and only the first failure
            // is shown. The address is trimmed, so spaces a keyboard adds around it don't fail them.
            if(editFriendEmailTo.trim().length() == 0 || editFriendName.trim().length() == 0) {
                layError.setVisibility(View.VISIBLE);
                txtError.setText("הערך לא אמור להיות ריק.");
            }
            else if (editFriendEmailTo.trim().length() < 6){
                layError.setVisibility(View.VISIBLE);
                txtError.setText("הערך קצר מידי. הוא צריך להכיל 6 תווים לפחות.");
            }
            else if (!isValidEmail(editFriendEmailTo)) {
                layError.setVisibility(View.VISIBLE);
                txtError.setText("כתובת המייל אינה תקינה.");
            }
            else {
                // All checks passed. Only from here do the server calls start, and their outcomes
                // show as toasts or in the header panels.
                getUniqueKey();
            }

        });

        editName = headerView.findViewById(R.id.send_friend_name);
        editEmailTo = headerView.findViewById(R.id.send_friend_emailto);

        LinearLayout btnBack = view.findViewById(R.id.back_button_activity);

        btnBack.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        // Must be set before getFriendData, which reads "sid" from it.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // Runs after logindetails is set, and the adapter is already attached, so the reply can
        // fill the list directly.
        getFriendData();

        onOpenFloatingWindow();

        return view;
    }

    /**
     * Sets the list's padding half a second after the call, reading ModifiedMainMenuActivity's
     * static isFloating and rootlayout_height at that moment. The cast applies to
     * rootlayout_height alone, so a height of 200.7 gives a bottom padding of 200 + 110 = 310
     * pixels. Otherwise all four sides get 10 pixels.
     */
    public void onOpenFloatingWindow() {
        if (getActivity() == null)
            return;
        new Handler().postDelayed(() -> {
            // The delayed runnable checks only the list field, not whether the activity still
            // exists.
            if (friendListView == null)
                return;
            if (ModifiedMainMenuActivity.isFloating)
                friendListView.setPadding(10, 10, 10, (int) ModifiedMainMenuActivity.rootlayout_height + 110);
            else
                friendListView.setPadding(10, 10, 10, 10);
        }, 500);
    }

    /**
     * The sentinel strings are compared before any JSON parsing, because they are not JSON. A
     * reply that comes after the screen has closed is dropped, here and in the two calls below.
     */
    private void getFriendData() {
        // A reply is either one of the three sentinel strings or a JSON object with errorcode.
        // Code 99 asks the user to log in, code 0 carries the rows in results, and any other code
        // shows a general toast.
        ServerApi.Invite.getListInviteCode(getActivity(), logindetails.getString("sid", ""), response -> {
            if (getActivity() == null) {
                return;
            }
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            }else if (response.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            }else if (response.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            }else {
                try {
                    JSONObject json = new JSONObject(response);
                    // Cleared on every parsed response, so reloading after a send does not
                    // duplicate rows, and the list is told at once.
                    allFriendArrayList.clear();
                    mInviteAdapter.notifyDataSetChanged();
                    // The list was already emptied above, so code 99 and other codes leave it
                    // blank instead of showing stale rows.
                    if (json.getString("errorcode").equalsIgnoreCase("99")) {
                        Toast.makeText(getActivity(), "Please login.", Toast.LENGTH_SHORT).show();
                    } else if (json.getString("errorcode").equalsIgnoreCase("0")) {
                        try {
                            JSONArray jsonArray = json.getJSONArray("results");

                            // newest invitations first
                            for (int i = (jsonArray.length() - 1); i >= 0; i--) {
                                // Each element has its own try. A missing friendname makes
                                // getString throw, which skips only that element, and the loop
                                // goes on.
                                try {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    SetgetFriendList friendList = new SetgetFriendList();
                                    // Elements with an empty friendname are skipped too. The other
                                    // fields use optString, so a missing one becomes "" rather
                                    // than dropping the row.
                                    if (object.getString("friendname") != null && !object.getString("friendname").isEmpty()) {
                                        friendList.setFriend_id(object.optString("id"));
                                        friendList.setUniquekey(object.optString("uniquekey"));
                                        friendList.setFromid(object.optString("fromid"));
                                        friendList.setCreated(object.optString("created"));
                                        friendList.setUpdated(object.optString("updated"));
                                        friendList.setStatus(object.optString("status"));
                                        friendList.setEm(object.optString("em"));
                                        friendList.setFriend_name(object.optString("friendname"));
                                        friendList.setEmailto(object.optString("emailto"));
                                        allFriendArrayList.add(friendList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Notified again, after the whole array has been read.
                            mInviteAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "some error occured", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getUniqueKey() {
        // Only errorcode 0 with a non-empty results.referral goes on to sendInvite. Codes 30001,
        // 999, 998 and 997 each show their own toast, and any other code shows nothing.
        ServerApi.Invite.getInviteCode(getActivity(), logindetails.getString("sid", ""), response -> {
            if (getActivity() == null) {
                return;
            }
            // A body that is not JSON, or one without errorcode, leaves the code empty, which
            // matches no listed code.
            String errorcode = "";
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            }else if (response.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            }else if (response.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            }else {
                // Starts as an empty object, so when parsing fails the getString below throws into
                // its catch instead of running on null.
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    errorcode = json.getString("errorcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (errorcode.equalsIgnoreCase("30001")) {
                    Toast.makeText(getActivity(), "please wait 24 hours to get more", Toast.LENGTH_SHORT).show();
                } else if (errorcode.equalsIgnoreCase("999")) {
                    Toast.makeText(getActivity(), "You have to pay to continue", Toast.LENGTH_SHORT).show();
                } else if (errorcode.equalsIgnoreCase("998")) {
                    Toast.makeText(getActivity(), "Account freeze", Toast.LENGTH_SHORT).show();
                } else if (errorcode.equalsIgnoreCase("997")) {
                    Toast.makeText(getActivity(), "Account suspended", Toast.LENGTH_SHORT).show();
                } else if (errorcode.equalsIgnoreCase("0")) {
                    String uniquekey = "";
                    try {
                        // A missing results object throws and is caught here, so no invite is
                        // sent.
                        JSONObject results = json.getJSONObject("results");
                        uniquekey = results.optString("referral");

                        if (uniquekey != null && !uniquekey.isEmpty()) {
                            // Passes the name and address saved at the click, not the current
                            // contents of the boxes.
                            sendInvite(uniquekey, editFriendName, editFriendEmailTo);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Code 0 shows the success panel and reloads the list. Each listed error code has its own header
     * message, and any unlisted code a general one.
     */
    private void sendInvite(String uniquekey, String name, String email) {
        // The referral code from getUniqueKey travels with the name and address. The reply is
        // handled on the same sentinel-then-JSON pattern as the other two calls.
        ServerApi.Invite.sendInvite(getActivity(), logindetails.getString("sid", ""), uniquekey, name, email,
                response -> {
                    if (getActivity() == null) {
                        return;
                    }
                    // As in getUniqueKey, a body that is not JSON, or has no errorcode, gives "".
                    String errorcode = "";
                    if (response.equals("network_error")) {
                        ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                    }else  if (response.equals("network_error_111")) {
                        ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
                    }else  if (response.equals("891")) {
                        ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
                    }else {
                        JSONObject inviteFriendJson = new JSONObject();

                        try {
                            inviteFriendJson = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            errorcode = inviteFriendJson.getString("errorcode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (errorcode.equalsIgnoreCase("30023")) {
                            layError.setVisibility(View.VISIBLE);
                            txtError.setText("לא ניתן לשלוח הזמנה לכתובת אימייל שכבר רשום אצלנו במערכת");
                        } else if (errorcode.equalsIgnoreCase("30017")) {
                            layError.setVisibility(View.VISIBLE);
                            txtError.setText("no this referral key");
                        } else if (errorcode.equalsIgnoreCase("30010")) {
                            layError.setVisibility(View.VISIBLE);
                            txtError.setText("referral key used already");
                        } else if (errorcode.equalsIgnoreCase("0")) {
                            // The form keeps its text. Only the success panel appears, and the
                            // reload below redraws the rows from fresh server data.
                            laySuccess.setVisibility(View.VISIBLE);
                            getFriendData();
                        } else {
                            layError.setVisibility(View.VISIBLE);
                            txtError.setText("some error occured");
                        }
                    }
                });
    }


    /**
     * Draws the rows of allFriendArrayList beneath the header. Positions passed in count from the
     * first invitation, not from the header, because ListView wraps this adapter once a header has
     * been added.
     */
    public class InviteAdapter extends BaseAdapter {

        public class ViewHolder {
            public TextView name;
            public TextView created_date;
            public TextView email;
            public TextView friend_uniquekey;
            public TextView friend_status;

        }

        @Override
        public int getCount() {

            // The null check returns 0 rows, but the field is initialised where it is declared and
            // is only cleared, never set to null.
            return allFriendArrayList == null ? 0 : allFriendArrayList.size();
        }


        @Override
        public Object getItem(int position) {
            return null;
        }


        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // The views are looked up once when a row is inflated and kept in the tag. Recycled
            // rows reuse that holder, so every field must be set again below for the current
            // position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_invite_friend_listitem, null);

                holder = new ViewHolder();

                holder.name = convertView.findViewById(R.id.name);
                holder.created_date = convertView.findViewById(R.id.created_date);
                holder.email = convertView.findViewById(R.id.email);
                holder.friend_uniquekey = convertView.findViewById(R.id.friend_uniquekey);
                holder.friend_status = convertView.findViewById(R.id.freind_status);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.name.setText(allFriendArrayList.get(position).getFriend_name());

            // "created" is a unix timestamp in seconds
            Date time = new Date(Long.parseLong(allFriendArrayList.get(position).getCreated()
            ) * 1000);

            // A fixed zone makes the date independent of the device zone. For example, created
            // "86400" becomes 86,400,000 ms, which is midnight UTC on 2 January 1970 and 02:00 in
            // Jerusalem, so the row shows 02/01/1970.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd/MM/yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
            holder.created_date.setText(dateFormat.format(time));


            holder.email.setText(allFriendArrayList.get(position).getEmailto());
            holder.friend_uniquekey.setText(allFriendArrayList.get(position).getUniquekey());


            // A status other than 0, 1 or 2 shows no text, not the one of a recycled view's
            // previous row.
            if (allFriendArrayList.get(position).getStatus().equals("0")) {
                holder.friend_status.setText(getString(R.string.email_send_waiting_friend));
            } else  if (allFriendArrayList.get(position).getStatus().equals("1")) {
                holder.friend_status.setText(getString(R.string.member_registred_but_no_package));
            } else if (allFriendArrayList.get(position).getStatus().equals("2")) {
                holder.friend_status.setText(getString(R.string.well_done_bonus_will_be_added_to_your_account));
            } else {
                holder.friend_status.setText("");
            }

            return convertView;
        }

    }

    /**
     * Hides the keyboard so it does not stay open after this view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardTools.hideKeyboard(getActivity());
    }

    /**
     * The whole string must match the platform's Patterns.EMAIL_ADDRESS; a match on part of it is
     * not enough.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

}
