/*
 * Stand-in for the GATT side of a Bluetooth LE device, on Robolectric's Bluetooth shadows, for
 * any device that speaks through the app's BluetoothLeService: it offers the data service
 * (SERVICE_UUID with its DATA_UUID notifications and COMMAND_UUID writes). When the app calls
 * connectGatt, the device answers the connection a moment later like the radio would; each
 * command that the app writes is handed to the device's Protocol, and what the Protocol sends
 * reaches the app as notifications, one after another, while the app has them turned on. The
 * app's own disconnect or close drops the link.
 */
package com.cy.oihp.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.cy.oihp.bluetooth.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayDeque;
import java.util.Arrays;

public class GattPeripheral {

    /** What the device does with the link: its side of the protocol. */
    public interface Protocol {
        /** The app connected (again): a new session starts. */
        void onConnected(GattPeripheral link);

        /** One command that the app wrote. */
        void onCommand(GattPeripheral link, byte[] command);
    }

    private static final long CONNECT_DELAY = 300;
    private static final long ANSWER_DELAY = 15;
    private static final long NOTIFY_INTERVAL = 8;

    private final String address;
    private final Protocol protocol;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> outbox = new ArrayDeque<>();
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;
    private final BluetoothGattDescriptor config;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean sending;

    private GattPeripheral(BluetoothDevice device, Protocol protocol) {
        this.address = device.getAddress();
        this.protocol = protocol;
        service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(BluetoothLeService.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        config = new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(config);
        service.addCharacteristic(data);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.COMMAND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** Makes the device connectable over GATT, answering with the protocol. */
    public static GattPeripheral attach(BluetoothDevice device, Protocol protocol) {
        final GattPeripheral peripheral = new GattPeripheral(device, protocol);
        shadowOf(device).setGattConnectionInterceptor(peripheral::onNewConnection);
        return peripheral;
    }

    private void onNewConnection(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.setGattCallback(new Radio(shadow.getGattCallback()));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        handler.postDelayed(() -> {
            if (!shadow.isClosed()) shadow.notifyConnection(address);
        }, CONNECT_DELAY);
    }

    /** Queues one notification to the app. */
    public void send(byte[] frame) {
        outbox.add(frame.clone());
        if (!sending) {
            sending = true;
            handler.postDelayed(this::deliver, ANSWER_DELAY);
        }
    }

    @SuppressWarnings("deprecation")
    private void deliver() {
        byte[] frame = outbox.poll();
        if (frame == null || gatt == null) {
            sending = false;
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        if (shadow.isConnected() && !shadow.isClosed()
                && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            data.setValue(frame);
            app.onCharacteristicChanged(gatt, data, frame);
        }
        handler.postDelayed(this::deliver, NOTIFY_INTERVAL);
    }

    /** Between the app's GATT client and the air: the device hears the connection and the writes. */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback client;

        Radio(BluetoothGattCallback client) {
            this.client = client;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            outbox.clear();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                app = client;
                config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                protocol.onConnected(GattPeripheral.this);
            }
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            client.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] command = characteristic.getValue().clone();
            handler.postDelayed(() -> protocol.onCommand(GattPeripheral.this, command), ANSWER_DELAY);
            client.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
