/*
 * Puts the VOD player fragment's remote controls into a loading state: it shows the loading view,
 * hides the play buttons and both pairs of seek buttons, and resets mbIs10Clicking to false.
 * Android views must be touched on the UI thread, so this must run there.
 */
package israel14.mobile.fragments.players;

import android.view.View;

class VodWhatsNewLoadingRunnable implements Runnable {
    final VodWhatsNewTvShowVideoPlayFragment fragment;

    VodWhatsNewLoadingRunnable(VodWhatsNewTvShowVideoPlayFragment videoOnDemandFragment) {
        fragment = videoOnDemandFragment;
    }

    public void run() {
        fragment.mRemoteMediaLoading.setVisibility(View.VISIBLE);
        fragment.mRemoteMediaPlay.setVisibility(View.GONE);
        fragment.mRemoteMediaRealPlay.setVisibility(View.GONE);
        fragment.mRemoteBackwardSeek.setVisibility(View.GONE);
        fragment.mRemoteBackwardSeekReal.setVisibility(View.GONE);
        fragment.mRemoteForwardSeek.setVisibility(View.GONE);
        fragment.mRemoteForwardSeekReal.setVisibility(View.GONE);
        fragment.mbIs10Clicking = false;
    }
}
