/*
 * Shows the user's coupons in a ViewPager of PlaceholderFragment pages and runs in one of two
 * modes chosen by the "from" intent extra. From MyWalletActivity it shows two tabs (available and
 * history) and an add action; the add action opens a dialog that takes a coupon code and sends it
 * through BookService on a background AsyncTask. From ConfirmBookActivity it shows one untabbed
 * page built with the booking's service and amount due. Choosing a coupon there updates a summary
 * line and makes the confirm button return that coupon to the caller as the activity result.
 * MyAdapter is a static RecyclerView adapter that turns each Coupon's type code into one of two
 * row kinds and forwards row clicks to an IMyViewHolderSelect listener.
 */
package com.zenbemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbemex.entity.Coupon;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

/**
 * Receives coupon choices through PlaceholderFragment.OnCouponSelectedListener; whether a choice
 * has any effect depends on the mode that setUpLayout reads from the intent.
 */
public class RealCouponActivity extends BaseActivity implements PlaceholderFragment.OnCouponSelectedListener {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    /**
     * Page count returned by SectionsPagerAdapter.getCount: 2 in wallet mode and 1 in confirm
     * mode. For any other "from" value it stays at its default of 0, so the pager shows no pages.
     */
    private int pager_number;

    private static final String TAG = "RealCouponActivity";
    private static final int AVAILABLE_COUPON = 0;
    private static final int EXPIRED_COUPON = 1;
    private Button back;
    private Button dialogconfirmButton;
    private Button cancelButton;
    /**
     * Coupon code typed in the add dialog. It is set on the UI thread before AddCouponTask starts,
     * and the task reads it in doInBackground.
     */
    private String vcid;
    private BookService bs = new BookService();
    private EditText editVcid;
    private TabPageIndicator indicator;
    private boolean coupon_clickable;
    private TextView tv_sum_price;
    private Button confirm_button;
    /**
     * Amount due, read from the "need_pay" float extra with a default of 0.0f. It is only set in
     * confirm mode, where it is passed to each fragment.
     */
    private float price;
    private String userid;
    private RelativeLayout sum_price_layout;
    private String from;
    /**
     * Service code, parsed from a string extra in confirm mode and handed to the fragments
     * together with price.
     */
    private int service;
    /**
     * Amount of the currently chosen coupon, or 0.0f when the choice is cleared; the summary text
     * is built from it.
     */
    private float subtraction_price;
    private List<Coupon> coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before setUpLayout, because every findViewById there looks up
        // views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_coupon);
        setUpLayout();
    }

    /**
     * Only acts in confirm mode; sectionNumber is not read. A null coupon means no coupon, so for
     * example a coupon priced 10.0 shows "使用10.0元代金券" and a null one shows "使用0.0元代金券". Each call
     * replaces the confirm button's listener, so a later tap returns the latest choice, which may
     * be null.
     */
    @Override
    public void OnCouponSelected(int sectionNumber, final Coupon selectedCoupon) {
        // 如果是从确认预约界面跳转过来的需要进行处理
        if (from.equals("ConfirmBookActivity")) {
            if (selectedCoupon == null) {
                subtraction_price = 0.0f;
            } else {
                subtraction_price = selectedCoupon.getPrice();
            }
            tv_sum_price.setText("使用" + subtraction_price + "元代金券");

            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent couponIntent = new Intent();
                    couponIntent.putExtra("selectedCoupon", selectedCoupon);
                    // RESULT_OK with the "selectedCoupon" extra is how the calling booking screen
                    // receives the choice; the activity then closes.
                    setResult(Activity.RESULT_OK, couponIntent);
                    RealCouponActivity.this.finish();
                }
            });
        }
    }

    /**
     * Reads the mode, sets the mode-dependent fields and then builds the pager. The adapter is
     * created last because its getItem and getCount read from, service, price and pager_number.
     */
    void setUpLayout() {
        sum_price_layout = (RelativeLayout) findViewById(R.id.sum_price_layout);
        tv_sum_price = (TextView) findViewById(R.id.sum_price);
        confirm_button = (Button) findViewById(R.id.confirm_btn);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        // 来源界面：MyWalletActivity 或 ConfirmBookActivity
        from = getIntent().getStringExtra("from");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Wallet mode: two browsable tabs and no price summary. coupon_clickable is set but not
        // read in this class.
        if (from.equals("MyWalletActivity")) {
            coupon_clickable = false;
            pager_number = 2;
            sum_price_layout.setVisibility(View.GONE);
        } else if (from.equals("ConfirmBookActivity")) {
            coupon_clickable = true;
            indicator.setVisibility(View.GONE);
            pager_number = 1;
            // Integer.parseInt throws NumberFormatException when the "service" extra is missing or
            // is not a number.
            service = Integer.parseInt(getIntent().getStringExtra("service"));
            price = getIntent().getFloatExtra("need_pay", 0.0f);
            Log.d(TAG, "setUpLayout() called with " + " price" + " " + price);
            userid = GlobalVal.getUserid(this);
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The indicator is attached in both modes; in confirm mode it is only hidden, not removed.
        indicator.setViewPager(mViewPager);

        // Until a coupon is chosen, confirm just closes the screen without calling setResult, so
        // the caller receives RESULT_CANCELED. OnCouponSelected later replaces this listener.
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shows the add-coupon dialog and wires its buttons. Confirm ignores an empty field. Any other
     * input, including spaces only, is stored in vcid, the dialog closes and one AddCouponTask
     * starts.
     */
    private void addCoupon() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.add_coupon_dialog);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it, so taps outside cannot dismiss it by
        // accident; the buttons dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        cancelButton = (Button) alertDialog.findViewById(R.id.dialog_cancel);
        if (cancelButton != null)
            Log.d(TAG, "onClick cancelButton!=null");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Log.d(TAG, "onClick dismiss");
            }
        });

        dialogconfirmButton = (Button) alertDialog.findViewById(R.id.dialog_confirm);
        if (dialogconfirmButton != null)
            Log.d(TAG, "onClick dialogconfirmButton !=null");
        editVcid = (EditText) alertDialog.findViewById(R.id.edit_vcid);

        dialogconfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick confirm");
                if (!editVcid.getText().toString().equals("")) {
                    vcid = editVcid.getText().toString();
                    alertDialog.dismiss();
                    Log.d(TAG, "onClick confirm called with " + "vcid = [" + vcid + "]");
                    new AddCouponTask().execute();
                }
            }
        });
    }

    /**
     * Sends the coupon code off the UI thread and reports the outcome in onPostExecute, which runs
     * on the UI thread and may therefore show toasts and swap the adapter.
     */
    private class AddCouponTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Any failure in the request leaves result null. onPostExecute then shows the failure
            // toast.
            String result = null;
            try {
                // The user id is read from GlobalVal here, not from the userid field. That field
                // is only set in confirm mode, and adding coupons is only offered in wallet mode.
                result = bs.addCoupon(GlobalVal.getUserid(RealCouponActivity.this), vcid);
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute result" + result);
            if (result == null) {
                Toast.makeText(RealCouponActivity.this, "代金券添加失败", Toast.LENGTH_SHORT).show();
                return;
            }
            JsonParser parser = new JsonParser();
            // The response must be a JSON object holding a boolean "result" and, on failure, a
            // string "message", which is appended to the failure toast.
            JsonObject jobj = (JsonObject) parser.parse(result);
            Log.d(TAG, "onPostExecute " + jobj.toString());
            if (jobj.get("result").getAsBoolean()) {
                Toast myToast = Toast.makeText(RealCouponActivity.this, R.string.add_coupon_success, Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.CENTER, 0, 0);
                myToast.show();
                // After a successful add, a new SectionsPagerAdapter is put on the pager in place
                // of the old one.
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mSectionsPagerAdapter);
            } else {
                Toast myToast = Toast.makeText(RealCouponActivity.this, "代金券添加失败" + jobj.get("message").getAsString(), Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.CENTER, 0, 0);
                myToast.show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_real_cooupon, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        // The add action is only offered when the screen was opened from MyWalletActivity; in
        // confirm mode the item is hidden.
        if (!getIntent().getStringExtra("from").equals("MyWalletActivity")) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                addCoupon();
                break;
            // The action bar's up arrow, enabled in setUpLayout, simply closes the screen without
            // setting a result.
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Static RecyclerView adapter for a coupon list. getItemViewType sorts each coupon into a row
     * kind, onCreateViewHolder picks a layout from that kind and from section_number, and clicks
     * reach mSelectListener as (position, viewType).
     */
    public static class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int AVAILABLE_COUPON = 0;
        private static final int EXPIRED_COUPON = 1;
        private static final String TAG = "SelectionAdapter";
        private List<Coupon> mDataset;
        /**
         * Section 0 uses the coupon_pay_item and coupon_available_yikoujia_item layouts; any other
         * section uses the unavailable layouts.
         */
        private int section_number;
        private Context context;
        private IMyViewHolderSelect mSelectListener;

        /**
         * Called with the clicked row's adapter position and its row kind (AVAILABLE_COUPON or
         * EXPIRED_COUPON).
         */
        public static interface IMyViewHolderSelect {
            void onSelect(int position, int viewType);
        }


        /**
         * Row holder for EXPIRED_COUPON rows, where amount and service share one text view. The
         * one-argument constructor finds no views and sets no click listener.
         */
        public static class ViewHolder1 extends RecyclerView.ViewHolder implements
                View.OnClickListener {
            public TextView tv_available_amount_and_limitation_service;
            public TextView tv_limitation_date;

            public IMyViewHolderClicks mListener;

            public static interface IMyViewHolderClicks {
                public void onCoupon(View caller, int position);
            }


            public ViewHolder1(View v) {
                super(v);
            }

            public ViewHolder1(View v, IMyViewHolderClicks listener) {
                super(v);
                tv_available_amount_and_limitation_service = (TextView) v
                        .findViewById(R.id.available_amount);
                tv_limitation_date = (TextView) v
                        .findViewById(R.id.limitation_date);
                mListener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the holder's position at the moment of the click, so rows that have moved
                // still report their current index.
                mListener.onCoupon(v, getPosition());
            }
        }

        /**
         * Row holder for AVAILABLE_COUPON rows, with separate fields for amount, minimum spend,
         * service and end date.
         */
        public static class ViewHolder0 extends RecyclerView.ViewHolder implements
                View.OnClickListener {
            public TextView tv_available_amount, tv_limitation_amount, tv_limitation_service, tv_limitation_date;

            public IMyViewHolderClicks mListener;

            public static interface IMyViewHolderClicks {
                public void onCoupon(View caller, int position);
            }


            /**
             * Only used by the default branch of onCreateViewHolder. It leaves every text field
             * null and no click listener is attached.
             */
            public ViewHolder0(View v) {
                super(v);
            }

            public ViewHolder0(View v, IMyViewHolderClicks listener) {
                super(v);
                tv_available_amount = (TextView) v
                        .findViewById(R.id.available_amount);
                tv_limitation_amount = (TextView) v
                        .findViewById(R.id.limitation_amount);
                tv_limitation_service = (TextView) v
                        .findViewById(R.id.limitation_service);
                tv_limitation_date = (TextView) v
                        .findViewById(R.id.limitation_date);
                mListener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                mListener.onCoupon(v, getPosition());
            }
        }

        public MyAdapter() {
            super();
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<Coupon> myDataset, int section_number, Context context, IMyViewHolderSelect listener) {
            mDataset = myDataset;
            this.section_number = section_number;
            this.context = context;
            this.mSelectListener = listener;
            Log.d(TAG, "SelectionAdapter() called with " + "section_number = [" + section_number + "], ");
        }

        /**
         * Codes 1, 2, 3 and 5 map to AVAILABLE_COUPON and codes 6 to 10 map to EXPIRED_COUPON.
         * Other codes fall through to the base class, which returns 0; that equals
         * AVAILABLE_COUPON, so for example type 4 gets an available row.
         */
        @Override
        public int getItemViewType(int position) {
            if (mDataset != null)
                switch (mDataset.get(position).getType()) {
                    case 1:
                        return AVAILABLE_COUPON;
                    case 2:
                        return AVAILABLE_COUPON;
                    case 3:
                        return AVAILABLE_COUPON;
                    case 5:
                        return AVAILABLE_COUPON;
                    case 6:
                        return EXPIRED_COUPON;
                    case 7:
                        return EXPIRED_COUPON;
                    case 8:
                        return EXPIRED_COUPON;
                    case 9:
                        return EXPIRED_COUPON;
                    case 10:
                        return EXPIRED_COUPON;
                }
            return super.getItemViewType(position);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // create a new view
            View v;
            RecyclerView.ViewHolder vh;
            // viewType is final, so every click callback created here reports the row kind it was
            // built for.
            switch (viewType) {
                case EXPIRED_COUPON:
                    // Section 0 and the other sections inflate different layouts for the same row
                    // kind. The holder class and the click forwarding are the same in both cases.
                    if (section_number == 0) {
                        v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.coupon_available_yikoujia_item, parent, false);
                        vh = new ViewHolder1(v, new ViewHolder1.IMyViewHolderClicks() {

                            @Override
                            public void onCoupon(View caller, int position) {
                                Log.d(TAG, "onCoupon() called with " + "caller = [" + caller + "]");
                                mSelectListener.onSelect(position, viewType);
                            }
                        });
                    } else {
                        v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.coupon_unavailble_yikoujia_item, parent, false);
                        vh = new ViewHolder1(v, new ViewHolder1.IMyViewHolderClicks() {

                            @Override
                            public void onCoupon(View caller, int position) {
                                Log.d(TAG, "onCoupon() called with " + "caller = [" + caller + "]");
                                mSelectListener.onSelect(position, viewType);
                            }
                        });
                    }
                    break;
                case AVAILABLE_COUPON:
                    if (section_number == 0) {
                        v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.coupon_pay_item, parent, false);
                        vh = new ViewHolder0(v, new ViewHolder0.IMyViewHolderClicks() {

                            @Override
                            public void onCoupon(View caller, int position) {
                                Log.d(TAG, "onCoupon() called with " + "caller = [" + caller + "]");
                                mSelectListener.onSelect(position, viewType);
                            }
                        });
                    } else {
                        v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.coupon_unavailable_item, parent, false);
                        vh = new ViewHolder0(v, new ViewHolder0.IMyViewHolderClicks() {

                            @Override
                            public void onCoupon(View caller, int position) {
                                Log.d(TAG, "onCoupon() called with " + "caller = [" + caller + "]");
                                mSelectListener.onSelect(position, viewType);
                            }
                        });
                    }
                    break;
                default:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.get_more_item, parent, false);
                    vh = new ViewHolder0(v);
                    break;
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fills an available row. For example, price 20.0, type 2 and use price 100 give
            // "20.0", "限驱虫疫苗专用" and "满100元可用". The holder cast matches because onCreateViewHolder
            // builds ViewHolder0 for this kind.
            if (getItemViewType(position) == AVAILABLE_COUPON) {
                ((ViewHolder0) holder).tv_available_amount.setText("" + mDataset.get(position).getPrice());
                switch (mDataset.get(position).getType()) {
                    case 1:
                        ((ViewHolder0) holder).tv_limitation_service.setText("限看病问诊专用");
                        break;
                    case 2:
                        ((ViewHolder0) holder).tv_limitation_service.setText("限驱虫疫苗专用");
                        break;
                    case 3:
                        ((ViewHolder0) holder).tv_limitation_service.setText("限美容洗澡专用");
                        break;
                    case 5:
                        ((ViewHolder0) holder).tv_limitation_service.setText("不限服务种类");
                        break;
                }
                ((ViewHolder0) holder).tv_limitation_date.setText("·有效期至" + mDataset.get(position).getDate_end() + "·");
                ((ViewHolder0) holder).tv_limitation_amount.setText("满" + mDataset.get(position).getUse_price() + "元可用");
            }
            // Fills an expired row by putting the price and the service name into one line; for
            // example, price 15.0 with type 6 gives "15.0看病问诊".
            if (getItemViewType(position) == EXPIRED_COUPON) {
                switch (mDataset.get(position).getType()) {
                    case 6:
                        ((ViewHolder1) holder).tv_available_amount_and_limitation_service.setText(mDataset.get(position).getPrice() + "看病问诊");
                        break;
                    case 7:
                        ((ViewHolder1) holder).tv_available_amount_and_limitation_service.setText(mDataset.get(position).getPrice() + "驱虫疫苗");
                        break;
                    case 8:
                        ((ViewHolder1) holder).tv_available_amount_and_limitation_service.setText(mDataset.get(position).getPrice() + "洗澡预约券");
                        break;
                    case 10:
                        ((ViewHolder1) holder).tv_available_amount_and_limitation_service.setText(mDataset.get(position).getPrice() + "不限服务种类");
                        break;
                }
                ((ViewHolder1) holder).tv_limitation_date.setText("·有效期至" + mDataset.get(position).getDate_end() + "·");
            }

        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list counts as zero rows, matching the null check in getItemViewType.
            if (mDataset == null)
                return 0;
            else {
                Log.d(TAG, "getItemCount() called with " + "mDataset.size()" + mDataset.size());
                return mDataset.size();
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Inner, non-static class, because getItem and getCount read the activity's mode fields.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * In confirm mode each fragment also gets service and price; in wallet mode only its page
         * position is passed.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return (from.equals("ConfirmBookActivity") ?
                    PlaceholderFragment.newInstance(position, service, price) :
                    PlaceholderFragment.newInstance(position));
        }

        @Override
        public int getCount() {
            // Returns pager_number, which setUpLayout fixes before this adapter is created.
            return pager_number;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is the available coupons and page 1 the history. Page 1 only exists in wallet
            // mode, and any other position has no title.
            switch (position) {
                case 0:
                    return "可用代金券";
                case 1:
                    return "历史代金券";
            }
            return null;
        }
    }
}
