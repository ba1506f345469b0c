package com.cy.oihp.bluetooth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * The devices a scan found, one per address, in the order found. When the store is made to
 * update, a device seen again replaces its earlier sighting (newer RSSI and record); otherwise
 * the first sighting stays.
 */
public class BluetoothLeDeviceStore {

    private final Map<String, BluetoothLeDevice> mDeviceMap = new LinkedHashMap<>();
    private final boolean mUpdate;

    public BluetoothLeDeviceStore(boolean update) {
        mUpdate = update;
    }

    public void addDevice(BluetoothLeDevice device) {
        if (mUpdate || !mDeviceMap.containsKey(device.getAddress())) {
            mDeviceMap.put(device.getAddress(), device);
        }
    }

    public boolean hasDevice(BluetoothLeDevice device) {
        return mDeviceMap.containsKey(device.getAddress());
    }

    public void clear() {
        mDeviceMap.clear();
    }

    /** The devices in the store, in the order found. */
    public List<BluetoothLeDevice> getDeviceCursor() {
        return new ArrayList<>(mDeviceMap.values());
    }
}
