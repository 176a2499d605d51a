/*
 * Shows a wallet screen with two rows, a cash-back balance and a coupon count, and each row opens
 * its own detail screen. The displayed values are fixed strings set in onCreate, not loaded data.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * wallet
 */
public class WalletActivity extends Activity{
	private Button back;
	private RelativeLayout return_cash_layout,coupon_layout;
	private TextView return_cash_tv,coupon_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);
		back = (Button)findViewById(R.id.back);
		return_cash_layout = (RelativeLayout)findViewById(R.id.return_cash_layout);
		coupon_layout = (RelativeLayout)findViewById(R.id.coupon_layout);
		return_cash_tv = (TextView)findViewById(R.id.return_cash_tv);
		coupon_tv = (TextView)findViewById(R.id.coupon_tv);
		// These texts are literal values in the code, so changing the shown amounts means editing
		// them here.
		return_cash_tv.setText("5.30元");
		coupon_tv.setText("3张抵用券");
		back.setOnClickListener(new ClickBack());
		return_cash_layout.setOnClickListener(new ClickLayout());
		coupon_layout.setOnClickListener(new ClickLayout());
	}
	
	/**
	 * One listener serves both rows and picks the target screen by the clicked view's id. A view
	 * with any other id does nothing.
	 */
	protected class ClickLayout implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.return_cash_layout)
			{
				Intent intent = new Intent(WalletActivity.this,ReturnCashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else if(v.getId() == R.id.coupon_layout) {
				Intent intent = new Intent(WalletActivity.this,CouponActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}
	
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
