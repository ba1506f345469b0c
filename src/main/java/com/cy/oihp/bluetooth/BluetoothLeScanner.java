/*
 * Wraps the adapter's start and stop calls with a flag and a main-thread timer. scanLeDevice both
 * starts and stops a scan, and the timer stops it by calling scanLeDevice again with enable false.
 */
package com.cy.oihp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts and stops a Bluetooth LE scan that reports to the given callback. A positive duration
 * stops the scan after that many milliseconds; -1 leaves stopping to the caller.
 */
public class BluetoothLeScanner {

    private final BluetoothAdapter.LeScanCallback mLeScanCallback;
    private final BluetoothUtils mBluetoothUtils;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScanning;

    public BluetoothLeScanner(BluetoothAdapter.LeScanCallback leScanCallback, BluetoothUtils bluetoothUtils) {
        mLeScanCallback = leScanCallback;
        mBluetoothUtils = bluetoothUtils;
    }

    public boolean isScanning() {
        return mScanning;
    }

    @SuppressWarnings("deprecation")
    public void scanLeDevice(int duration, boolean enable) {
        BluetoothAdapter adapter = mBluetoothUtils.getBluetoothAdapter();
        // Without an adapter, both starting and stopping do nothing.
        if (adapter == null) return;
        if (enable) {
            // A repeated start is ignored, so no second timer is posted.
            if (mScanning) return;
            if (duration > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanLeDevice(-1, false);
                    }
                }, duration);
            }
            // The flag takes startLeScan's result, so a failed start leaves it false.
            mScanning = adapter.startLeScan(mLeScanCallback);
        } else {
            // Clears any pending auto-stop, so an old timer cannot end a later scan.
            mHandler.removeCallbacksAndMessages(null);
            if (mScanning) adapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
    }
}
