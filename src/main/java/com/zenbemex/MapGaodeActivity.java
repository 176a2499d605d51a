package com.zenbemex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Where a hospital is (extras hpname, lat, lng, address); the map itself is left to the
 * device's map app.
 */
public class MapGaodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_gaode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("医院位置");
		final String hpname = getIntent().getStringExtra("hpname");
		final String lat = getIntent().getStringExtra("lat");
		final String lng = getIntent().getStringExtra("lng");
		((TextView) findViewById(R.id.map_name)).setText(hpname);
		((TextView) findViewById(R.id.map_address)).setText(getIntent().getStringExtra("address"));
		((TextView) findViewById(R.id.map_position)).setText("纬度 " + lat + "，经度 " + lng);
		findViewById(R.id.map_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap(MapGaodeActivity.this, lat, lng, hpname);
			}
		});
	}

	/**
	 * Hands the point, labelled, to a map app.
	 */
	static void openMap(Activity activity, String lat, String lng, String label) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q="
				+ lat + "," + lng + "(" + Uri.encode(label) + ")"));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的地图应用", Toast.LENGTH_SHORT).show();
		}
	}
}
