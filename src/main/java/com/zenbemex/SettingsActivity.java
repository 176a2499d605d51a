/*
 * Builds a settings screen whose rows open other screens or start background work: clearing image
 * caches after a confirmation dialog, checking the server for a newer app version, and logging
 * out. Each row gets its own click listener in onCreate. The two AsyncTask subclasses call the
 * shared BookService on a worker thread and act on the result in onPostExecute on the UI thread.
 * The logout button is shown only when GlobalVal holds a non-empty user id. A successful logout
 * empties that id and the saved user, then restarts at the login screen.
 */
package com.zenbemex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Software;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;
import com.zenbemex.util.ImageLoader;

import java.io.IOException;

/***
 * Common Setting with some settings
 */
public class SettingsActivity extends BaseActivity{
	private Button back,btn_submit;
	private RelativeLayout clean_cache_layout,about_us_layout,suggestion_layout,version_update_layout,change_code_layout;
	/**
	 * One BookService instance serves both background tasks and also supplies basicURL for
	 * building the download address.
	 */
	private BookService bs = new BookService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		clean_cache_layout = (RelativeLayout)findViewById(R.id.clean_cache_layout);
		change_code_layout = (RelativeLayout)findViewById(R.id.change_code_layout);
		about_us_layout = (RelativeLayout)findViewById(R.id.about_us_layout);
		suggestion_layout = (RelativeLayout)findViewById(R.id.suggestion_layout);
		version_update_layout = (RelativeLayout)findViewById(R.id.version_update_layout);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		// The logout button keeps whatever visibility the settings layout gives it and is made
		// visible only for a logged-in user, meaning a non-empty stored user id.
		if(!GlobalVal.getUserid(this).equals(""))
		{
			btn_submit.setVisibility(View.VISIBLE);
		}
		clean_cache_layout.setOnClickListener(new ClickCleanCache());
		about_us_layout.setOnClickListener(new ClickAboutUs());
		suggestion_layout.setOnClickListener(new ClickSuggestion());
		version_update_layout.setOnClickListener(new ClickUpdate());
		btn_submit.setOnClickListener(new ClickSubmit());
		change_code_layout.setOnClickListener(new ClickChangeCode());
		// Shows the up arrow in the action bar; its tap arrives in onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is treated alike. The only request started here is the clean-cache
		// confirmation with code 0, so RESULT_OK means the user confirmed. The app's own loader
		// cache is cleared first, then the Universal Image Loader singleton is initialised with a
		// default configuration so that its disk and memory caches can be cleared.
		if (resultCode == RESULT_OK) {
			ImageLoader.getInstance(this, true).clearCache();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.init(ImageLoaderConfiguration.createDefault(this));
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.clearDiscCache();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.clearMemoryCache();
			Toast.makeText(this, "完成清除", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Software> {
		@Override
		protected Software doInBackground(Void... params) {
			// Stays null if the request throws, and onPostExecute then does nothing, so the user
			// sees no message.
			Software s = null;
			try {
				s = bs.getSoftware();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(Software result) {
			if (result != null) {
				// Compares the installed versionName with the server's version code string. Only
				// an exact text match counts as up to date. Anything else opens the update screen
				// with the server values and a download address built from basicURL, /upload and
				// the returned path.
				if(getVersion().equals(result.getVersion_code()))
				{
					Toast.makeText(SettingsActivity.this, "当前为最新版本", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(SettingsActivity.this,AppUpdateActivity.class);
					intent.putExtra("version_code", result.getVersion_code());
					intent.putExtra("version", result.getVersion());
					intent.putExtra("android_url", bs.basicURL+"/upload"+result.getAndroid_url());
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Reads the versionName of this app's own package from PackageManager; returns null only if
	 * the lookup throws NameNotFoundException.
	 */
	public String getVersion() {
	    try {
	        PackageManager manager = this.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        return info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		return null;
	    }
	
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	protected class ClickCleanCache implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(SettingsActivity.this,
					ConfirmDialogActivity.class);
			i.putExtra("type", "clean_cache");
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SettingsActivity.this.startActivityForResult(i, 0);
		}
	}
	protected class ClickChangeCode implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Changing the code needs a logged-in user; without a stored user id the tap goes to
			// the login screen instead.
			if(!GlobalVal.getUserid(SettingsActivity.this).equals(""))
			{
				Intent intent = new Intent(SettingsActivity.this,ChangeCodeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else {
				Intent intent = new Intent(SettingsActivity.this,NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}
	protected class ClickAboutUs implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this,AboutUsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	protected class ClickSuggestion implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this,SuggestionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	protected class ClickUpdate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new GetDataTask().execute();
		}
	}
	protected class ClickSubmit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new LogoutTask().execute();
		}
	}
	private class LogoutTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				s = bs.logout(GlobalVal.getUserid(SettingsActivity.this));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The server reply must match one of two exact JSON strings character for character. A
			// null reply or any other text, even with different spacing, falls through both
			// branches with no message.
			if("{\"result\":true,\"message\":\"logout success!\"}".equals(result))
			{
				// Clearing both the in-memory id and the saved user keeps the next launch from
				// treating the user as logged in.
				GlobalVal.setUserid("");
				try {
					new IOUtil(SettingsActivity.this).saveUser("");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(SettingsActivity.this, NewLoginActivity.class);
				// 清除以前所有的activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				SettingsActivity.this.finish();
			}else if("{\"result\":false,\"message\":\"logout failure!\"}".equals(result))
			{
				Toast.makeText(SettingsActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Only the home item is handled here, by closing this screen; every other item goes to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(); 
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
