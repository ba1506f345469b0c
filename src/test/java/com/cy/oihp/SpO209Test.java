package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.cy.oihp.activity.DeviceDetail4LeActivity;
import com.cy.oihp.data.UserData;
import com.cy.oihp.host.Host;
import com.cy.oihp.host.devices.Cms50kOximeter;
import com.cy.oihp.host.devices.SpO209Device;
import com.cy.oihp.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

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
        oximeter = device.oximeter;
    }

    /** The device screen opened the way the device list opens it, for a signed-in user. */
    private void openDevice() {
        UserData user = new UserData();
        user.id = "1001";
        user.uname = "zhangwei";
        user.mobile = "13800138000";
        Preferences.saveUserInfo(user);
        host.open(new Intent(host.app(), DeviceDetail4LeActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device.device()).putExtra("EXTRA_device_name", "SpO209_0001"));
    }

    private List<String> heard(String command) {
        List<String> found = new ArrayList<>();
        for (String line : oximeter.heard) if (line.startsWith(command + " ")) found.add(line);
        return found;
    }

    private Map<String, ?> offline() {
        return host.app().getSharedPreferences("13800138000", 0).getAll();
    }

    @Test
    public void refusedTimeIsRetriedFiveTimesThenLeftToTheUser() {
        oximeter.refuseTime = true;
        openDevice();
        host.until("同步未完成，请确认设备已开机并靠近手机后返回重试").pump(3000);
        assertEquals(6, heard("01").size());
        assertEquals(6, oximeter.heard.size());
    }

    @Test
    public void emptyDeviceEndsWithNoData() {
        oximeter.spo2 = new byte[0];
        oximeter.pulse = new byte[0];
        oximeter.points.clear();
        oximeter.ecgs.clear();
        openDevice();
        host.until("设备中没有可同步的数据").pump(500);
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
        assertTrue(heard("06").isEmpty());
        Map<String, ?> saved = offline();
        assertEquals(1, saved.size());
        byte[] first = oximeter.ecgs.get(0).info;
        Calendar time = Calendar.getInstance();
        time.set(2000 + first[0], first[1] - 1, first[2], first[3], first[4], first[5]);
        String key = String.valueOf(time.getTimeInMillis() / 1000);
        JSONArray records = new JSONObject((String) saved.get(key)).getJSONObject("ecg").getJSONArray("Data");
        assertEquals(2, records.length());
        for (int r = 0; r < 2; r++) {
            JSONObject record = records.getJSONObject(r);
            int[] samples = oximeter.ecgs.get(r).samples;
            assertEquals(key, record.getString("start_time"));
            assertEquals(r == 0 ? "75" : "150", record.getString("Pulse"));
            assertEquals(r == 0 ? "10" : "2-1", record.getString("Features"));
            JSONArray data = record.getJSONArray("Data");
            assertEquals(samples.length, data.length());
            for (int i = 0; i < samples.length; i++) assertEquals(String.valueOf(samples[i]), data.getString(i));
        }
    }
}
