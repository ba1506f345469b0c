/*
 * Describes one known device: identity, addresses, type codes, connection and timing fields, with
 * Gson mapping register_time onto registerTime. SetDeviceDataInfo copies a DeviceSearchData scan
 * result into it, stamps the connection time and picks deviceType by testing the device name
 * against a fixed sequence of prefixes. SaveLastestContectTime refreshes only the timestamp, and
 * isEmpty treats a record without a did as empty.
 */
package com.cy.oihp.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceData implements Serializable {

    public static final String DEVICE_NAME_PREFIX = "SpO2";
    public static final String DEVICE_1_NAME_PREFIX = "SpO202";
    public static final String DEVICE_2_NAME_PREFIX = "SpO209";
    public static final String DEVICE_3_NAME_PREFIX = "SpO211";
    public static final String NEW_DEVICE_3_NAME_PREFIX = "";
    public static final String DEVICE_NAME_PHILIPS = "";
    public static final String DEVICE_NAME_ECGTIE = "";
    //血压
    public static final String DEVICE_BPW = "";
    public static final String DEVICE_NAME_XIAOFEI = "PULM";
    public static final String DEVICE_DUOCAN ="";
    public static final String DEVICE_DUOCANHEAD ="";
    public static final String DEVICE_DUOCANCHEST ="";
    /**
     * Values stored in deviceType; TYPE_KT_3 is 0x11, decimal 17, not the literal 11 assigned for
     * the PULM prefix.
     */
    public static final int TYPE_KT_1 = 0x01;
    public static final int TYPE_KT_2 = 0x02;
    public static final int TYPE_SP10 = 0x03;
    public static final int TYPE_KT_3 = 0x11;

    public String did;
    public String name;
    public String sn;
    public String address;
    public byte[] data;
    public String deviceBrand;
    public int deviceType;
    public DeviceState state;
    public DeviceType type;
    public String macAddress;
    public String headaddress;
    //解耦
    public String headName;
    public String chestaddress;
    public String chestname;

    public String otheraddress;
    public String otherName;

    //本地存储
    public int status;//解耦绑定状态
    public int ismatchDevices;//是否可匹配
    public long lastestconnectTime;//上次连接时的时间（值为当前系统时间）
    public long startTime;//开始时间
    public long endtTime;//结束时间
    @SerializedName("register_time")
    public long registerTime;//注册时间




    /**
     * Uses TextUtils.isEmpty, so both a null and a zero-length did count as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(did);
    }

    /**
     * Both sn and address take the search result's address, and deviceBrand is set to "1" on every
     * call.
     */
    public void SetDeviceDataInfo(DeviceSearchData mSearchData) {
        name = mSearchData.getName();
        sn = mSearchData.getAddress();
        address = mSearchData.getAddress();
        deviceBrand = "1";
        lastestconnectTime = System.currentTimeMillis();
        final String deviceName = mSearchData.getName();
        // Prefixes are tested in this order and the first match wins, so a name matching several
        // prefixes gets the earliest branch's type; a null name throws NullPointerException here.
        if (deviceName.startsWith(DEVICE_NAME_XIAOFEI)){
            deviceType=11;
        }else if (deviceName.startsWith(DEVICE_NAME_PHILIPS)){
            deviceType=14;
        }else if (deviceName.startsWith(DEVICE_NAME_ECGTIE)){
            deviceType=15;
        }else if (deviceName.startsWith(DEVICE_BPW)){
            deviceType=16;
        }else if (deviceName.startsWith(DEVICE_3_NAME_PREFIX)){
            deviceType= TYPE_KT_3;
        }else if (deviceName.startsWith(DEVICE_DUOCAN)){
            // Only this branch copies the head, chest and other part fields and ismatchDevices;
            // the other branches leave them as they were.
            deviceType= 18;
            otheraddress = mSearchData.otheraddress;
            otherName = mSearchData.otherName;
            chestaddress = mSearchData.chestaddress;
            chestname = mSearchData.chestname;
            headaddress = mSearchData.headaddress;
            headName = mSearchData.headName;
            ismatchDevices = mSearchData.ismatchDevices;
        }
        else {
            // Fallback case: names starting with SpO202 get TYPE_KT_1 (1), and every other name
            // gets TYPE_KT_2 (2).
            deviceType=deviceName.startsWith(DEVICE_1_NAME_PREFIX)?TYPE_KT_1:TYPE_KT_2;
        }
    }


    /**
     * Updates only lastestconnectTime to the current epoch milliseconds and leaves every other
     * field unchanged.
     */
    public void SaveLastestContectTime(){
        lastestconnectTime = System.currentTimeMillis();
    }
}
