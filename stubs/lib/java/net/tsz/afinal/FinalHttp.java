// Stand-in for afinal's FinalHttp, which no registry serves: download() fetches the URL over
// HttpURLConnection on a background thread into the file and reports to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Unlike afinal's FinalHttp, whose download returns an HttpHandler that can stop the transfer,
 * this stub's download returns nothing, so a started download cannot be cancelled.
 */
public class FinalHttp {
	private static final int START = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;

	/** onLoading comes at most once a second while receiving, and once more when done. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					callBack.onStart();
					break;
				case LOADING:
					long[] p = (long[]) msg.obj;
					callBack.onLoading(p[0], p[1]);
					break;
				case SUCCESS:
					callBack.onSuccess((File) msg.obj);
					break;
				default:
					Throwable t = (Throwable) msg.obj;
					callBack.onFailure(t, msg.arg1, t.getMessage());
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				main.sendEmptyMessage(START);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					int status = conn.getResponseCode();
					if (status / 100 != 2) {
						main.obtainMessage(FAILURE, status, 0, new IOException(status + " " + conn.getResponseMessage())).sendToTarget();
						return;
					}
					long count = conn.getContentLength();
					long current = 0;
					File file = new File(target);
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						long last = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							if (SystemClock.uptimeMillis() - last >= 1000) {
								last = SystemClock.uptimeMillis();
								main.obtainMessage(LOADING, new long[] {count, current}).sendToTarget();
							}
						}
					}
					main.obtainMessage(LOADING, new long[] {count, current}).sendToTarget();
					main.obtainMessage(SUCCESS, file).sendToTarget();
				} catch (IOException e) {
					main.obtainMessage(FAILURE, 0, 0, e).sendToTarget();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
