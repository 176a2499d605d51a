/*
 * Lets the user pick a date on year, month and day wheels, with years from START_YEAR to the
 * current year, and hands it back through setResult. Flinging the year or month wheel refills the
 * day wheel with that month's days. selected() turns the three wheel positions into a midnight
 * Calendar, and both that refill and the confirm button use it.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year/month/day picker; returns "result" = "yyyy-MM-dd", or "0" for a day after today.
 */
@SuppressLint("SimpleDateFormat")
public class WheelViewDateActivity extends Activity {
	/** The earliest day that ChapletDataActivity steps back to is in this year. */
	private static final int START_YEAR = 2000;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Captured once, with the current time of day; it sets the year range, the initial selection
	 * and the cutoff for returning "0".
	 */
	private Calendar today = Calendar.getInstance(Locale.CHINA);
	WheelView mYearWheel = null;
	WheelView mMonthWheel = null;
	WheelView mDayWheel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date);

		mYearWheel = initWheel(R.id.wheel_year, START_YEAR, today.get(Calendar.YEAR), "年");
		mMonthWheel = initWheel(R.id.wheel_month, 1, 12, "月");
		mDayWheel = initWheel(R.id.wheel_day, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
		// Positions are 0-based: the year minus START_YEAR, Calendar.MONTH unchanged because it is
		// 0-based too, and the day minus one.
		mYearWheel.setSelection(today.get(Calendar.YEAR) - START_YEAR);
		mMonthWheel.setSelection(today.get(Calendar.MONTH));
		mDayWheel.setSelection(today.get(Calendar.DAY_OF_MONTH) - 1);

		findViewById(R.id.layout).setOnClickListener(new ClickBack());
		findViewById(R.id.cancel).setOnClickListener(new ClickBack());
		findViewById(R.id.confirm).setOnClickListener(new ClickConfirm());
	}

	private WheelView initWheel(int id, int from, int to, String unit) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setOnEndFlingListener(mListener);
		wheel.setSoundEffectsEnabled(true);
		WheelTextAdapter adapter = new WheelTextAdapter(this);
		wheel.setAdapter(adapter);
		adapter.setData(from, to, unit);
		return wheel;
	}

	/** The selected day, with the day kept within the selected month. */
	private Calendar selected() {
		// clear() zeroes the time fields, so the result is midnight. Day 1 is set first so
		// getActualMaximum measures the chosen month. The day is then clamped: position 30 (the
		// 31st) in a 30-day month becomes the 30th.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.clear();
		cal.set(START_YEAR + mYearWheel.getSelectedItemPosition(), mMonthWheel.getSelectedItemPosition(), 1);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(mDayWheel.getSelectedItemPosition() + 1,
				cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return cal;
	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			// A new year or month changes how many days the day wheel offers.
			if (v != mDayWheel) {
				// Reading the clamped selection before refilling keeps the day valid. Going from
				// the 31st of a 31-day month to a 30-day month reselects the 30th once the list
				// shrinks to 30 items.
				Calendar cal = selected();
				((WheelTextAdapter) mDayWheel.getAdapter()).setData(1,
						cal.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
				mDayWheel.setSelection(cal.get(Calendar.DAY_OF_MONTH) - 1);
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Runs for every exit, whether background tap, cancel or confirm, so each one closes with
		// the slide-to-bottom animation.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}

	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<String> mData = new ArrayList<String>();
		int mWidth = GridView.LayoutParams.MATCH_PARENT;
		// 高度一定不是MATCH_PARENT, 假定每个item的高度固定是50dp
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			mHeight = (int) WheelViewUtil.pixelToDp(mContext, mHeight);
		}

		/**
		 * Replaces all labels with from..to inclusive. For example, (1, 3, "日") gives three labels
		 * numbered 1, 2 and 3, then notifies the wheel so it redraws with the new count.
		 */
		public void setData(int from, int to, String unit) {
			mData.clear();
			for (int i = from; i <= to; i++) {
				mData.add(i + unit);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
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
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mContext);
				tv.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTextColor(0xff000000);
			}
			tv.setText(mData.get(position));
			return tv;
		}
	}

	/**
	 * Finishes without setResult, so the caller gets the default RESULT_CANCELED and no "result"
	 * extra.
	 */
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	protected class ClickConfirm implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Calendar cal = selected();
			Intent it = new Intent();
			// selected() is midnight while today keeps the current time. Picking today therefore
			// returns the formatted date, and only a later day returns "0".
			it.putExtra("result", cal.after(today) ? "0" : sdf.format(cal.getTime()));
			setResult(RESULT_OK, it);
			finish();
		}
	}
}
