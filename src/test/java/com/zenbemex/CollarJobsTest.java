/*
 * Drives MainActivity's collar tab through Robolectric against the server that ServerTestBase
 * provides. The tests cover binding and refusing a collar, the day's figures and charts, changing
 * day, the settings with battery and hotline, unbinding, and locating the collar. Each test logs
 * in as the seed user first. Most then bind a collar with bindCollar, open the tab and act on the
 * screen that the tab's ActivityGroup, ChapletGroup.BROWSE_GROUP, shows. The app works
 * asynchronously, so results are awaited with waitFor rather than checked at once. Expected
 * figures are fetched from BookService, so the assertions follow whatever the server returns for
 * the current day.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbemex.entity.CollarData;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;
import com.zenbemex.util.WheelView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-32: the collar tab (挂件) of MainActivity against the backend stand-in. */
public class CollarJobsTest extends ServerTestBase {

    /**
     * Formats days the way the tests hand them to BookService.getCollarData and compare them with
     * the screen, for example "2024-03-05". It is shared by every test in the class.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Set by openCollarTab and used by backToTab, so backToTab must only run after openCollarTab
     * in the same test.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void job29_withoutACollarTheTabLeadsToBindingAndThenShowsTheData() throws Exception {
        // With no collar bound, the first tab must show the index screen. Its binding button
        // starts ChapletBindingActivity, which is built from the recorded intent.
        loginAsSeedUser();
        Activity index = openCollarTab();
        assertTrue(index instanceof ChapletIndexActivity);
        index.findViewById(R.id.btn_binding).performClick();
        ChapletBindingActivity binding = Robolectric.buildActivity(ChapletBindingActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        bind(binding, "A1B2C3");
        // Binding finishes the activity only after the server accepts the id. Only then is the id
        // expected in local storage.
        waitFor(binding::isFinishing);
        assertEquals("A1B2C3", new IOUtil(binding).getBinding());
        Activity data = backToTab();
        assertTrue(data instanceof ChapletDataActivity);
        // Today's figures from the server. The tab shows minutes as the remainder of the total
        // divided by 60, so 95 minutes of normal activity appear as "35".
        CollarData d = new BookService().getCollarData("A1B2C3", day.format(Calendar.getInstance(Locale.CHINA).getTime()));
        waitFor(() -> text(data, R.id.min_normal).equals(String.format("%02d", d.getNormalActivityTime() % 60)));
    }

    @Test
    public void anUnknownCollarIsRefused() throws Exception {
        loginAsSeedUser();
        // Built directly, outside the tab, because only the refusal is checked.
        ChapletBindingActivity binding = Robolectric.buildActivity(ChapletBindingActivity.class).setup().get();
        bind(binding, "ZZ9999");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's message is taken as the first child of the first view inside the dialog's
        // content frame.
        ViewGroup shown = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("该挂件id不存在", ((TextView) shown.getChildAt(0)).getText().toString());
        // After the refusal, the entry field is empty and the activity stays open. Nothing is kept
        // locally, and the server still reports no collar for the user.
        assertEquals("", text(binding, R.id.et_device));
        assertFalse(binding.isFinishing());
        assertEquals("", new IOUtil(binding).getBinding());
        assertTrue(new BookService().checkClid(USER).contains("\"result\":false"));
    }

    @Test
    public void job30_theDataScreenShowsTheDaysFiguresFeedsItsChartsAndChangesDay() throws Exception {
        loginAsSeedUser();
        bindCollar("A1B2C3");
        ChapletDataActivity data = (ChapletDataActivity) openCollarTab();
        String today = day.format(Calendar.getInstance(Locale.CHINA).getTime());
        assertEquals("今天", text(data, R.id.time));
        assertShowsDay(data, today);
        WebView pie = data.findViewById(R.id.pie);
        // The pie WebView must expose this activity to its page under that name. The last URL
        // loaded must be the call that runs the page's script.
        assertSame(data, shadowOf(pie).getJavascriptInterface("ChapletDataActivity"));
        assertEquals("javascript: execute()", shadowOf(pie).getLastLoadedUrl());
        assertEquals(today, data.getTime());

        // One step back turns the label from the word for today into the plain date of yesterday.
        data.findViewById(R.id.arrow_left).performClick();
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(day.format(c.getTime()), text(data, R.id.time));
        assertShowsDay(data, day.format(c.getTime()));

        // the date picker, a year back
        c = Calendar.getInstance(Locale.CHINA);
        c.add(Calendar.YEAR, -1);
        // A year back from today, so the year wheel moves as well as the day.
        Intent picked = pickDate(data, c);
        assertEquals(day.format(c.getTime()), picked.getStringExtra("result"));
        // The picker was started for a result through the group. Its result is therefore handed
        // back through the group's shadow, and the data screen must then show the picked day.
        group().receiveResult(
                group().getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(day.format(c.getTime()), text(data, R.id.time));
        assertShowsDay(data, day.format(c.getTime()));
    }

    @Test
    public void noDayAfterToday() throws Exception {
        loginAsSeedUser();
        bindCollar("A1B2C3");
        ChapletDataActivity data = (ChapletDataActivity) openCollarTab();
        // At today, the right arrow only shows a toast. The label stays unchanged.
        data.findViewById(R.id.arrow_right).performClick();
        assertEquals("没有比今天更新的数据了", ShadowToast.getTextOfLatestToast());
        assertEquals("今天", text(data, R.id.time));

        Calendar tomorrow = Calendar.getInstance(Locale.CHINA);
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Tomorrow can be picked on the wheels. The refusal comes only when the data screen
        // receives the result.
        Intent picked = pickDate(data, tomorrow);
        group().receiveResult(
                group().getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals("不能选择超过今天的日期", ShadowToast.getTextOfLatestToast());
        assertEquals("今天", text(data, R.id.time));
    }

    @Test
    public void job31_theSettingsShowTheCollarItsBatteryAndTheHotline() throws Exception {
        loginAsSeedUser();
        bindCollar("A1B2C3");
        Activity data = openCollarTab();
        ChapletSettingActivity setting = settingsFrom(data);
        assertEquals("A1B2C3", text(setting, R.id.id_text));
        // The battery text is filled in after the server answers. Until then it is empty.
        waitFor(() -> !text(setting, R.id.battery_text).isEmpty());
        // power -45: discharging, 45 * 80 * 60 / 100 = 2160 minutes left, three bars
        assertEquals("电池预计可用36小时0分钟", text(setting, R.id.battery_text));
        assertEquals(R.drawable.three_bar, background(setting, R.id.battery_img));

        setting.findViewById(R.id.phone_layout).performClick();
        // The hotline opens ConfirmDialogActivity, whose confirm button carries the number.
        // Confirming starts an ACTION_CALL intent with a tel: URI.
        Intent hotline = shadowOf(setting).getNextStartedActivity();
        ConfirmDialogActivity confirm = Robolectric.buildActivity(ConfirmDialogActivity.class, hotline).setup().get();
        assertEquals("400-555-0100", text(confirm, R.id.confirm));
        confirm.findViewById(R.id.confirm).performClick();
        Intent call = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0100", call.getDataString());
    }

    @Test
    public void batteryTextWhileCharging() throws Exception {
        loginAsSeedUser();
        bindCollar("D4E5F6");
        // kept locally: an older collar; the settings follow the server's
        new IOUtil(RuntimeEnvironment.getApplication()).saveBinding("A1B2C3");
        // Built directly, not from the tab. Its binding check alone must overwrite the local id
        // with the server's one.
        ActivityController<ChapletSettingActivity> setting = Robolectric.buildActivity(ChapletSettingActivity.class).setup();
        waitFor(() -> !text(setting.get(), R.id.battery_text).isEmpty());
        assertEquals("D4E5F6", new IOUtil(setting.get()).getBinding());
        // power 60: charging, (100 - 60) * 0.6 = 24 minutes to full; the picture cycles from four bars
        assertEquals("正在充电，预计0小时24分钟", text(setting.get(), R.id.battery_text));
        // The picture cycles, so the test waits until it reaches the four-bar charging frame
        // rather than asserting one frame at once.
        waitFor(() -> background(setting.get(), R.id.battery_img) == R.drawable.four_bar_charge);
        // The activity is taken through its ending lifecycle steps before the test returns.
        setting.pause().stop().destroy();
    }

    @Test
    public void unbindingReturnsTheTabToTheIndex() throws Exception {
        loginAsSeedUser();
        bindCollar("A1B2C3");
        Activity data = openCollarTab();
        ChapletSettingActivity setting = settingsFrom(data);
        waitFor(() -> !text(setting, R.id.battery_text).isEmpty());
        // Unbinding finishes the settings and starts ChapletBindingActivity. The collar is then
        // cleared both locally and on the server.
        setting.findViewById(R.id.btn_submit).performClick();
        waitFor(setting::isFinishing);
        assertEquals(ChapletBindingActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new IOUtil(setting).getBinding());
        assertTrue(new BookService().checkClid(USER).contains("\"result\":false"));
        assertTrue(backToTab() instanceof ChapletIndexActivity);

        // unbound elsewhere while the data screen shows: the settings close onto the index
        bindCollar("A1B2C3");
        // The data screen is shown again, and only then is the collar unbound on the server. The
        // local copy still holds the id.
        Activity again = backToTab();
        new BookService().saveUnbinding(USER, "A1B2C3");
        ChapletSettingActivity stale = settingsFrom(again);
        // The settings find the server's binding gone and close. The group switches to the index,
        // and the battery text is never filled.
        waitFor(stale::isFinishing);
        assertTrue(ChapletGroup.BROWSE_GROUP.getLocalActivityManager().getCurrentActivity() instanceof ChapletIndexActivity);
        assertEquals("", text(stale, R.id.battery_text));
    }

    @Test
    public void theTabFollowsTheCollarBoundOnTheServer() throws Exception {
        loginAsSeedUser();
        bindCollar("D4E5F6");
        // The local id differs from the server's, as in batteryTextWhileCharging.
        new IOUtil(RuntimeEnvironment.getApplication()).saveBinding("A1B2C3");
        Activity data = openCollarTab();
        waitFor(() -> new IOUtil(data).getBinding().equals("D4E5F6"));
        // Resuming MainActivity must keep the same data screen instance, now showing the server's
        // collar rather than the local one.
        assertSame(data, backToTab());
        CollarData d = new BookService().getCollarData("D4E5F6", day.format(Calendar.getInstance(Locale.CHINA).getTime()));
        waitFor(() -> text(data, R.id.min_deep).equals(String.format("%02d", d.getDeepSleepTime() % 60))
                && text(data, R.id.min_low).equals(String.format("%02d", d.getLowSleepTime() % 60)));
    }

    @Test
    public void aPullThatGetsNoAnswerEnds() throws Exception {
        loginAsSeedUser();
        bindCollar("A1B2C3");
        // Stopped before the tab opens, so every request the data screen makes gets no answer.
        server.stop();
        ChapletDataActivity data = (ChapletDataActivity) openCollarTab();
        ViewGroup pulled = data.findViewById(R.id.pullrefresh);
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The pointer goes down at y 50 and is dragged to 120 and
        // then 600 before release, far enough to trigger a refresh.
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 120, 0));
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
        pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Just after release, the first child of the pull layout is still expanded. It must shrink
        // back to height 0 even though no answer arrives.
        assertTrue(pulled.getChildAt(0).getLayoutParams().height > 0);
        waitFor(() -> pulled.getChildAt(0).getLayoutParams().height == 0);
    }

    @Test
    public void job32_theCollarsPositionCallingItAndStoppingTheSearch() throws Exception {
        loginAsSeedUser();
        bindCollar("A1B2C3");
        Activity data = openCollarTab();
        data.findViewById(R.id.locate).performClick();
        LocateGaodeActivity locate = Robolectric.buildActivity(LocateGaodeActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
        // The map control becomes enabled once the position is known. The position text is checked
        // only after that.
        waitFor(() -> locate.findViewById(R.id.locate_map).isEnabled());
        assertEquals("纬度 31.2304，经度 121.4737", text(locate, R.id.locate_position));

        locate.findViewById(R.id.locate_call).performClick();
        // The call is started asynchronously, so the test waits for a recorded intent before
        // taking it.
        waitFor(() -> shadowOf(locate).peekNextStartedActivity() != null);
        Intent call = shadowOf(locate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:14800000001", call.getDataString());

        locate.findViewById(R.id.locate_stop).performClick();
        // Stopping the search is confirmed only by that toast.
        waitFor(() -> "已停止寻找".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    /** MainActivity as the user starts it, switched to its first tab; the screen the tab shows. */
    private Activity openCollarTab() {
        // A fresh MainActivity each call, kept in main for backToTab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TabHost tabs = main.get().findViewById(android.R.id.tabhost);
        // Tab index 0 is the collar tab. Which screen it shows depends on whether a collar is
        // bound.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        Activity shown = ChapletGroup.BROWSE_GROUP.getLocalActivityManager().getCurrentActivity();
        // Robolectric's ShadowActivity answers getParent() from a field of its own, not from the
        // parent that the framework's Activity.attach() was given: hand it that parent.
        shadowOf(shown).setParent(ChapletGroup.BROWSE_GROUP);
        return shown;
    }

    /** The user comes back to MainActivity (a started screen closed); the screen the tab shows now. */
    private Activity backToTab() {
        // Pausing and resuming makes the tab recheck the binding. It returns whatever the group
        // shows afterwards, which may be the same instance.
        main.pause().resume();
        return ChapletGroup.BROWSE_GROUP.getLocalActivityManager().getCurrentActivity();
    }

    /** The collar bound as ChapletBindingActivity binds it: on the server, then kept locally. */
    private static void bindCollar(String clid) throws Exception {
        // Server first, then local storage, matching the order of a successful bind.
        new BookService().saveBinding(USER, clid);
        new IOUtil(RuntimeEnvironment.getApplication()).saveBinding(clid);
    }

    private static void bind(ChapletBindingActivity binding, String clid) {
        ((EditText) binding.findViewById(R.id.et_device)).setText(clid);
        // Types the id and presses the button. The result is asynchronous, so callers wait for it.
        binding.findViewById(R.id.btn_binding).performClick();
    }

    private static ChapletSettingActivity settingsFrom(Activity data) {
        // The settings are built from the intent that the data screen recorded. They are therefore
        // started with the same extras the app passes.
        data.findViewById(R.id.setting).performClick();
        return Robolectric.buildActivity(ChapletSettingActivity.class,
                shadowOf(data).getNextStartedActivity()).setup().get();
    }

    /** Opens the date picker from the data screen, turns its wheels to the day and confirms; its result. */
    private static Intent pickDate(ChapletDataActivity data, Calendar c) {
        data.findViewById(R.id.time).performClick();
        // The data screen asks for the date with request code 1. The request is recorded on the
        // group because the data screen's parent is set to the group in openCollarTab.
        ShadowActivity.IntentForResult started = group().peekNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The test assumes the year wheel starts at 2000, so 2025 is index 25. Month indices
        // follow Calendar's zero-based months, and day 1 is index 0.
        WheelViewDateActivity picker = Robolectric.buildActivity(WheelViewDateActivity.class, started.intent).setup().get();
        ((WheelView) picker.findViewById(R.id.wheel_year)).setSelection(c.get(Calendar.YEAR) - 2000);
        ((WheelView) picker.findViewById(R.id.wheel_month)).setSelection(c.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.wheel_day)).setSelection(c.get(Calendar.DAY_OF_MONTH) - 1);
        picker.findViewById(R.id.confirm).performClick();
        // The picker must finish with RESULT_OK. Its result intent carries the day under the
        // "result" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** The figures of that day from the server, as hours and minutes, and the day's lists for the charts. */
    private void assertShowsDay(ChapletDataActivity data, String date) throws Exception {
        // The collar id is fixed, so this applies only to tests that bound A1B2C3.
        CollarData d = new BookService().getCollarData("A1B2C3", date);
        // Waits for both the minutes and the histogram list, since the figures and the chart lists
        // may arrive separately. For example, 135 minutes of severe activity show as hour "02" and
        // minute "15".
        waitFor(() -> text(data, R.id.min_fury).equals(String.format("%02d", d.getSevereActivityTime() % 60))
                && data.getHistogramData().equals(Arrays.toString(d.getActivity())));
        assertEquals(String.format("%02d", d.getSevereActivityTime() / 60), text(data, R.id.hour_fury));
        assertEquals(String.format("%02d", d.getNormalActivityTime() / 60), text(data, R.id.hour_normal));
        assertEquals(String.format("%02d", d.getNormalActivityTime() % 60), text(data, R.id.min_normal));
        assertEquals(String.format("%02d", d.getDeepSleepTime() / 60), text(data, R.id.hour_deep));
        assertEquals(String.format("%02d", d.getDeepSleepTime() % 60), text(data, R.id.min_deep));
        assertEquals(String.format("%02d", d.getLowSleepTime() / 60), text(data, R.id.hour_low));
        assertEquals(String.format("%02d", d.getLowSleepTime() % 60), text(data, R.id.min_low));
        assertEquals(Arrays.toString(d.getSleep()), data.getBarData());
        assertEquals(Arrays.toString(d.getHealthList()), data.getLineData());
        // The pie is a JSON array of two parts, health and its complement to 100. A health of 80
        // gives 80 and 20.
        JSONArray pie = new JSONArray(data.getPieData());
        assertEquals(d.getHealth(), pie.getJSONObject(0).getInt("value"));
        assertEquals(100 - d.getHealth(), pie.getJSONObject(1).getInt("value"));
        assertEquals(date, data.getTime());
    }

    /** The tab's ActivityGroup, as the Activity that started the picker for its result. */
    private static ShadowActivity group() {
        // The group is cast to Activity so that Robolectric's ShadowActivity can be fetched for
        // it.
        return shadowOf((Activity) ChapletGroup.BROWSE_GROUP);
    }

    private static String text(Activity a, int id) {
        // Works for EditText too, since it extends TextView. Any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Compares backgrounds by the drawable resource id that Robolectric records at inflation,
        // not by the drawable object.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
