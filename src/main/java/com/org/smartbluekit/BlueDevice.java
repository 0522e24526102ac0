package com.org.smartbluekit;

import android.bluetooth.BluetoothGatt;

/**
 * This is the class of Bluetooth device
 *
 */
public class BlueDevice {
	private String deviceType;
	private String deviceMAC;
	private String deviceRSSI;
	private int serviceCount;
	private boolean functionBackFatMeter;
	private boolean functionEarTagReader;
	private boolean isConnected;
	private BluetoothGatt gatt;
	
	/**
	 * whether the notifications of ear-tag reader and backfat measurement have been set
	 */
	private boolean isSettedEarTagNotification = false;
	private boolean isSettedBackfatNotification = false;
	
	/**
	 * get device's type,this is the device's name
	 * @return device's type or Name
	 */
	public String getDeviceType() {
		return deviceType;
	}
	
	/**
	 * set device's type,this type is the device's Name
	 * @param deviceType
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * get device's MAC,this MAC is the Bluetooth device's address
	 * @return Bluetooth Address
	 */
	public String getDeviceMAC() {
		return deviceMAC;
	}
	
	/**
	 * set device's MAC
	 * @param deviceMAC
	 */
	public void setDeviceMAC(String deviceMAC) {
		this.deviceMAC = deviceMAC;
	}
	
	/**
	 * get device's signal strength
	 * @return signal strength
	 */
	public String getDeviceRSSI() {
		return deviceRSSI;
	}
	
	/**
	 * set device's signal strength
	 * @param deviceRSSI
	 */
	public void setDeviceRSSI(String deviceRSSI) {
		this.deviceRSSI = deviceRSSI;
	}
	
	/**
	 * get services count that the device supports,which include backfat measurement and ear-tag reader
	 * @return serviceCount
	 */
	public int getServiceCount() {
		return serviceCount;
	}
	
	/**
	 * set services count that the device supports,which include backfat measurement and ear-tag reader
	 * @param serviceCount
	 */
	public void setServiceCount(int serviceCount) {
		this.serviceCount = serviceCount;
	}
	
	/**
	 * The reference to the flag of backfat measurement
	 * @return the flag of backfat measurement
	 */
	public boolean isFunctionBackFatMeter() {
		return functionBackFatMeter;
	}
	
	/**
	 * set the flag of backfat measurement to the device
	 * @param functionBackFatMeter
	 */
	public void setFunctionBackFatMeter(boolean functionBackFatMeter) {
		this.functionBackFatMeter = functionBackFatMeter;
	}
	
	/**
	 * get the flag of ear-tag reader 
	 * @return the flag of ear-tag reader
	 */
	public boolean isFunctionEarTagReader() {
		return functionEarTagReader;
	}
	
	/**
	 * set the flag of ear-tag reader to the device	
	 * @param functionEarTagReader
	 */
	public void setFunctionEarTagReader(boolean functionEarTagReader) {
		this.functionEarTagReader = functionEarTagReader;
	}
	
	/**
	 * get the flag of connection status
	 * @return true if it connected,else will return false
	 */
	public boolean isConnected() {
		return isConnected;
	}
	
	/**
	 * set the flag that represents the connection status
	 * @param isConnected
	 */
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	/**
	 * get Bluetooth Gatt function
	 * @return the Gatt function that this device supports
	 */
	public BluetoothGatt getGatt() {
		return gatt;
	}
	
	/**
	 * set Bluetooth Gatt functions to device,
	 * and fill in type, MAC and RSSI from it when they are not set yet
	 * @param gatt
	 */
	public void setGatt(BluetoothGatt gatt) {
		// Callers must pass a non-null gatt, because its device is read here. Fields already set
		// are kept: only a null type, MAC or RSSI is filled in from the gatt.
		this.gatt = gatt;
		if(deviceType==null) {
			deviceType = gatt.getDevice().getName();
		}
		if(deviceMAC==null) {
			deviceMAC = gatt.getDevice().getAddress();
		}
		if(deviceRSSI==null) {
			// With no RSSI reading yet, a fixed string is stored so that getDeviceRSSI never
			// returns null after setGatt.
			deviceRSSI = "-60";
		}
	}
	
	/**
	 * whether the ear-tag reader has set notification
	 * @return true is the ear-tag reader has set notification,else return false
	 */
	public boolean isSettedEarTagNotification() {
		return isSettedEarTagNotification;
	}

	public void setSettedEarTagNotification(boolean isSettedEarTagNotification) {
		this.isSettedEarTagNotification = isSettedEarTagNotification;
	}

	/**
	 * whether the backfat measurement has set notification
	 * @return true is the backfat measurement has set notification,else return false
	 */
	public boolean isSettedBackfatNotification() {
		return isSettedBackfatNotification;
	}

	public void setSettedBackfatNotification(boolean isSettedBackfatNotification) {
		this.isSettedBackfatNotification = isSettedBackfatNotification;
	}

	private class isSettedNotification {
		boolean isSettedEarTagNotification = false;
		boolean isSettedBackfatNotification = false;
		public boolean isSettedEarTagNotification() {
			return isSettedEarTagNotification;
		}
		public void setSettedEarTagNotification(boolean isSettedEarTagNotification) {
			this.isSettedEarTagNotification = isSettedEarTagNotification;
		}
		public boolean isSettedBackfatNotification() {
			return isSettedBackfatNotification;
		}
		public void setSettedBackfatNotification(boolean isSettedBackfatNotification) {
			this.isSettedBackfatNotification = isSettedBackfatNotification;
		}
	}
}
