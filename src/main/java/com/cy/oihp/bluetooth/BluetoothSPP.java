package com.cy.oihp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

/**
 * SKELETON: to be filled in. Classic Bluetooth serial-port (SPP) link to one device.
 */
public class BluetoothSPP {

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);

        void onDataReceived(byte[] data, int length);
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public BluetoothSPP(Context context) {
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
    }

    public boolean isBluetoothEnabled() {
        return false;
    }

    public boolean isServiceAvailable() {
        return false;
    }

    public void setupService() {
    }

    public void startService(boolean isAndroid) {
    }

    public void stopService() {
    }

    public void connect(String address) {
    }

    public BluetoothDevice connect(Intent data) {
        return null;
    }

    public void disconnect() {
    }

    public void send(byte[] data, boolean crlf) {
    }
}
