/*
 * The login screen for the patient app offers WeChat or phone sign-in and links to the privacy
 * policy and the user agreement. A WeChat login first needs the consent checkbox ticked and a
 * supported WeChat app installed. It then sends an authorization request to WeChat and closes at
 * once, while staying subscribed on EventBus. When WeChat's answer arrives as a WeiXin event, the
 * code goes to the backend through BaseVolley. On success the returned user and token are stored
 * and MainActivity opens. The agreement links fetch a page address from the backend and show it in
 * MyWebViewActivity.
 */
package com.cy.oihp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ansen.http.net.HTTPCaller;
import com.ansen.http.net.RequestDataCallback;
import com.cy.oihp.MainActivity;
import com.cy.oihp.Oranger;
import com.cy.oihp.R;
import com.cy.oihp.data.Result;
import com.cy.oihp.data.User;
import com.cy.oihp.data.WeiXin;
import com.cy.oihp.data.WeiXinInfo;
import com.cy.oihp.data.WeiXinToken;
import com.cy.oihp.data.YinsiFuwuXieyiData;
import com.cy.oihp.net.BaseVolley;
import com.cy.oihp.utils.Preferences;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for all four buttons, passing itself to setOnClickListener, so every
 * tap arrives in onClick and is told apart by view id.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    private ImageView barLeftImage;
    private TextView title;
    private TextView wxLoginBtn;
    private TextView phoneLoginBtn;
    private IWXAPI wxAPI;

    private BaseVolley volley;
    private TextView fuwuBtn;
    private TextView yisiBtn;
    private boolean isAgree;
    /** Set once WeChat is asked: the screen finishes at once but still takes WeChat's answer. */
    private boolean waitingForWeChat;
    private CheckBox radioBtn;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
        initActionBar();
        volley = BaseVolley.getInstance(this);
        // Registration lets onEventMainThread receive WeiXin events. It ends in onDestroy, or for a
        // screen waiting for WeChat, with WeChat's answer.
        EventBus.getDefault().register(this);//订阅事件

        // The last argument asks the SDK to check the app signature; registerApp ties later
        // sendReq calls to Oranger.APP_ID.
        wxAPI = WXAPIFactory.createWXAPI(this, Oranger.APP_ID,true);
        wxAPI.registerApp(Oranger.APP_ID);
    }

    private void initActionBar() {
        title = (TextView) findViewById(R.id.bar_title);
        title.setText("登录");
        barLeftImage = (ImageView) findViewById(R.id.bar_left_image);
        barLeftImage.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    public void weChatAuth() {
        final SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope requests profile access, and WeChat hands the state string
        // back with its answer so the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "oranger_internet_hospital_patient";
        wxAPI.sendReq(req);
        waitingForWeChat = true;
        // The result is not awaited here: it comes back later as a WeiXin event and is handled by
        // onEventMainThread even after this screen has finished.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen waiting for WeChat stays registered past destruction so the event still reaches
        // it; onEventMainThread then removes it.
        if (!waitingForWeChat) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventMainThread(WeiXin weiXin) {
        // One answer for one request: a later sign-in is handled by its own screen.
        EventBus.getDefault().unregister(this);

        // The one-time WeChat code is sent to the backend, which answers with the user record and
        // a session token.
        volley.wxLogin(weiXin.getCode(), new BaseVolley.ResponseListener<User>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: "+error.getMessage());
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<User> result) {
                Log.e(TAG, "onResponse: "+result.serverCode);
                // Both a non-null body and a success code are required; any other reply is only
                // logged, while a network error also shows a toast.
                if (result.data!=null&&result.serverCode==Result.SUCCESS) {
                    // The user and token are stored before MainActivity is started.
                    Preferences.saveUserInfo(result.data.user);
                    Oranger.getInstance().setToken(result.data.token);
                    startActivity(new Intent(LoginActivity.this,MainActivity.class));
                    finish();
                }
            }
        });

    }


    /**
     * 获取微信Token
     */
    public void getAccessToken(String code) {
        // The clinic server, which keeps the app secret, exchanges the one-time code for an
        // access_token and openid; errcode 0 means success, and anything else shows errmsg.
        String url = "https://api.clinic-app.example/medical/med-patient/wx_access_token?appid=" + Oranger.APP_ID + "&code=" + code;
        HTTPCaller.getInstance().get(WeiXinToken.class, url, null, new RequestDataCallback<WeiXinToken>() {
            @Override
            public void dataCallback(WeiXinToken result) {
                // An errcode of 0 moves on to the profile lookup with the returned access_token
                // and openid; any other value shows the server's errmsg instead.
                if (result.errcode == 0) {
                    getWeiXinUserInfo(result);
                } else {
                    Toast.makeText(LoginActivity.this, result.errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param weChatToken
     */
    public void getWeiXinUserInfo(WeiXinToken weChatToken) {
        // WeChat's sns/userinfo endpoint needs the access_token and openid from the token step;
        // the reply is only logged, not stored.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weChatToken.access_token + "&openid=" + weChatToken.openid;
        HTTPCaller.getInstance().get(WeiXinInfo.class, url, null, new RequestDataCallback<WeiXinInfo>() {
            @Override
            public void dataCallback(WeiXinInfo result) {
                Log.e(TAG, "头像地址:" + result.headimgurl + " 昵称：" + result.nickname);
            }
        });
    }

    @Override
    public void findIDs() {
        wxLoginBtn = (TextView) findViewById(R.id.wx_login_btn);
        phoneLoginBtn = (TextView) findViewById(R.id.phone_login_btn);
        radioBtn = (CheckBox) findViewById(R.id.radio_id);
        yisiBtn = (TextView) findViewById(R.id.yinsi_btn);
        fuwuBtn = (TextView) findViewById(R.id.fuwu_btn);
        // The two agreement links get their listeners here, while setListener wires the login
        // buttons; both sets end up in onClick.
        yisiBtn.setOnClickListener(this);
        fuwuBtn.setOnClickListener(this);
    }

    @Override
    public void setListener() {
        wxLoginBtn.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.wx_login_btn:
                // Without the consent checkbox ticked, only a reminder toast appears and WeChat is
                // never contacted.
                if (radioBtn.isChecked()) {

                    // If WeChat is missing or too old, the tap does nothing and no message is
                    // shown.
                    if (isWXAppInstalledAndSupported()) {
                        weChatAuth();
                    }

                } else {
                    Toast.makeText(this, "请同意隐私政策和用户注册协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.phone_login_btn:

                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            case R.id.yinsi_btn:
                // The key "patient_privacy" fetches the privacy policy address, opened with flag
                // "2"; failures are only logged.
                volley.getYinsiFuwuXieyi("patient_privacy",new BaseVolley.ResponseListener<YinsiFuwuXieyiData>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: "+error.getMessage());
                    }

                    @Override
                    public void onResponse(Result<YinsiFuwuXieyiData> result) {
                        Log.e(TAG, "onResponse: "+result.serverCode);
                        if (result.data!=null&&result.serverCode==Result.SUCCESS) {
                            openYinsiFwuXieyi("2",result.data.data);
                        }
                    }
                });
                break;
            case R.id.fuwu_btn:
                // The key "patient_license" fetches the user agreement address, opened with flag
                // "1" so the web screen can tell the two pages apart.
                volley.getYinsiFuwuXieyi("patient_license",new BaseVolley.ResponseListener<YinsiFuwuXieyiData>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: "+error.getMessage());
                    }

                    @Override
                    public void onResponse(Result<YinsiFuwuXieyiData> result) {
                        Log.e(TAG, "onResponse: "+result.serverCode);
                        if (result.data!=null&&result.serverCode==Result.SUCCESS) {
                            openYinsiFwuXieyi("1",result.data.data);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Both values travel as string extras under "is_course" and "url".
     */
    private void openYinsiFwuXieyi(String isCourse,String url) {
        Intent intent = new Intent(this,MyWebViewActivity.class);
        intent.putExtra("is_course", isCourse);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private boolean isWXAppInstalledAndSupported() {
        // This separate SDK instance is created without an app id and only answers install and
        // API-level questions; it is not used for sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Oranger.APP_ID);
        // minimum WeChat API level required for login
        return api.isWXAppInstalled()
                && api.getWXAppSupportAPI() >= 570425345;
    }
}
