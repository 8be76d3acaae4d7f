package israel14.mobile.tools;

import android.support.v7.app.MediaRouteDialogFactory;

/**
 * The dialog factory the players hand to their MediaRouteButton.
 */
public class IsraelTvMediaRouteDialogFactory extends MediaRouteDialogFactory {
}
