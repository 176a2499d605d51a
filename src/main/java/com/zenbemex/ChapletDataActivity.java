/*
 * Shows one day of wristband data for the current user: activity and sleep totals in a list
 * header, plus four chart pages in WebViews. Each load starts with CheckClidTask, which asks
 * BookService about the user's clid. A missing clid swaps in the index screen, a changed id is
 * only saved, and a matching id runs GetDataTask. GetDataTask fetches CollarData for the shown
 * day, fills the totals and stores chart strings in fields; refresh() then tells each page to run
 * execute(), and the @JavascriptInterface getters hand those fields to page script. The shown day
 * is kept in cal and the time label, and changes through the arrows, the date picker,
 * pull-to-refresh or onResume.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.CollarData;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.IOUtil;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手环数据页Activity
 */
@SuppressLint("SimpleDateFormat")
public class ChapletDataActivity extends Activity implements ChapletGroup.OnTabActivityResultListener {
	/**
	 * mContext and context both hold this activity; mContext feeds the analytics agent, context
	 * feeds IOUtil.
	 */
	private Context mContext;

	// 日期格式
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	// 日历类
	private Calendar cal = Calendar.getInstance(Locale.CHINA);
	/**
	 * Scratch calendar that onResume fills with the current time to check whether the day has
	 * rolled over since nowDay was set.
	 */
	private Calendar new_cal = Calendar.getInstance(Locale.CHINA);
	// HeaderView
	private View headerView;
	// 日期、当前日期
	private TextView time;
	/**
	 * nowDay is today's yyyy-MM-dd string, set in onCreate and again in onResume when the day
	 * changes; the label shows "今天" instead of this string, and getTime and GetDataTask turn the
	 * label back into nowDay.
	 */
	private String nowDay,new_nowDay;
	// 地图、设置、左右箭头
	private Button locate, setting,arrow_left,arrow_right;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private WebView pie, histogram, bar, line;
	private Context context;
	private BookService bs = new BookService();
	
	private ExSimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItems;//存放数据
	
	private TextView min_fury, hour_fury, min_normal, hour_normal,min_deep, hour_deep, min_low, hour_low;
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface",
			"NewApi", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaplet_data);
		mContext = this;
		context = this;
		headerView=getLayoutInflater().inflate(R.layout.chaplet_headview, null);
		
		locate = (Button) findViewById(R.id.locate);
		setting = (Button) findViewById(R.id.setting);
		
		arrow_left=(Button)findViewById(R.id.arrow_left);
		arrow_right=(Button)findViewById(R.id.arrow_right);

		time = (TextView) findViewById(R.id.time);
		
		// The arrows are read again from the header view, so the header's buttons, not any found
		// in the content layout, receive the ClickArrow listeners.
		arrow_left=(Button)headerView.findViewById(R.id.arrow_left);
		arrow_right=(Button)headerView.findViewById(R.id.arrow_right);
		
		min_fury=(TextView)headerView.findViewById(R.id.min_fury);
		hour_fury=(TextView)headerView.findViewById(R.id.hour_fury);
		min_normal=(TextView)headerView.findViewById(R.id.min_normal);
		hour_normal=(TextView)headerView.findViewById(R.id.hour_normal);
		min_deep=(TextView)headerView.findViewById(R.id.min_deep);
		hour_deep=(TextView)headerView.findViewById(R.id.hour_deep);
		min_low=(TextView)headerView.findViewById(R.id.min_low);
		hour_low=(TextView)headerView.findViewById(R.id.hour_low);
		
		pie = (WebView) headerView.findViewById(R.id.pie);
		histogram = (WebView) headerView.findViewById(R.id.histogram);
		bar = (WebView) headerView.findViewById(R.id.bar);
		line = (WebView) headerView.findViewById(R.id.line);
		
		
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pullrefresh);
		
		// cal starts at the current time and is the day the arrows move; nowDay is its formatted
		// form at start.
		cal.setTimeInMillis(System.currentTimeMillis());
		nowDay = sdf.format(cal.getTime());
		
		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				new CheckClidTask().execute();
			}
		};
		
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		
		mListView = mPullRefreshListView.getRefreshableView();
		// The header holds the totals and all four charts and is not selectable. It is added
		// before setAdapter because older ListView versions accept headers only before an adapter
		// is set.
		mListView.addHeaderView(headerView, null, false);
		
		listItems = new ArrayList<HashMap<String, Object>>();
		listItemAdapter = new ExSimpleAdapter(this, listItems, R.layout.hospital_list_item, new String[]{"hospitalImage","hospitalName",
				"discount","returnCash","distance","ratingbar","score","address","hpid"}, 
				new int[]{R.id.hospitalImage,R.id.hospitalName,R.id.discount,R.id.returnCash,R.id.distance,R.id.ratingbar,R.id.score,R.id.address});
		
		mListView.setAdapter(listItemAdapter);

		// 开启硬件加速
		hardwareAccelerate();

		// Each chart page gets script enabled, a fully transparent background (colour 0) and a
		// software layer. This activity is bound under the name ChapletDataActivity, so page
		// script can call only the methods marked @JavascriptInterface.
		pie.getSettings().setJavaScriptEnabled(true);
		pie.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		pie.setBackgroundColor(0);
		pie.setWebChromeClient(new WebChromeClient());
		pie.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		pie.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		pie.addJavascriptInterface(this, "ChapletDataActivity");
		pie.loadUrl("file:///android_asset/chaplet/pie.html");

		histogram.getSettings().setJavaScriptEnabled(true);
		histogram.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		histogram.setBackgroundColor(0);
		histogram.setWebChromeClient(new WebChromeClient());
		histogram.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		histogram.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		histogram.addJavascriptInterface(this, "ChapletDataActivity");
		histogram.loadUrl("file:///android_asset/chaplet/histogram.html");

		bar.getSettings().setJavaScriptEnabled(true);
		bar.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bar.setBackgroundColor(0);
		bar.setWebChromeClient(new WebChromeClient());
		bar.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		bar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bar.addJavascriptInterface(this, "ChapletDataActivity");
		bar.loadUrl("file:///android_asset/chaplet/bar.html");

		line.getSettings().setJavaScriptEnabled(true);
		line.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		line.setBackgroundColor(0);
		line.setWebChromeClient(new WebChromeClient());
		line.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		line.addJavascriptInterface(this, "ChapletDataActivity");
		line.loadUrl("file:///android_asset/chaplet/line.html");

		locate.setOnClickListener(new ClickLocate());
		setting.setOnClickListener(new ClickSetting());
		
		arrow_left.setOnClickListener(new ClickArrow());
		arrow_right.setOnClickListener(new ClickArrow());
		
		time.setOnClickListener(new ClickTime());

		// First load; its result decides whether GetDataTask runs at all.
		new CheckClidTask().execute();
		// From API 21 the status bar is set to opaque red and the navigation bar to a darkened
		// version of #F0453A from colorBurn.
		if(Build.VERSION.SDK_INT>=21){
			Window window = getWindow();
			Log.d("ChapletDataActivity", "onCreate() called with "+"");
			window.setStatusBarColor(0xffff0000);// 设置状态栏颜色
	        int new_int_red =colorBurn(Color.parseColor("#F0453A"));
	        // 设置导航栏颜色
	    	window.setNavigationBarColor(new_int_red);
		}
	}
	/**
	 * Scales each RGB channel by 0.9 and rounds down, keeping full alpha. For #F0453A: red 240
	 * becomes 216, green 69 becomes 62 and blue 58 becomes 52.
	 */
	private int colorBurn(int RGBValues) {
		// 提取RGB值
		int red = (RGBValues >> 16) & 0xFF;
		int green = (RGBValues >> 8) & 0xFF;
		int blue = RGBValues & 0xFF;
		double brightness = 0.9;
		// 使orig_color变暗。
		// 相当于把每个颜色的亮度降低10%。
		// 亮度是在0(变暗)到1(变亮)范围内的分数。
		red = (int) Math.floor(red * brightness);
		green = (int) Math.floor(green * brightness);
		blue = (int) Math.floor(blue * brightness);
		return Color.rgb(red, green, blue);
	}


	/**
	 * Builds a two-slice pie from health, read as a percentage. For health 72 it returns a white
	 * slice of value 72 and a #C74431 slice of value 28. It returns null if building the JSON
	 * throws.
	 */
	@JavascriptInterface
	public String getPieData() {
		String pieData = null;
		try {
			JSONArray data = new JSONArray();

			JSONObject health_value = new JSONObject();
			JSONObject health_color = new JSONObject();
			JSONObject health_style = new JSONObject();
			health_color.put("color", "white");
			health_style.put("normal", health_color);
			health_value.put("value", health);
			health_value.put("itemStyle", health_style);
			data.put(health_value);

			JSONObject notHealth_value = new JSONObject();
			JSONObject notHealth_color = new JSONObject();
			JSONObject notHealth_style = new JSONObject();
			notHealth_color.put("color", "#C74431");
			notHealth_style.put("normal", notHealth_color);
			notHealth_value.put("value", 100 - health);
			notHealth_value.put("itemStyle", notHealth_style);
			data.put(notHealth_value);

			pieData = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("AXX", e.getMessage());
		}

		return pieData;
	}

	@JavascriptInterface
	public String getHistogramData() {
		// activity, sleep and healthList hold Arrays.toString output such as "[1, 2, 3]", or an
		// empty string before the first successful fetch.
		return activity;
	}

	@JavascriptInterface
	public String getBarData() {
		return sleep;
	}

	@JavascriptInterface
	public String getLineData() {
		return healthList;
	}

	/**
	 * Gives page script the shown day as yyyy-MM-dd: nowDay when the label reads "今天", otherwise
	 * the label text itself.
	 */
	@JavascriptInterface
	public String getTime() {
		return time.getText().toString().equals("今天") ? nowDay : time
				.getText().toString();
	}

	/**
	 * These four fields link GetDataTask to the chart pages: GetDataTask writes them on the UI
	 * thread before refresh(), and the getters above return them.
	 */
	private int health = 0;
	private String healthList = "";
	private String activity = "";
	private String sleep = "";

	/**
	 * JS调用Execute
	 */
	private void refresh() {
		// Runs each page's execute() function after the fields are updated; the pages are already
		// loaded from onCreate.
		pie.loadUrl("javascript: execute()");
		histogram.loadUrl("javascript: execute()");
		bar.loadUrl("javascript: execute()");
		line.loadUrl("javascript: execute()");
		
		listItemAdapter.notifyDataSetChanged();
		// This stops the pull-to-refresh indicator. It is reached only after GetDataTask received
		// non-null data; the tasks stop the indicator themselves when no data comes.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request code 1, the date picker started by ClickTime, is handled; any
		// other result is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			if (requestCode == 1) {
				// A result of "0" means the picker rejected the date, so nothing changes and a
				// toast says a day after today can't be chosen.
				if (data.getExtras().getString("result").equals("0")) {
					Toast.makeText(ChapletDataActivity.this, "不能选择超过今天的日期",
							Toast.LENGTH_SHORT).show();
				} else {
					time.setText(data.getExtras().getString("result"));
					String result = data.getExtras().getString("result");
					// The result is cut by position as yyyy-MM-dd: year from characters 0–3, month
					// from 5–6 minus one because Calendar months start at zero, and day from 8–9.
					// The time of day in cal is kept.
					cal.set(Integer.parseInt(result.substring(0, 4)),
							Integer.parseInt(result.substring(5, 7)) - 1,
							Integer.parseInt(result.substring(8, 10)));
					new CheckClidTask().execute();
					
				}
				break;
			}
		}
		}
	}

	@JavascriptInterface
	public int getW() {
		// Screen width in dip for page script, from px2dip.
		return px2dip(getResources().getDisplayMetrics().widthPixels);
	}

	@JavascriptInterface
	public int getH() {
		return px2dip(getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * pixel to dip
	 */
	@JavascriptInterface
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest dip. For example, 1080 px at density
		// 3.0 gives 360.5, which becomes 360.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 检测clid
	 */
	private class CheckClidTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			try {
				// Any failure leaves strResult null, and onPostExecute then only stops the pull
				// indicator.
				strResult = bs.checkClid(GlobalVal.getUserid(ChapletDataActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				
				String clid = null;
				try {

					// The stored binding is read again on every check so it can be compared with
					// the id in the reply.
					clid = new IOUtil(context).getBinding();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Only this exact reply text counts as "clid not exist". The stored binding is
				// cleared and the group's content is replaced with ChapletIndexActivity.
				if (strResult.equals("{\"result\":false,\"message\":\"clid not exist\"}")){
					
					try {
						new IOUtil(context).saveBinding("");
					} catch (IOException e) {
						e.printStackTrace();
					}
					View indexView = ChapletGroup.BROWSE_GROUP
							.getLocalActivityManager()
							.startActivity(
									"",
									new Intent(ChapletDataActivity.this,
											ChapletIndexActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					ChapletGroup.BROWSE_GROUP.replaceContentView(indexView);
					
				} else {
					// The text after the first `":"`, cut to 6 characters, is compared with the
					// stored binding. If they differ, that id is saved and no data is fetched this
					// time. Only a match starts GetDataTask.
					if(!clid.equals(strResult.split("\":\"")[1].substring(0, 6))){
						try {
							new IOUtil(context).saveBinding(strResult.split("\":\"")[1].substring(0, 6));
						} catch (IOException e) {
							e.printStackTrace();
						}
						mPullRefreshListView.onRefreshComplete();
					}else{
						new GetDataTask().execute();
					}
				}
			} else {
				// A null reply means the check failed, so no data is fetched and the pull
				// indicator is stopped here.
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 下载指定日期的相关数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, CollarData> {

		@Override
		protected CollarData doInBackground(Void... params) {
			CollarData collarData = null;
			try {
				// Fetches data for the stored binding and the shown day, turning the label "今天"
				// back into nowDay.
				collarData = bs.getCollarData(
						new IOUtil(context).getBinding(),
						time.getText().toString().equals("今天") ? nowDay : time.getText()
								.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return collarData;
		}

		@Override
		protected void onPostExecute(CollarData collarData) {
			if (collarData != null) {
				// Times come in minutes and are split into hours and minutes, each padded to two
				// digits. For example, 135 minutes shows as hour "02" and minute "15".
				min_fury.setText(String.format("%02d", collarData.getSevereActivityTime() % 60));
				hour_fury.setText(String.format("%02d", collarData.getSevereActivityTime() / 60));
				min_normal.setText(String.format("%02d", collarData.getNormalActivityTime() % 60));
				hour_normal.setText(String.format("%02d", collarData.getNormalActivityTime() / 60));
				min_deep.setText(String.format("%02d", collarData.getDeepSleepTime() % 60));
				hour_deep.setText(String.format("%02d", collarData.getDeepSleepTime() / 60));
				min_low.setText(String.format("%02d", collarData.getLowSleepTime() % 60));
				hour_low.setText(String.format("%02d", collarData.getLowSleepTime() / 60));
			
				// The fields are filled before refresh() so the pages read the new day's values
				// when execute() runs.
				health = collarData.getHealth();
				healthList = Arrays.toString(collarData.getHealthList());
				activity = Arrays.toString(collarData.getActivity());
				sleep = Arrays.toString(collarData.getSleep());
				refresh();
			} else {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 点击选择时间
	 */
	protected class ClickTime implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the date picker through the parent activity because this activity is hosted
			// inside a group. Request code 1 matches the check in onTabActivityResult.
			Intent intent = new Intent(ChapletDataActivity.this,
					WheelViewDateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getParent().startActivityForResult(intent, 1);
			}
	}
	

    /**
     * 点击跳转到设置
     */
    protected class ClickSetting implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// Settings and the map screen open as normal activities, not inside the group.
        	Intent intent = new Intent(ChapletDataActivity.this, ChapletSettingActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(intent);
        }
    }

    /**
     * 点击跳转到定位
     */
    protected class ClickLocate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(ChapletDataActivity.this, LocateGaodeActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(intent);
        }
    }
    
    /**
     * 点击调整当前日期
     */
    protected class ClickArrow implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Left moves cal back one day until it reaches a fixed earliest date string. Each
			// accepted step updates the label and reloads through CheckClidTask.
			if(v.getId()==R.id.arrow_left){
				if(!sdf.format(cal.getTime()).equals("2000-01-01")){
					cal.add(Calendar.DAY_OF_YEAR, -1);
					time.setText(sdf.format(cal.getTime()));
					new CheckClidTask().execute();
				}else{
					Toast.makeText(ChapletDataActivity.this, "已是最早的数据",
							Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId()==R.id.arrow_right){
				// Right moves forward only while cal is before nowDay. Landing on nowDay shows
				// "今天" rather than the date, which getTime and GetDataTask rely on to map back to
				// nowDay.
				if(!sdf.format(cal.getTime()).equals(nowDay)){
					cal.add(Calendar.DAY_OF_YEAR, 1);
					if(sdf.format(cal.getTime()).equals(nowDay)){
						time.setText("今天");
					}else{
						time.setText(sdf.format(cal.getTime()));
					}
					new CheckClidTask().execute();
				}else{
					Toast.makeText(ChapletDataActivity.this, "没有比今天更新的数据了",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
    
    // 开启硬件加速
  	private void hardwareAccelerate() {
  		// Sets the window's hardware-acceleration flag from API 14 on. If the version can't be
  		// read, getPhoneSDKInt returns 0 and the flag is not set.
  		if (getPhoneSDKInt() >= 14) {
  			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
  					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
  		}
  	}
  	
  	// 获取系统SDK
  	public int getPhoneSDKInt() {
  		int version = 0;
  		try {
  			// Parses the older string form of the SDK level; a NumberFormatException leaves
  			// version at 0.
  			version = Integer.valueOf(android.os.Build.VERSION.SDK);
  		} catch (NumberFormatException e) {
  			e.printStackTrace();
  		}
  		return version;
  	}
  	
  	// 日期不同返回1，相同或解析失败返回0
  	@SuppressLint("SimpleDateFormat")
  	public int compare_date(String DATE1, String DATE2) {
  		 
  		 int result=1;
  		
          // Only the date part is parsed, so two strings for the same day give 0. For example,
          // comparing a day with the next day gives 1.
          DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
          try {
              Date dt1 = df.parse(DATE1);
              Date dt2 = df.parse(DATE2);
              if (dt1.getTime() > dt2.getTime()) {
              	result=1;
              } else if (dt1.getTime() < dt2.getTime()) {
            	result=1;
              } else {
            	result=0;
              }
          } catch (Exception exception) {
              exception.printStackTrace();
              result=0;
          }
          return result;
     }

   @Override
  	protected void onPause() {
  		super.onPause();
  		// Pairs with the analytics call in onResume.
  		MobclickAgent.onPause(mContext);
  	}
  	
  	@Override
  	protected void onResume() {
  		super.onResume();
  		new_cal.setTimeInMillis(System.currentTimeMillis());
  		new_nowDay = sdf.format(new_cal.getTime());
  		// When the day has changed since nowDay was set, cal is pointed at the same Calendar
  		// object as new_cal, so the shown day becomes the new today. A label reading "今天" now maps
  		// to the new nowDay.
  		if(compare_date(new_nowDay, nowDay)==1){
  			cal=new_cal;
  			nowDay=new_nowDay;
  		}		
  		// The data is reloaded on every resume, so returning from settings or the map refreshes
  		// the shown day.
  		new CheckClidTask().execute();
  		MobclickAgent.onResume(mContext);
  	}
}
