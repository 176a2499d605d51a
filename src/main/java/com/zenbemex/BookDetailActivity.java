/*
 * Shows one reservation, looked up by the id in the launching Intent, and offers the action that
 * fits its state. GetDataAsyncTask fetches the Reservation off the main thread in onCreate and
 * again in every onResume. Its onPostExecute fills the views and stores state, and both the submit
 * button's touch colours and ClickSubmit read that field. In states 1 and 5 the button opens a
 * cancel dialog whose reason rows share reason_flag, and confirming sends the chosen text through
 * GetCancelBookAsyncTask. States 2 and 3 open the comment screen, while 4, 6 and 7 ask
 * ConfirmDialogActivity first, and its OK result on request code 2 starts GetDeleteBookAsyncTask.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.Reservation;
import com.zenbemex.service.BookService;
import com.zenbemex.util.DeleteDialog;
import com.zenbemex.util.ImageLoader;
import com.zenbemex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class BookDetailActivity extends BaseActivity {
	private static final String TAG = "BookDetailActivity";
	private Button back,do_delete,dont_delete;
	private TextView state_tv,hospital_name,time_book,pet_name,species,breed,sex,sum_price;
	private TextView book_content,detail_description,user_name,user_phone,remark,state_hint;
	private ImageView description_img1,description_img2,description_img3;
	private Button btn_submit;
	//弹出的取消预约框
	private DeleteDialog dialog;
	private View view;
	//取消预约的原因
	private int reason_flag = 0;
	/**
	 * Indexes 0 to 4 match the dialog rows cantwait, phone_book, info_wrong, just_try and
	 * other_reason in that order, and the chosen entry is sent to the server as the cancel reason
	 * text.
	 */
	private String []reason = {"等不及了，放弃预约","直接电话预约了","预约信息填写有误","尝鲜功能。没打算去","其他原因"}; 
	//需要传过来的参数
	private String rvid,hpid,hpname,type;
	private Context mContext;
	//对于服务的状态数字
	private int state;
	//服务类型
	private String[] serviceType = {"看病问诊","驱虫疫苗","美容洗澡"};
	//布局元素
	private RelativeLayout hospital_layout,state_layout;
	private LinearLayout cantwait_layout,phone_book_layout,info_wrong_layout,just_try_layout,other_reason_layout;
	private ImageView cantwait_img,phone_book_img,info_wrong_img,just_try_img,other_reason_img;
	private TextView remark_line;
	//预约服务
	private BookService bs = new BookService();
	//顶部动画
	private RelativeLayout title_layout;
	//动画时长
	private static final int ANIM_DURATION_TOOLBAR = 300;
	//按钮背景
	private GradientDrawable myGrad;
	//格式转换
	private DecimalFormat format = new DecimalFormat("0.00");
	private RelativeLayout  remark_layout;
	//关于图片
	private String[] urls;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// 显示标题栏返回按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mContext = this;
		// 获取预约信息id和医院id
		Intent intent = getIntent();
		rvid = intent.getStringExtra("rvid");
		hpid = intent.getStringExtra("hpid");
		hpname = intent.getStringExtra("hpname");
		type = intent.getStringExtra("type");//用来区分此处调用是从booksuccess过来还是从mybook过来

		//申明样式
		back = (Button) findViewById(R.id.back);
		state_tv = (TextView) findViewById(R.id.state_tv);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		time_book = (TextView) findViewById(R.id.time_book);
		pet_name = (TextView) findViewById(R.id.pet_name);
		species = (TextView) findViewById(R.id.species);
		breed = (TextView) findViewById(R.id.breed);
		sex = (TextView) findViewById(R.id.sex);
		book_content = (TextView) findViewById(R.id.book_content);
		detail_description = (TextView) findViewById(R.id.detail_description);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		sum_price = (TextView) findViewById(R.id.sum_price);
		description_img1 = (ImageView) findViewById(R.id.description_img1);
		description_img2 = (ImageView) findViewById(R.id.description_img2);
		description_img3 = (ImageView) findViewById(R.id.description_img3);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		remark_line = (TextView) findViewById(R.id.remark_line);
		remark = (TextView) findViewById(R.id.remark);
		
		//对话框部分
		view = getLayoutInflater().inflate(R.layout.delete_dialog,null);
		dialog = new DeleteDialog(this, 0, 0, view,R.style.DeleteDialog);  
		

		//监听事件的样式
		hospital_layout = (RelativeLayout) findViewById(R.id.hospital_layout);
		state_layout = (RelativeLayout) findViewById(R.id.state);
		cantwait_layout = (LinearLayout) view.findViewById(R.id.cantwait_layout);
		cantwait_img = (ImageView) view.findViewById(R.id.cantwait_img);
		phone_book_layout = (LinearLayout) view.findViewById(R.id.phone_book_layout);
		phone_book_img = (ImageView) view.findViewById(R.id.phone_book_img);
		info_wrong_layout = (LinearLayout) view.findViewById(R.id.info_wrong_layout);
		info_wrong_img = (ImageView) view.findViewById(R.id.info_wrong_img);
		just_try_layout = (LinearLayout) view.findViewById(R.id.just_try_layout);
		just_try_img = (ImageView) view.findViewById(R.id.just_try_img);
		other_reason_layout = (LinearLayout) view.findViewById(R.id.other_reason_layout);
		other_reason_img = (ImageView) view.findViewById(R.id.other_reason_img);
		dont_delete = (Button) view.findViewById(R.id.dont_delete);
		do_delete = (Button) view.findViewById(R.id.do_delete);
		remark_layout = (RelativeLayout) findViewById(R.id.remark_layout);
	
		//默认选中第一个
		cantwait_img.setBackgroundResource(R.drawable.pay_selected);
		reason_flag = 0;
		
		//顶部渐变消失栏
		title_layout = (RelativeLayout) findViewById(R.id.title);
		
		//订单状态提示
		state_hint = (TextView) findViewById(R.id.state_hint);
		
		//按钮按下效果
		myGrad = (GradientDrawable) btn_submit.getBackground();
		// This white is only the colour before data arrives; onPostExecute replaces it with the
		// colour for the fetched state.
		myGrad.setColor(getResources().getColor(R.color.white));
		// States 1 and 4 to 7 use the whitesmoke/white pair. States 2 and 3, and 0 before any
		// data arrives, use the theme yellow pair.
		btn_submit.setOnTouchListener(new OnTouchListener() {
			@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(state == 1 || state >= 4)
						myGrad.setColor(getResources().getColor(R.color.white));
					else
						myGrad.setColor(getResources().getColor(R.color.themeself_press));

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if(state == 1 || state >= 4)
						myGrad.setColor(getResources().getColor(R.color.whitesmoke));
					else
						myGrad.setColor(getResources().getColor(R.color.yellow_themeself));
				}
				// Returning false leaves the touch unconsumed, so the normal click still reaches
				// ClickSubmit after the colour change.
				return false;
			}
		});
		
		//提交对话框
		final GradientDrawable myGrad2 = (GradientDrawable) do_delete.getBackground();
		myGrad2.setColor(getResources().getColor(R.color.yellow_theme));
		do_delete.setOnTouchListener(new OnTouchListener() {
			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad2.setColor(getResources().getColor(R.color.btn_yellow_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad2.setColor(getResources().getColor(R.color.btn_yellow));
				}
				return false;
			}
		});
		//取消对话框
		final GradientDrawable myGrad3 = (GradientDrawable) dont_delete.getBackground();
		myGrad3.setColor(getResources().getColor(R.color.white));
		dont_delete.setOnTouchListener(new OnTouchListener() {
			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad3.setColor(getResources().getColor(R.color.whitesmoke));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					myGrad3.setColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
		btn_submit.setOnClickListener(new ClickSubmit());
		dont_delete.setOnClickListener(new ClickDontDelete());
		do_delete.setOnClickListener(new ClickDoDelete());
		//点击器
		hospital_layout.setOnClickListener(new ClickJump());
		cantwait_layout.setOnClickListener(new ClickSelect());
		phone_book_layout.setOnClickListener(new ClickSelect());
		info_wrong_layout.setOnClickListener(new ClickSelect());
		just_try_layout.setOnClickListener(new ClickSelect());
		other_reason_layout.setOnClickListener(new ClickSelect());
		// onResume starts another fetch, so the screen is also refreshed whenever it comes back,
		// for example after commenting or viewing images.
		new GetDataAsyncTask().execute();
	}
	
	//重写返回键的点击器
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Acting only when the repeat count is 0 handles a held back key once; coming from
        // "booksuccess" it opens MyBookActivity, switches the main tab to 2 and finishes, while
        // "mybook" just finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
            if(type.equals("booksuccess")){
				Intent intent = new Intent(BookDetailActivity.this, MyBookActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				MainActivity.setCurrentTab(2);
				finish(); 
            }else if (type.equals("mybook")) {
            	finish();
			}
        }  
        return false;  
	}
	
	//改变对话框的样式
	protected void change(int reason_flag){
		switch(reason_flag){
		case 0:
			cantwait_img.setBackgroundResource(R.drawable.pay_unselected);
			break;
		case 1:
			phone_book_img.setBackgroundResource(R.drawable.pay_unselected);
			break;
		case 2:
			info_wrong_img.setBackgroundResource(R.drawable.pay_unselected);
			break;
		case 3:
			just_try_img.setBackgroundResource(R.drawable.pay_unselected);
			break;
		case 4:
			other_reason_img.setBackgroundResource(R.drawable.pay_unselected);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A failed fetch throws inside doInBackground, is printed, and yields null, and onPostExecute
	 * then leaves every view as it was.
	 */
	private class GetDataAsyncTask extends AsyncTask<Object, Reservation, Reservation>{

		@Override
		protected Reservation doInBackground(Object... params) {
			Reservation rv = null;
			try {
				rv = bs.getReservation(rvid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rv;
		}
		
		protected void onPostExecute(Reservation rv){
			if(rv != null){
				// state is stored before the switch so that ClickSubmit and the touch colours
				// follow the state just fetched.
				state = rv.getState();
				//根据服务状态来显示信息
				switch(state){
				case 1:
					state_tv.setText("您已预约成功");
					btn_submit.setText("我要取消");
					btn_submit.setTextColor(Color.parseColor("#BBBBBB"));
					myGrad.setColor(getResources().getColor(R.color.whitesmoke));
					state_hint.setText(getString(R.string.state_success, rv.getHpname()));
					break;
				case 2:
					state_tv.setText("您已完成服务");
					btn_submit.setText("立即点评  获得返现");
					btn_submit.setTextColor(Color.parseColor("#FFFFFF"));
					myGrad.setColor(getResources().getColor(R.color.yellow_themeself));
					state_hint.setText(R.string.state_wait_for_comment);
					break;
				case 3:
					state_tv.setText("您已成功评价");
					btn_submit.setText("追加评论");
					btn_submit.setTextColor(Color.parseColor("#FFFFFF"));
					myGrad.setColor(getResources().getColor(R.color.yellow_themeself));
					state_hint.setText(R.string.state_comment_success);
					break;
				case 4:
					state_tv.setText("您已成功取消");
					btn_submit.setText("删除订单");
					btn_submit.setTextColor(Color.parseColor("#BBBBBB"));
					myGrad.setColor(getResources().getColor(R.color.whitesmoke));
					state_hint.setText(R.string.state_cancel);
					// For a cancelled reservation, a non-empty cancel text from the server
					// replaces the default hint set just above.
					if (TextUtils.isEmpty(rv.getCancle())) {
						
					} else {
						Log.i(TAG, "onPostExecute " + rv.getCancle());
						state_hint.setText(rv.getCancle());
					}
					break;
				case 5:
					state_tv.setText("请等待");
					btn_submit.setText("我要取消");
					btn_submit.setTextColor(Color.parseColor("#BBBBBB"));
					myGrad.setColor(getResources().getColor(R.color.whitesmoke));
					state_hint.setText(R.string.state_wait);
					break;
				case 6:
					state_tv.setText("预约失败");
					btn_submit.setText("删除订单");
					btn_submit.setTextColor(Color.parseColor("#BBBBBB"));
					myGrad.setColor(getResources().getColor(R.color.whitesmoke));
					state_hint.setText(R.string.state_fail);
					break;
				case 7:
					state_tv.setText("待支付");
					btn_submit.setText("删除订单");
					btn_submit.setTextColor(Color.parseColor("#BBBBBB"));
					myGrad.setColor(getResources().getColor(R.color.whitesmoke));
					state_hint.setText("支付未成功，请重新下单哦");
					break;
				// A state outside 1 to 7 still fills the detail fields below but leaves the button
				// text, hint and colours unchanged.
				default:
					break;
				}
				//设置数据
				hospital_name.setText(rv.getHpname());
				time_book.setText(rv.getTime());
				pet_name.setText(rv.getUsername());
				// Only the value 1 gives the first label and any other number gives the second;
				// the sex field below follows the same rule.
				species.setText(rv.getSpecies() == 1?"汪星人":"喵星人");
				breed.setText(rv.getBreed());
				sex.setText(rv.getPet_sex() == 1?"帅哥":"美女");
				// Assumes a type from 1 to 3; for type 2 this text is overwritten further down by
				// the vaccine or deworm label.
				book_content.setText(serviceType[rv.getType() - 1]);
				user_name.setText(rv.getName());
				user_phone.setText(rv.getPhone());
				// For example a price of 30 shows as "30.00元".
				sum_price.setText(format.format(rv.getPrice()) + "元");
				// An empty remark hides both the remark row and its divider line; otherwise the
				// text is shown and the row keeps its layout visibility.
				if(rv.getRemark().equals("")){
					remark_line.setVisibility(View.GONE);
					remark_layout.setVisibility(View.GONE);
				}else{
					remark.setText(rv.getRemark());
				} 
				//设置不同服务项目的情况
				if(rv.getType() == 1){
					detail_description.setText(rv.getIllness_desc());
					// urls is sized to the number of leading non-empty pictures, n. Only those are
					// shown and stored, so a shorter picList is never read past its end.
					int n = 0;
					while (n < rv.getPicList().length && !rv.getPicList()[n].equals("")) n++;
					urls = new String[n];
					if(n > 0){
						// The displayed address is the base URL plus "/upload" plus the path, and
						// the same string goes into urls so the viewer opens exactly what the
						// thumbnail shows.
						ImageLoader.getInstance(BookDetailActivity.this, true).DisplayImage(BookService.basicURL + "/upload" + rv.getPicList()[0], description_img1);
						description_img1.setVisibility(ImageView.VISIBLE);
						urls[0] = BookService.basicURL + "/upload" + rv.getPicList()[0];
						description_img1.setOnClickListener(new ClickGoImg());
						// Each further thumbnail is nested inside the previous check, so image k
						// is shown and clickable only when urls has an entry k.
						if(n > 1){
							ImageLoader.getInstance(BookDetailActivity.this, true).DisplayImage(BookService.basicURL + "/upload" + rv.getPicList()[1], description_img2);
							description_img2.setVisibility(ImageView.VISIBLE);
							urls[1] = BookService.basicURL + "/upload" + rv.getPicList()[1];
							description_img2.setOnClickListener(new ClickGoImg());
							if(n > 2){
								ImageLoader.getInstance(BookDetailActivity.this, true).DisplayImage(BookService.basicURL + "/upload" + rv.getPicList()[2], description_img3);
								description_img3.setVisibility(ImageView.VISIBLE);
								urls[2] = BookService.basicURL + "/upload" + rv.getPicList()[2];
								description_img3.setOnClickListener(new ClickGoImg());
							}
						}
					}
				}else if(rv.getType() == 2){
					// Type 2 covers both vaccines and deworming; a non-empty vaccine result picks
					// the vaccine label, otherwise the deworm result is shown with the weight.
					if (!rv.getVaccine_rs().equals("")) {
						book_content.setText("疫苗预约");
						detail_description.setText(rv.getVaccine_rs());
					} else {
						book_content.setText("驱虫预约");
						detail_description.setText(rv.getDeworm_rs() + " " + rv.getWeight());
					}
				}else if(rv.getType() == 3){
					// Type 3 shows the bath result followed by a space and the weight.
					detail_description.setText(rv.getBath_rs() + " " + rv.getWeight());
				}
			}
		}
	}
	
	//跳转到医院详情页面
	protected class ClickJump implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens the hospital page with the hpid and hpname taken from the launching Intent,
			// not from the fetched reservation.
			Intent intent = new Intent(BookDetailActivity.this, HospitalDetailActivity.class);
			intent.putExtra("hpid", hpid);
			intent.putExtra("hpname", hpname);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	//对话框所做的改变
	protected class ClickSelect implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Each branch must call change with the old reason_flag before overwriting it, or the
			// previously chosen row would stay marked alongside the new one.
			switch(v.getId()){
				case R.id.cantwait_layout:
					change(reason_flag);
					cantwait_img.setBackgroundResource(R.drawable.pay_selected);
					reason_flag = 0;
					break;
				case R.id.phone_book_layout:
					change(reason_flag);
					phone_book_img.setBackgroundResource(R.drawable.pay_selected);
					reason_flag = 1;
					break;
				case R.id.info_wrong_layout:
					change(reason_flag);
					info_wrong_img.setBackgroundResource(R.drawable.pay_selected);
					reason_flag = 2;
					break;
				case R.id.just_try_layout:
					change(reason_flag);
					just_try_img.setBackgroundResource(R.drawable.pay_selected);
					reason_flag = 3;
					break;
				case R.id.other_reason_layout:
					change(reason_flag);
					other_reason_img.setBackgroundResource(R.drawable.pay_selected);
					reason_flag = 4;
					break;
			}
		}
	}
	
	//点击提交后对话框的展现和效果实现
	protected class ClickSubmit implements OnClickListener{
		@Override
		public void onClick(View v) {
			// States 1 and 5 open the cancel dialog, 2 and 3 open CommentActivity, and 4, 6 and 7
			// ask for delete confirmation; 0 and any other value do nothing.
			switch(state){
			case 1:
				dialog.show();
				break;
			case 2:
				Intent intent1 = new Intent(BookDetailActivity.this, CommentActivity.class);
				intent1.putExtra("hpid", hpid);
				intent1.putExtra("hpname", hpname);
				// The reservation id travels under the key "rsid" for the comment screen.
				intent1.putExtra("rsid", rvid);
				intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
				break;
			case 3:
				Intent intent2 = new Intent(BookDetailActivity.this, CommentActivity.class);
				intent2.putExtra("hpid", hpid);
				intent2.putExtra("hpname", hpname);
				intent2.putExtra("rsid", rvid);
				intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent2);
				break;
			case 4:
				Intent intent = new Intent(BookDetailActivity.this,ConfirmDialogActivity.class);
				intent.putExtra("type", "delete");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 2 is what onActivityResult checks before deleting.
				startActivityForResult(intent,2);
				break;
			case 5:
				dialog.show();
				break;
			case 6:
				Intent intent7 = new Intent(BookDetailActivity.this,ConfirmDialogActivity.class);
				intent7.putExtra("type", "delete");
				intent7.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent7,2);
				break;
			case 7:
				Intent intent9 = new Intent(BookDetailActivity.this,ConfirmDialogActivity.class);
				intent9.putExtra("type", "delete");
				intent9.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent9,2);
				break;
			}
		}
	}
	
	//关闭对话框
	protected class ClickDontDelete implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Only closes the dialog; reason_flag and the marked row are kept, so reopening shows
			// the last choice.
			dialog.cancel();
		}
	}
	
	//执行功能
	protected class ClickDoDelete implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The dialog is closed before the request starts, and the reason is read from
			// reason_flag when the background task runs.
			dialog.cancel();
			//取消预约
			new GetCancelBookAsyncTask().execute();
		}
	}
	
	//取消预约
	private class GetCancelBookAsyncTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			try {
				// Sends the reservation id with the text of the selected reason; an exception is
				// printed and leaves strResult null, which shows the failure toast.
				strResult = bs.saveCancelBook(rvid, reason[reason_flag]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}
		
		protected void onPostExecute(String strResult){
			
			if(strResult != null){
				// Success means the response equals this exact JSON text; any other body, even
				// equivalent JSON with different spacing or key order, is treated as a failure.
				String returnValue = "{\"result\":true,\"message\":\"updateSuccess\"}";
				if(strResult.equals(returnValue)){
					// On success the screen is left the same way as with the back key, depending
					// on type.
					if(type.equals("booksuccess")){
						Intent intent = new Intent(BookDetailActivity.this, MyBookActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						MainActivity.setCurrentTab(2);
						finish();
						
					}else if(type.equals("mybook")){
						finish();
					}
				}else{
				
					Toast.makeText(BookDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(BookDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//删除预约
	private class GetDeleteBookAsyncTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			try {
				// Any exception is printed and leaves strResult null, which leads to the failure
				// toast.
				strResult = bs.deleteBook(rvid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}
		
		protected void onPostExecute(String strResult){
			
			if(strResult != null){
				
				// As with cancelling, only this exact response text counts as a successful delete.
				String returnValue = "{\"result\":true,\"message\":\"deleteSuccess\"}";
				if(strResult.equals(returnValue)){
					Toast.makeText(BookDetailActivity.this, "已删除", Toast.LENGTH_SHORT).show();
					// After a successful delete the screen closes regardless of type.
					finish();
				}else{
					Toast.makeText(BookDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(BookDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	//返回键CLICK
	protected class ClickBack implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(type.equals("booksuccess")){
				Intent intent = new Intent(BookDetailActivity.this, MyBookActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish(); 
            }else if (type.equals("mybook")) {
            	finish();
			};
		}
	}
	
	// 顶部title移动动画
		private void startIntroAnimation() {
			Log.i("AXX", "startIntroAnimation");
			int actionbarWidth = Utils.getScreenWidth(mContext);
			title_layout.setTranslationX(actionbarWidth);
			title_layout.animate().translationX(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(300).start();
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 2, the delete confirmation, starts the delete; other
		// results, including those for request code 1, are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			new GetDeleteBookAsyncTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the reservation each time the screen is shown, which picks up state changes
		// made on other screens.
		new GetDataAsyncTask().execute();
		// The MobclickAgent resume and pause calls are paired across onResume and onPause.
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
		boolean flag = false;
		// The action bar home arrow just finishes, without the type-based routing that the back
		// key uses.
		if (item.getItemId() == android.R.id.home) {
			finish();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	protected class ClickGoImg implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Maps the three thumbnails to indexes 0 to 2, which matches urls because a thumbnail
			// gets this listener only when urls has that entry.
			int index = 0;
			if(v.getId() == R.id.description_img1){
				index = 0;
			}
			if(v.getId() == R.id.description_img2){
				index = 1;
			}
			if(v.getId() == R.id.description_img3){
				index = 2;
			}
			
			Intent intent = new Intent(BookDetailActivity.this, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index",index);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Starts the viewer at the tapped image, for example index 1 for the second thumbnail.
			startActivityForResult(intent,1);
		}
	}
}
