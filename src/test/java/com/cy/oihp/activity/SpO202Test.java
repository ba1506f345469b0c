/*
 * Follows readings from an SpO202 oximeter, which @Before places in the app's device list, through
 * sync, offline keeping, patient choice and upload. Records are read from the SharedPreferences
 * file named after the signed-in mobile (offline) and from the server record's cases array
 * (cases). Where the server is reached is the system property clinic.server, which serverReachable
 * and slowLink change and each test puts back. Two tests drive DeviceDetail4SSPPlusActivity
 * directly to check its bonding thread and its retries of a refused delete.
 */
package com.cy.oihp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.host.Host;
import com.cy.oihp.host.server.ClinicStandIn;
import com.cy.oihp.utils.FileUtil;
import com.cy.oihp.utils.JsonUtils;
import com.cy.oihp.utils.Preferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Jobs 11, 15 and 16: the SpO202 oximeter synced over classic Bluetooth, the record kept offline,
 * the patient chosen and the upload; the history of the records that were not uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SpO202Test {

    private static final String NAME = "SpO202_0001";
    private static final String ADDRESS = "C0:A0:02:00:00:01";
    /**
     * Also names the SharedPreferences file that holds this user's kept records.
     */
    private static final String MOBILE = "13800138000";
    private Host host;
    private long installedAt;

    /** The phone where the oximeter was added earlier: the app's device list has it. */
    @Before
    public void deviceAdded() {
        // In seconds, like the record's start_time, and taken before sync so it bounds the start
        // from below.
        installedAt = System.currentTimeMillis() / 1000;
        host = new Host();
        DeviceSearchData found = new DeviceSearchData();
        found.setName(NAME);
        found.setAddress(ADDRESS);
        DeviceData device = new DeviceData();
        device.SetDeviceDataInfo(found);
        // Stored as JSON under the device's sn, the form in which the device list reads its saved
        // devices.
        new FileUtil(host.app()).saveFile(JsonUtils.toJson(device), device.sn);
    }

    @Test
    public void syncedReadingsAreKeptThenUploadedForTheChosenPatient() throws Exception {
        syncAsZhangwei();
        Map<String, ?> kept = offline(MOBILE);
        assertEquals(1, kept.size());
        String key = kept.keySet().iterator().next();
        JSONObject record = new JSONObject((String) kept.get(key)).getJSONObject("spo2");
        assertEquals("[97,72,98,74,96,75,95,78,97,76,98,73,99,71,97,70,96,72,98,74]", record.getJSONArray("Data").toString());
        // Each kept record is keyed by its own start_time.
        assertEquals(key, record.getString("start_time"));
        // The device's readings began an hour before it was switched on near this phone.
        long start = record.getLong("start_time") + 3600;
        assertTrue(start >= installedAt && start <= System.currentTimeMillis() / 1000);
        assertEquals(ADDRESS, record.getString("did"));
        assertEquals(NAME, record.getString("sn_name"));
        assertEquals(1, record.getInt("deviceType"));

        // Chooses the patient at row 1. The left bar button then asks whether to abandon the
        // upload, and cancelling keeps the record for upload_btn.
        host.until("王芳").item("m_listview", 1, false).click("bar_left_image");
        assertTrue(host.shows("确定放弃上传数据？"));
        host.click("\"取消\"").click("upload_btn").until("数据上传成功...");
        // 98 and 74 are the last two values of Data, so the screen shows the final SpO2 and pulse
        // pair.
        assertEquals("98", host.text("device_spo2"));
        assertEquals("74", host.text("device_pulse_rate"));
        // A successful upload removes the record from the offline file.
        assertTrue(offline(MOBILE).isEmpty());
        JsonObject uploaded = cases().get(0).getAsJsonObject();
        assertEquals("102", uploaded.get("customerId").getAsString());
        assertEquals("3", uploaded.get("dataType").getAsString());
        // contentData arrives as a JSON string, so it is parsed again before Data is compared with
        // the kept record.
        JSONObject body = new JSONObject(uploaded.get("contentData").getAsString()).getJSONObject("spo2");
        assertEquals(record.getJSONArray("Data").toString(), body.getJSONArray("Data").toString());
        assertEquals(102, body.getJSONObject("PatientInfo").getInt("customer_id"));
    }

    @Test
    public void recordThatCouldNotReachTheServerIsUploadedFromHistory() throws Exception {
        syncAsZhangwei();
        // The server address now points at port 1, so the connection is refused and the record
        // stays kept.
        host.until("张伟").serverReachable(false).click("upload_btn").pump(1000);
        assertTrue(ShadowToast.showedToast("数据上传失败..."));
        assertEquals(1, offline(MOBILE).size());

        // Offline, the upload from History fails at once instead of loading for ever.
        ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored once the offline case has been checked.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // submit_id opens the history, and row 0 with confirm starts a retry that waits for the
        // patient list.
        host.serverReachable(true).back().click("submit_id").item("m_listview", 0, false).click("\"确定\"").until("张伟");
        network.setActiveNetworkInfo(null);
        host.click("upload_btn").until("HistoryDataActivity");
        assertEquals("数据上传失败...", host.lastToast());
        assertFalse(host.shows("加载中"));
        network.setActiveNetworkInfo(online);

        host.item("m_listview", 0, false);
        assertTrue(host.shows("是否上传?"));
        // Patient row 2 this time, which the server records as customer 103.
        host.click("\"确定\"").until("MyInfoSubmit").until("张小明").item("m_listview", 2, false)
                .click("upload_btn").until("DeviceList");
        assertTrue(offline(MOBILE).isEmpty());
        assertEquals("103", cases().get(0).getAsJsonObject().get("customerId").getAsString());

        // The device deleted what it sent: a second sync finds nothing.
        host.item("swipe_target", 0, false).until("设备中没有数据...");
    }

    @Test
    public void refusedRecordStaysInHistoryUntilDeleted() throws Exception {
        // A WeChat account new to the clinic: it has no patients, and the server refuses.
        host.launch().click("tv_dialog_ok").click("radio_id").click("wx_login_btn").until("MainActivity");
        host.click("tv_searchnewdecive").item("swipe_target", 0, false).until("MyInfoSubmit").pump(500);
        host.click("upload_btn").until("数据采集失败，上传出错，数据已保存在缓存中...");
        String mobile = Preferences.getUserInfo().mobile;
        assertEquals(1, offline(mobile).size());

        host.back().click("submit_id").item("m_listview", 0, false).click("\"确定\"").until("MyInfoSubmit").pump(500);
        // A retry from history is refused too: the screen stays on the history and the record is
        // kept.
        host.click("upload_btn").until("就诊人不存在");
        assertEquals("HistoryDataActivity", host.top().getClass().getSimpleName());
        assertEquals(1, offline(mobile).size());

        // A long tap asks to delete, and the confirmation removes the record while the server
        // stored no case.
        host.item("m_listview", 0, true);
        assertTrue(host.shows("确定删除?"));
        host.click("\"确定\"").until("DeviceList");
        assertTrue(offline(mobile).isEmpty());
        assertEquals(0, cases().size());
    }

    @Test
    public void historyRowsStayTheirOwnWhileAnUploadIsUnderway() throws Exception {
        syncAsZhangwei();
        host.until("张伟").serverReachable(false).click("upload_btn").pump(1000);
        SharedPreferences kept = host.app().getSharedPreferences(MOBILE, 0);
        // Copies the one kept record under the key 1000 so the history has two rows. commit writes
        // at once, before the history opens.
        kept.edit().putString("1000", (String) kept.getAll().values().iterator().next()).commit();
        host.serverReachable(true).back().click("submit_id").until("HistoryDataActivity");

        // Another app's broadcast deletes nothing.
        Context other = host.app().createPackageContext("com.tencent.mm", 0);
        other.sendBroadcast(new Intent("android.intent.action.status").putExtra("status", 0));
        host.pump(300);
        // Both rows remain, so the foreign status broadcast removed neither.
        assertEquals(2, offline(MOBILE).size());

        // While the upload of row 1 is on its way, row 0 is deleted.
        host.item("m_listview", 1, false).click("\"确定\"").until("MyInfoSubmit").until("张伟");
        CountDownLatch release = new CountDownLatch(1);
        String server = System.getProperty("clinic.server");
        // Uploads now go through the link, which holds them until release counts down.
        System.setProperty("clinic.server", slowLink(server, release));
        host.click("upload_btn").until("HistoryDataActivity").back();
        // Row 0 is deleted while the upload of row 1 is still held.
        host.item("m_listview", 0, true).click("\"确定\"");
        // The address is restored before release, so only the held call uses the link.
        System.setProperty("clinic.server", server);
        release.countDown();
        host.until("DeviceList");
        assertTrue(offline(MOBILE).isEmpty());
        // Both records are gone but only one case exists, which shows the delete did not take or
        // upload the other row.
        assertEquals(1, cases().size());
    }

    @Test
    public void bondingThatTheDeviceNeverAnswersEndsWithTheScreen() throws Exception {
        signInZhangwei();
        // Not the saved device's address, so bonding gets no answer.
        BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:A0:02:00:00:99");
        host.open(new Intent(host.app(), DeviceDetail4SSPPlusActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, stranger).putExtra("EXTRA_device_name", NAME));
        // The bonding thread is read right after the screen opens, while it is still running.
        Thread bonding = ((DeviceDetail4SSPPlusActivity) host.top()).mBindThread;
        // After two back presses no activity is left, and the thread must end within 2000 ms.
        assertEquals(null, host.back().back().top());
        bonding.join(2000);
        assertFalse(bonding.isAlive());
    }

    /** The clinic server behind a link that holds each call until released. */
    private static String slowLink(String server, CountDownLatch release) throws Exception {
        // Port 0 lets the system pick a free loopback port. The cached pool lets each held call
        // wait on its own thread.
        HttpServer link = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        link.setExecutor(Executors.newCachedThreadPool());
        link.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupted wait returns without a response.
                return;
            }
            // Forwards the call to the real server with the same path, method, Content-Type and
            // body, then relays its status and body.
            HttpURLConnection call = (HttpURLConnection) new URL(server + exchange.getRequestURI()).openConnection();
            call.setRequestMethod(exchange.getRequestMethod());
            call.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            call.setDoOutput(true);
            call.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] body = call.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(call.getResponseCode(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        link.start();
        // The chosen port is read back from the started link.
        return "http://127.0.0.1:" + link.getAddress().getPort();
    }

    @Test
    public void deleteRefusedByTheDeviceIsRetriedThreeTimesThenTheUserAsked() {
        signInZhangwei();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        host.open(new Intent(host.app(), DeviceDetail4SSPPlusActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra("EXTRA_device_name", NAME));
        DeviceDetail4SSPPlusActivity screen = (DeviceDetail4SSPPlusActivity) host.top();
        // The device's answer "pulse store not deleted": 0xAA, 0x95, length 2, pulse, failed, checksum.
        byte[] refused = {(byte) 0xAA, (byte) 0x95, 2, 0, 1, (byte) 0x98};
        // Three refusals in a row bring no prompt, because each one is retried.
        for (int i = 0; i < 3; i++) {
            screen.onDataReceived(refused, refused.length);
            assertFalse(host.shows("是否继续删除"));
        }
        // The fourth comes in two reads.
        screen.onDataReceived(Arrays.copyOf(refused, 2), 2);
        // The prompt appears only once the 6 bytes are complete, so the activity joins a frame
        // split over two reads.
        screen.onDataReceived(Arrays.copyOfRange(refused, 2, 6), 4);
        assertTrue(host.shows("是否继续删除"));
    }

    /** The clinic's account zhangwei (id 1001), as the app keeps it once signed in. */
    private static void signInZhangwei() {
        Host.signedIn("1001", "zhangwei", MOBILE);
    }

    /** Signs in, opens the device from the list and waits for the patient choice. */
    private void syncAsZhangwei() {
        signInZhangwei();
        // tv_dialog_ok dismisses the launch dialog. Row 0 of the device list then starts the sync,
        // which ends on the patient choice.
        host.launch().click("tv_dialog_ok").click("tv_searchnewdecive").item("swipe_target", 0, false);
        host.until("MyInfoSubmit");
    }

    private Map<String, ?> offline(String mobile) {
        // Each entry is one kept record, keyed by its start time.
        return host.app().getSharedPreferences(mobile, 0).getAll();
    }

    private static JsonArray cases() {
        // One element for each upload the server accepted.
        return ClinicStandIn.record().getAsJsonArray("cases");
    }
}
