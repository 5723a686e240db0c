/*
 * Checks DateUtil's conversions against java.util.Calendar in the JVM's default time zone. It
 * covers the run of previous local midnights, a day/month/year string's round trip through epoch
 * millis together with its Spanish month name, and the sign and truncation of whole-day
 * differences.
 */
package com.zenvoro.focus.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {

    private final DateUtil dateUtil = new DateUtil();

    @Test
    public void previousFiveDaysAreConsecutiveLocalMidnightsFromToday() {
        // The first element must be today's local midnight, and each later one a day earlier.
        // Every string must parse as a long.
        String[] millis = dateUtil.getPreviousFiveDaysInMillis();
        Calendar expected = Calendar.getInstance();
        // Zeroing these fields gives today's local midnight. add(DATE, -1) below keeps the
        // expected value on midnight across 23- or 25-hour daylight-saving days, which subtracting
        // a fixed 86,400,000 ms would not.
        expected.set(Calendar.HOUR_OF_DAY, 0);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        for (String m : millis) {
            assertEquals(expected.getTimeInMillis(), Long.parseLong(m));
            expected.add(Calendar.DATE, -1);
        }
    }

    @Test
    public void dateStringsRoundTripThroughMillisAndNameTheirMonth() {
        Long millis = dateUtil.convertStringToDateInMillis("07/03/2021");
        // Appending "" turns the Long into its decimal text, the form convertMillisToStringDate
        // takes.
        String date = dateUtil.convertMillisToStringDate(millis + "");
        assertEquals("07/03/2021", date);
        // "07/03/2021" must yield month "03" and the name "Marzo", so the day comes first and the
        // month second.
        assertEquals("Marzo", dateUtil.convertMonthStringFromNumberString(dateUtil.getMonthFromStringDate(date)));
        // A null millis string gives an empty date instead of throwing.
        assertEquals("", dateUtil.convertMillisToStringDate(null));
    }

    @Test
    public void daysBetweenCountsWholeDaysOnly() {
        Calendar start = Calendar.getInstance();
        // Noon on 10 January plus 47 hours is 11:00 on 12 January, 1.96 days later. Expecting 1
        // and then -1 means the result is truncated toward zero for both orders, not floored
        // (flooring would give -2).
        start.set(2021, Calendar.JANUARY, 10, 12, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 47);
        assertEquals(1, dateUtil.daysBetween(start.getTime(), end.getTime()));
        assertEquals(-1, dateUtil.daysBetween(end.getTime(), start.getTime()));
    }
}
