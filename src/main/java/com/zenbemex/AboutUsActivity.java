/*
 * Shows the about page. Its two rows open further screens: the user-protocol row starts
 * UserProtocolActivity, and the service-phone row starts ConfirmDialogActivity with a phone number
 * to confirm. Page visibility is reported to MobclickAgent from onResume and onPause.
 */
package com.zenbemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们 
 * 界面
 */
public class AboutUsActivity extends BaseActivity {
	private Context mContext;
	private Button back;
	private RelativeLayout user_protocol_layout, service_phone_layout;
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		mContext = this;

		back = (Button) findViewById(R.id.back);
		user_protocol_layout = (RelativeLayout) findViewById(R.id.user_protocol_layout);
		service_phone_layout = (RelativeLayout) findViewById(R.id.service_phone_layout);
		// The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
		// this class hands to the superclass.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// android.R.id.home
		setTitle(getString(R.string.about_us));

		user_protocol_layout.setOnClickListener(new ClickUserProtocol());
		service_phone_layout.setOnClickListener(new ClickCall());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can time how long this page is
		// shown.
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	public boolean onNavigateUp() {// 导航向上
		return super.onNavigateUp();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 用户协议
	 */
	protected class ClickUserProtocol implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(AboutUsActivity.this, UserProtocolActivity.class);
			// SINGLE_TOP reuses the target if it is already at the top of the task, so a second
			// tap does not stack another copy.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}
	}

	/**
	 * 拨打电话
	 */
	protected class ClickCall implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(AboutUsActivity.this, ConfirmDialogActivity.class);
			// The dialog receives the confirmation kind and the number to dial as the string
			// extras "type" and "phone".
			mIntent.putExtra("type", "phone");
			mIntent.putExtra("phone", "400-000-0000");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}
	}

	/**
	 * 后退
	 */
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
