package com.pelnodex.plant.data;

import com.pelnodex.plant.utils.JSONUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * POST of the parameters as a form (same server setting as HttpDoGet).
 */
public class HttpDoPost {

	public static <T> T doPost(Class<T> type, String url, Map<String, String> param) throws IOException {
		return JSONUtil.parse(doImagePost(url, param), type);
	}

	/**
	 * Answers the body as text: for the image uploads, the stored image's URL.
	 */
	public static String doImagePost(String url, Map<String, String> param) throws IOException {
		HttpURLConnection conn = HttpDoGet.open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(HttpDoGet.encode(param).getBytes("UTF-8"));
		}
		return HttpDoGet.read(conn);
	}
}
