package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnodex.plant.utils.StringUtil;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void aPhoneNumberIsElevenDigitsStartingWithOneThenThreeToNine() {
		assertTrue(StringUtil.isPhoneNum("13800138000"));
		assertTrue(StringUtil.isPhoneNum("19912345678"));
		assertFalse(StringUtil.isPhoneNum("12800138000"));
		assertFalse(StringUtil.isPhoneNum("1380013800"));
		assertFalse(StringUtil.isPhoneNum("138001380001"));
		assertFalse(StringUtil.isPhoneNum("1380013800a"));
		assertFalse(StringUtil.isPhoneNum(null));
	}

	@Test
	public void phoneNumbersShowInThreeGroupsAndBlankTextCountsAsEmpty() {
		assertEquals("138 0013 8000", StringUtil.formatPhone("13800138000"));
		assertEquals("12345", StringUtil.formatPhone("12345"));
		assertEquals("", StringUtil.formatPhone(null));
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isEmpty(" \n"));
		assertFalse(StringUtil.isEmpty(" a "));
	}
}
