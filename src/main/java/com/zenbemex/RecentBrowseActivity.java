/*
 * Shows a list of recently viewed hospitals and opens a hospital's detail screen when a row is
 * tapped. Each load runs a GetDataTask off the main thread, which fetches the list from
 * BookService using the global coordinates and user id, then turns each Hospital into a row map in
 * listItems. The task's constructor arms a shared one-second timer that, through mHandler, shows a
 * centred ProgressBar only when a load is slow. onPostExecute hides the bar and cancels that
 * timer. A connect timeout posts to slowNetworkHandler, which shows a toast.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ListActivity;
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
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Hospital;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;

public class RecentBrowseActivity extends ListActivity {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * The adapter reads this list directly, so rows are changed in place and the adapter is told
	 * through notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private BookService bs = new BookService();
	private ExSimpleAdapter listItemAdapter;

	private Button back;
	/**
	 * This timer is shared by every GetDataTask, and starting a new task cancels the previous one.
	 */
	private Timer timer;
	private Handler mHandler;
	private Handler slowNetworkHandler;
	private ProgressBar mProgressBar;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_browse);

		back = (Button) findViewById(R.id.back);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		
		// The bar is added and then hidden at once, so it only becomes visible when a load is
		// still running after the timer's one-second delay.
		createProgressBar();
		mProgressBar.setVisibility(View.GONE);
		
		mListView = mPullRefreshListView
				.getRefreshableView();
		// 生成动态数组
		listItems = new ArrayList<HashMap<String, Object>>();

		// 生成适配器
		listItemAdapter = new ExSimpleAdapter(
				this,
				listItems,// 数据源
				R.layout.hospital_list_item,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "hospitalImage", "hospitalName", "distance",
						"ratingbar", "score", "address", "treat_layout",
						"treat_img", "treat_text", "vaccine_layout",
						"vaccine_img", "vaccine_text", "bath_layout",
						"bath_img", "bath_text", "dot_layout", "hpid",
						"support" },
				// ListItem的XML文件里面对应的控件ID
				new int[] { R.id.hospitalImage, R.id.hospitalName,
						R.id.distance, R.id.ratingbar, R.id.score, R.id.address,
						R.id.treat_layout, R.id.treat_img, R.id.treat_text,
						R.id.vaccine_layout, R.id.vaccine_img,
						R.id.vaccine_text, R.id.bath_layout, R.id.bath_img,
						R.id.bath_text, R.id.dot_layout });

		// Each row map also stores "hpid", "discountImage" and "goBook". onListItemClick reads
		// "hpid" back from the row to open the detail screen.
		mListView.setAdapter(listItemAdapter);

		// 给返回按钮设置点击事件
		back.setOnClickListener(new ClickBack());

		// 给pull to refresh设置监听事件
		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list view's own refresh type becomes the task's pullState, so a pull can
				// either fetch or skip the fetch.
				new GetDataTask(mPullRefreshListView.getRefreshType())
						.execute();
			}
		};
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		// 滚动到接近底部时加载数据
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// For example, with 11 rows, a last index of 9 meets 11 - 2 = 9, so a state-3 task
				// starts. Any scroll state change near the end triggers it.
				if (lastItemIndex >= listItemAdapter.getCount() - 2)
					new GetDataTask(3).execute();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with the first visible row at 5 and 6 rows visible, the last
				// visible index is 10 and this stores 9, one row earlier.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

		// This task is created before mHandler is assigned. The timer's first tick comes a second
		// later, and onPostExecute runs on the main thread after onCreate returns.
		new GetDataTask(1).execute();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 comes only from the timer task.
				switch (msg.what) {
				case 1:
					// 如果一秒钟之内就获取到数据那自然不会显示加载
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Tells of a connect timeout on the main thread.
		slowNetworkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(RecentBrowseActivity.this, "网络太慢了", Toast.LENGTH_SHORT).show();
			}
		};


	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, Object> map = (HashMap<String, Object>) l
				.getItemAtPosition(position);
		Intent i = new Intent(RecentBrowseActivity.this,
				HospitalDetailActivity.class);
		// Rows built in onPostExecute always contain both "hpid" and "hospitalName".
		i.putExtra("hpid", map.get("hpid").toString());
		i.putExtra("hpname", map.get("hospitalName").toString());
		// SINGLE_TOP reuses a detail screen that is already at the top instead of stacking a
		// second copy.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}
	
	@SuppressLint("InlinedApi")
	private void createProgressBar() {
		// The bar is laid over the activity's root content frame, centred.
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
	

	private class GetDataTask extends AsyncTask<Void, Void, List<Hospital>> {

		/**
		 * 1 replaces the list with fetched rows, 2 skips the fetch, and 3 is used when the scroll
		 * nears the end.
		 */
		int pullState;

		public GetDataTask(int pullstate) {
			this.pullState = pullstate;
			// Each new task restarts the slow-load timer from zero.
			timerTask();
		}

		@Override
		protected List<Hospital> doInBackground(Void... params) {
			List<Hospital> rs = null;
			try {
				// State 2 makes no request, so the task returns null.
				if (pullState != 2) {
					rs = bs.getRecentHospitalList(GlobalVal.getLng(),
							GlobalVal.getLat(), GlobalVal.getUserid(RecentBrowseActivity.this));
				}
			} catch (Exception e) {
				// Any failure leaves rs null; only a connect timeout also triggers the toast.
				if (e instanceof ConnectTimeoutException) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							slowNetworkHandler.sendEmptyMessage(0);
						}
					}).start();
				}
				e.printStackTrace();
			}

			return rs;
		}

		@Override
		protected void onPostExecute(List<Hospital> rs) {
			// Only state 1 rebuilds rows.
			if (pullState == 1) {
				// 填充原数据
				if (rs != null) {
					// The clear happens only when the result is non-null, so a failed load keeps
					// the rows already shown.
					listItems.clear();
					for (Hospital h : rs) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// An empty picture path shows a local placeholder; otherwise the row gets
						// a URL under the service's "/upload" path.
						if (h.getMainpic().equals(""))
							map.put("hospitalImage", R.drawable.no_img);
						else
							map.put("hospitalImage", BookService.basicURL
									+ "/upload" + h.getMainpic());
						map.put("discountImage", h.getDiscount());
						map.put("hospitalName", h.getHpname());
						int treat_flag = 0;
						int vaccine_flag = 0;
						int bath_flag = 0;
						// A service counts as offered only when its text is non-null and
						// non-empty.
						if (h.getTreat_con() != null
								&& !h.getTreat_con().equals(""))
							treat_flag = 1;
						if (h.getVaccine_con() != null
								&& !h.getVaccine_con().equals(""))
							vaccine_flag = 1;
						if (h.getBath_con() != null && !h.getBath_con().equals(""))
							bath_flag = 1;

						// dot_layout is 0 only when none of the three services is offered.
						if (treat_flag == 0 && vaccine_flag == 0
								&& bath_flag == 0) {
							map.put("dot_layout", 0);
						} else {
							map.put("dot_layout", 1);
						}

						if (treat_flag == 1) {
							map.put("treat_layout", 1);
							map.put("treat_img", R.drawable.discount_yellow);
							map.put("treat_text", "看病问诊" + " " + h.getTreat_con());
						} else {
							map.put("treat_layout", 0);
							map.put("treat_img", R.drawable.discount_yellow);
							map.put("treat_text", "");
						}

						if (vaccine_flag == 1) {
							map.put("vaccine_layout", 1);
							map.put("vaccine_img", R.drawable.discount_yellow);
							map.put("vaccine_text", "驱虫疫苗" + " "
									+ h.getVaccine_con());
						} else {
							map.put("vaccine_layout", 0);
							map.put("vaccine_img", R.drawable.discount_yellow);
							map.put("vaccine_text", "");
						}

						if (bath_flag == 1) {
							map.put("bath_layout", 1);
							map.put("bath_img", R.drawable.discount_yellow);
							map.put("bath_text", "美容洗澡" + " " + h.getBath_con());
						} else {
							map.put("bath_layout", 0);
							map.put("bath_img", R.drawable.discount_yellow);
							map.put("bath_text", "");
						}

						map.put("ratingbar", h.getScore());
						map.put("score", h.getScore() + "分");
						map.put("address", h.getAddress());
						// For example, 800 gives "800m", 1500 gives "1.5km", and 2500000 gives
						// "2.5kkm". Exactly 1000 stays in metres, as "1000m".
						map.put(
								"distance",
								h.getDistance() > 1000 ? (h.getDistance() > 1000000 ? new DecimalFormat(
										"#.0").format(h.getDistance() / 1000000.0)
										+ "kkm"
										: new DecimalFormat("#.0").format(h
												.getDistance() / 1000.0)
												+ "km")
										: h.getDistance() + "m");

						map.put("goBook", R.drawable.transparent);
						map.put("hpid", h.getHpid());
						listItems.add(map);
					}
				}
			}

			if (pullState == 2) {
				if (rs != null) {

				}
			}

			if (pullState == 3) {
				// 不放原有数据在list了
				if (rs != null) {

				}
			}
			// Refresh completion and hiding the bar run even when the load failed.
			if (rs != null)
				listItemAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
			}
			// A show the timer already queued would leave the bar up.
			mHandler.removeMessages(1);
		}
	}
	
	// 定时器控制加载的ProgressBar显示
	public  void timerTask() {

		// Cancelling first leaves at most one pending slow-load timer.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();

		// The first run comes after 1000 ms and repeats every 1000000 ms until cancelled. It runs
		// on the timer thread, so it only sends a message to mHandler, which shows the bar on the
		// main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}

		}, 1000, 1000000);

	}
	
	
	
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// finish() closes this screen and returns to the previous one.
			finish();
		}
	}


}
