/*
 * Shows the detail page for one hospital, whose id and name come from the "hpid" and "hpname"
 * intent extras. onCreate finds the views and starts four AsyncTasks that load, through one
 * BookService, the hospital record, its doctor list, its comment list and its picture list. Each
 * task fills its own part of the page from onPostExecute on the main thread. The hospital and
 * picture tasks also store values in fields (lat, lng, phoneNum, intro, urls) that the click
 * listeners later read. Until those tasks finish, the listeners pass the fields' initial values to
 * the screens they open.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbemex.entity.Comment;
import com.zenbemex.entity.Doctor;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.Hospital;
import com.zenbemex.entity.UploadFile;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ActivityManage;
import com.zenbemex.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HospitalDetailActivity extends AppCompatActivity {
    private static final int ANIM_DURATION_TOOLBAR = 150;
	private Toolbar toolbar;
    private Context mContext;
	private SimpleDraweeView hospitalImage;
	private ImageView simpleDraweeView;
    private ImageView discount;
    private ImageView returnCash;
    private ImageView insectifuge_img,bathe_img,see_doctor_img;
    private ImageView phone;
    private ImageView doctorImage;
    private TextView hospitalName,score,grade,service_time;
    private TextView address,coupon;
    private TextView hospital_intro;
    private TextView doctorName,doctorPosition,graduation,goodAt;
    private TextView user_name,insert_date,comment_content;
    private RatingBar ratingbar,ratingbar2;
    private LinearLayout more_doctor,more_comment;
    private Button back;
    /**
     * Shared by all four loading tasks; each task calls a different BookService method on it from
     * its background thread.
     */
    private BookService bs = new BookService();
    /**
     * Read once from the launching intent; hpid keys every BookService request, and hpname becomes
     * the collapsed toolbar title and is passed on to the booking and map screens.
     */
    private String hpid,hpname;
    /**
     * Written only by GetHospitalAsyncTask.onPostExecute; they stay null until then, so a map or
     * phone click before loading passes null extras.
     */
    private String lat,lng,address_text,phoneNum;
    private TextView insectifuge_line,see_doctor_line;
    private LinearLayout map_layout,service_layout;
    private RelativeLayout coupon_layout,see_doctor_layout,insectifuge_layout,bathe_layout;
    private LinearLayout benefit_layout,doctor_layout;
    private TextView bt_see_doctor_1,bt_see_doctor_2,bt_insectifuge_1,bt_insectifuge_2,bt_bathe_1,bt_bathe_2;
    private RelativeLayout comment_layout,title_layout;
    /**
     * Starts as an empty string rather than null, so ClickMoreDoctor sends "" if the hospital has
     * not loaded yet.
     */
    private String intro = "";
    @SuppressWarnings("unused")
	private TextView pic_num;
    @SuppressWarnings("unused")
    private CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Full-size picture URLs for ImagePagerActivity; null until GetImgAsyncTask returns a non-null
     * list, which ClickImage checks before opening the viewer.
     */
    private String[] urls;

    // true selects the layout with the image pager, false the older single-image layout
    private boolean withImagePager = true;
    /**
     * The pager pages, built once in onCreate; GetImgAsyncTask later sets images on the first
     * pages without rebuilding the list.
     */
    private List<View> views;
    ViewPager img_pager;
    IntroActivity.ImagePagerAdapter vpAdapter;
    CirclePageIndicator indicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // withImagePager picks one of two layouts. pic_num exists only in hospital_detail, and the pager and
        // indicator only in activity_new_hospital_layout. Each lookup is therefore guarded by the
        // same flag.
        if(!withImagePager) {
            setContentView(R.layout.hospital_detail);
        }
        else {
            setContentView(R.layout.activity_new_hospital_layout);
        }
		mContext = this;
		ActivityManage.getInstance().addActivity(this);
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is missing, and that null then flows into
		// every request and outgoing intent.
		hpid = intent.getStringExtra("hpid");
		hpname = intent.getStringExtra("hpname");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The app-bar setup runs only when the layout has a toolbar; inside this block the
        // collapsing layout and app bar are looked up without null checks.
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.semi_background_indicator);
            collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
            // The expanded header shows a blank title; the offset listener below swaps in hpname
            // once the bar has mostly collapsed.
            collapsingToolbarLayout.setTitle("  ");
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                public static final String TAG = "AppBarLayout";
                // -1 marks that the total scroll range has not been read yet; it is cached on the
                // first callback, after layout has given the bar a height.
                int scrollRange = -1;
                boolean isShow = false;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1){
                        scrollRange = appBarLayout.getTotalScrollRange();
                        Log.d(TAG, "onOffsetChanged() called with appBarLayout scrollRange = [" + scrollRange + "], verticalOffset = [" + verticalOffset + "]");
                    }
                    // verticalOffset is 0 when fully expanded and grows more negative as the bar
                    // collapses. With scrollRange 500 the limit is -200, so the name and white
                    // back arrow appear once the bar has moved up more than 40% of its range.
                    if (verticalOffset < -scrollRange*0.4){
                        collapsingToolbarLayout.setTitle(hpname);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
                        isShow = true;
                        Log.d(TAG, "verticalOffset < -200 called with appBarLayout scrollRange" +
                                " = [" + scrollRange + "], verticalOffset = [" + verticalOffset + "]");
                    }else if(isShow){
                        collapsingToolbarLayout.setTitle("");
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.semi_background_indicator);
                        isShow = false;
                    }


                    Log.d(TAG, "onOffsetChanged() called with appBarLayout scrollRange = [" + scrollRange + "], verticalOffset = [" + verticalOffset + "]");
                }
            });

        }



        hospitalImage = (SimpleDraweeView) findViewById(R.id.hospitalImage);
        discount = (ImageView) findViewById(R.id.discount);
        returnCash = (ImageView) findViewById(R.id.returnCash);
        phone = (ImageView) findViewById(R.id.phone);
        doctorImage = (ImageView) findViewById(R.id.doctorImage);
        hospitalName = (TextView) findViewById(R.id.hospitalName);
        score = (TextView) findViewById(R.id.score);
        grade = (TextView) findViewById(R.id.grade);
        address = (TextView) findViewById(R.id.address);
        coupon = (TextView) findViewById(R.id.coupon);
        hospital_intro = (TextView) findViewById(R.id.hospital_intro);
        doctorName = (TextView) findViewById(R.id.doctorName);
        doctorPosition = (TextView) findViewById(R.id.doctorPosition);
        graduation = (TextView) findViewById(R.id.graduation);
        goodAt = (TextView) findViewById(R.id.goodAt);
        user_name = (TextView) findViewById(R.id.user_name);
        insert_date = (TextView) findViewById(R.id.insert_date);
        comment_content = (TextView) findViewById(R.id.comment_content);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        ratingbar2 = (RatingBar) findViewById(R.id.ratingbar2);
        more_doctor = (LinearLayout) findViewById(R.id.more_docotr);
        more_comment = (LinearLayout) findViewById(R.id.more_comment);
        service_time = (TextView) findViewById(R.id.service_time);
        see_doctor_img = (ImageView) findViewById(R.id.see_doctor_img);
        insectifuge_img = (ImageView) findViewById(R.id.insectifuge_img);
        bathe_img = (ImageView) findViewById(R.id.bathe_img);
        bt_see_doctor_1 = (TextView) findViewById(R.id.bt_see_doctor_1);
        bt_see_doctor_2 = (TextView) findViewById(R.id.bt_see_doctor_2);
        bt_insectifuge_1 = (TextView) findViewById(R.id.bt_insectifuge_1);
        bt_insectifuge_2 = (TextView) findViewById(R.id.bt_insectifuge_2);
        bt_bathe_1 = (TextView) findViewById(R.id.bt_bathe_1);
        bt_bathe_2 = (TextView) findViewById(R.id.bt_bathe_2);
        see_doctor_layout = (RelativeLayout) findViewById(R.id.see_doctor_layout);
        insectifuge_layout = (RelativeLayout) findViewById(R.id.insectifuge_layout);
        bathe_layout = (RelativeLayout) findViewById(R.id.bathe_layout);
        map_layout = (LinearLayout) findViewById(R.id.map_layout);
        see_doctor_line = (TextView) findViewById(R.id.see_doctor_line);
        insectifuge_line = (TextView) findViewById(R.id.insectifuge_line);
        service_layout = (LinearLayout) findViewById(R.id.service_layout);
        coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
        benefit_layout = (LinearLayout) findViewById(R.id.benefit_layout);
        doctor_layout = (LinearLayout) findViewById(R.id.doctor_layout);
        comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
        title_layout = (RelativeLayout) findViewById(R.id.title);
		// The tasks are only queued here; each onPostExecute runs on the main thread after
		// onCreate has returned, so every view field above is already assigned when results
		// arrive.
		new GetHospitalAsyncTask().execute();
		new GetDoctorAsyncTask().execute();
		new GetCommentAsyncTask().execute();
		new GetImgAsyncTask().execute();

		// Both the doctor section and the intro text open HospitalSummaryActivity, which receives
		// the intro and the hospital id.
		doctor_layout.setOnClickListener(new ClickMoreDoctor());
		more_doctor.setOnClickListener(new ClickMoreDoctor());
		hospital_intro.setOnClickListener(new ClickMoreDoctor());
		more_comment.setOnClickListener(new ClickMoreComment());
		comment_content.setOnClickListener(new ClickMoreComment());
		user_name.setOnClickListener(new ClickMoreComment());
		insert_date.setOnClickListener(new ClickMoreComment());
		ratingbar2.setOnClickListener(new ClickMoreComment());
		comment_content.setOnClickListener(new ClickMoreComment());
		phone.setOnClickListener(new ClickCall());
		see_doctor_layout.setOnClickListener(new ClickBook());
		insectifuge_layout.setOnClickListener(new ClickBook());
		bathe_layout.setOnClickListener(new ClickBook());
		map_layout.setOnClickListener(new ClickMap());
		hospitalImage.setOnClickListener(new ClickImage());
		coupon_layout.setOnClickListener(new ClickCoupon());
        if(!withImagePager) {
            pic_num = (TextView) findViewById(R.id.pic_num);
        }

        if(withImagePager) {
            img_pager = (ViewPager) findViewById(R.id.hospital_pic_viewpager);
            views = new ArrayList<View>();
            // Every page gets the pager's own LayoutParams object, so each page takes the pager's
            // size.
            ViewGroup.LayoutParams mParams = img_pager.getLayoutParams();
            // The pager always has five pages; GetImgAsyncTask caps how many it fills at the same
            // number.
            for (int i = 0; i < 5; i++) {
                // Each page shows no_img as placeholder and failure image, with a progress bar
                // while its picture loads; both placeholder and picture use FOCUS_CROP.
                GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(
                                getResources().getDrawable(R.drawable.no_img),
                                ScalingUtils.ScaleType.FOCUS_CROP)
                        .setFailureImage(
                                getResources().getDrawable(R.drawable.no_img))
                        .setProgressBarImage(new ProgressBarDrawable())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)

                        .build();
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext, gdh);
                simpleDraweeView.setLayoutParams(mParams);
                simpleDraweeView.setOnClickListener(new ClickImage());
                views.add(simpleDraweeView);
            }
            vpAdapter = new IntroActivity.ImagePagerAdapter(views);
            img_pager.setAdapter(vpAdapter);
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(img_pager);
            indicator.setSnap(true);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told when the page resumes and, in onPause, when it leaves, so it
		// can time the visit.
		MobclickAgent.onResume(mContext);
	}
	@Override
	protected void onPause(){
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
        int id = item.getItemId();


        // The toolbar's up arrow finishes this activity and returns true so the event is consumed,
        // rather than using parent navigation.
        if(id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	private class GetHospitalAsyncTask extends AsyncTask<Object, Hospital, Hospital> {
		
		@Override
		protected Hospital doInBackground(Object... params) {
			Hospital hospital = null;
			try{
				// The signed-in user id goes with the request. Any exception leaves hospital null,
				// and onPostExecute then changes nothing, so the page keeps its layout defaults.
				hospital = bs.getHospital(hpid,GlobalVal.getUserid(HospitalDetailActivity.this));
			}catch (Exception e) {
				e.printStackTrace();
			}
			return hospital;
		}

		@Override
		protected void onPostExecute(Hospital hospital) {
			if(hospital!=null){
				// A null or empty picture path keeps the no_img placeholder; otherwise the URL is
				// basicURL + "/upload" + path, e.g. "/h1.jpg" gives basicURL + "/upload/h1.jpg".
				if(hospital.getMainpic()!=null){
					if(hospital.getMainpic().equals(""))
                        hospitalImage.getHierarchy().setPlaceholderImage(R.drawable.no_img);
					else
                        hospitalImage.setImageURI(Uri.parse(BookService.basicURL + "/upload" + hospital.getMainpic()));
				}else{
                    hospitalImage.getHierarchy().setPlaceholderImage(R.drawable.no_img);
				}
				hospitalName.setText(hospital.getHpname());
				ratingbar.setRating(hospital.getScore());
				score.setText(hospital.getScore() + "分");
				// These sub-scores are fixed text and are not read from the hospital record.
				grade.setText("时间:4.5  技能:4.5  服务:4.5");
				service_time.setText("营业时间 " + hospital.getTime());
				phone.setImageResource(R.drawable.phone);
				address.setText(hospital.getAddress());
				address_text = hospital.getAddress();
				// A null or empty offer text hides both the coupon row and the whole benefit
				// section; otherwise the text is shown with the coupon icon.
				if(hospital.getBenefit_con()==null){
					coupon_layout.setVisibility(View.GONE);
					benefit_layout.setVisibility(View.GONE);
				}else if(hospital.getBenefit_con().equals("")){
					coupon_layout.setVisibility(View.GONE);
					benefit_layout.setVisibility(View.GONE);
				}else{
					coupon.setText(hospital.getBenefit_con());
					returnCash.setImageResource(R.drawable.coupon);
				}
				// The treatment offer text is split on single spaces. Null or empty hides both
				// badges and shows the book icon. "A B" fills badge 1 with "A" and badge 2 with
				// "B". "A" fills badge 1 and hides badge 2. Three or more tokens, e.g. "A B C",
				// match no branch and leave the badges and icon as the layout set them.
				if(hospital.getTreat_con()==null){
                    bt_see_doctor_1.setVisibility(View.GONE);
                    bt_see_doctor_2.setVisibility(View.GONE);
					see_doctor_img.setImageResource(R.drawable.book);
                }else if(hospital.getTreat_con().equals("")){
                    bt_see_doctor_1.setVisibility(View.GONE);
                    bt_see_doctor_2.setVisibility(View.GONE);
					see_doctor_img.setImageResource(R.drawable.book);
                }else if(hospital.getTreat_con().split(" ").length==2){
                    bt_see_doctor_1.setText(hospital.getTreat_con().split(" ")[0]);
                    bt_see_doctor_2.setText(hospital.getTreat_con().split(" ")[1]);
					see_doctor_img.setImageResource(R.drawable.discount);
					discount.setImageResource(R.drawable.discount);
                }else if(hospital.getTreat_con().split(" ").length==1){
                    bt_see_doctor_1.setText(hospital.getTreat_con().split(" ")[0]);
                    bt_see_doctor_2.setVisibility(View.GONE);
					see_doctor_img.setImageResource(R.drawable.discount);
					discount.setImageResource(R.drawable.discount);
                }
				// Same rule as the treatment text: null or empty shows the book icon without
				// badges, and one or two space-separated tokens fill the badges and set the
				// discount icons.
				if(hospital.getVaccine_con()==null){
                    bt_insectifuge_1.setVisibility(View.GONE);
                    bt_insectifuge_2.setVisibility(View.GONE);
					insectifuge_img.setImageResource(R.drawable.book);
                }else if(hospital.getVaccine_con().equals("")){
                    bt_insectifuge_1.setVisibility(View.GONE);
                    bt_insectifuge_2.setVisibility(View.GONE);
					insectifuge_img.setImageResource(R.drawable.book);
                }else if(hospital.getVaccine_con().split(" ").length==2){
                    bt_insectifuge_1.setText(hospital.getVaccine_con().split(" ")[0]);
                    bt_insectifuge_2.setText(hospital.getVaccine_con().split(" ")[1]);
					insectifuge_img.setImageResource(R.drawable.discount);
					discount.setImageResource(R.drawable.discount);
                }else if(hospital.getVaccine_con().split(" ").length==1){
                    bt_insectifuge_1.setText(hospital.getVaccine_con().split(" ")[0]);
                    bt_insectifuge_2.setVisibility(View.GONE);
					insectifuge_img.setImageResource(R.drawable.discount);
					discount.setImageResource(R.drawable.discount);
                }
				// Same rule again for the bath offer text and its two badges.
				if(hospital.getBath_con()==null){
                    bt_bathe_1.setVisibility(View.GONE);
                    bt_bathe_2.setVisibility(View.GONE);
					bathe_img.setImageResource(R.drawable.book);
                }else if(hospital.getBath_con().equals("")){
                    bt_bathe_1.setVisibility(View.GONE);
                    bt_bathe_2.setVisibility(View.GONE);
					bathe_img.setImageResource(R.drawable.book);
                }else if(hospital.getBath_con().split(" ").length==2){
                    bt_bathe_1.setText(hospital.getBath_con().split(" ")[0]);
                    bt_bathe_2.setText(hospital.getBath_con().split(" ")[1]);
					bathe_img.setImageResource(R.drawable.discount);
					discount.setImageResource(R.drawable.discount);
                }else if(hospital.getBath_con().split(" ").length==1){
                    bt_bathe_1.setText(hospital.getBath_con().split(" ")[0]);
                    bt_bathe_2.setVisibility(View.GONE);
					bathe_img.setImageResource(R.drawable.discount);
					discount.setImageResource(R.drawable.discount);
                }
				hospital_intro.setText(hospital.getAbout());
				intro = hospital.getAbout();
				// Concatenating with "" turns the coordinates into strings, which is the form
				// ClickMap passes to the map screen.
				lat = hospital.getLatitude() + "";
				lng = hospital.getLongitude() + "";
				phoneNum = hospital.getPhone();

				
				// Only a flag value of exactly 1 keeps a service row; any other value hides the
				// row and its divider line.
				if(hospital.getTreat()!=1){
					see_doctor_layout.setVisibility(View.GONE);
					see_doctor_line.setVisibility(View.GONE);
				}
				if(hospital.getVaccine()!=1){
					insectifuge_layout.setVisibility(View.GONE);
					insectifuge_line.setVisibility(View.GONE);
				}
				if(hospital.getBath()!=1){
					bathe_layout.setVisibility(View.GONE);
					insectifuge_line.setVisibility(View.GONE);
				}
				// When none of the three services is offered, the whole service section is hidden.
				if(hospital.getTreat()!=1 && hospital.getVaccine()!=1 && hospital.getBath()!=1){
					service_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	private class GetDoctorAsyncTask extends AsyncTask<Object, List<Doctor>, List<Doctor>>{

		@Override
		protected List<Doctor> doInBackground(Object... params) {
			List<Doctor> doctor = null;
			try{
				// Requests the first page of doctors; only element 0 is displayed.
				doctor = bs.getDoctorList(hpid, 1);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return doctor;
		}

		@Override
		protected void onPostExecute(List<Doctor> doctor) {
			if(doctor!=null && !doctor.isEmpty()){
				// Only the first doctor in the returned list is shown. A null list, from a failed
				// request, or an empty one hides the doctor section.
				if(doctor.get(0).getMainpic()==null || doctor.get(0).getMainpic().equals("")) doctorImage.setImageResource(R.drawable.no_img);
				else{
					ImageLoader.getInstance(HospitalDetailActivity.this,true).DisplayImage(BookService.basicURL + "/upload" + doctor.get(0).getMainpic(), doctorImage);
				}
				doctorName.setText(doctor.get(0).getDtname());
				doctorPosition.setText(doctor.get(0).getLevel());
				graduation.setText(doctor.get(0).getAbout());
				// A non-empty skill text is shown after a label prefix; an empty one shows a
				// single space.
				if(!doctor.get(0).getSkill().equals("")){
					goodAt.setText("擅长：" + doctor.get(0).getSkill());
				}else{
					goodAt.setText(" ");
				}
			}else{
				doctor_layout.setVisibility(View.GONE);
			}
		}
		
	}
	
	private class GetCommentAsyncTask extends AsyncTask<Object, List<Comment>, List<Comment>> {

		@Override
		protected List<Comment> doInBackground(Object... params) {
			List<Comment> comment = null;
			try{
				// Requests the first page of comments; only the first comment fills the preview
				// row.
				comment = bs.getCommentList(hpid, 1);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return comment;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(List<Comment> comment) {
			if(comment!=null && !comment.isEmpty()){
				user_name.setText(comment.get(0).getUsername());
				// The first comment's time goes into a Date and is formatted as year-month-day,
				// e.g. 2-digit month and day separated by hyphens.
				insert_date.setText("" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(comment.get(0).getTime())));
				ratingbar2.setRating(comment.get(0).getScore());
				comment_content.setText(comment.get(0).getContent());
			}else{
				// A null comment list, from a failed request, or an empty one shows grey placeholder
				// text in place of the first comment.
				comment_content.setTextColor(Color.parseColor("#D3D3D3"));
				comment_content.setText("暂无点评内容");
			}
		}
		
	}
	
	private class GetImgAsyncTask extends AsyncTask<Object, List<UploadFile>, List<UploadFile>>{
		@Override
		protected List<UploadFile> doInBackground(Object... params) {
			List<UploadFile> list = null;
			try{
				// Fetches the picture list; any exception leaves it null, and onPostExecute then
				// loads no pictures.
				list = bs.getHospitalImg(hpid);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<UploadFile> list) {
			if(!withImagePager) {
				if (list != null) {
					// In the single-image layout the label shows the picture count, e.g. 3 files
					// give a count of 3, and urls holds all 3 full URLs; a null list sets the
					// zero-count label and leaves urls null.
					pic_num.setText("共" + list.size() + "张");
					urls = new String[list.size()];
					for (int i = 0; i < list.size(); ++i) {
						urls[i] = BookService.basicURL + "/upload" + list.get(i).getFilepath();
					}
				} else {
					pic_num.setText("共0张");
				}
			}
			else{
				if(list!=null) {
                    urls = new String[list.size()];
                    for (int i = 0; i < list.size(); ++i) {
                        urls[i] = BookService.basicURL + "/upload" + list.get(i).getFilepath();
                    }
                    // Only the first five URLs go into the pager pages. With 8 pictures, pages 0–4
                    // show pictures 1–5 while urls still holds all 8 for the full viewer; with 2
                    // pictures, pages 2–4 keep their placeholder.
                    int maxcount = urls.length < 5 ? urls.length : 5;
                    for(int i = 0;i<maxcount;++i) {
                        ((SimpleDraweeView)views.get(i)).setImageURI(Uri.parse(urls[i]));
                    }
                }
            }
		}
	}
	
	/**
	 * Closes this screen, the same as the toolbar's up arrow.
	 */
	protected class ClickBack implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	protected class ClickMoreDoctor implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// intro is whatever GetHospitalAsyncTask stored, or "" before it finishes.
			Intent intent = new Intent(HospitalDetailActivity.this, HospitalSummaryActivity.class);
			intent.putExtra("intro", intro);
			intent.putExtra("hpid", hpid);
			// SINGLE_TOP reuses the target activity if it is already on top of the task instead of
			// stacking a second copy; every listener here sets it.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	protected class ClickMoreComment implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent(HospitalDetailActivity.this, HospitalCommentActivity.class);
			intent.putExtra("hpid", hpid);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	protected class ClickCall implements View.OnClickListener{
		public void onClick(View v) {
			// The confirm screen receives type "phone" and the stored number, which is null until
			// the hospital has loaded.
			Intent intent = new Intent(HospitalDetailActivity.this, ConfirmDialogActivity.class);
			intent.putExtra("type", "phone");
			intent.putExtra("phone", phoneNum);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}		
	}
	
	protected class ClickBook implements View.OnClickListener{
		public void onClick(View v) {
			// An empty user id means no one is signed in, so the login screen opens instead of
			// booking; getUserid is expected to return a non-null string here.
			if(GlobalVal.getUserid(HospitalDetailActivity.this).equals("")){
				Intent intent = new Intent(HospitalDetailActivity.this, NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				HospitalDetailActivity.this.startActivity(intent);
			}else{
				// The tapped row chooses the service code: treatment 0, vaccine 1, bath 2; any
				// other view keeps the default 0.
				String service = "0";
				if(v.getId()==R.id.see_doctor_layout){
					service = "0";
				}else if(v.getId()==R.id.insectifuge_layout){
					service = "1";
				}else if(v.getId()==R.id.bathe_layout){
					service = "2";
				}
				Intent intent = new Intent(HospitalDetailActivity.this, OnlineBookActivity.class);
				intent.putExtra("service", service);
				intent.putExtra("hpid", hpid);
				intent.putExtra("hpname", hpname);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}

	
	
	protected class ClickMap implements View.OnClickListener{
		public void onClick(View v) {
			// Sends the hospital name, the coordinates as strings and the address text; all but
			// the name are null until the hospital has loaded.
			Intent intent=new Intent(HospitalDetailActivity.this,MapGaodeActivity.class);
			intent.putExtra("hpname", hpname);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
            intent.putExtra("address", address_text);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	protected class ClickImage implements View.OnClickListener{
		public void onClick(View v) {
            if(!withImagePager) {
                // The label is compared with the exact text GetImgAsyncTask writes for a null
                // list. An empty list produces the same text, since the count is 0, so both cases
                // leave the viewer closed.
                if (!pic_num.getText().equals("共0张")) {
                    Intent intent = new Intent(HospitalDetailActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            else{
                // The viewer opens only when at least one URL is known, and it always starts at
                // the first picture, whichever page was tapped.
                if(urls!=null && urls.length>0){
                    Intent intent = new Intent(HospitalDetailActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
		}
	}

	protected class ClickCoupon implements View.OnClickListener {
		public void onClick(View view) {
		}
	}

}
