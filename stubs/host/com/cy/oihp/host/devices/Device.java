/*
 * Stand-in for a Bluetooth device near the phone, on Robolectric's Bluetooth shadows. While the
 * app runs an LE scan, the device advertises: about twice a second it reports its name and
 * address to the scan callbacks, as the radio would. Each kind of device (the oximeters) extends
 * this with the protocol it speaks once the app connects.
 */
package com.cy.oihp.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

import com.cy.oihp.host.Host;
import com.cy.oihp.host.StandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public abstract class Device implements StandIn {

    private static final long ADVERTISING_INTERVAL = 500;

    protected final String name;
    protected final String address;
    protected final int rssi;
    protected BluetoothAdapter adapter;
    protected BluetoothDevice device;
    private long lastAdvertised;
    private boolean advertising = true;

    protected Device(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    @Override
    public void install(Application app) {
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        lastAdvertised = -ADVERTISING_INTERVAL;
        advertising = true;
    }

    /** Switched off, the device neither advertises nor answers. */
    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    public BluetoothDevice device() {
        return device;
    }

    @Override
    public void tick(Host host) {
        long now = SystemClock.uptimeMillis();
        if (!advertising || !adapter.isEnabled() || now - lastAdvertised < ADVERTISING_INTERVAL) return;
        lastAdvertised = now;
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord());
        }
    }

    /** The advertisement: the flags and the complete local name, as AD structures. */
    protected byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }
}
