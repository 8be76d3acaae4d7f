/*
 * Shows a contact form prefilled with the stored name and email, checks that all four fields are
 * filled, and sends them to the server through ServerApi.General.sendContactUs. onCreateView wires
 * three controls: the back button, a link that opens LiveSupportFragment in whichever supported
 * activity hosts the form, and the send button, whose handler calls SendMessageContactUs. The
 * reply callback shows an error toast. When the server's errorcode is "0" it instead shows a
 * success toast and closes the form by pressing back. onOpenFloatingWindow adds bottom padding to
 * the scroll content while the main menu activity reports a floating window.
 */
package israel14.mobile.fragments.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.LiveSupportFragment;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.SendContactRequest;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {


    LinearLayout backButtonActivityContactus;
    TextView liveSupportContactUs;
    EditText contactUsFullName;
    EditText contactUsEmail;
    EditText contactUsTopic;
    EditText contactUsMessage;
    TextView contactUsSend;
    ScrollView contactUsMainContent;

    /**
     * Opened in onCreateView from the private "logindetails" preferences and read for the "name"
     * and "email" keys that prefill the form.
     */
    SharedPreferences logindetails;
    ProgressDialog pDialog;

    public ContactUsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contactus, container, false);

        this.backButtonActivityContactus = view.findViewById(R.id.back_button_activity_contactus);
        this.liveSupportContactUs = view.findViewById(R.id.live_support_contact_us);
        this.contactUsFullName = view.findViewById(R.id.contactus_full_name);
        this.contactUsMainContent = view.findViewById(R.id.contact_us_main_content);

        this.contactUsEmail = view.findViewById(R.id.contactus_email);
        this.contactUsTopic = view.findViewById(R.id.contactus_topic);
        this.contactUsMessage = view.findViewById(R.id.contactus_message);
        this.contactUsSend = view.findViewById(R.id.contact_us_send);

        // Focus goes to the topic field, the first field the code does not prefill.
        contactUsTopic.requestFocus();
        logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        backButtonActivityContactus.setOnClickListener(view1 -> {
            CommonUtil.hideIME(view1); //call this method to close Keyboard
            getActivity().onBackPressed();
        });

        // A missing key gives empty text, which the send check then treats as a missing field.
        contactUsFullName.setText(logindetails.getString("name", ""));
        contactUsEmail.setText(logindetails.getString("email", ""));

        // OR-ing keeps the view's existing paint flags and only adds underlining.
        liveSupportContactUs.setPaintFlags(liveSupportContactUs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        liveSupportContactUs.setText(getString(R.string.click_here));

        liveSupportContactUs.setOnClickListener(view1 -> {

            // Each host type opens live support in its own way; under any other activity type a
            // tap does nothing.
            if (getActivity() instanceof LoginActivity) {

                getLoginActivity().showFragment(new LiveSupportFragment());
            } else if (getActivity() instanceof ModifiedMainMenuActivity) {

                getMainMenuActivity().addFragment(new LiveSupportFragment(), "livesupport");
            }



        });

        contactUsSend.setOnClickListener(view1 -> {

            // Only an exactly empty string counts as missing; a field holding just spaces passes
            // the check and is sent as typed.
            if (contactUsFullName.getText().toString().equalsIgnoreCase("") || contactUsEmail.getText().toString().equalsIgnoreCase("")
                    || contactUsTopic.getText().toString().equalsIgnoreCase("")
                    || contactUsMessage.getText().toString().equalsIgnoreCase("")) {

                Toast toast = Toast.makeText(getContext(), getString(R.string.please_complete_missing_fields), Toast.LENGTH_SHORT);
                // Where text toasts are drawn by the system, a toast has no view of its own to colour.
                if (toast.getView() != null) {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    v.setTextColor(Color.RED);
                }
                toast.show();
            } else {


                // SendMessageContactUs takes name and email from their fields, as typed or prefilled.
                SendMessageContactUs(contactUsTopic.getText().toString(), contactUsMessage.getText().toString());
            }

        });
        // Runs after the views are found, because the delayed padding change reads
        // contactUsMainContent.
        onOpenFloatingWindow();

        return view;

    }

    /**
     * Called only after an instanceof LoginActivity check, so the cast there cannot fail.
     */
    private LoginActivity getLoginActivity() {


        return ((LoginActivity) getActivity());
    }

    /**
     * Casts without a check, so it is only fit for use while the host is a
     * ModifiedMainMenuActivity, as in the live support branch.
     */
    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }

    /**
     * The padding is applied 500 ms after the call, and the cast binds before the addition: a
     * rootlayout_height of 250.7 becomes 250, giving 350 pixels of bottom padding. Without
     * floating the padding is reset to zero.
     */
    public void onOpenFloatingWindow() {
        if (getActivity() != null) {
            new Handler().postDelayed(() -> {
                if (contactUsMainContent == null) return;
                if (ModifiedMainMenuActivity.isFloating) {

                    contactUsMainContent.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
                } else {

                    contactUsMainContent.setPadding(0, 0, 0, 0);
                }

            }, 500);
        }
    }


    /**
     * Subject and Message come from the caller, while name and email are read from their fields at
     * send time.
     */
    private void SendMessageContactUs(String Subject, String Message) {


        SendContactRequest sendContactRequest = new SendContactRequest();
        sendContactRequest.name = contactUsFullName.getText().toString();
        sendContactRequest.email = contactUsEmail.getText().toString();
        sendContactRequest.subject = Subject;
        sendContactRequest.message = Message;

        // Three sentinel strings are mapped to error toasts. Any other result is parsed as JSON. A
        // form closed before the reply has nothing left to update.
        ServerApi.General.sendContactUs(getActivity(), sendContactRequest, result -> {
            if (getActivity() == null) {
                return;
            }
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_890));
            } else if (result.equals("891")) {

                ToastManager.showText(getActivity().getApplicationContext(),getString(R.string.network_error_891));
            } else {
                // A body that is not JSON leaves the object empty, so it counts as no success.
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A parsed body without "errorcode" throws here and is only logged; any code
                    // other than "0" also leaves the form open with no message.
                    if (jsonObject.getString("errorcode").equalsIgnoreCase("0")) {
                        Toast.makeText(getContext(), getString(R.string.message_sent_successfully), Toast.LENGTH_SHORT).show();
                        // Closing happens only on success, so after any failure the typed text
                        // stays for another try.
                        getActivity().onBackPressed();//call this method to close form
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }


}
