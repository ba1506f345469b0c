/*
 * Parses fields out of device reply byte arrays and returns them as text or objects. Most readers
 * index the frame at fixed offsets, so the caller must pass an array long enough for the offsets
 * used (up to index 8), or an ArrayIndexOutOfBoundsException is thrown. The battery, high-switch,
 * count and history readers also keep their last result in static fields, which the next call
 * overwrites.
 */
package com.cy.oihp.data;

import com.cy.oihp.utils.Utils;

public class BaseCommondManager {
	public  static String allcount;
	public  static int highswitch;
	public  static String battery;
	static String datastring;
	//电池电量
	public static String ReadBattery(byte[] data){
		// data[3] is read as a signed byte with no 0xFF mask, so for example 0x64 gives "100".
		int Battery = data[3];
		battery = Battery+"";
		return battery;
	}
	//高压值
	public static int ReadHighSwitch(byte[] data){
		int High = Utils.toHex(data[4]);
		highswitch = High;
		return highswitch;
	}
	//获取当前历史数据总量
	public static String ReadAllCount(byte[] data){
		// Masking with 0xFF reads the byte as unsigned 0..255, so 0xC8 gives 200 instead of -56.
		int allcounts =data[6] & 0xFF;
		allcount = allcounts+"";
		return allcount;
	}
	//获取系统时间
	public static String ReadSYStime(byte[] data){
		// Fields are copied without zero padding and the year gets a "20" prefix, so bytes
		// 24,3,5,9,7,2 at offsets 3..8 give "2024/3/5 9:7:2".
		String Year = "20"+data[3];
		String Month = data[4]+"";
		String Day = data[5]+"";
		String Hours = data[6]+"";
		String Minutes = data[7]+"";
		String Seconds = data[8]+"";
		return Year+"/"+Month+"/"+Day+" "+Hours+":"+Minutes+":"+Seconds;
	}
	//获取定时时间
	public static BPWColockData ReadSPOtime(byte[] data){
		String starthour ;
		// Values below 10 get a leading zero, so bytes 8,5,22,30 at offsets 3..6 give starttime
		// "08:05" and endtime "22:30".
		if(data[3] <10){
			starthour = "0"+data[3];
		}else{
			starthour = data[3]+"";
		}

		String startminute;
		if(data[4] < 10){
			startminute ="0"+ data[4];
		}else{
			startminute =data[4]+ "";
		}

		String endhour;
		if(data[5] <10){
			endhour = "0"+data[5];
		}else{
			endhour = data[5]+"";
		}

		String endminute ;
		if(data[6] < 10){
			endminute = "0"+data[6];
		}else{
			endminute = data[6]+"";
		}

		// Offset 7 is not read; the interval comes from offset 8 read as unsigned, so 0x96 gives
		// "150".
		String jiange = (data[8]&0xFF)+"";

		BPWColockData bpwColockData = new BPWColockData();
		bpwColockData.starttime = starthour+":"+startminute;
		bpwColockData.endtime = endhour+":"+endminute;
		bpwColockData.jiange = jiange;
		return bpwColockData;
	}

    //历史数据
	public static String ReadHisData(byte[] data,int length) {

		// Appends the signed decimal text of the first length bytes with no separator, so {1, 23,
		// -5} gives "123-5"; a length beyond data.length throws.
		datastring = "";
		for (int i = 0; i < length; i++) {
			datastring = datastring+ data[i];
		}
		return datastring;
	}

}
