/*
 * Stand-in for the WeChat app on the phone: the package com.tencent.mm, installed in Robolectric's
 * package manager in the form the real WeChat SDK accepts (WeChat's signing certificate, which the
 * SDK itself carries, and the OPEN_SDK_VERSION meta-data that getWXAppSupportAPI reads). It takes
 * the SDK's sign-in request (SendAuth) and, as the WeChat app does once its user confirms, starts
 * the asking app's .wxapi.WXEntryActivity with a SendAuth answer whose code names the WeChat
 * account signed in here (-Dwechat.account, "zhou-wx" unless given). -Dapp.wechat=off: not installed.
 */
package com.cy.oihp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.Arrays;

class WeChatApp implements StandIn {

    static final String PACKAGE = "com.tencent.mm";
    private Intent answer;

    @Override
    public void install(Application app) {
        if ("off".equals(System.getProperty("app.wechat"))) return;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 638058496);
        try {
            Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            certificate.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Override
    public boolean handle(Host host, Intent intent) {
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())) return false;
        String content = intent.getStringExtra("_mmessage_content");
        int sdkVersion = intent.getIntExtra("_mmessage_sdkVersion", 0);
        String caller = intent.getStringExtra("_mmessage_appPackage");
        boolean genuine = content != null && caller != null && Arrays.equals(intent.getByteArrayExtra("_mmessage_checksum"),
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, caller));
        if (!genuine || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_SENDAUTH) {
            Host.log("WeChat: ignores " + intent);
            return true;
        }
        SendAuth.Req req = new SendAuth.Req(intent.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = System.getProperty("wechat.account", "zhou-wx");
        resp.state = req.state;
        resp.transaction = req.transaction;
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String reply = "weixin://sendresp?" + content.substring(content.indexOf('?') + 1);
        answer = new Intent().setClassName(caller, caller + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", reply)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(reply, sdkVersion, PACKAGE));
        Host.log("WeChat: " + resp.code + " allows sign-in for " + caller + " (scope " + req.scope + ")");
        return true;
    }

    @Override
    public void tick(Host host) {
        if (answer == null) return;
        Intent reply = answer;
        answer = null;
        host.open(reply);
    }
}
