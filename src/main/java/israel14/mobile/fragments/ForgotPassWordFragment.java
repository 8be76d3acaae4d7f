/*
 * Forgot-password screen: it checks that an email was typed, posts it to the reset call and turns
 * the server's result into a toast. On success it stores the typed email in a static field and
 * restarts at LoginActivity as the only task. Error codes 11008 and 11009 get their own messages,
 * and failures to read the result show the generic error toast.
 */
package israel14.mobile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.server.ServerApi;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.CommonUtil;
import israel14.mobile.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassWordFragment extends Fragment {
    LinearLayout backButtonActivityForgotPassword;
    EditText emailForgotPassword;
    TextView sendForgotPassword;
    ProgressDialog pDialog;
    /**
     * Email from the last successful reset request; it is static, so it outlives this fragment
     * after the task is cleared.
     */
    public static String email_forgot_password_text="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dview = inflater.inflate(R.layout.activity_forgot_password, container, false);

        backButtonActivityForgotPassword = dview.findViewById(R.id.back_button_activity_forgot_password);
        emailForgotPassword = dview.findViewById(R.id.email_forgot_password);

        sendForgotPassword = dview.findViewById(R.id.send_forgot_password);


        sendForgotPassword.setOnClickListener(v -> {
            // Only an empty field is rejected; text made of whitespace alone is sent as typed.
            if (emailForgotPassword.getText().toString().length() == 0) {
                Toast.makeText(getContext(), getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            } else {
                ForgotPassword();
            }
        });


        backButtonActivityForgotPassword.setOnClickListener(view -> {
            // Hides the soft keyboard for the tapped view's window before the back navigation.
            CommonUtil.hideIME(view);
            getActivity().onBackPressed();
        });

        return dview;
    }

    /**
     * Checks the same sentinel strings as the other auth calls before parsing the body as JSON.
     */
    private void ForgotPassword() {

        ServerApi.Auth.forgotPassword(getActivity(), emailForgotPassword.getText().toString(), response -> {
            if (response.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (response.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else if (response.equals("891")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
            } else {
                // If parsing fails, the error toast shows once and nothing else runs.
                JSONObject result = null;
                try {
                    result = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Constant.ShowErrorToast(getActivity());
                    return;
                }
                try {
                    // getString throws when errorcode is missing, which lands in the catch below
                    // and shows the generic error toast. Codes other than 0, 11008 and 11009
                    // produce no message.
                    if (result.getString("errorcode").equalsIgnoreCase("0")) {

                        Toast.makeText(getActivity(), getString(R.string.reset_password_success) + " " + emailForgotPassword.getText().toString(), Toast.LENGTH_LONG).show();

                        // Stored before the restart, so the value is already set when
                        // LoginActivity starts.
                        email_forgot_password_text = emailForgotPassword.getText().toString();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // NEW_TASK combined with CLEAR_TASK discards the existing activity stack,
                        // so LoginActivity becomes the root and back cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (result.getString("errorcode").equalsIgnoreCase("11008")) {
                        Toast.makeText(getActivity(), getString(R.string.reset_password_error_11008), Toast.LENGTH_SHORT).show();

                    } else if (result.getString("errorcode").equalsIgnoreCase("11009")) {
                        Toast.makeText(getActivity(), getString(R.string.reset_password_error_11009), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Constant.ShowErrorToast(getActivity());
                }
            }
        });
    }
}
