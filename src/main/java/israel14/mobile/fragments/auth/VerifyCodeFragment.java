/*
 * Lets a newly registered user enter the activation code or ask for the activation mail again. The
 * send button checks that the field is not empty, hides the keyboard and calls Verify; the resend
 * button calls ResendEmail with the address from getEmail. Both replies pass through getErrorCode,
 * where null means a network toast was already shown and "0" means success. A successful
 * activation restarts the app at LoginActivity in a fresh task.
 */
package israel14.mobile.fragments.auth;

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

import org.json.JSONObject;

/**
 * Activates a new account with the code from the activation mail, or sends that mail again. On
 * success it restarts the app at LoginActivity.
 */
public class VerifyCodeFragment extends Fragment {
    LinearLayout backButtonVerifyCode;
    EditText codeVerifyCode;
    TextView sendVerifyCode;
    TextView resendVerifyCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dview = inflater.inflate(R.layout.fragment_verify_code, container, false);

        backButtonVerifyCode = dview.findViewById(R.id.back_button_verify_code);
        codeVerifyCode = dview.findViewById(R.id.code_verify_code);
        sendVerifyCode = dview.findViewById(R.id.send_verify_code);
        resendVerifyCode = dview.findViewById(R.id.resend_verify_code);

        sendVerifyCode.setOnClickListener(v -> {
            // Only an empty field is refused here; any other text is sent to the server, which
            // judges the code.
            if (codeVerifyCode.getText().toString().length() == 0) {
                codeVerifyCode.setError(getString(R.string.verify_error_code_empty));
            } else {
                CommonUtil.hideIME(v);
                Verify();
            }
        });

        resendVerifyCode.setOnClickListener(v -> ResendEmail());

        backButtonVerifyCode.setOnClickListener(view -> {
            CommonUtil.hideIME(view);
            // Back goes through the activity's own back handling, as the system back key does.
            getActivity().onBackPressed();
        });

        return dview;
    }

    /**
     * The account's email: from the registration form when the user came from there, else from
     * the login form. Both statics are null after the activity was recreated.
     */
    private String getEmail() {
        // The registration form is used when both forms exist; with neither, "" is returned and is
        // still sent to resendEmail.
        if (RegistrationFragment.instance != null) {
            return RegistrationFragment.instance.r_email.getText().toString();
        } else if (LoginFragment.instance != null) {
            return LoginFragment.instance.etUsername.getText().toString();
        }
        return "";
    }

    /**
     * Returns the reply's "error" (or "errorcode") value, "" for an unreadable reply, or null for
     * a network sentinel, whose toast is shown here.
     */
    private String getErrorCode(String response) {
        if (response.equals("network_error")) {
            ToastManager.showNetworkIssue(getActivity().getApplicationContext());
        } else if (response.equals("network_error_111")) {
            ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
        } else if (response.equals("891")) {
            ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_891));
        } else {
            try {
                JSONObject result = new JSONObject(response);
                // "error" is read first. When neither key exists, getString throws, and the catch
                // turns that into "", which both callers treat as failure.
                return result.has("error") ? result.getString("error") : result.getString("errorcode");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        // Reached only for the three network markers.
        return null;
    }

    private void Verify() {
        ServerApi.Auth.verify(getActivity(), codeVerifyCode.getText().toString(), response -> {
            String errorcode = getErrorCode(response);
            if (errorcode == null) {
                return;
            }
            if (errorcode.equals("0")) {
                Toast.makeText(getActivity(), getString(R.string.activation_success), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TASK finishes this activity and everything below it, so back cannot return
                // to the code screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Any code other than "0", including "" for an unreadable reply, shows the
                // wrong-code toast.
                Toast.makeText(getActivity(), getString(R.string.activation_code_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void ResendEmail() {
        String email = getEmail();
        ServerApi.General.resendEmail(getActivity(), email, response -> {
            String errorcode = getErrorCode(response);
            if (errorcode == null) {
                return;
            }
            if (errorcode.equals("0")) {
                // The address the mail was sent to is added to the confirmation.
                Toast.makeText(getActivity(), getString(R.string.activation_mail_sent) + " " + email, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.activation_mail_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
