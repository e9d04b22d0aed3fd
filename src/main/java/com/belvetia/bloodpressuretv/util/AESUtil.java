/*
 * Gathers the login cipher, date helpers and reading rules as stateless methods. Only encryptHex
 * needs an instance. The date helpers build a new SimpleDateFormat per call, so calls from several
 * threads share no formatter.
 */
package com.belvetia.bloodpressuretv.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES text the login and registration calls send, plus the app's date helpers and the
 * blood-pressure level and trend rules.
 *
 * Times are whole seconds since the epoch, shown and parsed in the default time zone. Formats:
 * "yyyy-MM-dd" (getDateToString, getStringToDate, getYMDTime), "yyyy-MM-dd HH:mm"
 * (getDateToStrings, getStringToDateTime), "yyyy-MM-dd HH:mm:ss" (getStringToDatess), "MM-dd"
 * (getMDTime, getMMDDTime, longTimeToShortTime) and "HH:mm" (getHHmmTime). A date text that
 * does not parse gives 0 seconds (or "" from longTimeToShortTime).
 */
public class AESUtil {

    /**
     * Pattern letters follow SimpleDateFormat: MM is month and mm is minute, HH is the 0-23 hour.
     */
    private static final String YMD = "yyyy-MM-dd";
    private static final String YMD_HM = "yyyy-MM-dd HH:mm";
    private static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    private static final String MD = "MM-dd";
    private static final String HM = "HH:mm";

    /**
     * Encrypts data with AES/ECB/PKCS5Padding under the 16-byte key MD5(key1 + key2) (UTF-8) and
     * returns the cipher text as lower-case hex. The same three strings always give the same
     * text, so the server can check it by computing it again.
     */
    public String encryptHex(String data, String key1, String key2) {
        try {
            // MD5 always yields 16 bytes, so the key is always AES-128, whatever the lengths of
            // key1 and key2.
            byte[] key = MessageDigest.getInstance("MD5").digest(
                    (key1 + key2).getBytes(StandardCharsets.UTF_8));
            // ECB with no IV makes the output depend only on data and key, which gives the
            // repeatable result described above.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // PKCS5 pads to the next multiple of 16 bytes, and always adds one. A 20-byte input
            // gives 32 bytes (64 hex digits), and a 16-byte input also gives 32 bytes.
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // The mask strips sign extension. Byte 0xff is -1, -1 >> 4 is still -1, and & 0xf
                // makes it 15, so 'f' is emitted.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // MD5 and AES/ECB/PKCS5Padding are always present.
            throw new IllegalStateException(e);
        }
    }

    /** Seconds to "yyyy-MM-dd". */
    public static String getDateToString(long time) {
        return format(YMD, time);
    }

    /** Seconds to "yyyy-MM-dd HH:mm". */
    public static String getDateToStrings(long time) {
        return format(YMD_HM, time);
    }

    /**
     * "yyyy-MM-dd" to the seconds of that day's midnight. Text after the date is ignored, so
     * "2015-03-07 23:59" also gives midnight of 2015-03-07.
     */
    public static long getStringToDate(String time) {
        return parse(YMD, time);
    }

    /** "yyyy-MM-dd HH:mm" to seconds. */
    public static long getStringToDateTime(String time) {
        return parse(YMD_HM, time);
    }

    /** "yyyy-MM-dd HH:mm:ss" to seconds. */
    public static long getStringToDatess(String time) {
        return parse(YMD_HMS, time);
    }

    /** Seconds as decimal text to "yyyy-MM-dd", the key that groups readings by day. */
    public static String getYMDTime(String time) {
        return formatText(YMD, time);
    }

    /** Seconds as decimal text to "MM-dd", the label of a per-day chart column. */
    public static String getMDTime(String time) {
        return formatText(MD, time);
    }

    /** Seconds as decimal text to "MM-dd", the date row of a per-reading chart column. */
    public static String getMMDDTime(String time) {
        return formatText(MD, time);
    }

    /** Seconds as decimal text to "HH:mm", the time row of a per-reading chart column. */
    public static String getHHmmTime(String time) {
        return formatText(HM, time);
    }

    /** "yyyy-MM-dd HH:mm" to "MM-dd"; "" if it does not parse. */
    public static String longTimeToShortTime(String time) {
        try {
            // The input is parsed with the minute pattern and shown with the month-day pattern,
            // e.g. "2015-03-07 08:30" gives "03-07".
            return new SimpleDateFormat(MD).format(new SimpleDateFormat(YMD_HM).parse(time));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Level of a reading (see bean.BloodPressInfo.level), from the bands in mmHg: 7 severe
     * hypertension (high >= 180 or low >= 110), 6 moderate (160-179 or 100-109), 5 light (140-159
     * or 90-99), 4 low (high < 90 or low < 60), 3 normal-high (130-139 or 85-89), 2 normal
     * (120-129 or 80-84), 1 ideal otherwise. The bands are tried from 7 down, so when the two
     * pressures fall in different bands the higher level wins, e.g. 150/55 is 5.
     *
     * @param low  diastolic pressure
     * @param high systolic pressure
     */
    public static byte parseLevel(int low, int high) {
        // Only the three hypertension bands are checked before the low band, so 85/70 gives 4 but
        // 190/55 gives 7.
        if (high >= 180 || low >= 110) {
            return 7;
        } else if (high >= 160 || low >= 100) {
            return 6;
        } else if (high >= 140 || low >= 90) {
            return 5;
        } else if (high < 90 || low < 60) {
            return 4;
        } else if (high >= 130 || low >= 85) {
            // Reaching here means high is 90-139 and low is 60-89, e.g. 135/82 gives 3 and 125/70
            // gives 2.
            return 3;
        } else if (high >= 120 || low >= 80) {
            return 2;
        }
        return 1;
    }

    /**
     * Least-squares slope of y over x for the first n points; 0 when it is undefined (fewer than
     * two points or all x equal).
     */
    public static double estimate(double[] x, double[] y, int n) {
        // Example: x={0,1,2}, y={1,3,5}, n=3 gives sx=3, sy=9, sxy=13, sxx=5, d=15-9=6 and a slope
        // of (39-27)/6 = 2.
        double sx = 0, sy = 0, sxy = 0, sxx = 0;
        for (int i = 0; i < n; i++) {
            sx += x[i];
            sy += y[i];
            sxy += x[i] * y[i];
            sxx += x[i] * x[i];
        }
        // d is n times the spread of x. It is 0 when n is 1 (sxx equals sx squared) or 0, or when
        // all x are equal.
        double d = n * sxx - sx * sx;
        return d == 0 ? 0 : (n * sxy - sx * sy) / d;
    }

    private static String format(String pattern, long seconds) {
        // Seconds are turned into milliseconds for Date and shown in the device's default time
        // zone.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    private static String formatText(String pattern, String seconds) {
        // The text must be decimal digits. Anything else throws NumberFormatException to the
        // caller.
        return format(pattern, Long.parseLong(seconds));
    }

    private static long parse(String pattern, String time) {
        try {
            // Division drops the milliseconds. parse reads only a leading match, which is why
            // trailing text is ignored. A failure gives 0, the epoch.
            return new SimpleDateFormat(pattern).parse(time).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
