/*
 * Edits a single profile field passed in as the "key" extra, starting from its current "value",
 * and returns the result to the caller. The nickname key ("昵称") shows a text box. For "种类" and
 * "性别" the text box is hidden and two labelled options are offered, with the radio field tracking
 * the choice. Save puts the key and the chosen value into a result intent with RESULT_OK and
 * finishes, while cancel finishes without setting a result.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfoModifyActivity extends Activity {
	
	private LinearLayout layout;
	private Button cancel;
	private Button save;
	private TextView title;
	private EditText edit_view;
	private LinearLayout radio_layout;
	private TextView radio_tv1;
	private TextView radio_tv2;
	private Button radio_btn1;
	private Button radio_btn2;
	private RelativeLayout radio1_layout;
	private RelativeLayout radio2_layout;
	
	/**
	 * 0 selects the first option and 1 the second; the matching button acts as a check mark and
	 * only it is visible.
	 */
	private int radio = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_modify);
		layout = (LinearLayout)findViewById(R.id.layout);
		cancel = (Button)findViewById(R.id.cancel);
		save = (Button)findViewById(R.id.save);
		title = (TextView)findViewById(R.id.title);
		edit_view = (EditText)findViewById(R.id.edit_view);
		radio_layout = (LinearLayout)findViewById(R.id.radio_layout);
		radio_tv1 = (TextView)findViewById(R.id.radio_tv1);
		radio_tv2 = (TextView)findViewById(R.id.radio_tv2);
		radio_btn1 = (Button)findViewById(R.id.radio_btn1);
		radio_btn2 = (Button)findViewById(R.id.radio_btn2);
		radio1_layout = (RelativeLayout)findViewById(R.id.radio1_layout);
		radio2_layout = (RelativeLayout)findViewById(R.id.radio2_layout);
		
		Intent intentmsg = getIntent();
		
		title.setText(intentmsg.getStringExtra("key"));
		edit_view.setText(intentmsg.getStringExtra("value"));
		// Places the cursor after the existing text.
		edit_view.setSelection(edit_view.getText().toString().length());
		if(intentmsg.getStringExtra("key").equals("昵称")){
			radio_layout.setVisibility(View.GONE);
		}else if(intentmsg.getStringExtra("key").equals("种类")){
			edit_view.setVisibility(View.GONE);
			radio_tv1.setText("汪星人");
			radio_tv2.setText("喵星人");
			
			// Any value other than the first option, including an empty one, preselects the
			// second. For example, value "喵星人" sets radio to 1 and hides radio_btn1.
			if(intentmsg.getStringExtra("value").equals("汪星人")){
				radio_btn2.setVisibility(View.GONE);
			}else{
				radio_btn1.setVisibility(View.GONE);
				radio = 1;
			}
		}else if(intentmsg.getStringExtra("key").equals("性别")){
			edit_view.setVisibility(View.GONE);
			radio_tv1.setText("公");
			radio_tv2.setText("母");
			if(intentmsg.getStringExtra("value").equals("公")){
				radio_btn2.setVisibility(View.GONE);
			}else{
				radio_btn1.setVisibility(View.GONE);
				radio = 1;
			}
			
		}
		
		
		
		cancel.setOnClickListener(new ClickBack());
		save.setOnClickListener(new ClickSave());
		radio1_layout.setOnClickListener(new ClickRadio());
		radio2_layout.setOnClickListener(new ClickRadio());
		
		// Opens the soft keyboard with the window; tapping the background hides it again only for
		// the nickname field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(title.getText().equals("昵称")){
					InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);      
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}	
			}
		});
	}
	
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	protected class ClickSave implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent();
			intent.putExtra("key",title.getText().toString());
			// For the two-choice keys the value is the chosen option's label; other keys return
			// only the key.
			if(title.getText().equals("昵称")){
				intent.putExtra("value",edit_view.getText().toString());	
			}else if(title.getText().equals("种类") || title.getText().equals("性别")){
				if(radio == 0){
					intent.putExtra("value",radio_tv1.getText());
				}else{
					intent.putExtra("value",radio_tv2.getText());
				}
				
			}
			
			InfoModifyActivity.this.setResult(Activity.RESULT_OK,intent);
			InfoModifyActivity.this.finish();
		}
		
	}
	
	protected class ClickRadio implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on the option already selected does nothing; tapping the other one swaps the
			// visible check mark and flips radio.
			if(v.getId() == R.id.radio1_layout && radio == 1){
				radio_btn1.setVisibility(View.VISIBLE);
				radio_btn2.setVisibility(View.GONE);
				radio = 0;
			}else if(v.getId() == R.id.radio2_layout && radio == 0){
				radio_btn2.setVisibility(View.VISIBLE);
				radio_btn1.setVisibility(View.GONE);
				radio = 1;
			}
			
		}
		
	}
	
}
