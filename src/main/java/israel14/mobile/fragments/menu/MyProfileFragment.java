/*
 * Fills the profile screen straight from the "logindetails" preferences, with no server request.
 * Name, email, phone, package name and a formatted expiry date each show as empty when missing.
 * The change-password link adds a ChangePasswordFragment through the hosting
 * ModifiedMainMenuActivity. onOpenFloatingWindow runs once at creation and pads the bottom of the
 * scroll content while the floating player is shown.
 */
package israel14.mobile.fragments.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.ChangePasswordFragment;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.Constant;

/**
 * Shows the account details that the login stored in the "logindetails" preferences, and opens
 * the password change screen.
 */
public class MyProfileFragment extends Fragment implements ModifiedMainMenuActivity.OnGetMainMenuActivity {

    LinearLayout backButtonMyProfile;
    /**
     * Kept as a field, not a local, so the delayed padding callback can still reach it after
     * onCreateView returns.
     */
    ScrollView myProfileMainContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        backButtonMyProfile = view.findViewById(R.id.back_button_my_profile);
        myProfileMainContent = view.findViewById(R.id.my_profile_main_content);

        // MODE_PRIVATE is the same mode 0 that AllChannelsFragment passes, so both screens read
        // one preferences file.
        SharedPreferences logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.my_profile_name)).setText(logindetails.getString("name", ""));
        ((TextView) view.findViewById(R.id.my_profile_email)).setText(logindetails.getString("email", ""));
        ((TextView) view.findViewById(R.id.my_profile_phone)).setText(logindetails.getString("phone", ""));
        ((TextView) view.findViewById(R.id.my_profile_package)).setText(logindetails.getString("package_name", ""));
        // "expires" is unix seconds, shown by the date helpers Constant keeps for this screen; an
        // account with no package (0) has no date, as it has no package name.
        String expires = logindetails.getString("expires", "");
        ((TextView) view.findViewById(R.id.my_profile_expires)).setText(expires.isEmpty() || expires.equals("0") ? ""
                : new SettingManager(getContext()).isHeb() ? Constant.getUnixDateMyprofile(expires) : Constant.getUnixDateMyprofileEn(expires));

        // Back runs the activity's back handling, as the device back key does.
        backButtonMyProfile.setOnClickListener(view1 -> getActivity().onBackPressed());

        // Each tap creates a new ChangePasswordFragment and passes it to addFragment under the tag
        // "changepassword".
        view.findViewById(R.id.my_profile_change_password).setOnClickListener(view1 ->
                getMainMenuActivity().addFragment(new ChangePasswordFragment(), "changepassword"));

        // Applies the floating state as it is now; a later change needs another call.
        onOpenFloatingWindow();

        return view;
    }

    @Override
    public ModifiedMainMenuActivity getMainMenuActivity() {
        return (ModifiedMainMenuActivity) getActivity();
    }

    /**
     * After 500 ms, sets bottom padding to rootlayout_height plus 100 while floating, otherwise
     * back to 0, as ContactUsFragment does.
     */
    public void onOpenFloatingWindow() {
        if (getActivity() != null) {
            new Handler().postDelayed(() -> {
                // Covers a call made before onCreateView has set the field.
                if (myProfileMainContent == null) return;
                if (ModifiedMainMenuActivity.isFloating) {
                    // The cast applies to rootlayout_height before 100 is added; for example, a
                    // height of 250 gives 350 pixels of bottom padding.
                    myProfileMainContent.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
                } else {
                    myProfileMainContent.setPadding(0, 0, 0, 0);
                }
            }, 500);
        }
    }
}
