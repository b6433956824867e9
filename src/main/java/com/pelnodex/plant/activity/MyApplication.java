/*
 * Application subclass holding one long value, get_msg_time, through a getter and setter.
 */
package com.pelnodex.plant.activity;

import android.app.Application;

public class MyApplication extends Application {
	
	private long get_msg_time;
	
	public long getGet_msg_time() {
		return get_msg_time;
	}

	public void setGet_msg_time(long get_msg_time) {
		this.get_msg_time = get_msg_time;
	}

}
