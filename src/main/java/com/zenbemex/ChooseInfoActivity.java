/*
 * Shows two buttons. One opens MainActivity and closes this screen; the other opens
 * PetInfoActivity with type "mine" and leaves this screen on the back stack.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ChooseInfoActivity extends Activity{
	Context context;
	Button fill_info;
	Button go_home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_info);
		context = this;
		setUpView();
		
	}

	void setUpView(){
		go_home=(Button)findViewById(R.id.go_home);
		fill_info=(Button)findViewById(R.id.fill_info);
		go_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseInfoActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Finishing here means Back from the main screen does not return to this choice.
				finish();
			}
		});
		fill_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseInfoActivity.this, PetInfoActivity.class);
				intent.putExtra("type", "mine");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}
}
