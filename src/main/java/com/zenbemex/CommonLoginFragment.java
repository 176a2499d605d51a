package com.zenbemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CommonLoginFragment.OnCommonFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CommonLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CommonLoginFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText user_name_et;
    private EditText password_et;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private Button forget_password;
    private Context mContext;
    private Button btn_submit;

    private BookService bs = new BookService();

    private String phone;
    private String password;

    private OnCommonFragmentInteractionListener mListener;

    public CommonLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommonLoginFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static CommonLoginFragment newInstance(String param1, String param2) {
        CommonLoginFragment fragment = new CommonLoginFragment();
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
        View rootView= inflater.inflate(R.layout.fragment_common_login, container, false);
        mContext = getActivity();

        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);

        user_name_et = (EditText) rootView.findViewById(R.id.user_name_et);
        password_et = (EditText) rootView.findViewById(R.id.password_et);
        forget_password = (Button) rootView.findViewById(R.id.forget_password);

        // This button's id is not R.id.register, so ClickRegister opens RegisterActivity with the
        // second title.
        forget_password.setOnClickListener(new ClickRegister());
        btn_submit.setOnClickListener(new ClickSubmit());

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCommonFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails here with a
            // ClassCastException.
            mListener = (OnCommonFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        // onButtonPressed checks for this null.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCommonFragmentInteractionListener {
        // TODO: Update argument type and name
        void onCommonFragmentInteraction(Uri uri);
    }

    protected class ClickRegister implements View.OnClickListener{
        @Override
        public void onClick(View v){
            Intent intent = new Intent(CommonLoginFragment.this.mContext, RegisterActivity.class);
            if(v.getId() == R.id.register){
                intent.putExtra("title", "注册用户");
            }else{
                intent.putExtra("title","找回密码");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            // Finishing the host activity keeps Back from returning to this login screen.
            getActivity().finish();
        }
    }

    protected class ClickSubmit implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Only the length of the user name is checked: exactly 11 characters, matching the
            // phone-number prompt. The password must merely be non-empty.
            if(user_name_et.getText().length() != 11){
                Toast.makeText(CommonLoginFragment.this.mContext,"请输入11位手机号", Toast.LENGTH_SHORT).show();
            }else if(password_et.getText().length() == 0){
                Toast.makeText(CommonLoginFragment.this.mContext,"请输入密码",Toast.LENGTH_SHORT).show();
            }else{
                // The task reads phone and password from these fields rather than taking parameters,
                // so they must be set before execute().
                phone = user_name_et.getText().toString();
                password = password_et.getText().toString();
                new GetSubmitTask().execute();
            }
        }
    }
    private class GetSubmitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... param) {

            String strResult = null;
            try {
                // Any exception leaves strResult null, which onPostExecute reports as a login
                // failure.
                strResult = bs.saveLogin(phone, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            // The form was left (another tab, rotation, Back) while its request ran.
            if (!isAdded()) return;
            if (strResult != null) {

                if (strResult.equals("{\"result\":false,\"message\":\"loing faliure！\"}")) {
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                } else if (strResult.equals("{\"result\":false,\"message\":\"user has logged!\"}")) {
                    Toast.makeText(mContext, "账户已在另一设备登录", Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences sharedPref = mContext.getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString(getString(R.string.phone), phone);
                    // commit() writes synchronously, so the phone number is stored before the next
                    // activity starts.
                    editor.commit();

                    // A response counts as a login failure only if it matches one of the two exact
                    // strings above. Any other non-null text is taken as success and parsed by
                    // position, not as JSON. Splitting on the two characters quote-colon, for
                    // example {"a":null,"b":"<id>"}, gives element [1] "null,"b". Its first four
                    // characters tell whether the first value is null.
                    if (!strResult.split("\":")[1].substring(0,4).equals("null")) {

                        // For a quoted first value, {"a":"x","b":"<id>..."} split on
                        // quote-colon-quote gives ["{"a", "x","b", "<id>..."]. Element [2] must
                        // hold at least 32 characters, and its first 32 become the user id.
                        // Element [1] up to the next quote ("x") is saved as the binding.
                        GlobalVal.setUserid(strResult.split("\":\"")[2].substring(0,32));
                        try {
                            new IOUtil(mContext).saveBinding(strResult.split("\":\"")[1].split("\"")[0]);
                            new IOUtil(mContext).saveUser(GlobalVal.getUserid(mContext));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mContext, ChooseInfoActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {

                        // In the null case, element [2] of the quote-colon split starts with the
                        // value's opening quote. Characters 1 to 32 skip that quote and give the
                        // 32-character id.
                        GlobalVal.setUserid(strResult.split("\":")[2].substring(1,33));
                        try {
                            new IOUtil(mContext).saveBinding("");
                            new IOUtil(mContext).saveUser(GlobalVal.getUserid(mContext));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mContext, ChooseInfoActivity.class);
                        startActivity(intent);
                        getActivity().finish();

                    }
                }
            }else {
                Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();

            }
        }
        protected class ClickRegister implements View.OnClickListener{
            @Override
            public void onClick(View v){
                Intent intent = new Intent(mContext, RegisterActivity.class);
                if(v.getId() == R.id.register){
                    intent.putExtra("title", "注册用户");
                }else{
                    intent.putExtra("title","找回密码");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }
        }
    }
}
