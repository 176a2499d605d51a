/*
 * Shows a pull-to-refresh list of hospitals that offer one of three services. Pages of data are
 * fetched from BookService on background tasks and turned into string-keyed row maps for
 * ExSimpleAdapter. The filter fields (service, sort_flag, area, and search_flag with keyword) feed
 * every fetch; the sort buttons, the area grid dialog and the search screen's result change them
 * and start a reload. GetDataTask in state 1 resets to page 1 and replaces the rows, while state 3
 * appends the next page. Each task arms a timer that shows a centred progress bar after a second,
 * and the task's onPostExecute hides it again.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Hospital;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ActivityManage;
import com.zenbemex.util.AreaDialog;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;

public class HospitalListActivity extends ListActivity {
	private Context mContext;
	/**
	 * Holds "0", "1" or "2". It indexes type for listing calls and picks which per-hospital value
	 * becomes a row's "support".
	 */
	private String service = "0";
	private String[] type = { "treat", "vaccine", "bath" };
	private BookService bs = new BookService();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Both handlers are built on the UI thread in onCreate, so messages sent to them from the
	 * timer or worker threads are handled on the UI thread.
	 */
	private Handler mHandler, slowNetworkHandler;
	private Timer timer;
	/**
	 * Next page to request when listing. A reload sets it to 1, and it is advanced after each
	 * listing call returns.
	 */
	private int page = 1;
	/**
	 * The same list backs listItemAdapter. Reloads clear it and load-more appends to it, both
	 * inside onPostExecute on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> listItems;
	private ExSimpleAdapter listItemAdapter;
	private Button back, search;
	/**
	 * Index into sort: 0 sends "", 1 sends "score" and 2 sends "distance". Only ClickSort changes
	 * it.
	 */
	private int sort_flag = 0;
	private String[] sort = {"","score","distance"};
	private Button comprehensive,comment,distance;
	private View view;
	private AreaDialog dialog;
	private GridView gview;
	private SimpleAdapter sim_adapter;
	private List<Map<String, Object>> data_list;
	private String[] areaArray;
	private TextView area_btn;
	/**
	 * Empty means the first grid entry was chosen; otherwise it holds the chosen area's name as
	 * sent to getHospitalList.
	 */
	private String area = "";
	private String keyword = "";
	/**
	 * When true, a reload calls searchHospital with keyword instead of the paged listing. Picking
	 * an area or tapping a sort button clears it.
	 */
	private Boolean search_flag = false;
	/**
	 * Set once a fetch returns a non-null list since the last reload, and read in onPostExecute to
	 * decide on the empty panel.
	 */
	private Boolean got_search_result = false;
	private LinearLayout no_result;
	/**
	 * Shared by every row built; each row copies the value chosen for its hospital into its map.
	 */
	private int support;

	/**
	 * Binds the views, adapter and listeners, then starts the area fetch and the first reload.
	 * Both tasks run alongside each other.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		mContext = this;
        ActivityManage.getInstance().addActivity(this);
		Intent intent = getIntent();
		service = intent.getStringExtra("service");
		// a search passes no service: the sort buttons and the area dialog list the last one (treatment at first)
		if (service == null) service = GlobalVal.getService();
		search_flag = intent.getBooleanExtra("search_flag", false);
		// Null unless a search screen passed "result"; it is only read while search_flag is true.
		keyword = intent.getStringExtra("result");
		// Stored so that a later instance opened without a service, as the line above handles,
		// reuses this one.
		GlobalVal.setService(service);
		no_result = (LinearLayout) findViewById(R.id.no_result);
		back = (Button) findViewById(R.id.back);
		area_btn = (TextView) findViewById(R.id.area_btn);
		search = (Button) findViewById(R.id.search);
		comprehensive = (Button) findViewById(R.id.comprehensive);
		comment = (Button) findViewById(R.id.comment);
		distance = (Button) findViewById(R.id.distance);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		view = getLayoutInflater().inflate(R.layout.grid_area, null);
		// The area grid has its own layout hosted in AreaDialog. gview stays empty until
		// GetAreaTask fills it.
		dialog = new AreaDialog(this, 0, 0, view, R.style.AreaDialog);
		gview = (GridView) view.findViewById(R.id.gview);
		// The bar is added over the content, then hidden until timerTask's message shows it.
		createProgressBar();
		mProgressBar.setVisibility(View.GONE);
		mListView = mPullRefreshListView.getRefreshableView();
		listItems = new ArrayList<HashMap<String, Object>>();
		// Keys and ids pair by position. The key array has 18 entries and the id array 16, so
		// "hpid" and "support" pair with no id here; hpid is read back from the row map in
		// onListItemClick.
		listItemAdapter = new ExSimpleAdapter(this, listItems,// 数据源
				R.layout.hospital_list_item,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "hospitalImage", "hospitalName", "distance",
						"ratingbar", "score", "address", "treat_layout",
						"treat_img", "treat_text", "vaccine_layout",
						"vaccine_img", "vaccine_text", "bath_layout",
						"bath_img", "bath_text", "dot_layout","hpid","support" },
				new int[] { R.id.hospitalImage, R.id.hospitalName,
						R.id.distance, R.id.ratingbar, R.id.score,
						R.id.address, R.id.treat_layout, R.id.treat_img,
						R.id.treat_text, R.id.vaccine_layout,
						R.id.vaccine_img, R.id.vaccine_text,
						R.id.bath_layout, R.id.bath_img, R.id.bath_text,
						R.id.dot_layout });
		// 添加并且显示
		mListView.setAdapter(listItemAdapter);
		back.setOnClickListener(new ClickBack());
		area_btn.setOnClickListener(new ClickSelectArea());
		search.setOnClickListener(new ClickSearch());
		comprehensive.setOnClickListener(new ClickSort());
		comment.setOnClickListener(new ClickSort());
		distance.setOnClickListener(new ClickSort());
        mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The view's refresh type is passed straight through as pullState, so it must use
				// GetDataTask's codes: 1 reload, 2 nothing, 3 load more.
				new GetDataTask(mPullRefreshListView.getRefreshType()).execute();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more on each scroll-state change once the tracked index nears the end. For
				// example, with 10 rows, first visible 3 and 7 visible, lastItemIndex is 8, and 8
				// >= 10 - 2 triggers a state-3 task.
				if (lastItemIndex >= listItemAdapter.getCount() - 2) {

					new GetDataTask(3).execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One less than the index of the last visible row.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}

		});
		new GetAreaTask().execute();
		new GetDataTask(1).execute();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// msg 1 comes from timerTask's timer, so the bar appears only when a fetch
					// runs longer than the first delay.
					mProgressBar.setVisibility(View.VISIBLE);
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		slowNetworkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(HospitalListActivity.this, "网络太慢了",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("HospitalListActivity", "onActivityResult ");
		switch (resultCode) {
		case RESULT_OK:
			Log.i("HospitalListActivity", "onActivityResult ok");
			search_flag = true;
			keyword = data.getExtras().getString("result");
			Log.i("BookListAcitivity", " onActivityResult keyword" + keyword);
			new GetDataTask(1).execute();
			// Runs straight after the task starts, not after its rows arrive.
			mListView.setSelection(0);
			break;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) l
				.getItemAtPosition(position);
		Intent intent = new Intent(this, HospitalDetailActivity.class);
		intent.putExtra("hpid", map.get("hpid").toString());
		intent.putExtra("hpname", map.get("hospitalName").toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@SuppressLint("InlinedApi")
	private void createProgressBar() {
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

	/**
	 * Cancels any earlier timer, so only the latest one can fire. The first message goes after
	 * 1000 ms and repeats every 1,000,000 ms until onPostExecute cancels the timer. The
	 * GetDataTask constructor calls this on the thread that creates the task.
	 */
	public void timerTask() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();// 开启进度条
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000000);
	}

	/**
	 * Refills data_list in place, so sim_adapter, which holds the same list, sees the new
	 * highlight. It needs areaArray and data_list, which are first set in
	 * GetAreaTask.onPostExecute.
	 */
	public List<Map<String, Object>> getData() {
		data_list.clear();
		for (int i = 0; i < areaArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The button shows "杭州" after the first entry is chosen, so entry 0 turns grey for
			// that label. Any other entry turns grey only when its text equals the button's. For
			// example, with entries {"全城","A","B"} and the button showing "A", only index 1 is
			// grey.
			if (area_btn.getText().toString().equals("杭州") && i == 0) {
				map.put("image", R.drawable.screen_grey);
			} else {
				if (area_btn.getText().toString().equals(areaArray[i])) {
					map.put("image", R.drawable.screen_grey);
				} else {
					map.put("image", R.drawable.screen_white);
				}
			}
			map.put("text", areaArray[i]);
			data_list.add(map);
		}
		return data_list;
	}

	/**
	 * Fetches a map of area names; only its keys are used. A failure or null result leaves a grid
	 * holding only the first entry.
	 */
	private class GetAreaTask extends
			AsyncTask<Void, Void, Map<String, Integer>> {

		@Override
		protected Map<String, Integer> doInBackground(Void... voids) {
			Map<String, Integer> area = null;
			try {
				area = bs.getAreaNumber();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return area;
		}

		@Override
		protected void onPostExecute(Map<String, Integer> area) {
			if (area == null) {
				area = new HashMap<String, Integer>();
			}
			ArrayList<String> listArea = new ArrayList<String>();
			// Always first, so index 0 is the entry that clears the area filter.
			listArea.add("全城");
			// The grid order follows the returned map's iteration order.
			for (String key : area.keySet()) {
				listArea.add(key);
			}
			areaArray = new String[listArea.size()];
			for (int i = 0; i < listArea.size(); i++) {
				areaArray[i] = listArea.get(i);
			}
			// Created here, before getData fills it, because getData clears it first.
			data_list = new ArrayList<Map<String, Object>>();
			getData();
			String[] from = { "image", "text" };
			sim_adapter = new SimpleAdapter(HospitalListActivity.this,
					data_list, R.layout.grid_area_item, from, new int[] {
							R.id.image, R.id.text });
			gview.setAdapter(sim_adapter);
			gview.setOnItemClickListener(new ItemClickListener());
		}

	}

	/**
	 * Choosing the first entry shows "杭州" and clears area; any other entry sets both label and
	 * area to its text. The choice then leaves search mode, redraws the highlight, closes the
	 * dialog and reloads from the top.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
			area_btn.setText(((String) item.get("text")).equals("全城") ? "杭州"
					: (String) item.get("text"));
			area = ((String) item.get("text")).equals("全城") ? ""
					: (String) item.get("text");
			search_flag = false;
			getData();
			dialog.cancel();
			new GetDataTask(1).execute();
			mListView.setSelection(0);
		}
	};

	/**
	 * pullState 1 replaces rows from page 1, 3 appends the next page, and 2 fetches nothing.
	 * Building a task arms the progress timer through timerTask.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Hospital>> {

		int pullState;

		public GetDataTask(int pulltype) {
			pullState = pulltype;
			timerTask();
		}

		@Override
		protected List<Hospital> doInBackground(Void... voids) {
			List<Hospital> hospital = null;
			try {
				if (pullState == 1) {
					// page and got_search_result are written here on the worker thread and read on
					// the UI thread.
					page = 1;
					got_search_result = false;
				}
				if (pullState != 2) {
					Log.i("HospitalActivity", "2");
					// The search call takes no page, so only a reload runs it; load-more in search
					// mode adds nothing.
					if (search_flag == true) {
						if (pullState == 1)
							hospital = bs.searchHospital(keyword, GlobalVal.getLng(),GlobalVal.getLat());
					} else {
						Log.i("HospitalActivity", "search_flag == false");
						// The current page is sent and advanced once the call has returned, so after a
						// reload page 1 is fetched and the next load-more asks for page 2, and a page
						// that failed is asked for again. type is indexed by service, so service must
						// be "0", "1" or "2".
						hospital = bs.getHospitalList(type[Integer.parseInt(service)], page,GlobalVal.getLng(), GlobalVal.getLat(),sort[sort_flag],area);
						page++;
					}
					if(hospital != null){
						Log.i("AXX", "got_search_result = true");
						// Reset by each reload, so a reload that returns nothing shows the empty
						// panel below.
						got_search_result = true;
					}
				} else if (pullState != 3) {
					Log.i("HospitalActivity", "3");
				}
			} catch (Exception e) {
				// Other exceptions are only printed, and the task returns null as if nothing came
				// back.
				if (e instanceof ConnectTimeoutException) {
					// The toast is posted through slowNetworkHandler, which was created on the UI thread in
					// onCreate, so it is shown there and not on the worker.
					new Thread(new Runnable() {
						public void run() {
							slowNetworkHandler.sendEmptyMessage(0);
						}
					}).start();
				}
				e.printStackTrace();
			}
			return hospital;
		}

		@Override
		protected void onPostExecute(List<Hospital> hospitals) {
			// A reload clears and replaces the rows only when a list came back. On null the old
			// rows stay in listItems.
			if (pullState == 1) {
				if (hospitals != null) {
					listItems.clear();
					for (Hospital hospital : hospitals) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// An empty mainpic uses the placeholder drawable; otherwise the image is
						// the server URL with "/upload" and the path appended. mainpic must be
						// non-null here.
						if (hospital.getMainpic().equals(""))
							map.put("hospitalImage", R.drawable.no_img);
						else
							map.put("hospitalImage", BookService.basicURL
									+ "/upload" + hospital.getMainpic());
						map.put("discountImage", hospital.getDiscount());
						map.put("hospitalName", hospital.getHpname());
						// An offer counts only when its text is non-null and non-empty. dot_layout
						// is 1 when at least one of the three offers counts.
						int treat_flag = 0, vaccine_flag = 0, bath_flag = 0;
						if (hospital.getTreat_con() != null&& !hospital.getTreat_con().equals(""))
							treat_flag = 1;
						if (hospital.getVaccine_con() != null&& !hospital.getVaccine_con().equals(""))
							vaccine_flag = 1;
						if (hospital.getBath_con() != null&& !hospital.getBath_con().equals(""))
							bath_flag = 1;
						if (treat_flag == 0 && vaccine_flag == 0
								&& bath_flag == 0)
							map.put("dot_layout", 0);
						else
							map.put("dot_layout", 1);

						if (treat_flag == 1) {
							map.put("treat_layout", 1);
							map.put("treat_img", R.drawable.discount_yellow);
							map.put("treat_text",
									"看病问诊 " + hospital.getTreat_con());
						} else {

							// Hidden offers still get an image and empty text, so every key the
							// adapter binds is present.
							map.put("treat_layout", 0);
							map.put("treat_img", R.drawable.discount_yellow);
							map.put("treat_text", "");
						}
						if (vaccine_flag == 1) {
							map.put("vaccine_layout", 1);
							map.put("vaccine_img", R.drawable.discount_yellow);
							map.put("vaccine_text", "驱虫疫苗 "

							+ hospital.getVaccine_con());
						} else {
							map.put("vaccine_layout", 0);
							map.put("vaccine_img", R.drawable.discount_yellow);
							map.put("vaccine_text", "");
						}
						if (bath_flag == 1) {
							map.put("bath_layout", 1);
							map.put("bath_img", R.drawable.discount_yellow);
							map.put("bath_text", "美容洗澡 " + hospital.getBath_con());
						} else {
							map.put("bath_layout", 0);
							map.put("bath_img", R.drawable.discount_yellow);
							map.put("bath_text", "");
						}
						map.put("ratingbar", hospital.getScore());
						map.put("score", hospital.getScore() + "分");
						map.put("address", hospital.getAddress());
						// Values up to 1000 print as metres, up to 1,000,000 as km and above that
						// as "kkm", with one decimal. For example, 850 gives "850m", 2345 gives
						// "2.3km", 2500000 gives "2.5kkm", and exactly 1000 gives "1000m".
						map.put("distance",
								hospital.getDistance() > 1000 ? (hospital
										.getDistance() > 1000000 ? (new DecimalFormat(
										"#.0").format(hospital.getDistance() / 1000000.0) + "kkm")
										: (new DecimalFormat("#.0")
												.format(hospital.getDistance() / 1000.0) + "km"))
										: hospital.getDistance() + "m");
						map.put("hpid", hospital.getHpid());
						// A service other than "0", "1" or "2" leaves support at its previous
						// value, which this row then copies.
						if(service!=null){
							if(service.equals("0")){
								support = hospital.getTreat();
								
							}else if(service.equals("1")){
								support = hospital.getVaccine();
							}else if(service.equals("2")){
								support = hospital.getBath();
							}
						}
						
						map.put("support", support);
						listItems.add(map);
					}
				}
			}

			// State 2 leaves the rows untouched.
			if (pullState == 2)
				if (hospitals != null) {
				}

			// Load-more builds the same row shape but appends it. Here "support" is put only when
			// service is non-null, while a reload always puts it.
			if (pullState == 3)
				if (hospitals != null) {
					for (Hospital hospital : hospitals) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (hospital.getMainpic().equals(""))
							map.put("hospitalImage", R.drawable.no_img);
						else
							map.put("hospitalImage", BookService.basicURL
									+ "/upload" + hospital.getMainpic());
						map.put("discountImage", hospital.getDiscount());
						map.put("hospitalName", hospital.getHpname());
						int treat_flag = 0, vaccine_flag = 0, bath_flag = 0;
						if (hospital.getTreat_con() != null
								&& !hospital.getTreat_con().equals(""))
							treat_flag = 1;
						if (hospital.getVaccine_con() != null
								&& !hospital.getVaccine_con().equals(""))
							vaccine_flag = 1;
						if (hospital.getBath_con() != null
								&& !hospital.getBath_con().equals(""))
							bath_flag = 1;
						if (treat_flag == 0 && vaccine_flag == 0
								&& bath_flag == 0)
							map.put("dot_layout", 0);
						else
							map.put("dot_layout", 1);
						if (treat_flag == 1) {
							map.put("treat_layout", 1);
							map.put("treat_img", R.drawable.discount_yellow);
							map.put("treat_text",
									"看病问诊 " + hospital.getTreat_con());
						} else {
							map.put("treat_layout", 0);
							map.put("treat_img", R.drawable.discount_yellow);
							map.put("treat_text", "");
						}
						if (vaccine_flag == 1) {
							map.put("vaccine_layout", 1);
							map.put("vaccine_img", R.drawable.discount_yellow);
							map.put("vaccine_text", "驱虫疫苗 "

							+ hospital.getVaccine_con());
						} else {
							map.put("vaccine_layout", 0);
							map.put("vaccine_img", R.drawable.discount_yellow);
							map.put("vaccine_text", "");
						}
						if (bath_flag == 1) {
							map.put("bath_layout", 1);
							map.put("bath_img", R.drawable.discount_yellow);
							map.put("bath_text", "美容洗澡 " + hospital.getBath_con());
						} else {
							map.put("bath_layout", 0);
							map.put("bath_img", R.drawable.discount_yellow);
							map.put("bath_text", "");
						}
						map.put("ratingbar", hospital.getScore());
						map.put("score", hospital.getScore() + "分");
						map.put("address", hospital.getAddress());
						map.put("distance",
								hospital.getDistance() > 1000 ? (hospital
										.getDistance() > 1000000 ?  (new DecimalFormat(
										"#.0").format(hospital.getDistance() / 1000000.0) + "kkm")
										: (new DecimalFormat("#.0")
												.format(hospital.getDistance() / 1000.0) + "km"))
										: hospital.getDistance() + "m");
						map.put("hpid", hospital.getHpid());
						if(service!=null){
							if (service.equals("0")) {
								support = hospital.getTreat();

							} else if (service.equals("1")) {
								support = hospital.getVaccine();
							} else if (service.equals("2")) {
								support = hospital.getBath();
							}
							map.put("support", support);
						}
						listItems.add(map);
					}
				}
			// This shows the empty panel only when a reload returned no list; a later list
			// shows the rows again.
			if(hospitals == null && !got_search_result){
				mPullRefreshListView.setVisibility(View.GONE);
				Log.i("AXX", "got_search_result = true?");
				no_result.setVisibility(View.VISIBLE);
			}
			// Any non-null list, even an empty one, shows the list again and refreshes the
			// adapter. This covers load-more as well as reloads.
			if (hospitals != null) {
				mPullRefreshListView.setVisibility(View.VISIBLE);
				no_result.setVisibility(View.GONE);
				listItemAdapter.notifyDataSetChanged();
				Log.i("XXX", "listItems.size()" + listItems.size());
			}
			// Runs on every outcome: it ends the pull animation, hides the bar and stops the
			// timer.
			mPullRefreshListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			if (timer != null)
				timer.cancel();
		}
	}

	protected class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	protected class ClickSelectArea implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The grid may still be empty if GetAreaTask has not finished.
			dialog.show();
		}
	}
	protected class ClickSearch implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HospitalListActivity.this,HospitalSearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 is not checked; onActivityResult acts on the result code alone.
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * A button reloads only when its sort differs from the current one or search mode is on, and
	 * it leaves search mode. The chosen button turns yellow and the other two grey. For example,
	 * with sort_flag 1 outside search, tapping comment does nothing.
	 */
	protected class ClickSort implements View.OnClickListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.comprehensive){
				if(sort_flag!=0 || search_flag){
					search_flag = false;
					sort_flag = 0;
					comprehensive.setTextColor(getResources().getColor(R.color.yellow_text));
					comment.setTextColor(getResources().getColor(R.color.wordgrey));
					distance.setTextColor(getResources().getColor(R.color.wordgrey));
					new GetDataTask(1).execute();
					mListView.setSelection(0);
				}
					
			}
			else if(v.getId() == R.id.comment){
				if(sort_flag!=1 || search_flag){
					search_flag = false;
					sort_flag = 1;
					comprehensive.setTextColor(getResources().getColor(R.color.wordgrey));
					comment.setTextColor(getResources().getColor(R.color.yellow_text));
					distance.setTextColor(getResources().getColor(R.color.wordgrey));
					new GetDataTask(1).execute();
					mListView.setSelection(0);
				}
					
			}
			else if(v.getId() == R.id.distance)
				if(sort_flag!=2 || search_flag){
					search_flag = false;
					sort_flag = 2;
					comprehensive.setTextColor(getResources().getColor(R.color.wordgrey));
					comment.setTextColor(getResources().getColor(R.color.wordgrey));
					distance.setTextColor(getResources().getColor(R.color.yellow_text));
					new GetDataTask(1).execute();
					mListView.setSelection(0);
				}
			
		}
	}
	@Override
	protected void onResume() {
        super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(mContext);
	}
	@Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
	}
}
