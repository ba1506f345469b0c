/*
 * Exercises the SpO209 oximeter sync under Robolectric. Tests open DeviceDetail4LeActivity either
 * directly or from the saved device list, and the app talks to the oximeter held by the device
 * object. Outcomes are read from three places: the commands the oximeter heard and the readings it
 * still holds, the phone-named offline preferences file, and the cases the clinic server stored. A
 * full sync yields two cases, one for the spo2 readings and one for ECG.
 */
package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.cy.oihp.activity.DeviceDetail4LeActivity;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.host.Host;
import com.cy.oihp.host.devices.Cms50kOximeter;
import com.cy.oihp.host.devices.SpO209Device;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Job 12: the SpO209 over Bluetooth LE, and the rules of its sync. */
@RunWith(RobolectricTestRunner.class)
public class SpO209Test {

    private Host host;
    private SpO209Device device;
    private Cms50kOximeter oximeter;

    @Before
    public void setUp() {
        host = new Host();
        device = host.standIn(SpO209Device.class);
        // The oximeter is the part tests edit: its readings, spot points, ECG records and the
        // refuseTime switch.
        oximeter = device.oximeter;
    }

    private void signIn(String uname) {
        // The uname decides how the server answers; refusedUploadsStayOffline signs in with a name
        // whose uploads are refused.
        Host.signedIn("1001", uname, "13800138000");
    }

    /** The device screen opened the way the device list opens it. */
    private void openDevice() {
        signIn("zhangwei");
        host.open(new Intent(host.app(), DeviceDetail4LeActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device.device()).putExtra("EXTRA_device_name", "SpO209_0001"));
    }

    /** From the app's start: the saved SpO209 synced, the second patient chosen, the upload made. */
    private void syncFromTheDeviceList() {
        // The device is saved the way the search screen saves it, so on launch the list shows it
        // at row 0 of swipe_target.
        DeviceSearchData found = new DeviceSearchData();
        found.name = "SpO209_0001";
        found.address = device.device().getAddress();
        DeviceData saved = new DeviceData();
        saved.SetDeviceDataInfo(found);
        new FileUtil(host.app()).saveFile(JsonUtils.toJson(saved), saved.sn);
        // The flow is: launch, accept the dialog, open the device list and tap the saved device.
        // It then waits for the patient chooser, picks row 1 and uploads.
        host.launch().click("tv_dialog_ok").click("tv_searchnewdecive").item("swipe_target", 0, false);
        host.until("MyInfoSubmit").until("王芳").item("m_listview", 1, false).click("upload_btn");
    }

    private static JSONArray storedCases() throws Exception {
        // The server address comes from the clinic.server system property, and /record returns
        // everything the server stored as one JSON document.
        try (InputStream in = new URL(System.getProperty("clinic.server") + "/record").openStream()) {
            // The \A delimiter makes the whole stream one token; an empty reply would make next()
            // throw NoSuchElementException.
            String record = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new JSONObject(record).getJSONObject("data").getJSONArray("cases");
        }
    }

    private List<String> heard(String command) {
        List<String> found = new ArrayList<>();
        // Matching the command plus a space counts only lines whose first field is exactly that
        // command.
        for (String line : oximeter.heard) if (line.startsWith(command + " ")) found.add(line);
        return found;
    }

    private Map<String, ?> offline() {
        return host.app().getSharedPreferences("13800138000", 0).getAll();
    }

    @Test
    public void readingsAreSyncedDeletedFromTheDeviceAndUploadedAsTwoCases() throws Exception {
        // The arrays are captured before the sync, because the oximeter's arrays are empty
        // afterwards.
        byte[] spo2 = oximeter.spo2, pulse = oximeter.pulse;
        signIn("zhangwei");
        syncFromTheDeviceList();
        host.until("数据上传成功...").pump(500);

        JSONArray cases = storedCases();
        assertEquals(2, cases.length());
        // The two cases may come back in either order. The spo2 case is found by its dataType, and
        // the other one is taken as ECG.
        boolean spo2First = cases.getJSONObject(0).getString("dataType").equals("20");
        JSONObject spo2Case = cases.getJSONObject(spo2First ? 0 : 1), ecgCase = cases.getJSONObject(spo2First ? 1 : 0);
        assertEquals("20", spo2Case.getString("dataType"));
        assertEquals("19", ecgCase.getString("dataType"));
        JSONObject body = new JSONObject(spo2Case.getString("contentData"));
        JSONArray samples = body.getJSONObject("spo2").getJSONArray("Data");
        // Samples are interleaved: spo2 {97, 98} with pulse {70, 71} must arrive as [97, 70, 98,
        // 71].
        assertEquals(2 * spo2.length, samples.length());
        for (int i = 0; i < spo2.length; i++) {
            assertEquals(spo2[i], samples.getInt(2 * i));
            assertEquals(pulse[i], samples.getInt(2 * i + 1));
        }
        assertEquals(102, body.getJSONObject("spo2").getJSONObject("PatientInfo").getInt("customer_id"));
        assertEquals("98,72,96,81,97,76", body.getJSONObject("spo2Point").getString("data"));
        JSONObject ecg = new JSONObject(ecgCase.getString("contentData")).getJSONObject("ecg");
        assertEquals(2, ecg.getJSONArray("Data").length());
        assertEquals("102", ecgCase.getString("customerId"));

        assertTrue(offline().isEmpty());
        // The readings are cleared on the device, yet all three spot points remain there.
        assertEquals(0, oximeter.spo2.length + oximeter.pulse.length);
        assertEquals(3, oximeter.points.size());
    }

    @Test
    public void refusedUploadsStayOffline() throws Exception {
        signIn("nobody");
        syncFromTheDeviceList();
        // The refused upload leaves nothing on the server and both kept records still offline.
        host.until("数据上传失败...").pump(1000);
        assertEquals(0, storedCases().length());
        assertEquals(2, offline().size());
    }

    @Test
    public void refusedTimeIsRetriedFiveTimesThenLeftToTheUser() {
        oximeter.refuseTime = true;
        openDevice();
        host.until("同步未完成，请确认设备已开机并靠近手机后返回重试").pump(3000);
        // Six time commands means a first try plus five retries. A total of six heard lines shows
        // nothing else was sent after the refusals.
        assertEquals(6, heard("01").size());
        assertEquals(6, oximeter.heard.size());
    }

    @Test
    public void aDeviceWithNoNameClosesTheScreenAtOnce() {
        signIn("zhangwei");
        // A remote device made from a bare address has no name, which is the case under test.
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:A0:09:00:00:99");
        // As on a phone, unbinding a service that was never bound throws.
        shadowOf(host.app()).setUnbindServiceShouldThrowIllegalArgument(true);
        host.open(new Intent(host.app(), DeviceDetail4LeActivity.class).putExtra(BluetoothDevice.EXTRA_DEVICE, unnamed));
        // No activity is left on top, so the screen finished at once.
        assertEquals(null, host.top());
    }

    @Test
    public void emptyDeviceEndsWithNoData() {
        oximeter.spo2 = new byte[0];
        oximeter.pulse = new byte[0];
        oximeter.points.clear();
        oximeter.ecgs.clear();
        openDevice();
        host.until("设备中没有可同步的数据").pump(500);
        // After the first two commands, exactly these four follow and nothing more.
        assertEquals("[03 00 03, 03 01 04, 07 00 07, 07 03 0a]",
                String.valueOf(oximeter.heard.subList(2, oximeter.heard.size())));
        assertTrue(offline().isEmpty());
    }

    @Test
    public void ecgRecordsAloneAreKeptWithTheirFieldsAndNothingIsDeleted() throws Exception {
        oximeter.spo2 = new byte[0];
        oximeter.pulse = new byte[0];
        oximeter.points.clear();
        openDevice();
        host.until("MyInfoSubmit");
        // No "06" command was heard, and the test expects nothing to be deleted from the device.
        assertTrue(heard("06").isEmpty());
        Map<String, ?> saved = offline();
        assertEquals(1, saved.size());
        byte[] first = oximeter.ecgs.get(0).info;
        Calendar time = Calendar.getInstance();
        // Calendar months start at 0, hence first[1] - 1, and the year byte counts from 2000.
        // set() leaves the current milliseconds in place, and dividing by 1000 drops them.
        time.set(2000 + first[0], first[1] - 1, first[2], first[3], first[4], first[5]);
        String key = String.valueOf(time.getTimeInMillis() / 1000);
        JSONArray records = new JSONObject((String) saved.get(key)).getJSONObject("ecg").getJSONArray("Data");
        assertEquals(2, records.length());
        for (int r = 0; r < 2; r++) {
            JSONObject record = records.getJSONObject(r);
            int[] samples = oximeter.ecgs.get(r).samples;
            byte[] info = oximeter.ecgs.get(r).info;
            time.set(2000 + info[0], info[1] - 1, info[2], info[3], info[4], info[5]);
            assertEquals(time.getTimeInMillis() / 1000, record.getLong("start_time"));
            // Pulse and Features are kept as strings taken from each ECG record.
            assertEquals(r == 0 ? "75" : "150", record.getString("Pulse"));
            assertEquals(r == 0 ? "10" : "2-1", record.getString("Features"));
            JSONArray data = record.getJSONArray("Data");
            assertEquals(samples.length, data.length());
            // Each ECG sample is compared as text, in order.
            for (int i = 0; i < samples.length; i++) assertEquals(String.valueOf(samples[i]), data.getString(i));
        }
    }
}
