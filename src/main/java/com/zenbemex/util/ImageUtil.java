/*
 * Static helpers that read a stream fully into bytes, decode bytes into a Bitmap, and encode a
 * Bitmap as Base64 JPEG text.
 */
package com.zenbemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4096-byte chunks until read returns -1; an empty stream gives an empty array,
		// and the stream is closed afterwards.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Null bytes give null without decoding.
		if (bytes == null) return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/**
	 * The bitmap as Base64 JPEG; an empty photo slot (null) gives "".
	 */
	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		if (bitmap == null) return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
