/*
 * Login screen that signs a user in with an 11-digit phone number and a password. ClickSubmit
 * checks both fields, then GetSubmitTask calls BookService.saveLogin off the UI thread and handles
 * the raw reply string in onPostExecute. Two exact failure replies show toasts. Any other reply is
 * cut apart with string splits to get a user id and a binding value, which are stored through
 * GlobalVal and IOUtil before ChooseInfoActivity opens and this screen finishes. The register and
 * forgot-password buttons share one listener that opens RegisterActivity, and touch dispatch hides
 * the keyboard when a tap lands outside the focused EditText.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ActivityManage;
import com.zenbemex.util.IOUtil;

import java.io.IOException;

public class LoginActivity extends Activity {
	private Button btn_submit, back, register, forget_password;
	private EditText user_name_et, password_et;
	/**
	 * Holds this activity so IOUtil can be built inside onPostExecute.
	 */
	private Context context;
	private BookService bs = new BookService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		ActivityManage.getInstance().addActivity(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		back = (Button) findViewById(R.id.back);
		register = (Button) findViewById(R.id.register);
		forget_password = (Button) findViewById(R.id.forget_password);
		user_name_et = (EditText) findViewById(R.id.user_name_et);
		password_et = (EditText) findViewById(R.id.password_et);

		// 限制手机号输入不超过11位
		user_name_et.addTextChangedListener(new TextWatcher() {
			// onTextChanged stores the latest text here, and afterTextChanged reads it once the
			// edit has been applied.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = user_name_et.getSelectionStart();
				selectionEnd = user_name_et.getSelectionEnd();
				// When the text passes 11 characters, the character just before the cursor is
				// removed. For example, typing a 12th digit at the end gives selectionStart 12, so
				// [11,12) is deleted. setText re-enters this watcher, but the text is now 11 long,
				// so the branch is not taken again.
				if (temp.length() > 11) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					user_name_et.setText(s);
					user_name_et.setSelection(tempSelection);
				}
			}
		});

		back.setOnClickListener(new ClickBack());
		register.setOnClickListener(new ClickRegister());
		// Both buttons use one listener class, which tells them apart by view id.
		forget_password.setOnClickListener(new ClickRegister());
		btn_submit.setOnClickListener(new ClickSubmit());
	}

	/**
	 * 登录提交
	 */
	private class GetSubmitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when saveLogin throws, and onPostExecute treats null the same as a
			// network failure.
			String strResult = null;
			try {
				strResult = bs.saveLogin(user_name_et.getText().toString(),
						password_et.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {

			if (strResult != null) {
				// Failure is detected by exact string equality, so any other reply text, even with
				// different spacing, reaches the success branches.
				if (strResult
						.equals("{\"result\":false,\"message\":\"loing faliure！\"}")) {
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				} else if (strResult
						.equals("{\"result\":false,\"message\":\"user has logged!\"}")) {
					Toast.makeText(LoginActivity.this, "账户已在另一设备登录",
							Toast.LENGTH_SHORT).show();
				} else {
					// Splitting on `":` makes element [1] the text after the first key. If it
					// starts with "null", the first value is a JSON null and the else branch runs.
					// Example: `{"a":"x","b":"y…"}` split on `":"` gives [`{"a`, `x","b`, `y…"}`],
					// so the binding is x and the user id is the first 32 characters of y…. The
					// second value must have at least 32 characters for substring to succeed.
					if (!strResult.split("\":")[1].substring(0, 4).equals(
							"null")) {
						GlobalVal.setUserid(strResult.split("\":\"")[2]
								.substring(0, 32));
						Log.i("XXX", strResult);
						try {
							new IOUtil(context).saveBinding(strResult
									.split("\":\"")[1].split("\"")[0]);
							// Only this branch stores the phone and password in GlobalVal.
							GlobalVal.setPhone(user_name_et.getText()
									.toString());
							GlobalVal.setPwd(password_et.getText().toString());
							Log.i("XXX",
									new IOUtil(context).getBinding());
							// Saves the id just set, read back through GlobalVal.getUserid.
							new IOUtil(context).saveUser(GlobalVal
									.getUserid(LoginActivity.this));
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Navigation continues even if saving to IOUtil threw, because the
						// IOException is caught above.
						Intent intent = new Intent(LoginActivity.this,
								ChooseInfoActivity.class);
						startActivity(intent);
						finish();
					} else {
						{
							// The first value is unquoted here, so splitting on `":` leaves [2]
							// starting with a quote. substring(1, 33) skips that quote and keeps
							// 32 characters.
							GlobalVal.setUserid(strResult.split("\":")[2]
									.substring(1, 33));
							Log.i("XXX", strResult);
							try {
								// No binding comes with a null first value, so an empty one is
								// saved instead.
								new IOUtil(context).saveBinding("");
								new IOUtil(context).saveUser(GlobalVal
										.getUserid(LoginActivity.this));
							} catch (IOException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(LoginActivity.this,
									ChooseInfoActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			}
			// 若网络链接失败
			else {
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected class ClickSubmit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Length must be exactly 11; the watcher caps input at 11, so in practice this rejects
			// shorter numbers.
			if (user_name_et.getText().length() != 11) {
				Toast.makeText(LoginActivity.this, "请输入11位手机号",
						Toast.LENGTH_SHORT).show();
			} else if (password_et.getText().length() == 0) {
				Toast.makeText(LoginActivity.this, "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else {
				new GetSubmitTask().execute();
			}

		}
	}

	protected class ClickRegister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// The register button gets one title, and any other view (here forget_password) gets
			// the password-recovery title.
			if (v.getId() == R.id.register) {
				intent.putExtra("title", "注册用户");
			} else {
				intent.putExtra("title", "找回密码");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// The login screen closes, so going back from RegisterActivity does not return here.
			finish();

		}
	}

	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LoginActivity.this.finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN checks the keyboard, and it still passes the event on through the
		// normal Activity dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused EditText's bounds, both in window coordinates. The
	 * comparisons are strict, so a touch exactly on an edge counts as outside. For a box with left
	 * 40 and width 200, x = 40 returns true and the keyboard hides. A null focus or a non-EditText
	 * focus returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
		return false;
	}
}
