/*
 * Implements a phone-number login form with two buttons: one requests an SMS code and starts a
 * 60-second countdown, and the other submits the number with the code. Each request runs in an
 * AsyncTask that calls BookService off the UI thread. Its onPostExecute then shows a toast or, on
 * a success-shaped response, saves the login and opens ChooseInfoActivity. The click listeners
 * write the shared phone and authCode fields that the tasks read, so they set those fields before
 * starting a task. onAttach requires the host activity to implement
 * OnPhoneFragmentInteractionListener.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.IOUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneLoginFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "PhoneLoginFragment";
    /**
     * Set by ClickSubmit just before GetSubmitTask starts and read by that task's background step.
     */
    private String authCode;
    private String mParam1;
    private String mParam2;

    /**
     * Held only between onAttach and onDetach and null outside that window, which onButtonPressed
     * checks.
     */
    private OnPhoneFragmentInteractionListener mListener;
    private EditText user_name_et, authcode_et;
    private Button btn_submit, btn_get_auth_code;
    /**
     * The host activity, captured in onCreateView; the tasks use it for every toast, preference
     * access and IOUtil.
     */
    private Context mContext;
    private BookService bs = new BookService();
    /**
     * The number typed when either button was last clicked; GetDataTask reads it in the
     * background, while GetSubmitTask copies it when constructed.
     */
    private String phone;

    public PhoneLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PhoneLoginFragment.
     */
    public static PhoneLoginFragment newInstance(String param1, String param2) {
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_phone, container, false);
        mContext = getActivity();
        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        btn_get_auth_code = (Button) rootView.findViewById(R.id.get_auth_code);
        user_name_et = (EditText) rootView.findViewById(R.id.user_name_et);
        authcode_et = (EditText) rootView.findViewById(R.id.authcode_et);
        // The listeners are inner classes, so they read this fragment instance's views and fields
        // directly.
        btn_get_auth_code.setOnClickListener(new ClickGetAuthCode());
        btn_submit.setOnClickListener(new ClickSubmit());
        return rootView;
    }

    /**
     * Forwards the URI to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onPhoneFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes a host that lacks the interface fail at attach time rather than at
            // the first callback, and the rethrown exception names that activity.
            mListener = (OnPhoneFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so this fragment no longer calls or references the activity it was detached
        // from.
        mListener = null;
    }

    /**
     * Returns true only for an 11-digit string matching the pattern: 13812345678 and 15912345678
     * pass, but 15412345678 and 12812345678 fail. Any non-digit fails, and the input is not
     * trimmed, so a trailing space fails too.
     */
    public boolean isMobileNO(String mobiles) {
        // 13x、15x（154 除外）、18x 开头，再跟 8 位数字
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Requests an SMS code for the phone field, passing the fixed second argument unchanged.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String strResult = null;
            try {
                strResult = bs.getAuthCode(phone, "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (strResult == null) {
                Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
            } else {
                // Responses are compared as whole strings, so any change in spacing, key order or
                // wording falls through to the generic failure toast.
                if (strResult.equals("{\"result\":true,\"message\":\"send success\"}")) {
                    //验证码发送成功
                    Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                } else if (strResult.equals("{\"result\":false,\"message\":\"phone has been registered!\"}")) {
                    Toast.makeText(mContext, "该手机号已注册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected class ClickGetAuthCode implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Input that is not 11 characters or fails the pattern only shows a toast; no request
            // is sent and no countdown starts.
            if (user_name_et.getText().length() != 11 || !isMobileNO(user_name_et.getText().toString())) {
                phone = user_name_et.getText().toString();
                Toast.makeText(mContext, "请输入11位正确手机号", Toast.LENGTH_SHORT).show();
            } else {
                phone = user_name_et.getText().toString();
                // Counts down 60 seconds in one-second ticks, and the label shows whole seconds
                // left (59999 ms gives 59). onFinish restores the label and re-enables the button.
                CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btn_get_auth_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
                    }

                    @Override
                    public void onFinish() {
                        btn_get_auth_code.setText("点击获取");
                        btn_get_auth_code.setEnabled(true);
                    }
                };
                countDownTimer.start();
                new GetDataTask().execute();
                // The button stays disabled until the timer's onFinish however the request ends,
                // so no second code can be requested within those 60 seconds.
                btn_get_auth_code.setEnabled(false);
            }
        }
    }

    //提交登录注册请求
    private class GetSubmitTask extends AsyncTask<Void, Void, String> {
        // The number submitted, which a code requested meanwhile for another number does not change.
        private final String phone = PhoneLoginFragment.this.phone;

        @Override
        protected String doInBackground(Void... params) {
            String strResult = null;
            try {
                // Sends the number captured at construction together with the authCode field,
                // which ClickSubmit set just before execute.
                strResult = bs.saveLoginSmS(phone, authCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            // The form was left (another tab, rotation, Back) while its request ran.
            if (!isAdded()) return;
            if (strResult == null) {
                Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
            } else {

                // The two exact failure messages get their own toasts, and any other text
                // containing a false result is caught by contains. The exact matches must
                // therefore be tested first.
                if (strResult.equals("{\"result\":false,\"message\":\"loing faliure！\"}")) {
                    //登录失败！
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                } else if (strResult.equals("{\"result\":false,\"message\":\"user has logged!\"}")) {
                    //user has logged!
                    Toast.makeText(mContext, "账户已在另一设备登录", Toast.LENGTH_SHORT).show();
                } else if (strResult.contains("{\"result\":false")) {
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                } else {
                    // From here the response counts as success, and the number is committed to
                    // preferences under the R.string.phone key before any parsing. It stays saved
                    // even when the last branch reports failure.
                    SharedPreferences sharedPref = mContext.getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(getString(R.string.phone), phone);
                    // The branch depends on the four characters after the first quote-colon.
                    // Anything other than null, with a userid key present, takes the first branch;
                    // literal null with userid takes the second; otherwise the third test applies.
                    editor.commit();
                    //保存该登录用户信息
                    if (!strResult.split("\":")[1].substring(0, 4).equals("null") && strResult.contains("userid")) {
                        //登录成功，data 不为 null，含 userid
                        GlobalVal.setUserid(strResult.split("\":\"")[2].substring(0, 32));
                        // The user id set above is the first 32 characters of the third piece when
                        // the response is split on quote-colon-quote. The binding saved next is
                        // the second piece up to its first quote. For {"k":"B1","u":"<32 chars>"}
                        // these give the 32 characters and B1.
                        try {
                            IOUtil ioUtil = new IOUtil(mContext);
                            ioUtil.saveBinding(strResult.split("\":\"")[1].split("\"")[0]);
                            IOUtil ioUtil1 = new IOUtil(mContext);
                            ioUtil1.saveUser(GlobalVal.getUserid(mContext));
                            Log.d(TAG, "onPostExecute " + strResult.split("\":\"")[1].split("\"")[0]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Navigation goes ahead even when saving failed, since an IOException is
                        // only printed.
                        Intent intent = new Intent(mContext, ChooseInfoActivity.class);
                        startActivity(intent);
                        // Finishing the host activity takes the login screen off the back stack,
                        // so Back from ChooseInfoActivity does not return here.
                        getActivity().finish();
                    } else if (strResult.contains("userid")) {
                        //data 为 null，未绑定
                        GlobalVal.setUserid(strResult.split("\":")[2].substring(1, 33));
                        // The user id above comes from the third piece of a split on quote-colon:
                        // its first character, an opening quote, is skipped and the next 32 are
                        // kept. There is no binding in this case, so an empty one is stored.
                        Log.i("XXX", strResult);
                        try {
                            IOUtil ioUtil = new IOUtil(mContext);
                            ioUtil.saveBinding("");
                            IOUtil ioUtil1 = new IOUtil(mContext);
                            ioUtil1.saveUser(GlobalVal.getUserid(mContext));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mContext, ChooseInfoActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (strResult.split("\":\"")[0].equals("{\"result\":true,\"message")) {
                        //首次登录，自动注册
                        Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                        // Reached only when the text before the first quote-colon-quote is exactly
                        // {"result":true,"message. The user id is then the first 32 characters of
                        // the message value.
                        GlobalVal.setUserid(strResult.split("\":\"")[1].substring(0, 32));
                        try {
                            IOUtil ioUtil = new IOUtil(mContext);
                            ioUtil.saveBinding("");
                            IOUtil ioUtil1 = new IOUtil(mContext);
                            ioUtil1.saveUser(GlobalVal.getUserid(mContext));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mContext, ChooseInfoActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    protected class ClickSubmit implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the length is checked here, not the pattern used for code requests. The fields
            // are copied before the task is built, so the task captures this number.
            if (user_name_et.getText().length() != 11) {
                Toast.makeText(mContext, "请输入11位手机号", Toast.LENGTH_SHORT).show();
            } else if (authcode_et.getText().length() == 0) {
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                phone = user_name_et.getText().toString();
                authCode = authcode_et.getText().toString();
                new GetSubmitTask().execute();
            }

        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnPhoneFragmentInteractionListener {
        void onPhoneFragmentInteraction(Uri uri);
    }

}
