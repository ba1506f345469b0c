/*
 * Handles login with an SMS verification code, in two steps. The first button requests a code for
 * a valid phone with the purpose "logreg". The login button then sends the phone, a six-character
 * code and the same "logreg" purpose to yangzhengmaLogin. The agreement checkbox gates only the
 * login, not the code request. A login with serverCode 200 saves the user, stores the token in
 * Oranger and opens MainActivity.
 */
package com.cy.oihp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.cy.oihp.MainActivity;
import com.cy.oihp.Oranger;
import com.cy.oihp.R;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.User;
import com.cy.oihp.data.YanzhengmaData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.net.MyRequest;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.StringUtils;

public class YanzhengmaLoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "YanzhengmaLoginFragment";

    private EditText phoneEdit; //手机号
    private EditText yanzhengmaEdit; //验证码
    private TextView getYanzhengmaBtn; //获取验证码
    private TextView loginBtn;     //登录
    private CheckBox radioBtn;  //单选框

    private MyRequest myRequest;
    private BaseVolley volley;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yanzhengma_login, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myRequest = MyRequest.getInstance();
        volley = BaseVolley.getInstance(getActivity());
        phoneEdit = view.findViewById(R.id.phone_edit);
        yanzhengmaEdit = view.findViewById(R.id.yanzhengma_edit);
        getYanzhengmaBtn = view.findViewById(R.id.get_yanzhengma);
        loginBtn = view.findViewById(R.id.yanzhengma_login_btn);
        radioBtn = view.findViewById(R.id.radio_id);

        getYanzhengmaBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_yanzhengma:
                // The trimmed phone is validated here. The call below trims the same field again,
                // so the value sent matches the one checked.
                String phNum = phoneEdit.getText().toString().trim();
                if (StringUtils.isPhone(phNum)) {
                    volley.getYanzhengma(phoneEdit.getText().toString().trim(), "logreg", new BaseVolley.ResponseListener<YanzhengmaData>() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Logs the HTTP status, or 0 when there was no network response, then
                            // tells the user to try again later.
                            Log.e(TAG, "onErrorResponse: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0) + ":::::" + error.getMessage());
                            Toast.makeText(getActivity(), "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Result<YanzhengmaData> response) {
                            // Every server reply, success or not, ends in a toast with the
                            // server's message. The outcome is not branched on here.
                            Log.e(TAG, "onResponse: " + response.serverCode + "\n" + response.vtype + "\n" + response.msg);
                            Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.yanzhengma_login_btn:
                String yanzhengma = yanzhengmaEdit.getText().toString().trim();
                // As on the password screen, the agreement box is checked before the inputs are
                // validated.
                if (radioBtn.isChecked()) {
                    // Unlike the code request, the phone text is passed untrimmed to both isPhone
                    // and the login call. The code must be exactly six characters after trimming.
                    // For example, " 123456 " passes, while "12345" is rejected with the combined
                    // toast.
                    if (StringUtils.isPhone(phoneEdit.getText().toString()) && StringUtils.isNotEmptyWithTrim(yanzhengma) && yanzhengma.length() == 6) {
                        volley.yangzhengmaLogin(phoneEdit.getText().toString(), yanzhengma, "logreg", new BaseVolley.ResponseListener<User>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failures are only logged. No toast is shown here, so the user
                                // gets no feedback on a network error.
                                Log.e(TAG, "onErrorResponse: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0) + ":::::" + error.getMessage());
                            }

                            @Override
                            public void onResponse(Result<User> result) {
                                Log.e(TAG, "onResponse: " + result.serverCode);
                                // Only serverCode 200 saves the user and token and opens
                                // MainActivity. result.data is read without a null check in this
                                // branch.
                                if (result.serverCode == Result.SUCCESS) {
                                    Preferences.saveUserInfo(result.data.user);
                                    Oranger.getInstance().setToken(result.data.token);
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                }

                            }
                        });
                    } else {
                        // One message covers both a bad phone and a bad code, because the two
                        // checks are combined in one condition.
                        Toast.makeText(getActivity(), "请输入正确手机号或验证码", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(), "请同意隐私政策和服务协议", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
