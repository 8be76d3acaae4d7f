// Stands in for the Cast Companion Library's CastException.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {
}
