/*
 * Stand-in for the lung-function vendor SDK com.example.sp10value, which no registry here
 * serves. The app only names the type (a list of it in DeviceSP10Data, reached through DeviceApi
 * methods that nothing calls), so it holds nothing.
 */
package com.example.sp10value;

public class DeviceDataJar {
}
