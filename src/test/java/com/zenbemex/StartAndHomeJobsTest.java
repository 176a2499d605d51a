/*
 * Runs the launch, home tab, city picker, search and ad screens through Robolectric against the
 * stub server, tapping views and feeding location fixes as a device would. Most tests start at
 * IntroActivity and climb through MainActivity to the 预约 tab's BookActivity with launch() or
 * home(), then build each next screen from the intent the previous one started. Geocoding goes
 * through the PlaceGeocoder shadow, whose static answer openPickCity sets before the city picker
 * opens. List rows are read as the HashMap items their adapters hold, not as view text. Some tests
 * swap the base URLs or clear the active network to check what the home shows without a working
 * server.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;
import com.zenbemex.entity.Area;
import com.zenbemex.entity.GlobalVal;
import com.zenbemex.rest.HttpRestClient;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ACache;
import com.zenbemex.util.IOUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 7 (start, home, city, search, ad page) as a user runs them, against the backend stand-in. */
@Config(shadows = StartAndHomeJobsTest.PlaceGeocoder.class)
public class StartAndHomeJobsTest extends ServerTestBase {

    // ---- job 1: launcher -> intro pages -> MainActivity on the 预约 tab; tabs; Back twice exits

    @Test
    public void job1_launcherOpensTheBookingTabAndTabsSwitchAndBackTwiceExits() throws Exception {
        // A first launch goes through the intro pages before the tabs appear.
        MainActivity main = launch();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BookActivity);
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        // The selected 预约 tab has its own icon and the theme yellow; the other tabs are grey.
        assertTab(tabs, 0, "挂件", R.drawable.icon1, R.color.wordgrey);
        assertTab(tabs, 1, "预约", R.drawable.icon6, R.color.yellow_themeself);
        assertTab(tabs, 2, "我的", R.drawable.icon4, R.color.wordgrey);

        // Tapping tab 0 swaps which tab carries the selected icon and colour.
        tabs.getChildTabViewAt(0).performClick();
        assertTab(tabs, 0, "挂件", R.drawable.icon5, R.color.yellow_themeself);
        assertTab(tabs, 1, "预约", R.drawable.icon2, R.color.wordgrey);
        Activity group = main.getLocalActivityManager().getCurrentActivity();
        // The 挂件 tab hosts an activity group, which in turn hosts ChapletIndexActivity.
        assertTrue(group instanceof ChapletGroup);
        assertTrue(((ChapletGroup) group).getLocalActivityManager().getCurrentActivity() instanceof ChapletIndexActivity);

        // a later launch goes straight on to MainActivity
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // After the first run's start button, IntroActivity forwards straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Back once: a hint; again after 2.1 s (the wall clock): the hint anew; again at once: the process exits
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Clears the toast record, so the next assertion sees a new toast rather than the first
        // one.
        ShadowToast.reset();
        // 2100 ms is past the two-second window, so this Back counts as a first press again.
        Thread.sleep(2100);
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // Allows everything but turns System.exit into a SecurityException, so the test JVM keeps
        // running and the exit status can be read.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            back(main);
            fail("a second Back within 2 s did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored in finally, so later tests run without the exit
            // trap.
            System.setSecurityManager(before);
        }
    }

    // ---- job 2: home: banner, icon grid, hospitals nearest first, pull to refresh with a fix, taps

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
    public void job2_homeShowsBannerIconsAndNearestHospitalsAndOpensThem() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider so the home's location request has a provider to receive
        // the fix.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BookActivity book = home();
        shadowOf(lm).simulateLocation(fix(30.27, 120.15)); // the home asks for the first fix itself
        // The banner pager counts the ad pages and the banner hospitals together.
        assertEquals(6, pager(book).getAdapter().getCount()); // 3 ads and the 3 banner hospitals
        RecyclerView icons = (RecyclerView) book.findViewById(R.id.icon_grid);
        assertEquals("宠物医院", ((TextView) icons.getChildAt(0).findViewById(R.id.menu_text)).getText().toString());
        assertEquals(4, icons.getAdapter().getItemCount());
        // The icon reply is kept in ACache under "BookActivityIcons"; the offline test depends on
        // that cache.
        assertTrue(ACache.get(book).getAsString("BookActivityIcons").contains("宠物寄养"));
        ListView list = list(book);
        // Row 0 is the banner header, so hospital rows start at index 1. The wait ends once the
        // distances from this fix are shown.
        waitFor(() -> "2.5km".equals(row(list, 3).get("distance"))); // 2466 m from the fix
        assertEquals(8, list.getAdapter().getCount() - 1); // the 杭州市 hospitals below the banner header
        List<String> distances = new ArrayList<>();
        for (int i = 1; i <= 8; i++) distances.add((String) row(list, i).get("distance"));
        // Nearest first, in kilometres rounded to one decimal.
        assertEquals(Arrays.asList("2.0km", "2.0km", "2.5km", "2.8km", "2.9km", "3.4km", "4.8km", "9.0km"), distances);
        String picture = (String) row(list, 1).get("hospitalImage");
        assertTrue(picture, picture.endsWith("/upload/hp/1001.png"));
        // Waits until Fresco has decoded the first hospital picture into its bitmap memory cache,
        // which needs the native graphics mode set above.
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(picture)));

        tasksDone(); // the banner the fix reloads is in place before it is tapped
        // Page 3 is the first banner hospital, coming after the three ad pages.
        Intent bannerHospital = clickBanner(book, 3);
        assertEquals(HospitalDetailActivity.class.getName(), bannerHospital.getComponent().getClassName());
        assertEquals("1001", bannerHospital.getStringExtra("hpid"));
        assertEquals("杭州爱宠动物医院", bannerHospital.getStringExtra("hpname"));

        icons.getChildAt(1).performClick();
        Intent category = shadowOf(book).getNextStartedActivity();
        assertEquals(NewHospitalListActivity.class.getName(), category.getComponent().getClassName());
        // The category screen receives the icon's menu id, the current city and the fix's
        // coordinates.
        assertEquals("02", category.getStringExtra("menuId"));
        assertEquals("杭州市", ((Area) category.getSerializableExtra("city")).getCityname());
        assertEquals(30.27, category.getDoubleExtra("lat", 0), 1e-9);

        // pull to refresh asks for a fix; a fix in 滨江 puts 滨江宠物之家 first
        pull(book.findViewById(R.id.pullrefresh));
        shadowOf(lm).simulateLocation(fix(30.2090, 120.2110));
        waitFor(() -> "滨江宠物之家".equals(row(list, 1).get("hospitalName")));
        assertTrue((String) row(list, 1).get("distance"), ((String) row(list, 1).get("distance")).endsWith("m"));
        assertFalse(((String) row(list, 1).get("distance")).endsWith("km"));

        // Position 1 is the first hospital row after the header.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(book).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", detail.getStringExtra("hpid"));
    }

    @Test
    public void anOfflineStartShowsTheLastIconsTheServerGaveInOneRow() throws Exception {
        // The grid's height with the icons from the first, successful start.
        int oneRow = ((RecyclerView) home().findViewById(R.id.icon_grid)).getHeight();
        HttpServer failing = HttpServer.create(new InetSocketAddress(0), 0); // answers each request with an error
        failing.createContext("/", ex -> {
            // Declares exactly 16 bytes, the length of the UTF-8 body written next.
            ex.sendResponseHeaders(200, 16);
            ex.getResponseBody().write("{\"result\":false}".getBytes("UTF-8"));
            ex.close();
        });
        failing.start();
        HttpRestClient.basicURL = BookService.basicURL = "http://127.0.0.1:" + failing.getAddress().getPort();
        RecyclerView grid = (RecyclerView) relaunch().findViewById(R.id.icon_grid);
        // Checks the layout params, which the app sets when it handles the reply, without waiting
        // for a layout pass.
        waitFor(() -> grid.getLayoutParams().height == oneRow); // the icon reply was handled
        failing.stop(0);

        // A null active network makes the device look offline, so the next start relies on the
        // cached icon reply.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView icons = (RecyclerView) relaunch().findViewById(R.id.icon_grid);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(oneRow, icons.getHeight());
        // The same four icons as the online start, in one row, with 宠物寄养 fourth.
        assertEquals(4, icons.getChildCount());
        assertEquals("宠物寄养", ((TextView) icons.getChildAt(3).findViewById(R.id.menu_text)).getText().toString());
    }

    // ---- job 3: pick a city from the server's list

    @Test
    public void job3_pickingACityShowsItsHospitalsOnTheHome() throws Exception {
        BookActivity book = home();
        PickCityActivity pick = openPickCity(book, 31.23, 121.47, "上海市");
        RecyclerView grid = (RecyclerView) pick.findViewById(R.id.area_grid);
        Button shanghai = null, hangzhou = null;
        // Finds the two buttons by their text, since the grid's order comes from the server.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button b = (Button) grid.getChildAt(i).findViewById(R.id.area_btn);
            if ("上海市".equals(b.getText().toString())) shanghai = b;
            if ("杭州市".equals(b.getText().toString())) hangzhou = b;
        }
        assertEquals(3, grid.getAdapter().getItemCount()); // 杭州市, 上海市, 北京市
        // The current city's button has a filled background; the others stay white.
        assertEquals(0xFFFFB400, fill(hangzhou)); // the current city shows as chosen
        assertEquals(0xFFFFFFFF, fill(shanghai));
        shanghai.performClick();
        assertTrue(pick.isFinishing());
        // The picker's result is handed back to BookActivity by hand. The intent is still queued
        // because openPickCity only peeked at it.
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("上海市", ((TextView) book.findViewById(R.id.area_btn)).getText().toString());
        ListView list = list(book);
        // Three items: the banner header and the two Shanghai hospitals, with 上海宠福动物医院 first.
        waitFor(() -> list.getAdapter().getCount() == 3 && "上海宠福动物医院".equals(row(list, 1).get("hospitalName")));
    }

    @Test
    public void currentCityReturnsTheLocatedCityAndKeepsIt() throws Exception {
        BookActivity book = home();
        PickCityActivity pick = openPickCity(book, 31.23, 121.47, "上海市");
        Button current = (Button) pick.findViewById(R.id.current_city);
        // The current-city button shows the locality from the geocoder answer set in openPickCity.
        waitFor(() -> "上海市".equals(current.getText().toString()));
        current.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("上海市", ((Area) shadowOf(pick).getResultIntent().getSerializableExtra("city")).getCityname());
        // The chosen city is also stored in the shared preferences under "city", so it outlasts
        // the screen.
        assertEquals("上海市", pick.getSharedPreferences(pick.getString(R.string.preference_file_key), 0).getString("city", ""));
    }

    // ---- job 4: search by keyword -> results in HospitalListActivity

    @Test
    public void job4_searchingAKeywordListsTheMatchingHospitals() throws Exception {
        HospitalSearchActivity search = openSearch(home());
        Intent results = search(search, "上城");
        assertEquals(HospitalListActivity.class.getName(), results.getComponent().getClassName());
        HospitalListActivity listScreen = Robolectric.buildActivity(HospitalListActivity.class, results).setup().get();
        ListView list = listScreen.getListView();
        // The adapter is set only when the results arrive, so it is checked for null first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) assertTrue(((String) row(list, i).get("hospitalName")).startsWith("上城"));
    }

    @Test
    public void searchHistoryIsKeptAndCleared() throws Exception {
        BookActivity book = home();
        search(openSearch(book), "西湖");
        search(openSearch(book), "拱墅");
        HospitalSearchActivity search = openSearch(book);
        ListView history = (ListView) search.findViewById(R.id.listview);
        assertEquals(2, history.getAdapter().getCount());
        // The newest search comes first in the history.
        assertEquals("拱墅", row(history, 0).get("company"));
        assertEquals("西湖", row(history, 1).get("company"));
        ((EditText) search.findViewById(R.id.edit_view)).setText("西");
        assertEquals(1, history.getAdapter().getCount());

        search.findViewById(R.id.clear_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
        // Clearing empties both the shown list and the stored history.
        assertEquals("", new IOUtil(search).getSearchHistory());
    }

    // ---- job 7: the ad page

    @Test
    public void job7_anAdOpensItsPageWithNameAndHtml() throws Exception {
        BookActivity book = home();
        // Banner page 0 is an ad, so tapping it opens AdActivity instead of a hospital.
        Intent adIntent = clickBanner(book, 0);
        assertEquals(AdActivity.class.getName(), adIntent.getComponent().getClassName());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        // The title changes to the ad's name only after the ad's data arrives.
        waitFor(() -> "春季疫苗接种月".equals(String.valueOf(ad.getTitle())));
        // The ad's HTML reaches the WebView through loadDataWithBaseURL, which the shadow records.
        String html = shadowOf((WebView) ad.findViewById(R.id.ad_wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>活动期间在合作医院接种疫苗享9折优惠。</p>"));
    }

    // ---- helpers

    /** The geocoding service's answer for the position (Robolectric's own Geocoder shadow answers per instance). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so every Geocoder the app creates returns it. It stays empty until openPickCity
         * sets an address.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /** The launcher as a user meets it: the intro pages, the last one's start button, then the tabs. */
    private MainActivity launch() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = (ViewPager) intro.findViewById(R.id.intro_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // Jumps to the last intro page without animation. Idling the looper then lays it out
        // before shown() looks for it.
        pages.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View start = shown(pages).findViewById(R.id.intro_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(intro.isFinishing());
        // The start button finishes the intro and starts MainActivity, which is built from that
        // recorded intent.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /** A later launch: the launcher goes straight on to the tabs; returns the 预约 tab. */
    private static BookActivity relaunch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A later start makes IntroActivity forward at once, so there is no intro page to click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        return (BookActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The 预约 tab after its hospitals, banner and icons came in. */
    private BookActivity home() throws Exception {
        MainActivity main = launch();
        BookActivity book = (BookActivity) main.getLocalActivityManager().getCurrentActivity();
        RecyclerView icons = (RecyclerView) book.findViewById(R.id.icon_grid);
        // All three loads must have landed: hospital rows beyond the header, banner pages, and
        // bound icons.
        waitFor(() -> list(book).getAdapter().getCount() > 1 && pager(book).getAdapter().getCount() > 0
                && icons.getChildCount() > 0);
        return book;
    }

    private PickCityActivity openPickCity(BookActivity book, double lat, double lng, String city) throws Exception {
        GlobalVal.setLat(lat); // as a fix on the home screen leaves them
        GlobalVal.setLng(lng);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, city + "黄浦区人民大道200号");
        a.setLocality(city);
        a.setAdminArea(city);
        // The address's locality and admin area carry the city the picker should report.
        PlaceGeocoder.answer = Collections.singletonList(a);
        book.findViewById(R.id.area_btn).performClick();
        // Peeks without removing, so job3 can still take the intent when it hands back the
        // picker's result.
        Intent intent = shadowOf(book).peekNextStartedActivityForResult().intent;
        assertEquals(PickCityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(lat, intent.getDoubleExtra("lat", 0), 1e-9);
        PickCityActivity pick = Robolectric.buildActivity(PickCityActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) pick.findViewById(R.id.area_grid);
        waitFor(() -> grid.getChildCount() > 0);
        return pick;
    }

    private HospitalSearchActivity openSearch(BookActivity book) {
        book.findViewById(R.id.search_button).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(HospitalSearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HospitalSearchActivity.class, intent).setup().get();
    }

    /** Types the keyword and presses the keyboard's search key; returns the results screen's intent. */
    private static Intent search(HospitalSearchActivity search, String keyword) {
        EditText edit = (EditText) search.findViewById(R.id.edit_view);
        edit.requestFocus(); // the user taps the field
        // The shadow's current focus is set as well, so the activity reports the field as focused.
        shadowOf(search).setCurrentFocus(edit);
        edit.setText(keyword);
        // Fires the field's editor-action handler as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        Intent results = shadowOf(search).getNextStartedActivity();
        // The results screen receives the keyword under "result".
        assertEquals(keyword, results.getStringExtra("result"));
        return results;
    }

    private static int fill(View button) {
        // The background is a state list. getCurrent gives the drawable for the current state,
        // whose colour's default value is the fill.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time, so the fix carries a real timestamp instead of the
        // default 0.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Shows banner page {@code position} and taps it; returns the started intent. */
    private static Intent clickBanner(BookActivity book, int position) {
        ViewPager pager = pager(book);
        // No scroll animation, and the idle lays out the new page before it is looked up and
        // tapped.
        pager.setCurrentItem(position, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown(pager).performClick();
        return shadowOf(book).getNextStartedActivity();
    }

    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    private static ViewPager pager(BookActivity book) {
        View cycle = book.findViewById(R.id.ad_view);
        // The ad view's first child holds the pager as its own first child.
        return (ViewPager) ((android.view.ViewGroup) ((android.view.ViewGroup) cycle).getChildAt(0)).getChildAt(0);
    }

    private static ListView list(Activity a) {
        // The ListView is the android.R.id.list child of the pull-to-refresh view.
        return (ListView) a.findViewById(R.id.pullrefresh).findViewById(android.R.id.list);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> row(ListView list, int position) {
        // The home, search and history adapters here hold HashMap rows, so items are cast, not
        // read from views.
        return (HashMap<String, Object>) list.getItemAtPosition(position);
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Down near the top, a short move, then a long move to y=600, and up there: a pull down
        // long enough to start a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static void back(Activity a) {
        // Both the down and the up are sent, as a key press delivers them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertTab(TabWidget tabs, int i, String name, int icon, int colour) {
        TextView tv = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_name);
        ImageView iv = (ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_image);
        assertEquals(name, tv.getText().toString());
        // The expected colour is read from the resources, so it is compared as the resolved
        // integer.
        assertEquals(tv.getResources().getColor(colour), tv.getCurrentTextColor());
        // The shadow records which resource id the tab's drawable was created from.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }
}
