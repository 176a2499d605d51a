package com.zenbemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Login screen with two tabs: password login (CommonLoginFragment) and SMS code login
 * (PhoneLoginFragment). The fragments finish this activity after a login.
 */
public class NewLoginActivity extends FragmentActivity implements
		CommonLoginFragment.OnCommonFragmentInteractionListener,
		PhoneLoginFragment.OnPhoneFragmentInteractionListener {
	private TextView common_tab, phone_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login);
		common_tab = (TextView) findViewById(R.id.common_tab);
		phone_tab = (TextView) findViewById(R.id.phone_tab);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewLoginActivity.this, RegisterActivity.class);
				intent.putExtra("title", "注册用户");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		common_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
		phone_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});
		showTab(false);
	}

	private void showTab(boolean phone) {
		common_tab.setTextColor(phone ? 0xFF666666 : 0xFFFFB400);
		phone_tab.setTextColor(phone ? 0xFFFFB400 : 0xFF666666);
		getSupportFragmentManager().beginTransaction().replace(R.id.login_container,
				phone ? PhoneLoginFragment.newInstance("", "") : CommonLoginFragment.newInstance("", "")).commit();
	}

	@Override
	public void onCommonFragmentInteraction(Uri uri) {
	}

	@Override
	public void onPhoneFragmentInteraction(Uri uri) {
	}
}
