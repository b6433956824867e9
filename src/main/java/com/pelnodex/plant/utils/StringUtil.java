package com.pelnodex.plant.utils;

/**
 * Text checks shared by the screens.
 */
public class StringUtil {

	/**
	 * True for null and for text that is only blanks.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits, 1 then 3 to 9.
	 */
	public static boolean isPhoneNum(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/**
	 * "13800138000" shows as "138 0013 8000"; any other text is shown as it is, null as "".
	 */
	public static String formatPhone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
	}
}
