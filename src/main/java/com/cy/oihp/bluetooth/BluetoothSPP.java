package com.cy.oihp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth serial-port (SPP) link to one device: an RFCOMM socket on the standard SPP
 * UUID, opened and read on a worker thread. The state (0 none, 2 connecting, 3 connected), the
 * connection events and each block of received bytes reach the listeners on the main thread, in
 * order. The service is set up and started before connecting, and stopped when done.
 */
public class BluetoothSPP {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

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

    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener dataListener;
    private BluetoothStateListener stateListener;
    private BluetoothConnectionListener connectionListener;
    private boolean serviceSetUp;
    private boolean serviceStarted;
    private volatile Link link;
    private int state;

    public BluetoothSPP(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        stateListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return serviceSetUp;
    }

    public void setupService() {
        serviceSetUp = true;
    }

    /** isAndroid: the peer runs this app too; only serial devices (false) are linked here. */
    public void startService(boolean isAndroid) {
        if (serviceSetUp) serviceStarted = true;
    }

    public void stopService() {
        disconnect();
        serviceStarted = false;
        serviceSetUp = false;
    }

    /** Drops any earlier link and connects to the device at that address. */
    public void connect(String address) {
        if (!serviceStarted || adapter == null) return;
        disconnect();
        Link next = new Link(adapter.getRemoteDevice(address));
        link = next;
        post(next, 2, null);
        next.start();
    }

    /** Connects to the device whose address is the intent's EXTRA_DEVICE_ADDRESS, and returns it. */
    public BluetoothDevice connect(Intent data) {
        String address = data.getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS);
        connect(address);
        return adapter.getRemoteDevice(address);
    }

    public void disconnect() {
        Link old = link;
        if (old == null) return;
        link = null;
        old.close();
        final boolean wasConnected = old.out != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(0);
                if (wasConnected && connectionListener != null) connectionListener.onDeviceDisconnected();
            }
        });
    }

    public void send(byte[] data, boolean crlf) {
        Link current = link;
        if (current == null || current.out == null) return;
        try {
            current.out.write(data);
            if (crlf) current.out.write(new byte[]{'\r', '\n'});
            current.out.flush();
        } catch (IOException e) {
            current.close();
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (stateListener != null) stateListener.onServiceStateChanged(newState);
    }

    /**
     * Hands one event of a link to the main thread: a new state (with the event that goes with
     * it) or received data. Events of a link that is no longer the current one are dropped.
     */
    private void post(final Link from, final int event, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (link != from) return;
                if (data != null) {
                    if (dataListener != null) {
                        dataListener.onDataReceived(data, data.length);
                        dataListener.onDataReceived(data, new String(data));
                    }
                    return;
                }
                if (event == 0) link = null;
                setState(event);
                if (connectionListener == null) return;
                if (event == 3) {
                    connectionListener.onDeviceConnected(from.device.getName(), from.device.getAddress());
                } else if (event == 0 && from.out != null) {
                    connectionListener.onDeviceDisconnected();
                } else if (event == 0) {
                    connectionListener.onDeviceConnectionFailed();
                }
            }
        });
    }

    /** One connection: opened, then read until it ends or is closed. */
    private class Link extends Thread {
        final BluetoothDevice device;
        private BluetoothSocket socket;
        volatile OutputStream out;
        private volatile boolean closed;

        Link(BluetoothDevice device) {
            this.device = device;
            setDaemon(true);
        }

        @Override
        public void run() {
            InputStream in;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                adapter.cancelDiscovery();
                socket.connect();
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException | SecurityException e) {
                close();
                post(this, 0, null);
                return;
            }
            post(this, 3, null);
            byte[] buffer = new byte[1024];
            try {
                int n;
                while (!closed && (n = in.read(buffer)) >= 0) {
                    if (n > 0) post(this, 3, Arrays.copyOf(buffer, n));
                }
            } catch (IOException e) {
                // the link ended
            }
            close();
            post(this, 0, null);
        }

        void close() {
            closed = true;
            interrupt();
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
