/*
 * Stand-in for the serial side of a new-generation SpO202 pulse oximeter (classic Bluetooth):
 * it accepts pairing and answers the app's commands over Robolectric's RFCOMM socket
 * (ShadowBluetoothSocket: it reads the app's bytes from the output sink and writes its own into
 * the input feeder). The frames are those of the vendor SDK stand-in (DeviceCommand): 0xAA,
 * command, length, payload, checksum; a reply carries its command's byte | 0x80. It holds pulse
 * and SpO2 readings of its own, one a second from a start time, in two stores that the app reads
 * and then deletes; commands of the old generation get no answer. Like the radio, it takes a
 * second to connect and sends a frame every 100 ms. Robolectric gives every RFCOMM socket of a
 * test the same object, so this answers whichever one the app opens.
 */
package com.cy.oihp.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Queue;
import java.util.UUID;

public class SppOximeter {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int VALUES_PER_FRAME = 8;
    private static final long CONNECT_TIME = 1000;
    private static final long FRAME_INTERVAL = 100;

    private final int[][] readings;
    private final int minutesAgo;
    private byte[] pulse;
    private byte[] spo2;
    private Calendar start;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private boolean connected;
    private boolean answering = true;
    private long connectingSince;
    private long nextFrameAt;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Queue<byte[]> toSend = new ArrayDeque<>();

    /** Readings as {SpO2, pulse} pairs, the first taken minutesAgo minutes before now. */
    public SppOximeter(int[][] readings, int minutesAgo) {
        this.readings = readings;
        this.minutesAgo = minutesAgo;
    }

    /** Switched on near a new phone, holding its readings; it accepts the phone's pairing request. */
    public void install(BluetoothDevice device) {
        this.device = device;
        shadowOf(device).setCreatedBond(true);
        spo2 = new byte[readings.length];
        pulse = new byte[readings.length];
        for (int i = 0; i < readings.length; i++) {
            spo2[i] = (byte) readings[i][0];
            pulse[i] = (byte) readings[i][1];
        }
        start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -minutesAgo);
        start.set(Calendar.MILLISECOND, 0);
        ShadowBluetoothDevice.reset();
        socket = null;
        connectingSince = 0;
        connected = false;
        answering = true;
    }

    /** Switched off, it refuses a connection and drops the one that it has. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Serves the link: lets the app connect, reads its commands, answers, sends a queued frame. */
    public void tick() {
        try {
            if (socket == null) {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                shadowOf(socket).blockConnect();
            }
        } catch (IOException e) {
            return;
        }
        ShadowBluetoothSocket link = shadowOf(socket);
        long now = SystemClock.uptimeMillis();
        if (!socket.isConnected()) {
            if (connectingSince > 0) {
                // The app closed the link: the next socket that the app asks for is a new one.
                connectingSince = 0;
                connected = false;
                socket = null;
                ShadowBluetoothDevice.reset();
            }
            return;
        }
        if (connectingSince == 0) connectingSince = now;
        if (!answering) {
            try {
                link.getInputStreamFeeder().close();
                socket.close();
            } catch (IOException e) {
                // closed already
            }
            return;
        }
        if (!connected) {
            if (now - connectingSince < CONNECT_TIME) return;
            link.unblockConnect();
            connected = true;
            received.reset();
            toSend.clear();
        }
        try {
            InputStream in = link.getOutputStreamSink();
            while (in.available() > 0) received.write(in.read());
            readCommands();
            if (!toSend.isEmpty() && now >= nextFrameAt) {
                OutputStream out = link.getInputStreamFeeder();
                out.write(toSend.poll());
                out.flush();
                nextFrameAt = now + FRAME_INTERVAL;
            }
        } catch (IOException e) {
            toSend.clear();
        }
    }

    private void readCommands() {
        byte[] bytes = received.toByteArray();
        int at = 0;
        while (true) {
            while (at < bytes.length && bytes[at] != (byte) 0xAA) at++;
            if (bytes.length - at < 4 || bytes.length - at < (bytes[at + 2] & 0xFF) + 4) break;
            int n = bytes[at + 2] & 0xFF;
            int sum = 0;
            for (int i = 1; i < n + 3; i++) sum += bytes[at + i] & 0xFF;
            if ((byte) sum != bytes[at + n + 3]) {
                at++;
                continue;
            }
            answer(bytes[at + 1] & 0xFF, Arrays.copyOfRange(bytes, at + 3, at + 3 + n));
            at += n + 4;
        }
        received.reset();
        received.write(bytes, at, bytes.length - at);
    }

    private void answer(int command, byte[] p) {
        switch (command) {
            case 0x10: // set the time
                boolean valid = p.length == 6 && p[1] >= 1 && p[1] <= 12 && p[2] >= 1 && p[2] <= 31
                        && p[3] < 24 && p[4] < 60 && p[5] < 60;
                send(0x90, valid ? 0 : 1);
                break;
            case 0x11: // what a store holds
                int count = p[0] == 0 ? pulse.length : spo2.length;
                send(0x91, p[0], count >> 8, count, start.get(Calendar.YEAR) % 100, start.get(Calendar.MONTH) + 1,
                        start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE),
                        start.get(Calendar.SECOND));
                break;
            case 0x12: // the pulse values
            case 0x13: // the SpO2 values
                byte[] values = command == 0x12 ? pulse : spo2;
                for (int i = 0; i < values.length; i += VALUES_PER_FRAME) {
                    byte[] part = Arrays.copyOfRange(values, i, Math.min(values.length, i + VALUES_PER_FRAME));
                    int[] payload = new int[part.length];
                    for (int j = 0; j < part.length; j++) payload[j] = part[j] & 0xFF;
                    send(command | 0x80, payload);
                }
                break;
            case 0x14: // the app's count and sum of the SpO2 values that it received
                int sum = 0;
                for (byte value : spo2) sum += value & 0xFF;
                int[] mine = {spo2.length >> 8 & 0xFF, spo2.length & 0xFF, sum >> 8 & 0xFF, sum & 0xFF};
                boolean same = p.length == 4;
                for (int i = 0; same && i < 4; i++) same = (p[i] & 0xFF) == mine[i];
                if (same) send(0x94, 0, mine[0], mine[1], mine[2], mine[3]);
                else send(0x94, 1);
                break;
            case 0x15: // delete a store
                if (p[0] == 0) pulse = new byte[0];
                else spo2 = new byte[0];
                send(0x95, p[0], 0);
                break;
            default: // the old generation's commands
                break;
        }
    }

    private void send(int command, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        int sum = command + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        toSend.add(frame);
    }
}
