/*
 * Shows one wheel of weight ranges and sends the picked range back to the calling activity. The
 * caller passes the ranges as one space-separated "weight" extra, the last pick as "weightSel" and
 * an optional "key". onCreate reads these extras, wires the wheel to a WheelTextAdapter, and then
 * prepareData builds the rows and preselects the range that matches. After that, the end-fling
 * listener keeps mCurMonth and mSelDateTxt in step with the wheel. Confirm returns mSelDateTxt;
 * the background and cancel close the screen without setting a result.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbemex.util.TosGallery;
import com.zenbemex.util.WheelView;
import com.zenbemex.util.WheelViewUtil;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class WheelViewWeightActivity extends Activity {
	/**
	 * Default ranges, replaced in onCreate by the split "weight" extra; because the field is
	 * static, the replacement stays for the whole class, not just this instance.
	 */
	private static String[] MONTH_NAME = { "小于2.5kg", "2.5-5kg", "5-10kg",
			"10-20kg", "20-40kg", "40-80kg" };

	String title;
	/**
	 * One TextInfo per MONTH_NAME entry, in order, so a wheel position, a list index and
	 * TextInfo.mIndex all hold the same number.
	 */
	ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mYears = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mDates = new ArrayList<TextInfo>();

	/**
	 * Text of the current pick; this is what confirm returns.
	 */
	String mSelDateTxt = null;
	String mNowDateTxt = null;

	WheelView mMonthWheel = null;

	String weightSel=null;
	int mCurDate = 0;
	/**
	 * Index into MONTH_NAME of the current pick; it starts at 0 and is changed only by prepareData
	 * and the fling listener.
	 */
	int mCurMonth = 0;
	int mCurYear = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wheel_weight);

		Intent intent = getIntent();
		// For example, "2.5-5kg 5-10kg" gives two entries, so an entry can't hold a space, and two
		// spaces in a row produce an empty entry.
		MONTH_NAME = intent.getStringExtra("weight").split(" ");
		// prepareData compares this to each entry exactly; null or no match leaves the first entry
		// picked.
		weightSel=intent.getStringExtra("weightSel"); //记录上次选择的体重
		title = intent.getStringExtra("key");

		// 初始化滚动选择
		mMonthWheel = (WheelView) findViewById(R.id.wheel_weight);
		// End of a fling is the only point where a change of pick is read back from the wheel.
		mMonthWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setSoundEffectsEnabled(true);
		// The adapter must be set before prepareData, which casts getAdapter() to WheelTextAdapter
		// to hand it the rows.
		mMonthWheel.setAdapter(new WheelTextAdapter(this));

		prepareData();

		// Seeds the result with the preselected entry, so confirming without scrolling still
		// returns a value.
		mSelDateTxt = formatDate();

		// Neither listener calls setResult, so the caller gets the default canceled result.
		findViewById(R.id.layout).setOnClickListener(new ClickBack());
		findViewById(R.id.cancel).setOnClickListener(new ClickBack());
		findViewById(R.id.confirm).setOnClickListener(new ClickConfirm());
	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// pos equals the index into mMonths because the rows were added in array order.
			int pos = v.getSelectedItemPosition();
			if (v == mMonthWheel) {
				TextInfo info = mMonths.get(pos);
				setMonth(info.mIndex);
			}

			mSelDateTxt = formatDate();
		};
	};

	/**
	 * Maps mCurMonth to its text; for example, with entries "a b c" and mCurMonth 2, the result is
	 * "c".
	 */
	private String formatDate() {
		return MONTH_NAME[mCurMonth];	}
	
	private void setMonth(int month) {
		if (month != mCurMonth) {
			mCurMonth = month;
		}
	}

	/**
	 * Runs once, after the adapter is set: it selects row 0, moves the selection to the entry
	 * equal to weightSel, and then builds the rows. If several entries match, the last one wins.
	 */
	private void prepareData() {
		// Read before the loop, so this takes the entry at mCurMonth before weightSel is applied.
		mNowDateTxt = formatDate();
		int k=0;
		mMonthWheel.setSelection(k);
		for (int i = 0; i < MONTH_NAME.length; i++) {
             if(MONTH_NAME[i].equals(weightSel)){
            	 mMonthWheel.setSelection(i);
            	 k=i;
            	 mCurMonth=i;
             }
		}
		// Only row k gets the highlight color, and it is fixed when the row is built, so it stays
		// on the preselected row after the user flings.
		for (int i = 0; i < MONTH_NAME.length; i++) {
			mMonths.add(new TextInfo(i, MONTH_NAME[i], i == k));
		}
		// This cast holds because onCreate installed a WheelTextAdapter.
		WheelTextAdapter adapter = (WheelTextAdapter) mMonthWheel.getAdapter();
		adapter.setData(mMonths);

	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-to-bottom animation on every close, whether by confirm, cancel or
		// background tap.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}

	/**
	 * Makes plain, centered, fixed-height TextViews from a list of TextInfo rows.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;

		int mWidth = GridView.LayoutParams.MATCH_PARENT;
		// 高度一定不是MATCH_PARENT, 假定每个item的高度固定是50dp
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The 50 passes through WheelViewUtil.pixelToDp once, when the adapter is built.
			mHeight = (int) WheelViewUtil.pixelToDp(mContext, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		/**
		 * The width is kept as given; the height is converted the same way as in the constructor.
		 */
		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) WheelViewUtil.pixelToDp(mContext, height);
		}

		@Override
		public int getCount() {
			// Reports zero rows until setData is called.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// A new TextView is built only when nothing is recycled; a recycled view is cast back
			// at the next step.
			if (convertView == null) {
				convertView = tv = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTextColor(0xff000000);
			}

			if (tv == null) {
				tv = (TextView) convertView;
			}
			
			TextInfo info = mData.get(position);
			// Text and color are set on every bind because a recycled view still holds the
			// previous row's values.
			tv.setText(info.mText);
			tv.setTextColor(info.mColor);

			return convertView;
		}
	}

	/**
	 * A wheel row: its index, its label and whether it was the preselected row. The preselected
	 * row takes the yellow theme color from the activity's resources; every other row stays black.
	 */
	protected class TextInfo {
		public int mIndex = 0;
		public String mText = null;
		public boolean mIsSelected = false;
		public int mColor = 0xFF000000;

		public TextInfo(int index, String text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if (isSelected) {
				mColor = getResources().getColor(R.color.yellow_themeself);
			}
		}
	}

	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Without a "key" extra, the pick is returned under "result"; with one, the key is sent back
	 * under "key" and the pick under "value".
	 */
	protected class ClickConfirm implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			if(title==null){
				Log.i("AXX", "title==null");
				it.putExtra("result", mSelDateTxt);
			}
			else{
				Log.i("AXX", "title!=null");
				it.putExtra("key", title);
				it.putExtra("value", mSelDateTxt);
			}
			
			setResult(RESULT_OK, it);
			finish();
		}

	}

}
