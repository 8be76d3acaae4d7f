/*
 * Sends an empty message with what code 1 to the fragment's mHandler, so the handler decides what
 * follows.
 */
package israel14.mobile.fragments.players;

class VodWhatsNewMessageRunnable implements Runnable {
    final VodWhatsNewTvShowVideoPlayFragment fragment;

    VodWhatsNewMessageRunnable(VodWhatsNewTvShowVideoPlayFragment videoOnDemandFragment) {
        fragment = videoOnDemandFragment;
    }

    public void run() {
        fragment.mHandler.sendEmptyMessage(1);
    }
}
