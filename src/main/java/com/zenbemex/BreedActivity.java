/*
 * Lets the user pick a breed from a grid of animal pictures and hands the choice back to the
 * activity that opened it. onCreate reads the current breed and the species from the intent
 * extras. GetDataTask then fetches the animal list off the main thread, and its onPostExecute
 * fills the parallel mImageIds and mText arrays before attaching the grid adapter and click
 * listener. The breed field holds the selection for all of them: the adapter checks whichever
 * cell's name equals it, a click overwrites it, and ClickSave returns it with RESULT_OK.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.zenbemex.entity.Animal;
import com.zenbemex.service.BookService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BreedActivity extends Activity {
	private Button cancel;
	private Button save;
	private GridView gridview;
	private BookService bs = new BookService();
	private int mScreenWidth;
	/**
	 * Currently selected breed name; it starts as the "value" extra and is what ClickSave returns.
	 */
	private String breed;
	private int checked = 0;
	private String[] mImageIds;
	/**
	 * Cell currently shown as checked, kept so that a click can uncheck it before checking the new
	 * one.
	 */
	private GridItem last;
	private String species;
	private String[] mText;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breed);
		mContext = this;
		Intent mIntent = getIntent();
		breed = mIntent.getStringExtra("value");
		species = mIntent.getStringExtra("species");

		cancel = (Button) findViewById(R.id.cancel);
		save = (Button) findViewById(R.id.save);
		gridview = (GridView) findViewById(R.id.images);
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in pixels, used by the adapter to size three cells per row.
		mScreenWidth = display.getWidth();

		cancel.setOnClickListener(new ClickCancel());
		save.setOnClickListener(new ClickSave());

		// Started last so the views and the screen width are ready when onPostExecute builds the
		// adapter.
		new GetDataTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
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

	private class GetDataTask extends AsyncTask<Void, Void, List<Animal>> {
		@Override
		protected List<Animal> doInBackground(Void... params) {
			List<Animal> animalList = null;
			try {

				// Requests category "1" when species equals the literal and "2" otherwise; any
				// exception leaves the list null, and onPostExecute then shows nothing.
				animalList = bs
						.getAnimal(species.equals("汪星人") ? "1" : "2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return animalList;
		}

		class ImageAdapter extends BaseAdapter {
			private Context context;

			public ImageAdapter(Context c) {
				context = c;
			}

			@Override
			public int getCount() {
				return mImageIds.length;
			}

			@Override
			public String getItem(int position) {
				return mImageIds[position];
			}

			public String getItemText(int position) {
				return mText[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GridItem griditem;
				if (convertView == null) {
					// For a 1080-pixel screen each cell is 1080/3 = 360 wide and 360*10/7 = 514
					// tall in integer math, and the GridItem itself is built with 350.
					griditem = new GridItem(context, mScreenWidth / 3 - 10);
					griditem.setLayoutParams(new AbsListView.LayoutParams(
							mScreenWidth / 3, mScreenWidth / 3 * 10 / 7));
				} else {
					griditem = (GridItem) convertView;
				}
				griditem.setBg(context, getItem(position));
				griditem.setText(getItemText(position));
				// The check state is recomputed on every bind because convertView may be a
				// recycled cell that was checked for another position; matching by name also keeps
				// last pointing at the checked cell.
				if (breed.equals(getItemText(position))) {
					checked = position;
					griditem.setChecked(true);
					last = griditem;
				} else {
					griditem.setChecked(false);
				}

				return griditem;
			}

		}

		@Override
		protected void onPostExecute(List<Animal> animalList) {
			if (animalList != null) {
				// Both arrays are filled index by index, so adapter position i gets the picture
				// and the name of the same animal.
				mImageIds = new String[animalList.size()];
				mText = new String[animalList.size()];
				for (int i = 0; i < animalList.size(); i++) {
					// The picture URL is the service base URL, then "/upload", then the animal's
					// main picture path.
					mImageIds[i] = bs.basicURL
							+ "/upload"
							+ animalList.get(i).getMainpic();
					mText[i] = animalList.get(i).getName();
				}
				gridview.setAdapter(new ImageAdapter(BreedActivity.this));
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (last != null) {
							last.setChecked(false);
						}
						GridItem gi = (GridItem) v;
						gi.setChecked(true);
						checked = position;
						// Updating breed here keeps the check on this item when cells are rebound
						// during scrolling.
						breed = mText[checked];
						last = (GridItem) v;

					}
				});
				/* 设置被选中时的背景颜色透明 */
				gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			}

		}
	}

	protected class ClickSave implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The result carries a fixed key label and the selected breed; cancel finishes without
			// setting any result.
			Intent mIntent = new Intent();
			mIntent.putExtra("key", "品种");
			mIntent.putExtra("value", breed);
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	protected class ClickCancel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
