/*
 * Lists the current user's cash-back records in a pull-to-refresh list, with a header showing
 * their total. Every GetDataTask starts, in its constructor, a timer that after one second posts
 * to mHandler to show a centred progress bar; onPostExecute hides the bar and cancels the timer.
 * Only type 1 results rebuild listItems and sum_price. Types 2 and 3 still update the total text
 * and end the refresh animation. listItems is the adapter's data, so it is changed only in
 * onPostExecute on the UI thread, followed by notifyDataSetChanged.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbemex.entity.CashBack;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ExSimpleAdapter;
import com.zenbemex.util.PullToRefreshBase;
import com.zenbemex.util.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReturnCashActivity extends ListActivity {
    private BookService bs = new BookService(); // 得到服务类
    private Button back; // 设置返回按钮
    private PullToRefreshListView mPullRefreshListView; // 刷新组件
    private ListView mListView; // 列表控件
    private ArrayList<HashMap<String, Object>> listItems; // 列表项数据
    /**
     * Indexed by record type minus one, so only types 1 to 3 map to a label; any other type throws
     * while building a row.
     */
    private String[] serviceType = {"看病问诊", "驱虫疫苗", "美容洗澡"}; // 服务种类
    private TextView cash_sum;
    /**
     * Turns each record's millisecond time into a yyyy-MM-dd day in the row.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 规定日期格式
    /**
     * Two fixed decimals; for example 12.5 becomes "12.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00"); // 规定double格式
    private ExSimpleAdapter listItemAdapter; // 适配器
    private ProgressBar mProgressBar; // 进度条
    private Handler mHandler; // 处理器
    /**
     * Rebuilt from zero on each type 1 load, so a failed load keeps showing the previous total.
     */
    private double sum_price = 0; // 返现总额
    private View headerView; // 列表头部布局
    /**
     * Replaced by each new task; only the latest one can still fire.
     */
    private Timer timer; // 计时器

    @SuppressLint({"HandlerLeak", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_cash);

        back = (Button) findViewById(R.id.back);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
        headerView =
                getLayoutInflater().inflate(R.layout.return_cash_headview, null);
        cash_sum = (TextView) headerView.findViewById(R.id.cash_sum);

        // 创建进度条
        createProgressBar();
        // The bar stays hidden until a request has been pending for a second.
        mProgressBar.setVisibility(View.GONE);

        mListView = mPullRefreshListView.getRefreshableView();
        // The header is not selectable and sits at list position 0, ahead of the adapter's rows.
        mListView.addHeaderView(headerView, null, false);
        listItems = new ArrayList<HashMap<String, Object>>();
        // 生成适配器,item和listItem对应
        listItemAdapter = new ExSimpleAdapter(this,
                listItems, // listItems数据源
                R.layout.return_cash_item, // listItem的XML布局实现
                new String[]{"hp_name", "service", "time", "cash"},
                new int[]{R.id.hp_name, R.id.service, R.id.time, R.id.cash});

        //设置列表视图
        mListView.setAdapter(listItemAdapter);

        // 给返回按钮设置监听事件
        back.setOnClickListener(new ClickBack());

        // 给刷新控件设置监听事件
        PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh type comes from the pull view, so a pull may run as type 1, 2 or 3.
                new GetDataTask(
                        mPullRefreshListView.getRefreshType()).execute();
            }
        };
        mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
        //给列表控件设置滚动监听事件
        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change near the bottom starts a type 3 task. With 10 rows all
                // on screen plus the header, lastItemIndex is 0+11-2=9, which is at least 10-2=8,
                // so it fires.
                if (lastItemIndex >= listItemAdapter.getCount() - 2) {
                    new GetDataTask(3).execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // One is subtracted for a zero-based index and one more for the header, so the
                // value counts adapter rows.
                lastItemIndex =
                        firstVisibleItem + visibleItemCount - 1 - 1;
            }
        };
        mListView.setOnScrollListener(listener);
        // 加载数据
        new GetDataTask(1).execute();
        // 对handler的消息进行处理
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1, sent by the timer, is handled; it shows the bar.
                switch (msg.what) {
                    case 1:
                        mProgressBar.setVisibility(View.VISIBLE); // 显示进度条
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    // 创建进度条
    @SuppressLint("InlinedApi")
    private void createProgressBar() {
        // The bar is added over the whole content frame, centred above the list.
        FrameLayout rootFrameLayout = (FrameLayout) findViewById(android.R.id.content);
        // 设置进度条的初始属性
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        mProgressBar = new ProgressBar(this);
        mProgressBar.setLayoutParams(layoutParams);
        mProgressBar.setVisibility(View.VISIBLE);

        rootFrameLayout.addView(mProgressBar);
    }

    // 计时器，在设定时间内没有请求返回，则显示进度条
    public void timerTask() {
        // Cancelling first leaves at most one pending timer across overlapping tasks.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // The first run comes after 1000 ms; later repeats are 1,000,000 ms apart and are normally
        // cut off by the cancel in onPostExecute.
        timer.schedule(task, 1000, 1000000);
    }

    /**
     * 实现下拉列表的异步交互
     *
     * @see AsyncTask
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<CashBack>> {
        int pullState;

        public GetDataTask(int pullType) {

            pullState = pullType;
            // Called on the UI thread, so the one-second countdown starts as soon as the task
            // object is made.
            timerTask();
        }

        // 后台操作
        @Override
        protected List<CashBack> doInBackground(Void... args) {
            List<CashBack> cashList = null;
            // Type 2 makes no request and so always returns null.
            try {
                // Type 3 still fetches the list, but onPostExecute does not add its result.
                if (pullState != 2) {
                    // 获取返现列表
                    cashList = bs.getCashList(GlobalVal.getUserid(ReturnCashActivity.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cashList;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(List<CashBack> cashList) {
            // Clearing first means the list holds exactly the rows of this reply, with no
            // duplicates from earlier loads.
            if (pullState == 1 && cashList != null) {
                listItems.clear();
                // 首次加载时重置总额
                sum_price = 0;
                // 添加列表项
                for (CashBack cash : cashList) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("hp_name", cash.getHpname());
                    map.put("service", serviceType[cash.getType() - 1]);
                    // The record time is epoch milliseconds, formatted to a day string.
                    map.put("time", sdf.format(new Date(cash.getTime())));
                    map.put("cash", "￥" + format.format(cash.getPrice()));
                    // The total grows only here, from zero with the rows it sums.
                    sum_price += cash.getPrice();
                    listItems.add(map);
                }
            }

            if (pullState == 2 && cashList != null) {
                // 暂无，待完善

            }

            if (pullState == 3 && cashList != null) {
                // 暂无，待完善

            }

            // 页面显示当前总返现金额
            cash_sum.setText(format.format(sum_price));

            // 通知列表数据更改
            if (cashList != null)
                listItemAdapter.notifyDataSetChanged();

            // 通知立刻停止刷新
            mPullRefreshListView.onRefreshComplete();

            // Hides the bar and cancels the timer on every result, including failures.
            mProgressBar.setVisibility(View.GONE); // 隐藏进度条
            // 取消计时器
            if (timer != null) {
                timer.cancel();
            }
        }

    }

    // 设置返回按钮监听事件
    protected class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
             finish();
        }
    }
}
