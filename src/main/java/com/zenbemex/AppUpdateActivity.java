/*
 * Offers an app update: the version code and description from the starting intent are shown, and
 * confirming downloads the APK named by the "android_url" extra to external storage with
 * FinalHttp. The callback built in init writes the shared fields progress and text. The handler
 * reads those fields to redraw a custom notification with a progress bar and status line. After a
 * finished download the file opens in the package installer only if its package name and
 * signatures match the installed app; otherwise it is deleted. init must run before download
 * because it creates the callback, the notification manager and the notification.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 应用升级
 */
public class AppUpdateActivity extends Activity {
	private NotificationManager manager;
	private Notification notification;
	private AjaxCallBack<File> callBack;
	private TextView update_content;
	/**
	 * progress holds a percentage from 0 to 100, and done and sum hold the megabytes received and
	 * total used for the status text.
	 */
	private float progress, done, sum;
	private RemoteViews contentView;
	private Message msg;

	private String version_code, version, android_url, text, apkPath;
	private Button confirm, cancel;
	private GradientDrawable myGrad1, myGrad2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Redraws the bar (out of 100) and the text from the shared fields; the message is not
			// read. Posting id 0 again replaces the same notification.
			contentView.setProgressBar(R.id.pb, 100, (int) progress, false);
			contentView.setTextViewText(R.id.tv, text);
			notification.contentView = contentView;
			manager.notify(0, notification);

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update);

		Intent intent = getIntent();
		version_code = intent.getStringExtra("version_code");
		version = intent.getStringExtra("version");
		android_url = intent.getStringExtra("android_url");

		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		update_content = (TextView) findViewById(R.id.update_content);

		update_content.setText(version_code + "\n" + version);

		confirm.setOnClickListener(new ClickConfirm());
		cancel.setOnClickListener(new ClickBack());

		// 动态设置button背景色
		myGrad1 = (GradientDrawable) confirm.getBackground();
		myGrad1.setColor(getResources().getColor(R.color.themeself));
		myGrad2 = (GradientDrawable) cancel.getBackground();
		myGrad2.setColor(getResources().getColor(R.color.aliceblue));
		confirm.setOnTouchListener(new ClickTouch());
		cancel.setOnTouchListener(new ClickTouch());

		init();
	}

	public void init() {
		callBack = new AjaxCallBack<File>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("下载失败" + t.getStackTrace() + strMsg);
				text = "下载失败";
				handler.handleMessage(msg);
			}

			@Override
			public void onStart() {
				super.onStart();
				text = "开始下载";
				// sendNotification creates contentView, which every later handler update draws
				// into, so it must run before the first progress callback.
				sendNotification();
			}

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				// apkPath was set in download before the request started.
				if (!isSignedAsThisApp(apkPath)) {
					new File(apkPath).delete();
					text = "下载失败";
					handler.handleMessage(msg);
					return;
				}
				text = "下载完成";
				handler.handleMessage(msg);
				// Removes the progress notification just before the installer is opened.
				manager.cancel(0);

				new Thread() {
					@Override
					public void run() {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// A file URI to the saved APK, with the package-archive MIME type, asks
						// the system installer to open it.
						intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						AppUpdateActivity.this.startActivity(intent);
					}
				}.start();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// current == count shows a full bar and current == 0 an empty one; both leave text
				// unchanged.
				// Example: current 5,242,880, count 10,485,760 gives progress 50 and
				// "5.00MB/10.00MB".
				if (current == count || current == 0) {
					progress = current == count ? 100 : 0;
				} else {
					// The int cast truncates, so 1 of 3 bytes gives 33, not 33.3.
					progress = (int) ((float) current / (float) count * 100);
					done = (float) ((double) current / (1024.0 * 1024.0));
					sum = (float) ((double) count / (1024.0 * 1024.0));
					DecimalFormat decimal = new DecimalFormat("0.00");
					text = decimal.format(done) + "MB/" + decimal.format(sum) + "MB";
				}
				handler.handleMessage(msg);
			}

		};

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The text and icon shown when the notification is first posted; sendNotification later
		// swaps in the progress layout.
		notification = new Notification(R.drawable.ic_launcher, "开始下载", System.currentTimeMillis());
	}

	private boolean isSignedAsThisApp(String path) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, an archive for another package, or one without
			// signatures before any comparison.
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package info cannot be found, the file counts as not matching.
			return false;
		}
	}

	// 判断是否存在SDcard
	public boolean isExternalStorageAvailable() {
		boolean state = false;
		String sdStatus = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED, meaning readable and writable, counts as available; any other state
		// shows a toast and returns false.
		if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			state = true;
		} else {
			Toast.makeText(this, "未检测到SD卡...", Toast.LENGTH_SHORT).show();
			state = false;
		}

		return state;
	}

	/**
	 * 下载apk
	 */
	public void download(String url) {
		FinalHttp finalHttp = new FinalHttp();
		if (isExternalStorageAvailable()) {
			// The file name is fixed, so every update reuses this path and an earlier copy is
			// deleted first.
			apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenbemex.apk";
			File file = new File(apkPath);
			if (file.exists()) {
				file.delete();
			}
			// Without external storage nothing is requested and the callback never fires, so no
			// notification appears.
			finalHttp.download(url, apkPath, callBack);
		}
	}

	/**
	 * 发送通知
	 */
	public void sendNotification() {
		contentView = new RemoteViews(getPackageName(), R.layout.notify_view);
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView = contentView;
		manager.notify(0, notification);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 确定升级
	 *
	 */
	protected class ClickConfirm implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The download runs asynchronously. finish() right after only closes this screen, and
			// progress is then shown through the notification.
			download(android_url);
			Toast.makeText(AppUpdateActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 后退
	 *
	 */
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Removes notification id 0 whenever this screen leaves the foreground; later progress
		// callbacks post it again.
		manager.cancel(0);
		super.onPause();
	}

	/**
	 * 按钮按下、抬起时切换背景色
	 */
	protected class ClickTouch implements View.OnTouchListener {
		@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Pressing darkens the touched button and lifting restores its normal color. Returning
			// false lets the click listener still run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.confirm) {
					myGrad1.setColor(getResources().getColor(R.color.themeself_press));
				} else {
					myGrad2.setColor(getResources().getColor(R.color.powderblue));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.confirm) {
					myGrad1.setColor(getResources().getColor(R.color.themeself));
				} else {
					myGrad2.setColor(getResources().getColor(R.color.aliceblue));
				}
			}
			return false;
		}
	}
}
