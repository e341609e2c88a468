package com.draletor.oil.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    /**
     * Null, empty or only spaces.
     */
    public static boolean isStringBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The value with exactly n decimals, rounded half up: 123.45 with 2 gives "123.45", 2.5 with 2
     * gives "2.50".
     */
    public static String pointsDecimal(double value, int n) {
        return BigDecimal.valueOf(value).setScale(n, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 text.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calendar days from the first date to the second: tomorrow is 1, yesterday -1.
     */
    public static int daysOfTwo(Date from, Date to) {
        // rounded, so that a day of 23 or 25 hours still counts as one
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24.0 * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String parseTimeStampToString(long timeStamp, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timeStamp));
    }

    /**
     * Opens the system installer for the downloaded APK.
     */
    public static void installApp(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
