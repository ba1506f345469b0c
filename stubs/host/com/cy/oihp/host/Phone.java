/*
 * Stand-in for the phone's own settings that the app relies on: Bluetooth is present and on,
 * with Bluetooth LE, and the app's service BluetoothLeService can be bound. The system's
 * "turn on Bluetooth" request is answered by turning it on.
 */
package com.cy.oihp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cy.oihp.bluetooth.BluetoothLeService;

import org.robolectric.Robolectric;

class Phone implements StandIn {

    @Override
    public void install(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(!"off".equals(System.getProperty("app.bluetooth")));
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
    }

    @Override
    public boolean handle(Host host, Intent intent) {
        if (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) return false;
        BluetoothAdapter adapter = ((BluetoothManager) host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        host.systemDialog(() -> {
            Host.log("system: the user turns Bluetooth on");
            shadowOf(adapter).setEnabled(true);
        });
        return true;
    }
}
