/*
 * Shows the confirmation after a booking: hospital, service, pet, time and user details come from
 * intent extras. The screen registers with ActivityManage so the done button, the back key and the
 * details button all end every registered activity. The details button first starts
 * BookDetailActivity with the booking ids. When "giveCouponFlag" is true or absent, a coupon image
 * bounces in and then shakes every three seconds on a Timer. The shaking stops when the coupon is
 * tapped, which opens the share panel, or when the activity is destroyed.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenbemex.util.ActivityManage;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 预约成功
 *
 */
public class BookSuccessActivity extends Activity {
	private static final String TAG = "BookSuccessActivity";
	private Button finish, btn_submit;
	/**
	 * Indexed by the "service" extra, so that extra must be the string "0", "1" or "2"; anything
	 * else throws when parsed or indexed.
	 */
	private String[] serviceType = {"看病问诊","驱虫疫苗","美容洗澡"};

	private TextView hospital_name, service_name, pet_name, book_time,
			user_name, user_phone;
	private String hpid, hpname, rvid;
	private Context mContext;
	private LinearLayout hint_layout, detail_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_success);
		mContext = this;
		// Registering lets ActivityManage.exit close this screen together with the other
		// registered activities.
		ActivityManage.getInstance().addActivity(this);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.root_view);
		finish = (Button) findViewById(R.id.finish);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		service_name = (TextView) findViewById(R.id.service_name);
		pet_name = (TextView) findViewById(R.id.pet_name);
		book_time = (TextView) findViewById(R.id.book_time);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		hint_layout = (LinearLayout) findViewById(R.id.hint_layout);
		detail_layout = (LinearLayout)findViewById(R.id.detail_layout);
		coupon_iv = (ImageView)findViewById(R.id.give_coupon);
		// 动态设置button背景色
		final GradientDrawable myGrad = (GradientDrawable) btn_submit
				.getBackground();
		myGrad.setColor(getResources().getColor(R.color.yellow_themeself));
		// Darkens the button while it is pressed and recolors it on release or cancel. Returning
		// false lets the click listener still run.
		btn_submit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad.setColor(getResources().getColor(
							R.color.btn_yellow_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad.setColor(getResources().getColor(R.color.btn_yellow));
				}
				return false;
			}
		});

		//设置白色背景
		GradientDrawable myGrad2 = (GradientDrawable) hint_layout.getBackground();
		myGrad2.setColor(getResources().getColor(R.color.white));
		GradientDrawable myGrad3 = (GradientDrawable) detail_layout.getBackground();
		myGrad3.setColor(getResources().getColor(R.color.white));


		Intent mIntent = getIntent();
		rvid = mIntent.getStringExtra("rvid");
		hpid=mIntent.getStringExtra("hpid");
		hpname=mIntent.getStringExtra("hpname");


		hospital_name.setText(mIntent.getStringExtra("hpname"));

		service_name.setText(serviceType[Integer.parseInt(mIntent.getStringExtra("service"))]);
		pet_name.setText(mIntent.getStringExtra("pet_info"));
		book_time.setText(mIntent.getStringExtra("time_book"));
		user_name.setText(mIntent.getStringExtra("user_name"));
		user_phone.setText(mIntent.getStringExtra("user_phone"));

		// The default is true, so the coupon shows unless the starter passes false.
		showCoupon = mIntent.getBooleanExtra("giveCouponFlag", true);

		if(showCoupon ){
			coupon_iv.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.bouncing_anim);

			//显示摇摇晃晃的动画3s1次
			shakerTimer = new Timer();
			// Timer ticks run off the UI thread, so each tick posts the shake animation to the UI
			// thread.
			final TimerTask shakeTimerTask = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run () {
							Log.d(TAG, "run() called with start");
							Animation shakeAnim = AnimationUtils.loadAnimation(BookSuccessActivity.this, R.anim.shake);
							coupon_iv.startAnimation(shakeAnim);
							Log.d(TAG, "run() called with end");
						}
					});
				}
			};
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Shaking starts only after the bounce ends: first after 200 ms, then every
					// 3000 ms.
					shakerTimer.schedule(shakeTimerTask, 200, 3 * 1000);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			coupon_iv.startAnimation(anim);

			coupon_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//分享，并停止摇晃动画
					showShare();
					// Cancelling ends the timer thread, and the Timer cannot be scheduled again, so
					// a bounce still running no longer starts the shaking when it ends.
					anim.setAnimationListener(null);
					shakerTimer.cancel();
				}
			});
		}

		finish.setOnClickListener(new ClickFinish());
		btn_submit.setOnClickListener(new ClickSubmit());
	}

	/**
	 * 查看预约详情
	 *
	 */
	protected class ClickSubmit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(BookSuccessActivity.this,
					BookDetailActivity.class);
			mIntent.putExtra("rvid", rvid);
			mIntent.putExtra("hpid", hpid);
			mIntent.putExtra("hpname", hpname);
			mIntent.putExtra("type", "booksuccess");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
			// exit runs after startActivity, so the detail screen has already been requested when
			// the registered activities close.
			ActivityManage.getInstance().exit(); // 结束所有activity
		}
	}

	/**
	 * 完成
	 *
	 */
	protected class ClickFinish implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ActivityManage.getInstance().exit(); // 结束所有activity
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = true;
		// The back key closes all registered activities instead of only this one, and the event is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManage.getInstance().exit(); // 结束所有activity

		} else {
			toReturn = super.onKeyDown(keyCode, event);
		}
		return toReturn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no coupon was shown. Cancelling stops shake ticks from firing after the
		// activity is gone.
		if (shakerTimer != null) {
			shakerTimer.cancel();
		}
	}

	/**
	 *
	 * 分享功能
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle("COMING宠物管家@你来领钱啦！养宠全靠它！");
		// 分享文本
		oks.setText("就是介么任性，快来抢呀快来抢");
		// 分享网络图片
		oks.setImageUrl("http://www.app-share.example//upload/out/android/120-120.png");
		// 分享链接
		oks.setUrl("http://www.app-share.example/pet/user/sharebyRs.app?rsid="+rvid);
		oks.show(this);
	}

	private boolean showCoupon;
	/**
	 * Created only when the coupon is shown, and cancelled by a coupon tap or in onDestroy.
	 */
	private Timer shakerTimer;
	private RelativeLayout mRelativeLayout;
	private ImageView coupon_iv;
}
