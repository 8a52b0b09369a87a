/*
 * Checks DateUtil's yesterday and older tests on dates built from the current time with Calendar.
 */
package com.fenvitor.player.library.utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Yesterday and older by calendar day. */
public class DateUtilTest {

    @Test
    public void aDayOfAnEarlierYearIsOlderThanYesterday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(DateUtil.isYesterday(yesterday.getTime()));
        assertFalse(DateUtil.isPreviousYesterday(yesterday.getTime()));

        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // Subtracting a year and then a day gives the day before today's date a year ago. Its
        // month and day then usually match yesterday's while the year differs, so comparing day of
        // year alone would wrongly call it yesterday.
        yearAgo.add(Calendar.DAY_OF_YEAR, -1);
        assertFalse(DateUtil.isYesterday(yearAgo.getTime()));
        assertTrue(DateUtil.isPreviousYesterday(yearAgo.getTime()));
    }
}
