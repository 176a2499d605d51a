/*
 * Shows the bound collar's id and battery state, lets the user unbind the collar, and offers a
 * call to a support number. onCreate fills the id from IOUtil's stored binding and starts
 * CheckClidTask with "GetPowerTask", while the submit button starts it with "GetDataTask".
 * CheckClidTask checks the binding with the server, updates the stored id, then chains to
 * GetPowerTask (battery text and image, or the charging animation) or GetDataTask (unbinding). For
 * the animation, a Timer posts to mHandler once a second, and the shared count field picks each
 * frame; onDestroy cancels the timer.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ChapletSettingActivity extends Activity {
	private Context mContext;
	private RelativeLayout phone_layout;
	private ImageView battery_img;
	private TextView battery_text;
	private TextView id_text;
	private TextView phone_text;
	private Button btn_submit;
	private Button back;
	private Timer timer;
	/**
	 * Animation step, 0 to 2, read and advanced only by mHandler and reset to 0 after step 2.
	 * timerTask does not reset it, so a restarted animation continues from the current step.
	 */
	private int count = 0;
	private BookService bs = new BookService();
	private Context context;
	private Handler mHandler;
	/**
	 * Index 0 is never set. Indices 1, 3, 5, 7 and 9 hold plain bar levels, the even indices after
	 * them hold the charging variants, and 11 holds the full image. This lets msg.what + 2 reach
	 * at most 11.
	 */
	private int[] bar = new int[12];

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaplet_setting);
		context = this;
		mContext = this;
		back = (Button)findViewById(R.id.back);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		battery_img = (ImageView)findViewById(R.id.battery_img);
		battery_text = (TextView)findViewById(R.id.battery_text);
		id_text = (TextView)findViewById(R.id.id_text);
		phone_text = (TextView)findViewById(R.id.phone_text);
		phone_layout = (RelativeLayout)findViewById(R.id.phone_layout);
		bar[1] = R.drawable.one_bar;
		bar[2] = R.drawable.one_bar_charge;
		bar[3] = R.drawable.two_bar;
		bar[4] = R.drawable.two_bar_charge;
		bar[5] = R.drawable.three_bar;
		bar[6] = R.drawable.three_bar_charge;
		bar[7] = R.drawable.four_bar;
		bar[8] = R.drawable.four_bar_charge;
		bar[9] = R.drawable.five_bar;
		bar[10] = R.drawable.five_bar_charge;
		bar[11] = R.drawable.full_bar;
		
		// charging animation: cycles through three consecutive images starting at msg.what
		mHandler = new Handler() {
			   @Override
			   public void handleMessage(Message msg) {
			     super.handleMessage(msg);
			     // For msg.what 3, successive ticks show bar[3] two_bar, bar[4] two_bar_charge and
			     // bar[5] three_bar, then repeat.
			     switch (count) {
			     case 0:
			    	 battery_img.setBackgroundResource(bar[msg.what]);
			    	 count++;
			    	 break;
			     case 1:
				     battery_img.setBackgroundResource(bar[msg.what + 1]);
			    	 count++;
			    	 break;
			     case 2:
				     battery_img.setBackgroundResource(bar[msg.what + 2]);
			    	 count = 0;
			    	 break;
			     }
			   }
			  };
			  
		try {
			// If reading the binding throws, the id view keeps the text from the layout.
			id_text.setText(new IOUtil(this).getBinding());
		} catch (IOException e) {
			e.printStackTrace();
		}
		phone_text.setText("400-555-0100");
		// The cast requires the button's layout background to be a GradientDrawable, or it throws
		// ClassCastException; the touch listener below recolours this same instance.
		final GradientDrawable myGrad = (GradientDrawable) btn_submit.getBackground();
		myGrad.setColor(getResources().getColor(R.color.btn_yellow));
		btn_submit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad.setColor(getResources().getColor(R.color.btn_yellow_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad.setColor(getResources().getColor(R.color.btn_yellow));
				}
				// Returning false leaves the event unconsumed, so the click listener set on this
				// button still fires.
				return false;
			}
		});
		new CheckClidTask().execute("GetPowerTask");
		back.setOnClickListener(new ClickBack());
		phone_layout.setOnClickListener(new ClickCall());
		btn_submit.setOnClickListener(new ClickSubmit());
	}	
	
	/**
	 * Cancelling any earlier Timer keeps a single animation running. type must be one of 1, 3, 5,
	 * 7 or 9 so that bar[type + 2] stays in range. The task first runs at once, then every 1000 ms
	 * on the timer's thread, and sending through mHandler moves the image change onto the thread
	 * that created the handler in onCreate.
	 */
	public void timerTask(final int type){
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				 Message msg = new Message();
			     msg.what = type;
			     mHandler.sendMessage(msg);  
			}
		}, 0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks. Messages already queued on mHandler can still be delivered.
		if (timer != null) {
			timer.cancel();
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

	/**
	 * Checks the user's binding with the server, then runs GetPowerTask or GetDataTask according
	 * to the parameter. A null reply runs neither, nor does a reply that no collar is bound, which
	 * closes this screen and shows ChapletIndexActivity.
	 */
	private class CheckClidTask extends AsyncTask<String, String, String>{

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs the background step
		 * before the post step.
		 */
		private String param;
		
		@Override
		protected String doInBackground(String... params) {
			param = params[0];
			String strResult = null;		
			// If checkClid throws, strResult stays null and onPostExecute does nothing.
			try {
				strResult = bs.checkClid(GlobalVal.getUserid(ChapletSettingActivity.this));
				Log.i("AXX",strResult);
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
					clid = new IOUtil(context).getBinding();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Exact text match, so a reply whose spacing or field order differs takes the else
				// branch.
				if (strResult.equals("{\"result\":false,\"message\":\"clid not exist\"}")) {
					try {
						new IOUtil(context).saveBinding("");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The index screen is started through ChapletGroup.BROWSE_GROUP's local
					// activity manager, and its decor view becomes that group's content.
					finish();
					Intent intent = new Intent(ChapletSettingActivity.this,ChapletIndexActivity.class);
			    	View view = ChapletGroup.BROWSE_GROUP
							.getLocalActivityManager()
							.startActivity("",
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					ChapletGroup.BROWSE_GROUP.replaceContentView(view);
					return;
				} else {
					// Compares the stored binding with the first 6 characters after the first
					// "\":\"". When they differ, those 6 characters are stored.
					if (!clid.equals(strResult.split("\":\"")[1].substring(0, 6))) {
						Log.i("AXX","clid"+clid);
						try {
							new IOUtil(context).saveBinding(strResult.split("\":\"")[1].substring(0, 6));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				 // Only "GetPowerTask" selects the power lookup. Any other parameter, including
				 // "GetDataTask", leads to unbinding.
				 if (param.equals("GetPowerTask")) {
					 new GetPowerTask().execute();
					 Log.i("AXX","GetPowerTask");
				 } else {
					 new GetDataTask().execute();
					 Log.i("AXX","GetDataTask");
				 }
			 }
		}
	}
	
	private class GetPowerTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			
			String strResult = null;
			String collarsid = null;
			try {
				collarsid = new IOUtil(context).getBinding();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				strResult = bs.getPower(collarsid);
				Log.i("POW",strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String strResult) {
			 // The pattern allows exactly one colon, followed by an optional minus, digits and a
			 // closing brace at the end. A reply with more fields has more colons and fails the
			 // match.
			 if (strResult != null && strResult.matches("[^:]*:-?\\d+\\}")) {
				 // Takes the text after the first colon and drops its last character. For a reply
				 // like {"p":-45}, "-45}" becomes -45. Any other reply, such as an error object,
				 // shows nothing.
				 int power = Integer.parseInt(strResult.split(":")[1].substring(0, strResult.split(":")[1].length()-1));
				 // negative power means discharging, non-negative means charging
				 if (power < 0) {
					 // Estimated minutes left, using integer division. For power -45: 45*80*60/100
					 // = 2160 minutes, shown as 36 hours 0 minutes.
					 int time = ((Math.abs(power))*80*60)/100;
					 Log.i("POW","power");
					 // Values from -10 to -1 get the longer text with the extra charging prompt.
					 if (power >= -10) {
						 battery_text.setText("电池预计可用" + time/60 + "小时" + time%60 + "分钟，请及时充电");
					 } else {
						 battery_text.setText("电池预计可用" + time/60 + "小时" + time%60 + "分钟");
					 }
				 } else {
					 // Minutes left to full charge, truncated. For power 40: (100-40)*0.6 = 36,
					 // shown as 0 hours 36 minutes.
					 int time = (int) ((100-Math.abs(power))*0.6);
					 battery_text.setText("正在充电，预计" +time/60 + "小时" + time%60 + "分钟");
				 }
				 // Discharging bands are 16 points wide: -100 to -85 shows full and -84 to -69
				 // shows five bars, down to -10 to -1, which shows none. A value below -100 sets
				 // no image.
				 if (power >= -100 && power < -84) {
					 battery_img.setBackgroundResource(R.drawable.full_bar);
				 } else if (power >= -84 && power < -68) {
					 battery_img.setBackgroundResource(R.drawable.five_bar);
				 } else if (power >= -68 && power < -52) {
					 battery_img.setBackgroundResource(R.drawable.four_bar);
				 } else if (power >= -52 && power < -36) {
					 battery_img.setBackgroundResource(R.drawable.three_bar);
				 } else if (power >= -36 && power < -20) {
					 battery_img.setBackgroundResource(R.drawable.two_bar);
				 } else if (power >= -20 && power < -10) {
					 battery_img.setBackgroundResource(R.drawable.one_bar);
				 } else if (power >= -10 && power < 0) {
					 battery_img.setBackgroundResource(R.drawable.none_bar);
				 } else if (power >= 0 && power < 20) {
					 timerTask(1);
				 } else if (power >= 20 && power < 40) {
					 timerTask(3);
				 } else if (power >= 40 && power < 60) {
					 timerTask(5);
				 } else if (power >= 60 && power < 80) {
					 timerTask(7);
				 } else if (power >= 80 && power < 100) {
					 timerTask(9);
				 } else if (power == 100) {
					 battery_img.setBackgroundResource(R.drawable.full_bar);
				 } else if (power == 0) {
					 battery_text.setText("电量为零，请充电");
				 }
			 }
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			
			String strResult = null;
			String collarsid = null;
			try {
				collarsid = new IOUtil(context).getBinding();
				Log.i("AXX","collar id after click delete"+collarsid);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				strResult = bs.saveUnbinding(GlobalVal.getUserid(context), collarsid);
				Log.i("AXX","strResult"+strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String strResult) {
			 if (strResult != null) {
				Log.i("AXX","GetDataTask"+strResult);
				// Takes the third colon-separated piece, then drops its first character and its
				// last two. For {"result":false,"message":"updateSuccess"} the piece is
				// "updateSuccess"} and the result is updateSuccess. Any other message shows
				// nothing.
				if (strResult.split(":")[2].substring(1, strResult.split(":")[2].length()-2).equals("updateSuccess")) {
					try {
						new IOUtil(context).saveBinding("");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Clears the stored binding first, then opens the binding screen and closes
					// this one.
					Intent intent = new Intent(ChapletSettingActivity.this,ChapletBindingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else if (strResult.split(":")[2].substring(1, strResult.split(":")[2].length()-2).equals("clid not exist")) {
					Toast.makeText(ChapletSettingActivity.this, "此挂件id不存在", Toast.LENGTH_SHORT).show();
				} else if (strResult.split(":")[2].substring(1, strResult.split(":")[2].length()-2).equals("clid not bounded")) {
					Toast.makeText(ChapletSettingActivity.this, "此挂件id与该用户没有绑定", Toast.LENGTH_SHORT).show();
				}
			 }
		}
	}
	

	protected class ClickSubmit implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Unbinding goes through the binding check first. If the server says the collar does
			// not exist, this screen is replaced and no unbinding request is sent.
			new CheckClidTask().execute("GetDataTask");
		}
	}
	
	protected class ClickCall implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChapletSettingActivity.this, ConfirmDialogActivity.class);
			intent.putExtra("type", "phone");
			// Passes the number as shown on screen to the confirm dialog, tagged with type
			// "phone".
			intent.putExtra("phone", phone_text.getText().toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	protected class ClickBack implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
