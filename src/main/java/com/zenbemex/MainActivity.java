/*
 * ActivityGroup that hosts a three-tab TabHost whose tabs run ChapletGroup, BookActivity and
 * MineActivity, each with an indicator inflated from the tabwidget layout. onCreate clears the
 * first-login preference, records the app version name, builds the tabs, and uses reflection on
 * TabHost's private mCurrentTab so that setCurrentTab(1) takes effect and opens the second tab.
 * updateTabBackground recolors icons and labels on every tab change. The back key exits the
 * process on a second press within two seconds. The TabHost is kept in a static field so other
 * code can switch tabs through setCurrentTab.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 主Activity，一个tab..
 */
public class MainActivity extends ActivityGroup {
	// 选项卡布局
	private static TabHost tabHost;
	/**
	 * Labels and the image ids below are indexed by tab order, and the sizing loop reads one entry
	 * per tab child.
	 */
	private String[] tabStr = { "挂件", "预约", "我的" };
	private int[] imageResId = new int[3];
	private TabWidget tabWidget;
	private Context mContext;
	private SharedPreferences preferences;

	@SuppressWarnings("deprecation")
	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // Sets the first_time_login flag to false each time this activity is created.
        SharedPreferences sharedPref = this.getSharedPreferences(
			      getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		 SharedPreferences.Editor shEditor = sharedPref.edit();
		 shEditor.putBoolean(getString(R.string.first_time_login) , false);
		 shEditor.commit();

        mContext = this;
		// 统计调试模式
		MobclickAgent.setDebugMode(true);
		
		// 根据缓存策略来获取实例
		ImageLoader.getInstance(this, true);
		// The stored version is overwritten with the current version name on every launch.
		preferences = getSharedPreferences("version", MODE_WORLD_READABLE);
		String version = preferences.getString("version", "v0");
		if (!version.equals(getVersion())) {
			
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("version", getVersion());
		editor.commit();
		GlobalVal.getUserid(this);
		// 添加三个选项卡图片
		imageResId[0] = R.drawable.icon2;
		imageResId[1] = R.drawable.icon1;
		imageResId[2] = R.drawable.icon4;

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The second setup call, with the LocalActivityManager, is what allows tab content to be
		// given as an Intent.
		tabHost.setup();

		// 新的控制tabhost切换的方式
		tabHost.setup(this.getLocalActivityManager());
		// 隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 通过反射将mCurrentTab置为0后再添加选项卡
		Field field;
		try {
			// If the field cannot be found or set, the exception is caught and the tabs are still
			// added.
			field = tabHost.getClass().getDeclaredField("mCurrentTab");
			field.setAccessible(true);
			field.setInt(tabHost, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		/**
		 * 第一个选项卡里面的内容、图片
		 */
		Intent chapletIntent = new Intent(this, ChapletGroup.class);
		tabHost.addTab(tabHost
				.newTabSpec("选项卡1")
				.setIndicator(
						(LinearLayout) LayoutInflater.from(this).inflate(
								R.drawable.tabwidget, null)).setContent(chapletIntent));

		
		Intent bookIntent = new Intent(this, BookActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("选项卡2")
				.setIndicator(
						(LinearLayout) LayoutInflater.from(this).inflate(
								R.drawable.tabwidget, null)).setContent(bookIntent));

		Intent mineIntent = new Intent(this, MineActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("选项卡4")
				.setIndicator(
						(LinearLayout) LayoutInflater.from(this).inflate(
								R.drawable.tabwidget, null)).setContent(mineIntent));
		// 通过反射将mCurrentTab置为-1，使下面的setCurrentTab生效
		Field field1;
		try {
			field1 = tabHost.getClass().getDeclaredField("mCurrentTab");
			field1.setAccessible(true);
			// If this reflection fails, setCurrentTab(1) still runs without the reset.
			field1.set(tabHost, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Index 1 is the second tab, which runs BookActivity.
		tabHost.setCurrentTab(1);

		tabWidget = tabHost.getTabWidget();
		// 调整图标和文字大小
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					R.id.tab_name);
			ImageView img = (ImageView) tabWidget.getChildAt(i).findViewById(
					R.id.tab_image);
			Resources r = this.getResources();
			InputStream is0 = r.openRawResource(imageResId[i]);
			// The stream is closed after the bitmap is decoded from it.
			BitmapDrawable bmpDraw = new BitmapDrawable(is0);
			Bitmap bmp = bmpDraw.getBitmap();
			try {
				is0.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			img.setImageBitmap(bmp);
			tv.setText(tabStr[i]);
			tv.setTextSize(12);
			tv.setTextColor(this.getResources().getColorStateList(
					R.color.black));
		}

		// 调用自定义函数
		updateTabBackground(tabHost);

		// Also fires when the tab is switched through the static setCurrentTab.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTabBackground(tabHost);
			}
		});
		
		
	}

	@SuppressLint("ResourceAsColor")
	private void updateTabBackground(TabHost tabHost) {

		// The selected tab gets icon5, icon6 or icon8 with yellow text, and the others get icon1,
		// icon2 or icon4 with grey text. With tab 1 current, tab 1 shows icon6 in yellow while
		// tabs 0 and 2 show icon1 and icon4 in grey.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_name);
			ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_image);

			if (tabHost.getCurrentTab() == i) {
				if (i == 0) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.icon5));
					tv.setTextColor(getResources().getColor(
							R.color.yellow_themeself));
				} else if (i == 1) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.icon6));
					tv.setTextColor(getResources().getColor(
							R.color.yellow_themeself));
				} else if (i == 2) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.icon8));
					tv.setTextColor(getResources().getColor(
							R.color.yellow_themeself));
				}
			} else {

				if (i == 0) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.icon1));
					tv.setTextColor(getResources().getColor(R.color.wordgrey));
				} else if (i == 1) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.icon2));
					tv.setTextColor(getResources().getColor(R.color.wordgrey));
				} else if (i == 2) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.icon4));
					tv.setTextColor(getResources().getColor(R.color.wordgrey));
				}

			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is always consumed, returning true on both down and up; only a first, non-repeated
		// down calls exitApp. Every other key goes to the superclass.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private long exitTime = 0;

	private void exitApp() {
		// exitTime starts at 0, so the first press always shows the toast. Example: a press at
		// 10000 ms records that time, and a press at 11500 (1500 ms later) exits, while one at
		// 12500 (2500 ms later) shows the toast again and resets the time.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}

	/**
	 * Acts on whichever MainActivity last ran onCreate, and needs onCreate to have run first so
	 * the static tabHost is set.
	 */
	public static void setCurrentTab(int i) {
		tabHost.setCurrentTab(i);
	}

	/**
	 * Returns the versionName from PackageManager, or null if the package lookup fails.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mContext is this activity, set in onCreate.
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
}
