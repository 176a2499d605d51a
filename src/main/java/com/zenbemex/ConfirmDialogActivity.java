/*
 * Shows a confirmation dialog whose main button depends on the "type" extra. For "phone" it shows
 * one or two numbers and places a call to the one tapped. For "delete" and "clean_cache",
 * confirming returns RESULT_OK to the caller. Cancel or a tap on the surrounding layout just
 * finishes without setting a result. A touch listener tints each button's shape background grey
 * while it is pressed and white on release, and the lifecycle hooks report resume and pause to the
 * analytics agent.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

/*
 * 确认框
 */

public class ConfirmDialogActivity extends Activity {
	
	/*************************************组件**************************************/
	private Context mContext;
	private Button confirm;
	private Button confirm1;
	private Button cancel;
	private RelativeLayout layout;
	
	/**************************************变量*****************************************/
	private GradientDrawable myGrad1;
	private GradientDrawable myGrad2;
	private GradientDrawable myGrad3;
	private String phone;
	private String type;
	
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog);
		mContext = this;
		confirm = (Button)findViewById(R.id.confirm);
		confirm1 = (Button)findViewById(R.id.confirm1);
		cancel = (Button)findViewById(R.id.cancel);
		layout = (RelativeLayout)findViewById(R.id.layout);
		
		Intent intent = getIntent();
		// Both extras are used below without a check, so callers must pass "type", and must pass
		// "phone" whenever type is "phone".
		type = intent.getStringExtra("type");
		phone = intent.getStringExtra("phone");
		
		if(type.equals("phone")){
			// Numbers are separated by a full-width comma. "123，456" splits into two parts and
			// fills both buttons. A string with no such comma, or with three or more parts, is
			// shown whole on the first button.
			if(phone.split("，").length == 2){
				confirm.setText(phone.split("，")[0]);
				confirm1.setVisibility(View.VISIBLE);
				confirm1.setText(phone.split("，")[1]);
				confirm1.setVisibility(View.VISIBLE);
			}else{
				confirm.setText(phone);
			}
		}else if(type.equals("delete")){
			confirm.setText("删除");
		}else if(type.equals("clean_cache")){
			confirm.setText("清除缓存");
		}
		
		// The index tells ClickConfirm which part of the split phone string to dial; confirm1 only
		// gets text and visibility in the two-number case.
		confirm.setOnClickListener(new ClickConfirm(0));
		confirm1.setOnClickListener(new ClickConfirm(1));
		cancel.setOnClickListener(new ClickBack());
		// Tapping the backdrop layout has the same effect as the cancel button.
		layout.setOnClickListener(new ClickBack());
		// The casts require each button's background to be a GradientDrawable; ClickTouch later
		// recolors these same objects.
		myGrad1 = (GradientDrawable) confirm.getBackground();
		myGrad2 = (GradientDrawable) cancel.getBackground();
		myGrad3 = (GradientDrawable) confirm1.getBackground();
		confirm.setOnTouchListener(new ClickTouch());
		confirm1.setOnTouchListener(new ClickTouch());
		cancel.setOnTouchListener(new ClickTouch());
	}
	
	protected class ClickTouch implements View.OnTouchListener		
	{

		@Override
		@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
		public boolean onTouch(View v, MotionEvent event) {
			// 捕获到点击操作
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (v.getId() == R.id.confirm) {
		    		myGrad1.setColor(getResources().getColor(R.color.grey));
		    	}else if(v.getId() == R.id.confirm1){
		    		myGrad3.setColor(getResources().getColor(R.color.grey));
		    	}else{
		    		myGrad2.setColor(getResources().getColor(R.color.grey));
		    	}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if (v.getId() == R.id.confirm) {
		    		myGrad1.setColor(getResources().getColor(R.color.white));
		    	}else if(v.getId() == R.id.confirm1){
		    		myGrad3.setColor(getResources().getColor(R.color.white));
		    	}else{
		    		myGrad2.setColor(getResources().getColor(R.color.white));
		    	}
			}
			// Returning false leaves the event unconsumed, so the buttons still receive the click
			// handled by ClickConfirm or ClickBack.
			return false;
		}
		
	}
	
	/******************************************点击事件*********************************************/
	protected class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * 确认主要
	 *
	 */
	protected class ClickConfirm implements View.OnClickListener {
		private int phoneIndex;
		ClickConfirm(int index){
			this.phoneIndex = index;
		}
		public void onClick(View v) {
			if(type.equals("phone")){
				if(phoneIndex == 0){
					// ACTION_CALL starts the call directly rather than opening the dialer. Index 1
					// is only reachable when the number string split into two parts.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone.split("，")[0]));  
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					startActivity(intent);
				}else{
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone.split("，")[1]));  
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					startActivity(intent);
				}
				finish();
			}else if(type.equals("delete") || type.equals("clean_cache")){
				Intent intent = new Intent();
				// The intent carries no data; the caller learns of confirmation only through
				// RESULT_OK, while cancelling finishes without setting a result.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	/******************************************打开后台**********************************************/
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }
	/******************************************关闭后台**********************************************/
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
