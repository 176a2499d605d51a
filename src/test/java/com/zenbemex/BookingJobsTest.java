/*
 * Drives the booking screens end to end under Robolectric, from a hospital's book button through
 * the form, the time picker, the confirm and pay page and the success page. Each step clicks a
 * view, takes the intent the activity started with started(), builds the next activity from that
 * intent, and feeds that activity's result back with receiveResult, as the system would. Server
 * replies arrive asynchronously, so waitFor polls until the awaited text or view appears. Steps
 * wrapped in offline are those that run while the server's answers are not available, as the
 * comments beside them say. The Gallery provider supplies one picture to the gallery screen, and
 * the PaidPayTask shadow makes Alipay report payment for the one test that declares it.
 */
package com.zenbemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenbemex.entity.Reservation;
import com.zenbemex.service.BookService;
import com.zenbemex.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15: the booking form, the time picker, confirm and pay, booking done; from the hospital's book buttons. */
public class BookingJobsTest extends ServerTestBase {

    /**
     * The hospital id and name always travel together: form() opens the hospital with both and
     * checks that the form shows the same name.
     */
    private static final String RUIPAI = "1003", RUIPAI_NAME = "上城瑞派宠物医院";

    @Test
    public void job12TreatmentFormSendsTimePetPhotosAndContactToConfirm() throws Exception {
        OnlineBookActivity form = form(RUIPAI, RUIPAI_NAME, R.id.see_doctor_layout);
        // The price is loaded after the form opens, so the test waits for it before picking a
        // time.
        waitFor(() -> "25.00元".equals(text(form, R.id.oringal_price)));
        String time = pickTime(form, "9:30");
        // the pet from PetInfoActivity (type "book"), saved as it is
        form.findViewById(R.id.pet_layout).performClick();
        // started() also clears the list of started activities, so a later started() sees only
        // what was launched after this point.
        Intent petIntent = started(form);
        assertEquals("book", petIntent.getStringExtra("type"));
        PetInfoActivity pet = Robolectric.buildActivity(PetInfoActivity.class, petIntent).setup().get();
        pet.findViewById(R.id.save).performClick();
        // Handing PetInfoActivity's result intent back with RESULT_OK stands for the pet screen
        // closing after save.
        shadowOf(form).receiveResult(petIntent, Activity.RESULT_OK, shadowOf(pet).getResultIntent());
        // a picture from the gallery into slot 1, one from the camera into slot 2, then slot 2 deleted
        form.findViewById(R.id.treat_img1).performClick();
        // Item 0 of the picture dialog leads to the gallery and item 1 to the camera, as the two
        // started intents show.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = started(form);
        // The gallery is told to allow at most three pictures, one for each photo slot.
        assertEquals("3", pick.getStringExtra("limit"));
        ImgFileListActivity gallery = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.img_file_list_grid);
        // Waits for the first cell's thumbnail from the Gallery provider before the cell is
        // selected.
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.img_file_list_img)).getDrawable() != null); // its thumbnail
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.confirm).performClick();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        form.findViewById(R.id.treat_img2).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = started(form);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera result carries a 40x30 bitmap in its "data" extra; filling slot 2 makes slot
        // 3 visible.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.treat_img3).getVisibility());
        // Tapping a slot that already holds a photo starts ConfirmDialogActivity rather than the
        // picture dialog.
        form.findViewById(R.id.treat_img2).performClick();
        Intent delete = started(form);
        ConfirmDialogActivity dialog = Robolectric.buildActivity(ConfirmDialogActivity.class, delete).setup().get();
        assertEquals("删除", ((Button) dialog.findViewById(R.id.confirm)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // The dialog's own result code is passed on, so the form decides from what the dialog set
        // and not from a forced OK.
        shadowOf(form).receiveResult(delete, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // With slot 2 emptied, slot 3 is hidden again.
        assertEquals(View.GONE, form.findViewById(R.id.treat_img3).getVisibility());
        type(form, R.id.treat_info, "咳嗽两天");
        type(form, R.id.remark, "上午方便");
        Intent confirm = submitForm(form);
        // Service code "0" is the treatment form; the vaccine form sends "1" and the bath form
        // "2".
        assertEquals("0", confirm.getStringExtra("service"));
        assertEquals(time, confirm.getStringExtra("time_book"));
        assertEquals("25.00", confirm.getStringExtra("sum_price"));
        // The age part is built with getAgeStr from the same birth date, so the expected text
        // follows the current day just as the form does.
        assertEquals("豆豆(汪星人,帅哥,金毛," + OnlineBookActivity.getAgeStr("2016-05-20") + ")", confirm.getStringExtra("pet_info"));
        assertFalse(confirm.getStringExtra("pic1").isEmpty());
        assertEquals("", confirm.getStringExtra("pic2")); // the deleted photo is not sent
        assertEquals("", confirm.getStringExtra("pic3"));
        assertEquals("咳嗽两天", confirm.getStringExtra("treat_info"));
        assertEquals("上午方便", confirm.getStringExtra("remark"));
        assertEquals("王先生", confirm.getStringExtra("user_name"));
        assertEquals("13800000000", confirm.getStringExtra("user_phone"));
        // Built from the same intent, the confirm page shows the service name and the chosen time.
        ConfirmBookActivity c = Robolectric.buildActivity(ConfirmBookActivity.class, confirm).setup().get();
        assertEquals("看病问诊", text(c, R.id.service_name));
        assertEquals(time, text(c, R.id.time_book));
    }

    @Test
    public void job12VaccineFormSendsTheDefaultVaccineByName() throws Exception {
        OnlineBookActivity form = form(RUIPAI, RUIPAI_NAME, R.id.insectifuge_layout);
        // The vaccine names are loaded after the form opens; the first one's name shows that
        // prices and items are ready.
        waitFor(() -> "狂犬疫苗".equals(text(form, R.id.vaccine_one)));
        // The sale price is shown as the price, and the original 80.00 as the crossed-out line.
        assertEquals("60.00元", text(form, R.id.oringal_price));
        assertEquals("原价80.00元", text(form, R.id.discount_price));
        pickTime(form, "9:30");
        Intent confirm = submitForm(form);
        assertEquals("1", confirm.getStringExtra("service"));
        assertEquals("狂犬疫苗", confirm.getStringExtra("vaccine_rs")); // selected by default, not tapped
        assertEquals("", confirm.getStringExtra("deworm_rs"));
        assertEquals("60.00", confirm.getStringExtra("sum_price"));
    }

    @Test
    public void job12BathFormPricesTheChosenItemByTheWeightFromTheWheel() throws Exception {
        OnlineBookActivity form = form(RUIPAI, RUIPAI_NAME, R.id.bathe_layout);
        // Both the bath item names and the weight placeholder must have loaded before the test
        // taps anything.
        waitFor(() -> "精致洗护".equals(text(form, R.id.bathe_two)) && "请选择体重".equals(text(form, R.id.weight_tv2)));
        form.findViewById(R.id.bathe_two).performClick();
        offline(() -> form.findViewById(R.id.select_weight_layout2).performClick()); // no weights to be had: no wheel
        // Nothing was started, so the offline tap opened no wheel.
        assertNull(shadowOf(form).peekNextStartedActivity());
        form.findViewById(R.id.select_weight_layout2).performClick();                 // the row answers again
        // The weights are fetched first, so the wheel starts only after that reply arrives.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent wheel = started(form);
        // The weights reach the wheel as one string, each followed by a space, the last included.
        assertEquals("5kg以下 5-10kg 10-20kg 20kg以上 ", wheel.getStringExtra("weight"));
        WheelViewWeightActivity w = Robolectric.buildActivity(WheelViewWeightActivity.class, wheel).setup().get();
        // Confirming without turning the wheel hands back the first weight.
        w.findViewById(R.id.confirm).performClick();
        shadowOf(form).receiveResult(wheel, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        assertEquals("5kg以下", text(form, R.id.weight_tv2));
        // The price follows the chosen item and weight: 60.00, with 80.00 as the original.
        assertEquals("60.00元", text(form, R.id.oringal_price));
        assertEquals("原价80.00元", text(form, R.id.discount_price));
        pickTime(form, "9:30");
        Intent confirm = submitForm(form);
        assertEquals("2", confirm.getStringExtra("service"));
        assertEquals("精致洗护", confirm.getStringExtra("bath_rs"));
        assertEquals("5kg以下", confirm.getStringExtra("weight"));
        assertEquals("60.00", confirm.getStringExtra("sum_price"));
    }

    @Test
    public void job13TimePickerShowsSevenDaysOfFreeSlotsWithBookedOnesBusy() throws Exception {
        // a booking already made for tomorrow 10:00
        new BookService().saveBook(RUIPAI, USER, "豆豆", day(1, "MM月dd日") + " " + day(1, "EEEE") + " 10:00", 1, "金毛", 1, "2016-05-20", 1,
                "", "", "", "", "", "张先生", "13800000000", 1, 25, "", "", "", "0", "", null, 25f, null);
        OnlineBookActivity form = form(RUIPAI, RUIPAI_NAME, R.id.see_doctor_layout);
        form.findViewById(R.id.time_layout).performClick();
        Intent timeIntent = started(form);
        offline(() -> {                                 // its times not to be had: submit hands back nothing
            TimePickerActivity none = Robolectric.buildActivity(TimePickerActivity.class, timeIntent).setup().get();
            none.findViewById(R.id.btn_submit).performClick();
            // With no times loaded the picker stays open on submit rather than returning a result.
            assertFalse(none.isFinishing());
        });
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, timeIntent).setup().get();
        // Each day button reads a relative word or weekday, a newline, then MM-dd; btn1 is today
        // and btn7 is six days ahead.
        assertEquals("今天\n" + day(0, "MM-dd"), text(picker, R.id.btn1));
        assertEquals("明天\n" + day(1, "MM-dd"), text(picker, R.id.btn2));
        assertTrue(text(picker, R.id.btn7).endsWith("\n" + day(6, "MM-dd")));
        // Page 2's last slot, 17:30, being found means the slots have been built.
        waitFor(() -> slot(picker, 2, "17:30") != null);
        // "more" opens the calendar; tomorrow chosen there turns the picker to tomorrow's page
        picker.findViewById(R.id.more).performClick();
        Intent calIntent = started(picker);
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, calIntent).setup().get();
        GridView days = cal.findViewById(R.id.calendar_grid);
        // The calendar offers the same seven days as the picker's buttons.
        assertEquals(7, days.getAdapter().getCount());
        // Position 1 in the calendar is tomorrow.
        days.performItemClick(days.getChildAt(1), 1, 1);
        shadowOf(picker).receiveResult(calIntent, Activity.RESULT_OK, shadowOf(cal).getResultIntent());
        // The page change posted on the result must run before the checked button is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) picker.findViewById(R.id.btn2)).isChecked());
        // the booked 10:00 is busy tomorrow and can't be chosen; 10:30 can
        Button busy = slot(picker, 2, "10:00"), free = slot(picker, 2, "10:30");
        assertFalse(busy.isEnabled());
        assertTrue(free.isEnabled());
        // The same 10:00 on page 3 stays free: a booking makes its slot busy only on its own day.
        assertTrue(slot(picker, 3, "10:00").isEnabled());
        // A real touch is used so that the disabled slot takes it the way a finger would;
        // performClick would skip the enabled check.
        tap(busy);
        picker.findViewById(R.id.btn_submit).performClick();
        // Whatever the picker hands back, it must not be the busy time.
        assertNotEquals(day(1, "MM月dd日") + " " + day(1, "EEEE") + " 10:00", shadowOf(picker).getResultIntent().getStringExtra("result"));
        tap(free);
        picker.findViewById(R.id.btn_submit).performClick();
        String chosen = day(1, "MM月dd日") + " " + day(1, "EEEE") + " 10:30";
        assertEquals(chosen, shadowOf(picker).getResultIntent().getStringExtra("result"));
        // Passing the picker's result to the form puts the chosen time on the form's time row.
        shadowOf(form).receiveResult(timeIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(chosen, text(form, R.id.time_book));
    }

    @Test
    public void job13WithNoFreeSlotLeftTodayThePickerChoosesTomorrowsFirstFreeOne() throws Exception {
        // Both prefixes end in a space, so a slot's time can be appended directly.
        String today = day(0, "MM月dd日") + " " + day(0, "EEEE") + " ", tomorrow = day(1, "MM月dd日") + " " + day(1, "EEEE") + " ";
        // Each of these 15 times today is booked, and tomorrow's 9:00 as well.
        for (String t : "9:00,9:30,10:00,10:30,11:00,11:30,13:30,14:00,14:30,15:00,15:30,16:00,16:30,17:00,17:30".split(","))
            busy(today + t);
        busy(tomorrow + "9:00");
        OnlineBookActivity form = form(RUIPAI, RUIPAI_NAME, R.id.see_doctor_layout);
        form.findViewById(R.id.time_layout).performClick();
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, started(form)).setup().get();
        waitFor(() -> slot(picker, 2, "17:30") != null);
        // Submitting without a tap takes the default choice: no time is left today and 9:00 is
        // taken, so tomorrow's 9:30.
        picker.findViewById(R.id.btn_submit).performClick();
        assertEquals(tomorrow + "9:30", shadowOf(picker).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void job14CashBackAndCouponLowerTheAmountDueThenUnpaidBookingEndsWithoutGift() throws Exception {
        // confirm() fills the vaccine form with tomorrow's 9:30 and submits it, leaving the
        // confirm page built.
        ConfirmBookActivity c = confirm(RUIPAI, RUIPAI_NAME, R.id.insectifuge_layout);
        // 12.50 is the seed user's cash back, loaded after the page opens.
        waitFor(() -> "12.50元".equals(text(c, R.id.cash_back)));
        assertEquals("60.00元", text(c, R.id.sum_price));
        assertEquals("60.00元", text(c, R.id.need_pay));
        ((CheckBox) c.findViewById(R.id.btn_cash_back_check)).performClick();
        // With cash back ticked, 60.00 − 12.50 = 47.50 is due.
        assertEquals("47.50元", text(c, R.id.need_pay));
        // the coupon from RealCouponActivity in booking mode
        c.findViewById(R.id.coupon_layout).performClick();
        Intent couponIntent = started(c);
        RealCouponActivity coupons = Robolectric.buildActivity(RealCouponActivity.class, couponIntent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.my_recycler_view);
        // Waits until the list holds exactly one coupon and its row is laid out, so that child 0
        // is that coupon.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertEquals("使用10.0元代金券", text(coupons, R.id.sum_price));
        coupons.findViewById(R.id.confirm_btn).performClick();
        shadowOf(c).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("使用10.0元优惠券", text(c, R.id.tv_coupon_price));
        // The coupon takes a further 10.0 off: 47.50 − 10.00 = 37.50.
        assertEquals("37.50元", text(c, R.id.need_pay));
        // submit saves the booking, then Alipay, whose billing stand-in answers unpaid
        c.findViewById(R.id.btn_submit).performClick();
        // Submit saves the booking before payment starts; the pay screen launches only after the
        // save reply.
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Reservation saved = new BookService().getMyBookList(USER, "1").get(0);
        // The saved price is the amount due after cash back and coupon, not the 60.00 list price.
        assertEquals(37.5, saved.getPrice(), 0.001);
        assertEquals("狂犬疫苗", saved.getVaccine_rs());
        // All 12.50 of cash back was spent, so the balance reads "0.0".
        assertEquals("0.0", new BookService().getReturnCash(USER));
        Intent payIntent = started(c);
        AliPayActivity pay = Robolectric.buildActivity(AliPayActivity.class, payIntent).setup().get();
        // The pay screen shows the amount without the confirm page's two decimals.
        assertEquals("37.5元", text(pay, R.id.ali_pay_price));
        pay.findViewById(R.id.ali_pay_confirm).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // The pay screen's result code and intent are passed on unchanged; even unpaid, the
        // confirm page goes on to BookSuccessActivity.
        shadowOf(c).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Intent done = started(c);
        assertEquals(BookSuccessActivity.class.getName(), done.getComponent().getClassName());
        BookSuccessActivity success = Robolectric.buildActivity(BookSuccessActivity.class, done).setup().get();
        // The coupon gift is hidden when the booking was not paid.
        assertEquals(View.GONE, success.findViewById(R.id.give_coupon).getVisibility());
        // left unpaid, the booking waits for payment in 我的预约 and in its detail
        assertEquals("待支付", detailState(success));
        MyBookActivity mine = Robolectric.buildActivity(MyBookActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.pullrefresh)).getRefreshableView();
        waitFor(() -> rows.getCount() > 0);
        // A row in the list is a map, and its "book_img" key holds the state text.
        assertEquals("待支付", ((Map<?, ?>) rows.getItemAtPosition(0)).get("book_img"));
    }

    @Test
    public void job14BookingWithNothingToPayGoesStraightToSuccess() throws Exception {
        // At this hospital the treatment costs 10.00, so 12.50 of cash back covers it in full, and
        // 2.50 remains.
        ConfirmBookActivity c = confirm("1004", "拱墅萌宠诊所", R.id.see_doctor_layout);
        waitFor(() -> "12.50元".equals(text(c, R.id.cash_back)));
        ((CheckBox) c.findViewById(R.id.btn_cash_back_check)).performClick();
        assertEquals("0.00元", text(c, R.id.need_pay));
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent done = started(c);
        assertEquals(BookSuccessActivity.class.getName(), done.getComponent().getClassName());
        // Nothing was paid, so the success page is told not to offer the gift.
        assertFalse(done.getBooleanExtra("giveCouponFlag", true));
        assertEquals(2.5, Double.parseDouble(new BookService().getReturnCash(USER)), 0.001);
        // A booking with nothing to pay is shown as booked, not as waiting for payment.
        assertEquals("您已预约成功", detailState(Robolectric.buildActivity(BookSuccessActivity.class, done).setup().get()));
    }

    @Test
    public void job14CashBackTickedEarlyIsCountedAgainstEachCouponAndADroppedCouponIsNotUsed() throws Exception {
        OnlineBookActivity form = form("1004", "拱墅萌宠诊所", R.id.see_doctor_layout);
        waitFor(() -> text(form, R.id.oringal_price).length() > 0);
        pickTime(form, "9:30");
        // ALL99 is added after the form is filled and before the confirm page loads its coupons,
        // so the coupon screen lists it.
        assertTrue(new BookService().addCoupon(USER, "ALL99").startsWith("{\"result\":true"));
        Intent intent = submitForm(form);
        // The runnable holds AsyncTask's serial executor, so the page's cash back load queues
        // behind it; ticking the box happens before the balance is known, and countDown then lets
        // the load run.
        CountDownLatch held = new CountDownLatch(1);   // the cash back request waits
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        ConfirmBookActivity c = Robolectric.buildActivity(ConfirmBookActivity.class, intent).setup().get();
        ((CheckBox) c.findViewById(R.id.btn_cash_back_check)).performClick();
        held.countDown();
        waitFor(() -> "12.50元".equals(text(c, R.id.cash_back)));
        // The early tick is applied once the balance arrives: 10.00 − 12.50 leaves nothing due.
        assertEquals("0.00元", text(c, R.id.need_pay));
        // 99 − 12.50 = 86.50.
        coupon(c, 1);                                   // 99元 fixed price: all 12.50 of the cash back comes off
        assertEquals("86.50元", text(c, R.id.need_pay));
        coupon(c, 2);                                   // tapped twice: no coupon
        assertEquals("选择代金券", text(c, R.id.tv_coupon_price));
        // With the coupon dropped, the cash back again covers the 10.00 in full.
        assertEquals("0.00元", text(c, R.id.need_pay));
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(BookSuccessActivity.class.getName(), started(c).getComponent().getClassName());
        for (com.zenbemex.entity.Coupon k : new BookService().getCouponList(USER, "1"))
            if (k.getVcid().equals("ALL99")) assertEquals(0, k.getState());  // still usable
    }

    @Test
    public void job14ASubmitThatFailedLeavesNothingBehindForTheNextOne() throws Exception {
        ConfirmBookActivity c = confirm("1004", "拱墅萌宠诊所", R.id.see_doctor_layout);
        waitFor(() -> "12.50元".equals(text(c, R.id.cash_back)));
        c.findViewById(R.id.wechat_layout).performClick(); // a payment nothing here can run: the screen stays usable
        c.findViewById(R.id.btn_submit).performClick();
        // After a submit that could not run, both submit and back are enabled again.
        assertTrue(c.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(c.findViewById(R.id.back).isEnabled());
        c.findViewById(R.id.alipay_layout).performClick();
        CheckBox cash = c.findViewById(R.id.btn_cash_back_check);
        cash.performClick();                            // nothing to pay, not sent; then 10元 goes to Alipay
        // With cash back ticked nothing is due; this submit runs offline, and its failure shows
        // the toast.
        offline(() -> c.findViewById(R.id.btn_submit).performClick());
        assertEquals("提交不成功", ShadowToast.getTextOfLatestToast());
        // Unticking brings 10.00 back, and this submit goes on to Alipay.
        cash.performClick();
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(AliPayActivity.class.getName(), started(c).getComponent().getClassName());
        // A fresh confirm page built from the same intent starts from scratch; nothing from c's
        // submits should carry over.
        ConfirmBookActivity d = Robolectric.buildActivity(ConfirmBookActivity.class, c.getIntent()).setup().get();
        waitFor(() -> "12.50元".equals(text(d, R.id.cash_back)));
        offline(() -> d.findViewById(R.id.btn_submit).performClick()); // 10元, not sent; then nothing to pay is booked
        ((CheckBox) d.findViewById(R.id.btn_cash_back_check)).performClick();
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        // The newest booking is the one with nothing to pay, in state 1; the earlier failed
        // submits left nothing above it.
        assertEquals(1, new BookService().getMyBookList(USER, "1").get(0).getState());
    }

    @Test
    @Config(shadows = BookingJobsTest.PaidPayTask.class)
    public void job15PaidBookingShowsDetailsSharesTheCouponGiftAndOpensTheBookingDetail() throws Exception {
        ConfirmBookActivity c = confirm(RUIPAI, RUIPAI_NAME, R.id.see_doctor_layout);
        // Without cash back the full 25.00 is due, so submit leads to Alipay.
        waitFor(() -> "25.00元".equals(text(c, R.id.need_pay)));
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent payIntent = started(c);
        AliPayActivity pay = Robolectric.buildActivity(AliPayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.ali_pay_confirm).performClick();
        waitFor(pay::isFinishing);
        // With the shadow answering "paid", the pay screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(c).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Intent done = started(c);
        BookSuccessActivity success = Robolectric.buildActivity(BookSuccessActivity.class, done).setup().get();
        // The newest booking's rsid is the one the share link and the detail must carry.
        String rsid = new BookService().getMyBookList(USER, "1").get(0).getRsid();
        assertEquals(RUIPAI_NAME, text(success, R.id.hospital_name));
        assertEquals("看病问诊", text(success, R.id.service_name));
        assertTrue(text(success, R.id.pet_name).startsWith("豆豆(汪星人"));
        assertTrue(text(success, R.id.book_time).endsWith(" 9:30"));
        assertEquals("王先生", text(success, R.id.user_name));
        assertEquals("13800000000", text(success, R.id.user_phone));
        // paid: the coupon gift shows and shares through the share stand-in
        View gift = success.findViewById(R.id.give_coupon);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        Intent chooser = started(success);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text ends with the share
        // link for this booking.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("sharebyRs.app?rsid=" + rsid));
        success.findViewById(R.id.btn_submit).performClick();
        Intent detailIntent = started(success);
        // The detail screen receives the booking id under the key "rvid".
        assertEquals(rsid, detailIntent.getStringExtra("rvid"));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> text(detail, R.id.time_book).length() > 0);
        assertEquals(text(success, R.id.book_time), text(detail, R.id.time_book));
        // the gift tapped while it still bounces in: the bounce's end starts no shaking
        ActivityController<BookSuccessActivity> again = Robolectric.buildActivity(BookSuccessActivity.class, done).create().start().resume();
        again.get().findViewById(R.id.give_coupon).performClick();
        again.visible();                                // the bounce runs to its end
        // left without the gift tapped, the page's shaking timer ends with it
        long timers = timerThreads();
        ActivityController<BookSuccessActivity> left = Robolectric.buildActivity(BookSuccessActivity.class, done).setup();
        left.get().findViewById(R.id.finish).performClick();
        left.pause().stop().destroy();
        // The count falling back to its earlier value shows that the page's timer thread ended
        // once the page was destroyed.
        waitFor(() -> timerThreads() == timers);
    }

    private static long timerThreads() {
        // Counts the live threads whose names start with "Timer-".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The state the booking detail shows, opened from the success page's button. */
    private static String detailState(BookSuccessActivity success) throws Exception {
        success.findViewById(R.id.btn_submit).performClick();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, started(success)).setup().get();
        // The state text arrives with the detail load, so the helper waits for it before reading.
        waitFor(() -> text(detail, R.id.state_tv).length() > 0);
        return text(detail, R.id.state_tv);
    }

    /** Alipay answering paid: only this test's shadow makes the billing stand-in say so. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        public String pay(String orderInfo) {
            // Answers "paid" to every order, whatever orderInfo holds.
            return "paid";
        }
    }

    /** The device's picture store with one picture, for ImgFileListActivity. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // Each query writes a 60x40 PNG into the cache dir and returns one row holding its
                // path.
                File f = new File(getContext().getCacheDir(), "dog.png");
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
                // The row has a single value, so the projection asked for has to be a single
                // column; MatrixCursor rejects a row whose length differs.
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{f.getPath()});
                return c;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // The gallery only ever reads; type, insert, delete and update all answer nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logged in, the hospital's book button for a service, its booking form with the pet and prices loaded. */
    private static OnlineBookActivity form(String hpid, String hpname, int bookButton) throws Exception {
        loginAsSeedUser();
        // Registered under MediaStore's authority, queries for the device's images reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        HospitalDetailActivity h = Robolectric.buildActivity(HospitalDetailActivity.class,
                new Intent().putExtra("hpid", hpid).putExtra("hpname", hpname)).setup().get();
        // The hospital's intro text shows that its details have loaded, so the book buttons can be
        // used.
        waitFor(() -> text(h, R.id.hospital_intro).length() > 0);
        h.findViewById(bookButton).performClick();
        OnlineBookActivity form = Robolectric.buildActivity(OnlineBookActivity.class, started(h)).setup().get();
        // The form has loaded the seed user's pet once its pet line starts with the pet's name.
        waitFor(() -> text(form, R.id.pet_info).startsWith("豆豆("));
        assertEquals(hpname, text(form, R.id.hospital_name));
        return form;
    }

    /** The form's time row: tomorrow's page of the picker, the slot tapped, the choice handed back. */
    private static String pickTime(OnlineBookActivity form, String slot) throws Exception {
        form.findViewById(R.id.time_layout).performClick();
        Intent timeIntent = started(form);
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, timeIntent).setup().get();
        // Waits for the slots to be built, then turns to tomorrow's page before choosing the slot.
        waitFor(() -> slot(picker, 2, "17:30") != null);
        picker.findViewById(R.id.btn2).performClick();
        tap(slot(picker, 2, slot));
        picker.findViewById(R.id.btn_submit).performClick();
        shadowOf(form).receiveResult(timeIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Returns the time the form now shows, so callers can compare it with what later screens
        // display.
        return text(form, R.id.time_book);
    }

    /** The coupon screen from the confirm page, its one coupon tapped that many times, confirmed. */
    private static void coupon(ConfirmBookActivity c, int taps) throws Exception {
        c.findViewById(R.id.coupon_layout).performClick();
        Intent couponIntent = started(c);
        RealCouponActivity coupons = Robolectric.buildActivity(RealCouponActivity.class, couponIntent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // Each tap toggles the coupon: one tap selects it, two leave it unselected.
        for (int i = 0; i < taps; i++) list.getChildAt(0).performClick();
        coupons.findViewById(R.id.confirm_btn).performClick();
        shadowOf(c).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /** A booking at the hospital already made for that time. */
    private static void busy(String time) throws Exception {
        // A fixed booking at the Ruipai hospital for that time, with the same values as the
        // booking made in the time picker test.
        new BookService().saveBook(RUIPAI, USER, "豆豆", time, 1, "金毛", 1, "2016-05-20", 1,
                "", "", "", "", "", "张先生", "13800000000", 1, 25, "", "", "", "0", "", null, 25f, null);
    }

    /** Name and phone typed, submit: the ConfirmBookActivity intent it starts. */
    private static Intent submitForm(OnlineBookActivity form) {
        type(form, R.id.user_name, "王先生");
        type(form, R.id.user_phone, "13800000000");
        // Name and phone must be filled, since submit checks them before starting the confirm
        // page.
        form.findViewById(R.id.btn_submit).performClick();
        Intent confirm = started(form);
        assertEquals(ConfirmBookActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    private static ConfirmBookActivity confirm(String hpid, String hpname, int bookButton) throws Exception {
        OnlineBookActivity form = form(hpid, hpname, bookButton);
        // The form's price has to load before the time is picked and the form submitted.
        waitFor(() -> text(form, R.id.oringal_price).length() > 0);
        pickTime(form, "9:30");
        return Robolectric.buildActivity(ConfirmBookActivity.class, submitForm(form)).setup().get();
    }

    /** The screen the activity started last; Robolectric's lists of started screens are emptied. */
    private static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Without clearing, an intent left from an earlier click could turn up in a later
        // started().
        shadowOf(a).clearNextStartedActivities();
        return i;
    }

    /** The slot button with that text on a day page (1 today .. 7) of the picker. */
    private static Button slot(TimePickerActivity picker, int page, String time) throws Exception {
        ViewPager pager = picker.findViewById(R.id.pager);
        // The private position field of ViewPager.LayoutParams gives each child's page, since the
        // order of the pager's children does not follow the pages.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        // Only the pages the pager currently keeps are its children, so the result is null when
        // the asked page is not among them.
        for (int c = 0; c < pager.getChildCount(); c++) {
            View p = pager.getChildAt(c);
            if (position.getInt(p.getLayoutParams()) != page) continue;
            return slot(p, time);
        }
        return null;
    }

    private static Button slot(View v, String time) {
        // Only a visible Button with exactly that text counts; the depth-first search returns the
        // first one found.
        if (v instanceof Button) return v.getVisibility() == View.VISIBLE && ((Button) v).getText().toString().equals(time) ? (Button) v : null;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Button b = slot(((android.view.ViewGroup) v).getChildAt(i), time);
                if (b != null) return b;
            }
        return null;
    }

    /** A finger's tap: a disabled view takes it without a click. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 20 ms apart make a tap; idling the main looper then runs
        // the click the view posts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int plus, String pattern) {
        Calendar cal = Calendar.getInstance();
        // plus days are added to now, so day(1, ...) is tomorrow, in the default time zone.
        cal.add(Calendar.DAY_OF_YEAR, plus);
        // The pattern is formatted in the default locale, so "EEEE" gives the weekday name in that
        // locale.
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        // Reads the text of the TextView or subclass with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
