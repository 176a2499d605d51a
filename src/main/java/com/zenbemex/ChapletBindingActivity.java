/*
 * Binds a six-character device id to the signed-in user. ClickBinding starts GetDataTask only when
 * the field holds exactly six characters, and a text watcher trims input past that length. The
 * task sends the id with spaces removed. On an updateSuccess reply it saves the id locally through
 * IOUtil and closes; on a "clid not exist" reply it shows a dialog that a Timer and the Handler
 * dismiss about two seconds later. Touch handling also tints the two buttons while pressed and
 * hides the keyboard when the user taps outside the focused EditText.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.DeleteDialog;
import com.zenbemex.util.IOUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ChapletBindingActivity extends BaseActivity {

	private EditText et_device;
	private Button btn_binding;
	private BookService bs = new BookService();
	private Context context;
	private Button btn_cancel;
	private DeleteDialog dialog;
	private View view;
	private Timer timer;
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.cancel();
				timer.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private Button back;
	private Context mContext;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaplet_binding);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.context = this;
		mContext = this;
		back = (Button) findViewById(R.id.back);
		btn_binding = (Button) findViewById(R.id.btn_binding);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		et_device = (EditText) findViewById(R.id.et_device);
		view = getLayoutInflater().inflate(R.layout.binding_dialog, null);
		// Dialog shown when the server reports that the id does not exist; it is created once here
		// and reused.
		dialog = new DeleteDialog(this, 0, 0, view, R.style.DeleteDialog);
		GradientDrawable myGrad = (GradientDrawable) btn_binding.getBackground();
		myGrad.setColor(getResources().getColor(R.color.btn_yellow));
		// Returns false so the click still reaches ClickBinding after the colour change.
		// ACTION_CANCEL also restores the colour, so dragging off the button does not leave it
		// tinted.
		btn_binding.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad.setColor(getResources().getColor(
							R.color.btn_yellow_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad.setColor(getResources().getColor(
							R.color.btn_yellow));
				}
				return false;
			}
		});

		GradientDrawable myGrad2 = (GradientDrawable) btn_cancel.getBackground();
		myGrad2.setColor(getResources().getColor(R.color.gainsboro));
		// Same press tint for the cancel button, using two gray shades.
		btn_cancel.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad2.setColor(getResources().getColor(
							R.color.lightgray));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad2.setColor(getResources().getColor(
							R.color.gainsboro));
				}
				return false;
			}
		});

		et_device.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = et_device.getSelectionStart();
				selectionEnd = et_device.getSelectionEnd();
				// When an edit pushes the text past six characters, the character before the
				// cursor is removed and the text is set again, so a typed seventh character is
				// dropped.
				if(temp.length() > 6) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					et_device.setText(s);
					et_device.setSelection(tempSelection);
				}
			}

		});

		back.setOnClickListener(new ClickBack());
		btn_binding.setOnClickListener(new ClickBinding());
		btn_cancel.setOnClickListener(new ClickCancel());

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            // Only a touch-down outside the focused EditText hides the keyboard. The event is
            // still dispatched normally, so the touched view receives it.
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
	 public boolean isShouldHideInput(View v, MotionEvent event) {  
	        // Compares the field's window coordinates with the event's coordinates. For a field at
	        // left 40, top 200, 600 wide and 100 tall, a tap at (300, 250) returns false and keeps
	        // the keyboard, while a tap at (300, 400) returns true. Points exactly on an edge
	        // count as outside.
	        if (v != null && (v instanceof EditText)) {  
	            int[] leftTop = { 0, 0 };  
	            //获取输入框当前的location位置  
	            v.getLocationInWindow(leftTop);  
	            int left = leftTop[0];  
	            int top = leftTop[1];  
	            int bottom = top + v.getHeight();  
	            int right = left + v.getWidth();  
	            if (event.getX() > left && event.getX() < right  
	                    && event.getY() > top && event.getY() < bottom) {
	                // 点击的是输入框区域，保留点击EditText的事件  
	                return false;  
	            } else {  
	                return true;  
	            }  
	        }  
	        return false;  
	    } 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending dismiss timer so it cannot post to the handler after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	protected class ClickBinding implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The length check counts the raw text, spaces included, while the task strips spaces
			// before sending.
			if (et_device.getText().toString().length() == 6) {
				new GetDataTask().execute();
			} else {
				Toast.makeText(ChapletBindingActivity.this, "挂件id为6位", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	protected class ClickCancel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel only clears the field; it does not close the screen.
			et_device.setText("");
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
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			try {
				String collarsid = et_device.getText().toString();
				// Sends the user id from GlobalVal with the entered id stripped of spaces; any
				// exception yields null, and onPostExecute then does nothing.
				strResult = bs.saveBinding(
						GlobalVal.getUserid(context),
						collarsid.replaceAll(" ", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {

			if (strResult != null) {
				// The status is the third piece of the reply split on colons, with its first
				// character and last two dropped. For a reply such as
				// {"result":true,"msg":"updateSuccess"} that piece is "updateSuccess"}, and the
				// compared text is updateSuccess. Replies matching neither status are ignored.
				if (strResult.split(":")[2].substring(1,
						strResult.split(":")[2].length() - 2).equals("updateSuccess")) {
					try {
						// Saves the id locally before closing; a write failure is only logged, and
						// the screen still finishes.
						new IOUtil(ChapletBindingActivity.this)
								.saveBinding(et_device.getText().toString()
										.replaceAll(" ", ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
					finish();
				} else if (strResult.split(":")[2].substring(1,
						strResult.split(":")[2].length() - 2)
						.equals("clid not exist")) {
					dialog.show();
					et_device.setText("");
					// Any earlier timer is cancelled so that two dismiss tasks never overlap.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer(true);
					TimerTask task = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
					// The first run comes after 2000 ms. The long period never matters because the
					// handler cancels the timer on that first message.
					timer.schedule(task, 2000, 1000000);
				}
			}
		}
	}
}
