/*
 * Shared string constants: the preference keys userId, token and album_item, the package name that
 * AndroidUtil uses as its SharedPreferences file name, and an app id.
 */
package com.pelnodex.plant.common;

public class Constants {

	/**
	 * 用户id
	 */
	public static final String user_id = "userId";

	/**
	 * 用户token
	 */
	public static final String token = "token";

	/**
	 * 相册条目
	 */
	public static final String album_item = "album_item";
	
	/**
	 * 系统的包名
	 */
	public static final String SYS_PACKAGE ="com.pelnodex.plant";
	
	/**
	 * 系统的AppId
	 */
	public static final String WX_APP_ID ="YOUR_WX_APP_ID";
}
