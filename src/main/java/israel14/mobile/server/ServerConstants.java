/*
 * Holds the server endpoint addresses as static strings, each made by appending a path to a base
 * address. Most paths hang off BASE_URL. The update-version check is the only one built on
 * NEW_BASE_URL, and BASE_URL1 is a separate literal host. Concatenation adds no separator, so each
 * base must end in a slash or the path runs into the host name.
 */
package israel14.mobile.server;

/**
 * Endpoints are set when this class loads. The system property "api.base.url" (e.g.
 * "http://127.0.0.1:8080/", ending in a slash) replaces BASE_URL and NEW_BASE_URL, so it must be
 * set before the first use of this class.
 */
public class ServerConstants {
    public static final String BASE_URL = System.getProperty("api.base.url", "https://api.streamhost.example/");
    /**
     * A plain literal, so the property never changes it. Being a compile-time constant, it is
     * copied into any class that uses it.
     */
    public static final String BASE_URL1 = "http://s1.streamhost.example/";
    /**
     * Reads the same property as BASE_URL, so setting it makes both bases equal and points the
     * version check at that host too.
     */
    public static final String NEW_BASE_URL = System.getProperty("api.base.url", "http://s1.next.streamhost.example/");

    public static final String GET_ALL_CHANNEL = BASE_URL + "channels.php";
    public static final String VOD_CAT_MAIN = BASE_URL + "vodcatemain.php";
    public static final String CAT_LIST = BASE_URL + "vodcatelist.php";
    public static final String VOD_SUB_CAT = BASE_URL + "vodcatesubs.php";
    public static final String LOGIN = BASE_URL + "slogin.php";
    public static final String REGISTRATION = BASE_URL + "register.php";
    public static final String VERIFY = BASE_URL + "active.php";
    public static final String CHANGE_PASSWORD = BASE_URL + "resetpassword.php";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgetpassword.php";
    public static final String CHANNEL_INFO = BASE_URL + "channel";
    public static final String LOAD_VIDEO = BASE_URL + "chls.php";
    public static final String RESEND_EMAIL = BASE_URL + "reactivemail.php";
    public static final String LOAD_USER_INFO = BASE_URL + "loaduser.php";
    public static final String LOAD_VOD = BASE_URL + "loadvod.php";
    public static final String LOAD_VOD2 = BASE_URL + "loadvod2.php";
    public static final String INVOICES = BASE_URL + "paymenthistory.php";
    public static final String WEEKDAY = BASE_URL + "weekday.php";
    public static final String LOAD_SCH_BY_DATE = BASE_URL + "schbydate.php";
    public static final String LOAD_SCH_SINGLE_VIDEO = BASE_URL + "loadrecord.php";
    public static final String SEARCH = BASE_URL + "search.php";
    public static final String START_RECORD = BASE_URL + "starrecord.php";
    public static final String CHECK_UPDATE_VERSION = NEW_BASE_URL + "apps/latest/android_mobile";
    public static final String RATING = BASE_URL + "star.php";
    public static final String SEND_MAIN = BASE_URL + "sendemail.php";
    public static final String FAVORITE = BASE_URL + "myfav.php";
    public static final String CAPTURE = BASE_URL + "capt.php";
    public static final String SEND_INVITE = BASE_URL + "sendinvite.php";
    public static final String GET_INVITE_CODE = BASE_URL + "getinvitecode.php";
    public static final String GET_LIST_INVITE_CODE = BASE_URL + "listinvitecode.php";
    public static final String GET_NOTICE = BASE_URL + "notice.php";
    public static final String PROXY_CHECK = BASE_URL + "proxycheck.php";
    /**
     * Like REMINDER and RECORD_TIME_REMINDER, this is a slash-separated path rather than a php
     * script.
     */
    public static final String VOD_TIME_REMINDER = BASE_URL + "user/position/vod";
    public static final String VOD_NEW = BASE_URL + "vodnew.php";
    public static final String REMINDER = BASE_URL + "user/reminders";
    public static final String RECORD_TIME_REMINDER = BASE_URL + "user/position/schedule";


}
