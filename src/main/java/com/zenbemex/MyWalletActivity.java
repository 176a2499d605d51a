/*
 * Shows three wallet entries, for returned cash, coupons and friend invitations, and each one
 * opens its own screen. Before opening it, every entry checks the stored user id and sends a user
 * with an empty id to NewLoginActivity instead. The action bar's up button closes the screen.
 */
package com.zenbemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenbemex.entity.GlobalVal;

public class MyWalletActivity extends BaseActivity {
	
	private RelativeLayout return_cash_layout,coupon_layout,invite_layout;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		
		return_cash_layout=(RelativeLayout)findViewById(R.id.return_cash_layout);
		coupon_layout=(RelativeLayout)findViewById(R.id.coupon_layout);
		invite_layout=(RelativeLayout)findViewById(R.id.invite_layout);
		
		// Shows the up arrow; pressing it arrives as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		return_cash_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty user id means not signed in, so the login screen opens in place of the
				// wallet page.
				if(GlobalVal.getUserid(MyWalletActivity.this).equals("")){
					Intent intent=new Intent(MyWalletActivity.this,NewLoginActivity.class);
					// FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top of the
					// task instead of stacking a copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MyWalletActivity.this,ReturnCashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
		
		coupon_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(GlobalVal.getUserid(MyWalletActivity.this).equals("")){
					Intent intent=new Intent(MyWalletActivity.this,NewLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MyWalletActivity.this,RealCouponActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The "from" extra tells the coupon screen it was opened from the wallet.
					intent.putExtra("from", "MyWalletActivity");
					startActivity(intent);
				}
			}
		});
		
		invite_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(GlobalVal.getUserid(MyWalletActivity.this).equals("")){
					Intent intent=new Intent(MyWalletActivity.this,NewLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MyWalletActivity.this,InviteFriendsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The invite screen gets the same "from" extra so it knows its caller.
					intent.putExtra("from", "MyWalletActivity");
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_wallet, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Home finishes the activity and reports the press as handled; other items go to the
		// superclass, whose result is returned.
		boolean bResult=true;
		if(item.getItemId()==android.R.id.home)
			finish();
		else 
			bResult=super.onOptionsItemSelected(item);
		
		return bResult;
	}
}
