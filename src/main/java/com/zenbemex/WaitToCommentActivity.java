/*
 * Shows the current user's reservations that still wait for a comment, in a pull-to-refresh list
 * fetched page by page from BookService. GetDataTask does every load: type 1 resets to the first
 * page and replaces the rows, type 3 fetches the next page and appends, and type 2 makes no
 * request. Each task starts a timer that shows a centred progress bar only if the load runs past
 * one second. Its onPostExecute then cancels the timer, hides the bar and ends the refresh
 * animation. A reload runs at creation and again on every resume, and scrolling near the end asks
 * for more.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ListActivity;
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

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Reservation;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * myComment
 */
public class WaitToCommentActivity extends ListActivity{
	private Button back;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<HashMap<String, Object>> listItems; // 存放文字、图片信息
	private ListView mListView;
	private BookService bs;
	/**
	 * The next page to request, starting at 1. It goes up by one after each answered request.
	 */
	private int page = 1;
	private ProgressBar mProgressBar;
	private Timer timer;
	/**
	 * Receives message 1 from the timer thread and shows the progress bar on the UI thread.
	 */
	private Handler mHandler;
	/**
	 * Adapter over listItems; the list is filled only in onPostExecute, on the UI thread, followed
	 * by notifyDataSetChanged.
	 */
	private ExSimpleAdapter listItemAdapter;
	public WaitToCommentActivity() {
		bs = new BookService();
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_to_comment);
		back = (Button)findViewById(R.id.back);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		createProgressBar();
		// createProgressBar adds the bar as visible; it stays hidden from here until a load runs
		// past the timer's one-second delay.
		mProgressBar.setVisibility(View.GONE);
		mListView = mPullRefreshListView.getRefreshableView();
		listItems = new ArrayList<HashMap<String, Object>>();
		// Each row map is bound by key. The first six keys match the six view ids, while hpid and
		// rsid have no view id in the second array.
		listItemAdapter = new ExSimpleAdapter(this, listItems, R.layout.wait_to_comment_item,
				new String[] { "hospitalImage", "hospitalName", "goComment", "service", "time","hospital_layout","hpid","rsid" },
				new int[] { R.id.hospitalImage, R.id.hospitalName, R.id.goComment, R.id.service, R.id.time,R.id.hospital_layout });
		mListView.setAdapter(listItemAdapter);
		back.setOnClickListener(new ClickBack());
		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Whatever type the pull-to-refresh view reports becomes the task's pullState,
				// choosing reload, no request or append as in GetDataTask.
				new GetDataTask(mPullRefreshListView.getRefreshType()).execute();
			}
		};
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;// 当前ListView中最后一个Item的索引

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs when scrolling stops. With 20 rows it loads more once lastItemIndex
				// reaches 18.
				if (scrollState == SCROLL_STATE_IDLE && lastItemIndex >= listItemAdapter.getCount() - 2) {
					new GetDataTask(3).execute();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One less than the index of the last visible row: with rows 10 to 19 visible, 10
				// + 10 - 1 - 1 gives 18.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		// This first task schedules its timer before mHandler is assigned below. The timer's first
		// run comes one second later and reads mHandler only then.
		new GetDataTask(1).execute();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			};
		};
	}
	
	@SuppressLint("InlinedApi")
	private void createProgressBar() {

		// Adds the bar, centred, on top of the activity's content frame, so it overlays the list
		// without being part of the layout file.
		FrameLayout rootFrameLayout = (FrameLayout) findViewById(android.R.id.content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		mProgressBar = new ProgressBar(this);
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setVisibility(View.VISIBLE);
		rootFrameLayout.addView(mProgressBar);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<Reservation>> {
		int pullState;

		/**
		 * The timer starts in the constructor, on the UI thread before execute, so the one-second
		 * wait covers the whole background request.
		 */
		public GetDataTask(int type) {
			pullState = type;
			timerTask();
		}

		@Override
		protected List<Reservation> doInBackground(Void... params) {
			List<Reservation> books = null;
			try {
				// page is shared activity state; a reload resets it here so the request below asks
				// for page 1.
				if (pullState == 1) {
					page = 1;
				}
				if (pullState != 2) {
					// With page 1 this requests "1" and leaves page at 2; a failed request leaves
					// page as it was, so that page is asked again.
					books = bs.getMyBookWaitList(GlobalVal.getUserid(WaitToCommentActivity.this), page + "");
					page++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return books;
		}

		@Override
		protected void onPostExecute(List<Reservation> result) {
			if (pullState == 1) {
				if (result != null) {
					listItems.clear();
					for (Reservation b :result) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// A row without a picture path uses the bundled placeholder drawable.
						// Otherwise the image value is a URL built from basicURL, /upload and the
						// path.
						if(b.getHppic().equals(""))
						{
							map.put("hospitalImage", R.drawable.no_img); // 图像资源的ID
						}else {
							map.put("hospitalImage", bs.basicURL+"/upload"+b.getHppic());
						}
						
						map.put("hospitalName", b.getHpname());
						map.put("time", b.getTime()); 
						map.put("service", b.getTypename());
						map.put("goComment", R.drawable.comment_yellow);
						map.put("hospital_layout", 1);
						map.put("hpid", b.getHpid());
						map.put("rsid", b.getRsid());
						listItems.add(map);
					}
				}
			}
			// Appending keeps the existing rows and maps the same fields as a reload.
			if (pullState == 3) {
				if (result != null) {
					Iterator<Reservation> iter_book = result.iterator();
					while (iter_book.hasNext()) {
						Reservation b = iter_book.next();
						HashMap<String, Object> map = new HashMap<String, Object>();
						if(b.getHppic().equals(""))
						{
							map.put("hospitalImage", R.drawable.no_img); // 图像资源的ID
						}else {
							map.put("hospitalImage", bs.basicURL+"/upload"+b.getHppic());
						}
						
						map.put("hospitalName", b.getHpname());
						map.put("time", b.getTime()); 
						map.put("service", b.getTypename());
						map.put("goComment", R.drawable.comment_yellow);
						map.put("hospital_layout", 1);
						map.put("hpid", b.getHpid());
						map.put("rsid", b.getRsid());
						listItems.add(map);
					}
				}
			}
			// A null result from a failed or skipped request leaves the rows untouched, except in
			// the reload case below.
			if (result != null) {
				listItemAdapter.notifyDataSetChanged();
			}
			// A reload with no result clears rows left over from an earlier load.
			if(result == null&&pullState == 1)
			{
				if(pullState != 2)
				{
					listItems.clear();
					listItemAdapter.notifyDataSetChanged();
				}
			}
			// These steps run for every result, including null, so a failed or skipped load still
			// ends the refresh animation, hides the bar and stops the timer.
			mPullRefreshListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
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
	 * Keeps a single timer: any earlier one is cancelled before the new one sends message 1 after
	 * a one-second delay, then again at the 1000 * 1000 ms period until cancelled.
	 */
	public void timerTask() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		timer.schedule(timerTask, 1000, 1000 * 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a first launch starts this reload as well as
		// the one in onCreate. Selecting position 0 brings the list back to its top.
		new GetDataTask(1).execute();
		mListView.setSelection(0);
	}
}
