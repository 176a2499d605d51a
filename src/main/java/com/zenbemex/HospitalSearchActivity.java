/*
 * Lets the user type or pick a hospital search keyword while showing matching past searches. The
 * history is one comma-separated string read and written through IOUtil. setData filters it into
 * the list on each keystroke, and changeHistory moves the chosen keyword to the front before a
 * search leaves the screen. A keyboard search and a tap on a history row end the same way: if the
 * launching intent carried a true "flag" extra, HospitalListActivity is started with the keyword
 * as "result" and "search_flag" set; otherwise the keyword goes back to the caller with RESULT_OK.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbemex.util.EditTextWithDel;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.IOUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HospitalSearchActivity extends Activity{

	private Button cancel;
	private Button clearHistory;
	private EditTextWithDel editView;
	private LinearLayout layout ;
	private ListView mListView;
	/**
	 * One map per shown history entry, each holding only the "company" key that ExSimpleAdapter
	 * binds to R.id.company.
	 */
	private ArrayList<HashMap<String, Object>> listItems;

	private ExSimpleAdapter listItemAdapter;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_search);
		mContext = this;
		layout=(LinearLayout) findViewById(R.id.layout);
		cancel=(Button) findViewById(R.id.cancel);	
		editView=(EditTextWithDel) findViewById(R.id.edit_view);
		clearHistory=(Button) findViewById(R.id.clear_history);
		mListView = (ListView) findViewById(R.id.listview);
		listItems = new ArrayList<HashMap<String, Object>>();
		listItemAdapter = new ExSimpleAdapter(this,listItems, 
				R.layout.search_history_item,             
				new String[] {"company"},      
				new int[] {R.id.company}   
				);
		mListView.setAdapter(listItemAdapter);
		// An empty keyword matches every entry, so the full history is shown on open.
		setData("");
		
		// Asks for the soft keyboard to be shown when the screen opens, so typing can start at
		// once.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  

		// A tap on the background layout hides the keyboard without leaving the screen.
		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		});
		
		cancel.setOnClickListener(new ClickCancel());
		clearHistory.setOnClickListener(new ClickClearHistory());
		editView.setOnEditorActionListener(new ClickSearch());
		editView.addTextChangedListener(new TextChange());
		mListView.setOnItemClickListener(new ClickItem());
	}
	
	 /**
	  * Rebuilds the list from the saved history, keeping entries that contain the keyword. With
	  * history "ab,cd" and keyword "b", only "ab" is shown. It then resizes the list to fit.
	  */
	 public void setData(String keyword){
	    	listItems.clear();
	    	//给历史记录分割
	    	String[] historyList = new String[0];
			try {
				// A read failure leaves historyList empty, so the list is simply cleared.
				historyList = new IOUtil(this).getSearchHistory().split(",");
			} catch (IOException e) {
				e.printStackTrace();
			}
			//匹配历史记录
			if (historyList.length != 1 || !historyList[0].equals("")){
			for (int i = 0; i < historyList.length; i++) {
				if (historyList[i].contains(keyword)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("company", historyList[i]);
					listItems.add(map);
				}
			}
			}
			listItemAdapter.notifyDataSetChanged();
			setHeight();
	    }
	 
	 /**
	  * Rewrites the history with the keyword first and any earlier copies removed. With history
	  * "a,b,c" and keyword "b", it saves "b,a,c,". A repeated search therefore moves to the top
	  * instead of being listed twice.
	  */
	 public void changeHistory(String keyword){
	    	String[] historyList = new String[0];
	    	String history = "";
			try {
				historyList = new IOUtil(this).getSearchHistory().split(",");
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < historyList.length; i++) {
				if (!historyList[i].equals(keyword)) {	
					history = history + historyList[i] + ",";
				}
			}
			// The trailing comma is harmless because split drops trailing empty strings. From an
			// empty history, "b" is saved as "b,," and reads back as ["b"]. An empty keyword is
			// not kept.
			if (!keyword.equals("")) {
				history = keyword + "," + history;
			}
			try {
				new IOUtil(this).saveSearchHistory(history);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	 /**
	  * 动态设置listview高度为wrap_content
	  */
	    public void setHeight(){
	    	// Sizes the list to the sum of its rows, so it does not scroll on its own. Three rows
	    	// measured at 40 px give 3 * (40 + 1) = 123 px.
	    	int totalHeight = 0;
	    	int adaptCount = listItemAdapter.getCount();
	    	for (int i = 0; i < adaptCount; i++) {
	    	View temp = listItemAdapter.getView(i, null, mListView);
	    	// Measures with unspecified size in both directions, so each row reports its natural
	    	// height.
	    	temp.measure(0, 0);
	    	// One extra pixel is added per row on top of its measured height.
	    	int extraHeight = 1;
	    	totalHeight += temp.getMeasuredHeight()+extraHeight;
	    	}
	    	ViewGroup.LayoutParams params = mListView.getLayoutParams();
	    	params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    	params.height = totalHeight;
	    	mListView.setLayoutParams(params);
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
	protected class ClickCancel implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			finish();
		}
		
	}
	
	protected class ClickClearHistory implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			try {
				// Saving an empty string wipes the history, and setData then shows an empty list.
				new IOUtil(HospitalSearchActivity.this).saveSearchHistory("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			setData("");
		}
		
	}
	
	protected class ClickSearch implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
			// Only the search action is reported as handled; other editor actions get the default
			// handling.
			boolean handled = false;
			Log.i("AXX","onEditorAction");
			//点击搜索
			if (actionId == EditorInfo.IME_ACTION_SEARCH){
				// The keyword is recorded in the history before the screen closes, whichever way
				// it closes.
				changeHistory(editView.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				// The "flag" extra picks the exit: true opens the hospital list with the keyword,
				// false sends the keyword back to the activity that started this one for a result.
				if(getIntent().getBooleanExtra("flag", false)){
					Log.i("HospitalSearchActivity","来自BookAcitivity");
					Intent intent = new Intent(HospitalSearchActivity.this,HospitalListActivity.class);
					intent.putExtra("search_flag",true);
					intent.putExtra("result", editView.getText().toString());
					HospitalSearchActivity.this.startActivity(intent);
					finish();
				}else{
					Log.i("HospitalSearchActivity","来自BookListActivity");
					Intent intent=new Intent();
					intent.putExtra("result", editView.getText().toString());
					intent.putExtra("search_flag", true);
					Log.i("HospitalSearchActivity","result keyword"+intent.getStringExtra("result"));
					HospitalSearchActivity.this.setResult(RESULT_OK,intent);
					Log.i("XXX","down");
					finish();
				}
			
				Log.i("AXX","KIME_ACTION_SEARCH");
				handled = true;
			}
			else{
				Log.i("AXX","KEYCODE_ENTER");
			}
			return handled;
		}
		
	}
	
	protected class TextChange implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change refilters the history against the whole current text, not just the
			// changed characters.
			setData(editView.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	protected class ClickItem implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Reads the tapped row's "company" value and records it in the history, so the chosen
			// entry moves to the front as if it had been typed.
			changeHistory((String) ((HashMap) mListView.getItemAtPosition(position)).get("company"));
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			// Same two exits as a keyboard search, with the tapped entry as "result" instead of
			// the typed text.
			if(getIntent().getBooleanExtra("flag", false)){
				Log.i("HospitalSearchActivity","来自BookAcitivity");
				Intent intent = new Intent(HospitalSearchActivity.this,HospitalListActivity.class);
				intent.putExtra("result", (String) ((HashMap) mListView.getItemAtPosition(position)).get("company"));
				intent.putExtra("search_flag",true);
				HospitalSearchActivity.this.startActivity(intent);
				finish();
			}else{
				Log.i("HospitalSearchActivity","来自BookListActivity");
				Intent intent=new Intent();
				intent.putExtra("result", (String) ((HashMap) mListView.getItemAtPosition(position)).get("company"));
				intent.putExtra("search_flag", true);
				HospitalSearchActivity.this.setResult(RESULT_OK,intent);
				finish();
				
			}
		}
		
	}
	
}
