/*
 * Shows a hospital's introduction above a pull-to-refresh list of its doctors, loaded one page at
 * a time from BookService. onCreate fills the header from the "intro" extra, binds the shared
 * listItems list to the adapter, and starts a type 1 load. Pull gestures pass the view's refresh
 * type, and scrolling near the list's end starts a type 3 load. Each GetDataTask restarts a timer
 * that shows a centered progress bar through mHandler if the load is still running after one
 * second. Its onPostExecute rebuilds or extends listItems, hides the bar and cancels the timer,
 * while the page counter is shared by all tasks.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbemex.entity.Doctor;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HospitalSummaryActivity extends ListActivity {
	private Button back;
	private TextView hospital_summary;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private View headerView;
	private Handler mHandler;
	private Context mContext;
	private ProgressBar mProgressBar;
	private Timer timer;
	private String hpid;
	private String intro;
	
	/**
	 * Row maps bound to the adapter by key; tasks change it only in onPostExecute, on the UI
	 * thread, and then notify the adapter.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private ExSimpleAdapter listItemAdapter;
	/**
	 * Next page to request. A type 1 load resets it to 1, and every fetch that does not fail
	 * advances it by one.
	 */
	private int page = 1;
	private BookService bs = new BookService();

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_summary);
		mContext = this;
		
        Intent intentmsg = getIntent();
        intro = intentmsg.getStringExtra("intro");
        hpid = intentmsg.getStringExtra("hpid");
        
        headerView = getLayoutInflater().inflate(R.layout.summary_headview, null);
		
		back = (Button)findViewById(R.id.back);
		hospital_summary = (TextView)headerView.findViewById(R.id.hospital_summary);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		
		hospital_summary.setText(intro);
        
		createProgressBar();
		// createProgressBar leaves the bar visible, so it is hidden here and shown again only by
		// the timer's handler message.
		mProgressBar.setVisibility(View.GONE);
		
		mListView = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, as older ListView versions require, and is passed
		// as not selectable, so taps on the intro do nothing.
		mListView.addHeaderView(headerView, null, false);
		
		listItems = new ArrayList<HashMap<String, Object>>();
		// Each key in the from array fills the view whose id sits at the same index in the to
		// array of hospital_summary_item.
		listItemAdapter = new ExSimpleAdapter(
				this, listItems, R.layout.hospital_summary_item, 
				new String[] { "doctorImage", "doctorName", "doctorPosition","doctorIntro","goodAt"}, 
				new int[] { R.id.doctorImage, R.id.doctorName,R.id.doctorPosition,R.id.doctorIntro,R.id.goodAt });
		mListView.setAdapter(listItemAdapter);
		
		back.setOnClickListener(new ClickBack());
		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener(){
			public void onRefresh() {
			
				// The pull view's refresh type is passed straight through as the task's load type:
				// 1 reloads, 2 makes no request, 3 appends, as handled in GetDataTask.
				new GetDataTask(mPullRefreshListView.getRefreshType()).execute();
			}

		};
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex; 
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Checked on every scroll state change once the second-to-last adapter row or
				// later counts as visible. Example: with 10 rows, firstVisibleItem 4 and
				// visibleItemCount 7 give lastItemIndex 9, which is at least 8, so a type 3 page
				// is appended.
				if(lastItemIndex >= listItemAdapter.getCount() -1 - 1){
					new GetDataTask(3).execute();
				}
			
	
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Subtracts one for the header view and one more to turn a count into an index, so
				// this value runs in adapter positions rather than list positions.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1; 
			}

		});
		
		// The first load resets the page to 1 and replaces the list.
		new GetDataTask(1).execute();
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 1 is the only one handled; it comes from the timer scheduled in
				// timerTask.
				switch (msg.what) {
				case 1:
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@SuppressLint("InlinedApi")
	private void createProgressBar() {
		// The bar is added to the window's content frame, on top of the inflated layout, and
		// centered by gravity.
		FrameLayout rootFrameLayout = (FrameLayout) findViewById(android.R.id.content);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		mProgressBar = new ProgressBar(this);
		mProgressBar.setLayoutParams(params);
		mProgressBar.setVisibility(View.VISIBLE);
		rootFrameLayout.addView(mProgressBar);
	}
	
	/**
	 * Cancels any earlier timer, so only the latest task's delay is pending. The first run comes
	 * after 1000 ms and later runs every 1000 * 1000 ms (about 16.7 minutes), so in practice each
	 * load sends one message at most. onPostExecute cancels the timer once the load ends.
	 */
	public void timerTask() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000 * 1000);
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
	
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	/**
	 * Loads one page of doctors off the UI thread and applies it to listItems afterwards:
	 * pullState 1 replaces the list, 3 appends, and 2 makes no request. Creating a task restarts
	 * the progress timer.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Doctor>> {
		int pullState;
		public GetDataTask(int pullType) {
			pullState = pullType;
			timerTask();
		}

		@Override
		protected List<Doctor> doInBackground(Void... params) {
			List<Doctor> ret = null;
			try {
				if(pullState == 1){
					page = 1;
				}
				if(pullState != 2){
					// The counter advances only once the call has returned, so a page that
					// failed is asked for again on the next load.
					ret = bs.getDoctorList(hpid, page);
					page++;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null for type 2 and whenever the service call throws, which later leaves the list
			// and adapter untouched.
			return ret;
		}
	
		
		@Override
		protected void onPostExecute(List<Doctor> result) {
			if(pullState == 1){
				// A null result keeps the old rows, so a failed reload does not clear the list.
				if (result != null) {
					listItems.clear();
					Iterator<Doctor> itr = result.iterator();
					while (itr.hasNext()) {
						Doctor obj = itr.next();
						HashMap<String, Object> map = new HashMap<String, Object>();
						// A missing or empty picture path uses the local placeholder. Anything else
						// becomes a URL under basicURL plus "/upload".
						if (obj.getMainpic() == null || obj.getMainpic().equals("")) {
							map.put("doctorImage", R.drawable.no_img);
						} else {
							map.put("doctorImage",
									BookService.basicURL+"/upload" +  obj.getMainpic());
						}
						map.put("doctorName", obj.getDtname());
						map.put("doctorPosition", obj.getLevel());
						map.put("doctorIntro", obj.getAbout());
						if (!obj.getSkill().equals("")) {
							// Prefixes the skill with a label; an empty skill becomes a single
							// space instead.
							map.put("goodAt", "擅长："+ obj.getSkill());
						} else {
							map.put("goodAt", " ");
						}
						listItems.add(map);
					}
				}
				
			}
			
			// Type 2 never fetches, so result is null here and only the refresh indicator and
			// progress bar are reset below.
			if(pullState == 2){
				if (result != null) {
					
				}
			}
			
			if(pullState == 3){
				if (result != null) {
					// Same row mapping as type 1, but the new rows are appended after the existing
					// ones.
					Iterator<Doctor> itr = result.iterator();
					while (itr.hasNext()) {
						Doctor obj = itr.next();
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (obj.getMainpic() == null || obj.getMainpic().equals("")) {
							map.put("doctorImage", R.drawable.no_img);
						} else {
							map.put("doctorImage",
									BookService.basicURL+"/upload" +  obj.getMainpic());
						}
						map.put("doctorName", obj.getDtname());
						map.put("doctorPosition", obj.getLevel());
						map.put("doctorIntro", obj.getAbout());
						if (!obj.getSkill().equals("")) {
							map.put("goodAt", "擅长："+ obj.getSkill());
						} else {
							map.put("goodAt", " ");
						}
						listItems.add(map);
						
					}
				}
				
			}
			if (result != null) {
				listItemAdapter.notifyDataSetChanged();
			}
			// The pull header and spinner are reset after every load, failed or not.
			mPullRefreshListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			
			// Stops a pending progress message if the load finished within one second.
			if (timer != null) {
				timer.cancel();
			}

		}
	}
}
