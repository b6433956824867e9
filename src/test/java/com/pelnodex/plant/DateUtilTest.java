/*
 * Checks DateUtil's two formatters against SimpleDateFormat output. The times are
 * seconds-since-epoch strings built from the current clock, so each expected label comes from the
 * same instant the formatter sees.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;

import com.pelnodex.plant.utils.DateUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilTest {

	/** The label of a time so many seconds ago, and the expected prefix and pattern for it. */
	private static void check(long secondsAgo, String prefix, String pattern) {
		// Whole seconds, as formatTime takes them. For example, secondsAgo 600 gives a time ten
		// minutes back, which is expected as a bare HH:mm.
		long t = System.currentTimeMillis() / 1000 - secondsAgo;
		assertEquals(prefix + new SimpleDateFormat(pattern).format(new Date(t * 1000)), DateUtil.formatTime(String.valueOf(t)));
	}

	@Test
	public void postTimesShowTheClockThenYesterdayThenTheDate() {
		check(600, "", "HH:mm");
		check(23 * 3600, "", "HH:mm");
		check(25 * 3600, "昨天", "HH:mm");
		// Forty-nine hours back is older than yesterday, so the month and day come before the
		// clock. A zero timestamp yields an empty label.
		check(49 * 3600, "", "MM-dd HH:mm");
		assertEquals("", DateUtil.formatTime("0"));
	}

	@Test
	public void fullTimesUseTheTwentyFourHourClock() {
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.JANUARY, 5, 15, 30, 0);
		assertEquals("2026-01-05 15:30:00", DateUtil.formatTime2(String.valueOf(afternoon.getTimeInMillis() / 1000)));
	}
}
