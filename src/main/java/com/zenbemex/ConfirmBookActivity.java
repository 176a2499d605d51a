/*
 * Shows a booking confirmation screen, works out the amount due from a base price, an optional
 * coupon and the user's cashback, and submits the booking. Booking details arrive as launch Intent
 * extras, and a background task fetches the cashback amount. The coupon result and the cashback
 * checkbox then adjust the shared total_price field. Submitting saves the booking through
 * BookService on a background task. On success it either opens AliPayActivity for payment under
 * request code 1, or goes straight to BookSuccessActivity when nothing is to be charged. The
 * payment result later reopens the successIntent built at save time, so that intent must exist
 * before the payment screen returns.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.Coupon;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ActivityManage;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmBookActivity extends Activity {
	private Button back,alipay_select,wechat_select,btn_submit;
	private CheckBox chk_cash_back_check;
	private RelativeLayout alipay_layout,wechat_layout,coupon_layout;
	private TextView hospital_name,service_name, time_book, sum_price,
	coupon_price,cash_back,need_pay;
	private Handler mHandler;
	private ProgressBar mProgressBar;
	private Timer timer;
	private Context mContext;
	private Intent successIntent;
	// 0代表支付宝，1代表微信
	private int pay_flag = 0;
	private BookService bs = new BookService();
	/**
	 * price holds the base amount already formatted to two decimals, for example "30.00", and
	 * every coupon recalculation restarts from it.
	 */
	private String hpid, hpname, book_time, service, price;
	private String pic1, pic2, pic3, user_name, user_phone, treat_info, remark;
	private int user_sex;
	private String[] serviceType = new String[] { "看病问诊", "驱虫疫苗", "美容洗澡" };
	private String pet_info, pet_name, pet_species, pet_breed, pet_sex,
	pet_birthday;
	/**
	 * Set to false only while an Alipay submission is being prepared; onKeyDown swallows the back
	 * key while it is false.
	 */
	private Boolean back_flag = true;
	private String vaccine_rs, deworm_rs, bath_rs;
	private String weight;
	private String return_cash = "0";
	private DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * total_price is the amount still due after any coupon and cashback. cashback_used is the part
	 * of the cashback applied to this order, and cashback_balance is what would remain of it.
	 */
	private float total_price,cashback_used = 0,cashback_balance;
	private static final int REQUEST_COUPON = 3;
	private String couponId;
	private String TAG = "ConfirmBookActivity";
	private Boolean hasUsedCashBack = true;
	private boolean couponHasBeenUsed = false;
	private float coupon_used_price = 0;
	private int couponUsedType = -1;
	private String orderId;
	/**
	 * Decides whether a successful save leads on to AliPayActivity (true) or straight to the
	 * success screen (false); the value is also passed on to BookSuccessActivity.
	 */
	private boolean giveCouponFlag = true;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_book);
		mContext = this;
		ActivityManage.getInstance().addActivity(this);
		Intent intent = getIntent();
		service = intent.getStringExtra("service");
		hpid = intent.getStringExtra("hpid");
		hpname = intent.getStringExtra("hpname");
		book_time = intent.getStringExtra("time_book");
		// sum_price must be a numeric string: a missing or non-numeric extra makes parseFloat
		// throw and the screen fails to start. The raw value goes into total_price and the
		// formatted value into price.
		price = format.format(Float.parseFloat(intent.getStringExtra("sum_price")));
		total_price = Float.parseFloat(intent.getStringExtra("sum_price"));
		pic1 = intent.getStringExtra("pic1");
		pic2 = intent.getStringExtra("pic2");
		pic3 = intent.getStringExtra("pic3");
		user_name = intent.getStringExtra("user_name");
		user_phone = intent.getStringExtra("user_phone");
		user_sex = intent.getIntExtra("user_sex", 1);
		treat_info = intent.getStringExtra("treat_info");
		remark = intent.getStringExtra("remark");
		pet_info = intent.getStringExtra("pet_info");
		pet_name = intent.getStringExtra("pet_name");
		pet_species = intent.getStringExtra("pet_species");
		pet_breed = intent.getStringExtra("pet_breed");
		pet_sex = intent.getStringExtra("pet_sex");
		pet_birthday = intent.getStringExtra("pet_birthday");
		vaccine_rs = intent.getStringExtra("vaccine_rs");
		deworm_rs = intent.getStringExtra("deworm_rs");
		bath_rs = intent.getStringExtra("bath_rs");
		weight=intent.getStringExtra("weight");
		
		/**
		 * 0代表界面控件的初始化；事件响应放在oncreate的下半部分
		 * */
		back = (Button) findViewById(R.id.back);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		service_name = (TextView) findViewById(R.id.service_name);
		time_book = (TextView) findViewById(R.id.time_book);
		sum_price = (TextView) findViewById(R.id.sum_price);
		cash_back = (TextView)findViewById(R.id.cash_back);
		need_pay = (TextView) findViewById(R.id.need_pay);
		alipay_select = (Button) findViewById(R.id.alipay_select);
		wechat_select = (Button) findViewById(R.id.wechat_select);
		alipay_layout = (RelativeLayout)findViewById(R.id.alipay_layout);
		wechat_layout = (RelativeLayout)findViewById(R.id.wechat_layout);
		coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		coupon_price = (TextView) findViewById(R.id.tv_coupon_price);
		chk_cash_back_check = (CheckBox)findViewById(R.id.btn_cash_back_check);
		createProgressBar();
		mProgressBar.setVisibility(View.GONE);
		//btn_submit的蜂蜜色的灰背景，用此达到按下时变色效果
		GradientDrawable myGrad = (GradientDrawable)btn_submit.getBackground();
		myGrad.setColor(getResources().getColor(R.color.btn_yellow));
		btn_submit.setOnTouchListener(new View.OnTouchListener(){
			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad.setColor(getResources().getColor(R.color.btn_yellow_press));// 更改为按下时的背景色
				}
				else if (event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad.setColor(getResources().getColor(R.color.btn_yellow));// 改为抬起时的背景色
				}
				// Returning false leaves the event unconsumed, so the click listener set later
				// still fires.
				return false;
			}
		});
		// Timer callbacks run off the main thread, so timerTask posts message 1 here to show the
		// progress bar on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			}
		};
		/**
		 * 1代表对界面信息的赋值
		 * */
		hospital_name.setText(hpname);
		// service must be "0", "1" or "2", because it indexes the three-entry serviceType array;
		// any other value throws here.
		service_name.setText(serviceType[Integer.parseInt(service)]);
		time_book.setText(book_time);
		/**
		 * 2代表响应事件放置的地方
		 * */
		back.setOnClickListener(new ClickBack());
		alipay_layout.setOnClickListener(new ClickPaySelect());
		wechat_layout.setOnClickListener(new ClickPaySelect());
		alipay_select.setOnClickListener(new ClickPaySelect());
		wechat_select.setOnClickListener(new ClickPaySelect());
		btn_submit.setOnClickListener(new ClickSubmit());
		coupon_layout.setOnClickListener(new ClickCoupon());		
		/**
		 * 3做一些其他的操作
		 * */
		new GetCashBackTask().execute();
		chk_cash_back_check.setOnCheckedChangeListener(new ClickSelectCashBack());
    }
	@Override 
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
    if (resultCode == RESULT_OK){    	    
    	switch (requestCode){
			case 1: 
			// Request 1 is the AliPayActivity launched by CommitBookTask. successIntent was
			// created there before that launch, so it is non-null here.
			if (data.getExtras().getString("info").equals("success")){
				timerTask();
				giveCouponFlag = true;
				successIntent.putExtra("giveCouponFlag",giveCouponFlag);
				startActivity(successIntent);
			}
			break;
			case REQUEST_COUPON: 				
				Coupon coupon = (Coupon) data.getExtras().getSerializable("selectedCoupon");
			if (coupon != null) {
					// Each coupon result starts again from the base price, so choosing a second
					// coupon replaces the first one instead of stacking with it.
					total_price = Float.parseFloat(price);
				need_pay.setText(format.format(total_price) + "元");
					// Types up to 5 are handled as a deduction, and larger types as a fixed price.
					// For example, price 30 with a 10 deduction gives 20, and a 50 deduction
					// clamps to 0. With a fixed-price coupon the total becomes the coupon price
					// itself.
					if (coupon.getType()<=5){
						if((total_price -coupon.getPrice())< 0){
							total_price = 0;
							coupon_used_price = total_price;
						}else{
							total_price = total_price - coupon.getPrice();
							coupon_used_price = coupon.getPrice();
							Log.d(TAG, "onActivityResult() called with total_price" + total_price);
						}
					coupon_price.setText("使用"+coupon.getPrice()+"元优惠券");
						couponId = coupon.getVcid();
				}else{
						total_price = coupon.getPrice();
						couponId = coupon.getVcid();
					coupon_price.setText("使用"+coupon.getPrice()+"元一口价券");
				}
					couponHasBeenUsed = true;
			}else{
				coupon_price.setText("选择代金券");
					total_price = Float.parseFloat(price);
					coupon_used_price = 0;
					couponHasBeenUsed = false;
					couponId = null;
				}
				// Cashback is applied again on top of the new total and capped by it. For example,
				// a total of 20 with 25 of cashback gives cashback_used 20 and a total of 0.
				if ( chk_cash_back_check.isChecked()) {
					cashback_used = Float.parseFloat(return_cash);
					if (total_price < cashback_used) {
						cashback_used = total_price;
						total_price = total_price - cashback_used;
					}else{
							total_price = total_price - cashback_used ;

					}
                }
                need_pay.setText(format.format(total_price) + "元");
		break;//case3结束
		}//总的switch
    }//resultcode=-1结束
    else{
    switch (resultCode) {
	case RESULT_CANCELED:
		switch (requestCode){
			case 1: 
					// A cancelled payment still opens the success screen, because the booking was
					// already saved, but with giveCouponFlag false.
					giveCouponFlag = false;
					successIntent.putExtra("giveCouponFlag",giveCouponFlag);
					startActivity(successIntent);
			break;
	}
	break;
	default:
		// Any other result code gives back the controls that ClickSubmit disabled.
		back_flag = true;
		back.setEnabled(true);
		btn_submit.setEnabled(true);
		break;
	}//resultcode其他情况switch结束
    }
	}

	/**
	 * actionbar的返回按钮和键盘的返回键都支持
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// While an Alipay submission is pending the key is consumed, so the screen stays
				// open.
				if (!back_flag) {
					return true;
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 一个控件的事件响应类 implements View.OnClickListener的方法，可以多个控件的响应代码。
	 * */
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/** 选择支付方式的响应 */

	protected class ClickPaySelect implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.alipay_layout
					|| v.getId() == R.id.alipay_select) {
				// 选择支付宝支付
				pay_flag = 0;
				alipay_select.setBackgroundResource(R.drawable.pay_selected);
				wechat_select.setBackgroundResource(R.drawable.pay_unselected);
			} else if (v.getId() == R.id.wechat_layout
					|| v.getId() == R.id.wechat_select) {
				// 选择微信支付
				pay_flag = 1;
				alipay_select.setBackgroundResource(R.drawable.pay_unselected);
				wechat_select.setBackgroundResource(R.drawable.pay_selected);
			}
		}
	}

	/** 选择返现的响应 */
	protected class ClickSelectCashBack implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking subtracts the cashback capped at the total. For example, a total of 50 with
			// 12 of cashback leaves 38, with 12 used and a balance of 0. A total of 8 with the
			// same cashback leaves 0, with 8 used and a balance of 4.
			if (buttonView.isChecked()) {
				if (Float.parseFloat(return_cash) <= total_price){
					total_price = total_price - Float.parseFloat(return_cash);
					cashback_balance =0;
					cashback_used = Float.parseFloat(return_cash);
				}else{
					cashback_balance = cashback_balance - total_price;
					cashback_used=total_price;
					total_price =0;
				}
				hasUsedCashBack = true;
			} else if (hasUsedCashBack&&!buttonView.isChecked()) {
				total_price = total_price + cashback_used;
				cashback_balance = cashback_balance + cashback_used;
				cashback_used = 0;
				hasUsedCashBack = false;
			}
			need_pay.setText(format.format(total_price)+"元");
		}
	}
	
	/** 确认提交的响应 */
	protected class ClickSubmit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Nothing to charge: no order id is sent, and giveCouponFlag false makes
			// CommitBookTask go straight to the success screen. The buttons stay enabled on this
			// path.
			if (price.equals("0.00")||total_price == 0){
				AliPayActivity.setAliPayOrderId(null);
				orderId = null;
				giveCouponFlag = false;
				new CommitBookTask().execute();
				return;
			}
			if (pay_flag != 0) {
				// 微信支付: nothing here can run it, so nothing starts and nothing is disabled
				return;
			}
			giveCouponFlag = true;
			// Back and submit stay disabled until CommitBookTask.onPostExecute or a payment result
			// enables them again.
			back_flag = false;
			back.setEnabled(false);
			btn_submit.setEnabled(false);
			if (pay_flag == 0) {
				// 支付宝支付
				orderId = AliPayActivity.getOutTradeNo();
                new CommitBookTask().execute();
			}
			
		}
	}
	protected class ClickCoupon implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConfirmBookActivity.this,RealCouponActivity.class);
			// The coupon screen gets the undiscounted base price, not the current total after
			// cashback.
			intent.putExtra("need_pay", Float.parseFloat(price));
			Log.d(TAG, "onClick() called with price = [" + price + "]");
			intent.putExtra("from", "ConfirmBookActivity");
			intent.putExtra("service", service);
			startActivityForResult(intent, REQUEST_COUPON);
		}
	}
	
	
	/** 异步任务取得用户的返现 */
	private class GetCashBackTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try { 

				// Any exception is caught and turns into a null result, which onPostExecute treats
				// as zero cashback.
				result = bs.getReturnCash(GlobalVal
						.getUserid(ConfirmBookActivity.this));
			 } catch (Exception e) {
				e.printStackTrace();
			 }
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				return_cash = "0";
			}else{
				return_cash = result;
			}
			// A non-numeric response makes parseFloat throw here on the main thread.
			cashback_balance = Float.parseFloat(return_cash);
			sum_price.setText(price + "元");
			cash_back.setText(format.format(Float.parseFloat(return_cash)) + "元");
			//判断是否点击返现按钮
			if (chk_cash_back_check.isChecked()) {
				if (Float.parseFloat(return_cash) <= total_price){
					total_price = total_price - Float.parseFloat(return_cash);
					cashback_balance =0;
					cashback_used = Float.parseFloat(return_cash);
				}else{
					cashback_balance = cashback_balance - total_price;
					cashback_used=total_price;
					total_price =0;
				}
				hasUsedCashBack = true;
				need_pay.setText(format.format(total_price)+"元");
			}else{
			// price 已经是格式化后的字符串
			need_pay.setText(price + "元");
			
		}
		}
	}
	/** 异步任务提交预约 **/
	private class CommitBookTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try { 
				Log.d(TAG, "doInBackground() called with orderId = [" + orderId + "]");
				// Exceptions from the call or from the argument expressions are caught below, and
				// the null result then shows the failure toast. For example, a null pet_species or
				// pet_sex ends up this way.
				result = bs.saveBook(hpid,//
						GlobalVal
								.getUserid(ConfirmBookActivity.this),//
						pet_name, //
						book_time,//
						pet_species.equals("汪星人") ? 1 : 2, //
						pet_breed,//
						pet_sex.equals("公") ? 1 : 2, //
						pet_birthday,//
						Integer.parseInt(service) + 1, //
						treat_info,//
						remark,//
						vaccine_rs,//
						deworm_rs,//
						bath_rs, //
						user_name,//
						user_phone, //
						user_sex,//
						total_price, //
						pic1,//
						pic2,//
						pic3,  //
						Float.toString(cashback_used),
						weight,
						couponId,
						Float.parseFloat(price),
						orderId);
						Log.d(TAG, "doInBackground() called with cashback_used  = [" + cashback_used  + "]+ "+ Float.toString(cashback_used) );
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(ConfirmBookActivity.this, "提交不成功", Toast.LENGTH_SHORT).show();
			} else if (result.split(",\"message\":\"")[0].equals("{\"result\":true"))
			  {
				// 跳转到预约成功页面
				successIntent = new Intent(ConfirmBookActivity.this,BookSuccessActivity.class);
				// 把信息传递到下个界面
				successIntent.putExtra("service", service);
				successIntent.putExtra("hpid", hpid);
				successIntent.putExtra("hpname", hpname);
				successIntent.putExtra("time_book", book_time);
				successIntent.putExtra("user_name", user_name);
				successIntent.putExtra("user_phone", user_phone);
				successIntent.putExtra("pet_info", pet_info);
				// The booking id is the message value with the closing quote and brace removed.
				// For example, {"result":true,"message":"123"} splits into 123"}, and dropping the
				// last two characters gives 123.
				successIntent.putExtra("rvid",result.split(",\"message\":\"")[1].substring(0, result.split(",\"message\":\"")[1].length() - 2));
                successIntent.putExtra("giveCouponFlag", giveCouponFlag);
				successIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The paid path opens the payment screen for a result. onActivityResult then opens
                // successIntent; the free path opens it right away.
                if (giveCouponFlag){
                Intent intent = new Intent(ConfirmBookActivity.this,
                        AliPayActivity.class);
                intent.putExtra("name", hpname);
                intent.putExtra("detail",service_name.getText().toString());
                // The amount charged is the discounted total, while proprice carries the formatted
                // base price.
                intent.putExtra("price", "" + total_price);
                intent.putExtra("couponId", couponId);
                intent.putExtra("proprice", price);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 1);
                }else{
                    successIntent.putExtra("giveCouponFlag", giveCouponFlag);
                    startActivity(successIntent);
                }
            } else {
				Toast.makeText(ConfirmBookActivity.this, "提交不成功！", Toast.LENGTH_SHORT).show();
            }
			// This runs on every outcome, including the paid path just after the payment screen is
			// launched, so the controls are enabled again and any running timer is stopped.
			back_flag = true;
			back.setEnabled(true);
			btn_submit.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			if( timer!= null){
				timer.cancel();
				}
		}
	}

	/**
	 * 在中间创建一个进度条
	 * */
	@SuppressLint("InlinedApi")
	private void createProgressBar() {
		// The bar is added on top of the activity's content frame and centred. onCreate hides it
		// straight after creation.
		FrameLayout rootFrameLayout = (FrameLayout) findViewById(android.R.id.content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mProgressBar = new ProgressBar(this);
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setVisibility(View.VISIBLE);
		rootFrameLayout.addView(mProgressBar);
	}
	/**定时器调用*/ 
	public void timerTask() {
		// Any earlier timer is cancelled first, so only one timer ever posts progress messages.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first message is sent after one second, and repeats follow every 1,000,000 ms until
		// the timer is cancelled.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}

		}, 1000, 1000000);
	}
	// 友盟页面分析
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report is paired with the pause report in onPause, so the analytics page
		// time matches the time this screen is visible.
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
}
