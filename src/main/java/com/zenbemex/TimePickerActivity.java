/*
 * Lets the user choose a day in the coming week and a time slot on it, and returns the choice to
 * the calling activity. Seven day buttons and a nine-page ViewPager follow each other: pages 1 to
 * 7 each hold up to 30 slot buttons for one day, and the blank pages 0 and 8 bounce the pager
 * back. After onCreate labels the days and records today's weekday and clock time, GetTimeTask
 * fetches the booking times for the hpid extra. btnInit then paints every day, and initTime trims
 * today and preselects a slot. The selected array, moved by ClickSelected, becomes the result in
 * ClickSubmit.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbemex.entity.BookTime;
import com.zenbemex.service.BookService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is itself the RadioGroup listener; iniListener registers it.
 */
public class TimePickerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private RadioButton mRadioButton4;
    private RadioButton mRadioButton5;
    private RadioButton mRadioButton6;
    private RadioButton mRadioButton7;
    private ImageView mImageView;
    private Button  btn_submit,more;
    private Button back;
	private ViewPager mViewPager;
	/**
	 * Pixel left position, taken from the rdo1 to rdo7 dimensions, of the last checked day button.
	 * It is the start point of the next indicator slide, so it starts at 0 until onCreate stores
	 * the first button's value.
	 */
	private float mCurrentCheckedRadioLeft;
	private HorizontalScrollView mHorizontalScrollView;
	private ArrayList<View> mViews;
	/**
	 * Slot buttons indexed by pager page and slot position. btnInit fills rows 1 to 7, rows 0 and
	 * 8 belong to the blank pages and stay null, and a day shows at most 30 slots.
	 */
	private Button[][]  btn_time =new Button[9][30];
	
	/**
	 * Page and slot index of the highlighted button. initTime always sets it to page 1 or 2 before
	 * any slot can be clicked, and ClickSubmit reads the page as a day offset.
	 */
	private int[] selected=new int[2];
	/**
	 * Monday-based day index, 0 for Monday to 6 for Sunday, that picks a busy list from timeBusy.
	 * btnInit advances it once per page and brings it back to today's value.
	 */
	private int weekday;
	/**
	 * Comma-separated slot labels shown on every day. GetTimeTask replaces it with the server's
	 * list for the chosen service, and each label must parse as hours:minutes for initTime.
	 */
	private String time ="8:00,8:30,9:00,9:30,10:00,10:30,11:00,12:30,13:00,13:30,14:00,14:30,15:00,15:30,16:00,16:30,17:00,19:00,19:30,20:00";
	/**
	 * Busy slot lists per Monday-based weekday, each comma-separated; a slot counts as busy only
	 * when its label matches an entry exactly.
	 */
	private String[] timeBusy=new String[7];
	
	private BookService bs=new BookService();
	private String hpid;
	private String service;
	/**
	 * Clock time at screen creation in HH:mm; initTime uses it to drop today's slots that start
	 * within the next half hour.
	 */
	private String nowTime;

	
	/**
	 * The call order matters: views are found before the listeners and adapter use them, and
	 * radioBtnInit sets weekday and nowTime before the fetch whose result reads them. Because the
	 * group listener is already registered, checking the first button runs onCheckedChanged, which
	 * slides the indicator and shows page 1. The grids stay empty until GetTimeTask finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker);
		iniController();
		iniListener();
		iniVariable();
		radioBtnInit();
		// hpid selects whose times are fetched, and service, compared against "0", "1" and "2",
		// selects which set of free and busy lists onPostExecute uses.
		Intent intent =getIntent();
		hpid=intent.getStringExtra("hpid");
		service=intent.getStringExtra("service");
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(1);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		more=(Button) findViewById(R.id.more);
		btn_submit=(Button) findViewById(R.id.btn_submit);
        more.setOnClickListener(new ClickMore());
        btn_submit.setOnClickListener(new ClickSubmit()); 
        // The fetch runs off the main thread; btnInit and initTime run only after it returns a
        // non-null result.
        new GetTimeTask().execute();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 

	}

	/**
	 * Fills the grid of each day page 1 to 7 from the same slot list. Each slot is painted either
	 * as free with a click listener, or as busy and disabled, according to that day's busy list.
	 * Page 1 uses today's weekday index, and each later page uses the next one, wrapping from
	 * Sunday to Monday. Buttons beyond the slot count are made invisible, and every button is
	 * sized as a square one sixth of the screen width.
	 */
	protected void btnInit() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		for (int i = 1; i < 8; i++) {
			btn_time[i][0] = (Button) mViews.get(i).findViewById(R.id.one);
			btn_time[i][1] = (Button) mViews.get(i).findViewById(R.id.two);
			btn_time[i][2] = (Button) mViews.get(i).findViewById(R.id.three);
			btn_time[i][3] = (Button) mViews.get(i).findViewById(R.id.four);
			btn_time[i][4] = (Button) mViews.get(i).findViewById(R.id.five);
			btn_time[i][5] = (Button) mViews.get(i).findViewById(R.id.six);
			btn_time[i][6] = (Button) mViews.get(i).findViewById(R.id.seven);
			btn_time[i][7] = (Button) mViews.get(i).findViewById(R.id.eight);
			btn_time[i][8] = (Button) mViews.get(i).findViewById(R.id.nine);
			btn_time[i][9] = (Button) mViews.get(i).findViewById(R.id.ten);
			btn_time[i][10] = (Button) mViews.get(i).findViewById(R.id.eleven);
			btn_time[i][11] = (Button) mViews.get(i).findViewById(R.id.twelve);
			btn_time[i][12] = (Button) mViews.get(i).findViewById(R.id.thirteen);
			btn_time[i][13] = (Button) mViews.get(i).findViewById(R.id.fourteen);
			btn_time[i][14] = (Button) mViews.get(i).findViewById(R.id.fifteen);
			btn_time[i][15] = (Button) mViews.get(i).findViewById(R.id.sixteen);
			btn_time[i][16] = (Button) mViews.get(i).findViewById(R.id.seventeen);
			btn_time[i][17] = (Button) mViews.get(i).findViewById(R.id.eighteen);
			btn_time[i][18] = (Button) mViews.get(i).findViewById(R.id.nineteen);
			btn_time[i][19] = (Button) mViews.get(i).findViewById(R.id.twenty);
			btn_time[i][20] = (Button) mViews.get(i).findViewById(R.id.twenty_one);
			btn_time[i][21] = (Button) mViews.get(i).findViewById(R.id.twenty_two);
			btn_time[i][22] = (Button) mViews.get(i).findViewById(R.id.twenty_three);
			btn_time[i][23] = (Button) mViews.get(i).findViewById(R.id.twenty_four);
			btn_time[i][24] = (Button) mViews.get(i).findViewById(R.id.twenty_five);
			btn_time[i][25] = (Button) mViews.get(i).findViewById(R.id.twenty_six);
			btn_time[i][26] = (Button) mViews.get(i).findViewById(R.id.twenty_seven);
			btn_time[i][27] = (Button) mViews.get(i).findViewById(R.id.twenty_eight);
			btn_time[i][28] = (Button) mViews.get(i).findViewById(R.id.twenty_nine);
			btn_time[i][29] = (Button) mViews.get(i).findViewById(R.id.thirty);

			// The slot list is the same for every page; only the busy list used for the check
			// below changes.
			String[] timeS = time.split(",");
			Log.i("qqq","timeS length = "+timeS.length);
			int count=0;
			for (int k = 0; k < timeS.length; k++) {
			btn_time[i][count].setText(timeS[k]);
			btn_time[i][count]
					.setBackgroundResource(R.drawable.selected_time);
			btn_time[i][count].setTextColor(getResources()
					.getColor(R.color.white));
				// A slot is free unless its exact label appears in the busy list of the weekday
				// this page shows.
				if (!includeTime(timeS[k], timeBusy[weekday].split(","))) {
					btn_time[i][count].setText(timeS[k]);
					btn_time[i][count]
							.setBackgroundResource(R.drawable.easy_time);
					btn_time[i][count].setTextColor(getResources().getColor(
							R.color.black));
					btn_time[i][count].setOnClickListener(new ClickSelected());
					btn_time[i][count].setEnabled(true);
				}else{
					btn_time[i][count].setText(timeS[k]);
					btn_time[i][count]
							.setBackgroundResource(R.drawable.busy_time);
					btn_time[i][count].setTextColor(getResources().getColor(
							R.color.wordgrey));				
					btn_time[i][count].setEnabled(false);
				}
				btn_time[i][count].setVisibility(View.VISIBLE);
				count++;
		}	
		// Slots past the end of the list are hidden with INVISIBLE rather than GONE, so they still
		// take up space in the grid.
		for(int k=count;k<30;k++){
			btn_time[i][k].setVisibility(View.INVISIBLE);
		}
		// After seven pages the index has moved seven steps mod 7 and is back to today's value,
		// which initTime relies on when it reads timeBusy[weekday] for page 1. A Wednesday start,
		// 2, gives pages 1 to 7 the indexes 2, 3, 4, 5, 6, 0, 1 and leaves 2 again.
		weekday=(weekday+1)%7;
			/*常规按钮*/
			for (int j = 0; j < 30; j++) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_time[i][j]
						.getLayoutParams();
				// Width and height both come from the screen width, so the buttons stay square; a
				// 1080-pixel-wide screen gives 180 by 180.
				params.width = dm.widthPixels / 6;
				params.height = dm.widthPixels / 6;
				btn_time[i][j].setLayoutParams(params);

			}
		}

	}
	/**
	 * Labels the seven day buttons with dates starting today, and records the current clock time
	 * and today's weekday index. The first three buttons get fixed relative-day words before the
	 * month-day, and the other four get the locale's weekday name. Each date comes from advancing
	 * one Calendar by a day, so month and year ends roll over, as in 12-31 followed by 01-01.
	 */
	@SuppressLint("SimpleDateFormat")
	protected void radioBtnInit() {

		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
		SimpleDateFormat wDateFormat = new SimpleDateFormat("EEEE");
		SimpleDateFormat tDateFormat = new SimpleDateFormat("HH:mm");
		nowTime=tDateFormat.format(new Date());
		String first_date = sDateFormat.format(new Date());	
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the switch below turns, for
		// example, Wednesday's 4 into 2.
		weekday = cal.get(Calendar.DAY_OF_WEEK);
		// map Calendar's Sunday-based day of week to a Monday-based index
		switch(weekday){
		case 1:
			weekday=6;
			break;
		case 2:
			weekday=0;
			break;
		case 3:
			weekday=1;
			break;
		case 4:
			weekday=2;
			break;
		case 5:
			weekday=3;
			break;			
		case 6:
			weekday=4;
			break;
		case 7:
			weekday=5;
			break;
		}
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String second_date = sDateFormat.format(cal.getTime());
		
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String third_date = sDateFormat.format(cal.getTime());
		
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String fourth_date = sDateFormat.format(cal.getTime());
		String fourth_week = wDateFormat.format(cal.getTime());
		
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String fifth_date = sDateFormat.format(cal.getTime());
		String fifth_week = wDateFormat.format(cal.getTime());
		
		
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String sixth_date = sDateFormat.format(cal.getTime());
		String sixth_week = wDateFormat.format(cal.getTime());
		
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String seventh_date = sDateFormat.format(cal.getTime());
		String seventh_week = wDateFormat.format(cal.getTime());
		
		mRadioButton1.setText("今天\n" + first_date);
		mRadioButton2.setText("明天\n" + second_date);
		mRadioButton3.setText("后天\n" + third_date);
		mRadioButton4.setText(fourth_week + "\n" +fourth_date);
		mRadioButton5.setText(fifth_week + "\n" +fifth_date);
		mRadioButton6.setText(sixth_week + "\n" +sixth_date);
		mRadioButton7.setText(seventh_week + "\n" +seventh_date);
	}
	/**
	 * Handles the return from CalendarActivity and ignores the request code. On RESULT_OK the
	 * "result" extra is parsed as a page index, and moving the pager there makes the page listener
	 * check the matching day button. Any other result code, including a cancel, leaves the pager
	 * where it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			mViewPager.setCurrentItem(Integer.parseInt(data.getExtras()
					.getString("result")));
			break;

		default:
			break;
		}
	}

	/**
	 * Inflates all nine pages once and keeps them for the life of the activity, so the button
	 * references that btnInit collects stay valid. The order is blank, seven day pages, blank. The
	 * day pages share one layout, so their slot buttons carry the same ids and are told apart only
	 * by page index.
	 */
	@SuppressLint("InflateParams")
	private void iniVariable() {
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.time_null_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_page, null));
		mViews.add(getLayoutInflater().inflate(R.layout.time_null_page, null));

		mViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * Serves the pre-inflated views in mViews rather than creating new ones. instantiateItem adds
	 * the stored view and returns it as the page key, which is why isViewFromObject can compare by
	 * identity. destroyItem only detaches the view, so its buttons keep their colours and state
	 * when the page comes back. saveState returns null, so no pager state is kept.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Slides the indicator image over 100 ms from the previous button's left position to the newly
	 * checked one, and shows the matching pager page, button n to page n. fillAfter keeps the
	 * image at the end position once the animation finishes. The old position is replaced only at
	 * the end because it is the start of this slide. The radio and page listeners trigger each
	 * other, but the loop stops because checking a checked button or reselecting the current page
	 * raises no new event.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;

		Log.i("zj", "checkedid=" + checkedId);
		if (checkedId == R.id.btn1) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(1);

		} else if (checkedId == R.id.btn2) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo2), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn3) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo3), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(3);

	
		} else if (checkedId == R.id.btn4) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo4), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(4);
		} else if (checkedId == R.id.btn5) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo5), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(5);
		} else if (checkedId == R.id.btn6) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo6), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(6);
		} else if (checkedId == R.id.btn7) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo7), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(7);
		}

		// 记录当前按钮距离屏幕左边的距离
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
		Log.i("zj", "getDimension=" + getResources().getDimension(R.dimen.rdo2));
		// Both values are pixel dimensions cast to int; the strip scrolls so the checked button
		// sits the rdo2 distance in from its left edge.
		mHorizontalScrollView.smoothScrollTo(((int) mCurrentCheckedRadioLeft) - ((int) (getResources().getDimension(R.dimen.rdo2))), 0);
	}

	/**
	 * Returns the pixel left position of the checked day button from its dimension resource,
	 * testing buttons in order, or 0 when none is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked()) {
			return getResources().getDimension(R.dimen.rdo6);
		} else if (mRadioButton7.isChecked()) {
			return getResources().getDimension(R.dimen.rdo7);
		}
		return 0;
	}

	/**
	 * Must run after iniController, since both listeners attach to views it looks up.
	 */
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.btn5);
		mRadioButton6 = (RadioButton) findViewById(R.id.btn6);
		mRadioButton7 = (RadioButton) findViewById(R.id.btn7);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * Keeps the day buttons in step with swipes. Pages 1 to 7 click the matching button, while the
	 * blank edge pages 0 and 8 push the pager back to 1 and 7, so a blank page never stays shown.
	 */
	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			if (position == 0) {
				TimePickerActivity.this.mViewPager.setCurrentItem(1);
			} else if (position == 1) {
				TimePickerActivity.this.mRadioButton1.performClick();
			} else if (position == 2) {
				TimePickerActivity.this.mRadioButton2.performClick();
			} else if (position == 3) {
				TimePickerActivity.this.mRadioButton3.performClick();
			} else if (position == 4) {
				TimePickerActivity.this.mRadioButton4.performClick();
			} else if (position == 5) {
				TimePickerActivity.this.mRadioButton5.performClick();
			} else if (position == 6) {
				TimePickerActivity.this.mRadioButton6.performClick();
			} else if (position == 7) {
				TimePickerActivity.this.mRadioButton7.performClick();
			} else if (position == 8) {
				TimePickerActivity.this.mViewPager.setCurrentItem(7);
			}
		}

	}

	/**
	 * Moves the highlight to the clicked slot. The slot is found by id among the 30 buttons of the
	 * current page only, because every day page reuses the same ids. Clicking the slot that is
	 * already selected changes nothing. The previous selection, which may be on another page, is
	 * repainted as a free slot.
	 */
	protected class ClickSelected implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int i = TimePickerActivity.this.mViewPager.getCurrentItem();
			for (int j = 0; j < 30; j++) {
				if ((v.getId() == btn_time[i][j].getId())
						&& !(selected[0] == i && selected[1] == j)) {
					btn_time[i][j]
							.setBackgroundResource(R.drawable.selected_time);
					btn_time[i][j].setTextColor(getResources().getColor(
							R.color.white));
					btn_time[selected[0]][selected[1]]
							.setBackgroundResource(R.drawable.easy_time);
					btn_time[selected[0]][selected[1]]
							.setTextColor(getResources().getColor(
									R.color.black));
					// selected is updated only after the old button has been repainted, since that
					// repaint finds the old button through selected.
					selected[0] = i;
					selected[1] = j;
					break;
				}
			}
		}
	}

	/**
	 * Turns the selection into the result and closes the activity with RESULT_OK.
	 */
	protected class ClickSubmit implements View.OnClickListener {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			// Until the times have come there is no slot to hand back.
			if (btn_time[selected[0]][selected[1]] == null) {
				return;
			}

			SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日");
			SimpleDateFormat wDateFormat = new SimpleDateFormat("EEEE");

			Calendar cal = Calendar.getInstance();
			Intent intent = new Intent();
			// Page 1 is today, so a slot on page 3 adds two days; Calendar rolls the month over as
			// needed.
			cal.add(Calendar.DAY_OF_YEAR, selected[0]-1);
			// The extra reads month and day, the weekday name and the slot label, separated by
			// single spaces.
			intent.putExtra("result", sDateFormat.format(cal.getTime()) + " "+
			wDateFormat.format(cal.getTime()) + " "+
					
			 btn_time[selected[0]][selected[1]].getText()
					.toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Opens CalendarActivity with request code 0; onActivityResult handles the page number sent
	 * back. FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top of the task.
	 */
	protected class ClickMore implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TimePickerActivity.this,
					CalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Closes the picker without calling setResult, so the caller gets the default canceled result.
	 */
	protected class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Compares two hours:minutes labels by hour, then minute, returning 1 when A is at or after B
	 * and -1 otherwise. Equal times give 1, never 0, so "9:30" against "9:30" returns 1. Both
	 * parts are parsed as integers, so leading zeros make no difference.
	 */
	private int compareTime(String timeA, String timeB) {
		int ah = Integer.parseInt(timeA.split(":")[0]);
		int am = Integer.parseInt(timeA.split(":")[1]);

		int bh = Integer.parseInt(timeB.split(":")[0]);
		int bm = Integer.parseInt(timeB.split(":")[1]);

		if (ah > bh || (ah == bh && am >= bm)) {
			return 1;
		} else if (ah == bh && am < bm) {
			return -1;
		} else if (ah < bh) {
			return -1;
		}

		return -1;

	}

	/**
	 * True only when b is more than 30 minutes after a on the same day, compared as minutes since
	 * midnight. With a "09:10" (550) and b "10:00" (600) the gap is 50, so it returns true. b
	 * "9:30" gives a gap of 20 and b "9:40" exactly 30, and both return false.
	 */
	private boolean isAheadTimeHalfHour(String a, String b) {
		int ah = Integer.parseInt(a.split(":")[0]);
		int am = Integer.parseInt(a.split(":")[1]);

		int bh = Integer.parseInt(b.split(":")[0]);
		int bm = Integer.parseInt(b.split(":")[1]);
		Log.i("qqq", "a = " + a + " b=" + b + " ah =" + ah + " am" + am
				+ " bh=" + bh + " bm=" + bm);
		int minutesA = ah * 60 + am;
		int minutesB = bh * 60 + bm;

		if (minutesB - minutesA > 30) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Exact string match against each busy entry, so "08:00" does not match "8:00" and spaces
	 * around commas prevent a match. An empty array gives false.
	 */
	private Boolean includeTime(String target,
			String[] busyTimes) {
		for (int i = 0; i < busyTimes.length; i++) {
            if (target.equals(busyTimes[i])){
                return true;
            }
        }
        return false;
}
	/**
	 * Rebuilds today's page, page 1, from only the slots that start more than half an hour after
	 * nowTime. Kept slots are packed from the first button, so earlier slots drop out instead of
	 * being greyed. The first kept slot that is not busy becomes the selection, busy ones are
	 * disabled, and buttons past the kept count are hidden. Must run after btnInit, which it
	 * partly overwrites, and while weekday is back at today's index.
	 */
	@SuppressLint("ResourceAsColor")
	private void initTime() {
	
		int selected_flag=0;

		String [] timeS =time.split(",");
		Log.i("qqq","timeS = "+timeS.length);
		int count=0;
		for(int i=0;i<timeS.length;i++){
			if (isAheadTimeHalfHour(nowTime,timeS[i])) {
				Log.i("qqq","i = "+i+"  time[i]"+timeS[i]);
				// selected_flag records that the preselection is made, so only the earliest free
				// qualifying slot is highlighted.
				if (selected_flag == 0 && 
						!includeTime(timeS[i],timeBusy[weekday].split(","))) {
					selected_flag = 1;
					selected[0] = 1;
					selected[1] = count;
					btn_time[1][count].setText(timeS[i]);
					btn_time[1][count]
							.setBackgroundResource(R.drawable.selected_time);
					btn_time[1][count].setTextColor(getResources().getColor(
							R.color.white));
					btn_time[1][count].setOnClickListener(new ClickSelected());
					btn_time[1][count].setEnabled(true);
		
				} else {

					if (!includeTime(timeS[i],timeBusy[weekday].split(","))) {
						btn_time[1][count].setText(timeS[i]);
						btn_time[1][count]
								.setBackgroundResource(R.drawable.easy_time);
						btn_time[1][count].setTextColor(getResources().getColor(
								R.color.black));
						btn_time[1][count].setOnClickListener(new ClickSelected());
						btn_time[1][count].setEnabled(true);
					} else {
						btn_time[1][count].setText(timeS[i]);
						btn_time[1][count]
								.setBackgroundResource(R.drawable.busy_time);
						btn_time[1][count].setTextColor(getResources().getColor(
								R.color.wordgrey));
						btn_time[1][count].setEnabled(false);
					}
				}
		// count advances only for kept slots, so it ends as the number of buttons shown today.
		count++;
			}		
	
	}
		for(int i=count;i<30;i++){
			btn_time[1][i].setVisibility(View.INVISIBLE);
		}	
		// When no free slot today qualifies, the selection falls back to the first free button of
		// page 2, tomorrow.
		if(selected_flag==0){
			int first = 0;
			while (first < timeS.length - 1 && !btn_time[2][first].isEnabled()) first++;
			btn_time[2][first].setBackgroundResource(R.drawable.selected_time);
			btn_time[2][first].setTextColor(getResources().getColor(
					R.color.white));
			selected[0]=2;
			selected[1]=first;
		}
		
}
	
	/**
	 * Fetches the BookTime record for hpid in the background; any exception is printed and yields
	 * null. onPostExecute runs on the main thread and resets all seven busy lists to empty
	 * strings. For a non-null record it then takes the free list and the seven busy lists of the
	 * set matching service. Busy list 1 goes to index 0, which is Monday in weekday's numbering.
	 */
	private class GetTimeTask extends AsyncTask<Void, Void, BookTime> {

		@Override
		protected BookTime doInBackground(Void... params) {
			BookTime booktime = null;
			try {
				booktime = bs.getBookTime(hpid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return booktime;
	
		}

		@Override
		protected void onPostExecute(BookTime booktime) {
			for (int i = 0; i < 7; i++) {
				timeBusy[i]="";
			}
			// When the fetch failed the grids are never filled and btn_time stays null, which the
			// submit handler checks for.
			if (booktime != null) {

				// Each set is used only if its free list is present and service matches its code;
				// otherwise the default time list stays and no busy entries are loaded.
				if (booktime.getFreetime() != null&&service.equals("0")) {
					time = booktime.getFreetime();
					Log.i("qqq", "0 "+time);

					// A missing busy list leaves that day's entry empty, so none of its slots are
					// marked busy.
					if (booktime.getBusytime1() != null) {
						timeBusy[0] = booktime.getBusytime1();			
				}
					if (booktime.getBusytime2() != null) {
						timeBusy[1] = booktime.getBusytime2();
					}
					if (booktime.getBusytime3() != null) {
						timeBusy[2] = booktime.getBusytime3();
					}
					if (booktime.getBusytime4() != null) {
						timeBusy[3] = booktime.getBusytime4();
					}
					if (booktime.getBusytime5() != null) {
						timeBusy[4] = booktime.getBusytime5();
					}
					if (booktime.getBusytime6() != null) {
						timeBusy[5] = booktime.getBusytime6();
					}
					if (booktime.getBusytime7() != null) {
						timeBusy[6] = booktime.getBusytime7();
					}


				} else if (booktime.getVcfreetime() != null&&service.equals("1")) {
					time = booktime.getVcfreetime();
					Log.i("qqq", "1 "+time);

					if (booktime.getVcbusytime1() != null) {
						timeBusy[0] = booktime.getVcbusytime1();			
				}
					if (booktime.getVcbusytime2() != null) {
						timeBusy[1] = booktime.getVcbusytime2();
					}
					if (booktime.getVcbusytime3() != null) {
						timeBusy[2] = booktime.getVcbusytime3();
					}
					if (booktime.getVcbusytime4() != null) {
						timeBusy[3] = booktime.getVcbusytime4();
					}
					if (booktime.getVcbusytime5() != null) {
						timeBusy[4] = booktime.getVcbusytime5();
					}
					if (booktime.getVcbusytime6() != null) {
						timeBusy[5] = booktime.getVcbusytime6();
					}
					if (booktime.getVcbusytime7() != null) {
						timeBusy[6] = booktime.getVcbusytime7();
					}

				
			}else if (booktime.getBathfreetime() != null&&service.equals("2")) {
				time = booktime.getBathfreetime();
				Log.i("qqq", "2 "+time);

				if (booktime.getBathbusytime1() != null) {
					timeBusy[0] = booktime.getBathbusytime1();			
			}
				if (booktime.getBathbusytime2() != null) {
					timeBusy[1] = booktime.getBathbusytime2();
				}
				if (booktime.getBathbusytime3() != null) {
					timeBusy[2] = booktime.getBathbusytime3();
				}
				if (booktime.getBathbusytime4() != null) {
					timeBusy[3] = booktime.getBathbusytime4();
				}
				if (booktime.getBathbusytime5() != null) {
					timeBusy[4] = booktime.getBathbusytime5();
				}
				if (booktime.getBathbusytime6() != null) {
					timeBusy[5] = booktime.getBathbusytime6();
				}
				if (booktime.getBathbusytime7() != null) {
					timeBusy[6] = booktime.getBathbusytime7();
				}

			
		}
			btnInit();
			initTime();
		}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_wallet, menu);
		return true;
	}

	/**
	 * The up arrow enabled in onCreate closes the screen without setting a result; other items go
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
}
