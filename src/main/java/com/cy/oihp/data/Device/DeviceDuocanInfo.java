/*
 * Holds the state of two devices side by side, a head unit and a chest unit, in public fields.
 * Each setter takes a type selector: 0 writes the head field, 1 writes the chest field, and any
 * other value leaves both unchanged. getDevicesRecordTypes and getDevicesCount fold the paired
 * head and chest values into one code, and getDevicesCount also sets datacountmessage.
 * ClearHeadInfo and ClearChestInfo reset one side without touching the other.
 */
package com.cy.oihp.data.Device;

public class DeviceDuocanInfo {
    public String headbattery;
    public String chestbattery;
    public String headdevicetime;
    public String chestdevicetime;
    public String headHardVersion;
    public String chestHardVersion;
    public int headrecordstautes;
    public int chestrecordstautes;
    public String headdatastartime;
    public String chestdatastartime;
    public int HDCount;
    public int CDCount;
    public String datacountmessage;
    public int headconnectstautes;
    public int chestconnectstautes;
    /**
     * The type check here is the one every setter in this class follows. Two separate ifs are used
     * rather than else-if, but at most one can match.
     */
    public void setDeviceBattery(String data,int type)
    {
        if(type==0)
        {
            headbattery=data;
        }
        if(type==1)
        {
            chestbattery=data;
        }
    }

    public void setDeviceTime(String data,int type)
    {
        if(type==0)
        {
            headdevicetime=data;
        }
        if(type==1)
        {
            chestdevicetime=data;
        }
    }

    public void setDeviceHadrVersion(String data,int type)
    {
        if(type==0)
        {
            headHardVersion=data;
        }
        if(type==1)
        {
            chestHardVersion=data;
        }
    }

    public void setDeviceDataCount(int data,int type)
    {
        if(type==0)
        {
            HDCount=data;
        }
        if(type==1)
        {
            CDCount=data;
        }
    }

    public void setDeviceRecordStautes(int data,int type)
    {
        if(type==0)
        {
            headrecordstautes=data;
        }
        if(type==1)
        {
            chestrecordstautes=data;
        }
    }
    public void setDataStratTime(String data,int type)
    {
        if(type==0)
        {
            headdatastartime=data;
        }
        if(type==1)
        {
            chestdatastartime=data;
        }
    }
    /*获取设备的存储状态：
    0：有双个指令的数据；
    1：只有胸贴指令数据；
    2：只有头贴指令数据；
    3：没有存储指令数据；*/

    public int getDevicesRecordTypes()
    {
        // Starts at 3 (no stored data), which stays the result when neither flag equals 1. Only
        // the value 1 counts as recording, so any other status, including the 0 set by the clear
        // methods, counts as no data.
        int data=3;
        // Example: head 1 and chest 0 gives 2 (head only), and head 0 and chest 1 gives 1 (chest
        // only), matching the legend above.
        if(headrecordstautes==1)
        {
            if(chestrecordstautes==1)
            {
                data=0;
            }
            else
            {
                data=2;
            }
        }
        else
        {
            if(chestrecordstautes==1)
            {
                data=1;
            }
        }
        return data;

    }

    /*这里表示指令可用的数据，
    0：都有数据
        1：只有头贴有数据，胸贴没有
        2：只有胸贴有数据，头贴没有
        3：两种都没有数据*/
    public int getDevicesCount()
    {
        // The default 0 is the result when both counts are positive, and in that case
        // datacountmessage keeps whatever it held before. Example: HDCount 5 and CDCount 0 matches
        // only the second block, giving 1 and the chest message.
        int data=0;

        if(HDCount>0)
        {
            if(CDCount>0)
            {
                data=0;
            }

        }
        if(HDCount>0)
        {
            if(CDCount==0)
            {
                data=1;
                datacountmessage="胸贴中没有保存的历史数据";
            }
        }
        if(HDCount==0)
        {
            if(CDCount>0)
            {
                data=2;
                datacountmessage="头贴中没有保存的历史数据";
            }
        }
        if(HDCount==0)
        {
            if(CDCount==0)
            {
                data=3;
                datacountmessage="无数据";
            }
        }
        return data;
    }
    /**
     * Strings become empty and ints 0, so afterwards getDevicesRecordTypes treats the head as not
     * recording and getDevicesCount treats it as having no data.
     */
    public void ClearHeadInfo()
    {
        headdevicetime="";
        headbattery="";
        headHardVersion="";
        headdatastartime="";
        headrecordstautes=0;
        HDCount=0;
        headconnectstautes=0;
    }

    public void ClearChestInfo()
    {
        chestdevicetime="";
        chestbattery="";
        chestHardVersion="";
        chestdatastartime="";
        chestrecordstautes=0;
        CDCount=0;
        chestconnectstautes=0;
    }
}
