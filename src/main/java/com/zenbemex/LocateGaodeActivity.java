package com.zenbemex;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The bound collar's last position, with calling the collar and stopping the search.
 */
public class LocateGaodeActivity extends BaseActivity {

	private static final int LOCATE = 0, PHONE = 1, STOP = 2;

	private BookService bs = new BookService();
	private String clid = "";
	private String lat, lng;
	private TextView position;
	private View openMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_gaode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("挂件位置");
		try {
			clid = new IOUtil(this).getBinding();
		} catch (IOException e) {
			e.printStackTrace();
		}
		position = (TextView) findViewById(R.id.locate_position);
		openMap = findViewById(R.id.locate_map);
		openMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapGaodeActivity.openMap(LocateGaodeActivity.this, lat, lng, "挂件" + clid);
			}
		});
		findViewById(R.id.locate_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CollarTask().execute(PHONE);
			}
		});
		findViewById(R.id.locate_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CollarTask().execute(STOP);
			}
		});
		new CollarTask().execute(LOCATE);
	}

	/**
	 * One server call about the collar: LOCATE, PHONE or STOP.
	 */
	private class CollarTask extends AsyncTask<Integer, Void, String> {
		private int what;

		@Override
		protected String doInBackground(Integer... params) {
			what = params[0];
			try {
				return what == LOCATE ? bs.getCollarLocate(clid)
						: what == PHONE ? bs.getClPhone(clid) : bs.stopSearch(clid);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			JSONObject json = null;
			try {
				if (strResult != null) {
					json = new JSONObject(strResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null) {
				Toast.makeText(LocateGaodeActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
			} else if (what == LOCATE) {
				if (json.has("latitude")) {
					lat = json.optString("latitude");
					lng = json.optString("longitude");
					position.setText("纬度 " + lat + "，经度 " + lng);
					openMap.setEnabled(true);
				} else {
					position.setText("没有找到挂件的位置");
				}
			} else if (what == PHONE) {
				if (json.has("phone")) {
					startActivity(new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + json.optString("phone"))));
				} else {
					Toast.makeText(LocateGaodeActivity.this, "获取挂件号码失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LocateGaodeActivity.this,
						json.optBoolean("result") ? "已停止寻找" : "停止寻找失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
