package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {

	public interface ResponseListener {
		void onSuccess(int statusCode, String response);

		void onFailure(int statusCode, String response);
	}

	/**
	 * Requests url and tells the listener, before returning, what came back: the body of a 2xx answer to
	 * onSuccess, anything else (or the message of an I/O error, with status 0) to onFailure
	 */
	public static void fetchData(String method, String params, boolean auth, ResponseListener listener, String url) {
		// Stays 0 if no response code arrives, so an I/O error before that reaches onFailure with
		// status 0.
		int status = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			status = connection.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			// getErrorStream can be null when an error answer has no body; the next line turns
			// that into an empty string.
			InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : read(in);
			if (ok) {
				listener.onSuccess(status, body);
			} else {
				listener.onFailure(status, body);
			}
		} catch (IOException e) {
			// A null message becomes the text "null" here.
			listener.onFailure(status, String.valueOf(e.getMessage()));
		}
	}

	private static String read(InputStream in) throws IOException {
		// Closes the given stream on every path, so callers need not.
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
