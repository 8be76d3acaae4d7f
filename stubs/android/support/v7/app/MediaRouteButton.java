// Stand-in for the support mediarouter-v7 library in this project.
// No routes are discovered here, so the button keeps its dialog factory and opens no dialog.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private MediaRouteDialogFactory dialogFactory;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }
}
