package com.calteto.frisky.friskyandroid.util.others;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers shared by the whole app: toasts, connectivity, e-mail check, date
 * reformatting, free storage and screen sizes.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    private Utilities() {
    }

    /**
     * Short toast.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no connection.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Null when there is no default network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reformats a date string, e.g. ("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", "2019-03-05 20:00:00")
     * gives "5 March 2019". A null or unparsable date gives "".
     */
    public static String formatDateFromString(String inputFormat, String outputFormat, String inputDate) {
        if (inputDate == null) {
            return "";
        }
        try {
            // The default locale sets the month names, so "March" comes out localised outside
            // English. A new formatter is made per call because SimpleDateFormat is not
            // thread-safe.
            SimpleDateFormat parser = new SimpleDateFormat(inputFormat, Locale.getDefault());
            Date parsed = parser.parse(inputDate);
            SimpleDateFormat formatter = new SimpleDateFormat(outputFormat, Locale.getDefault());
            return formatter.format(parsed);
        } catch (Exception e) {
            Logger.log(TAG, "Date not parsed: " + inputDate);
            return "";
        }
    }

    /**
     * Free space of the internal data partition (where downloads are saved), in whole megabytes.
     */
    public static long getMegaBytesAvailable() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Long multiplication avoids overflow. For example, 2,000,000 blocks of 4096 bytes gives
        // 8,192,000,000 bytes.
        long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        // Integer division rounds down: 8,192,000,000 bytes gives 7812 MB, not 7812.5.
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Converts dp to pixels with the system display density, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        // For example, 10 dp at density 2.625 is 26.25, which rounds to 26 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Width of the default display in pixels.
     */
    public static int getDeviceWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // This follows the current orientation, so the value changes after a rotation.
        return displayMetrics.widthPixels;
    }
}
