/*
 * Builds command byte arrays for the device, each by appending a command-specific body to one of
 * two shared static prefixes through BaseCMD. The start, stop, history, time, timed-measurement,
 * info and reset getters use Basecmd, and the set builders use SetBasecmd. The system-time and
 * timed-measurement setters build their body from a function byte, the parameters and a trailing
 * check byte. Utils.getXor computes that check byte over a longer array that has two extra header
 * bytes in front. The prefixes are public and mutable, so whatever they hold when a builder runs
 * is copied into its result.
 */
package com.cy.oihp.data;

import com.cy.oihp.utils.Utils;

import java.util.Calendar;

public class BaseDeviceCommond {

	/**
	 * Prefix copied to the front of every non-set command; reassigning it changes all later
	 * results of those builders.
	 */
	public static byte[] Basecmd = new byte[]{};
	/**
	 * Prefix for the set builders, used the same way as Basecmd.
	 */
	public static byte[] SetBasecmd = new byte[]{};


	//开始测量
	public static byte[] STARTCHECK(){
		byte[] Switchon = new byte[]{};
		return BaseCMD(Basecmd,Switchon);
	}
	//停止测量
	public static byte[] STOPCHECK(){
		byte[] Switchoff = new byte[]{};
		return BaseCMD(Basecmd,Switchoff);
	}

	//读取历史数据
	public static byte[] GETHISTORYDATA(){
		byte[] GetHisData = new byte[]{};
		return BaseCMD(Basecmd,GetHisData);
	}
	//清空历史数据
	public static byte[] CLEARHISTORYDATA(){
		byte[] cleardata = new byte[]{};
		return BaseCMD(Basecmd,cleardata);
	}
	//读取系统时间；
	public static byte[] GETSYSTIME(){
		byte[] Systime = new byte[]{};
		return BaseCMD(Basecmd,Systime);
	}
	//读取定时测量时间；
	public static byte[] GETSPOTIME(){
		byte[] GETSPO2TIME = new byte[]{};
		return BaseCMD(Basecmd,GETSPO2TIME);
	}

	//读取主机信息
	public static byte[] GETDEVICEINFO(){
		byte[] DeviceInfo= new byte[]{};
		return BaseCMD(Basecmd,DeviceInfo);
	}
	//重启主机信息
	public static byte[] RESET(){
		byte[] Reset= new byte[]{};
		return BaseCMD(Basecmd,Reset);
	}

	//设置系统时间
	public static byte[] SETSYSTIME(){
		Calendar cl = Calendar.getInstance();
		//年份取后两位
		int year = Integer.parseInt((cl.get(Calendar.YEAR)+"").substring(2,4));
		//月份+1（注：取出的月份比实际月份少1）
		int month = cl.get(Calendar.MONTH)+1;
		int day = cl.get(Calendar.DAY_OF_MONTH);//日期
		int hour = cl.get(Calendar.HOUR_OF_DAY);//时
		int min = cl.get(Calendar.MINUTE);//分
		int sec = cl.get(Calendar.SECOND);//秒

		// Each field fits a byte before the cast: year 0..99, month 1..12, day up to 31, hour
		// 0..23, minute and second 0..59.
		byte[] Setsystime= new byte[] {0x00,0x07,0x20,(byte)year,(byte)month,(byte)day,(byte)hour,(byte)min,(byte)sec};
		// The check byte is computed over the header-prefixed copy above, but only this array,
		// without the two header bytes, goes to BaseCMD.
		byte[] command =new byte[] {0x20,(byte)year,(byte)month,(byte)day,(byte)hour,(byte)min,(byte)sec,Utils.getXor(Setsystime)};
		return BaseCMD(SetBasecmd,command);
	}

	//开关机
	public static byte[] SETSWITCHON(){
		byte[] Switchon = new byte[]{};
		return BaseCMD(SetBasecmd,Switchon);
	}
	public static byte[] SETSWITCHOFF(){
		byte[] Switchoff= new byte[]{};
		return BaseCMD(SetBasecmd,Switchoff);
	}

	//设置定时测量时间
	public static byte[] SETSPOTime(int starthour,int startminute,int endhour,int endminute,byte jiangetime,int check){
        // The (byte) casts keep only the low 8 bits, so 300 becomes 44; as in SETSYSTIME, the
        // check byte covers the header-prefixed copy.
        byte[] Spotime = new byte[]{0x00,0x07,0x21,(byte)starthour,(byte)startminute,(byte)endhour,(byte)endminute,jiangetime,(byte)check};
		byte[]  command = new byte[]{0x21,(byte)starthour,(byte)startminute,(byte)endhour,(byte)endminute,jiangetime,(byte)check,Utils.getXor(Spotime)};
		return BaseCMD(SetBasecmd,command);
	}

	/**
	 * Returns a new array of cmd1 followed by cmd2, so 2 prefix bytes and an 8-byte body give 10
	 * bytes; neither input is modified and a null argument throws NullPointerException.
	 */
	public static byte[] BaseCMD(byte[] cmd1,byte[] cmd2){
		byte[] byte_3 = new byte[cmd1.length+cmd2.length];
		System.arraycopy(cmd1, 0, byte_3, 0, cmd1.length);
		System.arraycopy(cmd2, 0, byte_3, cmd1.length, cmd2.length);
		return byte_3;
	}

}
