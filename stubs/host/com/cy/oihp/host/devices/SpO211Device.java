/*
 * Stand-in for an SpO211 pulse oximeter near the phone, advertising as "SpO211_0001" (see Device),
 * with the recording protocol of RecordingDevice (commands 0x10 to 0x12, nine samples to a frame):
 * a recording of SpO2 and pulse, one sample a second, begun two hours before it is installed.
 */
package com.cy.oihp.host.devices;

public class SpO211Device extends RecordingDevice {

    public byte[] spo2;
    public byte[] pulse;

    public SpO211Device() {
        super("SpO211_0001", "C0:A0:11:00:00:01", -66, 0x10, 9, 2);
    }

    @Override
    protected void record() {
        spo2 = new byte[150];
        pulse = new byte[150];
        for (int i = 0; i < spo2.length; i++) {
            spo2[i] = (byte) (96 + (i / 10) % 3 - (i > 60 && i < 80 ? 3 : 0));
            pulse[i] = (byte) (72 + (i * 5) % 11 - 5);
        }
    }

    @Override
    protected byte[][] channels() {
        return new byte[][]{spo2, pulse};
    }

    @Override
    protected void erase() {
        spo2 = new byte[0];
        pulse = new byte[0];
    }
}
