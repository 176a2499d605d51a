/*
 * Shows the user's coupon list in a pull-to-refresh list, loading data on a background task at
 * creation, on a pull gesture and when a scroll stops near the bottom. Each GetDataTask restarts a
 * timer whose first tick, one second later, posts a message that makes a centered progress bar
 * visible. The task's completion hides the bar and cancels the timer, so the bar only appears for
 * loads slower than a second. The shared page counter is reset by a full refresh and advanced by
 * every fetch. Rows come from listItems, and the adapter is notified only when a fetch returned a
 * non-null list.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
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

import com.zenbemex.entity.Comment;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 我的优惠券页面
 */

public class CouponActivity extends ListActivity {
	
	/*************************************组件**************************************/
	private Context mContext;
	private Button back;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressBar mProgressBar;
	private Timer timer;
	
	/*************************************服务***********************************************/
	private BookService bs = new BookService();
	
	/*************************************参数*********************************************/
	private int page = 1;
	
	/*************************************适配器***************************************/
	private ExSimpleAdapter listItemAdapter;
	/**
	 * Backing data for the adapter: each row maps "coupon_img" to a drawable id and "time" to a
	 * text, matching the from/to arrays given to the adapter.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private Handler mHandler;
	
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		mContext = this;
		back = (Button)findViewById(R.id.back);
        mPullRefreshListView =  (PullToRefreshListView) findViewById(R.id.pullrefresh);
        // The bar is created and attached once here, then hidden, so the handler can later just
        // make it visible.
        createProgressBar(); //缓冲条
        mProgressBar.setVisibility(View.GONE);
        mListView = mPullRefreshListView.getRefreshableView();
	    
	    // 创建一个简单适配器（ListItem作为显示模板）
	    listItems = new ArrayList<HashMap<String, Object>>();
	    listItemAdapter = new ExSimpleAdapter(this,listItems,R.layout.coupon_item,new String[] {"coupon_img","time"},
	    		new int[] {R.id.coupon_img,R.id.time});
	    
	    //添加并且显示
	    mListView.setAdapter(listItemAdapter);
	    
	    //返回按钮监听事件
	    back.setOnClickListener(new ClickBack());
	    
	    PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		    public void onRefresh(){
		    	// The list's own refresh type is passed as the pull type, which GetDataTask reads
		    	// as 1 refresh, 2 pull-down or 3 pull-up.
		    	new GetDataTask(mPullRefreshListView.getRefreshType()).execute();
		    	
		    }
	    };  

	    // 设置刷新监听
	    mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
	    
	  //设置拖动底部监听
	  	mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
	  		private int lastItemIndex;//当前ListView中最后一个Item的索引

	  		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
	  			// With firstVisibleItem 3 and 7 visible rows this gives 8, one less than the last
	  			// visible position 9.
	  			lastItemIndex = firstVisibleItem + visibleItemCount  - 1 - 1;
	  		}

	  		public void onScrollStateChanged(AbsListView view, int scrollState){
	  			// Starts a page load when a scroll comes to rest while lastItemIndex is within the
	  			// last two adapter rows. With 10 rows, it fires once lastItemIndex reaches 8. A
	  			// swipe passes through several states but comes to rest once.
	  			if (scrollState == SCROLL_STATE_IDLE && lastItemIndex >= listItemAdapter.getCount() - 2)
	  			{
	  				new GetDataTask(3).execute();
	  			}
	  		}
	  	});
	  	
	  	//查询全部信息
  	    new GetDataTask(1).execute();
	  	
	  	//定时显示缓冲条
  	    mHandler = new Handler()
  	    {
  	      // The first GetDataTask has already started its timer, so this handler must be assigned
  	      // before that timer's first tick one second later.
  	      @Override
  	      public void handleMessage(Message msg)
  	      {
  	        switch (msg.what)
  	        {
  	        	// Message 1, posted by the timer task, is the only one handled; it reveals the
  	        	// progress bar.
  	        	case 1:
  	        	mProgressBar.setVisibility(View.VISIBLE); //显示动画
  	        	break;
  	         	
  	        }

  	        super.handleMessage(msg);
  	      }
  	    };
	}
	
	@SuppressLint("InlinedApi")
	private void createProgressBar() {
        // android.R.id.content is the frame that holds the activity layout, so the bar is overlaid
        // centered above the list.
        FrameLayout rootFrameLayout = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(this);
        mProgressBar.setLayoutParams(layoutParams);
        mProgressBar.setVisibility(View.VISIBLE);
        rootFrameLayout.addView(mProgressBar);
    }
	
	/*********************************************定时请求*****************************************/
	public void timerTask(){
		// Cancelling the previous timer lets only the latest task reveal the bar; a new Timer is
		// needed because a cancelled java.util.Timer cannot be scheduled again.
		if (timer != null) {
		timer.cancel();
		}
		timer = new Timer();
		// The first tick comes after 1000 ms, then every 1000000 ms; onPostExecute cancels the
		// timer, so normally only the first tick matters.
		timer.schedule(
			new TimerTask() {
				public void run() {
			    	mHandler.sendEmptyMessage(1);
				}
			}, 1000, 1000000);
	}
	
	/******************************************线程获取数据******************************************/
	private class GetDataTask extends AsyncTask<Void, Void, List<Comment>> {
		
		int pullState;
		
		/**
		 * 1:刷新数据
		 * 2:下拉
		 * 3:上拉
		 * @param pullType
		 */
		public GetDataTask(int pullType){
			this.pullState = pullType;
			// Started in the constructor, so the one-second delay counts from task creation on the
			// UI thread.
			timerTask();
		}
		
		@Override
		protected List<Comment> doInBackground(Void... params) {
			List<Comment> comments = null;
			try{
				if(pullState == 1){
					// A refresh restarts at page 1; the page++ below then sends 1 and leaves page
					// at 2 for the next pull-up.
					page = 1;
				}
				// Pull-down fetches nothing, so comments stays null and onPostExecute leaves the
				// list untouched.
				if(pullState == 2){ //下拉
					
				}else{
					comments = bs.getCommentList(GlobalVal.getUserid(CouponActivity.this), page++);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			// On any exception the result is null, which onPostExecute treats as no data.
			return comments;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(List<Comment> result) {
			// 模拟获取数据
			
			if(pullState == 1 && result!=null){
				// A refresh replaces the list, but only when the fetch returned non-null. The five
				// rows are built from a fixed drawable and text rather than from the returned
				// comments.
				listItems.clear();
				for(int i=0;i<5;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("coupon_img", R.drawable.coupon10);
					map.put("time","已过期"); 
					listItems.add(map);
				}
			}
			
			if(pullState == 2 && result != null){ //处理下拉
				
			}
			
			if(pullState == 3 && result != null){ //处理上拉
				// A pull-up appends five more rows of the same form.
				for(int i=0;i<5;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("coupon_img", R.drawable.coupon10);
					map.put("time","已过期"); 
					listItems.add(map);
				}
			}
			
			if(result != null){
				listItemAdapter.notifyDataSetChanged();
			}
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			// The bar is hidden and the timer cancelled even when result is null, so a failed load
			// still clears the spinner.
			mProgressBar.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
			}
		}
	}
	
	/******************************************点击事件*********************************************/
	protected class ClickBack implements View.OnClickListener		
	{
		
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}

	/******************************************打开后台**********************************************/
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }
	/******************************************关闭后台**********************************************/
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
