/*
 * Live support screen: a WebView that loads a fixed support chat page with JavaScript enabled,
 * plus a back button that leaves the screen.
 */
package israel14.mobile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import israel14.mobile.R;

public class LiveSupportFragment extends Fragment {
    WebView webViewLiveSupport;
    LinearLayout backButtonActivityLiveSupport;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dview = inflater.inflate(R.layout.activity_live_support, container, false);

        webViewLiveSupport = dview.findViewById(R.id.webview_live_support);
        backButtonActivityLiveSupport = dview.findViewById(R.id.back_button_activity_live_support);

        // JavaScript is enabled before loadUrl, so the chat page's scripts run on the first load.
        webViewLiveSupport.getSettings().setJavaScriptEnabled(true);
        webViewLiveSupport.loadUrl("https://support.streamapp.example/chat.php");

        // Closes the screen through the host activity's back handling.
        backButtonActivityLiveSupport.setOnClickListener(view -> getActivity().onBackPressed());

        return dview;
    }
}
