package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-20 and 27: log in, register, the mine page, pet info and settings, through the app's screens. */
public class AccountJobsTest extends ServerTestBase {

    // ---- job 16: NewLoginActivity, both tabs, then ChooseInfoActivity

    @Test
    public void passwordLoginFromTheMineTabLeadsHome() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        Activity choose = start(ChooseInfoActivity.class, startedBy(login));
        assertTrue(login.isFinishing());
        assertEquals(USER, GlobalVal.getUserid(login));
        assertEquals(USER, new IOUtil(login).getUser());
        assertEquals(MainActivity.class.getName(), click(choose, R.id.go_home).getComponent().getClassName());
    }

    @Test
    public void smsLoginRegistersANewPhoneAndLeadsToPetInfo() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        login.findViewById(R.id.phone_tab).performClick();
        idle();
        type(login, R.id.user_name_et, "13912345678");
        Button getCode = login.findViewById(R.id.get_auth_code);
        getCode.performClick();
        idle();
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("剩余(60|59)秒"));
        waitForToast("验证码已发送");
        type(login, R.id.authcode_et, smsCode("13912345678"));
        login.findViewById(R.id.btn_submit).performClick();
        Activity choose = start(ChooseInfoActivity.class, startedBy(login));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(32, new IOUtil(login).getUser().length());
        Intent info = click(choose, R.id.fill_info);
        assertEquals(PetInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("mine", info.getStringExtra("type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("点击获取", getCode.getText().toString());
    }

    // ---- job 17: LoginActivity, started by its intent

    @Test
    public void olderLoginScreenLogsInAndKeepsTheUser() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        Activity choose = start(ChooseInfoActivity.class, startedBy(login));
        assertTrue(login.isFinishing());
        assertEquals(USER, new IOUtil(choose).getUser());
        assertEquals(USER, GlobalVal.getUserid(choose));
    }

    // ---- job 18: RegisterActivity, register and reset

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        Activity reg = start(RegisterActivity.class, click(login, R.id.register));
        type(reg, R.id.user_name_et, "13711112222");
        Button getCode = reg.findViewById(R.id.get_auth_code);
        getCode.performClick();
        idle();
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("(60|59)秒后重新获取"));
        waitForToast("验证码已发送");
        type(reg, R.id.auth_code_et, smsCode("13711112222"));
        type(reg, R.id.password_et, "secret");
        reg.findViewById(R.id.btn_submit).performClick();
        start(ChooseInfoActivity.class, startedBy(reg));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        String userid = new IOUtil(reg).getUser();
        assertTrue(new BookService().saveLogin("13711112222", "secret").contains("\"userid\":\"" + userid + "\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("点击获取验证码", getCode.getText().toString());
    }

    @Test
    public void resetThePasswordFromTheLoginScreen() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        Activity reg = start(RegisterActivity.class, click(login, R.id.forget_password));
        assertEquals("找回密码", reg.getTitle().toString());
        assertEquals("完成", ((Button) reg.findViewById(R.id.btn_submit)).getText().toString());
        type(reg, R.id.user_name_et, "13800000000");
        reg.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送");
        type(reg, R.id.auth_code_et, smsCode("13800000000"));
        type(reg, R.id.password_et, "654321");
        reg.findViewById(R.id.btn_submit).performClick();
        waitFor(reg::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new BookService().saveLogin("13800000000", "654321").contains(USER));
    }

    // ---- what the account jobs rest on

    @Test
    public void aWrongPasswordOrCodeIsRefusedWithItsMessage() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "000000");
        login.findViewById(R.id.btn_submit).performClick();
        waitForToast("登录失败");

        login.findViewById(R.id.phone_tab).performClick();
        idle();
        type(login, R.id.user_name_et, "13800000000");
        login.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送");
        type(login, R.id.authcode_et, wrong(smsCode("13800000000")));
        login.findViewById(R.id.btn_submit).performClick();
        waitForToast("登录失败");
        assertNull(shadowOf(login).getNextStartedActivity());

        Activity reg = start(RegisterActivity.class, click(login, R.id.register));
        type(reg, R.id.user_name_et, "13711113333");
        reg.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送");
        type(reg, R.id.auth_code_et, wrong(smsCode("13711113333")));
        type(reg, R.id.password_et, "secret");
        reg.findViewById(R.id.btn_submit).performClick();
        waitForToast("验证码错误");
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void aPhoneNotOf11DigitsIsRefusedBeforeAnyRequest() throws Exception {
        server.stop(); // any request now fails, and would show its failure instead
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        type(login, R.id.user_name_et, "1380000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.phone_tab).performClick();
        idle();
        type(login, R.id.user_name_et, "138000000001");
        login.findViewById(R.id.get_auth_code).performClick();
        assertEquals("请输入11位正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.get_auth_code).isEnabled());

        Activity reg = start(RegisterActivity.class, click(login, R.id.register));
        type(reg, R.id.user_name_et, "1371111");
        reg.findViewById(R.id.get_auth_code).performClick();
        assertEquals("请输入11位正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.get_auth_code).isEnabled());
        Thread.sleep(300); // a request sent would by now have shown its failure
        idle();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    // ---- helpers

    /** MainActivity as launched, switched to its 我的 tab; returns the MineActivity it shows. */
    private Activity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Clicks the view and returns the activity it started (a tab's child starts through its group). */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a.getParent() != null ? a.getParent() : a).getNextStartedActivity();
    }

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent startedBy(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
