/*
 * Shows the stored user's mobile number and, after a confirmation dialog, asks the server to close
 * the account. On success it clears the stored user and restarts at the login screen in a fresh
 * task; otherwise it shows the server's message in a toast.
 */
package com.cy.oihp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cy.oihp.R;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.ZhuxiaoResultData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.Preferences;

/**
 * 账户安全: shows the signed-in mobile number and closes the account. After the server agrees,
 * the stored user is cleared and the login screen opens.
 */
public class ZhanghuAnquan extends BaseActivity {

    private TextView mobileText;
    private TextView zhuxiaoBtn;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_zhanghu_anquan);
    }

    @Override
    public void findIDs() {
        ((TextView) findViewById(R.id.bar_title)).setText("账户安全");
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        zhuxiaoBtn = (TextView) findViewById(R.id.tv_zhuxiao);
    }

    @Override
    public void initData() {
        // The user saved in preferences supplies the number shown.
        mobileText.setText(Preferences.getUserInfo().mobile);
    }

    @Override
    public void setListener() {
        findViewById(R.id.bar_left_image).setOnClickListener(this);
        zhuxiaoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_image:
                finish();
                break;
            case R.id.tv_zhuxiao:
                // The request is only sent from the positive button; the negative button, with a
                // null listener, just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("确定注销账户?")
                        .setMessage("注销后该账号将无法登录")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                zhuxiao();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    private void zhuxiao() {
        // The request is asynchronous; the listener below receives the parsed result.
        BaseVolley.getInstance(this).zhuxiaoZhanghu(new BaseVolley.ResponseListener<ZhuxiaoResultData>() {
            @Override
            public void onResponse(Result<ZhuxiaoResultData> result) {
                if (result.isSuccess()) {
                    // Cleared before the login screen starts, so it never sees the closed
                    // account's user.
                    Preferences.clearUserInfo();
                    Intent intent = new Intent(ZhanghuAnquan.this, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the current task,
                    // so Back cannot return to screens of the closed account.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // result.msg carries the server's reason, shown after the fixed prefix.
                    Toast.makeText(ZhanghuAnquan.this, "注销失败:" + result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
