/*
 * Stand-in for the WeChat SDK. There is no WeChat app here to take a request: sendReq keeps the
 * last one in lastReq, where a test can read what the app sent, and answers false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static volatile SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return false;
			}
		};
	}
}
