/*
 * Inflates the layout, finds the WebView and back button, and starts loading the page inside
 * onCreateView, so each new view loads the page again from the start.
 */
package israel14.mobile.fragments.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import israel14.mobile.R;

/**
 * Shows the speed test page in a WebView, with a back button that pops this screen.
 */
public class SpeedTestFragment extends Fragment {
    WebView webViewSpeedTest;
    LinearLayout backButtonSpeedTest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_speed_test, container, false);

        webViewSpeedTest = rootView.findViewById(R.id.webview_speed_test);
        backButtonSpeedTest = rootView.findViewById(R.id.back_button_speed_test);

        // Set before loadUrl so the page's scripts may run from the first load.
        webViewSpeedTest.getSettings().setJavaScriptEnabled(true);
        webViewSpeedTest.loadUrl("http://mobile.tvservice.example/he/speedtest");

        // Back runs the activity's back handling, the same path as the device back key.
        backButtonSpeedTest.setOnClickListener(view -> getActivity().onBackPressed());

        return rootView;
    }
}
