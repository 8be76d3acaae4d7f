// Stand-in for the support mediarouter-v7 library in this project.
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {
}
