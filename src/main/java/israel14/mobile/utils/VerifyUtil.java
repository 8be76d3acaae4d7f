package israel14.mobile.utils;

import android.util.Patterns;

/**
 * Format checks for the registration form. Emptiness and length are checked by the form itself.
 */
public class VerifyUtil {

    /**
     * Letters of any script (e.g. Hebrew or Latin), with spaces, apostrophes, dots and hyphens
     * between them; digits and other symbols are refused.
     */
    public static boolean isValidName(String name) {
        return name.trim().matches("\\p{L}+([ .'\\-]+\\p{L}+)*[.]?");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Printable ASCII without spaces, so the password can be typed on any keyboard layout.
     */
    public static boolean isValidPassword(String password) {
        return password.matches("[\\x21-\\x7E]+");
    }

    /**
     * The local number: digits, optionally grouped by spaces, dots or hyphens, e.g.
     * "054-1234567". The country prefix is picked separately.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone.matches("[0-9]+([ .\\-]?[0-9]+)*");
    }
}
