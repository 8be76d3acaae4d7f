package israel14.mobile.utils;

import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

/**
 * The cast callbacks a player registers with VideoCastManager; each player overrides the ones it
 * needs.
 */
public class OnCastListener extends VideoCastConsumerImpl {
}
