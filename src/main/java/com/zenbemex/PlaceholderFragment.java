/*
 * Shows one tab of a user's coupons in a RecyclerView, loading them page by page from BookService
 * in a background AsyncTask. The factory that is called picks the mode through static fields:
 * either the plain coupon list, or the list filtered by a price and a service value. onCreateView
 * resets to page 1 and starts a GetCouponTask, each pull-to-refresh bumps the page and starts
 * another, and onPostExecute splits the results by state into two lists. Section 0 shows the
 * myAvailableCoupon list and lets the user select or deselect one coupon, reporting it to the host
 * activity, which onAttach requires to implement OnCouponSelectedListener; other sections show the
 * other list with no selection handling.
 */
package com.zenbemex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbemex.entity.Coupon;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;

import java.util.ArrayList;
import java.util.List;

/**
 * Section Fragment
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * View-type codes compared against the type argument the adapter passes to onSelect; any type
     * other than AVAILABLE_COUPON takes the second branch there.
     */
    private static final int AVAILABLE_COUPON = 0;
    private static final int EXPIRED_COUPON = 1;
    private static final String TAG = "PlaceholderFragment";
    /**
     * Static, so these belong to the class rather than to one fragment: only the three-argument
     * newInstance sets them, and every later load in filtered mode sends the values last set.
     */
    private static int mService;
    private static float mPrice;

    private SwipeRefreshLayout swiperefresh;

    private int section_number;

    /**
     * Static mode switch read in doInBackground; because it is shared, the most recent newInstance
     * call decides which list call every instance makes on its next load, including
     * pull-to-refresh on fragments made earlier.
     */
    private static boolean availableCouponFlag = false;

    private List<Coupon> myDataset = new ArrayList<>();
    /**
     * Both lists grow across pages and are cleared only when a page-1 result arrives; coupons with
     * state 0 go into the first, all others into the second.
     */
    private List<Coupon> myAvailableCoupon = new ArrayList<>();
    private List<Coupon> myUnAvailableCoupon = new ArrayList<>();

    private TextView section_label;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    OnCouponSelectedListener mListener;
    /**
     * A value of -1 in both fields means nothing is selected; onSelect sets them together on a new
     * selection and resets both to -1 when the selected row is tapped again.
     */
    public int last_selected_position = -1;
    public int last_selected_position_view_type = -1;

    /**
     * Its list calls run only inside doInBackground, off the main thread.
     */
    private BookService bs = new BookService();

    /**
     * Pages start at 1, and again with each new view. Page 1, or a later page while no list is
     * shown, builds the adapter; other later pages only refresh it.
     */
    private int pageNumber = 1;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        // Resets the shared flag so fragments load the unfiltered list; without this a previous
        // filtered newInstance call would leave the flag true.
        availableCouponFlag = false;
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static PlaceholderFragment newInstance(int sectionNumber, int service, float price) {
        // Sets the static price and service before the fragment exists, so its first load can read
        // them.
        availableCouponFlag = true;
        mService = service;
        mPrice = price;
        Log.d(TAG, "newInstance() called with " + "price = [" + price + "]");
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host activity does not implement the interface,
            // and the rethrow adds the activity's name to the message.
            mListener = (OnCouponSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCouponSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_real_coupon, container, false);

        section_label = (TextView) rootView.findViewById(R.id.section_label);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A no-argument adapter is set first so the RecyclerView has an adapter before the first
        // page arrives; onPostExecute swaps in one built with data.
        mAdapter = new RealCouponActivity.MyAdapter();

        // The section number read here decides in onPostExecute whether this fragment shows the
        // state-0 list (section 0) or the other one.
        section_number = getArguments().getInt(ARG_SECTION_NUMBER);
        mRecyclerView.setAdapter(mAdapter);

        // Each new view starts over from page 1, so the first result clears both lists and builds
        // a fresh adapter.
        pageNumber = 1;
        new GetCouponTask().execute();

        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        myUpdateOperation();
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Increments before starting the task because doInBackground reads pageNumber when it runs; if
     * the result comes back null, onPostExecute decrements it again.
     */
    void myUpdateOperation() {
        // Pull to refresh loads the next page
        pageNumber++;
        new GetCouponTask().execute();
    }

    public interface OnCouponSelectedListener {
        /**
         * Receives the chosen coupon, or null when the user taps the selected coupon again to
         * clear it.
         */
        public void OnCouponSelected(int sectionNumber, Coupon currentCoupon);
    }

    private class GetCouponTask extends AsyncTask<Void, Void, List<Coupon>> {

        @Override
        protected List<Coupon> doInBackground(Void... params) {
            // Stays null if the service call throws, so any failure reaches onPostExecute as a
            // null result.
            List<Coupon> coupons = null;
            try {
                // getActivity() is called here on the background thread to look up the user id
                // passed with the page number.
                if (availableCouponFlag == false)
                    coupons = bs.getCouponList(GlobalVal.getUserid(getActivity()), Integer.toString(pageNumber));
                else
                    coupons = bs.getAvailableCouponList(GlobalVal.getUserid(getActivity()), Integer.toString(pageNumber), mPrice, mService);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return coupons;
        }

        @Override
        protected void onPostExecute(List<Coupon> coupons) {
            // A null result on page 1 hides the list and shows the empty message; on a later page
            // the rows already shown stay visible.
            if (coupons == null) {
                if (pageNumber == 1) {
                    mRecyclerView.setVisibility(View.GONE);
                    section_label.setVisibility(View.VISIBLE);
                    section_label.setText("无可用代金券");
                }
                // A failed or empty page rolls the counter back, so the next pull asks for the
                // same page again.
                pageNumber--;
                swiperefresh.setRefreshing(false);
            } else {//coupons != null
                // Page 1 starts both lists anew.
                if (pageNumber == 1) {
                    myAvailableCoupon.clear();
                    myUnAvailableCoupon.clear();
                }

                // Each coupon is inserted at index 0, so each page ends up reversed and in front
                // of earlier pages: page 1 returning A, B gives [B, A], and page 2 returning C
                // then gives [C, B, A].
                for (Coupon coupon : coupons) {
                    if (coupon.getState() == 0/*可用*/)
                        myAvailableCoupon.add(0, coupon);
                    else
                        myUnAvailableCoupon.add(0, coupon);
                }

                Log.d(TAG, "onPostExecute myAvailableCoupon " + myAvailableCoupon.size() + " myUnAvailableCoupon " + myUnAvailableCoupon.size());

                // The adapter is rebuilt on page 1, and also on a later page while the list is
                // hidden, for example when page 1 came back empty and a pull then brings data.
                if (pageNumber == 1 || mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    section_label.setVisibility(View.GONE);
                    swiperefresh.setRefreshing(false);
                    if (section_number == 0) {

                        // Shows the empty message instead of the list when no state-0 coupon has
                        // been loaded across the pages so far.
                        if (myAvailableCoupon.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            section_label.setVisibility(View.VISIBLE);
                            section_label.setText("无可用代金券");
                        } else {
                            // Positions passed to onSelect index myAvailableCoupon, the list given
                            // to this adapter, which is why every branch below reads the coupon
                            // from that list.
                            mAdapter = new RealCouponActivity.MyAdapter(myAvailableCoupon, section_number, getActivity(), new RealCouponActivity.MyAdapter.IMyViewHolderSelect() {
                                @Override
                                public void onSelect(int positon, int type) {

                                    // Branches on the tapped row's type only to pick the highlight
                                    // drawable; the same selection rules run in both halves.
                                    if (type == AVAILABLE_COUPON) {
                                        if (last_selected_position != -1 && last_selected_position_view_type != -1) {
                                            // A different row was tapped, so the previous row gets
                                            // back its unselected background, chosen by the
                                            // previous row's own type.
                                            if (last_selected_position != positon) {
                                                //选择的代金券号 不一样
                                                if (mRecyclerView.findViewHolderForPosition(last_selected_position) != null) {
                                                    if (last_selected_position_view_type == AVAILABLE_COUPON)//上次选中的是一可购的
                                                        mRecyclerView.findViewHolderForPosition(last_selected_position).itemView.setBackgroundResource(R.drawable.coupon_bg_selector);
                                                    else
                                                        mRecyclerView.findViewHolderForPosition(last_selected_position).itemView.setBackgroundResource(R.drawable.coupon_yikoujia_bg_selector);

                                                    mRecyclerView.findViewHolderForPosition(positon).itemView.setBackgroundResource(R.drawable.coupon_bg_selected);
                                                }

                                                // The tapped row becomes the selection, and the host
                                                // is told which coupon was chosen.
                                                last_selected_position = positon;
                                                last_selected_position_view_type = type;
                                                Coupon currentCoupon = myAvailableCoupon.get(last_selected_position);
                                                mListener.OnCouponSelected(section_number, currentCoupon);
                                            } else {
                                                //选择的代金券号 一样
                                                if (mRecyclerView.findViewHolderForPosition(last_selected_position) != null)
                                                    mRecyclerView.findViewHolderForPosition(last_selected_position).itemView.setBackgroundResource(R.drawable.coupon_bg_selector);

                                                // Tapping the selected row again clears the
                                                // selection and sends null to the host.
                                                last_selected_position = -1;
                                                last_selected_position_view_type = -1;
                                                mListener.OnCouponSelected(section_number, null);
                                            }

                                            Log.d(TAG, "onSelect() called with " + "positon = [" + positon + "]");
                                        } else {
                                            // Nothing was selected before, so the tapped row is
                                            // highlighted and becomes the selection.
                                            mRecyclerView.findViewHolderForPosition(positon).itemView.setBackgroundResource(R.drawable.coupon_bg_selected);
                                            Log.d(TAG, "onSelect() called with " + "positon = [" + positon + "]");
                                            last_selected_position = positon;
                                            last_selected_position_view_type = type;
                                            Coupon currentCoupon = myAvailableCoupon.get(last_selected_position);
                                            mListener.OnCouponSelected(section_number, currentCoupon);
                                        }
                                    } else {
                                        // Same rules as the first branch, but the new row gets the
                                        // available_yikoujia_selected highlight instead of
                                        // coupon_bg_selected.
                                        if (last_selected_position != -1 && last_selected_position_view_type != -1) {
                                            if (last_selected_position != positon) {// 上次选中的 和 这次点击的不是同一个代金券
                                                if (mRecyclerView.findViewHolderForPosition(last_selected_position) != null) {

                                                    if (last_selected_position_view_type == AVAILABLE_COUPON)//上次选中的是一可购的
                                                        mRecyclerView.findViewHolderForPosition(last_selected_position).itemView.setBackgroundResource(R.drawable.coupon_bg_selector);
                                                    else
                                                        mRecyclerView.findViewHolderForPosition(last_selected_position).itemView.setBackgroundResource(R.drawable.coupon_yikoujia_bg_selector);

                                                    mRecyclerView.findViewHolderForPosition(positon).itemView.setBackgroundResource(R.drawable.available_yikoujia_selected);
                                                }

                                                last_selected_position = positon;
                                                last_selected_position_view_type = type;
                                                Coupon currentCoupon = myAvailableCoupon.get(last_selected_position);
                                                mListener.OnCouponSelected(section_number, currentCoupon);
                                            } else {// 上次选中的 和 这次点击的是同一个代金券
                                                if (mRecyclerView.findViewHolderForPosition(last_selected_position) != null)
                                                    mRecyclerView.findViewHolderForPosition(last_selected_position).itemView.setBackgroundResource(R.drawable.coupon_yikoujia_bg_selector);

                                                last_selected_position = -1;
                                                last_selected_position_view_type = -1;
                                                mListener.OnCouponSelected(section_number, null);
                                            }

                                            Log.d(TAG, "onSelect() called with " + "positon = [" + positon + "]");
                                        } else {//选中一可购
                                            mRecyclerView.findViewHolderForPosition(positon).itemView.setBackgroundResource(R.drawable.available_yikoujia_selected);
                                            Log.d(TAG, "onSelect() called with " + " available_yikoujia_selected positon = [" + positon + "]");
                                            last_selected_position = positon;
                                            last_selected_position_view_type = type;
                                            Coupon currentCoupon = myAvailableCoupon.get(last_selected_position);
                                            mListener.OnCouponSelected(section_number, currentCoupon);
                                        }
                                    }

                                }
                            });
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {//myUnAvailableCoupon
                        // Any section other than 0 shows the coupons whose state is not 0, or its
                        // own empty message when there are none.
                        if (myUnAvailableCoupon.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            section_label.setVisibility(View.VISIBLE);
                            section_label.setText("无不可用代金券");
                        } else {
                            // The onSelect callback is empty, so taps in this section change
                            // neither the selection nor the host.
                            mAdapter = new RealCouponActivity.MyAdapter(myUnAvailableCoupon, section_number, getActivity(), new RealCouponActivity.MyAdapter.IMyViewHolderSelect() {
                                @Override
                                public void onSelect(int positon, int type) {

                                }
                            });
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }
                } else {
                    // Later pages with the list shown only stop the spinner and notify its adapter.
                    swiperefresh.setRefreshing(false);
                    // Rows added to the lists by this page are shown by notifying the adapter
                    // already set, without building a new one.
                    mAdapter.notifyDataSetChanged();
                }


            }

        }
    }
}
