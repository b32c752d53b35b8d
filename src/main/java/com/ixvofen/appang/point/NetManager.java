/*
 * Builds a form body from alternating names and values, posts it with a 15 second limit on
 * connecting and on reading, and reads the whole answer into a UTF-8 string.
 */
package com.ixvofen.appang.point;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts name/value pairs form-encoded to the Appang server (setting appang.server, the base URL)
 * plus a path, and returns the answer's body, or "" on failure.
 */
public class NetManager {
	private static final int TIMEOUT = 15000;

	public static String execute(String path, String... pairs) {
		try {
			StringBuilder form = new StringBuilder();
			// Arguments are read two at a time. With five arguments only the first two pairs are
			// sent and the trailing name is dropped; a null value is sent as empty.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (form.length() > 0) form.append(Utils.AMP);
				form.append(URLEncoder.encode(pairs[i], "UTF-8")).append(Utils.EQUAL)
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			// If appang.server is unset, only the path is left, which is not a full URL, so the
			// call fails into the catch.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("appang.server", "") + path).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Every failure, whether network or encoding, is logged and turned into an empty
			// string instead of an exception.
			CoolsharpLog.writeLog("NetManager " + e);
			return "";
		}
	}
}
