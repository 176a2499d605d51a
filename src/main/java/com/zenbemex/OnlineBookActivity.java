/*
 * Runs the booking form for one hospital and, once every field checks out, hands the collected
 * booking to ConfirmBookActivity. Service "0" takes a free-text description with up to three
 * photos and is priced by the hospital's register fee. Service "1" offers vaccine or deworming
 * items and service "2" offers bath items, both priced per item and pet weight. onCreate reads the
 * service type, hospital id and name from the launching intent, shows the matching section and
 * starts GetPetTask. Once the pet is known, GetHospitalAsyncTask sets the price and, for services
 * other than "0", starts the tasks that fill the item buttons and price maps. Taps on time, pet,
 * photo and weight rows open other screens under request codes, and onActivityResult writes each
 * result back into the shared fields that ClickSubmit checks and sends on.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Hospital;
import com.zenbemex.entity.Item;
import com.zenbemex.entity.User;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ActivityManage;
import com.zenbemex.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnlineBookActivity extends Activity {

	private final static String TAG = "OnlineBookActivity";
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell which screen is
	 * returning: the camera, the local image picker, the time picker, the delete confirmation, the
	 * pet info editor, the weight wheel, and the pet info editor opened from GetPetTask when the
	 * pet's details are incomplete.
	 */
	private final static int REQUEST_CAMERA = 1;
	private final static int REQUEST_LOCAL = 2;
	private final static int REQUEST_TIME = 3;
	private final static int REQUEST_DELETE = 4;
	private final static int REQUEST_INFO = 5;
	private final static int REQUEST_WEIGHT = 6;
	private final static int REQUEST_MODIFY = 7;

	/**
	 * Holds the bitmap most recently decoded or captured in onActivityResult; it is then copied
	 * into the next free entry of bitmap[].
	 */
	private Bitmap myBitmap = null;
	/**
	 * Raw bytes of the last image read from a picked file, or the JPEG bytes of the last camera
	 * capture; these bytes are decoded or produced on the way to myBitmap.
	 */
	private byte[] mContent;
	private Button back;
	private TextView hospital_name;
	private TextView oringal_price;
	private TextView discount_price;
	private TextView time_book;
	private TextView pet_info;
	private TextView vaccine_book;
	private TextView deworm_book;
	private Button in_deworm;
	private Button out_deworm;
	private ImageView treat_img1;
	private ImageView treat_img2;
	private ImageView treat_img3;
	private LinearLayout img_layout;
	private Button btn_miss;
	private Button btn_mr;
	private Button btn_submit;
	
	private Button vaccine_one;
	private Button vaccine_two;
	private Button vaccine_three;
	private Button vaccine_four;
	private Button vaccine_five;
	private Button vaccine_six;
	
	private Button bathe_one;
	private Button bathe_two;
	private Button bathe_three;
	private Button bathe_four;
	private Button bathe_five;
	private Button bathe_six;
	
	private RelativeLayout bathe_rl1;
	private RelativeLayout bathe_rl2;
	private RelativeLayout vaccine_rl1;
	private RelativeLayout vaccine_rl2;

	private EditText treat_info;
	private EditText remark;
	private EditText user_name;
	private EditText user_phone;
	private RelativeLayout detail_layout;
	private RelativeLayout select_weight_layout;
	private TextView select_weight_line;
	private RelativeLayout detail_layout2;
	private RelativeLayout select_weight_layout2;

	/**
	 * Chosen gender of the person booking: 1 when btn_miss is selected (the default set in
	 * onCreate), 2 for btn_mr; sent to ConfirmBookActivity as user_sex.
	 */
	private int sex = 1;
	/**
	 * Index of the selected vaccine button (0 to 5 in the order one, two, three, four, five, six),
	 * or 3 or 4 once in_deworm or out_deworm is chosen; ClickDetail forwards it to
	 * DocDetailActivity.
	 */
	private int vaccine = 0;

	/**
	 * Service type from the launching intent: "0", "1" or "2" pick which of treat_layout,
	 * vaccine_layout and bathe_layout is shown and which price path GetHospitalAsyncTask takes.
	 */
	private String service = "0";
	private String hpid = "";
	private String hpname = "";

	private String pet_name;
	private String pet_species;
	private String pet_breed;
	private String pet_sex;
	private String pet_birthday;
	/**
	 * Number of photo slots filled so far, 0 to 3. Slots fill from left to right, so img_flag is
	 * also the index of the single visible empty slot, and 3 - img_flag is the limit sent to the
	 * image picker.
	 */
	private int img_flag = 0;
	/**
	 * Per-slot marker: 1 when that slot holds a photo, 0 when it still shows the add image;
	 * ClickAddImg reads it to choose between adding and deleting.
	 */
	private int[] img_select = { 0, 0, 0 };
	/**
	 * Slot index (0, 1 or 2) of the photo last tapped; REQUEST_DELETE shifts the later photos left
	 * starting from this slot.
	 */
	private int img_click = 0;

	/**
	 * Photo bitmaps by slot, kept packed so that entries below img_flag are filled and the rest
	 * are null; ClickSubmit encodes all three entries as pic1 to pic3.
	 */
	private Bitmap[] bitmap = { null, null, null };
	private LinearLayout treat_layout;
	private LinearLayout vaccine_layout;
	private LinearLayout bathe_layout;
	private RelativeLayout time_layout;
	private RelativeLayout pet_layout;
	private RelativeLayout hospital_layout;

	/**
	 * The submit button's background drawable, recoloured by the touch listener in onCreate to
	 * show the pressed and released states.
	 */
	private GradientDrawable myGrad;
	private BookService bs = new BookService();
	/**
	 * Category of the item being booked, also passed to BookService as the item type: 1 vaccine, 2
	 * in_deworm, 3 out_deworm, 4 bath. onCreate sets 4 for service "2", and for service "1"
	 * ClickChoose and the fetch tasks move it between 1, 2 and 3.
	 */
	private int item_num = 1;
	/**
	 * Current and original prices per category, indexed by item_num. Entry 1 is keyed by vaccine
	 * item name, entries 2 and 3 by the weight strings the server returns for the two deworming
	 * items.
	 */
	private Map<String, Float>[] price = new Map[5];
	private Map<String, Float>[] oldprice = new Map[5];
	/**
	 * Scratch maps built by each GetBatheTask result, from weight string to price and to original
	 * price, before being filed under the item name in bathType and bathOldType.
	 */
	private Map<String, Float> bathPrice;
	private Map<String, Float> bathOldprice;

	/**
	 * Bath prices by item name, then by weight: bathType.get(bath_rs).get(weight) gives the
	 * current price and bathOldType the original one. An item name has an entry only after its
	 * GetBatheTask has returned.
	 */
	private Map<String, Map> bathType = new HashMap<String, Map>();
	private Map<String, Map> bathOldType = new HashMap<String, Map>();
	/**
	 * Current price formatted with two decimals, or "" while no weight has been picked for a
	 * weight-priced item; it is shown in oringal_price and sent as sum_price on submit.
	 */
	private String sum_price = "";

	/**
	 * Names of the chosen vaccine, deworming and bath items; each vaccine or deworm choice clears
	 * the other of the pair, so at most one of vaccine_rs and deworm_rs is non-empty after a tap.
	 */
	private String vaccine_rs = "";
	private String deworm_rs = "";
	private String bath_rs = "";
	/**
	 * The last weight string returned by the weight wheel, sent as weight on submit.
	 */
	private String weight = "";
	private TextView weight_tv1, weight_tv2;

	/**
	 * Formats prices with exactly two decimals, e.g. 12.5f becomes "12.50" and 30f becomes
	 * "30.00".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * Counts how often GetPetTask has sent the user to fill in missing pet details; the first time
	 * it opens PetInfoActivity, and a later incomplete result closes this screen.
	 */
	private int pet_info_count = 0;
	/**
	 * Set to 1 by GetVaccineTask when the hospital has no vaccine items, raised to 2 by
	 * GetInDewormTask when there is no in-deworming item either, read by those tasks and
	 * GetOutDewormTask to pick the default selection, and reset to 0 on each new pet info result.
	 */
	private int vaccine_flag = 0;// 0:初始状态 1:无疫苗项目，默认体内驱虫 2:默认体外驱虫
	private Boolean weight_flag = false;

	/**
	 * Reads the intent extras, wires every view and listener, sets the default highlights, then
	 * starts GetPetTask, which leads to the price and item fetches. Each price map must exist
	 * before any fetch task writes into it, so the loop that creates them runs before the tasks
	 * start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_book);
		ActivityManage.getInstance().addActivity(this);

		// 获取intent传值
		Intent intent = getIntent();
		// All three extras are read without a default; service is compared with equals right
		// after, so the launching screen is expected to supply it.
		service = intent.getStringExtra("service");
		hpid = intent.getStringExtra("hpid");
		hpname = intent.getStringExtra("hpname");
		// Bath bookings use category 4 from the start, so GetHospitalAsyncTask takes the bath
		// branch and ClickSelectWeight asks for bath weights.
		if (service.equals("2")) {
			item_num = 4;
		}

		// Creates a map for each of the five price slots so that the fetch tasks and
		// onActivityResult can put and get without checking for null.
		for (int i = 0; i < 5; i++) {
			price[i] = new HashMap<String, Float>();
			oldprice[i] = new HashMap<String, Float>();
		}

		// 控件初始化
		back = (Button) findViewById(R.id.back);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		hospital_layout = (RelativeLayout) findViewById(R.id.hospital_layout);
		time_book = (TextView) findViewById(R.id.time_book);
		time_layout = (RelativeLayout) findViewById(R.id.time_layout);
		pet_info = (TextView) findViewById(R.id.pet_info);
		pet_layout = (RelativeLayout) findViewById(R.id.pet_layout);
		treat_img1 = (ImageView) findViewById(R.id.treat_img1);
		treat_img2 = (ImageView) findViewById(R.id.treat_img2);
		treat_img3 = (ImageView) findViewById(R.id.treat_img3);

		btn_miss = (Button) findViewById(R.id.btn_miss);
		btn_mr = (Button) findViewById(R.id.btn_mr);
		treat_info = (EditText) findViewById(R.id.treat_info);
		remark = (EditText) findViewById(R.id.remark);

		user_name = (EditText) findViewById(R.id.user_name);
		user_phone = (EditText) findViewById(R.id.user_phone);

		oringal_price = (TextView) findViewById(R.id.oringal_price);
		discount_price = (TextView) findViewById(R.id.discount_price);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		vaccine_one = (Button) findViewById(R.id.vaccine_one);
		vaccine_two = (Button) findViewById(R.id.vaccine_two);
		vaccine_three = (Button) findViewById(R.id.vaccine_three);
		vaccine_four = (Button) findViewById(R.id.vaccine_four);
		vaccine_five = (Button) findViewById(R.id.vaccine_five);
		vaccine_six = (Button) findViewById(R.id.vaccine_six);

		bathe_one = (Button) findViewById(R.id.bathe_one);
		bathe_two = (Button) findViewById(R.id.bathe_two);
		bathe_three = (Button) findViewById(R.id.bathe_three);
		bathe_four = (Button) findViewById(R.id.bathe_four);
		bathe_five = (Button) findViewById(R.id.bathe_five);
		bathe_six = (Button) findViewById(R.id.bathe_six);

		in_deworm = (Button) findViewById(R.id.in_deworm);
		out_deworm = (Button) findViewById(R.id.out_deworm);

		vaccine_book = (TextView) findViewById(R.id.vaccine_book);
		deworm_book = (TextView) findViewById(R.id.deworm_book);

		treat_layout = (LinearLayout) findViewById(R.id.treat_layout);
		vaccine_layout = (LinearLayout) findViewById(R.id.vaccine_layout);
		bathe_layout = (LinearLayout) findViewById(R.id.bathe_layout);

		select_weight_layout = (RelativeLayout) findViewById(R.id.select_weight_layout);
		detail_layout = (RelativeLayout) findViewById(R.id.detail_layout);

		vaccine_rl1 = (RelativeLayout) findViewById(R.id.vaccine_rl1);
		vaccine_rl2 = (RelativeLayout) findViewById(R.id.vaccine_rl2);
		bathe_rl1 = (RelativeLayout) findViewById(R.id.bathe_rl1);
		bathe_rl2 = (RelativeLayout) findViewById(R.id.bathe_rl2);

		select_weight_line = (TextView) findViewById(R.id.select_weight_line);
		select_weight_layout2 = (RelativeLayout) findViewById(R.id.select_weight_layout2);
		detail_layout2 = (RelativeLayout) findViewById(R.id.detail_layout2);

		weight_tv1 = (TextView) findViewById(R.id.weight_tv1);
		weight_tv2 = (TextView) findViewById(R.id.weight_tv2);
		
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		
		// 控件属性初始化
		hospital_name.setText(hpname);
		time_book.setText("");
		treat_img1.setImageResource(R.drawable.add_img);

		// btn_miss starts highlighted to match the default sex = 1; ClickChoose swaps the yellow
		// and grey styles between the two buttons on each tap.
		btn_miss.setTextColor(this.getResources()
				.getColor(R.color.yellow_text1));
		btn_miss.setBackgroundResource(R.drawable.screen2);
		btn_mr.setTextColor(this.getResources().getColor(R.color.wordgrey));
		btn_mr.setBackgroundResource(R.drawable.btn_grey);

		// discount_price always shows the original price ("原价..."), so it is drawn struck through
		// next to the current price in oringal_price.
		discount_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The same drawable object stays the button's background, so changing its colour here and
		// in the listener repaints the button directly.
		myGrad = (GradientDrawable) btn_submit.getBackground();
		myGrad.setColor(this.getResources().getColor(
				R.color.yellow_themeself));
		btn_submit.setOnTouchListener(new OnTouchListener() {

			@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myGrad.setColor(OnlineBookActivity.this.getResources()
							.getColor(R.color.btn_yellow_press));

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {

					myGrad.setColor(OnlineBookActivity.this.getResources()
							.getColor(R.color.btn_yellow));

				}

				// Returning false leaves the event unconsumed, so the button still receives the
				// click and ClickSubmit runs after the colour change.
				return false;
			}
		});

		// Default highlight for the vaccine group: vaccine_one is marked selected and both
		// deworming buttons grey, matching item_num = 1 until GetVaccineTask or a tap changes it.
		vaccine_book.setTextColor(this.getResources().getColor(R.color.black));
		vaccine_one.setTextColor(this.getResources()
				.getColor(R.color.yellow_text1));
		vaccine_one.setBackgroundResource(R.drawable.screen2);
		vaccine_two.setTextColor(this.getResources().getColor(
				R.color.wordgrey));
		vaccine_two.setBackgroundResource(R.drawable.btn_grey);
		vaccine_three.setTextColor(this.getResources().getColor(
				R.color.wordgrey));
		vaccine_three.setBackgroundResource(R.drawable.btn_grey);
		vaccine_four.setTextColor(this.getResources().getColor(
				R.color.wordgrey));
		vaccine_four.setBackgroundResource(R.drawable.btn_grey);
		vaccine_five.setTextColor(this.getResources().getColor(
				R.color.wordgrey));
		vaccine_five.setBackgroundResource(R.drawable.btn_grey);
		vaccine_six.setTextColor(this.getResources().getColor(R.color.wordgrey));
		vaccine_six.setBackgroundResource(R.drawable.btn_grey);

		bathe_one.setTextColor(this.getResources()
				.getColor(R.color.yellow_text1));
		bathe_one.setBackgroundResource(R.drawable.screen2);
		bathe_two.setTextColor(this.getResources().getColor(R.color.wordgrey));
		bathe_two.setBackgroundResource(R.drawable.btn_grey);
		bathe_three.setTextColor(this.getResources().getColor(R.color.wordgrey));
		bathe_three.setBackgroundResource(R.drawable.btn_grey);
		bathe_four.setTextColor(this.getResources().getColor(R.color.wordgrey));
		bathe_four.setBackgroundResource(R.drawable.btn_grey);
		bathe_five.setTextColor(this.getResources().getColor(R.color.wordgrey));
		bathe_five.setBackgroundResource(R.drawable.btn_grey);
		bathe_six.setTextColor(this.getResources().getColor(R.color.wordgrey));
		bathe_six.setBackgroundResource(R.drawable.btn_grey);

		deworm_book.setTextColor(this.getResources().getColor(R.color.wordgrey));

		in_deworm.setTextColor(this.getResources().getColor(R.color.wordgrey));
		in_deworm.setBackgroundResource(R.drawable.btn_grey);

		out_deworm.setTextColor(this.getResources().getColor(R.color.wordgrey));
		out_deworm.setBackgroundResource(R.drawable.btn_grey);

		// The weight row of the vaccine section stays hidden until a deworming item is selected,
		// because vaccine items are priced by name and not by weight.
		select_weight_layout.setVisibility(View.GONE);
		select_weight_line.setVisibility(View.GONE);

		// 根据服务类型显示对应区域
		if (service.equals("0")) {
			treat_layout.setVisibility(View.VISIBLE);
			vaccine_layout.setVisibility(View.GONE);
			bathe_layout.setVisibility(View.GONE);
		}

		else if (service.equals("1")) {
			treat_layout.setVisibility(View.GONE);
			vaccine_layout.setVisibility(View.VISIBLE);
			bathe_layout.setVisibility(View.GONE);
		}

		else if (service.equals("2")) {
			treat_layout.setVisibility(View.GONE);
			vaccine_layout.setVisibility(View.GONE);
			bathe_layout.setVisibility(View.VISIBLE);
		}
		
		//点击图片区域空白处弹出键盘
		img_layout.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick ");
				// Moving focus to treat_info first means the keyboard that toggleSoftInput brings
				// up types into the description box.
				treat_info.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// 电话号码输入限制
		user_phone.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps the text after each change so afterTextChanged can test its length.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = user_phone.getSelectionStart();
				selectionEnd = user_phone.getSelectionEnd();
				// Once the text exceeds 11 characters, the character just before the cursor is
				// deleted and the text set back, so typing a twelfth digit at the end removes that
				// digit and the field stays at 11.
				if (temp.length() > 11) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					user_phone.setText(s);
					user_phone.setSelection(tempSelection);
				}

			}

		});

		// 控件点击事件
		back.setOnClickListener(new ClickBack());
		hospital_layout.setOnClickListener(new ClickToHospital());
		time_layout.setOnClickListener(new ClickToTimePicker());
		pet_layout.setOnClickListener(new ClickToPetInfo());
		treat_img1.setOnClickListener(new ClickAddImg());
		treat_img2.setOnClickListener(new ClickAddImg());
		// Only the first slot is visible at start; each added photo reveals the next slot as an
		// add button, so at most one empty slot shows.
		treat_img2.setVisibility(View.GONE);
		treat_img3.setOnClickListener(new ClickAddImg());
		treat_img3.setVisibility(View.GONE);
		btn_miss.setOnClickListener(new ClickChoose());
		btn_mr.setOnClickListener(new ClickChoose());
		vaccine_one.setOnClickListener(new ClickChoose());
		vaccine_two.setOnClickListener(new ClickChoose());
		vaccine_three.setOnClickListener(new ClickChoose());
		vaccine_four.setOnClickListener(new ClickChoose());
		vaccine_five.setOnClickListener(new ClickChoose());
		vaccine_six.setOnClickListener(new ClickChoose());
		bathe_one.setOnClickListener(new ClickChoose());
		bathe_two.setOnClickListener(new ClickChoose());
		bathe_three.setOnClickListener(new ClickChoose());
		bathe_four.setOnClickListener(new ClickChoose());
		bathe_five.setOnClickListener(new ClickChoose());
		bathe_six.setOnClickListener(new ClickChoose());
		in_deworm.setOnClickListener(new ClickChoose());
		out_deworm.setOnClickListener(new ClickChoose());
		btn_submit.setOnClickListener(new ClickSubmit());
		detail_layout.setOnClickListener(new ClickDetail());
		select_weight_layout.setOnClickListener(new ClickSelectWeight());
		detail_layout2.setOnClickListener(new ClickDetail());
		select_weight_layout2.setOnClickListener(new ClickSelectWeight());

		// Loading the pet comes first because every item fetch picks the species code from
		// pet_species; GetPetTask starts the hospital fetch only after it has set the pet fields.
		new GetPetTask().execute();
	}

	/**
	 * Dispatches on the request code and applies each returning screen's result to the shared form
	 * state. Every branch runs only for RESULT_OK, so a cancelled screen changes nothing here
	 * except weight_flag, which is cleared for any result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Used to open the picked image files as streams.
		ContentResolver resolver = this.getContentResolver();
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOCAL) {
				try {
					ArrayList<String> filelist = data
							.getStringArrayListExtra("result");
					int count = filelist.size();
					// Decode options shared by the picked files: sampling by 4 turns a 4000 x 3000
					// photo into 1000 x 750, and RGB_565 uses 2 bytes per pixel, so that photo
					// takes about 1.5 MB instead of 48 MB at full size and 4 bytes per pixel.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4; // 宽高缩小为原来的四分之一
					options.inPreferredConfig = Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;

					// The three img_flag blocks run one after another, not as else-if. A block
					// that fills slots raises img_flag, so the next block also runs, but count has
					// been reduced for each file used. With img_flag 0 and two files, the first
					// block fills slots 0 and 1 and leaves count 0, so the img_flag 2 block adds
					// nothing.
					if (img_flag == 0) {
						if (count != 0) {
							// Reducing count before reading the file is what stops the later
							// blocks from placing the same file in a second slot.
							count--;
							Uri originalUri = Uri.parse("file://"
									+ filelist.get(0));
							mContent = ImageUtil.readStream(resolver
									.openInputStream(Uri.parse(originalUri
											.toString())));
							myBitmap = ImageUtil.getPicFromBytes(mContent,
									options);
							treat_img1.setImageBitmap(myBitmap);
							img_flag = 1;
							img_select[0] = 1;
							treat_img2.setImageResource(R.drawable.add_img);
							treat_img2.setVisibility(View.VISIBLE);
							bitmap[0] = myBitmap;
						}
						if (count != 0) {
							count--;
							Uri originalUri = Uri.parse("file://"
									+ filelist.get(1));
							mContent = ImageUtil.readStream(resolver
									.openInputStream(Uri.parse(originalUri
											.toString())));
							myBitmap = ImageUtil.getPicFromBytes(mContent,
									options);
							treat_img2.setImageBitmap(myBitmap);
							img_flag = 2;
							img_select[1] = 1;
							treat_img3.setImageResource(R.drawable.add_img);
							treat_img3.setVisibility(View.VISIBLE);
							bitmap[1] = myBitmap;
						}
						if (count != 0) {
							count--;
							Uri originalUri = Uri.parse("file://"
									+ filelist.get(2));
							mContent = ImageUtil.readStream(resolver
									.openInputStream(Uri.parse(originalUri
											.toString())));
							myBitmap = ImageUtil.getPicFromBytes(mContent,
									options);
							treat_img3.setImageBitmap(myBitmap);
							img_flag = 3;
							img_select[2] = 1;
							bitmap[2] = myBitmap;
						}
					}

					// Entered directly when one photo was already present, or after the block
					// above filled exactly one slot. In the direct case the picker's first file
					// goes to slot 1 and the second to slot 2.
					if (img_flag == 1) {
						if (count != 0) {
							count--;
							Uri originalUri = Uri.parse("file://"
									+ filelist.get(0));
							mContent = ImageUtil.readStream(resolver
									.openInputStream(Uri.parse(originalUri
											.toString())));
							myBitmap = ImageUtil.getPicFromBytes(mContent,
									options);
							treat_img2.setImageBitmap(myBitmap);
							img_flag = 2;
							img_select[1] = 1;
							treat_img3.setImageResource(R.drawable.add_img);
							treat_img3.setVisibility(View.VISIBLE);
							bitmap[1] = myBitmap;
						}
						if (count != 0) {
							count--;
							Uri originalUri = Uri.parse("file://"
									+ filelist.get(1));
							mContent = ImageUtil.readStream(resolver
									.openInputStream(Uri.parse(originalUri
											.toString())));
							myBitmap = ImageUtil.getPicFromBytes(mContent,
									options);
							treat_img3.setImageBitmap(myBitmap);
							img_flag = 3;
							img_select[2] = 1;
							bitmap[2] = myBitmap;
						}

					}

					// Only one slot is left here, so only the first picked file is used; the
					// picker was asked for at most 3 - img_flag files.
					if (img_flag == 2) {
						if (count != 0) {
							count--;
							Uri originalUri = Uri.parse("file://"
									+ filelist.get(0));
							mContent = ImageUtil.readStream(resolver
									.openInputStream(Uri.parse(originalUri
											.toString())));
							myBitmap = ImageUtil.getPicFromBytes(mContent,
									options);
							treat_img3.setImageBitmap(myBitmap);
							img_flag = 3;
							img_select[2] = 1;
							bitmap[2] = myBitmap;
						}
					}
				} catch (Exception e) {
					// A null result or a failed read ends up here; slots filled before the failure
					// keep their photos and img_flag reflects them.
					System.out.println("no photo choice");
				}
			} else if (requestCode == REQUEST_CAMERA) {
				try {

					super.onActivityResult(requestCode, resultCode, data);
					// The capture intent sent no output Uri, so the camera returns its image as
					// the "data" extra; it is also compressed to JPEG at quality 100 into
					// mContent.
					myBitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The captured bitmap goes into the slot at img_flag, the one whose add button was
				// tapped, and the next slot is revealed as an add button; with three photos
				// already present nothing is placed.
				if (img_flag == 0) {
					bitmap[0] = myBitmap;
					treat_img1.setImageBitmap(myBitmap);
					img_flag = 1;
					img_select[0] = 1;
					treat_img2.setImageResource(R.drawable.add_img);
					treat_img2.setVisibility(View.VISIBLE);
				} else if (img_flag == 1) {
					bitmap[1] = myBitmap;
					treat_img2.setImageBitmap(myBitmap);
					img_flag = 2;
					img_select[1] = 1;
					treat_img3.setImageResource(R.drawable.add_img);
					treat_img3.setVisibility(View.VISIBLE);
				} else if (img_flag == 2) {
					bitmap[2] = myBitmap;
					treat_img3.setImageBitmap(myBitmap);
					img_flag = 3;
					img_select[2] = 1;
				}

			} else if (requestCode == REQUEST_TIME) {
				// The picked time text is shown as is; ClickSubmit only checks that time_book is
				// not empty.
				time_book.setText(data.getExtras().getString("result"));
			} else if (requestCode == REQUEST_DELETE) {
				// Removes the photo at img_click by shifting every later photo one slot left and
				// showing it in its new view. Example with three photos and slot 0 deleted:
				// bitmap[0] takes bitmap[1], bitmap[1] takes bitmap[2], then the last filled slot
				// is cleared.
				for (int i = img_click; i < img_flag - 1; i++) {
					bitmap[i] = bitmap[i + 1];
					bitmap[i + 1] = null;
					switch (i) {
					case 0:
						treat_img1.setImageBitmap(bitmap[0]);
						break;
					case 1:
						treat_img2.setImageBitmap(bitmap[1]);
						break;
					default:
						break;
					}
				}
				// After the shift the last filled slot is always the one to empty: it is cleared,
				// shown as the add button, and the slot after it is hidden.
				bitmap[img_flag - 1] = null;
				if (img_flag == 1) {
					treat_img1.setImageResource(R.drawable.add_img);
					treat_img2.setVisibility(View.GONE);
				} else if (img_flag == 2) {
					treat_img2.setImageResource(R.drawable.add_img);
					treat_img3.setVisibility(View.GONE);
				} else if (img_flag == 3) {
					treat_img3.setImageResource(R.drawable.add_img);
				}
				// Lowering img_flag first makes img_select[img_flag] point at the slot that was
				// just emptied, keeping both counters in line with bitmap[].
				img_flag--;
				img_select[img_flag] = 0;
			} else if (requestCode == REQUEST_INFO) {
				// A new pet may be a different species, so vaccine_flag goes back to its initial
				// state and the hospital fetch runs again to reload the items for that species.
				vaccine_flag = 0;
				pet_info.setText(data.getExtras().getString("info"));
				pet_name = data.getExtras().getString("pet_name");
				pet_species = data.getExtras().getString("pet_species");
				pet_breed = data.getExtras().getString("pet_breed");
				pet_sex = data.getExtras().getString("pet_sex");
				pet_birthday = data.getExtras().getString("pet_birthday");
				new GetHospitalAsyncTask().execute();
			} else if (requestCode == REQUEST_WEIGHT) {
				// For service "1", item_num is 2 or 3 here, since the weight row is shown only for
				// deworming; the picked weight is the key into that item's price maps.
				if (service.equals("1")) {
					weight_tv1
							.setText(data.getExtras().getString("result"));
					discount_price.setText("原价"
							+ format.format(oldprice[item_num].get(weight_tv1
									.getText())) + "元");
					sum_price = format.format(price[item_num].get(weight_tv1
							.getText()));
					oringal_price.setText(sum_price + "元");
				} else if (service.equals("2")) {
					// The item's prices are there only once its price fetch has come back; until
					// then the weight stays unchosen.
					if (bathType.get(bath_rs) != null) {
					weight_tv2.setText(data
							.getExtras().getString("result"));
						discount_price.setText("原价"
								+ format.format(bathOldType.get(bath_rs).get(
										weight_tv2.getText().toString())) + "元");

					sum_price = format.format(bathType.get(bath_rs).get(
							weight_tv2.getText().toString()));
					oringal_price.setText(sum_price + "元");
					}
				}

				// The picked weight is kept for submit even when the bath branch above left
				// weight_tv2 unchanged.
				weight = data.getExtras().getString("result");
			} else if (requestCode == REQUEST_MODIFY) {
				// Returning from the pet editor opened by GetPetTask re-reads the pet; if the
				// details are still incomplete, GetPetTask closes this screen because
				// pet_info_count is no longer 0.
				new GetPetTask().execute();
			}

		}
		weight_flag = false;
	}

	// 选择时间的点击事件
	protected class ClickToTimePicker implements OnClickListener {
		/**
		 * Opens the time picker for this hospital and service; the picked text comes back through
		 * REQUEST_TIME.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OnlineBookActivity.this,
					TimePickerActivity.class);
			intent.putExtra("hpid", hpid);
			intent.putExtra("service", service);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_TIME);
		}
	}

	// 宠物信息的点击事件
	protected class ClickToPetInfo implements OnClickListener {
		/**
		 * Opens the pet editor in "book" mode with the current pet values; its result, including a
		 * display string under "info", comes back through REQUEST_INFO.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OnlineBookActivity.this,
					PetInfoActivity.class);
			intent.putExtra("type", "book");
			intent.putExtra("pet_name", pet_name);
			intent.putExtra("pet_species", pet_species);
			intent.putExtra("pet_breed", pet_breed);
			intent.putExtra("pet_sex", pet_sex);
			intent.putExtra("pet_birthday", pet_birthday);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_INFO);
		}
	}

	// 点击价格和描述的响应事件
	protected class ClickDetail implements OnClickListener {
		/**
		 * Opens the description page for this hospital and service, with no result expected back.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OnlineBookActivity.this,
					DocDetailActivity.class);
			intent.putExtra("hpid", hpid);
			intent.putExtra("service", service);
			// DocDetailActivity reads 3 or more as deworming, so every vaccine item opens the
			// vaccine document.
			intent.putExtra("vaccine", item_num == 1 ? 0 : vaccine);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	// 添加或删除病情图片的点击事件
	protected class ClickAddImg implements OnClickListener {
		/**
		 * Tapping an empty slot offers the album or the camera; tapping a filled slot asks to
		 * confirm deletion. img_click is recorded first because the delete result handler reads
		 * it.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.treat_img1) {
				img_click = 0;
			} else if (v.getId() == R.id.treat_img2) {
				img_click = 1;
			} else if (v.getId() == R.id.treat_img3) {
				img_click = 2;
			}
			// The slot is empty when its img_select entry is 0; since only the slot at img_flag
			// can be empty and visible, an add always lands in that slot.
			if ((img_click == 0 && img_select[0] == 0)
					|| (img_click == 1 && img_select[1] == 0)
					|| (img_click == 2 && img_select[2] == 0)) {
				CharSequence[] items = { "相册", "拍照" };
				AlertDialog dlg = new AlertDialog.Builder(
						OnlineBookActivity.this).setTitle("选择图片")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// Items are listed as album then camera, so index 1 is the camera
								// and any other index opens ImgFileListActivity.
								if (item == 1) {
									// 获取相机源文件
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									getImageByCamera
											.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivityForResult(getImageByCamera,
											REQUEST_CAMERA);
								} else {
									Intent intent = new Intent(
											OnlineBookActivity.this,
											ImgFileListActivity.class);
									// Sent as a string: with one photo present the picker may
									// return up to 2 files.
									intent.putExtra("limit", "" + (3 - img_flag));
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivityForResult(intent,
											REQUEST_LOCAL);
								}
							}
						}).create();
				dlg.show();
			} else if ((img_click == 0 && img_select[0] == 1)
					|| (img_click == 1 && img_select[1] == 1)
					|| (img_click == 2 && img_select[2] == 1)) {
				// The confirmation screen returns RESULT_OK to delete; the slot to remove was
				// stored in img_click above.
				Intent intent = new Intent(OnlineBookActivity.this,
						ConfirmDialogActivity.class);
				intent.putExtra("type", "delete");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, REQUEST_DELETE);
			}

		}
	}

	// 选择体重信息的点击事件
	protected class ClickSelectWeight implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Blocks a second GetWeightTask from a quick double tap. onActivityResult clears the
			// flag when any launched screen returns, GetWeightTask when it opens none.
			if (weight_flag == false) {
				weight_flag = true;
				// item_num is the item type the weight list is fetched for: 2 or 3 in the vaccine
				// section, 4 for baths.
				new GetWeightTask().execute(item_num);
			}
		}
	}

	// 选择性别、疫苗、驱虫和洗澡项目的点击事件
	protected class ClickChoose implements OnClickListener {
		/**
		 * Handles every choice button. The sex pair only swaps highlights and sex. A vaccine
		 * button selects that item and prices it at once from price[1] by its label. A deworming
		 * or bath button selects the item and clears the price until a weight is picked.
		 */
		@Override
		public void onClick(View v) {
			// Tapping the already selected sex button just reapplies the same state.
			if (v.getId() == R.id.btn_miss) {
				sex = 1;
				btn_miss.setTextColor(OnlineBookActivity.this.getResources()
						.getColor(R.color.yellow_text1));
				btn_miss.setBackgroundResource(R.drawable.screen2);
				btn_mr.setTextColor(OnlineBookActivity.this.getResources()
						.getColor(R.color.wordgrey));
				btn_mr.setBackgroundResource(R.drawable.btn_grey);
			} else if (v.getId() == R.id.btn_mr) {
				sex = 2;
				btn_mr.setTextColor(OnlineBookActivity.this.getResources()
						.getColor(R.color.yellow_text1));
				btn_mr.setBackgroundResource(R.drawable.screen2);
				btn_miss.setTextColor(OnlineBookActivity.this.getResources()
						.getColor(R.color.wordgrey));
				btn_miss.setBackgroundResource(R.drawable.btn_grey);
			} else if (v.getId() == R.id.vaccine_three) {
				item_num = 1;
				vaccine = 2;
				vaccine_rs = vaccine_three.getText().toString();
				deworm_rs = "";
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				vaccine_three
						.setBackgroundResource(R.drawable.screen2);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);
				// The button label is the key into price[1] and oldprice[1], which GetVaccineTask
				// filled under the same item names it wrote onto the buttons.
				discount_price.setText("原价"
						+ format.format(oldprice[item_num].get(vaccine_three
								.getText().toString())) + "元");
				sum_price = format.format(price[item_num].get(vaccine_three
						.getText().toString()));
				oringal_price.setText(sum_price + "元");

			} else if (v.getId() == R.id.vaccine_two) {
				item_num = 1;
				vaccine = 1;
				vaccine_rs = vaccine_two.getText().toString();
				deworm_rs = "";
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				vaccine_two
						.setBackgroundResource(R.drawable.screen2);
				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);
				discount_price.setText("原价"
						+ format.format(oldprice[item_num].get(vaccine_two
								.getText().toString())) + "元");
				sum_price = format.format(price[item_num].get(vaccine_two
						.getText().toString()));
				oringal_price.setText(sum_price + "元");

			} else if (v.getId() == R.id.vaccine_one) {
				item_num = 1;
				vaccine = 0;
				vaccine_rs = vaccine_one.getText().toString();
				deworm_rs = "";
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				vaccine_one.setBackgroundResource(R.drawable.screen2);
				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);
				discount_price.setText("原价"
						+ format.format(oldprice[item_num].get(vaccine_one
								.getText().toString())) + "元");
				sum_price = format.format(price[item_num].get(vaccine_one
						.getText().toString()));
				oringal_price.setText(sum_price + "元");

			} else if (v.getId() == R.id.vaccine_six) {
				item_num = 1;
				vaccine = 5;
				vaccine_rs = vaccine_six.getText().toString();
				deworm_rs = "";
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				vaccine_six
						.setBackgroundResource(R.drawable.screen2);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);

				discount_price.setText("原价"
						+ format.format(oldprice[item_num].get(vaccine_six
								.getText().toString())) + "元");
				sum_price = format.format(price[item_num].get(vaccine_six
						.getText().toString()));
				oringal_price.setText(sum_price + "元");
			} else if (v.getId() == R.id.vaccine_five) {
				item_num = 1;
				vaccine = 4;
				vaccine_rs = vaccine_five.getText().toString();
				deworm_rs = "";
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				vaccine_five
						.setBackgroundResource(R.drawable.screen2);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);
				discount_price.setText("原价"
						+ format.format(oldprice[item_num].get(vaccine_five
								.getText().toString())) + "元");
				sum_price = format.format(price[item_num].get(vaccine_five
						.getText().toString()));
				oringal_price.setText(sum_price + "元");

			} else if (v.getId() == R.id.vaccine_four) {
				item_num = 1;
				vaccine = 3;
				vaccine_rs = vaccine_four.getText().toString();
				deworm_rs = "";
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				vaccine_four
						.setBackgroundResource(R.drawable.screen2);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);
				discount_price.setText("原价"
						+ format.format(oldprice[item_num].get(vaccine_four
								.getText().toString())) + "元");
				sum_price = format.format(price[item_num].get(vaccine_four
						.getText().toString()));
				oringal_price.setText(sum_price + "元");
			} else if (v.getId() == R.id.in_deworm && item_num != 2) {
				item_num = 2;
				vaccine = 3;
				vaccine_rs = "";
				deworm_rs = in_deworm.getText().toString();
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				in_deworm.setBackgroundResource(R.drawable.screen2);

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				out_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				// Deworming is priced by weight, so the weight row appears and the price stays
				// empty until REQUEST_WEIGHT returns a weight for price[2].
				select_weight_layout.setVisibility(View.VISIBLE);
				select_weight_line.setVisibility(View.VISIBLE);
				weight_tv1.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);

			} else if (v.getId() == R.id.out_deworm && item_num != 3) {
				item_num = 3;
				vaccine = 4;
				vaccine_rs = "";
				deworm_rs = out_deworm.getText().toString();
				vaccine_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));

				vaccine_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_three.setBackgroundResource(R.drawable.btn_grey);
				vaccine_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_two.setBackgroundResource(R.drawable.btn_grey);
				vaccine_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_one.setBackgroundResource(R.drawable.btn_grey);
				vaccine_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_six.setBackgroundResource(R.drawable.btn_grey);
				vaccine_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_five.setBackgroundResource(R.drawable.btn_grey);
				vaccine_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				vaccine_four.setBackgroundResource(R.drawable.btn_grey);
				deworm_book.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.black));

				out_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				out_deworm.setBackgroundResource(R.drawable.screen2);

				in_deworm.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				in_deworm
						.setBackgroundResource(R.drawable.btn_grey);
				select_weight_layout.setVisibility(View.VISIBLE);
				select_weight_line.setVisibility(View.VISIBLE);
				weight_tv1.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);

			} else if (v.getId() == R.id.bathe_three) {
				// Each bath branch records the button label in bath_rs, the key into bathType,
				// moves the highlight, and clears the weight and price because weight prices
				// differ per bath item.
				bath_rs = bathe_three.getText().toString();
				bathe_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				bathe_three
						.setBackgroundResource(R.drawable.screen2);
				bathe_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_two.setBackgroundResource(R.drawable.btn_grey);
				bathe_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_one.setBackgroundResource(R.drawable.btn_grey);
				bathe_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_six.setBackgroundResource(R.drawable.btn_grey);
				bathe_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_five.setBackgroundResource(R.drawable.btn_grey);
				bathe_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_four.setBackgroundResource(R.drawable.btn_grey);

				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);
			} else if (v.getId() == R.id.bathe_two) {
				bath_rs = bathe_two.getText().toString();
				bathe_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				bathe_two
						.setBackgroundResource(R.drawable.screen2);
				bathe_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_three.setBackgroundResource(R.drawable.btn_grey);
				bathe_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_one.setBackgroundResource(R.drawable.btn_grey);
				bathe_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_six.setBackgroundResource(R.drawable.btn_grey);
				bathe_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_five.setBackgroundResource(R.drawable.btn_grey);
				bathe_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_four.setBackgroundResource(R.drawable.btn_grey);

				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);
			} else if (v.getId() == R.id.bathe_one) {
				bath_rs = bathe_one.getText().toString();
				bathe_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				bathe_one.setBackgroundResource(R.drawable.screen2);
				bathe_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_three.setBackgroundResource(R.drawable.btn_grey);
				bathe_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_two.setBackgroundResource(R.drawable.btn_grey);
				bathe_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_six.setBackgroundResource(R.drawable.btn_grey);
				bathe_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_five.setBackgroundResource(R.drawable.btn_grey);
				bathe_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_four.setBackgroundResource(R.drawable.btn_grey);

				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);
			} else if (v.getId() == R.id.bathe_six) {
				bath_rs = bathe_six.getText().toString();
				bathe_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_one.setBackgroundResource(R.drawable.btn_grey);
				bathe_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_three.setBackgroundResource(R.drawable.btn_grey);
				bathe_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_two.setBackgroundResource(R.drawable.btn_grey);
				bathe_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				bathe_six
						.setBackgroundResource(R.drawable.screen2);
				bathe_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_five.setBackgroundResource(R.drawable.btn_grey);
				bathe_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_four.setBackgroundResource(R.drawable.btn_grey);

				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);
			} else if (v.getId() == R.id.bathe_five) {
				bath_rs = bathe_five.getText().toString();
				bathe_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_one.setBackgroundResource(R.drawable.btn_grey);
				bathe_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_three.setBackgroundResource(R.drawable.btn_grey);
				bathe_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_two.setBackgroundResource(R.drawable.btn_grey);
				bathe_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_six.setBackgroundResource(R.drawable.btn_grey);
				bathe_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				bathe_five
						.setBackgroundResource(R.drawable.screen2);
				bathe_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_four.setBackgroundResource(R.drawable.btn_grey);

				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);
			} else if (v.getId() == R.id.bathe_four) {
				bath_rs = bathe_four.getText().toString();
				bathe_one.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_one.setBackgroundResource(R.drawable.btn_grey);
				bathe_three.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_three.setBackgroundResource(R.drawable.btn_grey);
				bathe_two.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_two.setBackgroundResource(R.drawable.btn_grey);
				bathe_six.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_six.setBackgroundResource(R.drawable.btn_grey);
				bathe_five.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.wordgrey));
				bathe_five.setBackgroundResource(R.drawable.btn_grey);
				bathe_four.setTextColor(OnlineBookActivity.this
						.getResources().getColor(R.color.yellow_text1));
				bathe_four
						.setBackgroundResource(R.drawable.screen2);

				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);
			}
		}
	}

	// 提交按钮的点击事件
	protected class ClickSubmit implements OnClickListener {
		/**
		 * Checks the form in a fixed order and shows a toast for the first failing check: time,
		 * weight for deworming, weight for baths, bath not offered, name, then phone. Only when
		 * all pass are the collected values sent to ConfirmBookActivity.
		 */
		@Override
		public void onClick(View v) {

			// An empty time_book means the time picker has not returned a result yet.
			if (time_book.getText().toString().equals("")) {
				Toast.makeText(OnlineBookActivity.this, "请选择时间", Toast.LENGTH_SHORT)
						.show();
			} else if ((item_num == 2 || item_num == 3)
					&& weight_tv1.getText().equals("请选择体重")) {
				Toast.makeText(OnlineBookActivity.this, "请选择体重", Toast.LENGTH_SHORT)
						.show();
			} else if (item_num == 4
					&& weight_tv2.getText().equals("请选择体重")) {
				Toast.makeText(OnlineBookActivity.this, "请选择体重", Toast.LENGTH_SHORT)
						.show();
			}
			else if (item_num == 4 && weight_tv2.getText().equals("该医院不支持猫咪洗澡")) {
				Toast.makeText(OnlineBookActivity.this, "该医院不支持猫咪洗澡", Toast.LENGTH_SHORT)
						.show();
			}
			else if (user_name.getText().toString().equals("")) {
				Toast.makeText(OnlineBookActivity.this, "请输入您的姓名",
						Toast.LENGTH_SHORT).show();
			} else if (!(user_phone.getText().toString().length() == 11 && isMobileNO(user_phone
					.getText().toString()))) {
				Toast.makeText(OnlineBookActivity.this, "请正确输入11位手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(OnlineBookActivity.this,
						ConfirmBookActivity.class);
				intent.putExtra("service", service);
				intent.putExtra("hpid", hpid);
				intent.putExtra("hpname", hpname);
				intent.putExtra("time_book", time_book.getText().toString());
				intent.putExtra("sum_price", sum_price);
				// Each slot is encoded with ImageUtil.Bitmap2StrByBase64; slots without a photo
				// hold null in bitmap[].
				intent.putExtra("pic1", ImageUtil.Bitmap2StrByBase64(bitmap[0]));
				intent.putExtra("pic2", ImageUtil.Bitmap2StrByBase64(bitmap[1]));
				intent.putExtra("pic3", ImageUtil.Bitmap2StrByBase64(bitmap[2]));
				intent.putExtra("user_name", user_name.getText().toString());
				intent.putExtra("user_phone", user_phone.getText().toString());
				// user_sex is sent as an int extra, unlike the string extras around it.
				intent.putExtra("user_sex", sex);
				intent.putExtra("treat_info", treat_info.getText().toString());
				intent.putExtra("remark", remark.getText().toString());
				intent.putExtra("pet_info", pet_info.getText().toString());
				intent.putExtra("pet_name", pet_name);
				intent.putExtra("pet_species", pet_species);
				intent.putExtra("pet_breed", pet_breed);
				intent.putExtra("pet_sex", pet_sex);
				intent.putExtra("pet_birthday", pet_birthday);
				intent.putExtra("vaccine_rs", vaccine_rs);
				intent.putExtra("deworm_rs", deworm_rs);
				intent.putExtra("bath_rs", bath_rs);
				intent.putExtra("weight", weight);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}

	// 点击返回按钮的响应事件
	protected class ClickBack implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only finishes this screen; any running fetch task may still deliver its result to
			// the finishing activity.
			OnlineBookActivity.this.finish();
		}
	}

	// 点击跳转到医院详情的响应事件
	protected class ClickToHospital implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the hospital detail page for the same hpid and hpname, with no result
			// expected.
			Intent intent = new Intent(OnlineBookActivity.this,
					HospitalDetailActivity.class);
			intent.putExtra("hpid", hpid);
			intent.putExtra("hpname", hpname);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	// 点击输入框外部时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger down outside the focused EditText, the keyboard is hidden before the event
		// is passed on, so the touched view still gets its tap. Other actions go through the same
		// two steps Activity's own dispatch uses: the window's view tree first, then onTouchEvent
		// if nothing consumed the event.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			// The test is false when nothing has focus or the focused view is not an EditText, so
			// v is non-null whenever the hide call runs.
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// 判断触摸点是否在当前获得焦点的输入框之外
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the focused EditText's bounds in window coordinates and
		// returns true only when the touch falls outside them.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// Fills leftTop with the view's top-left corner in the window; width and height give
			// the other corners.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The inequalities are strict, so a touch exactly on the field's edge counts as
			// outside and hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 获取宠物信息的异步任务类
	private class GetPetTask extends AsyncTask<Void, Void, User> {

		/**
		 * Loads the current user's pet on a background thread; any exception is printed and turned
		 * into a null result, which onPostExecute ignores.
		 */
		@Override
		protected User doInBackground(Void... params) {
			User user = null;
			try {
				user = bs.getUser(GlobalVal.getUserid(OnlineBookActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			// If the fetch failed nothing happens, the pet fields stay unset, and the hospital
			// fetch is not started.
			if (user != null) {
				// Incomplete means an empty name, breed or birthday, or a species or sex of 0.
				if (user.getUsername().equals("") || user.getSpecies() == 0
						|| user.getBreed().equals("") || user.getSex() == 0
						|| user.getBirthday().equals("")) {
					// The first incomplete result sends the user to PetInfoActivity in "mine"
					// mode; REQUEST_MODIFY re-runs this task when that screen returns OK.
					if (pet_info_count == 0) {
						pet_info_count++;
						Toast.makeText(OnlineBookActivity.this, "请先填写宠物信息",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(OnlineBookActivity.this,
								PetInfoActivity.class);
						intent.putExtra("type", "mine");
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent, REQUEST_MODIFY);
						
					} else {
						// Still incomplete after the user has been sent to fill the details once,
						// so the booking screen closes.
						OnlineBookActivity.this.finish();
					}
				} else {
					pet_name = user.getUsername();
					// Species 1 maps to "汪星人" and any other value to "喵星人"; the item fetch tasks
					// map that text back to "1" or "2" for BookService, so the two strings must
					// stay as they are.
					pet_species = user.getSpecies() == 1 ? "汪星人" : "喵星人";
					pet_breed = user.getBreed();
					pet_sex = user.getSex() == 1 ? "公" : "母";
					pet_birthday = user.getBirthday();
					// Builds the summary as name(species,gender word,breed,age), with the gender
					// word chosen from pet_sex and the age from getAgeStr.
					pet_info.setText(pet_name + "(");
					pet_info.append(pet_species + ",");

					pet_info.append((pet_sex.equals("公") ? "帅哥" : "美女") + ",");
					pet_info.append(pet_breed + ",");
					pet_info.append(getAgeStr(pet_birthday) + ")");
					// Started only after pet_species is set, since the item tasks read it.
					new GetHospitalAsyncTask().execute();
				}

			}
		}
	}

	// 根据生日获取宠物年龄的方法
	public static String getAgeStr(String str_birthday) {
		// Turns a birthday with "-"-separated year, month and day into a short age text. Only the
		// largest unit that differs is used: a later year gives years, else a later month gives
		// months, else days. The string needs at least three numeric parts, or parseInt and the
		// array indexes throw.
		Calendar c = Calendar.getInstance();
		int yearNow = c.get(Calendar.YEAR); // 获取年份
		int monthNow = c.get(Calendar.MONTH) + 1;// 获取月份1-12
		int dayOfMonthNow = c.get(Calendar.DATE);// 获取日期

		// Example: a birthday whose year is two below the current year returns "2岁" whatever the
		// months and days.
		int yearBirth = Integer.parseInt(str_birthday.split("-")[0]);
		int monthBirth = Integer.parseInt(str_birthday.split("-")[1]);
		int dayOfMonthBirth = Integer.parseInt(str_birthday.split("-")[2]);
		// In the same year, a current month 5 and a birth month 2 give "3月"; the day of the month
		// is not compared in this case.
		if (yearNow - yearBirth > 0) {
			return (yearNow - yearBirth) + "岁";
		} else {
			if ((monthNow - monthBirth) > 0) {
				return (monthNow - monthBirth) + "月";
			} else {
				// In the same month, day 20 against birth day 15 gives "4天"; a difference of 0 or
				// 1, or a negative one, gives "1天".
				if (((dayOfMonthNow - dayOfMonthBirth) > 1)) {
					return (dayOfMonthNow - dayOfMonthBirth - 1) + "天";
				} else {
					return "1天";
				}
			}
		}
	}

	// dp转px
	public static int Dp2Px(Context context, float dp) {
		// Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel:
		// 35dp at density 2.0 gives 70.5 and becomes 70.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	// 获取医院详情的异步任务类
	private class GetHospitalAsyncTask extends
			AsyncTask<Object, Hospital, Hospital> {

		/**
		 * Fetches the hospital for hpid and the current user, then sets the register price for
		 * service "0" or starts the item fetches for the other services.
		 */
		@Override
		protected Hospital doInBackground(Object... params) {
			Hospital hospital = null;
			try {
				hospital = bs.getHospital(hpid,
						GlobalVal.getUserid(OnlineBookActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hospital;
		}

		@Override
		protected void onPostExecute(Hospital hospital) {
			if (hospital != null) {
				// Service "0" shows the hospital's old register fee struck through and its
				// register fee as the price to pay.
				if (service.equals("0")) {
					discount_price.setText("原价"
							+ format.format(hospital.getOldregister()) + "元");
					sum_price = format.format(hospital.getRegister());
					oringal_price.setText(sum_price + "元");
				} else {
					// Bath bookings need the item names before any prices; the vaccine section
					// clears its price and starts three independent fetches for vaccine,
					// in-deworming and out-deworming items.
					if (item_num == 4) {
						new GetBatheNameTask().execute();
					} else {
						// Clearing first means the placeholder shows if no vaccine list arrives to
						// set a default price.
						weight_tv1.setText("请选择体重");
						discount_price.setText("");
						sum_price = "";
						oringal_price.setText(sum_price);
						// With the default serial executor that execute uses, these three tasks
						// run and finish in the order they are started here, so vaccine_flag set
						// by GetVaccineTask is visible to GetInDewormTask, and its value to
						// GetOutDewormTask.
						new GetVaccineTask().execute();
						new GetInDewormTask().execute();
						new GetOutDewormTask().execute();
					}
				}

			}
		}
	}

	// 获取洗澡服务项目名称的异步任务类
	private class GetBatheNameTask extends AsyncTask<Void, Void, List<String>> {

		/**
		 * Fetches the bath item names for this hospital and species, fills up to six bath buttons,
		 * selects the first name and starts one GetBatheTask per name to load its weight prices.
		 */
		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> itemList = null;
			try {
				// "4" is the bath item type and "1" or "2" the species code derived from
				// pet_species.
				itemList = bs.getBathItemName(hpid, "4", pet_species
						.equals("汪星人") ? "1" : "2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<String> itemList) {
			if (itemList != null) {
				// Names fill the buttons in the order one, two, three, six, five, four, so the
				// fourth to sixth names go to the second row. With 5 names bathe_four is hidden;
				// with 4 both bathe_four and bathe_five are hidden.
				if (itemList.size() == 6) {
					bath_rs = itemList.get(0);
					bathe_one.setText(itemList.get(0));
					bathe_two.setText(itemList.get(1));
					bathe_three.setText(itemList.get(2));
					bathe_six.setText(itemList.get(3));
					bathe_five.setText(itemList.get(4));
					bathe_four.setText(itemList.get(5));

					bathe_one.setVisibility(View.VISIBLE);
					bathe_two.setVisibility(View.VISIBLE);
					bathe_three.setVisibility(View.VISIBLE);
					bathe_four.setVisibility(View.VISIBLE);
					bathe_five.setVisibility(View.VISIBLE);
					bathe_six.setVisibility(View.VISIBLE);
					bathe_rl1.setVisibility(View.VISIBLE);
					bathe_rl2.setVisibility(View.VISIBLE);

					// The first name is preselected both in bath_rs and as the yellow button, so a
					// weight can be picked at once once its prices arrive.
					bathe_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_one.setBackgroundResource(R.drawable.screen2);
					bathe_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_two.setBackgroundResource(R.drawable.btn_grey);
					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_three.setBackgroundResource(R.drawable.btn_grey);
					bathe_four.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_four.setBackgroundResource(R.drawable.btn_grey);
					bathe_five.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_five.setBackgroundResource(R.drawable.btn_grey);
					bathe_six.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_six.setBackgroundResource(R.drawable.btn_grey);

					// 根据项目名称获得价格和原价
					new GetBatheTask().execute(itemList.get(0));
					new GetBatheTask().execute(itemList.get(1));
					new GetBatheTask().execute(itemList.get(2));
					new GetBatheTask().execute(itemList.get(3));
					new GetBatheTask().execute(itemList.get(4));
					new GetBatheTask().execute(itemList.get(5));
				} else if (itemList.size() == 5) {
					bath_rs = itemList.get(0);
					bathe_one.setText(itemList.get(0));
					bathe_two.setText(itemList.get(1));
					bathe_three.setText(itemList.get(2));
					bathe_six.setText(itemList.get(3));
					bathe_five.setText(itemList.get(4));

					bathe_one.setVisibility(View.VISIBLE);
					bathe_two.setVisibility(View.VISIBLE);
					bathe_three.setVisibility(View.VISIBLE);
					bathe_four.setVisibility(View.GONE);
					bathe_five.setVisibility(View.VISIBLE);
					bathe_six.setVisibility(View.VISIBLE);
					bathe_rl1.setVisibility(View.VISIBLE);
					bathe_rl2.setVisibility(View.VISIBLE);

					bathe_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_one.setBackgroundResource(R.drawable.screen2);
					bathe_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_two.setBackgroundResource(R.drawable.btn_grey);
					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_three.setBackgroundResource(R.drawable.btn_grey);
					bathe_four.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_four.setBackgroundResource(R.drawable.btn_grey);
					bathe_five.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_five.setBackgroundResource(R.drawable.btn_grey);
					bathe_six.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_six.setBackgroundResource(R.drawable.btn_grey);

					// 根据项目名称获得价格和原价
					new GetBatheTask().execute(itemList.get(0));
					new GetBatheTask().execute(itemList.get(1));
					new GetBatheTask().execute(itemList.get(2));
					new GetBatheTask().execute(itemList.get(3));
					new GetBatheTask().execute(itemList.get(4));
				} else if (itemList.size() == 4) {
					bath_rs = itemList.get(0);
					bathe_one.setText(itemList.get(0));
					bathe_two.setText(itemList.get(1));
					bathe_three.setText(itemList.get(2));
					bathe_six.setText(itemList.get(3));

					bathe_one.setVisibility(View.VISIBLE);
					bathe_two.setVisibility(View.VISIBLE);
					bathe_three.setVisibility(View.VISIBLE);
					bathe_four.setVisibility(View.GONE);
					bathe_five.setVisibility(View.GONE);
					bathe_six.setVisibility(View.VISIBLE);
					bathe_rl1.setVisibility(View.VISIBLE);
					bathe_rl2.setVisibility(View.VISIBLE);

					bathe_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_one.setBackgroundResource(R.drawable.screen2);
					bathe_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_two.setBackgroundResource(R.drawable.btn_grey);
					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_three.setBackgroundResource(R.drawable.btn_grey);
					bathe_four.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_four.setBackgroundResource(R.drawable.btn_grey);
					bathe_five.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_five.setBackgroundResource(R.drawable.btn_grey);
					bathe_six.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_six.setBackgroundResource(R.drawable.btn_grey);

					// 根据项目名称获得价格和原价
					new GetBatheTask().execute(itemList.get(0));
					new GetBatheTask().execute(itemList.get(1));
					new GetBatheTask().execute(itemList.get(2));
					new GetBatheTask().execute(itemList.get(3));

				} else if (itemList.size() == 3) {
					bath_rs = itemList.get(0);
					bathe_one.setText(itemList.get(0));
					bathe_two.setText(itemList.get(1));
					bathe_three.setText(itemList.get(2));

					bathe_one.setVisibility(View.VISIBLE);
					bathe_two.setVisibility(View.VISIBLE);
					bathe_three.setVisibility(View.VISIBLE);
					bathe_rl1.setVisibility(View.VISIBLE);
					bathe_rl2.setVisibility(View.GONE);

					bathe_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_one.setBackgroundResource(R.drawable.screen2);
					bathe_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_two.setBackgroundResource(R.drawable.btn_grey);
					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_three.setBackgroundResource(R.drawable.btn_grey);

					// 根据项目名称获得价格和原价
					new GetBatheTask().execute(itemList.get(0));
					new GetBatheTask().execute(itemList.get(1));
					new GetBatheTask().execute(itemList.get(2));
				} else if (itemList.size() == 2) {
					// With two names, bathe_one is hidden and the names go to bathe_two and
					// bathe_three, and the second row is hidden.
					bath_rs = itemList.get(0);
					bathe_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_two.setBackgroundResource(R.drawable.screen2);

					bathe_one.setVisibility(View.GONE);
					bathe_two.setVisibility(View.VISIBLE);
					bathe_three.setVisibility(View.VISIBLE);
					bathe_two.setText(itemList.get(0));
					bathe_three.setText(itemList.get(1));

					bathe_rl1.setVisibility(View.VISIBLE);
					bathe_rl2.setVisibility(View.GONE);

					bathe_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_two.setBackgroundResource(R.drawable.screen2);
					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					bathe_three.setBackgroundResource(R.drawable.btn_grey);

					// 根据项目名称获得价格和原价
					new GetBatheTask().execute(itemList.get(0));
					new GetBatheTask().execute(itemList.get(1));
				} else if (itemList.size() == 1) {
					// With one name, only bathe_three is shown and preselected.
					bath_rs = itemList.get(0);
					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_three
							.setBackgroundResource(R.drawable.screen2);

					bathe_one.setVisibility(View.GONE);
					bathe_two.setVisibility(View.GONE);
					bathe_three.setVisibility(View.VISIBLE);
					bathe_three.setText(itemList.get(0));

					bathe_rl1.setVisibility(View.VISIBLE);
					bathe_rl2.setVisibility(View.GONE);

					bathe_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					bathe_three
							.setBackgroundResource(R.drawable.screen2);

					// 根据项目名称获得价格和原价
					new GetBatheTask().execute(itemList.get(0));
				}

			} 
			  else {
				// No name list means the hospital offers no bath for this species; the message is
				// put into weight_tv2, where ClickSubmit looks for it to refuse the booking.
				bathe_one.setVisibility(View.GONE);
				bathe_two.setVisibility(View.GONE);
				bathe_three.setVisibility(View.GONE);
				bathe_rl1.setVisibility(View.VISIBLE);
				bathe_rl2.setVisibility(View.GONE);
				weight_tv2.setText("该医院不支持猫咪洗澡");
			}
		}

	}

	// 获取洗澡项目各体重对应价格的异步任务类
	private class GetBatheTask extends AsyncTask<String, Void, List<Item>> {
		/**
		 * Item name this task was started with, saved in doInBackground so onPostExecute can file
		 * the prices under it.
		 */
		private String name = "";

		/**
		 * Fetches the weight price list of one bath item for this hospital and species; the item
		 * name is the single execute argument.
		 */
		@Override
		protected List<Item> doInBackground(String... params) {
			List<Item> itemList = null;
			try {
				name = params[0];
				itemList = bs.getHospitalItem(hpid, "4", pet_species
						.equals("汪星人") ? "1" : "2", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<Item> itemList) {
			// A null list leaves this name without an entry in bathType, so REQUEST_WEIGHT ignores
			// a weight picked for it.
			if (itemList != null) {
				// Every returning task resets the weight and price, so a weight picked before all
				// price lists have arrived is cleared when a later one lands.
				weight_tv2.setText("请选择体重");
				discount_price.setText("");
				sum_price = "";
				oringal_price.setText(sum_price);

				// Fresh maps are made for each item so that each name in bathType gets its own
				// maps.
				bathPrice = new HashMap<String, Float>();
				bathOldprice = new HashMap<String, Float>();
				for (int i = 0; i < itemList.size(); i++) {
					bathPrice.put(itemList.get(i).getWeight(), itemList
							.get(i).getPrice());
					bathOldprice.put(itemList.get(i).getWeight(),
							itemList.get(i).getOldprice());
				}

				// A repeated name overwrites the earlier entry, and the last task for it to return
				// wins.
				bathType.put(name, bathPrice);
				bathOldType.put(name, bathOldprice);
			}
		}
	}

	// 获取驱外虫服务项目体重和对应价格的异步任务类
	private class GetOutDewormTask extends AsyncTask<Void, Void, List<Item>> {

		/**
		 * Fetches the out-deworming weight prices (item type "3") and shows or hides out_deworm to
		 * match.
		 */
		@Override
		protected List<Item> doInBackground(Void... params) {
			List<Item> itemList = null;
			try {
				// The empty name argument asks for the item type as a whole, not a named item.
				itemList = bs.getHospitalItem(hpid, "3", pet_species
						.equals("汪星人") ? "1" : "2", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<Item> itemList) {
			if (itemList != null) {
				// Each weight string becomes a key into price[3] and oldprice[3]; REQUEST_WEIGHT
				// looks prices up with the weight the wheel returns.
				out_deworm.setVisibility(View.VISIBLE);
				for (int i = 0; i < itemList.size(); i++) {
					price[3].put(itemList.get(i).getWeight(), itemList.get(
							i).getPrice());
					oldprice[3].put(itemList.get(i).getWeight(), itemList
							.get(i).getOldprice());
				}

				// When out_deworm is shown, in_deworm is set to 35 x 30dp, right-aligned and
				// vertically centred with a 49dp right margin; without out_deworm it gets 34 x
				// 30dp with a 10dp margin below.
				LayoutParams lp = new LayoutParams(Dp2Px(OnlineBookActivity.this,35), Dp2Px(OnlineBookActivity.this,30));
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.setMargins(0, 0, Dp2Px(OnlineBookActivity.this,49), 0);

				in_deworm.setLayoutParams(lp);
				
				// vaccine_flag 2 means neither vaccine nor in-deworming items exist, so
				// out-deworming becomes the default selection and the weight row is shown.
				if (vaccine_flag == 2) {
					item_num = 3;
					deworm_rs = out_deworm.getText().toString();
					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));

					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					out_deworm
							.setBackgroundResource(R.drawable.screen2);
					select_weight_layout.setVisibility(View.VISIBLE);
					select_weight_line.setVisibility(View.VISIBLE);

				}
			} else {
				// No out-deworming list: in_deworm keeps the right side with a smaller margin and
				// out_deworm is hidden.
				LayoutParams lp = new LayoutParams(Dp2Px(OnlineBookActivity.this,34), Dp2Px(OnlineBookActivity.this,30));
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.setMargins(0, 0, Dp2Px(OnlineBookActivity.this,10), 0);

				in_deworm.setLayoutParams(lp);
				
				out_deworm.setVisibility(View.GONE);

			}
		}

	}

	// 获取驱内虫服务项目体重和对应价格的异步任务类
	private class GetInDewormTask extends AsyncTask<Void, Void, List<Item>> {

		/**
		 * Fetches the in-deworming weight prices (item type "2"), shows or hides in_deworm, and
		 * helps choose the default item when no vaccine is offered.
		 */
		@Override
		protected List<Item> doInBackground(Void... params) {
			List<Item> itemList = null;
			try {
				// The species code follows pet_species in the same way as the other item fetches.
				itemList = bs.getHospitalItem(hpid, "2", pet_species
						.equals("汪星人") ? "1" : "2", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<Item> itemList) {
			if (itemList != null) {
				in_deworm.setVisibility(View.VISIBLE);
				for (int i = 0; i < itemList.size(); i++) {
					price[2].put(itemList.get(i).getWeight(), itemList.get(
							i).getPrice());
					oldprice[2].put(itemList.get(i).getWeight(), itemList
							.get(i).getOldprice());
				}
				// vaccine_flag 1 means GetVaccineTask found no vaccines, so in-deworming is
				// selected by default and the weight row shown.
				if (vaccine_flag == 1) {
					item_num = 2;
					deworm_rs = in_deworm.getText().toString();
					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));

					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					in_deworm.setBackgroundResource(R.drawable.screen2);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);
					select_weight_layout.setVisibility(View.VISIBLE);
					select_weight_line.setVisibility(View.VISIBLE);

				}
			} else {
				// With no vaccine and no in-deworming item, the flag moves to 2 so
				// GetOutDewormTask, which returns after this one, selects out-deworming.
				if (vaccine_flag == 1) {
					vaccine_flag = 2;
				}
				in_deworm.setVisibility(View.GONE);

			}
		}

	}

	// 获取疫苗服务项目名称和对应价格的异步任务类
	private class GetVaccineTask extends AsyncTask<Void, Void, List<Item>> {

		/**
		 * Fetches the vaccine items (item type "1"), writes their names onto the buttons, stores
		 * each price under the item name, and preselects the first item with its price. When the
		 * fetch returns nothing, it sets vaccine_flag so the deworming tasks can pick a default.
		 */
		@Override
		protected List<Item> doInBackground(Void... params) {
			List<Item> itemList = null;
			try {
				// The empty name argument requests all vaccine items for the hospital and species.
				itemList = bs.getHospitalItem(hpid, "1", pet_species
						.equals("汪星人") ? "1" : "2", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<Item> itemList) {
			if (itemList != null) {
				// item_num goes back to 1 before the price puts, so every put below lands in
				// price[1] and oldprice[1].
				item_num = 1;
				select_weight_layout.setVisibility(View.GONE);
				select_weight_line.setVisibility(View.GONE);
				// Names fill the buttons in the order one, two, three, six, five, four, matching
				// the bath buttons; with 5 items vaccine_four is hidden, and with 4 vaccine_four
				// and vaccine_five.
				if (itemList.size() == 6) {
					vaccine_one.setText(itemList.get(0).getItname());
					vaccine_two.setText(itemList.get(1).getItname());
					vaccine_three.setText(itemList.get(2).getItname());
					// The fourth item goes to vaccine_six, so the click handlers stay consistent
					// only because the same label is used as the price key.
					vaccine_six.setText(itemList.get(3).getItname());
					vaccine_five.setText(itemList.get(4).getItname());
					vaccine_four.setText(itemList.get(5).getItname());

					vaccine_one.setVisibility(View.VISIBLE);
					vaccine_two.setVisibility(View.VISIBLE);
					vaccine_three.setVisibility(View.VISIBLE);
					vaccine_four.setVisibility(View.VISIBLE);
					vaccine_five.setVisibility(View.VISIBLE);
					vaccine_six.setVisibility(View.VISIBLE);
					vaccine_rl1.setVisibility(View.VISIBLE);
					vaccine_rl2.setVisibility(View.VISIBLE);

					// Item name to current price and to original price; ClickChoose reads them
					// back with the button label as key.
					price[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getPrice());
					price[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getPrice());
					price[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getPrice());
					price[item_num].put(
							itemList.get(3).getItname(), itemList.get(3)
									.getPrice());
					price[item_num].put(
							itemList.get(4).getItname(), itemList.get(4)
									.getPrice());
					price[item_num].put(
							itemList.get(5).getItname(), itemList.get(5)
									.getPrice());

					oldprice[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(3).getItname(), itemList.get(3)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(4).getItname(), itemList.get(4)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(5).getItname(), itemList.get(5)
									.getOldprice());

					// Highlights vaccine_one and greys the rest, matching the first item priced
					// below.
					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));
					vaccine_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_one
							.setBackgroundResource(R.drawable.screen2);
					vaccine_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_two.setBackgroundResource(R.drawable.btn_grey);
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_three
							.setBackgroundResource(R.drawable.btn_grey);
					vaccine_four.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_four.setBackgroundResource(R.drawable.btn_grey);
					vaccine_five.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_five.setBackgroundResource(R.drawable.btn_grey);
					vaccine_six.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_six.setBackgroundResource(R.drawable.btn_grey);
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);
					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);

				} else if (itemList.size() == 5) {
					vaccine_one.setText(itemList.get(0).getItname());
					vaccine_two.setText(itemList.get(1).getItname());
					vaccine_three.setText(itemList.get(2).getItname());
					vaccine_six.setText(itemList.get(3).getItname());
					vaccine_five.setText(itemList.get(4).getItname());

					vaccine_one.setVisibility(View.VISIBLE);
					vaccine_two.setVisibility(View.VISIBLE);
					vaccine_three.setVisibility(View.VISIBLE);
					vaccine_four.setVisibility(View.GONE);
					vaccine_five.setVisibility(View.VISIBLE);
					vaccine_six.setVisibility(View.VISIBLE);
					vaccine_rl1.setVisibility(View.VISIBLE);
					vaccine_rl2.setVisibility(View.VISIBLE);

					price[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getPrice());
					price[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getPrice());
					price[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getPrice());
					price[item_num].put(
							itemList.get(3).getItname(), itemList.get(3)
									.getPrice());
					price[item_num].put(
							itemList.get(4).getItname(), itemList.get(4)
									.getPrice());

					oldprice[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(3).getItname(), itemList.get(3)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(4).getItname(), itemList.get(4)
									.getOldprice());

					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));
					vaccine_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_one.setBackgroundResource(R.drawable.screen2);
					vaccine_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_two.setBackgroundResource(R.drawable.btn_grey);
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_three
							.setBackgroundResource(R.drawable.btn_grey);
					vaccine_four.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_four.setBackgroundResource(R.drawable.btn_grey);
					vaccine_five.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_five.setBackgroundResource(R.drawable.btn_grey);
					vaccine_six.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_six.setBackgroundResource(R.drawable.btn_grey);
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);

				} else if (itemList.size() == 4) {
					vaccine_one.setText(itemList.get(0).getItname());
					vaccine_two.setText(itemList.get(1).getItname());
					vaccine_three.setText(itemList.get(2).getItname());
					vaccine_six.setText(itemList.get(3).getItname());

					vaccine_one.setVisibility(View.VISIBLE);
					vaccine_two.setVisibility(View.VISIBLE);
					vaccine_three.setVisibility(View.VISIBLE);
					vaccine_four.setVisibility(View.GONE);
					vaccine_five.setVisibility(View.GONE);
					vaccine_six.setVisibility(View.VISIBLE);
					vaccine_rl1.setVisibility(View.VISIBLE);
					vaccine_rl2.setVisibility(View.VISIBLE);

					price[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getPrice());
					price[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getPrice());
					price[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getPrice());
					price[item_num].put(
							itemList.get(3).getItname(), itemList.get(3)
									.getPrice());

					oldprice[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(3).getItname(), itemList.get(3)
									.getOldprice());

					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));
					vaccine_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_one.setBackgroundResource(R.drawable.screen2);
					vaccine_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_two.setBackgroundResource(R.drawable.btn_grey);
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_three
							.setBackgroundResource(R.drawable.btn_grey);
					vaccine_four.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_four.setBackgroundResource(R.drawable.btn_grey);
					vaccine_five.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_five.setBackgroundResource(R.drawable.btn_grey);
					vaccine_six.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_six.setBackgroundResource(R.drawable.btn_grey);
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);

				} else if (itemList.size() == 3) {
					vaccine_one.setText(itemList.get(0).getItname());
					vaccine_two.setText(itemList.get(1).getItname());
					vaccine_three.setText(itemList.get(2).getItname());

					vaccine_one.setVisibility(View.VISIBLE);
					vaccine_two.setVisibility(View.VISIBLE);
					vaccine_three.setVisibility(View.VISIBLE);
					vaccine_rl1.setVisibility(View.VISIBLE);
					vaccine_rl2.setVisibility(View.GONE);

					price[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getPrice());
					price[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getPrice());
					price[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getPrice());

					oldprice[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(2).getItname(), itemList.get(2)
									.getOldprice());

					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));
					vaccine_one.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_one.setBackgroundResource(R.drawable.screen2);
					vaccine_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_two.setBackgroundResource(R.drawable.btn_grey);
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_three
							.setBackgroundResource(R.drawable.btn_grey);
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);

				} else if (itemList.size() == 2) {
					// With two items, vaccine_one is hidden and vaccine_two, which now holds the
					// first item, is highlighted.
					vaccine_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_two.setBackgroundResource(R.drawable.screen2);

					vaccine_one.setVisibility(View.GONE);
					vaccine_two.setVisibility(View.VISIBLE);
					vaccine_three.setVisibility(View.VISIBLE);
					vaccine_two.setText(itemList.get(0).getItname());
					vaccine_three.setText(itemList.get(1).getItname());

					vaccine_rl1.setVisibility(View.VISIBLE);
					vaccine_rl2.setVisibility(View.GONE);

					price[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getPrice());
					price[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getPrice());

					oldprice[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getOldprice());
					oldprice[item_num].put(
							itemList.get(1).getItname(), itemList.get(1)
									.getOldprice());

					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));
					vaccine_two.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_two.setBackgroundResource(R.drawable.screen2);
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					vaccine_three
							.setBackgroundResource(R.drawable.btn_grey);
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);

				} else if (itemList.size() == 1) {
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_three
							.setBackgroundResource(R.drawable.screen2);

					vaccine_one.setVisibility(View.GONE);
					vaccine_two.setVisibility(View.GONE);
					vaccine_three.setVisibility(View.VISIBLE);
					vaccine_three.setText(itemList.get(0).getItname());

					vaccine_rl1.setVisibility(View.VISIBLE);
					vaccine_rl2.setVisibility(View.GONE);

					price[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getPrice());
					oldprice[item_num].put(
							itemList.get(0).getItname(), itemList.get(0)
									.getOldprice());

					vaccine_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.black));
					vaccine_three.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.yellow_text1));
					vaccine_three
							.setBackgroundResource(R.drawable.screen2);
					deworm_book.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					in_deworm
							.setBackgroundResource(R.drawable.btn_grey);

					out_deworm.setTextColor(OnlineBookActivity.this
							.getResources().getColor(R.color.wordgrey));
					out_deworm
							.setBackgroundResource(R.drawable.btn_grey);
				}

				// Whatever the size branch, the shown price and vaccine_rs come from the first
				// item, the one highlighted. A list of more than six items leaves the buttons
				// unchanged but still sets this price.
				discount_price.setText("原价"
						+ format.format(itemList.get(0).getOldprice()) + "元");
				sum_price = format.format(itemList.get(0).getPrice());
				oringal_price.setText(sum_price + "元");
				vaccine_rs = itemList.get(0).getItname();
			} else {
				// No vaccine list: the flag tells GetInDewormTask to select in-deworming, and all
				// first-row vaccine buttons and the second row are hidden.
				vaccine_flag = 1;
				vaccine_one.setVisibility(View.GONE);
				vaccine_two.setVisibility(View.GONE);
				vaccine_three.setVisibility(View.GONE);
				vaccine_rl1.setVisibility(View.VISIBLE);
				vaccine_rl2.setVisibility(View.GONE);

			}
		}
	}

	// 获取可选体重列表并打开体重选择页面的异步任务类
	private class GetWeightTask extends AsyncTask<Integer, Void, List<Item>> {

		/**
		 * Fetches the weights on offer for the current item type and opens the weight wheel with
		 * them; the wheel's choice comes back through REQUEST_WEIGHT.
		 */
		@Override
		protected List<Item> doInBackground(Integer... params) {
			List<Item> itemList = null;
			try {
				// bath_rs is the item name for baths; in the vaccine section it stays "", the same
				// name argument the deworming fetches use.
				itemList = bs.getHospitalItem(hpid, params[0] + "", pet_species
						.equals("汪星人") ? "1" : "2", bath_rs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<Item> itemList) {
			if (itemList != null) {
				// Weights are joined with a trailing space each, e.g. "5 10 20 ", for the wheel to
				// split.
				String weightList = "";
				for (Item item : itemList) {
					weightList = weightList + item.getWeight() + " ";
				}
				Intent intent = new Intent(OnlineBookActivity.this,
						WheelViewWeightActivity.class);
				intent.putExtra("weight", weightList);
				// The wheel receives the text now shown, either a weight or the placeholder, as
				// its starting choice.
				if (item_num == 4) {
					intent.putExtra("weightSel", weight_tv2.getText());
				} else {
					intent.putExtra("weightSel", weight_tv1.getText());
				}
				// The launch clears no flag here; weight_flag is reset when onActivityResult runs
				// for this request.
				startActivityForResult(intent, REQUEST_WEIGHT);
			} else {
				// No picker opens, so nothing would clear the flag: the row takes taps again.
				weight_flag = false;
			}
		}
	}

	// 手机验证
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 15 or 18, where the digit after 15 may be
		// anything but 4. "13812345678" passes, while "15412345678" and "17012345678" fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
