/*
 * Lets the user switch the app between English and Hebrew with two switches that act as a pair,
 * then restarts the app from the splash screen under the new language. The choice is stored
 * through SettingManager before changeLan reads it back, so the restart picks it up.
 */
package israel14.mobile.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import israel14.mobile.R;
import israel14.mobile.activities.Splash;
import israel14.mobile.tools.SettingManager;

import java.util.Locale;

public class SettingsFragment extends Fragment {

    //Buttons
    private View backBtn;
    private Switch englishSwitcher;
    private Switch hebrewSwitcher;
    private SettingManager settingManager;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        //set the rootview not clickable
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        englishSwitcher=view.findViewById(R.id.english_switcher);
        hebrewSwitcher=view.findViewById(R.id.hebrew_switcher);
        backBtn = view.findViewById(R.id.back_button_activity_contactus);
        settingManager=new SettingManager(getActivity());

        // Any stored language other than en checks the Hebrew switch. This runs before the
        // listeners are attached, so it does not trigger a restart.
        if(settingManager.getLanguageEnum() != SettingManager.Language.en) {

            hebrewSwitcher.setChecked(true);

        } else {

            englishSwitcher.setChecked(true);

        }

        englishSwitcher.setOnCheckedChangeListener((compoundButton, b) -> {

            // Only the switch being turned on acts. Unchecking the other switch calls its listener
            // with false, which does nothing, so the pair cannot loop.
            if(b) {

                hebrewSwitcher.setChecked(false);

                settingManager.setLanguage(SettingManager.Language.en);
                changeLan();

            }

        });
        hebrewSwitcher.setOnCheckedChangeListener((compoundButton, b) -> {

            if(b) {

                englishSwitcher.setChecked(false);
                settingManager.setLanguage(SettingManager.Language.uuu);

                changeLan();

            }

        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });



        return view;
    }

    public void changeLan() {
        // A new SettingManager reads back the language the listener has just saved, lowercased for
        // the Locale.
        String languageCode = new SettingManager(getActivity()).getLanguage().toLowerCase();

        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().createConfigurationContext(config);

        Intent i;
        i = new Intent(getActivity(), Splash.class);

        // NEW_TASK together with CLEAR_TASK drops the current activities, so every screen is
        // rebuilt from Splash under the new default locale.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }

}
