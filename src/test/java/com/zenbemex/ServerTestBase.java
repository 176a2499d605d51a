package com.zenbemex;

import android.os.AsyncTask;
import android.os.Looper;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.rest.HttpRestClient;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StubServer server;
    private PrintStream out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** The seed user of the stand-in: phone 13800000000, password 123456. */
    protected static final String USER = "5f2b8c1e9a7d4e3b8c6a1f0e2d4b7a91";

    @Before
    public void startServer() throws Exception {
        // the app's process-wide values start anew with each test, as after a restart
        GlobalVal.setUserid("");
        GlobalVal.setPhone("");
        GlobalVal.setPwd("");
        GlobalVal.setLat(0.0);
        GlobalVal.setLng(0.0);
        GlobalVal.setService("0");
        out = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        server = StubServer.start(0);
        HttpRestClient.basicURL = BookService.basicURL = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setOut(out);
        System.out.print(log);
    }

    /** Logged in as the seed user, kept where the login screens keep it. */
    protected static void loginAsSeedUser() throws Exception {
        new IOUtil(RuntimeEnvironment.getApplication()).saveUser(USER);
        GlobalVal.setUserid(USER);
        GlobalVal.setPhone("13800000000");
    }

    /** Runs the main looper until the condition holds (AsyncTasks post their results there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** Waits until the AsyncTasks queued so far (they run one after another) have run and their results reached the screen. */
    protected static void tasksDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action and the requests it starts with the network down, once those started before have run. */
    protected static void offline(Runnable action) throws Exception {
        tasksDone();
        String up = BookService.basicURL;
        HttpRestClient.basicURL = BookService.basicURL = "http://127.0.0.1:1";
        action.run();
        tasksDone();
        HttpRestClient.basicURL = BookService.basicURL = up;
    }

    /** The last SMS code the stand-in "sent" to the phone, read from its log as the user reads the SMS. */
    protected String smsCode(String phone) throws Exception {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(log.toString("UTF-8"));
        String code = null;
        while (m.find()) code = m.group(1);
        if (code == null) fail("no code sent to " + phone);
        return code;
    }
}
