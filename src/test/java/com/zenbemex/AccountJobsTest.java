/*
 * Drives the app's real activities under Robolectric against the server inherited from
 * ServerTestBase: each test builds the screens a user would pass through, clicks and types into
 * their views, and checks the intents started, the toasts, the stored user and what the server
 * afterwards accepts. Server replies come in asynchronously, so tests poll with waitFor and drain
 * the main looper; started activities are taken one by one from the shadow's queue and built with
 * start, and results go back through returnResult. Timers are advanced explicitly with idleFor.
 */
package com.zenbemex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;
import com.zenbemex.util.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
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
        // Logged out, the mine page's info row opens the login screen; start checks the intent's
        // target class before building it.
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        // startedBy waits for the login reply to launch the next screen.
        Activity choose = start(ChooseInfoActivity.class, startedBy(login));
        // The login screen finishes itself once it hands off.
        assertTrue(login.isFinishing());
        assertEquals(USER, GlobalVal.getUserid(login));
        // The user id is kept both in GlobalVal and in IOUtil's storage.
        assertEquals(USER, new IOUtil(login).getUser());
        assertEquals(MainActivity.class.getName(), click(choose, R.id.go_home).getComponent().getClassName());
    }

    @Test
    public void smsLoginRegistersANewPhoneAndLeadsToPetInfo() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        login.findViewById(R.id.phone_tab).performClick();
        // Runs the tab switch queued on the main looper before the form is filled.
        idle();
        type(login, R.id.user_name_et, "13912345678");
        Button getCode = login.findViewById(R.id.get_auth_code);
        getCode.performClick();
        idle();
        assertFalse(getCode.isEnabled());
        // One tick may already have run, so 60 or 59 is accepted.
        assertTrue(getCode.getText().toString().matches("剩余(60|59)秒"));
        waitForToast("验证码已发送");
        // smsCode gives the code the server issued to this phone.
        type(login, R.id.authcode_et, smsCode("13912345678"));
        login.findViewById(R.id.btn_submit).performClick();
        Activity choose = start(ChooseInfoActivity.class, startedBy(login));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A new user gets a 32-character id.
        assertEquals(32, new IOUtil(login).getUser().length());
        // fill_info opens pet info in its mine mode.
        Intent info = click(choose, R.id.fill_info);
        assertEquals(PetInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("mine", info.getStringExtra("type"));
        // The countdown only ends when the looper's clock is moved past its 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("点击获取", getCode.getText().toString());
    }

    @Test
    public void aTabLeftWhileItsLoginRunsLeavesTheScreenStanding() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        // switchTab finishes the fragment change at once, so the new form is in place before the
        // first login's reply arrives.
        switchTab(login, R.id.phone_tab);
        type(login, R.id.user_name_et, "13800000000");
        login.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送");                       // the password login's reply came before it
        type(login, R.id.authcode_et, smsCode("13800000000"));
        login.findViewById(R.id.btn_submit).performClick();
        switchTab(login, R.id.common_tab);
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        start(ChooseInfoActivity.class, startedBy(login));   // this login's reply comes after the SMS one
        // The screen outlived the replies for the tabs it left, and the last password login set
        // the stored user.
        assertEquals(USER, GlobalVal.getUserid(login));
    }

    // ---- job 17: LoginActivity, started by its intent

    @Test
    public void olderLoginScreenLogsInAndKeepsTheUser() throws Exception {
        // Built directly from its own intent rather than through the mine tab.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        Activity choose = start(ChooseInfoActivity.class, startedBy(login));
        assertTrue(login.isFinishing());
        // Read through the new screen's context, the same stored user is found.
        assertEquals(USER, new IOUtil(choose).getUser());
        assertEquals(USER, GlobalVal.getUserid(choose));
    }

    // ---- job 18: RegisterActivity, register and reset

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        Activity reg = start(RegisterActivity.class, click(login, R.id.register));
        // The protocol row opens the agreement; click takes that intent off the queue, so later
        // checks see only newer starts.
        assertEquals(UserProtocolActivity.class.getName(), click(reg, R.id.user_protocol_layout).getComponent().getClassName());
        type(reg, R.id.user_name_et, "13711112222");
        Button getCode = reg.findViewById(R.id.get_auth_code);
        getCode.performClick();
        idle();
        assertFalse(getCode.isEnabled());
        // The register screen shows TimeButton's own default countdown text, unlike the login tab.
        assertTrue(getCode.getText().toString().matches("(60|59)秒后重新获取"));
        waitForToast("验证码已发送");
        type(reg, R.id.auth_code_et, smsCode("13711112222"));
        type(reg, R.id.password_et, "secret");
        reg.findViewById(R.id.btn_submit).performClick();
        start(ChooseInfoActivity.class, startedBy(reg));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        String userid = new IOUtil(reg).getUser();
        // Logging in directly through BookService proves the server stored this password for the
        // new user id.
        assertTrue(new BookService().saveLogin("13711112222", "secret").contains("\"userid\":\"" + userid + "\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        // TimeButton's default text before a countdown.
        assertEquals("点击获取验证码", getCode.getText().toString());
    }

    @Test
    public void resetThePasswordFromTheLoginScreen() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        Activity reg = start(RegisterActivity.class, click(login, R.id.forget_password));
        // The same RegisterActivity, opened from forget_password, becomes the reset form.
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
        // The seed user's id comes back for the new password.
        assertTrue(new BookService().saveLogin("13800000000", "654321").contains(USER));
    }

    // ---- job 19: the mine page

    @Test
    public void minePageShowsThePetAndItsRowsOpenTheirScreens() throws Exception {
        loginAsSeedUser();
        Activity mine = mineTab();
        ImageView head = mine.findViewById(R.id.head_img);
        waitFor(() -> text(mine, R.id.name).equals("豆豆") && width(head) == 64); // the server's picture
        assertEquals("金毛", text(mine, R.id.type));
        // getCreatedFromResId tells which drawable resource the gender icon was made from.
        assertEquals(R.drawable.male, shadowOf(((ImageView) mine.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
        // The prompt row is hidden once a user is logged in.
        assertEquals(View.GONE, mine.findViewById(R.id.click_to_on).getVisibility());
        Class<?>[] screens = {MyBookActivity.class, WaitToCommentActivity.class, RecentBrowseActivity.class,
                MyWalletActivity.class, InviteFriendsActivity.class, SettingsActivity.class, PetInfoActivity.class};
        // ROWS and screens pair by index; the discount row opens InviteFriendsActivity.
        for (int i = 0; i < ROWS.length; i++)
            assertEquals(screens[i].getName(), click(mine, ROWS[i]).getComponent().getClassName());
    }

    @Test
    public void loggedOutEveryMineRowOpensLogin() throws Exception {
        Activity mine = mineTab();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.click_to_on).getVisibility());
        // INVISIBLE rather than GONE, so the name keeps its space in the layout.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.name).getVisibility());
        // Without loginAsSeedUser every row, even settings, sends the user to login.
        for (int row : ROWS)
            assertEquals(NewLoginActivity.class.getName(), click(mine, row).getComponent().getClassName());
    }

    // ---- job 20: pet info

    @Test
    public void petInfoIsEditedSavedAndShownAgain() throws Exception {
        loginAsSeedUser();
        Activity mine = mineTab();
        Activity pet = start(PetInfoActivity.class, click(mine, R.id.info_layout));
        waitFor(() -> text(pet, R.id.name_tv).equals("豆豆"));
        // petText joins species, breed, sex and birthday with single spaces.
        assertEquals("汪星人 金毛 公 2016-05-20", petText(pet));

        // Each InfoModifyActivity edits one field and returns it through save.
        InfoModifyActivity name = start(InfoModifyActivity.class, click(pet, R.id.name_layout));
        type(name, R.id.edit_view, "咪咪");
        // returnResult hands the edited name back to the pet screen as its activity result.
        returnResult(pet, name, R.id.save);
        InfoModifyActivity species = start(InfoModifyActivity.class, click(pet, R.id.species_layout));
        // radio2 picks the second choice, here the cat species.
        species.findViewById(R.id.radio2_layout).performClick();
        returnResult(pet, species, R.id.save);
        assertEquals("喵星人  公 2016-05-20", petText(pet)); // the dog's breed went with the species
        BreedActivity breed = start(BreedActivity.class, click(pet, R.id.breed_layout));
        GridView grid = breed.findViewById(R.id.images);
        // The breed grid gets its adapter only after the server replies.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getCount());
        // A GridView makes child views only in layout, so it is measured and laid out by hand at
        // 720 × 2000.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        assertEquals("英国短毛猫 美国短毛猫 布偶猫 中华田园猫", gridTexts(grid));
        // Position 2 is the third breed listed above.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        returnResult(pet, breed, R.id.save);
        InfoModifyActivity sex = start(InfoModifyActivity.class, click(pet, R.id.sex_layout));
        // For sex, the second choice gives the female value shown below.
        sex.findViewById(R.id.radio2_layout).performClick();
        returnResult(pet, sex, R.id.save);
        pet.findViewById(R.id.birthday_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and shows as 2019-03-09.
        date.updateDate(2019, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("咪咪", text(pet, R.id.name_tv));
        assertEquals("喵星人 布偶猫 母 2019-03-09", petText(pet));

        // The photo row asks the system to pick an image.
        Intent pick = click(pet, R.id.head_layout);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content URI is served from buou.png in the server's upload folder, so the screen can
        // read the picked photo.
        shadowOf(pet.getContentResolver()).registerInputStream(photo,
                new FileInputStream("stubs/server/upload/animal/buou.png"));
        shadowOf(pet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Saving sends the edits and the picked picture to the server.
        pet.findViewById(R.id.save).performClick();
        waitFor(pet::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        mainController.pause().resume(); // back on the mine page
        waitFor(() -> text(mine, R.id.name).equals("咪咪"));
        assertEquals("布偶猫", text(mine, R.id.type));
        assertEquals(R.drawable.female, shadowOf(((ImageView) mine.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
        Activity again = start(PetInfoActivity.class, click(mine, R.id.info_layout));
        waitFor(() -> text(again, R.id.name_tv).equals("咪咪"));
        assertEquals("喵星人 布偶猫 母 2019-03-09", petText(again));
        // On the server the picture path changed from the seed picture to a new upload under
        // /user/.
        String mainpic = new BookService().getUser(USER).getMainpic();
        assertTrue(mainpic, mainpic.startsWith("/user/") && !mainpic.equals("/user/doudou.png"));
    }

    // ---- job 27: settings

    @Test
    public void clearingTheCacheEmptiesTheImageCache() throws Exception {
        loginAsSeedUser();
        Activity mine = mineTab();
        // The head picture must have loaded before the cache is inspected.
        waitFor(() -> width(mine.findViewById(R.id.head_img)) == 64);
        Field dir = ImageLoader.class.getDeclaredField("cacheDir");
        dir.setAccessible(true);
        // getInstance with true also sets the shared loader's file-cache flag for its later loads;
        // reflection reads its private cacheDir.
        File images = (File) dir.get(ImageLoader.getInstance(mine, true));
        // At least one picture was written to the file cache.
        assertTrue(images.list().length > 0);
        Activity settings = start(SettingsActivity.class, click(mine, R.id.settings_layout));
        // The cleanup row asks for confirmation in a dialog screen first.
        Activity confirm = start(ConfirmDialogActivity.class, click(settings, R.id.clean_cache_layout));
        assertEquals("清除缓存", ((Button) confirm.findViewById(R.id.confirm)).getText().toString());
        // Confirming hands the result to settings; both the toast and the empty folder follow from
        // that.
        returnResult(settings, confirm, R.id.confirm);
        assertEquals("完成清除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, images.list().length);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        Activity settings = settings();
        Activity change = start(ChangeCodeActivity.class, click(settings, R.id.change_code_layout));
        type(change, R.id.new_code, "abc123");
        type(change, R.id.confirm_code, "abc123");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server now accepts the new password for the seed phone.
        assertTrue(new BookService().saveLogin("13800000000", "abc123").contains(USER));
    }

    @Test
    public void aboutUsShowsTheAgreementAndCallsTheServicePhone() throws Exception {
        Activity about = start(AboutUsActivity.class, click(settings(), R.id.about_us_layout));
        Activity agreement = start(UserProtocolActivity.class, click(about, R.id.user_protocol_layout));
        // shows searches the whole content tree for a text view holding the heading.
        assertTrue(shows(agreement.findViewById(android.R.id.content), "一、服务内容"));
        Activity dialog = start(ConfirmDialogActivity.class, click(about, R.id.service_phone_layout));
        assertEquals("400-000-0000", ((Button) dialog.findViewById(R.id.confirm)).getText().toString());
        Intent call = click(dialog, R.id.confirm);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialog's confirm button places the call with a tel: URI.
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Activity suggestion = start(SuggestionActivity.class, click(settings(), R.id.suggestion_layout));
        type(suggestion, R.id.edit_view, "价格&服务都很满意"); // an "&" goes whole
        suggestion.findViewById(R.id.submit).performClick();
        // Finishing and the thanks toast together mark the feedback as sent.
        waitFor(suggestion::isFinishing);
        assertEquals("提交成功，谢谢你的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.version_update_layout).performClick();
        // The server's newer version makes settings open the update screen.
        Activity update = start(AppUpdateActivity.class, startedBy(settings));
        // The update text puts the version number on its own line before the notes.
        assertEquals("1.1\n1.1版本：新增挂件定位，优化预约流程。", text(update, R.id.update_content));
        File apk = new File(Environment.getExternalStorageDirectory(), "zenbemex.apk");
        // Mounted external storage is where the apk is downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signedAsThisApp(update, apk); // the device reads the file as this app's signed package
        // Confirming starts the download and closes the update screen at once.
        update.findViewById(R.id.confirm).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
        // The install intent opens the downloaded file as an Android package.
        Intent install = startedBy(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file on disk is byte for byte the apk the server offers.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/upload/app/zenbemex-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void logOutReturnsToLoginWithTheUserCleared() throws Exception {
        Activity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_submit).getVisibility());
        settings.findViewById(R.id.btn_submit).performClick();
        Intent login = startedBy(settings);
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly these two, clearing the task before login.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(settings.isFinishing());
        assertEquals("", GlobalVal.getUserid(settings));
        // Both stores hold the empty string, not null, after logging out.
        assertEquals("", new IOUtil(settings).getUser());
    }

    // ---- what the account jobs rest on

    @Test
    public void aWrongPasswordOrCodeIsRefusedWithItsMessage() throws Exception {
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        type(login, R.id.user_name_et, "13800000000");
        type(login, R.id.password_et, "000000");
        login.findViewById(R.id.btn_submit).performClick();
        // The seed phone with a wrong password is refused.
        waitForToast("登录失败");

        login.findViewById(R.id.phone_tab).performClick();
        idle();
        type(login, R.id.user_name_et, "13800000000");
        login.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送");
        // wrong gives a code that differs from the issued one: 111111 if the issued code is
        // 000000, else 000000.
        type(login, R.id.authcode_et, wrong(smsCode("13800000000")));
        login.findViewById(R.id.btn_submit).performClick();
        waitForToast("登录失败");
        // Neither refusal started a screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        Activity reg = start(RegisterActivity.class, click(login, R.id.register));
        // The protocol intent is taken first, so the check after the wrong code sees only starts
        // that came later.
        assertEquals(UserProtocolActivity.class.getName(), click(reg, R.id.user_protocol_layout).getComponent().getClassName());
        type(reg, R.id.user_name_et, "13711113333");
        reg.findViewById(R.id.get_auth_code).performClick();
        waitForToast("验证码已发送");
        type(reg, R.id.auth_code_et, wrong(smsCode("13711113333")));
        type(reg, R.id.password_et, "secret");
        reg.findViewById(R.id.btn_submit).performClick();
        // Registration reports a wrong code with its own message rather than a login failure.
        waitForToast("验证码错误");
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void aPhoneNotOf11DigitsIsRefusedBeforeAnyRequest() throws Exception {
        server.stop(); // any request now fails, and would show its failure instead
        Activity login = start(NewLoginActivity.class, click(mineTab(), R.id.info_layout));
        // Ten digits, one short.
        type(login, R.id.user_name_et, "1380000000");
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.btn_submit).performClick();
        // The refusal shows at once, before any looper run.
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.phone_tab).performClick();
        idle();
        // Twelve digits, one too many.
        type(login, R.id.user_name_et, "138000000001");
        login.findViewById(R.id.get_auth_code).performClick();
        assertEquals("请输入11位正确手机号", ShadowToast.getTextOfLatestToast());
        // No countdown starts for a refused number.
        assertTrue(login.findViewById(R.id.get_auth_code).isEnabled());

        Activity reg = start(RegisterActivity.class, click(login, R.id.register));
        assertEquals(UserProtocolActivity.class.getName(), click(reg, R.id.user_protocol_layout).getComponent().getClassName());
        // Seven digits.
        type(reg, R.id.user_name_et, "1371111");
        reg.findViewById(R.id.get_auth_code).performClick();
        assertEquals("请输入11位正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.get_auth_code).isEnabled());
        Thread.sleep(300); // a request sent would by now have shown its failure
        idle();
        // Exactly the three refusals were shown; a request would have added a failure toast.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    // ---- helpers

    private static final int[] ROWS = {R.id.my_book_layout, R.id.wait_to_comment_layout, R.id.recent_browse_layout,
            R.id.my_wallet_layout, R.id.my_discount_layout, R.id.settings_layout, R.id.info_layout};
    /**
     * Kept so a test can pause and resume the main screen later.
     */
    private ActivityController<MainActivity> mainController;

    /** MainActivity as launched, switched to its 我的 tab; returns the MineActivity it shows. */
    private Activity mineTab() {
        // setup takes MainActivity through create, start and resume; the tab at index 2 is the
        // mine tab.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        idle();
        // The tab's content is a child activity of the local activity manager.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The seed user logged in as the login screens leave it (user kept, phone in the preferences), in settings. */
    private Activity settings() throws Exception {
        loginAsSeedUser();
        Activity mine = mineTab();
        // Stores the seed phone under the key the app reads from its preference file.
        mine.getSharedPreferences(mine.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(mine.getString(R.string.phone), "13800000000").commit();
        return start(SettingsActivity.class, click(mine, R.id.settings_layout));
    }

    /** Whether a text view in the tree holds the text. */
    private static boolean shows(View v, String text) {
        // A text view matches by substring; groups are searched depth first and stop at the first
        // match.
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void signedAsThisApp(Activity a, File apk) {
        // Gives the installed package a signature and registers the apk path with an archive
        // carrying the same signatures.
        PackageInfo installed = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        installed.signatures = new Signature[] {new Signature("0a1b2c3d")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = a.getPackageName();
        archive.signatures = installed.signatures;
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
    }

    /** Taps a tab of the login screen; its form goes before any reply of the one left comes in. */
    private static void switchTab(Activity login, int tab) {
        // executePendingTransactions applies the tab's fragment change now rather than on a later
        // looper pass.
        login.findViewById(tab).performClick();
        ((FragmentActivity) login).getSupportFragmentManager().executePendingTransactions();
    }

    /** Clicks the view and returns the activity it started (a tab's child starts through its group). */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // Child activities of a tab start through their parent, so the parent's queue is read;
        // getNextStartedActivity removes the intent it returns.
        return shadowOf(a.getParent() != null ? a.getParent() : a).getNextStartedActivity();
    }

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent startedBy(Activity a) throws Exception {
        // peek leaves the intent queued, so the wait ends first and the next line then takes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        // Building with the intent gives the screen its extras.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Clicks the button that finishes the started screen and hands its result to the caller. */
    private static void returnResult(Activity caller, Activity started, int button) {
        started.findViewById(button).performClick();
        assertTrue(started.isFinishing());
        // The started screen's own intent tells receiveResult which request the result answers.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int width(ImageView v) {
        // The bitmap's width, not the view's, tells which picture is shown.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    private static String petText(Activity pet) {
        return text(pet, R.id.species_tv) + " " + text(pet, R.id.breed_tv) + " " + text(pet, R.id.sex_tv) + " "
                + text(pet, R.id.birthday_tv);
    }

    private static String gridTexts(GridView grid) {
        StringBuilder b = new StringBuilder();
        // Children in layout order, their labels joined by single spaces.
        for (int i = 0; i < grid.getChildCount(); i++)
            b.append(i > 0 ? " " : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.textview)).getText());
        return b.toString();
    }

    /**
     * Sets text directly; no key events are sent.
     */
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
        // Runs what is queued now without moving the clock; timers need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
