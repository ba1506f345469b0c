/*
 * Tests the SpO211 sync under Robolectric with the device object from Host, opening
 * DeviceDetail50SActivity either directly or through the saved device list. Each run is judged by
 * the phone-named offline preferences, the clinic server's stored cases and what the device still
 * holds. storedCases and seconds are package-private because Philips700WTest reuses them.
 */
package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.cy.oihp.activity.DeviceDetail50SActivity;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.host.Host;
import com.cy.oihp.host.devices.SpO211Device;
import com.cy.oihp.utils.FileUtil;
import com.cy.oihp.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;

/** Job 13: the SpO211 over Bluetooth LE, and the rules of its frames. */
@RunWith(RobolectricTestRunner.class)
public class SpO211Test {

    private Host host;
    private SpO211Device device;

    @Before
    public void setUp() {
        host = new Host();
        device = host.standIn(SpO211Device.class);
        // Every test is signed in, and the phone number names the offline preferences file.
        Host.signedIn("1001", "zhangwei", "13800138000");
    }

    /** The screen opened the way the device list opens it. */
    private void openDevice() {
        host.open(new Intent(host.app(), DeviceDetail50SActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device.device()).putExtra("EXTRA_device_name", "SpO211_0001"));
    }

    /**
     * Reads the server's /record reply whole and returns its data.cases array; nothing is fetched
     * until a test calls it.
     */
    static JSONArray storedCases() throws Exception {
        try (InputStream in = new URL(System.getProperty("clinic.server") + "/record").openStream()) {
            String record = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new JSONObject(record).getJSONObject("data").getJSONArray("cases");
        }
    }

    /**
     * Turns six start bytes (year from 2000, month from 1, day, hour, minute, second) into epoch
     * seconds in the default time zone. For example, year byte 23 becomes 2023 and month byte 5
     * becomes Calendar index 4. The milliseconds left by getInstance are not cleared, and dividing
     * by 1000 drops them.
     */
    static long seconds(byte[] start) {
        Calendar c = Calendar.getInstance();
        c.set(2000 + start[0], start[1] - 1, start[2], start[3], start[4], start[5]);
        return c.getTimeInMillis() / 1000;
    }

    private Map<String, ?> offline() {
        return host.app().getSharedPreferences("13800138000", 0).getAll();
    }

    @Test
    public void readingsAreSyncedKeptOfflineAndUploadedForTheChosenPatient() throws Exception {
        // The arrays are captured first, because the device clears spo2 after the sync.
        byte[] spo2 = device.spo2, pulse = device.pulse;
        DeviceSearchData found = new DeviceSearchData();
        found.name = "SpO211_0001";
        found.address = device.device().getAddress();
        DeviceData saved = new DeviceData();
        saved.SetDeviceDataInfo(found);
        new FileUtil(host.app()).saveFile(JsonUtils.toJson(saved), saved.sn);
        // The device is saved as the search screen saves it, then reached by launching, accepting
        // the dialog, opening the list and tapping row 0.
        host.launch().click("tv_dialog_ok").click("tv_searchnewdecive").item("swipe_target", 0, false);
        host.until("MyInfoSubmit").until("王芳");

        String key = String.valueOf(seconds(device.start));
        // The kept record sits under spos, keyed by the recording's start in seconds.
        JSONObject kept = new JSONObject((String) offline().get(key)).getJSONObject("spos");
        JSONArray samples = kept.getJSONArray("Data");
        assertEquals(2 * spo2.length, samples.length());
        for (int i = 0; i < spo2.length; i++) {
            assertEquals(spo2[i], samples.getInt(2 * i));
            assertEquals(pulse[i], samples.getInt(2 * i + 1));
        }
        assertEquals(17, kept.getInt("deviceType"));
        assertEquals(0, device.spo2.length);

        // Row 1 is chosen, and the stored case must show customer id 102 in both customerId and
        // PatientInfo.
        host.item("m_listview", 1, false).click("upload_btn").until("数据上传成功...");
        JSONObject stored = storedCases().getJSONObject(0);
        assertEquals("24", stored.getString("dataType"));
        assertEquals("17", stored.getString("typeId"));
        assertEquals("102", stored.getString("customerId"));
        JSONObject body = new JSONObject(stored.getString("contentData")).getJSONObject("spos");
        assertEquals(samples.toString(), body.getJSONArray("Data").toString());
        assertEquals(102, body.getJSONObject("PatientInfo").getInt("customer_id"));
        assertTrue(offline().isEmpty());
    }

    @Test
    public void givingUpThePatientChoiceClosesTheScreenAndKeepsTheRecord() {
        openDevice();
        // Backing out of the chooser and confirming closes the screen, while the single record
        // stays offline.
        host.until("MyInfoSubmit").back().click("\"确定\"");
        assertNull(host.top());
        assertEquals(1, offline().size());
    }

    @Test
    public void aFrameWithAWrongSumEndsTheSyncAndTheDeviceKeepsItsRecording() throws Exception {
        device.garble = true;
        openDevice();
        host.until("数据采集失败，同步数据出错").pump(500);
        assertTrue(host.shows("同步未完成，请确认设备已开机并靠近手机后返回重试"));
        assertTrue(offline().isEmpty());
        // All 150 readings remain, so the failed sync cleared nothing on the device.
        assertEquals(150, device.spo2.length);
    }

    @Test
    public void anEmptyRecordingEndsWithNoData() {
        // With both arrays empty, the device reports no data and nothing is kept.
        device.spo2 = new byte[0];
        device.pulse = new byte[0];
        openDevice();
        host.until("设备中没有数据...").pump(500);
        assertTrue(host.shows("设备中没有可同步的数据"));
        assertTrue(offline().isEmpty());
    }
}
