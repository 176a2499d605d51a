/*
 * Shows the comments for the hospital whose id arrives as the "hpid" intent extra, in a
 * pull-to-refresh list that pages through BookService.getCommentList. Each load runs in a
 * GetDataTask. Its constructor arms a timer that, after one second, asks mHandler to show a
 * centered progress bar. doInBackground fetches the page held in the shared page counter, and
 * onPostExecute turns each Comment into a row map for ExSimpleAdapter, then hides the bar and
 * cancels the timer. State 1 restarts at page 1 and replaces the rows, and state 3 appends the
 * next page.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zenbemex.entity.Comment;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HospitalCommentActivity extends ListActivity {

	private Button back;
	private String hpid;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * Row maps backing listItemAdapter, keyed by the names passed to it in onCreate; rows are only
	 * added or cleared in onPostExecute, on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> listItems;

	private ExSimpleAdapter listItemAdapter;

	private BookService bs=new BookService();
	private ProgressBar mProgressBar;
	private Handler mHandler;
	/**
	 * Holds at most one pending progress timer, because timerTask cancels the previous timer
	 * before making a new one.
	 */
	private Timer timer;

	private Context mContext;
	/**
	 * Holds the next page to request. A fetch that does not fail advances it, so after page 1
	 * loads it holds 2.
	 */
	private int page=1;
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_comment);
		mContext = this;
		hpid = this.getIntent().getStringExtra("hpid");
		back=(Button) findViewById(R.id.back);

		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pullrefresh);
		createProgressBar();
		// createProgressBar leaves the bar visible, so it is hidden here and shown again only by
		// the timer of a load that takes longer than a second.
		mProgressBar.setVisibility(View.GONE);
		mListView = mPullRefreshListView.getRefreshableView();
		listItems = new ArrayList<HashMap<String, Object>>();

		// The two arrays pair up by position, so "user_name" fills R.id.user_name and
		// "commentImage3" fills R.id.commentImage3; every row map must carry all seven keys.
		listItemAdapter = new ExSimpleAdapter(HospitalCommentActivity.this, listItems, R.layout.hospital_comment_item,
				new String[]{"user_name","insert_date","ratingbar","comment_content", "commentImage1","commentImage2","commentImage3"},
				new int[]{R.id.user_name,R.id.insert_date,R.id.ratingbar,R.id.comment_content, R.id.commentImage1,R.id.commentImage2,R.id.commentImage3});

		mListView.setAdapter(listItemAdapter);

		back.setOnClickListener(new ClickBack());

		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {

				// The pull view reports its own refresh type, which is passed on unchanged: 1
				// reloads from page 1, 3 appends a page, and 2 fetches nothing and only ends the
				// refresh.
				new GetDataTask(mPullRefreshListView.getRefreshType()).execute();

			}
		};
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A load starts when scrolling changes state near the end. With 10 rows, first
				// visible 5 and 5 visible, lastItemIndex is 8, which meets 10 - 2, so the next
				// page is fetched.
				if (lastItemIndex>=listItemAdapter.getCount()-2) {


					new GetDataTask(3).execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// This is one less than the index of the last visible row.
				lastItemIndex=firstVisibleItem+visibleItemCount-1-1;
			}
		});

		// The first load uses state 1, so it starts at page 1 and fills the empty list.
		new GetDataTask(1).execute();



		// Receives message 1 from the timer thread and shows the bar on the main thread, where
		// views may be changed.
		mHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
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
		// The bar is added to the activity's content root with centered gravity, so it floats over
		// the layout set in onCreate.
		FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置ProgressBar显示的位置为居中
		layoutParams.gravity = Gravity.CENTER;
		mProgressBar = new ProgressBar(this);

		mProgressBar.setLayoutParams(layoutParams);
		// 设置ProgressBar的可见性
		mProgressBar.setVisibility(View.VISIBLE);
		frameLayout.addView(mProgressBar);
	}


	protected class ClickBack implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Comment>> {

		int pullState;

		public GetDataTask(int pullState) {
			this.pullState = pullState;
			// The delayed progress bar is armed as soon as the task is built, before execute is
			// called.
			timerTask();
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {

			List<Comment> comments=null;
			try {
				// Reset here rather than in onPostExecute, so the fetch that follows already asks
				// for page 1.
				if(pullState==1){
					page=1;
				}
				if(pullState!=2){
					comments=bs.getCommentList(hpid,page);
					// Advanced only after the call returns, so a page that failed is asked for again.
					page++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stays null when the fetch throws, and onPostExecute then leaves the rows untouched.
			return comments;
		}

		@Override
		protected void onPostExecute(List<Comment> comments) {


			// A reload swaps the whole list, so rows from earlier pages are cleared before page
			// 1's comments are added.
			if (pullState == 1 &&comments!=null) {
				listItems.clear();
				for(Comment comment:comments){
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("user_name",comment.getUsername());
					// getTime is read as epoch milliseconds and shown as a year-month-day date.
					map.put("insert_date",""+new SimpleDateFormat("yyyy-MM-dd").format(new Date(comment.getTime())));
					map.put("ratingbar", comment.getScore());
					map.put("comment_content", comment.getContent());


					// The second and third pictures are looked up only when the first is
					// non-empty; otherwise all three image keys get an empty string.
					if(!(comment.getPicList()[0]).equals("")){
						map.put("commentImage1", bs.basicURL+"/upload"+comment.getPicList()[0]);
						if(!(comment.getPicList()[1]).equals("")){
							map.put("commentImage2", bs.basicURL+"/upload"+comment.getPicList()[1]);
						}else{
							map.put("commentImage2", "");
						}
						if(!(comment.getPicList()[2]).equals("")){
							map.put("commentImage3", bs.basicURL+"/upload"+comment.getPicList()[2]);
						}else{
							map.put("commentImage3", "");
						}
					}
					else{

						map.put("commentImage1", "");
						map.put("commentImage2", "");
						map.put("commentImage3", "");
					}
					listItems.add(map);
				}
			}


			if(pullState==2&&comments!=null){
			}

			// An append keeps existing rows and adds the new page's rows after them.
			if(pullState==3&&comments!=null){
				for(Comment comment:comments){
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("user_name",comment.getUsername());
					map.put("insert_date",""+new SimpleDateFormat("yyyy-MM-dd").format(new Date(comment.getTime())));
					map.put("ratingbar", comment.getScore());
					map.put("comment_content", comment.getContent());
					if(!(comment.getPicList()[0]).equals("")){
						map.put("commentImage1", bs.basicURL+"/upload"+comment.getPicList()[0]);
						if(!(comment.getPicList()[1]).equals("")){
							map.put("commentImage2", bs.basicURL+"/upload"+comment.getPicList()[1]);
						}else{
							map.put("commentImage2", "");
						}
						if(!(comment.getPicList()[2]).equals("")){
							map.put("commentImage3", bs.basicURL+"/upload"+comment.getPicList()[2]);
						}else{
							map.put("commentImage3", "");
						}
					}
					else{

						map.put("commentImage1", "");
						map.put("commentImage2", "");
						map.put("commentImage3", "");
					}
					listItems.add(map);
				}
			}

			if(comments!=null) listItemAdapter.notifyDataSetChanged();

			// Runs even when the fetch failed, so the pull gesture, progress bar and timer are
			// always ended.
			mPullRefreshListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			if(timer!=null) timer.cancel();
		}

	}
	public void timerTask(){
		if(timer!=null) timer.cancel();
		timer=new Timer();
		// The first run comes after 1000 ms and any repeat after 1000000 ms; onPostExecute cancels
		// the timer, so a fast load never shows the bar.
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000000);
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
}
