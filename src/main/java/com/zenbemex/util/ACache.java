/*
 * Stores each string in its own UTF-8 file, named by its key, in an ACache folder under the app
 * cache directory. get() builds a new instance on every call over that same folder.
 */
package com.zenbemex.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small file cache of strings in the app's cache folder. A key never put reads as null.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		// Overwrites any earlier value for the key. An I/O error is printed and not rethrown to
		// the caller.
		try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		File file = new File(dir, key);
		if (!file.exists()) return null;
		try (FileInputStream in = new FileInputStream(file)) {
			return new String(ImageUtil.readStream(in), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
