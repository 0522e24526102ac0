/*
 * Wraps the native DeviceAPI calls that power, initialise, talk to and release a hardware module
 * through one shared instance. powerOn and each init overload build a DeviceConfiguration from the
 * module number and store it in config. powerOff, free and the deprecated UART and serial calls
 * then reuse that config's device name, so one of those builders must have run first. send,
 * receive, receiveEx and sendAndReceive pass bytes to the native layer without reading config.
 * openSerail and closeSerail work on a named port apart from config.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Module {
	private static final String TAG = "DeviceAPI_Module";
	/**
	 * Created lazily by getInstance with a double null check; the constructor is private, so this
	 * is the only instance.
	 */
	private static Module single=null;
	/**
	 * Last configuration built by powerOn, init or SerailOpen; nothing here clears it after free
	 * or powerOff, so later calls keep using the same device name.
	 */
	protected DeviceConfiguration config;
	
	private Module(){
	}
	
	public static Module getInstance() throws ConfigurationException{
		if(single==null){  
		      synchronized (Module.class) {  
		        if(single==null){
		        	single=new Module();
		        }
		      }  
		    }  
		return single;
	}
	
	protected DeviceAPI getDeviceAPI(){
		return DeviceAPI.getInstance();
	}
	
	/**
	 * 模块上电
	 * @param module 要使用的模块
	 * 1:1D模块上电。  2：NFC，RFID，高频，模块上电和串口打开（调用init会打开串口，所以可以不调用此方法）   3：UHF模块上电。 
	 * 4：指纹模块上电。  5：低频模块上电。  6：NFC模块上电。 
	 * */
	public boolean powerOn(int module){
		// Module 1 uses the 1D configuration, 4 fingerprint, 3 UHF, and 2, 5 and 6 share the RFID
		// configuration. Any other number, or a builder that throws, leaves config as it was, so
		// the power-on uses the previously built device name or fails if there is none.
		switch(module){
		case 1: try {config=DeviceConfiguration.builder1DConfiguration();} catch (ConfigurationException e) {e.printStackTrace();}break;
		case 4: try {config=DeviceConfiguration.builderFingerprintConfiguration();} catch (ConfigurationException e) {e.printStackTrace();}break;
		case 2: try {config=DeviceConfiguration.builderRFIDConfiguration();} catch (ConfigurationException e) {e.printStackTrace();}break;
		case 5: try {config=DeviceConfiguration.builderRFIDConfiguration();} catch (ConfigurationException e) {e.printStackTrace();}break;
		case 6: try {config=DeviceConfiguration.builderRFIDConfiguration();} catch (ConfigurationException e) {e.printStackTrace();}break;

		case 3: try {config=DeviceConfiguration.builderUHFConfiguration();} catch (ConfigurationException e) {e.printStackTrace();}break;
		}
		
		// Success is any native result other than -1; with no config the native call is skipped
		// and ret stays -1, giving false.
		int ret=-1;
		if(config!=null){
			Log.i(TAG, "config.getDeviceName()="+config.getDeviceName()+"  module="+module);
			ret= getDeviceAPI().ModulePowerOn(config.getDeviceName(), module);
		}
		return ret!=-1;
	}
	
	public void ioctl_gpio(int gpio, boolean open){
		// Passes the device model rather than config's device name, so this works before any
		// powerOn or init; open maps to 1 and closed to 0.
		getDeviceAPI().ioctl_gpio(DeviceConfiguration.getModel(),gpio, open?1:0);
	}
	
	/**
	 * 模块下电
	 * @param module 要下电的模块
	 * 1:1D模块下电。  2：NFC，RFID，高频，模块下电和串口关闭（调用free会关闭串口，所以可以不调用此方法） 3：UHF模块下电。 
	 * 4：指纹模块下电。  5：低频模块下电。  6：NFC模块下电。 
	 * */
	public boolean powerOff(int module){
		// Without a prior powerOn or init there is no device name to pass, so nothing reaches the
		// native layer.
		if(config==null){
			return false;
		}
		int ret= getDeviceAPI().ModulePowerOff(config.getDeviceName(), module);
		return ret!=-1;
	}

	@Deprecated
	boolean uartSwitch(int cmdnumber) {
		// Returns false until some powerOn, init or SerailOpen has built a configuration.
		if (config == null) return false;
		int ret = getDeviceAPI().UartSwitch(config.getDeviceName(), cmdnumber);
		return ret != -1;
	}

	@Deprecated
	public synchronized boolean uartSwitch2(int cmdnumber) {
		int ret = -1;
		// Only commands 7, 4 and 2 do anything; any other value leaves ret at -1 and returns
		// false. Unlike uartSwitch, these cases use the device model and need no config.
		switch (cmdnumber) {
		case 7:
			// For 7 the UART is switched first and the BDNavigation port is opened afterwards; for
			// 4 and 2 that port is closed before switching.
			ret = getDeviceAPI().UartSwitch(DeviceConfiguration.getModel(), cmdnumber);
			try {
				BDNavigation.getInstance().setOpenPort();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				BDNavigation.getInstance().setClosePort();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}

			ret = getDeviceAPI().UartSwitch(DeviceConfiguration.getModel(), cmdnumber);
			break;
		case 2:
			try {
				BDNavigation.getInstance().setClosePort();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			ret = getDeviceAPI().UartSwitch(DeviceConfiguration.getModel(), cmdnumber);
			break;
		}

		return ret != -1;

	}
	
	/**
	 * 模块上电，初始化。  该方法会上电并打开对应模块的串口。根据模块不同，波特率使用默认值。
	 * @param module 要使用的模块
	 * @return true：成功    false：失败
	 * 1:1D模块上电。  2：NFC，RFID，高频，模块上电和串口打开（调用init会打开串口）   3：UHF模块上电。 
	 * 4：指纹模块上电。  5：低频模块上电。  6：NFC模块上电。 
	 * */
	public synchronized boolean init(int module) {
		// Same module-to-configuration mapping as powerOn; an unlisted number keeps the previous
		// config.
		switch (module) {
		case 1:
			try {
				config = DeviceConfiguration.builder1DConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				config = DeviceConfiguration.builderFingerprintConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;

		case 3:
			try {
				config = DeviceConfiguration.builderUHFConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		}

		int ret = -1;
		if (config != null) {
			// The UART path and the default baud rate both come from the chosen configuration.
			ret = getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), config.getBaudrate(), module);
		}
		// Unlike powerOn, which accepts anything but -1, init treats every negative native result
		// as failure, so -2 fails here.
		return ret > -1;
	}
	
	/**
	 * 模块上电，初始化
	 * @param module 要使用的模块，指定波特率
	 * @return true：成功    false：失败
	 * 1:1D模块上电。  2：NFC，RFID，高频，模块上电和串口打开（调用init会打开串口）   3：UHF模块上电。 
	 * 4：指纹模块上电。  5：低频模块上电。  6：NFC模块上电。 
	 * */
	public synchronized boolean init(int module, int baudrate) {
		switch (module) {
		case 1:
			try {
				config = DeviceConfiguration.builder1DConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				config = DeviceConfiguration.builderFingerprintConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;

		case 3:
			try {
				config = DeviceConfiguration.builderUHFConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		}

		int ret = -1;
		if (config != null) {
			// Only the baud rate is supplied by the caller; the UART path still comes from the
			// configuration.
			ret = getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), baudrate, module);
		}
		return ret > -1;
	}

	/**
	 * 模块上电，初始化，指定波特率、数据位、停止位和校验位
	 * @return true：成功    false：失败
	 * */
	public synchronized boolean init(int module, int baudrate, int databits, int stopbits, int check) {
		switch (module) {
		case 1:
			try {
				config = DeviceConfiguration.builder1DConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				config = DeviceConfiguration.builderFingerprintConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;

		case 3:
			try {
				config = DeviceConfiguration.builderUHFConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		}

		if (config != null) {
			// This first attempt ignores databits, stopbits and check; they are used only by the
			// ModuleInitEx retry below.
			if (getDeviceAPI().ModuleInit(config.getDeviceName(), config.getUart(), baudrate, module) > -1) {
				return true;
			}
			Log.i(TAG, "DeviceName=" + config.getDeviceName() + "   Uart= " + config.getUart() + "   getBaudrate= " + baudrate
					+ "   module=" + module + "   databits=" + databits + "   stopbits=" + stopbits + "   check=" + check);
			// 默认初始化失败时，使用指定的串口参数再初始化一次
			if (getDeviceAPI().ModuleInitEx(config.getDeviceName(), config.getUart(), baudrate, module, databits, stopbits, check) > -1) {
				return true;
			}
		}
		// Reached when no config exists or both native attempts returned a negative value.
		return false;
	}

	@Deprecated
	synchronized boolean SerailOpen(int module, int baudrate, int controlFlow) {
		// Only modules 1, 2 and 3 are mapped here; other numbers keep the previous config.
		switch (module) {
		case 1:
			try {
				config = DeviceConfiguration.builder1DConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				config = DeviceConfiguration.builderRFIDConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				config = DeviceConfiguration.builderUHFConfiguration();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			break;

		}
		int ret = -1;
		if (config != null) {
			ret = getDeviceAPI().SerailOpen(config.getDeviceName(), config.getUart(), baudrate, module, controlFlow);
		}
		return ret != -1;

	}

	@Deprecated
	synchronized boolean SerailClose() {
		int ret = -1;
		if (config != null) {
			ret = getDeviceAPI().SerailClose(config.getDeviceName());
		}
		return ret != -1;
	}
	
	/**
	 * 设备下电
	 * @return true：成功    false：失败
	 * */
	public synchronized boolean free(){
		int ret=-1;
		if(config!=null){
			// Releases the module named by config; config stays set, so a later powerOff or free
			// still targets the same device.
			ret= getDeviceAPI().ModuleFree(config.getDeviceName());
		}
		return ret!=-1;
	}
	
	/**
	 * 向模块发送数据
	 * @param data 待发送的数据
	 * @return true：成功    false：失败
	 * */
	public synchronized boolean send(byte[] data){
		// Null or empty input is rejected before reaching the native layer.
		if(data==null || data.length==0){
			return false;
		}
		int ret= DeviceAPI.getInstance().ModuleSend(data, data.length);
		// Only a native result of 0 is success; any other value is logged as the error code.
		if(ret==0){
			return true;
		}
		Log.e(TAG,"send() err:"+ret);
		return false;
	}
	
	/**
	 * 接收模块收到的数据
	 * @return 收到的数据
	 * */
	public byte[] receive(){
		return DeviceAPI.getInstance().ModuleReceive();
	}

	/**
	 * 接收模块收到的数据
	 * @return 收到的数据
	 * */
	public byte[] receiveEx(){
		return DeviceAPI.getInstance().ModuleReceiveEx();
	}
	
	/**
	 * 向模块发送数据，并接收模块收到的数据
	 * @param sendData 待发送的数据
	 * @return 返回收到的数据的长度。参数为空时返回-1
	 * 收到的数据放入receiveBuffer
	 * */
	public synchronized int sendAndReceive(byte[] sendData, byte[] receiveBuffer){
		// Both buffers must be non-empty; the receive buffer's length is passed as its capacity,
		// and the native result, the received length, is returned unchanged.
		if(sendData==null||sendData.length==0||receiveBuffer==null||receiveBuffer.length==0){
			return -1;
		}
		int r=DeviceAPI.getInstance().ModuleSendAndReceive(sendData, sendData.length,receiveBuffer,receiveBuffer.length);
		Log.d(TAG,"sendAndReceive result:"+r);
		return r;
	}

	public synchronized boolean openSerail(String uartPort, int baudrate, int databit, int stopbit, int parity){
	    // Accepted framing is 7 or 8 data bits, 1 or 2 stop bits and parity 0, 1 or 2; anything
	    // else throws IllegalArgumentException before the port is touched.
	    if((databit!=7 && databit!=8 )){
	        throw new IllegalArgumentException();
        }

        if((stopbit!=1 && stopbit!=2)){
            throw new IllegalArgumentException();
        }

        if((parity!=0 && parity!=1 && parity!=2)){
            throw new IllegalArgumentException();
        }


		// Opens the caller-named port directly, without reading or changing config; only a native
		// 0 counts as opened.
		return getDeviceAPI().OpenSerail(uartPort, baudrate, databit, stopbit, parity)==0;
	}
	public synchronized boolean closeSerail(){
		// Closes under the fixed name "device" and reports true whatever the native call returns.
		getDeviceAPI().SerailClose("device");
		return true;
	}
}
