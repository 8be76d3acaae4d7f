/*
 * Callback that ConnectivityReceiver invokes on each connectivity broadcast.
 */
package israel14.mobile.utils;

public interface ConnectionChange {
    void OnNetworkChange();
}
