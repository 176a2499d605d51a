/*
 * Runs the main booking screen: a hospital list near the device's location, an ad and hospital
 * carousel in the list header, and a grid of category icons. An AMap location request stores
 * coordinates in GlobalVal. A 500 ms poll and the location callback then start GetDataTask, which
 * rebuilds listItems for the list adapter. SetAdsAsyncTask feeds the carousel and saves its image
 * URLs to a file that loadAdsCache reads on the next start. GetIconTask caches the raw icon JSON
 * in ACache so setIcons can rebuild the grid offline. Picking a city in PickCityActivity replaces
 * currentCity and reloads the list.
 */
package com.zenbemex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenbemex.adapter.IconAdapter;
import com.zenbemex.adapter.MarginDecoration;
import com.zenbemex.entity.Advertisement;
import com.zenbemex.entity.Area;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Hospital;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ACache;
import com.zenbemex.util.DensityUtil;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.HttpUtil;
import com.zenbemex.util.IOUtil;
import com.zenbemex.util.ImageCycleView;
import com.zenbemex.util.ImageLoader;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;
import com.zenbemex.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 列表预约界面
 */

@SuppressLint("HandlerLeak")
public class BookActivity extends ListActivity implements AMapLocationListener {

	private static String TAG = "BookActivity";

	private static final int ANIM_DURATION_TOOLBAR = 300;
	/**
	 * Request code for PickCityActivity, matched in onActivityResult to take the chosen city.
	 */
	private static final int REQUEST_PICK_UP_CITY = 5;

	private Context mContext;
    private ImageCycleView mAdView;
    private PullToRefreshListView mPullRefreshListView;
    private TextView line1;
    private TextView line2;
    /**
     * Holds nine slots, the exact count toStr(String[]) joins.
     */
    private String [] adid= new String[9];
    private BookService bs=new BookService();
    /**
     * URLs read back from the ad cache file and shown before any network result arrives.
     */
    private ArrayList<String> mImageUrl=null;
    /**
     * Server image URLs in the same order as adsAndHospitalsData, so a carousel position indexes
     * both.
     */
    private ArrayList<String> mFetchedImageUrl=null;
    private Boolean change_flag=false;
	private TextView btCity;
    private ImageButton btSearch;
    private RelativeLayout title_layout;
    private ImageView ivLogo;
    private View shadow;
    private View headerView;
    private RecyclerView recyclerView;
    private List<ArrayMap<String, String>> mIconDataSet;
    private IconAdapter iconAdapter;
    private FrameLayout frameLayout;
	private ListView mListView;
	private ExSimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItems;
	private Timer timer;
	/**
	 * City and province sent with every hospital list request; restored from preferences in
	 * onCreate and replaced by the city picker.
	 */
	private Area currentCity;
    private Handler mHandler,slowNetworkHandler;
    private ACache mAcache;
	private LocationManagerProxy mLocationManagerProxy;
	private Timer fixPollTimer;
    /**
     * Built on the main thread with the activity, so the list load it starts and the poll cancel
     * both run there.
     */
    final Handler fixHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new GetDataTask().execute();
			fixPollTimer.cancel();
		}
	};

	/**
	 * Entries keyed "hospital" or "advertisement", kept so a carousel click can find the item
	 * behind the clicked image.
	 */
	private List<Map.Entry<String, Object>> adsAndHospitalsData;
    
    private ImageView banner11;
    private ImageView banner12;
    private ImageView banner13;
    private ImageView banner14;

	/**
	 * Used while the carousel shows cached URLs: there is no item data yet, so a click only logs.
	 */
	private ImageCycleView.ImageCycleViewListener doNothingmAdCycleViewListener =  new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			Log.d(TAG, "doNothingmAdCycleViewListener onImageClick() called with " + "position = [" + position + "]");
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance(BookActivity.this, true).DisplayImage(imageURL, imageView);
		}
	};

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Clicks can arrive before the first fetch or against a shorter list; e.g. position 3
			// with 3 entries fails size() < 4 and returns.
			if(adsAndHospitalsData == null || adsAndHospitalsData.size() < position + 1){
				Log.e(TAG, "onImageClick() called with " + "adsAndHospitals.size() = [" + (adsAndHospitalsData == null ? null : adsAndHospitalsData.size()) + "], position = [" + position + "]");
				return;
			}
			Intent intent = null;
			if(adsAndHospitalsData.get(position).getKey().equals("hospital")){
				intent= new Intent(BookActivity.this,HospitalDetailActivity.class);
				intent.putExtra("hpid", ((Hospital) adsAndHospitalsData.get(position).getValue()).getHpid());
				intent.putExtra("hpname",((Hospital) adsAndHospitalsData.get(position).getValue()).getHpname());
			}else if(adsAndHospitalsData.get(position).getKey().equals("advertisement")){
				intent= new Intent(BookActivity.this, AdActivity.class);
				intent.putExtra("adid",((Advertisement) adsAndHospitalsData.get(position).getValue()).getAdid());
			}
			// SINGLE_TOP reuses the detail screen when it is already on top instead of stacking
			// another.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance(BookActivity.this, true).DisplayImage(imageURL, imageView);
		}
	};

	@SuppressLint({"CutPasteId", "InflateParams"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book);

        mContext = this;
		currentCity = new Area();

        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Without saved values the list falls back to Hangzhou, Zhejiang.
        currentCity.setCityname(sharedPref.getString("city", "杭州市"));
        currentCity.setProvincename(sharedPref.getString("province", "浙江省"));

        mAcache=ACache.get(this);

		// These sizes are only logged, as pixels and as dp.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		DisplayMetrics dm1 = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm1);  
        int widthPixels= dm1.widthPixels;  
        int heightPixels=dm1.heightPixels;  

        Log.i("BookActivity", "..onCreate width="+width+" height ="+height+"dp "
        		+ "width="+DensityUtil.px2dp(mContext, width)+"dp height="+DensityUtil.px2dp(mContext, height));  
		
        // Starts the Baidu update check with its own UI; the callback does nothing when the check
        // completes.
        BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
    
        // Inflated with no parent because it is added to the list as a header view later in this
        // method.
        headerView=getLayoutInflater().inflate(R.layout.book_headview,null);
        frameLayout=(FrameLayout)headerView.findViewById(R.id.frameLayout);

        btSearch = (ImageButton)findViewById(R.id.search_button);
        btCity = (TextView)findViewById(R.id.area_btn);
        btCity.setText(currentCity.getCityname());
		btCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookActivity.this, PickCityActivity.class);
				// Passes the last stored coordinates so the picker can use the current position.
				intent.putExtra("lat", GlobalVal.getLat());
				intent.putExtra("lng", GlobalVal.getLng());
				startActivityForResult(intent, REQUEST_PICK_UP_CITY);
			}
		});
        btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookActivity.this,HospitalSearchActivity.class);
				intent.putExtra("flag", true);
				startActivity(intent);
			}
		});
        title_layout = (RelativeLayout)findViewById(R.id.title_layout);
        ivLogo = (ImageView)findViewById(R.id.iv_logo);
        shadow = findViewById(R.id.shadow);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pullrefresh);
        mAdView = (ImageCycleView)headerView.findViewById(R.id.ad_view);
        
        // A pull reloads the list and the carousel and requests a fresh location, whose callback
        // loads both again.
        PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() { 
        	    @Override
        	    public void onRefresh() {
        	    	    new GetDataTask().execute();
        	    	    new SetAdsAsyncTask().execute();
        	    	    getLocation();
        	    }
        };
        
        mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);

        //设定默认广告图的高度
		Resources r=getResources();
		// The blank banner is decoded only to learn its aspect ratio for the carousel frame
		// height.
		InputStream is=r.openRawResource(R.drawable.banner_blank);
		BitmapDrawable  bmpDraw=new BitmapDrawable(is);
		Bitmap bmp=bmpDraw.getBitmap();
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int tempWidth=bmp.getWidth();
        int tempHeight=bmp.getHeight();
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        // Scales the banner to full screen width at its own ratio; e.g. a 720x300 bitmap on a 1080
        // px wide screen gives 300 * 1.5 = 450 px.
        params.height=(int) (tempHeight*((double)dm.widthPixels/(double)tempWidth));
        frameLayout.setLayoutParams(params);
		
        // Created on the main thread, so a toast sent from a background thread still shows on the
        // UI thread.
        slowNetworkHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 0:
    				Toast.makeText(BookActivity.this, "网络太慢了", Toast.LENGTH_SHORT).show();
    				break;
    			}
    			super.handleMessage(msg);
    		}
    	};
		
		mListView = this.mPullRefreshListView.getRefreshableView();
		
		// isSelectable false keeps the header out of list clicks; list positions still count it,
		// which getItemAtPosition handles.
		mListView.addHeaderView(headerView,null,false);
		
		listItems = new ArrayList<HashMap<String, Object>>();
		//生成适配器
		listItemAdapter = new ExSimpleAdapter(this, listItems, R.layout.hospital_list_item, 
				new String[] {"hospitalImage", "hospitalName", "distance","ratingbar","score","address","treat_layout","treat_img","treat_text","vaccine_layout","vaccine_img","vaccine_text","bath_layout","bath_img","bath_text","dot_layout","hpid","support"}, 
				new int[] { R.id.hospitalImage, R.id.hospitalName, R.id.distance,R.id.ratingbar,R.id.score,R.id.address,R.id.treat_layout,R.id.treat_img,R.id.treat_text,R.id.vaccine_layout,R.id.vaccine_img,R.id.vaccine_text,R.id.bath_layout,R.id.bath_img,R.id.bath_text,R.id.dot_layout});
        // Keys and view ids are paired by index. The row map also keeps "hpid" so onListItemClick
        // can read it.
        mListView.setAdapter(listItemAdapter);
        // The poll starts before the location request so a fix from any source triggers a list
        // load; the ad cache is shown at once and later replaced by the network fetch.
        startFixPoll();
        getLocation();
        loadAdsCache();
		if (HttpUtil.isNetworkAvailable(this)) {
			new SetAdsAsyncTask().execute();
		} else {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}

		// Runs right away with whatever coordinates GlobalVal holds, possibly 0, before a fix
		// arrives.
		new GetDataTask().execute();
		
		// The intro slide runs only on a fresh start, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			startIntroAnimation();
		}
        
		recyclerView = (RecyclerView) findViewById(R.id.icon_grid);
		mIconDataSet = new ArrayList<ArrayMap<String, String>>();
		// Each icon opens the hospital list for its menuId, with the current city and coordinates.
		iconAdapter = new IconAdapter(mIconDataSet, new IconAdapter.IMyIconClickListener() {
			@Override
			public void onItemClicked(View caller, int position) {
				Intent intent = new Intent(BookActivity.this, NewHospitalListActivity.class);
				intent.putExtra("menuId", iconAdapter.getIcon(position).get("menuId"));
				intent.putExtra("city", currentCity);
				intent.putExtra("lat", GlobalVal.getLat());
				intent.putExtra("lng", GlobalVal.getLng());
				startActivity(intent);
				Log.d(TAG, "onItemClicked() called with " + "caller = [" + caller + "], position = [" + position + "]");
			}
		}, this);
		// Four columns per row, which is why a set of four or fewer icons fills one row.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.setAdapter(iconAdapter);
		MarginDecoration decoration = new MarginDecoration(this);
		recyclerView.addItemDecoration(decoration);

		// Online the icons come from the server; otherwise the last cached response is used.
		if(isNetConnected()) {
			new GetIconTask().execute();
		}
		else {
			setIcons();
		}
	}

    /**
     * Reads the comma-joined URL string written by SetAdsAsyncTask. A read failure leaves an empty
     * string, so the carousel gets an empty list.
     */
    private void loadAdsCache() {
		mImageUrl=new ArrayList<String>();
		String urls;
		try {
			urls = new IOUtil(BookActivity.this).getAds();
		} catch (IndexOutOfBoundsException e) {
			urls="";
			Log.d(TAG,"loadAdsCache() IndexOutOfBoundsException called with " + "file format error");
		} catch (IOException e) {
			urls="";
			e.printStackTrace();
			Log.d(TAG,"loadAdsCache() IOException called with " + "file may not exist error");
		}
		// Empty pieces are dropped; e.g. ",a,b" splits into "", "a", "b" and only a and b are
		// kept.
		String [] adsCache = urls.split(",");
		for (int i = 0; i < adsCache.length; i++) {
			if(!adsCache[i].equals("")) {
				mImageUrl.add(adsCache[i]);
			}
		}
        mAdView.setImageResources(mImageUrl, doNothingmAdCycleViewListener);
	}

	/**
	 * Joins exactly nine entries with commas; parts needs at least nine elements or indexing
	 * fails.
	 */
	private String toStr(String[] parts){
    	String res=parts[0];
    	for(int i=1;i<9;i++){
    		res=res+","+parts[i];
    	}
    	return res;
    }
    /**
     * Puts a comma before every entry, e.g. [a, b] gives ",a,b"; loadAdsCache drops the empty
     * first piece.
     */
    private String toStr(List<String> parts){
    	String res="";
    	for(String str:parts){
    		res=res+","+str;
    	}
    	return res;
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition maps the raw position past the header to the row map built in
		// GetDataTask.
		HashMap<String, Object> map=(HashMap<String, Object>)l.getItemAtPosition(position);
		Intent intent =new Intent(BookActivity.this, HospitalDetailActivity.class);
		intent.putExtra("hpid", map.get("hpid").toString());
		intent.putExtra("hpname",map.get("hospitalName").toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
	}
	
	/**
	 * First run after 1 s, then every 1,000,000 ms; each run posts message 1 to mHandler.
	 */
	public void timerTask(){
		if(null!=timer){
			timer.cancel();
		}
		timer=new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 1*1000, 1000*1000);
	}
	
	/**
	 * Polls every 500 ms from now. A latitude or longitude of exactly 0 is read as "no fix yet",
	 * and fixHandler loads the list and cancels this timer.
	 */
	private void startFixPoll(){
		// Cancels any earlier poll so only one timer runs.
		if(null!=fixPollTimer){
			fixPollTimer.cancel();
		}
		fixPollTimer=new Timer();
		fixPollTimer.schedule(new TimerTask() {
			public void run() {
				if(GlobalVal.getLat()!=0&&GlobalVal.getLng()!=0){
					fixHandler.sendEmptyMessage(1);
				}
			}
		}, 0,500);
	}
	
	/**
	 * The proxy is recreated on each call, and onLocationChanged destroys it after a good fix, so
	 * each call gives at most one fix.
	 */
	private void getLocation(){
        mLocationManagerProxy=LocationManagerProxy.getInstance(this);
        // Network-based ("lbs") updates with 1000 ms and 10 m as the interval and distance
        // arguments; GPS is switched off next.
        mLocationManagerProxy.requestLocationData("lbs", 1000, 10, this);
        mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.i(TAG, "onLocationChanged");
		// An error code of 0 marks a valid fix; anything else is ignored and the request stays
		// active.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Log.i(TAG, "onLocationChanged");
			GlobalVal.setLat(amapLocation.getLatitude()); // 获取纬度
			GlobalVal.setLng(amapLocation.getLongitude()); // 获取经度
			// Stops updates after the first good fix, then reloads the list and the carousel with
			// the new coordinates.
			mLocationManagerProxy.destroy();
	    	new GetDataTask().execute();
	    	new SetAdsAsyncTask().execute();
		}
	}
	
	
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
		}

	}

	/**
	 * The AMap listener also carries the platform location callbacks, so these must exist even
	 * though they do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Fetches nearby hospitals for the stored coordinates and current city, then converts each one
	 * into a row map for the list adapter.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Hospital>> {
		
		@Override
		protected List<Hospital> doInBackground(Void... params) {
			List<Hospital> hospitalList =  null;
			try {
				// Any failure is logged and yields null, which onPostExecute treats as no change.
				hospitalList = bs.getBfHospitalList(GlobalVal.getLng(), GlobalVal.getLat(), "1", currentCity.getCityname(), currentCity.getProvincename());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hospitalList;
		}


		@Override
		protected void onPostExecute(List<Hospital> hospitalList) {
			// On null the old rows stay; only a successful result clears and refills listItems.
			if(hospitalList != null){
				listItems.clear();
				for(Hospital hospital:hospitalList){
					HashMap<String, Object> map=new HashMap<String, Object>();
					// An empty picture path gets the bundled placeholder; otherwise the path
					// becomes a full upload URL.
					if(hospital.getMainpic().equals("")){
						map.put("hospitalImage",R.drawable.no_img);
					}else{
						map.put("hospitalImage", BookService.basicURL+"/upload"+hospital.getMainpic());
					}
					map.put("discountImage", hospital.getDiscount());
					map.put("hospitalName", hospital.getHpname());
					
					// Each flag is 1 when its offer text is non-null and non-empty.
					int treat_flag=0;
					int vaccine_flag=0;
					int bath_flag=0;
					
					if(hospital.getTreat_con()!= null&&!hospital.getTreat_con().equals("")){
						treat_flag=1;
					}
					if(hospital.getVaccine_con()!= null&&!hospital.getVaccine_con().equals("")){
						vaccine_flag=1;
					}
					if(hospital.getBath_con()!= null&&!hospital.getBath_con().equals("")){
						bath_flag=1;
					}
					
					// The row of offer dots shows only when at least one of the three offers
					// exists.
					if(treat_flag==0&&vaccine_flag==0&&bath_flag==0){
						map.put("dot_layout", 0);
					}else{
						map.put("dot_layout", 1);
					}
					
					if(treat_flag==1){
						map.put("treat_layout", 1);
						map.put("treat_img", R.drawable.discount_yellow);
						map.put("treat_text", "看病问诊 "+hospital.getTreat_con());
					}else{
						map.put("treat_layout", 0);
						map.put("treat_img", R.drawable.discount_yellow);
						map.put("treat_text", "");
					}
					if(vaccine_flag==1){
						map.put("vaccine_layout", 1);
						map.put("vaccine_img", R.drawable.discount_yellow);
						map.put("vaccine_text", "驱虫疫苗 "+hospital.getVaccine_con());
					}else{
						map.put("vaccine_layout", 0);
						map.put("vaccine_img", R.drawable.discount_yellow);
						map.put("vaccine_text", "");
					}
					if(bath_flag==1){
						map.put("bath_layout", 1);
						map.put("bath_img", R.drawable.discount_yellow);
						map.put("bath_text", "美容洗澡 "+hospital.getBath_con());
					}else{
						map.put("bath_layout", 0);
						map.put("bath_img", R.drawable.discount_yellow);
						map.put("bath_text", "");
					}
					map.put("ratingbar", hospital.getScore());
					map.put("score", hospital.getScore()+"分");
					map.put("address", hospital.getAddress());
					// Over 1000 shows km with one decimal, e.g. 1534 gives "1.5km"; 1000 or less
					// stays in meters, e.g. 1000 gives "1000m"; over 1,000,000 divides by a
					// million with a "kkm" suffix, e.g. 2,500,000 gives "2.5kkm".
					map.put("distance", hospital.getDistance()>1000?(hospital.getDistance()>1000000?new DecimalFormat("#.0").format(hospital.getDistance()/1000000.0)+"kkm":new DecimalFormat("#.0").format(hospital.getDistance()/1000.0)+"km"):hospital.getDistance()+"m");
					map.put("hpid", hospital.getHpid());
		        	listItems.add(map);
				}
			}
	  		//通知listview更新
			if(hospitalList != null){
            	listItemAdapter.notifyDataSetChanged();
	  		}
	  		// Ends the pull animation even after a failed fetch, so the spinner never hangs.
	  		mPullRefreshListView.onRefreshComplete();
			
		}
	}

	/**
	 * Loads the carousel entries, turns their picture paths into full URLs, shows them, and saves
	 * the URL list for loadAdsCache.
	 */
	private class SetAdsAsyncTask extends AsyncTask<Object, List<Map.Entry<String, Object>>, List<Map.Entry<String, Object>>> {

		@Override
		protected List<Map.Entry<String, Object>> doInBackground(Object... params) {
			List<Map.Entry<String, Object>> adsAndHospitals = null;
			try {
				adsAndHospitals = bs.getAdsAndHospital();
			} catch (Exception e) {
				// Only a connect timeout tells the user. slowNetworkHandler shows the toast on the main
				// thread, and other errors are just logged.
				if (e instanceof ConnectTimeoutException) {
					// sendEmptyMessage can be called from any thread; the handler still shows the
					// toast on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							slowNetworkHandler.sendEmptyMessage(0);
						}
					}).start();
				}
				e.printStackTrace();
			}
			return adsAndHospitals;
		}

		@Override
		protected void onPostExecute(List<Map.Entry<String, Object>> adsAndHospitals) {
			if(adsAndHospitals != null){
	            mFetchedImageUrl=new ArrayList<String>();
	        	// Stored before the images are swapped in so a click on the new images finds
	        	// matching data.
	        	adsAndHospitalsData = adsAndHospitals;
				for(int i=0;i<adsAndHospitals.size();i++){
					Map.Entry<String, Object> temp =adsAndHospitals.get(i);
					// The full URL is written back into the entity itself, so a later read of
					// getMainpic returns the complete URL.
					if(temp.getKey().equals("hospital")){
						((Hospital)temp.getValue()).setMainpic(BookService.basicURL+"/upload"+((Hospital)temp.getValue()).getMainpic());
		        		mFetchedImageUrl.add(((Hospital)temp.getValue()).getMainpic());
					}else if(temp.getKey().equals("advertisement")) {
						((Advertisement)temp.getValue()).setMainpic(BookService.basicURL + "/upload" + ((Advertisement) temp.getValue()).getMainpic());
						mFetchedImageUrl.add(((Advertisement) temp.getValue()).getMainpic());
					}
		        	change_flag=true;
				}
				// From here clicks open hospital or ad details through mAdCycleViewListener.
				mAdView.setImageResources(mFetchedImageUrl, mAdCycleViewListener);
				try {
					// A failed save is only logged; the carousel already shows the fetched images.
					new IOUtil(BookActivity.this).saveAds(toStr(mFetchedImageUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected class ClickBook implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The carousel cycle runs only while the screen is in the foreground; onPause and
		// onDestroy pause it.
		mAdView.startImageCycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen also starts another list load.
		new GetDataTask().execute();
		mAdView.pushImageCycle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The carousel cycle is paused before the timer and the location updates are released.
		mAdView.pushImageCycle();
		// The fix poll and the location updates end with the screen.
		fixPollTimer.cancel();
		mLocationManagerProxy.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and keeps the current city.
		if(requestCode == REQUEST_PICK_UP_CITY && resultCode == RESULT_OK){
			// The picker must put a Serializable Area under "city"; the list then reloads for that
			// city.
			currentCity = (Area) data.getSerializableExtra("city");
			btCity.setText(currentCity.getCityname());
			new GetDataTask().execute();
		}
	}

	private void startIntroAnimation() {
	    // Each bar starts 40 dp above its place and slides down in a chain: title and shadow after
	    // 300 ms, logo after 450 ms, search after 600 ms.
	    int actionbarsize = Utils.dpToPx(40);
	    title_layout.setTranslationY(-actionbarsize);
		ivLogo.setTranslationY(-actionbarsize);
		btSearch.setTranslationY(-actionbarsize);
		shadow.setTranslationY(-actionbarsize);

	    title_layout.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR)
				.setStartDelay(300);
	    shadow.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR)
				.setStartDelay(300);
		ivLogo.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR)
				.setStartDelay(300 + 150);
		btSearch.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR)
				.setStartDelay(300 + 300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		}).start();


		// The header starts a full screen height below and slows to rest over 1.5 s.
		headerView.setTranslationY(Utils.getScreenHeight(mContext));
		headerView.animate()
				.translationY(0)
				.setInterpolator(new DecelerateInterpolator(3.f))
				.setStartDelay(300)
				.setDuration(1500)
				.start();
	}

	/**
	 * Rebuilds the icon grid from the ACache copy saved by GetIconTask; with no cached text the
	 * grid stays empty.
	 */
	private void setIcons() {
		List<ArrayMap<String, String>> icons = new ArrayList<ArrayMap<String, String>>();
		String result;
		// The same key GetIconTask writes, so both read one JSON shape with a "data" array.
		result = mAcache.getAsString("BookActivityIcons");
		if (!TextUtils.isEmpty(result)) {
			JsonElement jsonElement = new JsonParser().parse(result);
			JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				ArrayMap<String, String> icon = new ArrayMap<String, String>();
				// Each entry needs "pic", "sid" and "label"; a missing one makes get() return null
				// and getAsString fail.
				icon.put("icon", BookService.basicURL + "/upload/" + jsonArray.get(i).getAsJsonObject().get("pic").getAsString());
				icon.put("menuId", jsonArray.get(i).getAsJsonObject().get("sid").getAsString());
				icon.put("label", jsonArray.get(i).getAsJsonObject().get("label").getAsString());
				icons.add(icon);
			}
			// With four or fewer icons only one row is filled, so the grid is given half the
			// height of its layout, since this runs in onCreate before the grid is laid out.
			if(icons.size() <= 4) {
				int originalHeight = recyclerView.getLayoutParams().height;
				int halfHeight = originalHeight / 2 ;
				recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, halfHeight));
			}
			mIconDataSet.addAll(icons);
			Log.d(TAG, "getIconList()" + icons.size());
			iconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Downloads the icon list, parses it into maps, caches the raw text on success, and adds the
	 * icons to the grid.
	 */
	private class GetIconTask extends AsyncTask<Void, Void, List<ArrayMap<String, String>>> {
		@Override
		protected List<ArrayMap<String, String>> doInBackground(Void... params) {
			List<ArrayMap<String, String>> icons = new ArrayList<ArrayMap<String, String>>();
			String result;
			try {
				// A failure at any step lands in the catch; icons parsed before it stay in the
				// returned list.
				result = bs.getIconList();
				JsonElement jsonElement = new JsonParser().parse(result);
				JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("data");
				for (int i = 0; i < jsonArray.size(); i++) {
					ArrayMap<String, String> icon = new ArrayMap<String, String>();
					icon.put("icon", BookService.basicURL + "/upload/" + jsonArray.get(i).getAsJsonObject().get("pic").getAsString());
					icon.put("menuId", jsonArray.get(i).getAsJsonObject().get("sid").getAsString());
					icon.put("label", jsonArray.get(i).getAsJsonObject().get("label").getAsString());
					icons.add(icon);
				}
				// The raw response is cached once it parsed, so setIcons can rebuild the grid
				// offline with the same keys.
				mAcache.put("BookActivityIcons", result);
				Log.d(TAG, "getIconList()" + icons.size());
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("qqq", "e =====" + e);
			}
			// Never null, so onPostExecute can read size() without a check; after a failure it may
			// be empty.
			return icons;
		}


		@Override
		protected void onPostExecute(List<ArrayMap<String, String>> icons) {
			super.onPostExecute(icons);
			// Uses the grid's measured height here, since by now it has been laid out; e.g. 400 px
			// becomes 200 px.
			if(icons.size() <= 4) {
				int originalHeight = recyclerView.getHeight();
				int halfHeight = originalHeight / 2 ;
				recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, halfHeight));
			}
			mIconDataSet.addAll(icons);
			iconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true as soon as the system reports an active network, without asking whether it is
	 * connected.
	 */
	private boolean isNetConnected(){

		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null != cm){
			NetworkInfo infos = cm.getActiveNetworkInfo();
			if(null != infos)
				return true;
		}

		return false;
	}

}
