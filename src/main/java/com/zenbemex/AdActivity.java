/*
 * Shows one advertisement whose id arrives in the "adid" extra. onCreate configures the WebView
 * and starts GetDataTask, which fetches the ad through BookService on a background thread. Back on
 * the UI thread, the task puts the ad name in the title and the ad's HTML in the WebView. If the
 * fetch fails or returns null, the page stays blank with its default title.
 */
package com.zenbemex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenbemex.entity.Advertisement;
import com.zenbemex.service.BookService;
import com.umeng.analytics.MobclickAgent;

/**
 * 广告界面 联网获取数据
 *
 */
public class AdActivity extends BaseActivity {
	private String TAG = "AdActivity";

	private Button back;// 后退按钮
	private Context mContext;
	private WebView mWebView;// 显示广告
	private TextView title;
	private String adid;
	private BookService bs = new BookService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad);

		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// May be null when the starter omits the extra; it is passed to BookService.getAd
		// unchanged.
		adid = getIntent().getStringExtra("adid");

		mWebView = (WebView) findViewById(R.id.ad_wv);
		WebSettings webSettings = mWebView.getSettings();
		// 不要无限放大图片
		webSettings.setLoadWithOverviewMode(true);
		// A wide viewport with overview mode fits the page to the screen width, and SINGLE_COLUMN
		// reflows the content into one column.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// GBK is only the fallback; the page built in onPostExecute declares UTF-8, and
		// loadDataWithBaseURL passes "utf-8".
		webSettings.setDefaultTextEncodingName("GBK");

		// 联网获取数据
		new GetDataTask().execute();
	}
	/**
	 * 后退
	 *
	 */
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_wallet, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean toReturn = true;
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate arrives with this id and closes the screen.
			case android.R.id.home:
				finish();
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
				break;
		}
		return toReturn;
	}

	private class GetDataTask extends AsyncTask<Void, Void, Advertisement> {

		@Override
		protected Advertisement doInBackground(Void... params) {
			Advertisement ad = null;
			try {
				ad = bs.getAd(adid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ad;
		}

		@Override
		protected void onPostExecute(Advertisement ad) {
			if (ad != null) {
				getSupportActionBar().setTitle(ad.getAdname());
				setTitle(ad.getAdname());
				// Wraps the ad's HTML fragment in a page with a device-width viewport and zero
				// body margin, so the content fills the WebView edge to edge.
				String data = "<html> <meta name='viewport' content='width=device-width, initial-scale=1.0' /> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>  <style type='text/css'>body{margin:0;padding:0;}</style><body>"
						+ ad.getContent() + "</body></html>";
				Log.i(TAG, "onPostExecute content" + ad.getContent());
				// Relative links and images inside the content resolve against
				// BookService.basicURL.
				mWebView.loadDataWithBaseURL(BookService.basicURL, data, "text/html", "utf-8", null);
			}
		}

	}
}
