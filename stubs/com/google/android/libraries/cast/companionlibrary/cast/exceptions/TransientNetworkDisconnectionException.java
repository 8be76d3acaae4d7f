// Stands in for the Cast Companion Library's TransientNetworkDisconnectionException: the
// connection to the cast device is suspended for a while.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class TransientNetworkDisconnectionException extends IOException {
}
