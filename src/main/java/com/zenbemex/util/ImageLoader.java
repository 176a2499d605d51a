/*
 * Shows URL pictures in ImageViews: a hit in the in-memory LRU cache is set at once, otherwise one
 * of three worker threads reads the file cache (if enabled) or the network, decodes, caches the
 * bitmap and posts it to the main thread. The view's tag carries the URL it last asked for, so a
 * stale result is dropped. One shared instance serves every caller.
 */
package com.zenbemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader: pictures from URLs, kept in memory and, when asked, in a file cache;
 * loading runs off the main thread and the picture is set on the main thread.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * Capped at an eighth of the heap limit, counted in bytes through sizeOf; e.g. a 256 MB limit
	 * holds about 32 MB of bitmaps before the least recently used are evicted.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private boolean useFileCache;

	private ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public static synchronized ImageLoader getInstance(Context context, boolean useFileCache) {
		if (instance == null) instance = new ImageLoader(context.getApplicationContext());
		// The flag is shared and each call overwrites it, so the last caller's choice applies to
		// loads queued after that call.
		instance.useFileCache = useFileCache;
		return instance;
	}

	public void DisplayImage(final String url, final ImageView view) {
		view.setTag(url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Read once here so the queued load keeps the setting that was in force when it was
		// requested.
		final boolean fileCache = useFileCache;
		final ImgCallBack callBack = new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView v, Bitmap bt) {
				// a recycled view may have been given another URL meanwhile
				if (url.equals(v.getTag())) v.setImageBitmap(bt);
			}
		};
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, fileCache);
				// A failed load leaves the view as it was and caches nothing.
				if (bitmap == null) return;
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(view, bitmap);
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}

	private Bitmap load(String url, boolean fileCache) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (fileCache && file.exists()) {
				return BitmapFactory.decodeFile(file.getPath());
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			byte[] bytes;
			try (InputStream in = conn.getInputStream()) {
				bytes = ImageUtil.readStream(in);
			} finally {
				conn.disconnect();
			}
			// The raw downloaded bytes are stored, so a later file hit decodes exactly what the
			// server sent.
			if (fileCache) {
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(bytes);
				}
			}
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
