/*
 * Drives the app through Host, which launches screens, clicks and types by view id or quoted text,
 * and waits with until. ClinicStandIn answers the server calls and keeps what it received in
 * record(). The tests cover the main and account screens, closing the account, editing a medicine
 * and the local stores. Each test first signs in with the same phone and password.
 */
package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cy.oihp.data.PackageData;
import com.cy.oihp.data.UserData;
import com.cy.oihp.host.Host;
import com.cy.oihp.host.server.ClinicStandIn;
import com.cy.oihp.utils.Preferences;
import com.google.gson.JsonObject;
import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Jobs 7, 8, 17 and 18: main screen, account screen, editing a medicine, the local stores. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Accepts the agreement dialog, chooses the phone and password login, and waits until
     * MainActivity is on top.
     */
    private Host signedIn() {
        return new Host().launch().pump(300).click("tv_dialog_ok").click("phone_login_btn").click("radio_id")
                .type("phone_edit", "13800138000").type("mima_edit", "zw123456").click("mima_login_btn").until("MainActivity");
    }

    @Test
    public void mainScreenRipplesAndOpensTheDeviceListAndTheAccount() {
        Host host = signedIn();
        assertTrue(((RippleBackground) host.find("scan_content")).isRippleAnimationRunning());
        host.click("tv_searchnewdecive").until("DeviceList").back().click("bar_right_image").until("ZhanghuAnquan");
        assertEquals("13800138000", host.text("tv_mobile"));
        // After recreation the main activity still holds exactly one fragment, so none is added
        // twice.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void closingTheAccountNeedsTheServersYesAndEndsItsSignIn() {
        // Cancelling the confirmation leaves the account as it is.
        Host host = signedIn().click("bar_right_image").click("tv_zhuxiao").click("\"取消\"");
        String token = Oranger.getInstance().getToken();
        // With a changed token the server refuses to close the account; the error toast appears
        // and the stored user id stays "1001".
        Oranger.getInstance().setToken("forged");
        host.click("tv_zhuxiao").click("\"确定\"").until("注销失败:登录已失效，请重新登录");
        assertEquals("1001", Preferences.getUserInfo().id);

        // With the real token restored, closing succeeds: the local user id is cleared and the
        // server records id 1001 as closed.
        Oranger.getInstance().setToken(token);
        host.click("tv_zhuxiao").click("\"确定\"").until("LoginActivity");
        assertEquals("", Preferences.getUserInfo().id);
        assertEquals("1001", ClinicStandIn.record().getAsJsonArray("closed").get(0).getAsJsonObject().get("id").getAsString());
        // Signing in again with the closed account's credentials leaves the phone login screen on
        // top.
        host.click("phone_login_btn").click("radio_id").type("phone_edit", "13800138000").type("mima_edit", "zw123456")
                .click("mima_login_btn").pump(800);
        assertEquals("PhoneLoginActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void editedMedicineIsSavedWithTheSignedInUsersCredentials() {
        Host host = signedIn();
        host.open(ClinicStandIn.medicineEditor(host.app(), "1"));
        Activity editor = host.top();
        // From 1, reduce is refused with a toast, so a dosage of 0 is not allowed.
        host.click("tv_take_dosage").type("et_count", "1").click("tv_reduce");
        assertEquals("用量不得小于0", host.lastToast());
        // Steps of 1: 1.5 reduce gives 0.5, then two adds give 2.5.
        host.type("et_count", "1.5").click("tv_reduce").click("tv_add").click("tv_add");
        assertEquals("2.5", host.text("et_count"));
        // Choosing a unit and confirming with tv_ok commits "2.5ml"; the picked time is 21:45.
        host.click("rb_ml").click("tv_ok").click("tv_take_time").pickTime("21:45").click("\"OK\"");
        // Changes made before tv_cancel are dropped, so the dosage stays 2.5ml.
        host.click("tv_take_dosage").click("tv_add").click("rb_mg").click("tv_cancel");
        assertEquals("2.5ml", host.text("tv_take_dosage"));
        // A blank medicine name is refused with a toast and nothing is saved.
        host.type("et_medicine_name", " ").click("tv_save");
        assertEquals("请完善用药信息", host.lastToast());

        // The save reaches the server, and the editor returns RESULT_OK with name, time, dosage
        // and unit as entered.
        host.type("et_medicine_name", "硝苯地平控释片").click("tv_save").until("修改成功");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        JsonObject saved = ClinicStandIn.record().getAsJsonArray("medicines").get(0).getAsJsonObject();
        assertEquals("硝苯地平控释片 21:45 2.5 ml", saved.get("medicine_name").getAsString() + " " + saved.get("take_time").getAsString()
                + " " + saved.get("take_dosage").getAsString() + " " + saved.get("unit").getAsString());
    }

    @Test
    public void localStoresKeepWhatIsSavedUntilRemoved() {
        signedIn();
        LocalConfig.saveUserMobile("13800138000");
        LocalConfig.setUsername("zhangwei");
        LocalConfig.saveUnReadMessageCount(3);
        LocalConfig.saveLatestIMUser("im_zhangwei", "张伟", "im-secret", "1001");
        LocalConfig.resetLatestIMUser();
        // After a reset no latest IM user is kept.
        assertNull(LocalConfig.getLatestIMUser());
        UserData user = Preferences.getUserInfo();
        user.pwd = "e10adc3949ba59abbe56e057f20f883e";
        user.salt = "a1b2";
        Preferences.saveUserInfo(user);
        // The password and salt are not kept by saveUserInfo; both read back as empty strings.
        assertEquals("", Preferences.getUserInfo().pwd + Preferences.getUserInfo().salt);
        PackageData info = new PackageData();
        info.setPackageName("com.cy.oihp");
        info.setVersionCode(1);
        info.setFirstInstallTime(1500999);
        LocalConfig.savePackageInfo(info);
        // The first install time 1500999 reads back as 1500, and the package name is kept.
        assertEquals(1500, LocalConfig.getPackageInfo().getFirstInstallTime());
        assertEquals("com.cy.oihp", LocalConfig.getPackageInfo().getPackageName());

        // removeUserInfo clears the mobile and the unread count but keeps the username.
        LocalConfig.removeUserInfo();
        assertNull(LocalConfig.getUserMobile());
        assertEquals(0, LocalConfig.getUnReadMessageCount());
        assertEquals("zhangwei", LocalConfig.getUsername());
        // removeAll also clears the username and the package info. The user info kept by
        // Preferences still has an id.
        assertTrue(LocalConfig.removeAll());
        assertEquals("", LocalConfig.getUsername());
        assertNull(LocalConfig.getPackageInfo());
        assertFalse(Preferences.getUserInfo().id.isEmpty());
    }
}
