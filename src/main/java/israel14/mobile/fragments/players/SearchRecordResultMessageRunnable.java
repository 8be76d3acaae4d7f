/*
 * Sends an empty message with what code 1 to the fragment's mHandler, so the handler's own code
 * decides what follows.
 */
package israel14.mobile.fragments.players;

class SearchRecordResultMessageRunnable implements Runnable {
    final SearchRecordResultPlayFragment fragment;

    SearchRecordResultMessageRunnable(SearchRecordResultPlayFragment searchRecordVideoFragment) {
        fragment = searchRecordVideoFragment;
    }

    public void run() {
        fragment.mHandler.sendEmptyMessage(1);
    }
}
