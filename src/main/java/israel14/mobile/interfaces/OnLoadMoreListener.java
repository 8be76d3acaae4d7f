/*
 * Callback with no arguments or result; implementers decide what onLoadMore does.
 */
package israel14.mobile.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
