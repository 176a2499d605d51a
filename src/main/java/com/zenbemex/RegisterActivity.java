/*
 * Runs one screen for both signing up with a phone number and resetting a password; the "title"
 * intent extra picks the mode, and every mode check compares it with the recovery title. Text
 * watchers cap the code and phone fields. The code button checks the phone, starts the countdown
 * and runs GetDataTask. The submit button checks phone, six-character code and non-empty password,
 * then runs GetSubmitTask. Both tasks call the shared BookService off the UI thread, then choose a
 * toast by comparing the reply text verbatim; a successful sign-up stores the phone and a user id
 * and opens ChooseInfoActivity.
 */
package com.zenbemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ActivityManage;
import com.zenbemex.util.IOUtil;
import com.zenbemex.util.TimeButton;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    /**
     * One service instance, called only from the tasks' doInBackground methods.
     */
    private BookService bs = new BookService(); // 得到服务类
    /**
     * Read from the intent once and used by onCreate and both tasks; it is dereferenced without a
     * null check, so the caller must supply the extra.
     */
    private String title; // 注册或者找回密码模式
    private EditText auth_code_et, user_name_et, password_et; // 验证码输入框，用户名输入框，密码输入框
    private Button btn_submit, btn_login; // 提交注册按钮，登陆按钮
    private Button back; // 回退按钮
    private TextView title_tv; // 标题控件
    private Context context;
    private TimeButton get_auth_code; // 获取验证码组件
    private LinearLayout user_protocol_layout; // 用户协议布局组件
    private Button radio_select; // 选择框
    /**
     * Starts at 1 and is flipped between 1 and 0 by ClickRadio along with the check box image.
     */
    private int radio_flag = 1; // 选择标志位
    private Button user_protocol_title; // 用户协议标题控件

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Kept for the SharedPreferences and IOUtil calls made later in
        // GetSubmitTask.onPostExecute.
        context = this;
        ActivityManage.getInstance().addActivity(this); // 把当前Activity添加到管理器中方便统一管理

        Intent intent = getIntent(); // 声明一个意图用于得到传递过来的消息
        // Any value other than the recovery title leaves the screen in registration mode.
        title = intent.getStringExtra("title"); // 得到key为 title 的字符串信息

        btn_submit = (Button) findViewById(R.id.btn_submit); // 找到提交注册按钮
        btn_login = (Button) findViewById(R.id.btn_login); // 找到返回登陆按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回按钮

        user_protocol_layout = (LinearLayout) findViewById(R.id.user_protocol_layout);
        user_name_et = (EditText) findViewById(R.id.user_name_et);
        get_auth_code = (TimeButton) findViewById(R.id.get_auth_code);
        auth_code_et = (EditText) findViewById(R.id.auth_code_et);
        password_et = (EditText) findViewById(R.id.password_et);
        // 恢复获取验证码组件的状态
        if (savedInstanceState != null) {
            // The countdown state and its labels and 60000 ms length are restored here only when
            // the activity is recreated with a saved bundle.
            get_auth_code.onCreate(savedInstanceState);
            get_auth_code.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);// 自定义组件显示内容
        }
        // 如果是找回密码，需要修改控件显示内容
        if (title.equals("找回密码")) {
            setTitle(title);
            password_et.setHint("新密码");
            btn_submit.setText("完成");
        }

        // Keeps the code field at six characters. When an edit leaves more than six and the cursor
        // is past the start, the character just before the cursor is deleted; for example a
        // seventh digit typed at the end is removed again.
        auth_code_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp; // 监听前的文本
            private int selectionStart; // 光标开始位置
            private int selectionEnd; // 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Records the text after the change so afterTextChanged can test its length.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 */
                selectionStart = auth_code_et.getSelectionStart();
                selectionEnd = auth_code_et.getSelectionEnd();
                    /* 删除多余输入的字（不会显示出来） */
                if (temp.length() > 6 && selectionEnd > 0) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    auth_code_et.setText(s);
                    auth_code_et.setSelection(tempSelection);
                }

            }
        });
        // Same trimming as the code field, capped at 11 characters, the length isMobileNO
        // requires.
        user_name_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp; // 监听前的文本
            private int selectionStart; // 光标开始位置
            private int selectionEnd; // 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 */
                selectionStart = user_name_et.getSelectionStart();
                selectionEnd = user_name_et.getSelectionEnd();
                    /* 删除多余输入的字（不会显示出来） */
                if (temp.length() > 11) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    user_name_et.setText(s);
                    user_name_et.setSelection(tempSelection);
                }

            }
        });
        // 给控件设置监听事件
        get_auth_code.setOnClickListener(new ClickGetAuthCode());
        btn_submit.setOnClickListener(new ClickSubmit());
        user_protocol_layout.setOnClickListener(new ClickUserProtocol());
    }

    // 点击输入框以外的区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down can hide the keyboard, and the event is still dispatched afterwards,
        // so the tapped view still gets its click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go through the window first and fall back to onTouchEvent when no view
        // consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. For a field at (20,100) sized 300x50, a touch at (50,120) keeps the keyboard,
     * while one at (50,200) hides it. Points exactly on an edge count as outside because the
     * comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /* 销毁时释放获取验证码组件 */
    @Override
    protected void onDestroy() {
        // Releases the countdown before the activity is torn down.
        get_auth_code.onDestroy();
        super.onDestroy();
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // 13、15（第三位不为4）、18开头的11位号码
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        // Accepts exactly 11 digits starting 13x, 18x, or 15 followed by any digit except 4. For
        // example "15012345678" matches and "15412345678" does not. The pattern is compiled again
        // on every call.
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }




    /* 实现返回逻辑 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        // The home arrow enabled in onCreate just closes this screen.
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	/* 注册按钮实现逻辑 */

    /**
     * 提交
     */
    protected class ClickSubmit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks run in order: phone, then code length, then password. The first failure shows
            // its toast and nothing is sent. The regex also requires 11 digits, so both parts of
            // the phone test reject the same short inputs.
            if (user_name_et.getText().length() == 11 && isMobileNO(user_name_et.getText().toString())) {
                if (auth_code_et.getText().length() != 6) {
                    Toast.makeText(RegisterActivity.this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
                } else {
                    if (password_et.getText().length() == 0) {
                        Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new task instance is needed for each submission because an AsyncTask
                        // can execute only once.
                        new GetSubmitTask().execute();
                    }
                }
            } else {
                Toast.makeText(RegisterActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 点击获取验证码
     */
    protected class ClickGetAuthCode implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (user_name_et.getText().length() == 11 && isMobileNO(user_name_et.getText().toString())) {
                // The countdown starts before the request, so the button is locked whatever the
                // reply turns out to be.
                get_auth_code.setStart();
                new GetDataTask().execute();
            } else {
                Toast.makeText(RegisterActivity.this, "请输入11位正确手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 点击进入用户协议
     */
    protected class ClickUserProtocol implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegisterActivity.this, UserProtocolActivity.class);
            // SINGLE_TOP reuses an agreement screen already on top instead of stacking a second
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * 点击是否同意用户协议
     */
    protected class ClickRadio implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the agreement flag and swaps the box image to match.
            if (radio_flag == 1) {
                radio_select.setBackgroundResource(R.drawable.radio_none);
                radio_flag = 0;
            } else {
                radio_select.setBackgroundResource(R.drawable.radio_selected);
                radio_flag = 1;
            }
        }
    }

    /**
     * 点击back实现跳转
     */
    protected class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 得到授权代码
     *
     * @see AsyncTask
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        // 后台操作
        @Override
        protected String doInBackground(Void... params) {
            // Type "1" asks for a sign-up code and "2" for a recovery code. Any exception leaves
            // null, which onPostExecute reports as failure.
            String strResult=null;
            try {
                // 得到注册型验证码
                if (!title.equals("找回密码"))
                    strResult = bs.getAuthCode((user_name_et.getText()).toString(), "1");
                    // 得到找回密码型验证码
                else
                    strResult = bs.getAuthCode((user_name_et.getText()).toString(), "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        // 后台执行完后的操作
        @Override
        protected void onPostExecute(String strResult) {
            if (strResult != null) {
                // The reply is matched as exact text, so a change in spacing, key order or
                // punctuation falls through to the failure toast.
                if (strResult.equals("{\"result\":true,\"message\":\"send success\"}"))
                    Toast.makeText(RegisterActivity.this, "验证码已发送",
                            Toast.LENGTH_SHORT).show();
                else if (strResult
                        .equals("{\"result\":false,\"message\":\"phone has been registered!\"}"))
                    Toast.makeText(RegisterActivity.this, "该手机号已注册",
                            Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(RegisterActivity.this, "获取验证码失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "获取验证码失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 提交注册信息
     *
     * @see AsyncTask
     */
    private class GetSubmitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Registers or changes the password depending on mode, with the three field values
            // read at run time. An exception returns null, which each mode reports as failure.
            String strResult=null;
            try {
                if (!title.equals("找回密码")) {
                    strResult = bs.saveRegister(user_name_et.getText()
                                    .toString(), auth_code_et.getText().toString(),
                            password_et.getText().toString());
                } else {
                    strResult = bs.saveChangePassword(user_name_et
                                    .getText().toString(), auth_code_et.getText()
                            .toString(), password_et.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            // The reply is read differently in each mode, because the two server calls return
            // different messages.
            if (!title.equals("找回密码")) {
                if (strResult != null) {
                    Log.i("RegisterAcitivity", "onPostExecute " + strResult);
                    // Known failure replies are matched verbatim first; only a reply not in this
                    // list is tested for success below.
                    if (strResult
                            .equals("{\"result\":false,\"message\":\"validatefailure\"}"))
                        Toast.makeText(RegisterActivity.this, "注册失败",
                                Toast.LENGTH_SHORT).show();
                    else if (strResult
                            .equals("{\"result\":false,\"message\":\"phone has been registered\"}"))
                        Toast.makeText(RegisterActivity.this, "该手机号已经被注册",
                                Toast.LENGTH_SHORT).show();
                    else if (strResult.equals("{\"result\":false}"))
                        Toast.makeText(RegisterActivity.this, "验证码错误",
                                Toast.LENGTH_SHORT).show();
                    else {
                        // Success means the text before the first `":"` is exactly
                        // `{"result":true,"message`. For `{"result":true,"message":"<id>..."}` the
                        // second piece starts with the id, and its first 32 characters become the
                        // user id, so that value must be at least 32 characters long. A reply that
                        // matches neither this nor the checks above shows nothing.
                        if (strResult.split("\":\"")[0].equals("{\"result\":true,\"message")) {
                            // The phone is saved under the app's preference file so it outlasts
                            // this process; commit writes it synchronously before moving on.
                            SharedPreferences sharedPref = context.getSharedPreferences(
                                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString(getString(R.string.phone), user_name_et.getText().toString());
                            editor.commit();
                            Toast.makeText(RegisterActivity.this, "注册成功",
                                    Toast.LENGTH_SHORT).show();
                            // The global user id, phone and password are set before IOUtil reads
                            // the id back from GlobalVal.
                            GlobalVal.setUserid(strResult.split("\":\"")[1].substring(0, 32));
                            GlobalVal.setPhone(user_name_et.getText().toString());
                            GlobalVal.setPwd(password_et.getText().toString());
                            try {
                                // Clears the stored binding and saves the new user id. An
                                // IOException is only printed, and navigation still goes ahead.
                                new IOUtil(context).saveBinding("");
                                new IOUtil(context).saveUser(GlobalVal.getUserid(RegisterActivity.this));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
							// Finishing after starting the next screen keeps Back from returning
							// to the sign-up form.
							Intent it=new Intent(RegisterActivity.this,ChooseInfoActivity.class);
							startActivity(it);	
							finish();
                        }
                    }

                } else {
                    Toast.makeText(RegisterActivity.this, "注册失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (strResult != null) {
                    // 修改密码成功
                    if (strResult.equals("{\"result\":true,\"message\":\"updateSuccess\"}")) {
                        Toast.makeText(RegisterActivity.this, "修改成功",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // 验证码错误
                    else if (strResult.equals("{\"result\":false}"))
                        Toast.makeText(RegisterActivity.this, "验证码错误",
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(RegisterActivity.this, "修改失败",
                                Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, "修改失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
