/*
 * Handles password login. When the view is created, it takes the shared BaseVolley instance and
 * the stored user info, then binds the inputs and the two clickable texts. A login tap checks the
 * agreement box first and the phone format second. It then sends the phone, the password and the
 * stored uname through mimaLogin. A successful result saves the returned user, hands the token to
 * Oranger and opens MainActivity. Any other result shows the server message.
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
import com.cy.oihp.activity.FogetPwdActivity;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.User;
import com.cy.oihp.data.UserData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.utils.StringUtils;

public class MimaLoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MimaLoginFragment";

    private BaseVolley volley;

    private EditText phoneEdit; //手机号输入框
    private EditText pwdEdit;   //密码输入框
    private TextView fogetText; //忘记密码
    private TextView loginBtn;  //登录
    private CheckBox radioBtn;  //单选框

    private UserData userData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mima_login, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        volley = BaseVolley.getInstance(getActivity());
        // Read once per view. The uname sent with every login attempt comes from this snapshot, so
        // stored info that changes later is not seen until the view is created again.
        userData = Preferences.getUserInfo();
        phoneEdit = view.findViewById(R.id.phone_edit);
        pwdEdit = view.findViewById(R.id.mima_edit);
        fogetText = view.findViewById(R.id.foget_mima);
        loginBtn = view.findViewById(R.id.mima_login_btn);
        radioBtn = view.findViewById(R.id.radio_id);
        fogetText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foget_mima:
                startActivity(new Intent(getActivity(), FogetPwdActivity.class));
                break;
            case R.id.mima_login_btn:
                // Both inputs are trimmed. Only the phone is validated before sending, so the
                // password is passed as typed, minus surrounding spaces.
                String phNum = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                // The agreement check comes before the phone check, so with the box unchecked the
                // agreement toast shows even for a malformed phone.
                if (radioBtn.isChecked()) {
                    if (StringUtils.isPhone(phNum)) {
                        volley.mimaLogin(phNum, pwd, userData.uname, new BaseVolley.ResponseListener<User>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Covers network or transport failures. The user sees a generic
                                // failure toast, and the details go only to the log.
                                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Result<User> result) {
                                // Only a 200 code with data saves the user and token. Other
                                // responses show the server's message, network errors a failure.
                                if (result.serverCode == Result.SUCCESS && result.data != null) {
                                    // The user is saved before the token is set, and both happen
                                    // before MainActivity starts, so the next screen can read
                                    // them.
                                    Preferences.saveUserInfo(result.data.user);
                                    Oranger.getInstance().setToken(result.data.token);
                                    // This fragment does not finish its activity, so the login
                                    // screen stays behind MainActivity.
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                } else {
                                    // Also reached for a success code with null data, where
                                    // result.msg is whatever the server sent.
                                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请同意隐私政策和服务协议", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
