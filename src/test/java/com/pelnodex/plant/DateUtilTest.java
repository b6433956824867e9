package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;

import com.pelnodex.plant.utils.DateUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilTest {

	private static String label(long secondsAgo) {
		return DateUtil.formatTime(String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo));
	}

	private static String format(long secondsAgo, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date((System.currentTimeMillis() / 1000 - secondsAgo) * 1000));
	}

	@Test
	public void postTimesShowTheClockThenYesterdayThenTheDate() {
		assertEquals(format(600, "HH:mm"), label(600));
		assertEquals(format(23 * 3600, "HH:mm"), label(23 * 3600));
		assertEquals("昨天" + format(25 * 3600, "HH:mm"), label(25 * 3600));
		assertEquals(format(49 * 3600, "MM-dd HH:mm"), label(49 * 3600));
		assertEquals("", DateUtil.formatTime("0"));
	}
}
