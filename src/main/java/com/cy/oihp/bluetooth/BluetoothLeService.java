/*
 * Keeps one GATT client in mBluetoothGatt, with its address and the command characteristic
 * mCommand as shared state; close() clears all three together. initialize() must succeed before
 * connect(), because connect() returns false while there is no adapter. The GATT callbacks fill
 * mCommand in during service discovery and clear it again on disconnect. write() therefore works
 * only between ACTION_GATT_SERVICES_DISCOVERED and the next ACTION_GATT_DISCONNECTED. Unbinding
 * the last client closes the link.
 */
package com.cy.oihp.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

import java.util.UUID;

/**
 * Bluetooth LE (GATT) link to one device, bound by the device screens. connect(address) opens
 * the link and discovers the device's services; in SERVICE_UUID it turns on the notifications of
 * DATA_UUID (the CCC descriptor) and then reports the services as discovered, so that the screen
 * may write(command) to COMMAND_UUID. Each notification is broadcast on its own as
 * ACTION_DATA_AVAILABLE with the bytes in EXTRA_DATA_RAW. The screens register for the actions
 * below.
 */
public class BluetoothLeService extends Service {

    private final static String TAG = "BLE";

    /**
     * Only ACTION_DATA_AVAILABLE carries extras; the connection actions are sent as bare intents
     * by broadcastUpdate.
     */
    public final static String ACTION_GATT_CONNECTING = "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_UUID_CHAR = "com.example.bluetooth.le.EXTRA_UUID_CHAR";
    public final static String EXTRA_DATA_RAW = "com.example.bluetooth.le.EXTRA_DATA_RAW";

    /** The devices' data service: notifications come from DATA_UUID, commands go to COMMAND_UUID. */
    public final static UUID SERVICE_UUID = UUID.fromString("6a4e0001-7c3b-4f0e-9d2a-5b8c1e0f3a60");
    public final static UUID DATA_UUID = UUID.fromString("6a4e0002-7c3b-4f0e-9d2a-5b8c1e0f3a60");
    public final static UUID COMMAND_UUID = UUID.fromString("6a4e0003-7c3b-4f0e-9d2a-5b8c1e0f3a60");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device start sending DATA_UUID notifications.
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * onBind hands this to each binding screen, and getService() then returns this same service
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null before the first connect and after close(); disconnect() keeps it so that connect() can
     * reopen the same device.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Compared by connect() to decide between reusing mBluetoothGatt and opening a new client.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Set only in onServicesDiscovered and cleared on disconnect or close, so write() returns
     * false outside a discovered link.
     */
    private BluetoothGattCharacteristic mCommand;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status argument is not checked here; only newState decides which action is
            // broadcast.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // discoverServices() only reports whether discovery started; the services
                // themselves arrive later in onServicesDiscovered.
                Logger.t(TAG, 1).i("Connected, discovering services: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleared so that write() refuses until the services are discovered again after a
                // reconnect.
                mCommand = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // On failure nothing is broadcast, so screens waiting for
            // ACTION_GATT_SERVICES_DISCOVERED keep waiting.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Logger.t(TAG, 1).e("No data service, status " + status);
                return;
            }
            mCommand = service.getCharacteristic(COMMAND_UUID);
            BluetoothGattCharacteristic data = service.getCharacteristic(DATA_UUID);
            gatt.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor config = data.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The descriptor write finishes asynchronously, and its result arrives in
            // onDescriptorWrite.
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Services are reported only once the CCC write succeeds, so a screen that hears this
            // already has notifications on and mCommand set.
            if (status == BluetoothGatt.GATT_SUCCESS && CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_UUID_CHAR, characteristic.getUuid().toString());
            // The cloned array keeps this broadcast's bytes apart from the characteristic's later
            // values.
            intent.putExtra(EXTRA_DATA_RAW, characteristic.getValue().clone());
            sendBroadcast(intent);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind when every client has unbound, so the GATT link does not outlive
        // its screens.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Returns false when the system has no Bluetooth manager or adapter; connect() then refuses
     * every address.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /** Opens the link to the device at address; a link to that device already made is reopened. */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // CONNECTING goes out before the reuse check, so it is sent even when the connect that
        // follows fails.
        broadcastUpdate(ACTION_GATT_CONNECTING);
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // Same device and a client still open: the existing client and callback are
            // reconnected rather than replaced.
            return mBluetoothGatt.connect();
        }
        // Any other link is released first, so at most one GATT client exists at a time.
        close();
        // autoConnect false asks for a direct connection attempt now, instead of waiting for the
        // device to appear.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothDeviceAddress = null;
        mCommand = null;
    }

    /** Writes one command to the device; false when there is no link to write on. */
    public boolean write(byte[] data) {
        if (mBluetoothGatt == null || mCommand == null || data == null) {
            return false;
        }
        mCommand.setValue(data);
        // The write is queued asynchronously; true only means the request was accepted, not that
        // the device received it.
        return mBluetoothGatt.writeCharacteristic(mCommand);
    }
}
