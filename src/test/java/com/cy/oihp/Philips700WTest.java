/*
 * Drives the 700W sleep screen end to end under Robolectric. Each test opens
 * DeviceDetail4PhilipsActivity with the extras the device list sends, lets the app sync from the
 * device object Host supplies, then checks what was kept offline and what reached the clinic
 * server. Offline records live in the SharedPreferences file named by the signed-in phone number,
 * keyed by the night's start time in seconds. Uploaded records are expected to leave that file.
 * The key and the server read both come from the package-private helpers in SpO211Test.
 */
package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cy.oihp.activity.DeviceDetail4PhilipsActivity;
import com.cy.oihp.activity.HistoryDataActivity;
import com.cy.oihp.host.Host;
import com.cy.oihp.host.devices.Philips700WDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Job 14: the 700W over Bluetooth LE, and the rules of its frames. */
@RunWith(RobolectricTestRunner.class)
public class Philips700WTest {

    private Host host;
    private Philips700WDevice device;

    @Before
    public void setUp() {
        host = new Host();
        // The device is obtained before the screen opens, because tests change its fields (garble,
        // the three arrays) first.
        device = host.standIn(Philips700WDevice.class);
        // This phone number is also the name of the preferences file that offline() reads.
        Host.signedIn("1001", "zhangwei", "13800138000");
    }

    /** The screen opened the way the device list opens it. */
    private void openDevice() {
        String address = device.device().getAddress();
        // The address also goes in as the sn extra, matching what DeviceListTest expects the list
        // to send for 700W names.
        host.open(new Intent(host.app(), DeviceDetail4PhilipsActivity.class).putExtra("sn", address)
                .putExtra("DEVICE_NAME", "700W_0001").putExtra("DEVICE_ADDRESS", address));
    }

    private Map<String, ?> offline() {
        return host.app().getSharedPreferences("13800138000", 0).getAll();
    }

    @Test
    public void theNightIsSyncedKeptOfflineAndUploadedForTheChosenPatient() throws Exception {
        // The arrays are captured before the sync because the device empties them afterwards, as
        // the spo2 length check below shows.
        byte[] stage = device.stage, spo2 = device.spo2, pulse = device.pulse;
        openDevice();
        host.until("MyInfoSubmit").until("王芳");

        // The offline key is the start time in seconds; SpO211Test.seconds shows how the six start
        // bytes become that number.
        String key = String.valueOf(SpO211Test.seconds(device.start));
        JSONObject kept = new JSONObject((String) offline().get(key)).getJSONObject("flp");
        assertEquals(15, kept.getInt("deviceType"));
        JSONObject night = kept.getJSONArray("Data").getJSONObject(0);
        String[] lists = {"SleepStageList", "Spo2List", "PulseList"};
        byte[][] recorded = {stage, spo2, pulse};
        // Each list is compared value by value against the bytes recorded, in order: stage, spo2,
        // then pulse.
        for (int l = 0; l < lists.length; l++) {
            JSONArray values = night.getJSONArray(lists[l]);
            assertEquals(recorded[l].length, values.length());
            for (int i = 0; i < recorded[l].length; i++) assertEquals(recorded[l][i], values.getInt(i));
        }
        // The year byte gets a "20" prefix and each field is written as two digits, down to the
        // minute; seconds are always written as 00.
        assertEquals(String.format("20%02d-%02d-%02d %02d:%02d:00", device.start[0], device.start[1], device.start[2],
                device.start[3], device.start[4]), night.getString("Time"));
        assertEquals(0, device.spo2.length);

        // Row 1 of the patient list is chosen, so the stored case must carry customer id 102 and
        // the same Spo2List, and the offline file must end up empty.
        host.item("m_listview", 1, false).click("upload_btn").until("数据上传成功...");
        JSONObject stored = SpO211Test.storedCases().getJSONObject(0);
        assertEquals("22", stored.getString("dataType"));
        assertEquals("15", stored.getString("typeId"));
        assertEquals("102", stored.getString("customerId"));
        JSONObject body = new JSONObject(stored.getString("contentData")).getJSONObject("flp");
        assertEquals(night.getJSONArray("Spo2List").toString(), body.getJSONArray("Data").getJSONObject(0).getJSONArray("Spo2List").toString());
        assertTrue(offline().isEmpty());
    }

    @Test
    public void aNightLeftOfflineIsUploadedFromHistoryWithItsWholeNumbers() throws Exception {
        byte[] stage = device.stage;
        openDevice();
        // Backing out of the patient chooser and confirming leaves the night only in offline
        // storage.
        host.until("MyInfoSubmit").until("王芳").back().click("\"确定\"");
        // HistoryDataActivity lists offline records. Its first row is confirmed, a patient is
        // picked, and the upload is started from there.
        host.open(new Intent(host.app(), HistoryDataActivity.class)).until("PHILIPS");
        host.item("m_listview", 0, false).click("\"确定\"").until("王芳").click("upload_btn")
                .until("数据上传成功...");
        JSONObject stored = SpO211Test.storedCases().getJSONObject(0);
        assertEquals("22", stored.getString("dataType"));
        JSONArray stages = new JSONObject(stored.getString("contentData")).getJSONObject("flp")
                .getJSONArray("Data").getJSONObject(0).getJSONArray("SleepStageList");
        // Comparing as text shows the stage went up as an integer equal to the recorded byte, not
        // as a decimal or in another form.
        assertEquals(String.valueOf(stage[0]), stages.get(0).toString());
        assertTrue(offline().isEmpty());
    }

    @Test
    public void aFrameWithAWrongSumEndsTheSyncAndTheDeviceKeepsItsNight() {
        // With garble set, the device sends a frame whose sum does not match, and the screen must
        // stop and report failure.
        device.garble = true;
        openDevice();
        host.until("数据采集失败，同步数据出错").pump(500);
        assertTrue(host.shows("同步未完成，请确认设备已开机并靠近手机后返回重试"));
        assertTrue(offline().isEmpty());
        // All 360 samples remain, so a night that failed to sync is not cleared from the device.
        assertEquals(360, device.spo2.length);
    }

    @Test
    public void anEmptyDeviceEndsWithNoData() {
        // With all three arrays empty, the device reports nothing; the screen must say so and
        // store nothing.
        device.stage = device.spo2 = device.pulse = new byte[0];
        openDevice();
        host.until("设备中没有数据...").pump(500);
        assertTrue(host.shows("设备中没有可同步的数据"));
        assertTrue(offline().isEmpty());
    }
}
