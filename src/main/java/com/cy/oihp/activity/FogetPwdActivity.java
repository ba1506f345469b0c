/*
 * Resets a forgotten password with an SMS code. onCreate binds the views and the shared BaseVolley
 * instance, and both buttons send their clicks to onClick, which tells them apart by view id. The
 * code button sends the trimmed phone number with the purpose "changepwd". The confirm button
 * sends the phone number, the code and the new password with that same purpose, and closes the
 * screen only when the server reports success with a true payload. Each path checks its input
 * first and shows a toast instead of sending a request when the check fails.
 */
package com.cy.oihp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.cy.oihp.R;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.YanzhengmaData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.StringUtils;

public class FogetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "FogetPwdActivity";
    private TextView title;
    private ImageView barLeftImage;
    private EditText phoneEdit;
    private TextView getYanzhengmaBtn;
    private EditText yanzhengmaEdit;
    private EditText setPwdEdit;
    private TextView okBtn;
    private BaseVolley volley;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fogetpwd);
        initActionBar();
        // volley must be set before the click listeners below are attached, since both onClick
        // branches call it.
        volley = BaseVolley.getInstance(this);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        yanzhengmaEdit = (EditText) findViewById(R.id.yanzhengma_edit);
        setPwdEdit = (EditText) findViewById(R.id.set_pwd_edit);
        getYanzhengmaBtn = (TextView) findViewById(R.id.get_yanzhengma);
        // The activity is the listener for both buttons, and onClick switches on the view id to
        // tell them apart.
        getYanzhengmaBtn.setOnClickListener(this);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);

    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        // The back arrow is made visible and finishes the activity, so leaving this way sends no
        // request.
        barLeftImage.setVisibility(View.VISIBLE);
        barLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("忘记密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_yanzhengma:
                // The phone number is read and trimmed again at each use, and nothing is sent
                // unless StringUtils.isPhone accepts it.
                if (StringUtils.isPhone(phoneEdit.getText().toString().trim())) {
                    volley.getYanzhengma(phoneEdit.getText().toString().trim(), "changepwd", new BaseVolley.ResponseListener<YanzhengmaData>() {
                        @Override
                        public void onResponse(Result<YanzhengmaData> response) {
                            // The server's msg is shown whatever serverCode says, so failure text
                            // from the server reaches the user as well.
                            Log.e(TAG, "onResponse: " + response.serverCode + "\n" + response.vtype + "\n" + response.msg);
                            Toast.makeText(FogetPwdActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // statusCode falls back to 0 when no HTTP response exists, for example
                            // when the connection itself failed.
                            Log.e(TAG, "onErrorResponse: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0) + ":::::" + error.getMessage());
                            Toast.makeText(FogetPwdActivity.this, "验证码发送失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    Toast.makeText(FogetPwdActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ok_btn:
                final String yanzhengma = yanzhengmaEdit.getText().toString().trim();
                // The code must be non-blank and exactly 6 characters after trimming: " 123456 "
                // passes as "123456", while "12345" fails. The new password is not checked here
                // and is sent trimmed.
                if (StringUtils.isPhone(phoneEdit.getText().toString().trim()) && StringUtils.isNotEmptyWithTrim(yanzhengma) && yanzhengma.length() == 6) {
                    volley.changePwd(phoneEdit.getText().toString().trim(), yanzhengma, setPwdEdit.getText().toString().trim(), "changepwd", new BaseVolley.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Result<Boolean> response) {
                            // Success needs both serverCode equal to Result.SUCCESS and data true.
                            // Any other mix falls through to the failure toast.
                            if (response.serverCode == Result.SUCCESS && response.data) {
                                Toast.makeText(FogetPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                // The activity closes only after a confirmed change. On failure it
                                // stays open so the user can retry.
                                finish();
                            } else {
                                Toast.makeText(FogetPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: " + error);
                            Toast.makeText(FogetPwdActivity.this, "修改失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(FogetPwdActivity.this, "请输入正确手机号或验证码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
