/*
 * Collects a free-text suggestion and sends it, with the current user id, through BookService on a
 * background task. The screen closes only when the server reports success. The keyboard is
 * requested when the screen opens and hidden when the user taps the surrounding layout.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;

public class SuggestionActivity extends Activity {
	private Button submit, cancel;
	private EditText edit_view;
	private BookService bs = new BookService();
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		layout = (LinearLayout)findViewById(R.id.layout);
		cancel = (Button) findViewById(R.id.cancel);
		submit = (Button) findViewById(R.id.submit);
		edit_view = (EditText) findViewById(R.id.edit_view);
		cancel.setOnClickListener(new ClickBack());
		submit.setOnClickListener(new ClickSubmit());

		// Asks for the soft keyboard to be shown as soon as the window gains focus, so the user
		// can type straight away.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		layout.setOnClickListener(new View.OnClickListener() {  

            public void onClick(View v) {  

                // Hides the keyboard using the window token of whichever view currently has focus;
                // HIDE_NOT_ALWAYS leaves it up if the user opened it explicitly.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   //这里面的两个参数分别是hideSoftInputFromWindow(IBinder windowToken, int flags)  
                  

            }  
        });  
	}

	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	protected class ClickSubmit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only a completely empty text is refused; a text made only of spaces passes and is
			// sent.
			if(edit_view.getText().toString().equals(""))
			{
				Toast.makeText(SuggestionActivity.this, "请先写点意见哦", Toast.LENGTH_SHORT).show();
			}else {
				new GetDataTask().execute();
			}
			
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				s = bs.saveSuggestion(GlobalVal.getUserid(SuggestionActivity.this),edit_view.getText().toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				// Success is an exact match on one JSON string. Any other reply, like the null
				// from a thrown request, shows the failure toast and keeps the text for another
				// try.
				if(strResult.equals("{\"result\":true,\"message\":\"fbSuccess\"}"))
				{
					Toast.makeText(SuggestionActivity.this, "提交成功，谢谢你的反馈", Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(SuggestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(SuggestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
