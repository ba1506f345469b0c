/*
 * Stand-in for the Bluetooth LE library uk.co.alt236.bluetoothlelib, which no registry here
 * serves: only the members that the app calls, written from its callers. A device seen in a
 * scan: the BluetoothDevice, its signal strength, its advertisement record (the time it was seen is
 * not kept).
 */
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {

    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;
    private final String mAddress;
    private final String mName;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this(device, rssi, scanRecord, timestamp, device.getAddress(), device.getName());
    }

    /** A device known by the address and name that were saved for it, rather than by a scan. */
    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp,
                             String sn, String name) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
        mAddress = sn;
        mName = name;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }
}
