// Stand-in for the support mediarouter-v7 library in this project.
package android.support.v7.media;

public final class MediaRouter {
    private MediaRouter() {
    }

    public static class RouteInfo {
    }
}
