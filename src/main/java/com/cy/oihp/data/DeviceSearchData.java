/*
 * Holds one Bluetooth LE scan result or, for a paired multi-part device, its head part and its
 * chest/other part together. SetDeviceInfo fills name and address from a BluetoothLeDevice.
 * SetMtachDeviceInfo is called once per part and builds composite name and address strings joined
 * by "&". DeviceSearchDataList keys these objects by address or sn, and
 * DeviceData.SetDeviceDataInfo copies them into a stored device.
 */
package com.cy.oihp.data;

import com.cy.oihp.utils.StringUtils;

import java.io.Serializable;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class DeviceSearchData implements Serializable {
    public String name;
    public String address;
    public String sn;
    public String deviceBrand;
    public int deviceType;
    /**
     * Head part fields, set by SetMtachDeviceInfo when the part's name contains Head.
     */
    public String headaddress;
    public String headName;
    public String chestaddress;
    public String chestname;
    /**
     * Set together with the chest fields from the same non-Head part.
     */
    public String otheraddress;
    public String otherName;
    public int ismatchDevices;//是否可匹配

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getSn() {
        return sn;
    }
    public void setSn(String sn) {
        this.sn = sn;
    }
    public String getDeviceBrand() {
        return deviceBrand;
    }
    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }
    public int getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    public String getHeadaddress() {
        return headaddress;
    }
    public void setHeadaddress(String headaddress) {
        this.headaddress = headaddress;
    }
    public String getHeadName() {
        return headName;
    }
    public void setHeadName(String headName) {
        this.headName = headName;
    }
    public String getChestaddress() {
        return chestaddress;
    }
    public void setChestaddress(String chestaddress) {
        this.chestaddress = chestaddress;
    }
    public String getChestname() {
        return chestname;
    }
    public void setChestname(String chestname) {
        this.chestname = chestname;
    }
    public String getOtheraddress() {
        return otheraddress;
    }
    public void setOtheraddress(String otheraddress) {
        this.otheraddress = otheraddress;
    }
    public String getOtherName() {
        return otherName;
    }
    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    /**
     * Compares this object's own address with the argument; a null address on this object throws
     * NullPointerException, while a null argument returns false.
     */
    public boolean hasDevice(String address) {
        if (this.address.equals(address)) {
            return true;
        }
        return false;
    }

    /**
     * Each field is overwritten only when StringUtils.isNotEmptyWithTrim accepts the new value, so
     * a value it rejects from a later scan leaves the earlier one in place.
     */
    public void SetDeviceInfo(BluetoothLeDevice mDevice) {
        if (StringUtils.isNotEmptyWithTrim(mDevice.getName())) {
            name = mDevice.getName();
        }
        if (StringUtils.isNotEmptyWithTrim(mDevice.getAddress())) {
            address = mDevice.getAddress();
        }
    }
    public void SetMtachDeviceInfo(BluetoothLeDevice mDevice) {
        // The match is case-sensitive and a null name throws NullPointerException; any name
        // without Head is stored as both the other part and the chest part.
        if (mDevice.getName().contains("Head")) {
            headaddress = mDevice.getAddress();
            headName = mDevice.getName();
        } else {
            otheraddress = mDevice.getAddress();
            otherName = mDevice.getName();
            chestname = mDevice.getName();
            chestaddress = mDevice.getAddress();
        }
        // Rebuilt on every call from whatever both parts hold, so a part not yet seen appears as
        // the text null; a head named H1 alone gives "H1&null".
        name = headName + "&" + chestname;
        address = headaddress + "&" + chestaddress;
        // Set to 1 on every call, even when only one part has been seen so far.
        ismatchDevices=1;
    }
}
