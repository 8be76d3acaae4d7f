/*
 * Static helpers and app-wide values shared across the app. The helpers format seconds and Unix
 * timestamps as clock or date strings, mostly in the Asia/Jerusalem zone. They also label
 * weekdays, build and persist a device identifier, check connectivity and free cache space, show
 * toasts and modal error popups, and store the EXO buffer settings in SharedPreferences. The
 * methods do not call one another, except getDeviceUUID using MD5Encryption and hasFreeDiskSpace
 * using ShowErrorToastText. Shared state is limited to the mutable public static fields and the
 * SharedPreferences files that are passed in or opened by name. The popup helpers size a window to
 * the screen width minus 100 px and show it after a 100 ms delay; all except the login popup
 * finish the activity when closed.
 */
package israel14.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.service.ResetCacheService;
import israel14.mobile.tools.SettingManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Has no instance state: every member is static. The non-final fields can be reassigned by any
 * caller at any time.
 */
public class Constant {
    public static String BASE_URL = "https://api.mediaportal.example/";
    public static String BASE_URL_IMAGE = "http://mediaportal.example";
    public static boolean GOOGLE_PLAY_SERVICE = false;
    /**
     * These codes are boxed Integers, so compare them with equals or after unboxing. == between
     * two Integer objects compares identity, and 1234567890 lies outside the small-value cache, so
     * boxed copies of it are not guaranteed to be the same object.
     */
    public static Integer SUCCESS = 0;
    public static Integer UNKNOWN_ERROR = 1234567890;

    public static final int SWIPE_VELOCITY_THRESHOLD = 200;
    public static final int SWIPE_DISTANCE_THRESHOLD = 80;

    public static String CACHE_EXO_DEFAULT_NAME = "exo-media-cache";
    public static int ItemSpace = 10;
    /**
     * Stays null until some caller assigns it. getDeviceUUID does not read this field; it opens
     * the "logindetails" preferences file by name itself.
     */
    public static SharedPreferences logindetails;
    public static String radio_flag = "";
    public static String demo_url = "http://203.0.113.10/vip2017/Al-Heiba/AL-heiba-01.avi";
    public static Integer BUFFERING_TIME_OUT = 30000;
    /**
     * Copied once, when the class initializes. Assigning BUFFERING_TIME_OUT later does not change
     * this value.
     */
    public static Integer CAST_RELOAD_TIME_OUT = BUFFERING_TIME_OUT;
    public static String demo_url1 = "http://clips.vorwaerts-`gmbh.uuu/big_buck_bunny.mp4";
    public static String activity_name = "";

    /**
     * Tag values are all distinct strings. For FRAGMENT_TAG_VODWHATSNEWVIDEOPLAY the value differs
     * from the constant name, so search by the value.
     */
    public static final String FRAGMENT_TAG_VODMAINPAGE = "vodmainpage";
    public static final String FRAGMENT_TAG_VODSUBCATEGORY = "vodsubcategory";
    public static final String FRAGMENT_TAG_SEARCHRECORDRESULTPLAY = "searchrecordresultplay";
    public static final String FRAGMENT_TAG_REGISTERATION = "registeration";
    public static final String FRAGMENT_TAG_VERFYCODE = "verfycode";
    public static final String FRAGMENT_TAG_LIVESUPPORT = "livesupport";
    public static final String FRAGMENT_TAG_GUIDE = "guide";
    public static final String FRAGMENT_TAG_FAVORITES = "favorites";
    public static final String FRAGMENT_TAG_UPDATE = "update";
    public static final String FRAGMENT_TAG_INVOICING = "invoicing";
    public static final String FRAGMENT_TAG_MYPROFILE = "myprofile";
    public static final String FRAGMENT_TAG_CONTACTUS = "contactus";
    public static final String FRAGMENT_TAG_SPEEDTEST = "speedtest";
    public static final String FRAGMENT_TAG_VODSUBCATEGORYMOVIES = "vodsubcategorymovies";
    public static final String FRAGMENT_TAG_VODSUBCATEGORYTVSHOW = "vodsubcategorytvshow";
    public static final String FRAGMENT_TAG_VODSUBCATEGORYTVSHOW2 = "vodsubcategorytvshow2";
    public static final String FRAGMENT_TAG_ALLCHANNELLIVE = "allchannellive";
    public static final String FRAGMENT_TAG_ALLCHANNELRADIO = "allchannelradio";
    public static final String FRAGMENT_TAG_VODMOVIEVIDEOPLAY = "vodmovievideoplay";
    public static final String FRAGMENT_TAG_VODTVSHOWVIDEOPLAY = "vodtvshowvideoplay";
    public static final String FRAGMENT_TAG_VODWHATSNEWVIDEOPLAY = "vodwhatsnewtvshowvideoplay";
    public static final String FRAGMENT_TAG_SEARCH = "search";
    public static final String FRAGMENT_TAG_CHANGEPASSWORD = "changepassword";
    public static final String FRAGMENT_TAG_FORGOTPASSWORD = "forgotpassword";
    public static final String FRAGMENT_TAG_REMINDER = "reminder";
    public static final String FRAGMENT_TAG_QUESTION = "question";
    public static final String FRAGMENT_TAG_INVITEFRIENDS = "invitefriends";
    public static final String FRAGMENT_TAG_SETTINGS = "settings";
    public static final String FRAGMENT_TAG_MODIFIEDLIVECHANNEL = "modifiedlivechannel";

    /**
     * Converts dp to pixels by scaling with the screen density, then rounding by adding 0.5 before
     * truncating. For example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     * The rounding holds only for non-negative input, because the cast truncates toward zero.
     */
    public static int getPx(Context context, int dimensionInDp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dimensionInDp * scale + 0.5f);
    }

    /**
     * Follows Calendar.DAY_OF_WEEK numbering, where "1" is Sunday and "6" is Friday. Any other
     * string falls through to Saturday, including "7", "0" and "". A null dayno throws
     * NullPointerException.
     */
    public static String dayByGivenDate(String dayno, Context context) {
        if (dayno.equalsIgnoreCase("1")) {
            return context.getString(R.string.sunday);
        } else if (dayno.equalsIgnoreCase("2")) {
            return context.getString(R.string.monday);
        } else if (dayno.equalsIgnoreCase("3")) {
            return context.getString(R.string.tuesday);
        } else if (dayno.equalsIgnoreCase("4")) {
            return context.getString(R.string.wednesday);
        } else if (dayno.equalsIgnoreCase("5")) {
            return context.getString(R.string.thursday);
        } else if (dayno.equalsIgnoreCase("6")) {
            return context.getString(R.string.friday);
        } else {
            return context.getString(R.string.saturday);
        }
    }

    /**
     * Splits total seconds into hours, the minute within the hour, and the second within the
     * minute. For example, 3725 gives "01:02:05". Hours are not capped at 24, so 90000 gives
     * "25:00:00", and a negative input yields negative fields.
     */
    public static String hourMinFormat(int timeInSeconds) {
        int hours;
        int minutes;
        int seconds;

        hours = (timeInSeconds / 3600);
        minutes = (timeInSeconds % 3600) / 60;
        seconds = timeInSeconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns only the minute within the hour, not the total minutes. For example, 3725 gives 2
     * and 7200 gives 0.
     */
    public static int getMinutes(int timeInSeconds) {
        int hours;
        int minutes;
        int seconds;

        hours = (timeInSeconds / 3600);
        minutes = (timeInSeconds % 3600) / 60;
        seconds = timeInSeconds % 60;

        return minutes;
    }

    /**
     * Parses an "HH:mm" string in the Asia/Jerusalem zone, adds the whole hours and minutes of
     * timeInsec, and formats the result back to "HH:mm". Leftover seconds are dropped, and the
     * result wraps at midnight. For example, "22:30" plus 5400 s adds 1 h and 30 m and returns
     * "00:00". Any exception, such as an unparseable time, returns "" after printing the stack
     * trace.
     */
    public static String getIsraelTimeByAdding(int timeInsec,String time) {
        String convertedtime = null;
        try {
            String inputPattern = "HH:mm";
            final SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
            // The formatter and the calendar use the same zone, so the parsed instant and the
            // formatted result refer to the same wall clock.
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
            Date date1 = sdf.parse(time);
            Log.i("devoloTest", "getIsraelTimeByAdding: " + sdf.format(date1));
            Calendar calender = Calendar.getInstance();
            calender.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
            calender.setTime(date1);
            // Both branches add the same total number of whole minutes; the split only decides
            // whether an hour step is used. Inputs under 60 s add nothing: 59 leaves the time
            // unchanged, and 90 adds 1 minute.
            if (timeInsec >= 3600) {
                int hour = timeInsec / 3600;
                int minute = (timeInsec % 3600) / 60;
                calender.add(Calendar.HOUR, hour);
                calender.add(Calendar.MINUTE, minute);
            } else {
                int minutesLocal = (timeInsec % 3600) / 60;
                calender.add(Calendar.MINUTE, minutesLocal);
            }
            Log.i("devoloTest", "getIsraelTimeByAdding: " + sdf.format(calender.getTime()));
            convertedtime = sdf.format(calender.getTime());
        } catch (Exception e) {
            convertedtime = "";
            e.printStackTrace();
        }
        return convertedtime;
    }

    /**
     * Same arithmetic as getIsraelTimeByAdding, but parsing, adding and formatting all use the device
     * default zone. The output still wraps at midnight, and a failure returns "".
     */
    public static String getTimeByAdding(int timeInsec,String time) {
        String convertedtime = null;
        try {
            String inputPattern = "HH:mm";
            final SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
            Date date1 = sdf.parse(time);
            Calendar calender = Calendar.getInstance();
            calender.setTime(date1);
            if (timeInsec >= 3600) {
                int hour = timeInsec / 3600;
                int minute = (timeInsec % 3600) / 60;
                calender.add(Calendar.HOUR, hour);
                calender.add(Calendar.MINUTE, minute);
            } else {
                int minutesLocal = (timeInsec % 3600) / 60;
                calender.add(Calendar.MINUTE, minutesLocal);
            }
            convertedtime = sdf.format(calender.getTime());
        } catch (Exception e) {
            convertedtime = "";
            e.printStackTrace();
        }
        return convertedtime;
    }

    /**
     * Reads a time-then-date string, "HH:mm dd-MM-yyyy", in the device default zone and adds
     * timeInsec / 60 whole minutes. It returns only "HH:mm", so any day rollover is hidden: 23:50
     * plus 1200 s returns "00:10". A ParseException returns null, not "". This input pattern
     * matches the output of getUnixDateMyprofile, but that method formats in Asia/Jerusalem while
     * this one parses in the device zone.
     */
    public static String getTimeByAddingNew(int timeInsec, String time) {
        String inputPattern = "HH:mm dd-MM-yyyy";
        String outputPattern = "HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Integer division drops leftover seconds, so 119 s adds 1 minute.
            calendar.add(Calendar.MINUTE, timeInsec / 60);
            str = outputFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Same arithmetic as getTimeByAddingNew, but it keeps the full "HH:mm dd-MM-yyyy" pattern on
     * output. Day, month and year roll forward, so 23:50 plus 1200 s becomes 00:10 on the
     * following day. A ParseException returns null.
     */
    public static String getTimeByAddingLivechannel(int timeInsec, String time) {
        String inputPattern = "HH:mm dd-MM-yyyy";
        String outputPattern = "HH:mm dd-MM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, timeInsec / 60);
            str = outputFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Turns a Unix time in seconds into "dd-MM-yyyy" in Asia/Jerusalem. Long.parseLong throws
     * NumberFormatException for both non-numeric and null input, so either case falls back to the
     * current time and the result is today's date.
     */
    public static String getUnixDate(String unixSeconds) {
        Date date;
        try {
            // Multiplying in long prevents overflow for second values beyond the int range.
            date = new Date(Long.parseLong(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
        } catch (NumberFormatException e) {
            date = Calendar.getInstance().getTime();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(date);
    }

    /**
     * Unlike getUnixDate, this has no fallback: a non-numeric or null string throws
     * NumberFormatException out to the caller.
     */
    public static String getUnixTime(String unixSeconds) {
        Date date = new Date(Long.parseLong(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(date);
    }


    /**
     * Same output as the String overload. A null Long throws NullPointerException when it is
     * unboxed for the multiplication.
     */
    public static String getUnixTime(Long unixSeconds) {
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(date);
    }

    /**
     * Puts the date before the time ("dd-MM-yyyy HH:mm"), which is the pattern that
     * findDaysDiffByDate parses.
     */
    public static String getUnixDateMyprofileEn(String unixSeconds) {
        Date date = new Date(Long.parseLong(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(date);
    }

    /**
     * Puts the time before the date ("HH:mm dd-MM-yyyy"), which is the input pattern of
     * getTimeByAddingNew and getTimeByAddingLivechannel.
     */
    public static String getUnixDateMyprofile(String unixSeconds) {
        Date date = new Date(Long.parseLong(unixSeconds) * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(date);
    }

    /**
     * Builds "<weekday name> <dd-MM-yyyy>" from a "dd-MM-yyyy" string parsed in the device default
     * zone. The date part is reformatted rather than copied, so the output is normalized. A
     * single-digit day gains a leading zero, and because SimpleDateFormat is lenient by default,
     * an out-of-range day such as 32 rolls into the next month.
     */
    public static String getDatesWithDaysName(Context context, String strdate) {
        StringBuilder datebuilder = new StringBuilder();
        Date date;
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        try {

            //Converting the input String to Date
            date = dateFormat.parse(strdate);
            //Setting the date to the calendar object
            c.setTime(date);
        } catch (ParseException e) {
            // After a ParseException the calendar still holds the current time, so the method
            // labels and returns today's date instead of failing.
            e.printStackTrace();
        }
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        // Creates a new SettingManager on each call. When sm.isHeb() is true, the weekday names
        // are fixed literals in the code with a fixed word and a space before them. Otherwise they
        // come from the string resources, which allows localization.
        SettingManager sm = new SettingManager(context);
        if (sm.isHeb()) {
            if (weekday == 1) {
                datebuilder.append("יום ");
                datebuilder.append("ראשון");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 2) {
                datebuilder.append("יום ");
                datebuilder.append("שני");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 3) {
                datebuilder.append("יום ");
                datebuilder.append("שלישי");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 4) {
                datebuilder.append("יום ");
                datebuilder.append("רביעי");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 5) {
                datebuilder.append("יום ");
                datebuilder.append("חמישי");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 6) {
                datebuilder.append("יום ");
                datebuilder.append("שישי");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else {
                datebuilder.append("יום ");
                datebuilder.append("שבת");
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            }

        } else {
            if (weekday == 1) {
                datebuilder.append(context.getString(R.string.sunday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 2) {
                datebuilder.append(context.getString(R.string.monday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 3) {
                datebuilder.append(context.getString(R.string.tuesday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 4) {
                datebuilder.append(context.getString(R.string.wednesday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 5) {
                datebuilder.append(context.getString(R.string.thursday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else if (weekday == 6) {
                datebuilder.append(context.getString(R.string.friday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            } else {
                datebuilder.append(context.getString(R.string.saturday));
                datebuilder.append(" ");
                datebuilder.append(dateFormat.format(c.getTime()));
            }
        }
        return datebuilder.toString();
    }

    /**
     * Both arguments are Unix seconds. The method returns date2 minus date1 in whole 24-hour days,
     * truncated toward zero. For example, 0 and 129600 (1.5 days) give 1, and the same pair
     * reversed gives -1. The divisor 86,400,000 fits in an int, and the subtraction is done in
     * long.
     */
    public static int findDaysDiff(long date1, long date2) {
        Date date_1 = new Date();
        date_1.setTime(date1 * 1000L);

        Date date_2 = new Date();
        date_2.setTime(date2 * 1000L);
        long diff = date_2.getTime() - date_1.getTime();
        long diff_days = diff / (24 * 60 * 60 * 1000);
        return (int) (diff_days);
    }

    /**
     * Parses both "dd-MM-yyyy HH:mm" strings in the device default zone and counts whole 24-hour
     * blocks between them. Math.abs makes the argument order irrelevant, so a 36-hour gap returns
     * "1" either way. If either string fails to parse, the method returns "".
     */
    public static String findDaysDiffByDate(String startdate, String enddate) {
        String correctDays = "";

        try {
            String inputPattern = "dd-MM-yyyy HH:mm";
            final SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
            Date date1 = sdf.parse(startdate);
            Date date2 = sdf.parse(enddate);
            long diffInMilliSec = Math.abs(date1.getTime() - date2.getTime());
            long diffInDays = diffInMilliSec / (24 * 60 * 60 * 1000);
            correctDays = Long.toString(diffInDays);
        } catch (Exception e) {
            correctDays = "";
            e.printStackTrace();
        }
        return correctDays;
    }

    /**
     * Both bounds are parsed from "HH:mm" strings alone, so they carry the formatter's default
     * date part rather than the date of currentTime. The 23:59 bound is then moved back one day.
     * The test uses after and before, so it is strict at both ends: a time equal to either bound
     * returns false. Any exception also returns false.
     */
    public static boolean check_time_as_schedule(Date currentTime) {
        boolean isInBetweenTime = false;
        try {
            Date d1 = new SimpleDateFormat("HH:mm").parse("23:59");
            Calendar expected = Calendar.getInstance();
            expected.setTime(d1);
            expected.add(Calendar.DATE, -1);

            Date d2 = new SimpleDateFormat("HH:mm").parse("06:00");
            Calendar expectedOne = Calendar.getInstance();
            expectedOne.setTime(d2);

            if (currentTime.after(expected.getTime()) && currentTime.before(expectedOne.getTime())) {
                isInBetweenTime = true;
                System.out.println("----------true");
            }

        } catch (Exception e) {
            System.out.println("----exception----" + e);
        }
        return isInBetweenTime;
    }

    /**
     * Returns the identifier stored under "deviceID" in the "logindetails" preferences if one
     * exists. Otherwise it builds one, hashes it, and stores it, so every later call returns the
     * same value until the preferences are cleared. A null context returns "" and stores nothing.
     */
    public static String getDeviceUUID(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        String deviceID = sharedPreferences.getString("deviceID", "");
        if (!deviceID.isEmpty()) {
            return deviceID;
        }
        String uuid = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, androidId;
            // Uses the telephony device id when it is non-null and Build.SERIAL otherwise. Any
            // exception in this try block skips to the timestamp fallback, including a
            // SecurityException when the phone-state permission is missing, or a null MAC string.
            if (tm.getDeviceId() != null) {
                tmDevice = tm.getDeviceId();
            } else {
                tmDevice = android.os.Build.SERIAL;
            }

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAdress = wm.getConnectionInfo().getMacAddress();
            androidId = macAdress;
            // The string hashCode of the MAC address becomes the high 64 bits and the device id
            // hash becomes the low 64 bits. Each int is sign-extended to long first.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode()));
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uuid.trim().isEmpty()) {
            // If no hardware-based value was produced, the current timestamp to the second serves
            // as the seed.
            uuid = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        }
        try {
            // System.getProperty returns null when http.agent is unset, and string concatenation
            // then appends the literal text "null".
            uuid += System.getProperty("http.agent");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Produces a 32-character lowercase hex string, unless hashing fails, in which case
        // MD5Encryption returns the seed unchanged.
        uuid = MD5Encryption(uuid);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceID", uuid);
        // commit writes synchronously, so a call made right after this one sees the stored id.
        editor.commit();

        return uuid;
    }

    /**
     * Hashes the string's default-charset bytes with MD5 and hex-encodes the 16-byte digest as 32
     * lowercase characters. If an exception occurs, it returns the input unchanged.
     */
    private static String MD5Encryption(String val) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(val.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0-255, so -1 becomes "ff" rather
                // than "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString omits leading zeros, so a value like 0x0A gives "a". The loop pads
                // it to "0a" to keep two characters per byte.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return val;
    }

    public static void ShowErrorToast(Context context) {
        // The message is fixed English text, not a string resource, so it is not localized.
        Toast.makeText(context, "Network Error Occured", Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts a network as usable when an active network exists and reports connected. Compare
     * checkNetworkAvailable, which also requires isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Shows a modal popup and finishes the activity when it closes. The activity ends whether the
     * popup closes through the OK button or any other dismissal, such as back or an outside touch.
     */
    public static void showPopup_Error_expire_package(Activity activity) {
        final Activity a = activity;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
        int width = 0, height = 0;
        height = metrix.heightPixels;
        // Width is the raw screen width in pixels minus 100 px, not dp, so the margin looks
        // narrower on dense screens.
        width = metrix.widthPixels - 100;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_dashboard = (LinearLayout) activity.findViewById(R.id.totalview_popup_package_expired);
        // If the container id exists in the activity, inflate attaches the new layout to it and
        // returns that container. If the id is absent, findViewById returns null and the new
        // layout is returned unattached.
        View popupView = layoutInflater.inflate(R.layout.popup_layout_package_expired, layout_dashboard);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        final TextView okbtn = (TextView) popupView.findViewById(R.id.ok_popup_expired);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();
                a.finish();
            }
        });
        // A background drawable is set so the window can respond to outside touches and the back
        // key.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread. The popup appears 100 ms after this method
        // returns, and the listeners are already set by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 100L);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing here also fires the dismiss listener above, which finishes the activity
                // too.
                popup.dismiss();
                a.finish();
            }
        });
    }

    /**
     * Same flow as showPopup_Error_expire_package, using the suspended-package layout and ids.
     */
    public static void showPopup_Error_suspended(Activity activity) {
        final Activity a = activity;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
        int width = 0, height = 0;
        height = metrix.heightPixels;
        width = metrix.widthPixels - 100;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_dashboard = (LinearLayout) activity.findViewById(R.id.totalview_popup_package_suspend);
        View popupView = layoutInflater.inflate(R.layout.popup_layout_package_suspend, layout_dashboard);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        final TextView okbtn = (TextView) popupView.findViewById(R.id.ok_popup_suspend);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();
                a.finish();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 100L);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                a.finish();
            }
        });
    }

    /**
     * Same flow as showPopup_Error_expire_package, using the basic-package layout and ids.
     */
    public static void showPopup_Error_basic_package(Activity activity) {
        final Activity a = activity;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
        int width = 0, height = 0;
        height = metrix.heightPixels;
        width = metrix.widthPixels - 100;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_dashboard = (LinearLayout) activity.findViewById(R.id.linear_layout_basic_package_expired);
        View popupView = layoutInflater.inflate(R.layout.popup_layout_package_basic, layout_dashboard);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        final TextView okbtn = (TextView) popupView.findViewById(R.id.ok_basic_package);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();
                a.finish();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 100L);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                a.finish();
            }
        });
    }

    /**
     * Same flow as showPopup_Error_expire_package, plus it sets a fixed message prefix followed by
     * freezedate, appended as given. A null freezedate is shown as the text "null".
     */
    public static void showPopup_Error_freeze_package(Activity activity, String freezedate) {
        final Activity a = activity;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
        int width = 0, height = 0;
        height = metrix.heightPixels;
        width = metrix.widthPixels - 100;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_dashboard = (LinearLayout) activity.findViewById(R.id.totalview_popup_package_freeze);
        View popupView = layoutInflater.inflate(R.layout.popup_layout_package_freeze, layout_dashboard);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);

        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        final TextView okbtn = (TextView) popupView.findViewById(R.id.ok_popup_freeze);
        final TextView freezedate_package_freeze = (TextView) popupView.findViewById(R.id.freezedate_package_freeze);
        freezedate_package_freeze.setText("כבקשתך המנוי שלך מוקפא עד תאריך: " + freezedate);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();
                a.finish();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 100L);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                a.finish();
            }
        });
    }

    /**
     * Formats the current instant in Asia/Jerusalem regardless of the device zone. This matches
     * the zone and pattern of getUnixDate, so the two results compare like for like.
     */
    public static String getIsraelDate() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(new Date());
    }

    /**
     * The current Asia/Jerusalem time in the same "HH:mm" form that getUnixTime returns.
     */
    public static String getIsraelTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        return sdf.format(new Date());
    }

    /**
     * Same flow as showPopup_Error_expire_package, using the VPN-message layout and ids.
     */
    public static void showPopup_Error_vpn_message(Activity activity) {
        final Activity a = activity;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
        int width = 0, height = 0;
        height = metrix.heightPixels;
        width = metrix.widthPixels - 100;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_dashboard = (LinearLayout) activity.findViewById(R.id.totalview_popup_vpn_message);
        View popupView = layoutInflater.inflate(R.layout.popup_layout_package_vps_message, layout_dashboard);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        final TextView okbtn = (TextView) popupView.findViewById(R.id.ok_popup_vpn_message);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();
                a.finish();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 100L);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                a.finish();
            }
        });
    }

    /**
     * Unlike the other popups, neither dismissal nor the OK button finishes the activity, so the
     * user stays on the current screen.
     */
    public static void showPopup_Error_login(Activity activity) {
        final Activity a = activity;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
        int width = 0, height = 0;
        height = metrix.heightPixels;
        width = metrix.widthPixels - 100;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_dashboard = (LinearLayout) activity.findViewById(R.id.linear_layout_popup_login_error);
        View popupView = layoutInflater.inflate(R.layout.popup_layout_package_login_error, layout_dashboard);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        final TextView okbtn = (TextView) popupView.findViewById(R.id.ok_popup_login_error);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        }, 100L);

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Stricter than isNetworkAvailable: the active network must be both connected and available.
     * No active network returns false.
     */
    public static boolean checkNetworkAvailable(Context mContext) {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        }
        return netInfo.isConnected() && netInfo.isAvailable();

    }

    /**
     * Stores the value as given, with no range check, and commits synchronously. Unlike the
     * getter, this does not accept null preferences.
     */
    public static void setEXOPlaybackBufferMS(SharedPreferences localsharedpreferences, int playbackbufferms) {
        SharedPreferences.Editor editor = localsharedpreferences.edit();
        editor.putInt("exoplaybackbuffer", playbackbufferms);
        editor.commit();
    }

    /**
     * Returns 2500 when the key has never been set or when the preferences object is null.
     */
    public static int getEXOPlaybackBufferMS(SharedPreferences localsharedpreferences) {
        if (localsharedpreferences != null) {
            return localsharedpreferences.getInt("exoplaybackbuffer", 2500);
        }
        return 2500;
    }

    public static void setEXOMinBufferMS(SharedPreferences localsharedpreferences, int minbufferms) {
        SharedPreferences.Editor editor = localsharedpreferences.edit();
        editor.putInt("exominbuffer", minbufferms);
        editor.commit();
    }

    /**
     * Returns 15000 when the key has never been set or when the preferences object is null.
     */
    public static int getEXOMinBufferMS(SharedPreferences localsharedpreferences) {
        if (localsharedpreferences != null) {
            return localsharedpreferences.getInt("exominbuffer", 15000);
        }
        return 15000;
    }

    /**
     * Passes when the value from ResetCacheService.getCacheAvailableSize is at least 1,073,741,824
     * (1024³); equal to the threshold passes. When the check fails and isTost is true, it shows a
     * toast built from a format resource filled with 1024L. That resource's placeholder must
     * accept a long, such as %d.
     */
    public static boolean hasFreeDiskSpace(Context context, boolean isTost) {
        long availableSpace = ResetCacheService.getCacheAvailableSize(context);
        long minFreeMemory = 1 * 1024l * 1024l * 1024l;

        if (availableSpace < minFreeMemory) {
            if (isTost) {
                ShowErrorToastText(context, String.format(context.getResources().getString(R.string.no_enough_disk_space_message), 1024L));
            }
            return false;
        }
        return true;
    }

    /**
     * HONEYCOMB_MR2 is API level 13, so this is true on API 13 and above.
     */
    public static boolean isPlusEqualsApi13() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
