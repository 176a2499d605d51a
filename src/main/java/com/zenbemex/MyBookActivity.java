/*
 * Shows the signed-in user's bookings as a paged list that reloads on pull or on resume, and
 * appends further pages when scrolling stops near the end. Each load is a GetDataTask: it fetches
 * one page from BookService on a background thread, then on the UI thread turns each Reservation
 * into a row map in listItems, which backs the adapter. The shared page counter decides which page
 * the next fetch asks for, and a reload resets it to 1. Each task also arms a timer whose message
 * shows a centered spinner if the load takes more than a second; the task hides the spinner when
 * it ends.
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

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Reservation;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyBookActivity extends ListActivity{
	
	private PullToRefreshListView mPullRefreshListView;   
	private ListView mListView; 
	private ExSimpleAdapter listItemAdapter; //适配器    
	private ArrayList<HashMap<String, Object>> listItems;   //存放文字、图片信息     
	/**
	 * Next page number to request; it is changed in doInBackground on a background thread and
	 * reset to 1 by every reload.
	 */
	private int page=1;//订单条目的分页
	private Button back;
	private ProgressBar mProgressBar;
	private BookService bs=new BookService();
	
	/**
	 * Receives the timer's message on the main thread, because the spinner may only be shown from
	 * there.
	 */
	private Handler mHandler;
    /**
     * Delay timer for the spinner; each new GetDataTask replaces it, and it is cancelled when a
     * task finishes.
     */
    private Timer timer;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mybook);//设置XML显示界面  
		 
		back=(Button)findViewById(R.id.back);
		
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pullrefresh);
		
		// The spinner is built here but hidden at once; only the timer's message makes it visible.
		createProgressBar();
		mProgressBar.setVisibility(View.GONE);
		
		mListView=mPullRefreshListView.getRefreshableView();
		
		// listItems is the adapter's backing list, so rows change only by editing it and then
		// calling notifyDataSetChanged; its keys are the row map keys filled in onPostExecute.
		listItems=new ArrayList<HashMap<String,Object>>();
		
		//生成适配器
		listItemAdapter=new ExSimpleAdapter(MyBookActivity.this,     //上下文
											listItems,   //存放数据模型的数组
											R.layout.mybook_item,//具体要显示的xml
											//要绑定的数据名
											new String[] {"hospitalImage","hospitalName","book_img","service","time","goComment","comment_layout","hospital_layout","hpid","rsid"},      
											//xml中对应的ID   
                        new int[] {R.id.hospitalImage,R.id.hospitalName,R.id.book_img,R.id.service,R.id.time,R.id.goComment,R.id.comment_layout,R.id.hospital_layout}
										
										);   
		mListView.setAdapter(listItemAdapter);
		back.setOnClickListener(new ClickBack());
		
		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
	        public void onRefresh() {
                // The list's refresh type picks the GetDataTask mode: 1 reloads from page one, 3
                // appends the next page, and 2 fetches nothing.
                new GetDataTask(mPullRefreshListView.getRefreshType()).execute();     	        	
	        }

	    };//监听器   
	    mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);//设置监听器
	    
	    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;
			
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Fires when scrolling comes to rest. It requests the next page when the last
				// visible row is within two of the adapter count.
				if (scrollState == SCROLL_STATE_IDLE && lastItemIndex >= listItemAdapter.getCount() - 2) {
					new GetDataTask(3).execute();
				}
			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Example: with the first row at 5 and 6 rows visible, this gives 5+6-1-1 = 9;
				// with 11 items loaded, 9 >= 11-2, so stopping there loads more.
				lastItemIndex = (firstVisibleItem + visibleItemCount - 1) - 1;// -FooterView
			}
		});
	    // The first load of page 1 starts here; onResume, which follows onCreate, starts another
	    // reload.
	    new GetDataTask(1).execute();
	    
	  //接收计时器发来的消息，显示进度条
	    mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            // Only the message what 1, sent by timerTask, is acted on; other messages are
	            // passed on unchanged.
	            switch (msg.what) {
	                case 1:
	                	mProgressBar.setVisibility(View.VISIBLE);
	                	break;
	            }
	            super.handleMessage(msg);
	        }
	    };
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The row is the HashMap built in onPostExecute, so the keys read here must match the keys
    	// put there.
    	HashMap<String,Object>row=(HashMap<String, Object>) l.getItemAtPosition(position);
    	
		Intent intent=new Intent(MyBookActivity.this,BookDetailActivity.class);
		// Extras: hpid, the hospital name as hpname, rsid passed as rvid, and type "mybook" for
		// the detail screen.
		intent.putExtra("hpid", row.get("hpid").toString());
		intent.putExtra("hpname", row.get("hospitalName").toString());
		intent.putExtra("rvid", row.get("rsid").toString());
		intent.putExtra("type", "mybook");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@SuppressLint("InlinedApi")
	private void createProgressBar() {
		// Adds the spinner on top of the activity's content frame, centered, rather than from the
		// layout XML.
		FrameLayout rootContainer = (FrameLayout) this.findViewById(android.R.id.content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mProgressBar = new ProgressBar(this);
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setVisibility(View.VISIBLE);
		rootContainer.addView(mProgressBar);
	}
	
	public void timerTask(){
        // Cancelling the earlier timer leaves at most one pending spinner message, since each new
        // task calls this method.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first message fires after 1000 ms, so loads shorter than a second never show the
        // spinner; the repeat period is 1000*1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000*1000);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen, for example from BookDetailActivity, reloads from page 1 and
		// scrolls back to the top.
		new GetDataTask(1).execute();
		mListView.setSelection(0);
	}
	
	/**
	 * Loads one page of bookings; pullState picks whether the result replaces the list (1) or is
	 * appended (3), and with 2 nothing is fetched.
	 */
	private class GetDataTask extends AsyncTask<Void,Void,List<Reservation>>{
		int pullState;
		
		public GetDataTask(int pullType){
			pullState=pullType;
			// Arms the spinner timer at construction, before execute, so the one-second delay
			// counts from when the task is created.
			timerTask();
		}
		@Override
		protected List<Reservation> doInBackground(Void... params) {
			// Stays null when the fetch throws or pullState is 2, and onPostExecute reads null as
			// no result.
			List<Reservation> books=null;
			try {
				if(pullState==1){
					page=1;
				}
				if(pullState!=2){
					// Sends the current page and moves on only once it has been answered. After a
					// reload it sends "1" and leaves page at 2; a failed request asks again.
					books=bs.getMyBookList(GlobalVal.getUserid(MyBookActivity.this), ""+page);
					page++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return books;
		}
		@Override
        protected void onPostExecute(List<Reservation> books) {
			// Runs on the main thread, so listItems is changed only here, never in doInBackground.
			if(pullState==1&&books!=null){
				listItems.clear();
				for(Reservation book : books){
					HashMap<String,Object>map=new HashMap<String,Object>();//生成子项数据
					// An empty picture path uses the bundled placeholder; otherwise the row stores
					// a URL made of the service's basicURL, "/upload" and the path.
					if(book.getHppic().equals("")){
						map.put("hospitalImage", R.drawable.no_img);
					}else{
						map.put("hospitalImage", bs.basicURL+"/upload"+book.getHppic());  
					}
					map.put("hospitalName", book.getHpname());
					map.put("time", book.getTime());
					map.put("service", book.getTypename());
					// Each state sets a label, a comment icon and the comment_layout flag; only
					// states 2 and 3 set the flag to 1, and a state outside 1 to 7 gets none of
					// these keys.
					if(book.getState()==1){
						map.put("book_img", "预约成功");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==2){
						map.put("book_img", "待评价");
						map.put("goComment", R.drawable.comment_yellow);
						map.put("comment_layout", 1);
					}
					if(book.getState()==3){
						map.put("book_img", "已完成");
						map.put("goComment", R.drawable.add_comment_yellow);
						map.put("comment_layout", 1);
					}
					if(book.getState()==4){
						map.put("book_img", "已取消");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==5){
						map.put("book_img", "请等待");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==6){
						map.put("book_img", "预约失败");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==7){
						map.put("book_img", "待支付");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					map.put("hospital_layout", 1);
					map.put("hpid", book.getHpid());
					// hpid and rsid are not shown in the row but are kept for onListItemClick.
					map.put("rsid", book.getRsid());
					listItems.add(map);
				}
			}
			
			if(pullState==2&&books!=null){
				
			}
			if(pullState==3&&books!=null){
				// Uses the same row mapping as the reload branch, but adds rows after the existing
				// ones without clearing.
				for(Reservation book : books){
					HashMap<String,Object>map=new HashMap<String,Object>();//生成子项数据
					if(book.getHppic().equals("")){
						map.put("hospitalImage", R.drawable.no_img);
					}else{
						map.put("hospitalImage", bs.basicURL+"/upload"+book.getHppic());  
					}
					map.put("hospitalName", book.getHpname());
					map.put("time", book.getTime());
					map.put("service", book.getTypename());
					if(book.getState()==1){
					}
					if(book.getState()==1){
						map.put("book_img", "预约成功");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==2){
						map.put("book_img", "待评价");
						map.put("goComment", R.drawable.comment_yellow);
						map.put("comment_layout", 1);
					}
					if(book.getState()==3){
						map.put("book_img", "已完成");
						map.put("goComment", R.drawable.add_comment_yellow);
						map.put("comment_layout", 1);
					}
					if(book.getState()==4){
						map.put("book_img", "已取消");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==5){
						map.put("book_img", "请等待");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==6){
						map.put("book_img", "预约失败");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					if(book.getState()==7){
						map.put("book_img", "待支付");
						map.put("goComment", R.drawable.transparent);
						map.put("comment_layout", 0);
					}
					map.put("hospital_layout", 1);
					map.put("hpid", book.getHpid());
					map.put("rsid", book.getRsid());
					listItems.add(map);
				}
			}
			
			// A null result leaves the adapter untouched here.
			if(books!=null){
				listItemAdapter.notifyDataSetChanged();
			}
			
			// A reload with no result (no bookings, or the fetch failed) clears the stale list.
			if(books==null&&pullState==1){
				listItems.clear();
				listItemAdapter.notifyDataSetChanged();
			}
			
		
			// Always ends the pull animation, hides the spinner and stops the timer, whether or
			// not the fetch returned data.
			mPullRefreshListView.onRefreshComplete();
			
			mProgressBar.setVisibility(View.GONE);
			if (timer != null) {
	            timer.cancel();
	        }
		} 
    }
	
	/**
	 * The back button closes this activity.
	 */
	protected class ClickBack implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
