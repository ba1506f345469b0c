package com.cy.oihp.bluetooth;

/**
 * Names shared by BluetoothSPP and its callers.
 */
public class BluetoothState {

    /** Intent extra: the address of the device to connect to. */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
