/*
 * Collects unique scan results in a HashMap keyed by address, or by sn when the address is not
 * usable. addDevice keeps the first entry for a key and ignores later duplicates. hasDevice and
 * removeDevice look up with the same address-then-sn choice, and removeDuocanDevice drops entries
 * keyed by a device's head and chest addresses.
 */
package com.cy.oihp.data;

import com.cy.oihp.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceSearchDataList {
    public Map<String, DeviceSearchData> mDeviceMap;

    public DeviceSearchDataList() {
        mDeviceMap = new HashMap<>();
    }

    public void addDevice(DeviceSearchData device) {
        // An entry also needs a usable name; a device without a name, or with neither a usable
        // address nor a usable sn, is dropped without notice.
        if (StringUtils.isNotEmptyWithTrim(device.address) && StringUtils.isNotEmptyWithTrim(device.name)) {
            // An existing entry under the same key is kept rather than replaced, so the first scan
            // result wins.
            if (!mDeviceMap.containsKey(device.getAddress())) {
                mDeviceMap.put(device.getAddress(), device);
            }
        } else if (StringUtils.isNotEmptyWithTrim(device.sn) && StringUtils.isNotEmptyWithTrim(device.name)) {
            if (!mDeviceMap.containsKey(device.sn)) {
                mDeviceMap.put(device.sn, device);
            }
        }
    }

    /**
     * The name is not checked here, and sn is consulted only when the address is not usable.
     */
    public boolean hasDevice(DeviceSearchData device) {
        if (StringUtils.isNotEmptyWithTrim(device.getAddress())) {
            if (mDeviceMap.containsKey(device.getAddress())) {
                return true;
            }
        } else if (StringUtils.isNotEmptyWithTrim(device.sn)) {
            if (mDeviceMap.containsKey(device.sn)) {
                return true;
            }
        }
        return false;
    }

    public void removeDevice(DeviceSearchData device) {
        if (StringUtils.isNotEmptyWithTrim(device.getAddress())) {
            if (mDeviceMap.containsKey(device.getAddress())) {
                mDeviceMap.remove(device.getAddress());
            }
        } else {
            if (mDeviceMap.containsKey(device.sn)) {
                mDeviceMap.remove(device.sn);
            }
        }
    }
    /**
     * Head and chest addresses are removed as separate keys; a key that is not present changes
     * nothing.
     */
    public void removeDuocanDevice(DeviceSearchData device) {
        if (StringUtils.isNotEmptyWithTrim(device.getHeadaddress())) {
            mDeviceMap.remove(device.getHeadaddress());
        }
        if (StringUtils.isNotEmptyWithTrim(device.getChestaddress())) {
            mDeviceMap.remove(device.getChestaddress());
        }
    }
    public void Clear() {
        mDeviceMap.clear();
    }
}
