/*
 * Stand-in for a 700W sleep oximeter near the phone, advertising as "700W_0001" (see Device),
 * with the recording protocol of RecordingDevice (commands 0x20 to 0x22, six epochs to a frame):
 * one night, an epoch a minute for six hours begun eight hours before it is installed, each with a
 * sleep stage (0 awake, 1 REM, 2 light, 3 deep), SpO2 and pulse.
 */
package com.cy.oihp.host.devices;

public class Philips700WDevice extends RecordingDevice {

    private static final int[] CYCLE = {0, 2, 2, 3, 3, 2, 1, 1, 2};

    public byte[] stage;
    public byte[] spo2;
    public byte[] pulse;

    public Philips700WDevice() {
        super("700W_0001", "C0:A0:70:00:00:01", -70, 0x20, 6, 8);
    }

    @Override
    protected void record() {
        int n = 6 * 60;
        stage = new byte[n];
        spo2 = new byte[n];
        pulse = new byte[n];
        for (int i = 0; i < n; i++) {
            stage[i] = (byte) CYCLE[(i / 10) % CYCLE.length];
            spo2[i] = (byte) (95 + i % 3 - (stage[i] == 1 ? 3 : 0));
            pulse[i] = (byte) (66 - 3 * stage[i] + i % 4);
        }
    }

    @Override
    protected byte[][] channels() {
        return new byte[][]{stage, spo2, pulse};
    }

    @Override
    protected void erase() {
        stage = new byte[0];
        spo2 = new byte[0];
        pulse = new byte[0];
    }
}
