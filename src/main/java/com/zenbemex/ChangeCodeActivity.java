/*
 * Sets a new password for the signed-in account. ClickSubmit requires both fields to be filled and
 * equal, and only then does GetSubmitTask send the change request in the background and report
 * success or failure with a toast. The phone number comes from the app's private preferences and
 * the old password from GlobalVal. newPassword is written on the UI thread and read by the task.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;

public class ChangeCodeActivity extends Activity {
	private Context mContext;
	private Button back;
	private EditText etNewCode;
	private EditText etConfirmCode;
	private Button btnSubmit;
	private BookService bs = new BookService();
	private String newPassword;
	private String TAG = "ChangeCodeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_code);

		mContext = this;

		etNewCode = (EditText) findViewById(R.id.new_code);
		etConfirmCode = (EditText) findViewById(R.id.confirm_code);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		back = (Button) findViewById(R.id.back);
		btnSubmit.setOnClickListener(new ClickSubmit());
		back.setOnClickListener(new ClickBack());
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
			Log.d(TAG, "onClick() called with " + "v = [" + v + "]");
			// Captured before validation; the task runs only when both fields match, so by then it
			// holds the confirmed value.
			newPassword = etNewCode.getText().toString();
			if (etNewCode.getText().toString().equals("")
					|| etConfirmCode.getText().toString().equals("")) {
				Toast.makeText(mContext, "两次输入不能为空", Toast.LENGTH_SHORT).show();
			} else if (!etNewCode.getText().toString()
					.equals(etConfirmCode.getText().toString())) {
				Toast.makeText(mContext, "两次输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				new GetSubmitTask().execute();
			}
		}
	}

	private class GetSubmitTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			try {
				// Reads the stored phone number, which is null when none is saved, and sends it
				// with the current password and the new one.
				SharedPreferences sharedPref = mContext.getSharedPreferences(
						getString(R.string.preference_file_key),
						Context.MODE_PRIVATE);
				String phone = sharedPref
						.getString(getString(R.string.phone), null);
				strResult = bs.changePassword(phone, GlobalVal.getPwd(),
						newPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			super.onPostExecute(strResult);
			// A null result (request threw) shows the failure and leaves the screen open.
			if (strResult != null) {
				// Success means the raw response text contains "result":true. Only then does the
				// screen close; any other reply keeps it open so the user can try again.
				if (strResult.contains("\"result\":true")) {
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
