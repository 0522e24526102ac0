/*
 * Reads UHF tags that report EPC together with USER data through the native DeviceAPI and turns
 * each raw reply into a UHFTAGInfo. setEPCAndTamperAlarm configures the reader.
 * readTagEPCAndTamperAlarm then fetches one reply, either by a single inventory or from the
 * receive buffer, and passes it to the parser only when its first byte is 0. The parser locates
 * the PC, EPC, USER, RSSI and antenna fields by walking the length bytes in the reply.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

public class UHFCustomAPI {
	private static UHFCustomAPI single=null;
	private static final String TAG=StringUtility.TAG+"UHFUARTUAE";
	/**
	 * Reused receive buffer for the non-single read path; each read clears it first.
	 */
	private char[] uhfdata = new char[512];

	private UHFCustomAPI(){
	}
	
	public static UHFCustomAPI getInstance(){
		if(single==null){  
		      synchronized (UHFCustomAPI.class) {  
		        if(single==null){
		        	single=new UHFCustomAPI();
		        }
		      }  
		    }  
		return single;
	}
	
	protected DeviceAPI getDeviceAPI(){
		return DeviceAPI.getInstance();
	}
	
	/**
	 * 设置启用EPC和Tamper Alarm
	 * @return true：成功    false：失败
	 * */
	public synchronized boolean setEPCAndTamperAlarm(){
		// Only a native 0 counts as success; any other code is logged.
		int ret=getDeviceAPI().UHFSetEPCUserMode((char)0x03, 0x20, 1, 0);
		if(ret==0){
			return true;
		}
		Log.e(TAG, "setEPCAndTamperAlarm() err :"+ret);
		return false;
	}

	
	// 数据布局: [2]=PC+EPC长度, PC+EPC, USER长度, USER, RSSI(2), 天线(2)
	private UHFTAGInfo ParseEPCAndTamperAlarm(char[] data){
		// Fewer than three bytes cannot hold the PC+EPC length at index 2.
		if(data.length<3){
			Log.e(TAG, "ParseEPCAndTamperAlarm() invalid data length :"+data.length);
			return null;
		}
		UHFTAGInfo info=new UHFTAGInfo();
		// Example: data[2]=6 gives epcEnd=9, PC=data[3..4], EPC=data[5..8] and the USER length at
		// data[9]. A USER length of 4 gives userEnd=14, RSSI data[14..15] and antenna data[16..17].
		int epcEnd=data[2]+3;
		// epcEnd<5 means data[2]<2, too short to hold the two PC bytes.
		if(epcEnd<5||epcEnd>=data.length){
			Log.e(TAG, "ParseEPCAndTamperAlarm() invalid PC+EPC length :"+(int)data[2]);
			return null;
		}
		int userStart=epcEnd+1;
		int userEnd=data[epcEnd]+userStart;
		// A USER length that runs past the buffer is rejected rather than truncated.
		if(userEnd>data.length){
			Log.e(TAG, "ParseEPCAndTamperAlarm() invalid USER length :"+(int)data[epcEnd]);
			return null;
		}
		// A USER length of 0 or 1 gives an empty USER string, and RSSI is then read starting at
		// userStart.
		if((userEnd-userStart)>1){
			char[] user=Arrays.copyOfRange(data, userStart, userEnd);
			info.setUser(StringUtility.chars2HexString(user, user.length));
		}else{
			info.setUser("");
			userEnd=userStart;
		}
		
		int antStart=userEnd+2;
		int antEnd=antStart+2;
		// Two RSSI bytes must follow USER, and two antenna bytes must follow those.
		if(antEnd>data.length){
			Log.e(TAG, "ParseEPCAndTamperAlarm() data too short :"+data.length);
			return null;
		}
		
		char[] antennaID=Arrays.copyOfRange(data, antStart, antEnd);
		char[] rssi=Arrays.copyOfRange(data, userEnd, antStart);
		char[] PC=Arrays.copyOfRange(data, 3, 5);
		char[] epc=Arrays.copyOfRange(data, 5, epcEnd);
		// The antenna number is little-endian, so bytes 01 00 give 1.
		String ant=String.valueOf(((antennaID[1]&0x00FF)<<8)|(antennaID[0] & 0x00FF));
		String RSSI=StringUtility.chars2HexString(rssi, rssi.length);
		String pc=StringUtility.chars2HexString(PC, PC.length);
		String epcHex=StringUtility.chars2HexString(epc, epc.length);
		
		// RSSI is two bytes read as an unsigned value. For example, FC18 is 64536, and (65535 -
		// 64536) / 10 = 99.9 becomes "-99.90". Results not strictly between 0 and 200, such as
		// FFFF giving 0, become "N/A".
		float rssiValue=(0xFFFF-Integer.parseInt(RSSI, 16))/10.0F;
		if(rssiValue>=200||rssiValue<=0){
			RSSI="N/A";
		}else{
			DecimalFormat format = new DecimalFormat("##0.00");
			RSSI="-"+format.format(rssiValue);
		}
		
		info.setAnt(ant);
		info.setRssi(RSSI);
		info.setPc(pc);
		info.setEPC(epcHex);

		return info;
	}
	
	/**
	 * 读取启用EPC和Tamper Alarm设置的标签
	 * @param isSingle 是否要使用单步模式
	 * @return 寻到标签则返回标签相关信息，否则返回null。单步模式时单次寻卡，否则从接收缓存读取
	 * */
	public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isSingle){
		if(isSingle){
			char[] data = getDeviceAPI().UHFInventorySingleEPCTIDUSER();
			// data[0] is a status byte; only 0 means a tag was read.
			if (data != null && data[0] == 0) {
				return ParseEPCAndTamperAlarm(data);
			}
		}else{
			// Clearing leaves zeros, not bytes of an earlier reply, wherever this reply is shorter
			// than the buffer.
			for(int i=0; i<uhfdata.length; i++){
				uhfdata[i] = 0;
			}
			// A result of -1 means nothing was received; otherwise uhfdata[0] is the status byte
			// checked next.
			int ret= getDeviceAPI().UHFGetReceived_EX2(uhfdata);
			if(ret!=-1){
				if(uhfdata[0]==0){
					return ParseEPCAndTamperAlarm(uhfdata);
				}
			}
		}
		// null covers a failed read and a nonzero status, and the parser likewise returns null for
		// any reply it rejects.
		return null;
	}
}
