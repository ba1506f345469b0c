/*
 * Walks the sign-in screens under Robolectric and checks each rule against the clinic server. The
 * rules cover the agreement box, a valid phone, the right password, one-time codes bound to their
 * purpose, password reset, sign-in through another app, and the server-supplied agreement pages.
 * phoneLogin and password chain Host calls that each return the same Host, so a test reads as one
 * tap sequence. pump gives delayed work and server replies time to finish before the next
 * assertion.
 */
package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cy.oihp.host.Host;
import com.cy.oihp.host.server.ClinicStandIn;
import com.cy.oihp.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 6: signing in against the clinic server stand-in, and the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String PHONE = "13800138000";

    private Host phoneLogin() {
        // tv_dialog_ok accepts the first-use dialog that StartTest shows on each launch until it
        // is agreed.
        return new Host().launch().pump(300).click("tv_dialog_ok").click("phone_login_btn");
    }

    private Host password(Host host, String pwd) {
        return host.type("phone_edit", PHONE).type("mima_edit", pwd).click("mima_login_btn").pump(800);
    }

    @Test
    public void passwordSignsInOnlyWithAgreementValidPhoneAndRightPassword() {
        // The agreement box is still unticked here, so even the right password is refused with a
        // toast.
        Host host = password(phoneLogin(), "zw123456");
        assertEquals("请同意隐私政策和服务协议", host.lastToast());
        // Ten digits, one fewer than PHONE, is refused before any password check.
        host.click("radio_id").type("phone_edit", "1380013800").click("mima_login_btn");
        assertEquals("请输入正确的手机号", host.lastToast());
        // A wrong password leaves PhoneLoginActivity on top.
        assertEquals("PhoneLoginActivity", password(host, "zw12345").top().getClass().getSimpleName());

        password(host, "zw123456").until("MainActivity");
        assertEquals(PHONE, Preferences.getUserInfo().mobile);
        assertNotNull(Oranger.getInstance().getToken());
        // After a restart the app reaches MainActivity with no new sign-in, so the session is
        // kept.
        host.restart().pump(500).until("MainActivity");
    }

    @Test
    public void smsCodeIsSixCharactersGoodOnceAndForItsPurposeOnly() {
        Host host = phoneLogin().click("foget_mima").type("phone_edit", PHONE).click("get_yanzhengma").pump(800);
        // lastCode reads the code the server last issued for PHONE; this one was requested from
        // the forgotten-password page.
        String pwdCode = ClinicStandIn.lastCode(PHONE);
        host.back().click("tab_yanzhengma").click("radio_id").type("phone_edit", PHONE).click("get_yanzhengma").pump(800);
        String code = ClinicStandIn.lastCode(PHONE);
        // Dropping the first character leaves five characters, which the screen rejects with a
        // toast.
        host.type("yanzhengma_edit", code.substring(1)).click("yanzhengma_login_btn");
        assertEquals("请输入正确手机号或验证码", host.lastToast());
        // The password-reset code is refused for login, so the login screen stays on top.
        host.type("yanzhengma_edit", pwdCode).click("yanzhengma_login_btn").pump(800);
        assertEquals("PhoneLoginActivity", host.top().getClass().getSimpleName());

        host.type("yanzhengma_edit", code).click("yanzhengma_login_btn").until("MainActivity").back();
        // Using the same code a second time is refused: each code works once.
        host.type("yanzhengma_edit", code).click("yanzhengma_login_btn").pump(800);
        assertEquals("PhoneLoginActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void forgottenPasswordIsReplacedWithACodeAndASixCharacterPassword() {
        Host host = phoneLogin().click("foget_mima").type("phone_edit", PHONE).click("get_yanzhengma").pump(800);
        // A five-character password is refused with the failure toast; the eight-character one
        // below is accepted.
        host.type("yanzhengma_edit", ClinicStandIn.lastCode(PHONE)).type("set_pwd_edit", "abc12").click("ok_btn").pump(800);
        assertEquals("修改失败", host.lastToast());
        host.type("set_pwd_edit", "newpass88").click("ok_btn").until("修改成功");

        host.click("radio_id");
        // Only the new password signs in afterwards.
        assertEquals("PhoneLoginActivity", password(host, "zw123456").top().getClass().getSimpleName());
        password(host, "newpass88").until("MainActivity");
    }

    @Test
    public void weChatSignsInThroughTheWeChatAppWhenAgreed() {
        Host host = new Host().launch().pump(300).click("tv_dialog_ok").click("wx_login_btn");
        assertEquals("请同意隐私政策和用户注册协议", host.lastToast());
        // With that app's package removed, the tap leaves LoginActivity on top.
        shadowOf(host.app().getPackageManager()).removePackage("com.tencent.mm");
        host.click("radio_id").click("wx_login_btn").pump(500);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
        host.back();

        // There is no dialog step here, because the agreement was accepted on the first launch in
        // this test.
        host = new Host().launch().pump(300).click("radio_id").click("wx_login_btn").until("MainActivity");
        assertEquals("wx_zhou-wx", Preferences.getUserInfo().uname);
        // Backing out of MainActivity must leave no screen at all.
        assertNull("one sign-in opens one main screen", host.back().top());
    }

    @Test
    public void privacyPolicyAndLicenceComeFromTheServer() {
        Host host = new Host().launch().pump(300).click("tv_dialog_ok").click("yinsi_btn").until("MyWebViewActivity");
        assertEquals("隐私政策", host.text("bar_title"));
        // The page text is read from the WebView's last loadDataWithBaseURL call, so the policy
        // arrives as data rather than as a URL load.
        String page = shadowOf((WebView) host.find("webview")).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("收集您的手机号"));
        host.back().click("fuwu_btn").until("用户协议");
    }
}
