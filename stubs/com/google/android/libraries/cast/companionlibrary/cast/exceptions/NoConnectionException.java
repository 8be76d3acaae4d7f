// Stands in for the Cast Companion Library's NoConnectionException: no cast device is connected.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class NoConnectionException extends IOException {
}
