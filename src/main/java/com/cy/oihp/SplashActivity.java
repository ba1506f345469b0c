/*
 * Launch screen that gates the app behind a one-time agreement and then routes to login or the
 * main screen. A flag in its own isFirstUse preferences file decides whether the agreement dialog
 * appears; accepting clears the flag and continues into startApp, declining closes the screen.
 */
package com.cy.oihp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cy.oihp.activity.LoginActivity;
import com.cy.oihp.data.UserData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.Preferences;
import com.cy.oihp.widget.AgreementDialog;

/**
 * 开机画面
 */

public class SplashActivity extends Activity {

	private static final String TAG = "Splash";

	private RelativeLayout bootupImage; // 启动画面
	private long sleepTime;
	private BaseVolley volley;
	private SharedPreferences preferences;

	private boolean isFirstUse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bootup);

		//使用SP保存是第一次使用的标志
		preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
		//取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstUse = preferences.getBoolean("isFirstUse", true);
		if (isFirstUse) {
			//显示协议条款
			showAgreementDialog();
		}else {
			startApp();
		}
	}

	private void showAgreementDialog() {
		AgreementDialog dialog = new AgreementDialog(this);
		dialog.setBtName("同意","不同意").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.tv_dialog_no:
						finish();
						break;
					case R.id.tv_dialog_ok:
						//存入数据
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isFirstUse", false);
						// commit writes synchronously, so the flag is on disk before startApp
						// finishes this activity.
						editor.commit();
						startApp();
						break;
					default:
						break;
				}
			}
		}).show();
	}

	private void startApp() {
		volley = BaseVolley.getInstance(this);
		UserData data = Preferences.getUserInfo();
		// A null or empty stored user id means nobody is logged in, so the login screen opens; any
		// other id goes straight to MainActivity.
		if(data.id == null || data.id.equals("")){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		// Finishing in both branches keeps the splash screen out of the back stack.
		finish();
	}

}
