/*
 * Drives the hospital screens under Robolectric the way a user would: each test builds an
 * activity, clicks its views or dispatches touch events, then builds the next activity from the
 * intent the previous one started. Assertions read row texts by asking each list's adapter for a
 * fresh view per position rather than reading on-screen children, so rows outside the laid-out
 * area count too. GlobalVal latitude and longitude are set before some screens are built, and
 * several tests log in first, because booking from the detail leads elsewhere when logged out.
 * Pop-ups and dialogs are found as the latest one shown, so each lookup must follow the click that
 * opens it.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 8, 9, 10 and 11: hospital lists, detail, doctors, comments and documents, as a user runs them. */
public class HospitalJobsTest extends ServerTestBase {

    /** Job 5: a home icon opens the category list; type, area and sort pop-ups narrow and reorder it; swipe refresh reloads it. */
    @Test
    public void job5_categoryListFromAHomeIcon() throws Exception {
        // The device position set here makes job 6 report 0m for hospital 1003, the same
        // coordinates used for both tests.
        atHospital1003();
        BookActivity home = Robolectric.buildActivity(BookActivity.class).setup().get();
        RecyclerView icons = home.findViewById(R.id.icon_grid);
        // Clicking before the grid has its four children would find no child at index 0.
        waitFor(() -> icons.getChildCount() == 4);
        icons.getChildAt(0).performClick(); // 宠物医院, menu 01
        // getNextStartedActivity consumes the intent the click queued, so each started screen can
        // be taken only once.
        NewHospitalListActivity list = Robolectric.buildActivity(NewHospitalListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.hospital_recycler_list);
        waitFor(() -> names(rows).size() == 5);
        assertEquals(Arrays.asList("杭州爱宠动物医院", "上城瑞派宠物医院", "拱墅萌宠诊所", "杭州宠爱国际动物医院", "拱墅仁心动物医院"), names(rows));
        // names counts only rows that have a hospitalName view, so a loading row is invisible to
        // it; the adapter count still includes that row, and equals 5 only once the empty second
        // page has removed it.
        waitFor(() -> rows.getAdapter().getItemCount() == 5); // page 2 is empty: the loading row goes
        // Registered only after the loading row is gone, so this records later removals only; the
        // overlapping sorts below are expected to add none.
        List<Integer> removed = new ArrayList<>(); // rows the list is told are gone, once the loading row has gone
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        // Index 1 is the second hospital row, because texts binds every position and keeps only
        // rows holding that view.
        assertEquals("美容洗澡 药浴特价", texts(rows, R.id.bath_text).get(1));
        Button type = list.findViewById(R.id.toggle_btn_type);
        // The button label shows the category of the icon clicked, and it is waited for because
        // clicking while disabled would open no menu.
        waitFor(() -> type.isEnabled() && type.getText().toString().equals("宠物医院"));

        // type menu: level 1 with counts, level 2 of the chosen level 1 with counts
        type.performClick();
        // popupContent also asserts the popup is showing, so a click that failed to open it stops
        // the test here.
        View menu = popupContent();
        RecyclerView primary = menu.findViewById(R.id.primary_list), secondary = menu.findViewById(R.id.secondary_list);
        // The secondary column holds the level 2 entries of the selected level 1, so its three
        // rows depend on which primary row is selected.
        waitFor(() -> primary.getChildCount() == 4 && secondary.getChildCount() == 3);
        assertEquals(Arrays.asList("宠物医院 5", "疫苗驱虫 5", "美容洗澡 4", "宠物寄养 2"), menuRows(primary));
        assertEquals(Arrays.asList("综合诊疗 5", "专科门诊 2", "24小时急诊 2"), menuRows(secondary));
        // Index 1 is the entry with count 2, and the list then narrows to exactly two rows,
        // matching that count.
        secondary.getChildAt(1).performClick();
        waitFor(() -> names(rows).size() == 2);
        assertEquals(Arrays.asList("上城瑞派宠物医院", "杭州宠爱国际动物医院"), names(rows));
        assertEquals("专科门诊", type.getText().toString());

        // sort by comment score
        sortBy(list, 2);
        waitFor(() -> names(rows).equals(Arrays.asList("杭州宠爱国际动物医院", "上城瑞派宠物医院")));

        // area
        Button area = list.findViewById(R.id.toggle_btn_area);
        waitFor(area::isEnabled);
        area.performClick();
        RecyclerView areas = popupContent().findViewById(R.id.area_grid);
        // The area grid is read by laid-out children, so index 1 is the second area button as
        // drawn.
        waitFor(() -> areas.getChildCount() == 4);
        Button shangcheng = areas.getChildAt(1).findViewById(R.id.area_btn);
        assertEquals("上城区", shangcheng.getText().toString());
        shangcheng.performClick();
        waitFor(() -> names(rows).equals(Arrays.asList("上城瑞派宠物医院")));
        assertEquals("上城区", area.getText().toString());

        // a sort picked while the one before is still loading: only the last one's rows show
        sortBy(list, 1);
        sortBy(list, 2);
        // tasksDone lets both requests finish before the rows are checked; the area filter still
        // leaves the one hospital.
        tasksDone();
        assertEquals(Arrays.asList("上城瑞派宠物医院"), names(rows));
        assertEquals(Arrays.asList(), removed);

        // swipe refresh reloads the first page in place, with the score a new comment changed
        assertEquals(Arrays.asList("4.3分"), texts(rows, R.id.score));
        // Saved straight through the service, so the list only shows its effect after the swipe
        // reloads the first page; the score falls from 4.3 to 3.2.
        new BookService().saveComment("", "1003", USER, "一般", "1", "1", "1", "1", "", "", "");
        swipeDown(list.findViewById(R.id.swiperefresh));
        waitFor(() -> texts(rows, R.id.score).equals(Arrays.asList("3.2分")));
    }

    /** Job 6: a search opens the hospital list; the sort buttons and the area dialog reorder and narrow it. */
    @Test
    public void job6_hospitalListFromASearch() throws Exception {
        atHospital1003();
        BookActivity home = Robolectric.buildActivity(BookActivity.class).setup().get();
        home.findViewById(R.id.search_button).performClick();
        HospitalSearchActivity search = Robolectric.buildActivity(HospitalSearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText field = search.findViewById(R.id.edit_view);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field); // Robolectric keeps the focus it reports apart
        field.setText("宠物医院");
        // Calling onEditorAction with the search action is what the keyboard's search key would
        // do, and it starts the hospital list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HospitalListActivity list = Robolectric.buildActivity(HospitalListActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView rows = list.getListView();
        waitFor(() -> rowTexts(rows, R.id.hospitalName).size() == 3);
        assertEquals(Arrays.asList("上城瑞派宠物医院", "浦东宠康宠物医院", "北京朝阳宠物医院"), rowTexts(rows, R.id.hospitalName));
        assertEquals(Arrays.asList("0m", "170.3km", "1.1kkm"), rowTexts(rows, R.id.distance));
        // The listener is taken from the shadow because the list has no public getter for it.
        AbsListView.OnScrollListener scrolled = shadowOf(rows).getOnScrollListener(); // to the end
        // First visible 0, visible count and total both equal to the row count, so the list sees
        // its last row on screen and asks for the next page.
        scrolled.onScroll(rows, 0, rows.getCount(), rows.getCount());
        scrolled.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        tasksDone();
        // Still three rows after the background work finishes, so the next page adds nothing here.
        assertEquals(3, rowTexts(rows, R.id.hospitalName).size());

        // the list's own search: no match shows the empty panel
        list.findViewById(R.id.search).performClick();
        // receiveResult feeds back the intent the list started for its result, so the result
        // reaches the request it answers.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "没有这家"));
        waitFor(() -> list.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        // The empty panel and the refreshable list are shown in turn: one visible means the other
        // is gone.
        assertEquals(View.GONE, list.findViewById(R.id.pullrefresh).getVisibility());

        // sort by comment: all hospitals offering treatment, best score first
        list.findViewById(R.id.comment).performClick();
        // Sorting by comment drops the earlier text search, which is why eight rows come back
        // where the search had none.
        waitFor(() -> rowTexts(rows, R.id.hospitalName).size() == 8);
        assertEquals(View.VISIBLE, list.findViewById(R.id.pullrefresh).getVisibility());
        assertEquals(Arrays.asList("5.0分", "5.0分", "4.8分", "4.5分", "4.5分", "4.3分", "4.0分", "4.0分"), rowTexts(rows, R.id.score));

        // a search again, then the area dialog: 西湖区 only
        list.findViewById(R.id.search).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "宠物医院"));
        waitFor(() -> rowTexts(rows, R.id.hospitalName).size() == 3);
        list.findViewById(R.id.area_btn).performClick();
        // The area picker is a dialog, not a popup window, so it is found through ShadowDialog
        // instead of popupContent.
        GridView areas = ShadowDialog.getLatestDialog().findViewById(R.id.gview);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The area is found by its text, so the test does not depend on the grid's order.
        int west = rowTexts(areas, R.id.text).indexOf("西湖区");
        // performItemClick needs a view, so one is made from the adapter for the same position,
        // with the position passed as the id.
        areas.performItemClick(areas.getAdapter().getView(west, null, areas), west, west);
        waitFor(() -> rowTexts(list.getListView(), R.id.hospitalName).size() == 2);
        assertEquals(Arrays.asList("杭州宠爱国际动物医院", "杭州爱宠动物医院"), rowTexts(list.getListView(), R.id.hospitalName));
        assertEquals("西湖区", ((TextView) list.findViewById(R.id.area_btn)).getText().toString());
    }

    /** Job 8: a hospital row of the home list opens the detail: details, pictures, doctor, comment, call, map and book. */
    @Test
    public void job8_hospitalDetailFromAHospitalRow() throws Exception {
        // These coordinates come back unchanged as the map intent's lat and lng extras checked
        // further down.
        GlobalVal.setLat(30.2799);
        GlobalVal.setLng(120.1331);
        HospitalDetailActivity detail = detailFromHomeRow();
        assertEquals("杭州爱宠动物医院", text(detail, R.id.hospitalName));
        assertEquals("4.5分", text(detail, R.id.score));
        assertEquals("杭州市西湖区文三路100号", text(detail, R.id.address));
        assertEquals("营业时间 08:30-21:00", text(detail, R.id.service_time));
        assertEquals("首诊8折", text(detail, R.id.bt_see_doctor_1));
        assertEquals("夜间急诊", text(detail, R.id.bt_see_doctor_2));
        assertEquals("疫苗9折", text(detail, R.id.bt_insectifuge_1));
        // This hospital has one vaccine offer and no bath offers, so the second vaccine button and
        // the whole bath row are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_insectifuge_2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bathe_layout).getVisibility());
        assertEquals("评价后返现5元", text(detail, R.id.coupon));
        // Doctor and comment load after the hospital fields, so both are waited for together
        // before reading their other fields.
        waitFor(() -> text(detail, R.id.doctorName).equals("王建国") && text(detail, R.id.user_name).equals("豆豆"));
        assertEquals("擅长：犬猫内科、皮肤病", text(detail, R.id.goodAt));
        assertEquals("医生很耐心，环境也干净，推荐！", text(detail, R.id.comment_content));

        // picture pager with its indicator; a picture opens the picture viewer with all of them
        ViewPager pager = detail.findViewById(R.id.hospital_pic_viewpager);
        // The pager reports five pages while the viewer below receives three picture urls, so the
        // page count is not the picture count.
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(detail.findViewById(R.id.indicator).isShown());
        // The click is repeated until a started activity is queued, since the pager's child may
        // not react until its picture is ready.
        Intent pictures = startedBy(detail, () -> pager.getChildAt(0).performClick());
        assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(Arrays.asList(BookService.basicURL + "/upload/hp/room1.png", BookService.basicURL + "/upload/hp/room2.png",
                BookService.basicURL + "/upload/hp/room3.png"), Arrays.asList(pictures.getStringArrayExtra("image_urls")));

        // call: both numbers offered
        detail.findViewById(R.id.phone).performClick();
        ConfirmDialogActivity call = Robolectric.buildActivity(ConfirmDialogActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("0571-88880001", text(call, R.id.confirm));
        // Both phone numbers of the hospital are offered, one per confirm field.
        assertEquals("13700000001", text(call, R.id.confirm1));

        // map
        detail.findViewById(R.id.map_layout).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapGaodeActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.2799", map.getStringExtra("lat"));
        assertEquals("120.1331", map.getStringExtra("lng"));

        // book the vaccine row, logged in
        loginAsSeedUser();
        detail.findViewById(R.id.insectifuge_layout).performClick();
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(OnlineBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("service"));
        // Row position 1 of the home list is hospital 1001, so the booking intent carries that id
        // with service 1 for the vaccine row.
        assertEquals("1001", book.getStringExtra("hpid"));
    }

    /** Booking from the detail while logged out goes to the login screen. */
    @Test
    public void bookingWhileLoggedOutGoesToLogin() throws Exception {
        HospitalDetailActivity detail = detail("1003", "上城瑞派宠物医院");
        // The bath row of hospital 1003 is clicked with no user logged in.
        detail.findViewById(R.id.bathe_layout).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 9: the doctor row of the detail opens the intro and the doctors. */
    @Test
    public void job9_introAndDoctorsFromTheDetail() throws Exception {
        HospitalDetailActivity detail = detail("1001", "杭州爱宠动物医院");
        // The intro arrives after the hospital name, so it is waited for separately before the
        // doctors screen opens.
        waitFor(() -> text(detail, R.id.hospital_intro).startsWith("杭州爱宠动物医院成立于2008年"));
        HospitalSummaryActivity summary = doctorsOf(detail);
        ListView rows = summary.getListView();
        waitFor(() -> rowTexts(rows, R.id.doctorName).size() == 2);
        // Position 0 is read straight from the adapter, so this is the intro row that rowTexts
        // leaves out as a header.
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.hospital_summary)).getText().toString()
                .startsWith("杭州爱宠动物医院成立于2008年"));
        assertEquals(Arrays.asList("王建国", "李晓雯"), rowTexts(rows, R.id.doctorName));
        assertEquals(Arrays.asList("擅长：犬猫内科、皮肤病", "擅长：疫苗免疫、驱虫"), rowTexts(rows, R.id.goodAt));
    }

    /** Job 9: a doctor without a picture is shown, with the placeholder, on the detail and among the doctors. */
    @Test
    public void aDoctorWithoutAPicture() throws Exception {
        HospitalDetailActivity detail = detail("1012", "海淀萌爪宠物美容");
        // A doctor with no picture must still bind its name; the screen would not show it if the
        // missing picture broke the row.
        waitFor(() -> text(detail, R.id.doctorName).equals("杨柳"));
        HospitalSummaryActivity summary = doctorsOf(detail);
        waitFor(() -> rowTexts(summary.getListView(), R.id.doctorName).equals(Arrays.asList("杨柳")));
    }

    /** Job 10: the comment row of the detail opens the comments; a comment's picture opens the picture viewer. */
    @Test
    public void job10_commentsFromTheDetail() throws Exception {
        HospitalDetailActivity detail = detail("1001", "杭州爱宠动物医院");
        detail.findViewById(R.id.more_comment).performClick();
        HospitalCommentActivity comments = Robolectric.buildActivity(HospitalCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView rows = comments.getListView();
        // Two comments are seeded for hospital 1001; the second user name is asserted in its
        // masked form.
        waitFor(() -> rowTexts(rows, R.id.user_name).size() == 2);
        assertEquals(Arrays.asList("豆豆", "138****6621"), rowTexts(rows, R.id.user_name));
        assertEquals(Arrays.asList("医生很耐心，环境也干净，推荐！", "晚上急诊也有医生在，挺放心的。"), rowTexts(rows, R.id.comment_content));
        // row skips header views, so index 0 is the first comment, which has a picture, and index
        // 1 has none.
        View picture = row(rows, 0).findViewById(R.id.commentImage1);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.commentImage1).getVisibility());
        picture.performClick();
        Intent viewer = shadowOf(comments).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(BookService.basicURL + "/upload/comment/1.png"), Arrays.asList(viewer.getStringArrayExtra("image_urls")));
    }

    /** Scrolling to the end of the comments appends the second page after the first. */
    @Test
    public void theSecondPageOfCommentsFollowsTheFirst() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // The short sleep between saves keeps them apart in time; the first row must then be
            // the last saved, 第11条.
            new BookService().saveComment("", "1001", USER, "第" + i + "条", "5", "5", "5", "5", "", "", "");
            Thread.sleep(2);
        }
        HospitalCommentActivity comments = Robolectric.buildActivity(HospitalCommentActivity.class,
                new Intent().putExtra("hpid", "1001")).setup().get();
        ListView rows = comments.getListView();
        // A first page holds ten of the thirteen comments: 第11条 down to 第2条.
        waitFor(() -> rowTexts(rows, R.id.comment_content).size() == 10);
        assertEquals("第11条", rowTexts(rows, R.id.comment_content).get(0));
        rows.setSelection(9);
        // Idling the main looper lays out the list at the selection, so the drag starts with the
        // last row on screen.
        shadowOf(Looper.getMainLooper()).idle();
        offline(() -> dragUp(rows)); // the network fails for the second page ...
        // A failed load leaves the first page untouched and must not block a later request for the
        // same page.
        assertEquals(10, rowTexts(rows, R.id.comment_content).size());
        dragUp(rows); // ... which comes with the next scroll
        // The second page adds three rows: 第1条 and the two seeded comments, putting positions 9 to
        // 12 in the asserted order.
        waitFor(() -> rowTexts(rows, R.id.comment_content).size() == 13);
        assertEquals(Arrays.asList("第2条", "第1条", "医生很耐心，环境也干净，推荐！", "晚上急诊也有医生在，挺放心的。"),
                rowTexts(rows, R.id.comment_content).subList(9, 13));
    }

    /** Job 11: the documents row of the booking form shows the vaccine document, switches to deworming and back; the bath form shows the bath document. */
    @Test
    public void job11_serviceDocumentsFromTheBookingForm() throws Exception {
        loginAsSeedUser();
        OnlineBookActivity form = form("1001", R.id.insectifuge_layout);
        // The vaccine names load after the form opens, so the fourth one is waited for before it
        // is clicked.
        waitFor(() -> "犬瘟热单苗".equals(text(form, R.id.vaccine_four)));
        form.findViewById(R.id.vaccine_four).performClick(); // the 4th vaccine still opens the vaccine document
        DocDetailActivity docs = documents(form, R.id.detail_layout);
        waitFor(() -> loaded(docs).contains("疫苗接种须知"));
        // tab compares the drawable resource a background was created from, so the tab state is
        // checked by drawable id.
        assertEquals(R.drawable.distance2, tab(docs, R.id.vaccine));
        docs.findViewById(R.id.deworm).performClick();
        waitFor(() -> loaded(docs).contains("驱虫须知"));
        docs.findViewById(R.id.vaccine).performClick();
        waitFor(() -> loaded(docs).contains("疫苗接种须知"));

        // The same form opens the documents again, now after a deworming choice, and the screen
        // starts on the deworming tab.
        form.findViewById(R.id.in_deworm).performClick(); // a deworming choice opens on deworming, with its tab shown
        DocDetailActivity deworm = documents(form, R.id.detail_layout);
        waitFor(() -> loaded(deworm).contains("驱虫须知"));
        assertEquals(R.drawable.distance1, tab(deworm, R.id.deworm));
        assertEquals(R.drawable.comprehensive2, tab(deworm, R.id.vaccine));

        // The bath form takes its documents from a different row, and its screen hides the vaccine
        // tab.
        DocDetailActivity bath = documents(form("1003", R.id.bathe_layout), R.id.detail_layout2);
        waitFor(() -> loaded(bath).contains("洗澡须知"));
        assertEquals(View.GONE, bath.findViewById(R.id.vaccine).getVisibility());
    }

    private OnlineBookActivity form(String hpid, int serviceRow) throws Exception {
        // The hospital name is left empty; the helper waits for the detail to fill the name from
        // the server.
        HospitalDetailActivity detail = detail(hpid, "");
        detail.findViewById(serviceRow).performClick();
        return Robolectric.buildActivity(OnlineBookActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static DocDetailActivity documents(OnlineBookActivity form, int docRow) {
        form.findViewById(docRow).performClick();
        // The documents screen is built from the intent the form started, so it sees the extras
        // the form put in.
        return Robolectric.buildActivity(DocDetailActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /** The picture a document tab shows. */
    private static int tab(DocDetailActivity docs, int id) {
        // getCreatedFromResId is a Robolectric shadow method that gives the resource id the
        // drawable was created from.
        return shadowOf(docs.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String loaded(DocDetailActivity docs) {
        ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) docs.findViewById(R.id.doc_web)).getLastLoadDataWithBaseURL();
        // Nothing loaded yet yields an empty string, so contains checks in waitFor stay false
        // instead of failing on null.
        return d == null ? "" : d.data;
    }

    private HospitalDetailActivity detailFromHomeRow() throws Exception {
        BookActivity home = Robolectric.buildActivity(BookActivity.class).setup().get();
        ListView rows = home.getListView();
        // More than one row is needed because the click below uses position 1.
        waitFor(() -> rows.getAdapter().getCount() > 1);
        // The view, position and adapter item id are passed as a real tap would pass them, so the
        // list's item-click listener gets the same arguments.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // setup returns before the hospital has loaded, so the name being filled in shows the
        // detail has its data.
        waitFor(() -> !text(detail, R.id.hospitalName).isEmpty());
        return detail;
    }

    /** The detail as a hospital row starts it. */
    private HospitalDetailActivity detail(String hpid, String hpname) throws Exception {
        HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
                new Intent().putExtra("hpid", hpid).putExtra("hpname", hpname)).setup().get();
        // Same wait as detailFromHomeRow, since the hospital fields come from the server after
        // setup.
        waitFor(() -> !text(detail, R.id.hospitalName).isEmpty());
        return detail;
    }

    private static Intent startedBy(Activity a, Runnable click) throws Exception {
        waitFor(() -> {
            // The click runs inside the condition, so each time the condition is checked the click
            // happens again until an activity has been started.
            click.run();
            // peek leaves the intent queued so that getNextStartedActivity below can return and
            // consume it.
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        int headers = list.getHeaderViewsCount();
        // Adding the header count turns a data index into the adapter position, since a ListView's
        // adapter counts headers first.
        return a.getView(headers + i, null, list);
    }

    /** The texts of one view of each row the list's adapter shows (headers and footers left out). */
    private static List<String> rowTexts(android.widget.AbsListView list, int id) {
        // Works for both ListView and GridView; only a ListView can have headers, so only its
        // header positions are skipped.
        ListAdapter a = (ListAdapter) list.getAdapter();
        List<String> l = new ArrayList<>();
        if (a == null) return l;
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a fresh view for every
            // position, whether or not it is laid out.
            View v = a.getView(i, null, list);
            // Positions whose view lacks the id are skipped, which leaves out footers and loading
            // rows.
            TextView t = v == null ? null : v.findViewById(id);
            if (t != null && (!(list instanceof ListView) || i >= ((ListView) list).getHeaderViewsCount())) l.add(t.getText().toString());
        }
        return l;
    }

    /** A finger drags the view's content down from its top, as a user pulls to refresh. */
    private static void swipeDown(View v) throws Exception {
        // All events share one time stamp, so no move is fast or slow relative to another, only
        // its position counts.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirty moves of 20 px each carry the finger from y=10 to y=600, far enough to pass the
        // pull distance that starts a refresh.
        for (int y = 20; y <= 600; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
        // view animations run only when drawn, which Robolectric does not: end the spinner's animation as drawing would
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            // Only direct children are checked, which is where the refresh spinner sits.
            View child = ((ViewGroup) v).getChildAt(i);
            if (child.getAnimation() != null) {
                // onAnimationEnd is protected on View, so it is reached by reflection and made
                // accessible first.
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    /** A finger drags the list's content up, as a user scrolls on. */
    private static void dragUp(View v) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge and goes up 200 px in ten moves of 20 px.
        float x = v.getWidth() / 2f, y0 = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (float y = y0 - 20; y >= y0 - 200; y -= 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y0 - 200, 0));
    }

    private static void atHospital1003() {
        // The position of hospital 1003, used where tests rely on distances or nearby ordering
        // from it.
        GlobalVal.setLat(30.2527);
        GlobalVal.setLng(120.1708);
    }

    private static void sortBy(NewHospitalListActivity list, int i) {
        // Opens the sort pop-up; the item is then found in the newest popup, so calls must not
        // overlap.
        list.findViewById(R.id.toggle_btn_sort).performClick();
        ListView sorts = popupContent().findViewById(R.id.sort_type_list);
        // The position doubles as the item id, since the test only has the adapter position at
        // hand.
        sorts.performItemClick(sorts.getAdapter().getView(i, null, sorts), i, i);
    }

    /** The intro and doctors screen that the detail's doctor row opens. */
    private static HospitalSummaryActivity doctorsOf(HospitalDetailActivity detail) {
        // The id is spelled more_docotr in the layout and is used as it stands.
        detail.findViewById(R.id.more_docotr).performClick();
        return Robolectric.buildActivity(HospitalSummaryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static View popupContent() {
        // The latest popup of the whole application, so the lookup must follow the click that
        // opened it.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    private static List<String> names(RecyclerView rv) {
        return texts(rv, R.id.hospitalName);
    }

    /** The texts of one view of each row, each row bound by the list's own adapter as when scrolled to. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView rv, int id) {
        // The unchecked cast lets the adapter's own create and bind methods be called with a plain
        // ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position gets a holder of its own view type, so a loading row gets its own
            // layout and is skipped by the id check below.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            // Binding every position, not only the laid-out children, lets the count include rows
            // that were never scrolled to.
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(id);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    private static List<String> menuRows(RecyclerView rv) {
        List<String> l = new ArrayList<>();
        // Reads laid-out children only, joining item text and count with a space, so a row reads
        // as 专科门诊 2.
        for (int i = 0; i < rv.getChildCount(); i++)
            l.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_text)).getText() + " "
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.item_count)).getText());
        return l;
    }
}
