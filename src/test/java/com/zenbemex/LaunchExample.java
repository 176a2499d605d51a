package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbemex.rest.HttpRestClient;
import com.zenbemex.service.BookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in and the app from the manifest's launcher activity under Robolectric, goes through
 * the intro pages as a first-time user does, prints the texts of the first screen and draws it to
 * target/screen.png. Not a test (surefire does not pick it up); run it as the README's "Start" says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        HttpRestClient.basicURL = BookService.basicURL = "http://127.0.0.1:" + server.port();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenbemex");
            Activity intro = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            System.out.println("== " + launcher.getComponent().getShortClassName());
            printTexts(intro.getWindow().getDecorView());
            ViewPager pages = (ViewPager) intro.findViewById(R.id.intro_pager);
            if (pages != null) { // a first launch: swipe to the last intro page and tap its start button
                pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
                settle(200);
                for (int i = 0; i < pages.getChildCount(); i++) {
                    View start = pages.getChildAt(i).findViewById(R.id.intro_start);
                    if (start.getVisibility() == View.VISIBLE) start.performClick();
                }
            }
            Intent next = shadowOf(intro).getNextStartedActivity();
            LocationManager lm = (LocationManager) intro.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Location fix = new Location(LocationManager.NETWORK_PROVIDER); // the device's fix, in 杭州
            fix.setLatitude(30.27);
            fix.setLongitude(120.15);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            settle(4000); // the server's hospitals, banner and icons, and the pictures, which fade in
            View screen = main.getWindow().getDecorView();
            System.out.println("== " + next.getComponent().getShortClassName() + " (tab "
                    + main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + ")");
            printTexts(screen);
            Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("== screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, its clock going on with the wall clock's, while the app's background work comes in. */
    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
