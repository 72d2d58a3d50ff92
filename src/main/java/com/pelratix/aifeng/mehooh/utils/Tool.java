/*
 * Static helpers used across the app; the only state they keep is one SharedPreferences file named
 * by PREFS. Request building and the OSS endpoint both go through TUIKitTool. The date helpers
 * accept epoch milliseconds or, for birthdays, a "yyyy-M-d" text date. isVip and isToday compare
 * stored strings with the current clock. The remaining helpers cover screen sizes, input checks, a
 * confirm dialog that answers through a Handler, price parsing, an OSS client, video thumbnails
 * and saving a bitmap to disk.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.tencent.qcloud.tim.uikit.utils.TUIKitTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

/**
 * Static helpers of the app: signed requests, sizes, dates, VIP state, preferences, dialogs, OSS.
 */
public class Tool {
    /**
     * Name of the private preferences file shared by getStringShared and setStringShared, and
     * through them by isToday.
     */
    private static final String PREFS = "mehooh";

    public static RequestParams getParams(String data, Context context, String url) {
        return TUIKitTool.getParams(data, context, url);
    }

    public static int getwindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // and adding 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Epoch millis, or a "yyyy-M-d" date as EditSelfInfoActivity stores it; null when neither.
     */
    private static Date toDate(String value) {
        try {
            // The value is read first as epoch millis, and only a NumberFormatException falls
            // through to the text pattern. A null value also takes the text branch; parse then
            // throws, the catch handles it, and the method returns null.
            return new Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            try {
                // With the single letters M and d, parsing accepts both one-digit and two-digit
                // months and days.
                return new SimpleDateFormat("yyyy-M-d", Locale.US).parse(value);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Age in whole years, "" when the birthday can't be read.
     */
    public static String getAge(String birthday) {
        Date date = toDate(birthday);
        if (date == null) return "";
        Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
        born.setTime(date);
        // Starts from the difference in years and subtracts one when this year's birthday is still
        // to come. For example, born on day 200 of a year 30 years back and checked on day 150: 30
        // - 1 gives 29.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
        return String.valueOf(age);
    }

    /**
     * 2 while the tier-2 VIP (vipenddate) runs, else 1 while tier 1 (enddate) runs, else 0.
     */
    public static int isVip(String enddate, String vipenddate) {
        long now = System.currentTimeMillis();
        // Tier 2 is checked first, so a running tier 2 wins even when tier 1 is also running. An
        // unparseable or null end date becomes 0 and counts as expired.
        if (toMillis(vipenddate) > now) return 2;
        return toMillis(enddate) > now ? 1 : 0;
    }

    private static long toMillis(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when the stored day is today; otherwise stores today and returns false.
     */
    public static boolean isToday(Context context) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // A missing key returns the default, which never matches a formatted date. So the first
        // call of a day stores the date and returns false, and later calls that day return true.
        if (today.equals(getStringShared(context, "today"))) return true;
        setStringShared(context, "today", today);
        return false;
    }

    public static String getStringShared(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringShared(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // apply writes asynchronously: a read straight afterwards gets the new value from memory
        // while the disk write may still be pending.
        editor.putString(key, value).apply();
    }

    /**
     * Confirm/cancel dialog: confirm sends what 101 to the handler, cancel sends 102.
     */
    public static void createNoticeDialog(Activity activity, String title, String message, final Handler handler) {
        // Not cancelable, so back and outside taps can't dismiss it; the user leaves it only
        // through one of the two buttons, which send 101 or 102.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(101);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(102);
                    }
                }).show();
    }

    public static boolean isLetterDigit(String str) {
        // The two lookaheads require at least one ASCII letter and one digit, and the body allows
        // nothing else: "abc123" passes, while "abcdef" and "abc_12" fail.
        return str.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]+$");
    }

    public static boolean isEmail(String str) {
        // The local part allows word characters, dots, plus and minus. The domain needs at least
        // one dot-separated label after the first, so a domain without a dot fails.
        return str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Formats epoch millis with pattern; a value that is not a number comes back unchanged.
     */
    public static String longToString(String millis, String pattern) {
        try {
            // Only NumberFormatException is caught, so a null millis comes back as null, while an
            // invalid pattern still throws.
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    public static String getDateFormLong(String millis) {
        return longToString(millis, "yyyy-MM-dd");
    }

    /**
     * Price per month: the number in price divided by the month count in title (1 when none).
     */
    public static double getPrice(String price, String title) {
        // The first run of digits in the title gives the month count, and 0 is raised to 1. For
        // example, price "$29.97" with title "3 months" gives 29.97 / 3 = 9.99.
        Matcher m = Pattern.compile("\\d+").matcher(title);
        int months = m.find() ? Math.max(1, Integer.parseInt(m.group())) : 1;
        // Grouping commas are removed before parsing, so "1,200.00" becomes 1200.00. A price with
        // no digits comes back from getNum as "0" and yields 0.0.
        return Double.parseDouble(getNum(price).replace(",", "")) / months;
    }

    /**
     * The numeric part of a price string, e.g. "9.99" of "$9.99".
     */
    public static String getNum(String price) {
        // The match starts at the first digit, continues through digits or commas and then takes
        // an optional decimal part, so "USD 1,299.50" yields "1,299.50".
        Matcher m = Pattern.compile("\\d[\\d,]*(\\.\\d+)?").matcher(price);
        return m.find() ? m.group() : "0";
    }

    public static OSS createSaveSpace(Context context, String accessKeyId, String accessKeySecret, String securityToken) {
        ClientConfiguration conf = new ClientConfiguration();
        // Sets 15 s timeouts for connecting and for socket reads, allows up to 5 concurrent
        // requests and retries up to 2 times after an error.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // The endpoint passes through TUIKitTool.serverUrl before use. The credentials are
        // temporary STS ones supplied by the caller.
        return new OSSClient(context, TUIKitTool.serverUrl("https://oss-cn-beijing.aliyuncs.com"),
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken), conf);
    }

    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        // setDataSource throws IllegalArgumentException for a path it can't open. getFrameAtTime
        // with no time returns a frame near the start, or null when none can be read.
        return media.getFrameAtTime();
    }

    /**
     * Writes bitmap as a JPEG under Constants.IMAGE_PATH and returns the file's absolute path.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Constants.IMAGE_PATH);
        // mkdirs does nothing when the folder already exists. Its result isn't checked; if the
        // folder can't be created, the write below fails.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream. On an I/O error the stack trace is printed and the
        // path is still returned, so the file may be missing or partial.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves as JPEG at quality 90; any transparency in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
