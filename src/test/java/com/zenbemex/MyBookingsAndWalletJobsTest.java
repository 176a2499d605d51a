/*
 * Drives the my-bookings, booking-detail, comment, recently-visited and wallet screens through
 * Robolectric against the stub server that ServerTestBase starts for each test. Each test logs in
 * as the seed user and creates its bookings directly through a BookService. It then reaches each
 * screen by clicking from the 我的 tab and building the next activity from the intent that click
 * started. It waits on the main looper until network results reach the views. The helpers flatten
 * views into "|"-joined text so a whole row compares as one string, and offline() and drag()
 * produce failed pages and pull gestures. The expected counts and texts rely on the server's seed
 * data, such as the one past booking for hospital 1001 and its coupons and cash back.
 */
package com.zenbemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbemex.rest.HttpRestClient;
import com.zenbemex.service.BookService;
import com.zenbemex.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-26 and 28 (my bookings, booking detail, comments, recent, wallet), run as a user runs them. */
public class MyBookingsAndWalletJobsTest extends ServerTestBase {

    /**
     * Creates bookings without the booking form, so a test's data exists before any screen opens.
     * It talks to BookService.basicURL, which ServerTestBase points at the stub server.
     */
    private final BookService bs = new BookService();

    @Test
    public void job21_myBookingsShowStatesReloadPageAndOpenTheDetail() throws Exception {
        loginAsSeedUser();
        // Ten future bookings plus the seed booking make eleven, one more than the first page of
        // ten holds, so a second page exists.
        for (int i = 0; i < 10; i++) book(day(1 + i), "");
        MyBookActivity a = build(MyBookActivity.class, clickOn(mineTab(), R.id.my_book_layout));
        ListView list = listOf(a);
        waitFor(() -> list.getCount() == 10);
        // Row 0 is day(10), the latest of the ten, so the list runs latest first. The trailing "|"
        // comes from text(), which adds one after each TextView of the row.
        assertEquals("杭州爱宠动物医院|预约成功|看病问诊|" + day(10) + "|", rowText(list, 0));

        String rsid = book(day(20), "");                 // booked meanwhile: a pull down shows it on top
        // Dragging down from y=100 to y=800 reloads page one. The count stays at 10 because the
        // reload replaces the rows rather than adding to them.
        drag(a.findViewById(R.id.pullrefresh), 100, 800);
        waitFor(() -> rowText(list, 0).contains(day(20)));
        assertEquals(10, list.getCount());

        // Scrolls to the last row so the pull-up starts at the end of the list.
        row(list, 9);                                   // at the end a pull up brings the next page
        offline(() -> drag(a.findViewById(R.id.pullrefresh), 800, 100));
        assertEquals(10, list.getCount());              // not without the network, but the same page later
        drag(a.findViewById(R.id.pullrefresh), 800, 100);
        // Twelve rows: the reloaded ten (day(20), then day(10) down to day(2)) followed by page
        // two, which holds day(1) and the seed booking.
        waitFor(() -> list.getCount() == 12);
        assertEquals("杭州爱宠动物医院|待评价|看病问诊|03月10日 星期日 10:00|", rowText(list, 11));

        // clickRow clicks the child at the visible index, so row 0 must be scrolled back into view
        // first.
        list.setSelection(0);
        Intent detail = clickRow(a, list, 0);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the id that saveBook returned in its "message", under the extra
        // "rvid".
        assertEquals(rsid, detail.getStringExtra("rvid"));
        assertEquals("1001", detail.getStringExtra("hpid"));
    }

    @Test
    public void job22_bookingDetailShowsEveryFieldItsPicturesAndItsHospital() throws Exception {
        loginAsSeedUser();
        String pic = picture();
        // pic is passed twice, so this booking has two pictures. That is why the second image view
        // shows and the third stays gone.
        bs.saveBook("1001", USER, "豆豆", day(2), 1, "金毛", 1, "2016-05-20", 1, "咳嗽两天", "请准时", "", "", "",
                "王先生", "13800000000", 1, 120, pic, pic, "", "0.0", "", null, 120f, null);
        // Row 0 is this booking, because day(2) is later than the seed booking's time.
        BookDetailActivity d = openDetail(0);
        assertEquals("您已预约成功", text(d, R.id.state_tv));
        assertEquals("我要取消", text(d, R.id.btn_submit));
        assertEquals("杭州爱宠动物医院|" + day(2) + "|豆豆|汪星人|金毛|帅哥|看病问诊|咳嗽两天|王先生|13800000000|120.00元|请准时",
                text(d, R.id.hospital_name) + "|" + text(d, R.id.time_book) + "|" + text(d, R.id.pet_name) + "|"
                        + text(d, R.id.species) + "|" + text(d, R.id.breed) + "|" + text(d, R.id.sex) + "|"
                        + text(d, R.id.book_content) + "|" + text(d, R.id.detail_description) + "|"
                        + text(d, R.id.user_name) + "|" + text(d, R.id.user_phone) + "|" + text(d, R.id.sum_price) + "|"
                        + text(d, R.id.remark));
        assertEquals(View.VISIBLE, d.findViewById(R.id.description_img2).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.description_img3).getVisibility());

        // Tapping the second picture opens the pager at index 1, and the indicator reads position
        // over total, "2/2".
        ImagePagerActivity pager = build(ImagePagerActivity.class, clickOn(d, R.id.description_img2));
        assertEquals("2/2", text(pager, R.id.indicator));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        HospitalDetailActivity h = build(HospitalDetailActivity.class, clickOn(d, R.id.hospital_layout));
        waitFor(() -> text(h, R.id.hospitalName).equals("杭州爱宠动物医院"));
    }

    @Test
    public void aCancelledBookingShowsState4AndItsReasonAndCanThenBeDeleted() throws Exception {
        loginAsSeedUser();
        book(day(3), "");
        BookDetailActivity d = openDetail(0);
        // The cancel button opens a dialog. Picking the phone-booking reason and confirming sends
        // the cancel, and the detail finishes once that succeeds.
        d.findViewById(R.id.btn_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.phone_book_layout).performClick();
        dialog.findViewById(R.id.do_delete).performClick();
        waitFor(d::isFinishing);

        // Row 0 is still the cancelled day(3) booking, now showing its cancelled state, the reason
        // chosen above and a delete button.
        BookDetailActivity again = openDetail(0);
        assertEquals("您已成功取消", text(again, R.id.state_tv));
        assertEquals("直接电话预约了", text(again, R.id.state_hint));
        assertEquals("删除订单", text(again, R.id.btn_submit));

        again.findViewById(R.id.btn_submit).performClick();
        Intent confirm = shadowOf(again).getNextStartedActivityForResult().intent;
        // ConfirmDialogActivity is built from the recorded intent, and its result is handed back
        // to the detail by hand. Robolectric does not pass results between activities that were
        // built separately.
        ConfirmDialogActivity c = build(ConfirmDialogActivity.class, confirm);
        assertEquals("删除", text(c, R.id.confirm));
        c.findViewById(R.id.confirm).performClick();
        shadowOf(again).receiveResult(confirm, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor(again::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        ListView left = myBookings();
        waitFor(() -> left.getCount() == 1);          // only the seed booking is left
        assertEquals("杭州爱宠动物医院|待评价|看病问诊|03月10日 星期日 10:00|", rowText(left, 0));
    }

    @Test
    public void job23_waitingForCommentListsThePastBookingsAndItsButtonOpensTheComment() throws Exception {
        loginAsSeedUser();
        // One past and one future booking. The waiting list counts two (day(-1) and the seed
        // booking), so the future booking is not listed.
        String past = book(day(-1), "");
        book(day(1), "");
        WaitToCommentActivity a = build(WaitToCommentActivity.class, clickOn(mineTab(), R.id.wait_to_comment_layout));
        ListView list = listOf(a);
        waitFor(() -> list.getCount() == 2);
        assertEquals("杭州爱宠动物医院|看病问诊|" + day(-1) + "|", rowText(list, 0));
        assertEquals("杭州爱宠动物医院|看病问诊|03月10日 星期日 10:00|", rowText(list, 1));

        // The comment button sits inside the row, so the row overload of clickOn is used.
        Intent comment = clickOn(list.getChildAt(0), R.id.goComment);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(past, comment.getStringExtra("rsid"));
        assertEquals("1001", comment.getStringExtra("hpid"));
        assertEquals("杭州爱宠动物医院", text(build(CommentActivity.class, comment), R.id.hpname));
    }

    @Test
    public void job23_aPageThatFailedToComeIsAskedForAgain() throws Exception {
        loginAsSeedUser();
        // Ten past bookings plus the seed make eleven, so page two holds only the seed booking,
        // which shows as row 10 once the retried page arrives.
        for (int i = 1; i <= 10; i++) book(day(-i), "");
        WaitToCommentActivity a = build(WaitToCommentActivity.class, clickOn(mineTab(), R.id.wait_to_comment_layout));
        ListView list = listOf(a);
        waitFor(() -> list.getCount() == 10);
        row(list, 9);
        // The pull-up fails while offline and adds nothing. The next online pull asks for the same
        // page again rather than skipping it.
        offline(() -> drag(a.findViewById(R.id.pullrefresh), 800, 100));
        assertEquals(10, list.getCount());
        drag(a.findViewById(R.id.pullrefresh), 800, 100);
        waitFor(() -> list.getCount() == 11);
        assertEquals("杭州爱宠动物医院|看病问诊|03月10日 星期日 10:00|", rowText(list, 10));
    }

    @Test
    public void job24_aSavedCommentMarksTheBookingCommentedAndShowsOnTheHospital() throws Exception {
        loginAsSeedUser();
        // The controller is kept so the detail can be paused and brought back around the comment
        // screen, as navigating to it and back would.
        ActivityController<BookDetailActivity> dc = openDetailScreen(0);   // the seed booking, its time passed
        BookDetailActivity d = dc.get();
        assertEquals("您已完成服务", text(d, R.id.state_tv));
        d.findViewById(R.id.btn_submit).performClick();
        // Stops the detail as the comment screen covering it would, so the later restart/resume
        // runs its reload.
        dc.pause().stop();
        CommentActivity c = build(CommentActivity.class, shadowOf(d).getNextStartedActivity());
        ((EditText) c.findViewById(R.id.content)).setText("医生很耐心，豆豆好多了");
        ((RatingBar) c.findViewById(R.id.score)).setRating(5);
        ((RatingBar) c.findViewById(R.id.time_score)).setRating(4);
        ((RatingBar) c.findViewById(R.id.skill_score)).setRating(5);
        ((RatingBar) c.findViewById(R.id.service_score)).setRating(3);
        c.findViewById(R.id.comment_img1).performClick();
        // The first picture slot starts a pick intent for a result.
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the PNG for the content Uri, so the comment screen
        // can read the picked photo as it would from the media store.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new FileInputStream("stubs/server/upload/hp/1001.png"));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(c::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        dc.restart().resume();                          // back on the detail
        // After resuming, the detail fetches the booking again and finds it commented, which
        // changes the state text and the button.
        waitFor(() -> text(d, R.id.state_tv).equals("您已成功评价"));
        assertEquals("追加评论", text(d, R.id.btn_submit));
        assertEquals("1001", build(CommentActivity.class, clickOn(d, R.id.btn_submit)).getIntent().getStringExtra("hpid"));

        HospitalDetailActivity h = build(HospitalDetailActivity.class, clickOn(d, R.id.hospital_layout));
        waitFor(() -> text(h, R.id.comment_content).equals("医生很耐心，豆豆好多了"));
        HospitalCommentActivity all = build(HospitalCommentActivity.class, clickOn(h, R.id.comment_content));
        ListView list = listOf(all);
        // Three comments for hospital 1001. The new one comes first, with rating 5 and one
        // picture, so only commentImage1 shows.
        waitFor(() -> list.getCount() == 3);
        View first = row(list, 0);
        assertTrue(text(first), text(first).startsWith("豆豆|"));
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals(View.VISIBLE, first.findViewById(R.id.commentImage1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.commentImage2).getVisibility());
    }

    @Test
    public void job25_recentlyVisitedHospitalsLatestFirst() throws Exception {
        loginAsSeedUser();
        // Visits in the order 1003, 1001, 1002. The recent list expects the reverse, with 1002
        // first.
        for (String hpid : new String[]{"1003", "1001", "1002"}) {
            HospitalDetailActivity h = build(HospitalDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity.class).putExtra("hpid", hpid).putExtra("hpname", ""));
            // Each detail's data must arrive before the next visit starts, so the visit order is
            // fixed.
            waitFor(() -> text(h, R.id.comment_content).length() > 0);
        }
        RecentBrowseActivity a = build(RecentBrowseActivity.class, clickOn(mineTab(), R.id.recent_browse_layout));
        ListView list = listOf(a);
        waitFor(() -> list.getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(text(row(list, i).findViewById(R.id.hospitalName)));
        assertEquals("[西湖宠物美容中心, 杭州爱宠动物医院, 上城瑞派宠物医院]", names.toString());
        Intent open = clickRow(a, list, 0);
        assertEquals(HospitalDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("hpid"));
    }

    @Test
    public void job25_recentlyVisitedTellsOfATimedOutRequest() throws Exception {
        loginAsSeedUser();
        // The intent is taken while the server still answers, because mineTab builds MainActivity,
        // whose tabs start their own requests.
        Intent recent = clickOn(mineTab(), R.id.recent_browse_layout);
        boolean[] answered = {false};
        // The marker task runs on the serial executor only after every task queued before it, so
        // the tabs' requests are done before the silent socket replaces the server.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered[0] = true); // runs after the tabs' own requests
        waitFor(() -> answered[0]);
        // Port 0 gives a free port. The socket accepts connections at the system level but never
        // reads or writes, so the client waits for its read timeout. Both URLs are left pointing
        // at it, and the next test's @Before sets them anew.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
            HttpRestClient.basicURL = BookService.basicURL = "http://127.0.0.1:" + silent.getLocalPort();
            build(RecentBrowseActivity.class, recent);
            // The request's timeout has to pass first, because waitFor allows only 200 rounds of
            // 25 ms, about 5 seconds, on its own.
            Thread.sleep(10000); // the app's timeout
            waitFor(() -> "网络太慢了".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void job26_walletCashBackCouponsAndInvite() throws Exception {
        loginAsSeedUser();
        // Booking with NEW10 uses that coupon, so it leaves the available tab and moves to
        // history.
        book(day(4), "NEW10");                          // NEW10 used: it goes to the history tab
        Activity mine = mineTab();
        MyWalletActivity w = build(MyWalletActivity.class, clickOn(mine, R.id.my_wallet_layout));

        ReturnCashActivity cash = build(ReturnCashActivity.class, clickOn(w, R.id.return_cash_layout));
        ListView cashList = listOf(cash);
        // The header row holds the sum, so the first booking row is at index 1.
        waitFor(() -> cashList.getCount() == 3);        // the sum header and two rows
        assertEquals("12.50", text(cash.findViewById(R.id.cash_sum)));
        // Only the start and end are checked, since the day and time in the middle depend on the
        // time zone.
        String newest = rowText(cashList, 1);           // the date as the device's time zone shows it
        assertTrue(newest, newest.startsWith("上城瑞派宠物医院|美容洗澡|2024-") && newest.endsWith("|￥7.50|"));

        Intent couponIntent = clickOn(w, R.id.coupon_layout);
        RealCouponActivity coupons = build(RealCouponActivity.class, couponIntent);
        assertEquals("可用代金券", ((ViewPager) coupons.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        // Either outcome of the first load ends the wait: coupon rows, or the label shown when
        // there are none.
        waitFor(() -> couponTexts(coupons, 0).size() > 0 || !sectionLabel(coupons, 0).isEmpty());
        assertEquals("无可用代金券", sectionLabel(coupons, 0));
        shadowOf(coupons).clickMenuItem(R.id.action_add);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_vcid)).setText("TREAT20");
        add.findViewById(R.id.dialog_confirm).performClick();
        // String.valueOf guards against the null text returned before any toast has shown.
        waitFor(() -> "代金券添加成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        waitFor(() -> couponTexts(coupons, 0).contains("20.0"));
        ((ViewPager) coupons.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> !couponTexts(coupons, 1).isEmpty());
        assertEquals(Arrays.asList("10.0"), couponTexts(coupons, 1)); // the used coupon, once

        Intent invite = clickOn(w, R.id.invite_layout);
        InviteFriendsActivity inv = build(InviteFriendsActivity.class, invite);
        // The invite screen starts a chooser as it opens. The send intent it wraps carries the
        // share text that ends in the user's id.
        Intent chooser = shadowOf(inv).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("share2Friend.app?userid=" + USER));
    }

    @Test
    public void aWrongCouponCodeIsRefusedWithItsMessage() throws Exception {
        loginAsSeedUser();
        MyWalletActivity w = build(MyWalletActivity.class, clickOn(mineTab(), R.id.my_wallet_layout));
        RealCouponActivity coupons = build(RealCouponActivity.class, clickOn(w, R.id.coupon_layout));
        shadowOf(coupons).clickMenuItem(R.id.action_add);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_vcid)).setText("NOSUCH");
        add.findViewById(R.id.dialog_confirm).performClick();
        // Waits for any toast. The refusal message joins the fixed text with the server's reason.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("代金券添加失败券码不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletCouponsThatFailedToLoadComeWithAPull() throws Exception {
        loginAsSeedUser();
        MyWalletActivity w = build(MyWalletActivity.class, clickOn(mineTab(), R.id.my_wallet_layout));
        Intent open = clickOn(w, R.id.coupon_layout);
        // The port is kept so the server can come back at the same address the app already uses.
        int port = server.port();
        server.stop();                                  // the first page fails
        RealCouponActivity coupons = build(RealCouponActivity.class, open);
        waitFor(() -> sectionLabel(coupons, 0).equals("无可用代金券"));
        server = StubServer.start(port);
        // page(coupons, 0) returns the page-0 fragment's view, so the identity check selects that
        // fragment.
        for (android.support.v4.app.Fragment f : coupons.getSupportFragmentManager().getFragments())
            if (f.getView() == page(coupons, 0)) ((PlaceholderFragment) f).myUpdateOperation(); // what a pull runs
        // Without NEW10 used in this test, the seed coupon 10.0 is the only available one.
        waitFor(() -> couponTexts(coupons, 0).equals(Arrays.asList("10.0")));
    }

    @Test
    public void job28_olderWalletCouponsAndWheelOpen() throws Exception {
        loginAsSeedUser();
        // Built directly, without a click intent, since this older screen is opened on its own
        // here.
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("5.30元", text(w, R.id.return_cash_tv));
        assertEquals("3张抵用券", text(w, R.id.coupon_tv));
        Intent cash = clickOn(w, R.id.return_cash_layout);
        assertEquals(ReturnCashActivity.class.getName(), cash.getComponent().getClassName());
        CouponActivity c = build(CouponActivity.class, clickOn(w, R.id.coupon_layout));
        // tasksDone lets the list's first request run and its result reach the list.
        tasksDone();
        assertEquals(0, listOf(c).getCount());        // its request (a comment list under the user id) finds nothing
        // Touch-scroll, fling, then idle: the sequence a finished swipe hands to the scroll
        // listener.
        for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE})
            shadowOf(listOf(c)).getOnScrollListener().onScrollStateChanged(listOf(c), state); // one swipe at the end
        tasksDone();
        Field page = CouponActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        // page.get returns a boxed Integer, which equals the autoboxed 3 under
        // assertEquals(Object, Object).
        assertEquals(3, page.get(c));                 // it asked for page 2 once; page 3 is next
        WheelViewActivity wheel = Robolectric.buildActivity(WheelViewActivity.class).setup().get();
        // isShown holds only when the view and every ancestor are visible and attached to the
        // window.
        assertTrue(wheel.findViewById(R.id.wheel_weight).isShown());
    }

    // ---- helpers ----

    /** The 我的 tab of the main screen, as a user reaches it. */
    private Activity mineTab() {
        // Builds a fresh MainActivity on each call. Tab index 2 is 我的, as the tab assertions in
        // StartAndHomeJobsTest show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // The tabs host their screens as child activities, so the one for the tapped tab is read
        // from the LocalActivityManager.
        Activity mine = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(mine), mine instanceof MineActivity);
        return mine;
    }

    /** The detail of row n of my bookings, opened from 我的 -> 我的预约. */
    private BookDetailActivity openDetail(int row) throws Exception {
        return openDetailScreen(row).get();
    }

    /**
     * Returns the controller as well, so callers can drive the detail's lifecycle.
     */
    private ActivityController<BookDetailActivity> openDetailScreen(int row) throws Exception {
        ListView list = myBookings();
        waitFor(() -> list.getCount() > row);
        // The list's context is the MyBookActivity, whose shadow records the activity the row
        // click started.
        Intent intent = clickRow((Activity) list.getContext(), list, row);
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BookDetailActivity> dc = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        // Both texts are filled only after the detail's request has answered.
        waitFor(() -> text(dc.get(), R.id.state_tv).length() > 0 && text(dc.get(), R.id.hospital_name).length() > 0);
        return dc;
    }

    private String book(String time, String coupon) throws Exception {
        // An empty coupon is sent as null.
        String reply = bs.saveBook("1001", USER, "豆豆", time, 1, "金毛", 1, "2016-05-20", 1, "咳嗽", "", "", "", "",
                "王先生", "13800000000", 1, 120, "", "", "", "0.0", "", coupon.isEmpty() ? null : coupon, 120f, null);
        assertTrue(reply, reply.startsWith("{\"result\":true"));
        // The booking id is the value of "message", cut out between "message":" and the next
        // quote. For example {"result":true,"message":"ab12"} gives ab12.
        return reply.split("\"message\":\"")[1].split("\"")[0];
    }

    /** The list of 我的 -> 我的预约. */
    private ListView myBookings() {
        return listOf(build(MyBookActivity.class, clickOn(mineTab(), R.id.my_book_layout)));
    }

    /** A booking time as the time picker gives it, n days from today. */
    private static String day(int n) {
        // Counts from the current date, so the expected strings are recomputed on each run.
        LocalDate d = LocalDate.now().plusDays(n);
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so minus one indexes
        // the weekday characters: a Wednesday gives 3, index 2, 周三. %02d pads month and day, so
        // month 3 gives "03".
        return String.format("%02d月%02d日 周%s 9:30", d.getMonthValue(), d.getDayOfMonth(),
                "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1));
    }

    /** A photo as the booking form sends it (Base64). */
    private static String picture() throws Exception {
        try (FileInputStream in = new FileInputStream("stubs/server/upload/hp/1001.png")) {
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside.
            return android.util.Base64.encodeToString(com.zenbemex.util.ImageUtil.readStream(in), android.util.Base64.NO_WRAP);
        }
    }

    private static <T extends Activity> T build(Class<T> c, Intent intent) {
        // Fails early when a click started a different screen than the one expected. setup() then
        // takes the activity through create, start and resume until it is visible.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent clickOn(Activity a, int id) {
        a.findViewById(id).performClick();
        // Consumes the next recorded start, and returns null if the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent clickOn(View row, int id) {
        row.findViewById(id).performClick();
        // Reads the application-wide record of started activities, so no activity reference is
        // needed for a row's own button.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent clickRow(Activity a, ListView list, int position) {
        // performItemClick needs the child at its visible index, which is the adapter position
        // minus the first visible position. The position doubles as the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListView listOf(Activity a) {
        // The pull-to-refresh wrapper holds the ListView that carries the adapter.
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.pullrefresh)).getRefreshableView();
        return l;
    }

    /** A finger drag over the view, as the window delivers it. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Ten moves of one tenth each, 20 ms apart, then the up at 400 ms. For 100 to 800 the
        // moves land at y=170, 240, …, 800. A rising y pulls down; a falling y pulls up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static String rowText(ListView list, int position) {
        return text(row(list, position));
    }

    /** The row at that position, scrolled into view. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        // setSelection only takes effect at the next layout, so the looper is idled before the
        // children are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The texts a view shows, each followed by "|" when it holds several. */
    private static String text(View v) {
        // A TextView, Buttons included, returns its bare text. Its parent group adds the "|".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                // Hidden and gone children are skipped, so fields the screen hides do not reach
                // the compared string.
                if (c.getVisibility() != View.VISIBLE) continue;
                String s = text(c);
                // "|" follows only direct TextView children. A nested group's text is joined
                // without an extra bar, so a row of TextViews "A" and "B" gives "A|B|".
                if (!s.isEmpty()) b.append(s).append(c instanceof TextView ? "|" : "");
            }
        return b.toString();
    }

    private static View page(RealCouponActivity a, int section) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PlaceholderFragment && f.getArguments().getInt("section_number") == section && f.getView() != null)
                return f.getView();
        // Falls back to the pager, whose findViewById then searches every attached page.
        return pager;
    }

    private static String sectionLabel(RealCouponActivity a, int section) {
        TextView l = (TextView) page(a, section).findViewById(R.id.section_label);
        // Returns "" when the label is missing or not visible, which the callers treat as not yet
        // loaded.
        return l == null || l.getVisibility() != View.VISIBLE ? "" : l.getText().toString();
    }

    private static List<String> couponTexts(RealCouponActivity a, int section) {
        List<String> out = new ArrayList<>();
        RecyclerView r = (RecyclerView) page(a, section).findViewById(R.id.my_recycler_view);
        if (r == null || r.getVisibility() != View.VISIBLE) return out;
        // Measuring and laying out at 480×800 makes the RecyclerView bind its child views. Only
        // the items that fit in that height are read.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 800);
        for (int i = 0; i < r.getChildCount(); i++)
            out.add(((TextView) r.getChildAt(i).findViewById(R.id.available_amount)).getText().toString());
        return out;
    }
}
