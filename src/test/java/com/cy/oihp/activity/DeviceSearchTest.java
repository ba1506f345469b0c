/*
 * Tests the device-search screen reached from DeviceList's add_device button. Each test builds its
 * own Host, grants or refuses the location request, and lets the looper run so the scan can report
 * devices. The tests then check which rows lv_unsearchlist holds, what a tap saves through
 * FileUtil, that a refused request is not repeated, the 20-second scan limit and the IsNeedDevice
 * name filter. The helper row reads the shared host field, so it works only after search() has
 * filled it.
 */
package com.cy.oihp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cy.oihp.data.DeviceSearchData;
import com.cy.oihp.host.Host;
import com.cy.oihp.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 9: device search, from 添加设备 on the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Host host;

    private void search() {
        // allowPermissions throws an AssertionError when no permission was asked for, so this also
        // checks that the screen asks. The 1500 ms pump gives the scan time to deliver its
        // results.
        host = new Host().open(new Intent(app, DeviceList.class)).click("add_device").allowPermissions().pump(1500);
    }

    /**
     * Finds a row by the name of its DeviceSearchData, so tests don't depend on the order the scan
     * returns. A missing name fails with that name instead of tapping a wrong index.
     */
    private int row(String name) {
        ListAdapter rows = ((ListView) host.find("lv_unsearchlist")).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((DeviceSearchData) rows.getItem(i)).name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void scanListsTheOximetersAndATapSavesOne() {
        search();
        assertEquals("搜索到4个设备", host.text("search_empty"));
        // The headset is left out of the list and the count of four.
        assertFalse(host.shows("Headset_0001"));
        // A tap on a device not yet saved returns to DeviceList and writes the device to the file.
        host.item("lv_unsearchlist", row("SpO209_0001"), false);

        assertEquals("DeviceList", host.top().getClass().getSimpleName());
        DeviceSearchData[] saved = new FileUtil(app).getFile();
        assertEquals(1, saved.length);
        assertEquals("SpO209_0001", saved[0].name);
        // sn holds the device's Bluetooth address.
        assertEquals("C0:A0:09:00:00:01", saved[0].sn);
        assertTrue(host.shows("SpO209_0001"));
    }

    @Test
    public void aSavedDeviceIsMarkedAddedAndATapOnItStaysPut() {
        search();
        // After one save, add_device reopens the search so the same device shows as added.
        host.item("lv_unsearchlist", row("700W_0001"), false).click("add_device").pump(1500);
        assertTrue(host.shows("已添加"));
        host.item("lv_unsearchlist", row("700W_0001"), false);
        assertEquals("DeviceSearchActivity", host.top().getClass().getSimpleName());
        // The second tap writes no duplicate: the file still has one entry.
        assertEquals(1, new FileUtil(app).getFile().length);
    }

    @Test
    public void aRefusedLocationIsNotAskedForAgainWhenTheScreenResumes() {
        host = new Host().open(new Intent(app, DeviceList.class)).click("add_device");
        // The request is captured before it is denied. assertSame then shows that no new request
        // replaced it after the denial resumed the screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.top()).getLastRequestedPermission();
        host.denyPermissions().pump(500);
        assertEquals("需要获得位置权限", host.lastToast());
        assertSame(asked, shadowOf(host.top()).getLastRequestedPermission());
    }

    @Test
    public void theScanStopsAfter20Seconds() {
        host = new Host().open(new Intent(app, DeviceList.class)).click("add_device");
        // Taken before allowPermissions because the scan starts on the grant and allowPermissions
        // itself pumps 300 ms.
        long started = SystemClock.uptimeMillis();
        host.allowPermissions();
        BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // Idles to 19 900 ms after the grant, so the scan callback is still registered. Another
        // 200 ms passes 20 s, and by then the callback must be gone.
        ShadowLooper.idleMainLooper(started + 19900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(bluetooth.getAdapter()).getLeScanCallbacks().size());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(bluetooth.getAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void onlyNamesStartingSpO2Or700WAreWanted() {
        // get() skips onCreate, so IsNeedDevice is called on an activity with no lifecycle run.
        DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).get();
        assertTrue(search.IsNeedDevice("SpO208_0001"));
        assertTrue(search.IsNeedDevice("700W_0001"));
        // The prefix is case-sensitive and must start the name, and blank or null names are
        // rejected.
        assertFalse(search.IsNeedDevice("spo209_0001"));
        assertFalse(search.IsNeedDevice("My SpO209"));
        assertFalse(search.IsNeedDevice(" "));
        assertFalse(search.IsNeedDevice(null));
    }
}
