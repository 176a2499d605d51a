package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "limit" (a String) pictures from the device's media store and returns their file
 * paths as the String list extra "result".
 */
public class ImgFileListActivity extends Activity {
	private List<String> paths = new ArrayList<String>();
	private ArrayList<String> chosen = new ArrayList<String>();
	private int limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_file_list);
		limit = Integer.parseInt(getIntent().getStringExtra("limit"));
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.img_file_list_grid);
		grid.setAdapter(new ImgAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (chosen.size() >= limit) {
					Toast.makeText(ImgFileListActivity.this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(path);
				}
				((CheckBox) view.findViewById(R.id.img_file_list_check)).setChecked(chosen.contains(path));
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("result", chosen);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private class ImgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public String getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.img_file_list_item, parent, false);
			}
			Glide.with(ImgFileListActivity.this).load(new File(paths.get(position))).centerCrop()
					.into((ImageView) convertView.findViewById(R.id.img_file_list_img));
			((CheckBox) convertView.findViewById(R.id.img_file_list_check)).setChecked(chosen.contains(paths.get(position)));
			return convertView;
		}
	}
}
