/*
 * The WeChat SDK delivers its answer in the intent that starts or reaches this activity. Each
 * intent is handed to handleIntent, and the activity finishes at once without showing anything. A
 * successful auth answer is posted on the default EventBus.
 */
package com.cy.oihp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cy.oihp.Oranger;
import com.cy.oihp.data.WeiXin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers the app's sign-in request here. A granted sign-in becomes the WeiXin event,
 * carrying the auth code, that LoginActivity turns into a server login.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created anew for each launch, with the app id, so that the intent can be handled.
        api = WXAPIFactory.createWXAPI(this, Oranger.APP_ID, false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() return this newer answer.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied answers and other response types post nothing, so the login screen
        // hears nothing back.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WeiXin(((SendAuth.Resp) resp).code));
        }
    }
}
