/*
 * Keeps four strings (user, binding, search history and ads) in private files named by the
 * constants, through one read helper and one write helper. Every save replaces the whole file.
 */
package com.zenbemex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small values kept in the app's private storage, one file each. A value never stored reads as "".
 */
public class IOUtil {

	private static final String USER = "user";
	private static final String BINDING = "binding";
	private static final String SEARCH_HISTORY = "search_history";
	private static final String ADS = "ads";

	private Context context;

	public IOUtil(Context context) {
		// The application context is kept, so an instance never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	public String getUser() throws IOException {
		return read(USER);
	}

	public void saveUser(String userid) throws IOException {
		write(USER, userid);
	}

	public String getBinding() throws IOException {
		return read(BINDING);
	}

	public void saveBinding(String clid) throws IOException {
		write(BINDING, clid);
	}

	public String getSearchHistory() throws IOException {
		return read(SEARCH_HISTORY);
	}

	public void saveSearchHistory(String history) throws IOException {
		write(SEARCH_HISTORY, history);
	}

	public String getAds() throws IOException {
		return read(ADS);
	}

	public void saveAds(String ads) throws IOException {
		write(ADS, ads);
	}

	/**
	 * Only FileNotFoundException is absorbed; any other I/O error propagates. Bytes are gathered
	 * 1KB at a time and decoded as UTF-8 only at the end, so a multi-byte character split across
	 * reads stays intact.
	 */
	private String read(String name) throws IOException {
		InputStream in;
		try {
			in = context.openFileInput(name);
		} catch (FileNotFoundException e) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * MODE_PRIVATE truncates the earlier contents. value must not be null, since getBytes would
	 * throw a NullPointerException.
	 */
	private void write(String name, String value) throws IOException {
		OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			out.write(value.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
