package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Pays a booking through Alipay. ConfirmBookActivity takes the order number from getOutTradeNo()
 * when it commits the booking, and this screen pays under that same number. Returns RESULT_OK with
 * "info" = "success" once paid, otherwise RESULT_CANCELED.
 */
public class AliPayActivity extends Activity {
	private static String outTradeNo;
	private Button confirm;
	private String orderInfo;

	public static void setAliPayOrderId(String id) {
		outTradeNo = id;
	}

	/**
	 * The set order number, else a new one (time plus four random digits) that is kept until this
	 * screen closes, so the booking and its payment share it.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getOutTradeNo() {
		if (outTradeNo == null) {
			outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ (1000 + new Random().nextInt(9000));
		}
		return outTradeNo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ali_pay);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String detail = intent.getStringExtra("detail");
		String price = intent.getStringExtra("price");
		((TextView) findViewById(R.id.ali_pay_name)).setText(name);
		((TextView) findViewById(R.id.ali_pay_detail)).setText(detail);
		((TextView) findViewById(R.id.ali_pay_price)).setText(price + "元");
		orderInfo = "out_trade_no=" + getOutTradeNo() + "&subject=" + name + "&body=" + detail
				+ "&total_fee=" + price;
		confirm = (Button) findViewById(R.id.ali_pay_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm.setEnabled(false);
				new PayOrderTask().execute();
			}
		});
		findViewById(R.id.ali_pay_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the next booking gets a new order number
		if (isFinishing()) {
			outTradeNo = null;
		}
	}

	private class PayOrderTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return new PayTask(AliPayActivity.this).pay(orderInfo);
		}

		@Override
		protected void onPostExecute(String result) {
			if ("paid".equals(result)) {
				Intent intent = new Intent();
				intent.putExtra("info", "success");
				setResult(RESULT_OK, intent);
			} else {
				Toast.makeText(AliPayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
