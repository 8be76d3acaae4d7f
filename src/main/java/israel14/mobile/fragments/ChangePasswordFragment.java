/*
 * Password-change dialog shown inside the main menu activity. It checks the three fields locally,
 * then sends the change to the server with the stored session id. On success it logs in again with
 * the new password to store a fresh session id. initLayout resets panel visibility before each
 * attempt, and the server result then shows either the error panel or the success panel and hides
 * the spacers. The password fields are captured on each Change click and then read by
 * ChangePassword and Login, whose failures send the user to LoginActivity.
 */
package israel14.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.server.ServerApi;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ModifiedMainMenuActivity, because getMainMenuActivity casts the host activity
 * to that type.
 */
public class ChangePasswordFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {
    /**
     * Full-screen backdrop; a tap on it closes the dialog through onBackPressed.
     */
    private View mainLayout;
    private View unclickedView;

    /**
     * Panel shown when the password change answers with errorcode 7777.
     */
    private LinearLayout layError;
    /**
     * The top and bottom spacers are hidden whenever an error line or a result panel is shown, and
     * are restored when that panel is closed.
     */
    private LinearLayout laySpaceTop;
    private LinearLayout laySpaceBottom;
    private TextView layOldError;
    private TextView layNewError;
    private TextView layConfirmError;
    /**
     * Panel shown when the password change answers with errorcode 0.
     */
    private LinearLayout laySuccess;

    /**
     * Snapshot of the field texts taken on each Change click; Login reuses newPassword as the
     * credential.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String confirmNewPassword = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Private preferences file holding the session id under sid and the account email under email;
     * Login rewrites sid.
     */
    SharedPreferences logindetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dview = inflater.inflate(R.layout.activity_change_password_dialog, container, false);

        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        final EditText old_password = dview.findViewById(R.id.old_password);
        final EditText new_password = dview.findViewById(R.id.new_password);
        final EditText confirm_new_password = dview.findViewById(R.id.confirm_new_password);

        mainLayout = dview.findViewById(R.id.main_layout);
        unclickedView = dview.findViewById(R.id.unclicked_view);

        laySpaceTop = dview.findViewById(R.id.lay_space_top);
        laySpaceBottom = dview.findViewById(R.id.lay_space_bottom);
        layOldError = dview.findViewById(R.id.lay_old_error);
        layNewError = dview.findViewById(R.id.lay_new_error);
        layConfirmError = dview.findViewById(R.id.lay_confirm_error);

        layError = dview.findViewById(R.id.lay_error);
        laySuccess = dview.findViewById(R.id.lay_success);

        // Runs only after every panel above has been looked up, because it touches each of them.
        initLayout();

        LinearLayout closeError = dview.findViewById(R.id.close_error);
        LinearLayout closeSuccess = dview.findViewById(R.id.close_success);
        ImageView btnClose = dview.findViewById(R.id.btn_close);
        TextView btnForgotPassword = dview.findViewById(R.id.btn_forgot_password);
        TextView btnChange = dview.findViewById(R.id.btn_change);

        closeError.setOnClickListener(view -> {
            layError.setVisibility(View.GONE);
            laySpaceTop.setVisibility(View.VISIBLE);
            laySpaceBottom.setVisibility(View.VISIBLE);
        });

        closeSuccess.setOnClickListener(view -> {
            laySuccess.setVisibility(View.GONE);
            laySpaceTop.setVisibility(View.VISIBLE);
            laySpaceBottom.setVisibility(View.VISIBLE);
        });

        // Swallows clicks so they don't reach the main layout behind it
        unclickedView.setOnClickListener(view -> {

        });

        // Tapping outside the dialog body closes it the same way the back key does.
        mainLayout.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });

        btnClose.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });

        btnForgotPassword.setOnClickListener(view -> {
            // The host activity adds the forgot-password screen under the tag forgotpassword.
            getMainMenuActivity().addFragment(new ForgotPassWordFragment(), "forgotpassword");
        });

        btnChange.setOnClickListener(view -> {
            // Clears panels and error lines left from an earlier attempt, so only the first
            // failing check below is visible.
            initLayout();
            oldPassword = old_password.getText().toString();
            newPassword = new_password.getText().toString();
            confirmNewPassword = confirm_new_password.getText().toString();

            // Checks run in order and stop at the first failure: old empty, new empty, new shorter
            // than 4, confirm empty, then mismatch. Example: with an old password given and new
            // and confirm both abc, the length check stops it because 3 < 4. The match with the
            // confirmation is case-sensitive.
            if (oldPassword.equalsIgnoreCase("") || oldPassword == null) {
                layOldError.setVisibility(View.VISIBLE);
                layOldError.setText(getString(R.string.verify_error_code_empty));
                // Hiding the bottom spacer makes room for the error line.
                laySpaceBottom.setVisibility(View.GONE);
                return;
            } else if (newPassword.equalsIgnoreCase("") || newPassword == null) {
                layNewError.setVisibility(View.VISIBLE);
                layNewError.setText(getString(R.string.verify_error_code_empty));
                laySpaceBottom.setVisibility(View.GONE);
                return;
            } else if (newPassword.length() < 4) {
                layNewError.setVisibility(View.VISIBLE);
                layNewError.setText(getString(R.string.register_password_length_error));
                laySpaceBottom.setVisibility(View.GONE);
                return;
            } else if (confirmNewPassword.equalsIgnoreCase("") || confirmNewPassword == null) {
                layConfirmError.setVisibility(View.VISIBLE);
                layConfirmError.setText(getString(R.string.verify_error_code_empty));
                laySpaceBottom.setVisibility(View.GONE);
                return;
            } else if (!newPassword.equals(confirmNewPassword)) {
                layConfirmError.setVisibility(View.VISIBLE);
                layConfirmError.setText(getString(R.string.register_password_equalto_error));
                laySpaceBottom.setVisibility(View.GONE);
                return;
            }
            // Reached only when every check has passed.
            ChangePassword();
        });

        return dview;
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return (ModifiedMainMenuActivity) getActivity();
    }

    void initLayout() {
        layError.setVisibility(View.GONE);
        laySuccess.setVisibility(View.GONE);
        laySpaceTop.setVisibility(View.VISIBLE);
        laySpaceBottom.setVisibility(View.VISIBLE);
        layOldError.setVisibility(View.GONE);
        layNewError.setVisibility(View.GONE);
        layConfirmError.setVisibility(View.GONE);
    }

    /**
     * Opens LoginActivity and finishes the host activity, so back does not return to it.
     */
    void toLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
        return;
    }

    /**
     * Sends the change with the stored sid, or an empty string if none is stored. The three fixed
     * strings checked first are sentinel responses from ServerApi, and each maps to a toast;
     * anything else is parsed as JSON.
     */
    void ChangePassword() {
        String sid = logindetails.getString("sid", "");
        ServerApi.Auth.changePassword(getActivity(), sid, oldPassword, newPassword, response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "some error occured", Toast.LENGTH_SHORT).show();
                    // An unparsable body becomes an empty object whose errorcode reads as an empty
                    // string, so the final branch shows a toast a second time.
                    jsonObject = new JSONObject();
                }

                // errorcode is compared as a string: 7777 shows the error panel, 0 shows the
                // success panel and logs in again, and any other value only shows a toast.
                if (jsonObject.optString("errorcode").equalsIgnoreCase("7777")) {
                    layError.setVisibility(View.VISIBLE);
                    laySpaceTop.setVisibility(View.GONE);
                    laySpaceBottom.setVisibility(View.GONE);
                } else {
                    if (jsonObject.optString("errorcode").equalsIgnoreCase("0")) {
                        laySuccess.setVisibility(View.VISIBLE);
                        laySpaceTop.setVisibility(View.GONE);
                        laySpaceBottom.setVisibility(View.GONE);
                        // Login replaces the stored sid with one obtained using the new password.
                        Login();
                    } else {
                        Toast.makeText(getContext(), "some error occured", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Logs in with the stored email and newPassword and handles the same sentinel strings as
     * ChangePassword.
     */
    void Login() {
        String username = logindetails.getString("email", "");
        String password = newPassword;
        // The device UUID is sent along with the credentials.
        final String device = Constant.getDeviceUUID(getContext());
        ServerApi.Auth.login(getActivity(), username, password, device, response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                // Starts empty, so a parse failure leaves an object with no keys, which ends in
                // the error path below.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String error = null;
                // The status is read from error and falls back to errorcode when error is absent;
                // if both are missing, error stays null and the check below fails.
                try {
                    error = jsonObject.getString("error");
                } catch (Exception e) {
                    try {
                        error = jsonObject.getString("errorcode");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                // Only the string 0, compared without regard to case, counts as success.
                if ("0".equalsIgnoreCase(error)) {
                    SharedPreferences.Editor logindetailseditor = logindetails.edit();
                    try {
                        // optString returns an empty string for a missing sid, and the check after
                        // commit treats that as failure.
                        logindetailseditor.putString("sid", jsonObject.optString("sid"));
                    } catch (Exception e) {
                        logindetailseditor.putString("sid", "");
                    }

                    // commit stores the value synchronously before it is read back on the next
                    // line.
                    logindetailseditor.commit();
                    if (!logindetails.getString("sid", "").equalsIgnoreCase(""))
                    {
                        Handler handler = new Handler();
                        // The 2 s delay keeps the success panel visible before the dialog closes;
                        // a dialog the user already closed is left alone.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (isAdded()) {
                                    getActivity().onBackPressed();
                                }
                            }

                        }, 2000);
                    } else {
                        Constant.ShowErrorToast(getContext());
                        // A login that yields no sid sends the user to the login screen after an
                        // error toast.
                        toLoginActivity();
                    }
                } else {
                    Constant.ShowErrorToast(getContext());
                    // A non-zero or missing status also leads to an error toast and the login
                    // screen.
                    toLoginActivity();
                }
            }
        });
    }
}
