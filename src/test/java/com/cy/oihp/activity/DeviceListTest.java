/*
 * Checks the device list screen under Robolectric. Devices saved through FileUtil appear as rows,
 * and a row's option deletes it after confirmation. A tap opens the detail screen chosen by the
 * name's prefix, and the cached-data entry appears only when the signed-in phone's preferences
 * hold records. row() looks rows up by name so no test depends on list order, and shown() reads a
 * view's visibility on the top activity.
 */
package com.cy.oihp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.oihp.R;
import com.cy.oihp.adapter.MySearchBindAdapter;
import com.cy.oihp.data.DeviceData;
import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.host.Host;
import com.cy.oihp.utils.FileUtil;
import com.cy.oihp.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the device list, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * One offline spo2 record; its preferences key "1700000000" below is mStartCollectTime divided
     * by 1000.
     */
    private static final String RECORD = "{\"spo2\":{\"deviceType\":1,\"did\":\"C0:A0:02:00:00:01\","
            + "\"sn_name\":\"SpO202_0001\",\"mStartCollectTime\":1700000000000,\"mEndCollectTime\":1700000600000}}";
    private final Context app = RuntimeEnvironment.getApplication();
    private final FileUtil files = new FileUtil(app);

    @Before
    public void signIn() {
        // The phone given here names the preferences file that the cached-data entry reads.
        Host.signedIn("7", null, "13800000001");
    }

    /** Saves a device found by a search, as DeviceSearchActivity does. */
    private void save(String name, String address) {
        // Saves the record under its sn, the same way the search screen does, so the list loads it
        // from files.
        DeviceSearchData found = new DeviceSearchData();
        found.name = name;
        found.address = address;
        DeviceData device = new DeviceData();
        device.SetDeviceDataInfo(found);
        files.saveFile(JsonUtils.toJson(device), device.sn);
    }

    private static int row(RecyclerView list, String name) {
        MySearchBindAdapter rows = (MySearchBindAdapter) list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Throws AssertionError rather than returning -1, so a missing row fails with its
            // name.
            if (name.equals(((DeviceSearchData) rows.getItem(i)).name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    private static int shown(Host host, int id) {
        return host.top().findViewById(id).getVisibility();
    }

    @Test
    public void listsTheSavedDevicesAndDeletesOneAfterAsking() {
        save("SpO202_0001", "C0:A0:02:00:00:01");
        save("SpO209_0001", "C0:A0:09:00:00:01");
        Host host = new Host().launch().pump(300).click("tv_dialog_ok").click("tv_searchnewdecive");
        assertEquals("DeviceList", host.top().getClass().getSimpleName());
        assertTrue(host.shows("SpO202_0001") && host.shows("SpO209_0001"));
        // The search prompt stays hidden while any device is saved.
        assertEquals(View.GONE, shown(host, R.id.rl_serachdevice));

        RecyclerView list = (RecyclerView) host.find("swipe_target");
        // Opens the SpO202 row's option; deletion waits for the confirm dialog.
        host.click("swipe_target", row(list, "SpO202_0001"), "device_option");
        assertTrue(host.shows("确定删除此设备"));
        host.click("\"确定\"");
        assertFalse(host.shows("SpO202_0001"));
        // One file is left here. After the last delete, getFile() returns null rather than an
        // empty array, and the search prompt shows again.
        assertEquals(1, files.getFile().length);

        host.click("swipe_target", 0, "device_option").click("\"确定\"");
        assertNull(files.getFile());
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, shown(host, R.id.rl_serachdevice));
    }

    @Test
    public void aTapAsksForBluetoothWhenOffAndOpensTheScreenOfTheNamesPrefix() {
        // Only the Host constructor's effects are used; the screen is built directly so its
        // started intents can be read from its shadow.
        new Host();
        save("SpO202_0001", "C0:A0:02:00:00:01");
        save("SpO209_0001", "C0:A0:09:00:00:01");
        save("SpO211_0001", "C0:A0:11:00:00:01");
        save("700W_0001", "C0:A0:70:00:00:01");
        DeviceList screen = Robolectric.buildActivity(DeviceList.class).setup().get();
        // Idling the main looper runs pending main-thread work so the four rows exist before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // With Bluetooth off, a tap starts only the enable request and no detail screen.
        shadowOf(adapter).setEnabled(false);
        list.findViewHolderForAdapterPosition(row(list, "SpO209_0001")).itemView.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(adapter).setEnabled(true);
        // Each case holds a name, an address and the expected screen. Every screen gets the name
        // and the BluetoothDevice; 700W also gets sn, DEVICE_NAME and DEVICE_ADDRESS, and SpO211
        // gets an RSSI and a 62-byte record.
        String[][] cases = {
                {"SpO202_0001", "C0:A0:02:00:00:01", DeviceDetail4SSPPlusActivity.class.getName()},
                {"SpO209_0001", "C0:A0:09:00:00:01", DeviceDetail4LeActivity.class.getName()},
                {"SpO211_0001", "C0:A0:11:00:00:01", DeviceDetail50SActivity.class.getName()},
                {"700W_0001", "C0:A0:70:00:00:01", DeviceDetail4PhilipsActivity.class.getName()}};
        for (String[] c : cases) {
            list.findViewHolderForAdapterPosition(row(list, c[0])).itemView.performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(c[2], opened.getComponent().getClassName());
            assertEquals(c[0], opened.getStringExtra("EXTRA_device_name"));
            assertEquals(c[1], ((BluetoothDevice) opened.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
            if (c[0].startsWith("700W")) {
                assertEquals(c[1], opened.getStringExtra("sn"));
                assertEquals(c[0], opened.getStringExtra("DEVICE_NAME"));
                assertEquals(c[1], opened.getStringExtra("DEVICE_ADDRESS"));
            } else if (c[0].startsWith("SpO211")) {
                assertEquals(-68, opened.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0));
                assertEquals(62, opened.getByteArrayExtra("extra_record").length);
            }
        }
    }

    @Test
    public void theCachedDataEntryShowsOnlyWithThisUsersRecordsAndOpensThem() {
        // Records saved under another phone must not make the entry appear.
        app.getSharedPreferences("13900000002", Context.MODE_PRIVATE).edit().putString("1700000000", RECORD).commit();
        Host host = new Host().open(new Intent(app, DeviceList.class));
        assertEquals(View.GONE, shown(host, R.id.data_cache_layout));

        host.back();
        // The same record under the signed-in phone shows the entry, and submit_id opens
        // HistoryDataActivity.
        app.getSharedPreferences("13800000001", Context.MODE_PRIVATE).edit().putString("1700000000", RECORD).commit();
        host.open(new Intent(app, DeviceList.class));
        assertEquals(View.VISIBLE, shown(host, R.id.data_cache_layout));
        host.click("submit_id");
        assertEquals("HistoryDataActivity", host.top().getClass().getSimpleName());
    }
}
