// Stand-in for the support mediarouter-v7 library in this project.
package android.support.v7.app;

public class MediaRouteDialogFactory {
}
