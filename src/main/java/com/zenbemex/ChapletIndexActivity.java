package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * First tab without a bound collar: leads to ChapletBindingActivity. Once a binding is stored,
 * ChapletGroup shows ChapletDataActivity instead.
 */
public class ChapletIndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaplet_index);
		findViewById(R.id.btn_binding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChapletIndexActivity.this, ChapletBindingActivity.class));
			}
		});
	}
}
