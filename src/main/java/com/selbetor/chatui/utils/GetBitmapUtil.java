/*
 * Downloads an image over HTTP and decodes it, with fixed time limits.
 */
package com.selbetor.chatui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP.
 */
public class GetBitmapUtil {

	/** Decodes the image at url; throws when it cannot be read. */
	public static Bitmap getBitmapByUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and twenty per read; a timeout is thrown as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data it cannot decode; this turns that into the same
			// exception as a network failure.
			if (bitmap == null) {
				throw new IOException("not an image: " + url);
			}
			return bitmap;
		} finally {
			// The connection is released whether decoding worked or threw.
			conn.disconnect();
		}
	}
}
