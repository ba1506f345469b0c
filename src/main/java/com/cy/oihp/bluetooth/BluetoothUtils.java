/*
 * Looks the adapter up once at construction and leaves it null on phones without Bluetooth. Every
 * check treats a null adapter as off or unsupported. Asking to turn Bluetooth on starts the system
 * dialog, and its answer returns to the activity's onActivityResult under REQUEST_ENABLE_BT.
 */
package com.cy.oihp.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The phone's Bluetooth as the screens see it: the adapter, whether it is on, whether it has
 * Bluetooth LE, and the system's request to turn it on.
 */
public class BluetoothUtils {

    /**
     * Request code the activity matches in onActivityResult to recognise the answer to the enable
     * dialog.
     */
    public static final int REQUEST_ENABLE_BT = 2001;

    private final Activity mActivity;
    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothUtils(Activity activity) {
        mActivity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isBluetoothLeSupported() {
        return mBluetoothAdapter != null
                && mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void askUserToEnableBluetoothIfNeeded() {
        if (mBluetoothAdapter != null && !isBluetoothOn()) {
            // Nothing is asked when there is no adapter or Bluetooth is already on.
            mActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
