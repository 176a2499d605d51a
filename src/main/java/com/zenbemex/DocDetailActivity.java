/*
 * Shows a hospital's illustrated details in a WebView, fetched by hpid on a background task. The
 * "service" extra picks the content. "2" shows the bath document and hides the vaccine and deworm
 * buttons. "1" shows the vaccine or deworm document and hides the title. The vaccine field records
 * which of those two documents the next load fetches; each load flips it, and ClickChange only
 * starts a load when the pressed button matches that value.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenbemex.entity.Hospital;
import com.zenbemex.service.BookService;
import com.umeng.analytics.MobclickAgent;

/**
 * 医院信息页
 *
 */

public class DocDetailActivity extends Activity {
	
	/*********************************组件**************************************/
	private Context mContext;
	private WebView doc_web;
	private Button back;
	private Button btn_vaccine;
	private Button btn_deworm;
	private TextView title;
	
	/*********************************服务**************************************/
	private BookService bs = new BookService();
	
	/*********************************变量**************************************/
	private String hpid;
	private String service;
	/**
	 * Below 3 means the next load fetches the vaccine document, 3 or above the deworm document.
	 * The extra defaults to 0, the vaccine side.
	 */
	private int vaccine;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_detail);
		mContext = this;
		
		Intent intent = getIntent();
		hpid = intent.getStringExtra("hpid");
		service = intent.getStringExtra("service");
		vaccine = intent.getIntExtra("vaccine", 0);
		
		back = (Button)findViewById(R.id.back);
		btn_vaccine = (Button)findViewById(R.id.vaccine);
		btn_deworm = (Button)findViewById(R.id.deworm);
		title = (TextView)findViewById(R.id.title);
		doc_web = (WebView)findViewById(R.id.doc_web);
		
		//WebView属性设置
		WebSettings webSettings = doc_web.getSettings();                                                                         
		// Together with the wide viewport, this makes the page zoom out to fit its content width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列布局
		// This is only a default; the loads below pass utf-8 explicitly.
		webSettings.setDefaultTextEncodingName("GBK");
		
		if(service.equals("2")){ //洗护服务
			btn_vaccine.setVisibility(View.GONE);
			btn_deworm.setVisibility(View.GONE);
		}else if(service.equals("1")){ //医疗服务
			title.setVisibility(View.GONE);
		}
		
		//加载数据
		if(vaccine >= 3){ //驱虫部分
			btn_vaccine.setBackgroundResource(R.drawable.comprehensive2);
			btn_deworm.setBackgroundResource(R.drawable.distance1);
			new GetDataTask().execute();
		}else{
			new GetDataTask().execute();
		}
		
		back.setOnClickListener(new ClickBack());
		btn_vaccine.setOnClickListener(new ClickChange());
		btn_deworm.setOnClickListener(new ClickChange());
	}
	
	/******************************************线程获取数据******************************************/
	private class GetDataTask extends AsyncTask<Void, Void, Hospital> {

		@Override
		protected Hospital doInBackground(Void... params) {
			Hospital hospital = null;
			try{
				hospital = bs.getHospitalDoc(hpid);
			}catch(Exception e){
				e.printStackTrace();
			}
			return hospital;
		}

		@Override
		protected void onPostExecute(Hospital hospital) {
			String doc = null;
			// A failed fetch returns null, and the page is left as it was.
			if(hospital != null){
				if(service.equals("2")){ //洗护部分
					doc = hospital.getBath_doc();
				}else if(service.equals("1")){
					if(vaccine < 3){ //疫苗
						doc = hospital.getVaccine_doc();
						// After vaccine is shown, 3 makes the next load fetch deworm; after
						// deworm, 2 points back to vaccine. Example: starting from 0, vaccine
						// shows and the value becomes 3, then pressing deworm (3 >= 3) loads
						// deworm and sets 2.
						vaccine = 3;
					}else{ //驱虫
						doc = hospital.getDeworm_doc();
						vaccine = 2;
					}
				}
				
				// For service values other than "1" or "2", doc stays null and the placeholder
				// text is shown.
				if(doc != null && !doc.equals("")){
					String result = "<html> <meta name='viewport' content='width=device-width, initial-scale=1.0' /> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>  <style type='text/css'>body{margin:0;padding:0;}</style><body>"+doc+"</body></html>";
					// The base URL lets relative paths inside the fetched HTML resolve against the
					// service address.
					doc_web.loadDataWithBaseURL(BookService.basicURL, result, "text/html", "utf-8", null);
				}else{
					doc_web.loadDataWithBaseURL(BookService.basicURL, "暂无图文详情", "text/html", "utf-8", null);
				}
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
	/**
	 * 切换疫苗和驱虫显示
	 */
	@SuppressLint("ResourceAsColor")
	protected class ClickChange implements View.OnClickListener		
	{
		
		@Override
		public void onClick(View v) {
			// Pressing the button for the document already on screen does nothing, since the value
			// then points at the other document.
			if(v.getId() == R.id.vaccine && vaccine < 3){
				btn_vaccine.setBackgroundResource(R.drawable.distance2);
				btn_vaccine.setTextColor(Color.parseColor("#FF9104"));
				btn_deworm.setBackgroundResource(R.drawable.comprehensive1);
				btn_deworm.setTextColor(Color.parseColor("#FF9104"));
				new GetDataTask().execute();
			}else if(v.getId() == R.id.deworm && vaccine >= 3){
				btn_vaccine.setBackgroundResource(R.drawable.comprehensive2);
				btn_vaccine.setTextColor(Color.parseColor("#FF9104"));
				btn_deworm.setBackgroundResource(R.drawable.distance1);
				btn_deworm.setTextColor(Color.parseColor("#FF9104"));
				new GetDataTask().execute();
			}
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
