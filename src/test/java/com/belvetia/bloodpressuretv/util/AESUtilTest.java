/*
 * Pins down AESUtil's helpers: the blood-pressure level from a low and a high value, a
 * least-squares slope, conversions between epoch seconds and date strings in the default time
 * zone, and the hex form of its encryption.
 */
package com.belvetia.bloodpressuretv.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AESUtilTest {

    @Test
    public void parseLevelAtEachBandEdge() {
        // {low, high, level}; low is the first argument.
        int[][] cases = {
                {79, 119, 1}, {60, 90, 1},
                {80, 119, 2}, {79, 120, 2}, {84, 129, 2},
                {85, 129, 3}, {84, 130, 3}, {89, 139, 3},
                {59, 110, 4}, {70, 89, 4},
                {90, 139, 5}, {89, 140, 5}, {99, 159, 5}, {55, 150, 5},
                {100, 159, 6}, {99, 160, 6}, {109, 179, 6},
                {110, 179, 7}, {109, 180, 7}};
        for (int[] c : cases) {
            assertEquals(c[0] + "/" + c[1], c[2], AESUtil.parseLevel(c[0], c[1]));
        }
    }

    @Test
    public void estimateGivesTheSlope() {
        double[] x = {1, 2, 3, 4};
        // For x 1..4 (mean 2.5) and y 1,2,2,3 (mean 2), the cross deviations sum to 3 and the
        // squared x deviations to 5, so the slope is 0.6.
        assertEquals(0.6, AESUtil.estimate(x, new double[] {1, 2, 2, 3}, 4), 1e-9);
        assertEquals(-2, AESUtil.estimate(x, new double[] {7, 5, 3, 1}, 4), 1e-9);
        assertEquals(0, AESUtil.estimate(x, new double[] {2, 2, 2, 2}, 4), 1e-9);
    }

    @Test
    public void dateHelpersRoundTripAndCrossMidnight() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2015, Calendar.JUNE, 10);
        long day = c.getTimeInMillis() / 1000;
        c.set(2015, Calendar.JUNE, 10, 23, 59);
        long late = c.getTimeInMillis() / 1000;
        assertEquals("2015-06-10", AESUtil.getDateToString(late));
        // getStringToDate drops the time part, so 23:59 parses to that day's midnight, while
        // getStringToDateTime keeps the minutes.
        assertEquals(day, AESUtil.getStringToDate("2015-06-10 23:59"));
        assertEquals(day, AESUtil.getStringToDateTime(AESUtil.getDateToString(late) + " 00:00"));
        assertEquals("2015-06-10 23:59", AESUtil.getDateToStrings(late));
        assertEquals(late, AESUtil.getStringToDateTime(AESUtil.getDateToStrings(late)));
        assertEquals(late + 30, AESUtil.getStringToDatess("2015-06-10 23:59:30"));
        assertEquals("06-10", AESUtil.longTimeToShortTime("2015-06-10 23:59"));
        assertEquals("06-10 23:59", AESUtil.getMMDDTime("" + late) + " " + AESUtil.getHHmmTime("" + late));
        // One minute past 23:59 crosses midnight, so the date helpers must roll over to the next
        // day.
        String next = "" + (late + 60);
        assertEquals("2015-06-11", AESUtil.getYMDTime(next));
        assertEquals("06-11 00:00", AESUtil.getMDTime(next) + " " + AESUtil.getHHmmTime(next));
    }

    @Test
    public void encryptHexIsAesUnderMd5OfTheTwoKeys() {
        // The same as: openssl enc -aes-128-ecb -K $(md5 of "user1pass2") on "hello".
        assertEquals("a8ffe5b3d3c24af2bc1f89cefd9dcd95",
                new AESUtil().encryptHex("hello", "user1", "pass2"));
    }
}
