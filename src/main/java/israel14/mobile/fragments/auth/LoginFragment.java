/*
 * Presents the sign-in screen inside a LoginActivity host and calls ServerApi.Auth.login with the
 * username, password and device UUID once both fields are filled. The login callback turns the
 * server reply into one outcome: a toast, a popup, a switch to VerifyCodeFragment, or, for an
 * active account, a save of the account's fields into the private "logindetails" preferences,
 * after which it finishes the activity and starts ModifiedMainMenuActivity. Links below the form
 * swap in ForgotPassWordFragment or RegistrationFragment through the host's showFragment. A static
 * instance field points at the live fragment from view creation until onDestroy. An email left in
 * ForgotPassWordFragment.email_forgot_password_text is copied into the username field when the
 * view is built.
 */
package israel14.mobile.fragments.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.ForgotPassWordFragment;
import israel14.mobile.server.ServerApi;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Bound in onCreateView and read by both listeners; the login callback reads etUsername again
     * when the reply arrives, not when the request was sent.
     */
    TextInputEditText etUsername,etPassword;
    Button btnLogin;
    TextView forgotPassword,register;
    ProgressDialog pDialog;
    /**
     * Private preferences file named logindetails; only the success branch of the login callback
     * writes to it, one string per account field plus the full flag.
     */
    SharedPreferences logindetails;

    /**
     * Static handle to the current fragment: set when the view is created and reset to null in
     * onDestroy, so it is null before the first view exists and after destruction.
     */
    public static LoginFragment instance = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_login, container, false);

        instance = this;

        etUsername = v.findViewById(R.id.et_username);
        etPassword = v.findViewById(R.id.et_password);
        forgotPassword = v.findViewById(R.id.forgot_password);
        register = v.findViewById(R.id.register);
        btnLogin = v.findViewById(R.id.btn_login);

        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        logindetails = getActivity().getSharedPreferences("logindetails", Activity.MODE_PRIVATE);

        // Prefills only when the email held by the reset screen is non-empty, then moves focus to
        // the password so the user types just that.
        if (!ForgotPassWordFragment.email_forgot_password_text.equalsIgnoreCase("")) {
            etUsername.setText(ForgotPassWordFragment.email_forgot_password_text);
            etPassword.requestFocus();
        }

        // The checks run in this order so that both errors show when both fields are empty and
        // only the missing field's error otherwise; Login runs only when each field holds at least
        // one character. This path calls Login without the connectivity check the Done key path
        // makes.
        btnLogin.setOnClickListener(view -> {
            if (etUsername.getText().toString().length() == 0
                    && etPassword.getText().toString().length() == 0) {
                etUsername.setError(getString(R.string.enter_mail));
                etPassword.setError(getString(R.string.enter_a_pass));
            } else if (etUsername.getText().toString().length() == 0) {
                etUsername.setError(getString(R.string.enter_mail));
            } else if (etPassword.getText().toString().length() == 0) {
                etPassword.setError(getString(R.string.enter_a_pass));
            } else {
                Login();
            }

            // The keyboard is hidden after every tap, whether validation passed or not.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
        });

        // Reject whitespace typed or pasted into the username field
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Any whitespace in the inserted range drops the whole insertion: returning ""
            // replaces it with nothing, while null keeps the input as entered. Pasting "ab c"
            // therefore inserts nothing, not "abc".
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        etUsername.setFilters(new InputFilter[]{filter});

        etPassword.setOnEditorActionListener((textView, actionId, event) -> {
            // Only the Done key on the password keyboard triggers a login.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (etUsername.getText().toString().length() == 0
                        && etPassword.getText().toString().length() == 0) {
                    etUsername.setError(getString(R.string.enter_mail));
                    etPassword.setError(getString(R.string.enter_a_pass));
                } else if (etUsername.getText().toString().length() == 0) {
                    etUsername.setError(getString(R.string.enter_mail));
                } else if (etPassword.getText().toString().length() == 0) {
                    etPassword.setError(getString(R.string.enter_a_pass));
                } else {
                    // Connectivity is checked with Constant.isNetworkAvailable first; without a
                    // network a fixed error toast shows and no request is sent.
                    if (Constant.isNetworkAvailable(getActivity())) {
                        Login();
                    } else {
                        Constant.ShowErrorToastText(getActivity(), "No Internet Connection");
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs after this listener.
            return false;
        });

        // OR-ing in the underline flag keeps whatever paint flags the view already had.
        forgotPassword.setPaintFlags(forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPassword.setText(getString(R.string.password_reset));
        // Both links replace this screen through the host's showFragment, each with a new fragment
        // instance and the same true argument.
        forgotPassword.setOnClickListener(view -> getLoginActivity().showFragment(new ForgotPassWordFragment(),true));

        register.setPaintFlags(register.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        register.setText(getString(R.string.register_title));
        register.setOnClickListener(view -> getLoginActivity().showFragment(new RegistrationFragment(),true));

        return v;
    }

    /**
     * Casts the host; a detached fragment yields null, and a host of another activity type makes
     * the cast throw ClassCastException.
     */
    private LoginActivity getLoginActivity(){
      return (LoginActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it stops referring to a destroyed fragment.
        instance = null;
    }

    /**
     * Sends the current field text and the device UUID. The reply is checked in a fixed order:
     * plain marker strings first, then a JSON error code, then the isactive flag; each branch that
     * shows a message returns at once.
     */
    private void Login() {
        ServerApi.Auth.login(
                getActivity(), etUsername.getText().toString(),
                etPassword.getText().toString(), Constant.getDeviceUUID(getActivity()),
                response -> {
                    JSONObject json;

                    // A fragment detached while the request ran (the user left) has no activity to
                    // report to.
                    if (getActivity() == null) {
                        return;
                    }

                    // The three marker replies are compared before any parsing, since none of them
                    // is a JSON object.
                    if (response.equals("network_error")) {
                        ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                        return;
                    }

                    if (response.equals("network_error_111")) {
                        ToastManager.showText(
                                getActivity().getApplicationContext(), getString(R.string.network_error_890)
                        );
                        return;
                    }

                    if(response.equals("891")){
                        ToastManager.showText(
                                getActivity().getApplicationContext(),
                                getString(R.string.network_error_891)
                        );
                        return;
                    }

                    try {
                        // A reply that is not a JSON object throws here and lands in the outer
                        // catch.
                        json = new JSONObject(response);
                        String errorcode;

                        // The server may name the code field "error" or "errorcode". If neither is
                        // present, the second getString throws into the outer catch, which shows
                        // the error toast.
                        try {
                            errorcode = json.getString("error");
                        } catch (Exception e) {
                            errorcode = json.getString("errorcode");
                        }

                        // Codes 11302 and 11009 show fixed inline texts and 11301 a string
                        // resource; each match returns, so nothing is saved. Comparison ignores
                        // case.
                        if (errorcode.equalsIgnoreCase("11302")) {
                            Toast.makeText(
                                    getActivity(),
                                    "דוא\"ל או סיסמה שגויים",
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        }

                        if (errorcode.equalsIgnoreCase("11301")) {
                            Toast.makeText(
                                    getActivity(),
                                    getResources().
                                            getString(R.string.login_with_interactive_user),
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        }

                        if (errorcode.equalsIgnoreCase("11009")) {
                            Toast.makeText(
                                    getActivity(),
                                    "החשבון אינו קיים",
                                    Toast.LENGTH_SHORT
                            ).show();
                            return;
                        }

                        // Codes 429 and 58403 open popups from Constant instead of a toast. A code
                        // that matches none of the five is not treated as an error and falls
                        // through to the isactive check below.
                        if (errorcode.equalsIgnoreCase("429")) {
                            Constant.showPopup_Error_login(getActivity());
                            return;
                        }

                        if (errorcode.equalsIgnoreCase("58403")) {
                            Constant.showPopup_Error_vpn_message(getActivity());
                            return;
                        }

                        // Only a present, non-zero isactive counts as logged in. A missing key or
                        // 0 routes to VerifyCodeFragment. A non-numeric value makes getInt throw
                        // into the outer catch, so nothing is saved and the error toast shows.
                        if ((json.has("isactive")) && (json.getInt("isactive") != 0)) {
                            // Each field is written with its own catch, so a missing key stores ""
                            // for that key instead of abandoning the save; for example, a reply
                            // without phone still saves id and name, with phone set to "".
                            SharedPreferences.Editor editor = logindetails.edit();

                            try {
                                editor.putString("id", json.getString("id"));
                            } catch (JSONException jSONException) {
                                editor.putString("id", "");
                            }

                            try {
                                editor.putString("name", json.getString("name"));
                            } catch (JSONException jSONException) {
                                editor.putString("name", "");
                            }

                            try {
                                editor.putString("password", json.getString("password"));
                            } catch (JSONException e1) {
                                editor.putString("password", "");
                            }

                            try {
                                editor.putString("expires", json.getString("expires"));
                            } catch (JSONException e1) {
                                editor.putString("expires", "");
                            }

                            // Without a package object this stays empty, so each package key gets "".
                            JSONObject packageJson = new JSONObject();
                            try {
                                packageJson = json.getJSONObject("package");
                            } catch (JSONException e) {
                                // The missing package is only logged; the empty object from above
                                // keeps every package lookup below falling back to "".
                                e.printStackTrace();
                            }

                            try {
                                editor.putString("package_id", packageJson.getString("id"));
                            } catch (JSONException e1) {
                                editor.putString("package_id", "");
                            }

                            try {
                                editor.putString("package_name", packageJson.getString("name"));
                            } catch (JSONException e1) {
                                editor.putString("package_name", "");
                            }

                            try {
                                editor.putString("package_price", packageJson.getString("price"));
                            } catch (JSONException e1) {
                                editor.putString("package_price", "");
                            }

                            try {
                                editor.putString("package_pricestr", packageJson.getString("pricestr"));
                            } catch (JSONException e1) {
                                editor.putString("package_pricestr", "");
                            }

                            try {
                                editor.putString("package_pgname", packageJson.getString("pgname"));
                            } catch (JSONException e1) {
                                editor.putString("package_pgname", "");
                            }

                            try {
                                editor.putString("package_description", packageJson.getString("description"));
                            } catch (JSONException e1) {
                                editor.putString("package_description", "");
                            }

                            try {
                                editor.putString("regtime", json.getString("regtime"));
                            } catch (JSONException e1) {
                                editor.putString("regtime", "");
                            }

                            try {
                                editor.putString("phone", json.getString("phone"));
                            } catch (Exception e1) {
                                editor.putString("phone", "");
                            }

                            try {
                                editor.putString("carousel", json.getString("carousel"));
                            } catch (Exception e1) {
                                editor.putString("carousel", "");
                            }

                            try {
                                editor.putString("isactive", json.getString("isactive"));
                            } catch (Exception e1) {
                                editor.putString("isactive", "");
                            }

                            try {
                                editor.putString("activekey", json.getString("activekey"));
                            } catch (Exception e1) {
                                editor.putString("activekey", "");
                            }

                            try {
                                editor.putString("email", json.getString("email"));
                            } catch (Exception e1) {
                                editor.putString("email", "");
                            }

                            try {
                                editor.putString("status", json.getString("status"));
                            } catch (Exception e1) {
                                editor.putString("status", "");
                            }

                            try {
                                editor.putString("ptime", json.getString("ptime"));
                            } catch (Exception e1) {
                                editor.putString("ptime", "");
                            }

                            try {
                                editor.putString("sid", json.getString("sid"));
                            } catch (Exception e1) {
                                editor.putString("sid", "");
                            }

                            // Compares the username field's text at the time the reply arrives;
                            // full is false only for exactly tester1 (case-sensitive equals) and
                            // true for every other account.
                            if (etUsername.getText().toString().equals("tester1")) {
                                editor.putBoolean("full", false);
                            } else {
                                editor.putBoolean("full", true);
                            }

                            // commit writes synchronously and returns only after the write, so the
                            // saved values are in place before this activity finishes and the main
                            // menu starts.
                            editor.commit();

                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.registration_success),
                                    Toast.LENGTH_SHORT
                            ).show();

                            // finish only marks the activity as finishing, so the fragment is
                            // still attached and getActivity() still serves as the Intent's
                            // context for the startActivity call that follows.
                            getActivity().finish();

                            startActivity(new Intent(
                                    getActivity(),
                                    ModifiedMainMenuActivity.class
                            ));
                        } else {
                            // Reached when isactive is absent or 0: no account data is saved and
                            // the user is sent to code verification instead.
                            getLoginActivity().showFragment(new VerifyCodeFragment(),true);
                        }
                    } catch (Exception e) {
                        // Catches parse failures, a reply with neither error field, and a
                        // non-numeric isactive. getActivity() was checked non-null at the start of
                        // the callback, and the toast relies on that.
                        e.printStackTrace();
                        Constant.ShowErrorToast(getActivity());
                    }
                });
    }
}
