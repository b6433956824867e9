/*
 * Stand-in for the WeChat SDK (its host, the WeChat app, is not here).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean sendReq(SendMessageToWX.Req req);
}
