/*
 * Drives the scanner LED in one of three ways, chosen by the device model read once at class load.
 * Qualcomm models use native ScanerLed calls guarded by the inherited power flag, MTK models send
 * broadcast intents carrying 255 or 0, and C66_SMD450 writes "1" or "0" to a sysfs brightness
 * file. init prepares the native side and creates the Timer that blink needs. blink turns the
 * light on and schedules an OffTask that calls off on the singleton after the on time. On, off,
 * blink, init and free are synchronized, so the timer thread's off cannot interleave with them.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫码灯
 * */
public class ScanerLedLight extends Device{
	private static final String TAG="ScanerLedLight";
	private static final boolean DEBUG = false;//是否打印LOG
	private static ScanerLedLight single = null;
	/**
	 * Time of the last accepted timed blink; because it starts at class load, the first timed
	 * blink is also throttled until onTime plus offTime has passed since then.
	 */
	private static long blinkingTime = System.currentTimeMillis();
	/**
	 * Read once when the class loads; every platform check compares against it.
	 */
	private static String mModel = DeviceConfiguration.getModel();

	/**
	 * Created by init only for the listed platforms; while null, blink lights the LED but
	 * schedules no off, so the light stays on.
	 */
	private Timer mTimer = null;
	final String C66LEDPath = "/sys/class/leds/gpio44-led/brightness";

	public ScanerLedLight() {
	}

	/**
	 * 获取单实例
	 *
	 * @return ScanerLedLight
	 */
	public static ScanerLedLight getInstance() {
		if (single == null) {
			synchronized (ScanerLedLight.class) {
				if (single == null) {
					single = new ScanerLedLight();
				}
			}
		}
		return single;
	}

	 /**
	  * 初始化扫码灯设备
	  */
	public synchronized void init(){
		Log.d(TAG, "init()  Model=" + mModel);
		if (isQualcomm()) {
			DeviceAPI.getInstance().ScanerLed_Init(mModel);
		}

		// A repeated init keeps the timer it has, so no timer thread is left behind.
		if (mTimer != null) {
			return;
		}

		if (isQualcomm()||isMTK()) {
			mTimer=new Timer();
		}

		if("C66_SMD450".equals(mModel)){
			mTimer=new Timer();
		}
	}

	 /**
	  * 反初始化扫码模块
	  */
	public synchronized void free(){
		if (isQualcomm()) {
			DeviceAPI.getInstance().ScanerLed_Free(mModel);
			setPowerOn(false);
			// Dropping the timer here means a later blink without a new init leaves the light on.
			mTimer=null;
		}
		if(isMTK()) {
			mTimer = null;
		}

		if("C66_SMD450".equals(mModel)){
			mTimer=null;
			C66_SMD450_90_LEDSwitch(false);
		}
	}

	 /**
	  * 打开扫码灯
	  */
	public synchronized void On(Context context){
		if(DEBUG)Log.d(TAG, "On()");
		if(isQualcomm()){
			// The power flag keeps repeated On calls from re-issuing the native command.
			if(isPowerOn()){
				return;
			}
		
			if(DEBUG)Log.d(TAG, "--------On()------------");
			DeviceAPI.getInstance().ScanerLed_On(mModel);
			setPowerOn(true);
		}else if(isMTK()){
			ScanLED(true, context);
		}
		if(DEBUG)Log.d(TAG, "curModel =" + mModel);
		// This check runs after the platform branch and does not depend on it.
		if("C66_SMD450".equals(mModel)){
			if(DEBUG)Log.d(TAG, "android 90扫描灯");
			C66_SMD450_90_LEDSwitch(true);
		}else{
			if(DEBUG)Log.d(TAG, "未知");
		}
	}

	 /**
	  * 关闭扫码灯
	  */
	public synchronized void off(Context context){
		if(isQualcomm()){
			if(!isPowerOn()){
				return;
			}
			
			if(DEBUG)Log.d(TAG, "--------off()------------");
			DeviceAPI.getInstance().ScanerLed_Off(mModel);
			setPowerOn(false);
		}else if (isMTK()) {
			ScanLED(false, context);

		}
		
		if("C66_SMD450".equals(mModel)){
			C66_SMD450_90_LEDSwitch(false);
		}
	}

	 /**
	  * 设置扫码灯闪烁，打开时间为500ms
	  */
	public synchronized void blink(Context context){
		// On Qualcomm, a blink while the light is already on is ignored.
		if(isQualcomm() && isPowerOn()){
			return;
		}
		On(context);
		if(mTimer!=null){
			mTimer.schedule(new OffTask(context), 500);
		}
	}

	 /**
	  * 设置扫码灯闪烁，默认最小闪烁时间为50ms
	  *
	  * @param onTime  打开时长，单位ms
	  * @param offTime 关闭时长，单位ms
	  */
	public synchronized void blink(Context context, int onTime, int offTime){
		if(isQualcomm() && isPowerOn()){
			return;
		}
		// Both durations are raised to at least 50 ms. For example, onTime 30 and offTime 20
		// become 50 and 50, so a call less than 100 ms after the last accepted blink returns
		// without lighting.
		if(offTime<50){
			offTime=50;
		}
		if(onTime < 50){
			onTime = 50;
		}

		if(System.currentTimeMillis() - blinkingTime < onTime + offTime){
			return;
		}

		ScanerLedLight.getInstance().On(context);

		// Stamped after lighting, so the next accepted call must come onTime + offTime ms later.
		blinkingTime = System.currentTimeMillis();

		if(mTimer!=null){
			mTimer.schedule(new OffTask(context), onTime);
		}
	}

	private void ScanLED(boolean isOn, Context context) {
		// A null context, or a model outside the MTK list, sends nothing.
		if (isMTK() && context != null) {
			Intent intent = new Intent("com.chengwei.scanled.statuschanged");
			if (isOn) {
				intent.putExtra("value", 255);
			} else {
				intent.putExtra("value", 0);
			}
			context.sendBroadcast(intent);
		}
	}

	 /**
	  * 打开辅助灯
	  */
	public void openAuxiliaryLight(Context context) {
		if(isMTK()) {
			if (DEBUG) Log.d(TAG, "scanAuxiliaryLight begin");
			if (context != null) {
				Intent intent = new Intent("com.chengwei.pupilled.statuschanged");
				intent.putExtra("value", 255);
				context.sendBroadcast(intent);
			}
		}
	}

	 /**
	  * 关闭辅助灯
	  */
	public void closeAuxiliaryLight(Context context) {
		if(isMTK()) {
			if (DEBUG) Log.d(TAG, "scanAuxiliaryLight begin");
			if (context != null) {
				Intent intent = new Intent("com.chengwei.pupilled.statuschanged");
				intent.putExtra("value", 0);
				context.sendBroadcast(intent);
			}
		}
	}

	private class OffTask extends TimerTask{
        Context context;
        public OffTask(Context context){
            this.context = context;
        }
		@Override
		public void run() {
		    if(DEBUG)Log.d(TAG, "OffTask off");
			// Runs on the Timer thread; off is synchronized, so it waits for any On or blink in
			// progress.
			ScanerLedLight.getInstance().off(context);
			cancel();
		}
		
	}

	//返回是否是高通平台
	private boolean isQualcomm(){
		return DeviceConfiguration.C6000_8909.equals(mModel) ||
				"H100_8953".equals(mModel) ||
				"P80_8953".equals(mModel) ||
				"C66_8953".equals(mModel);
	}

	//返回是否是MTK平台
	private boolean isMTK(){
		return DeviceConfiguration.C6000_6735.equals(mModel) ||
				DeviceConfiguration.H100_6735.equals(mModel) ||
				DeviceConfiguration.C70_6735.equals(mModel) ||
				DeviceConfiguration.C72_6735.equals(mModel) ||
				DeviceConfiguration.C70_6763.equals(mModel) ||
				DeviceConfiguration.C71_6763.equals(mModel) ||
				DeviceConfiguration.C72_6763.equals(mModel);
	}

	private boolean C66_SMD450_90_LEDSwitch(boolean isOpen){
		if (DEBUG) Log.d(TAG, "C66_SMD450_90_LEDSwitch begin  isOpen=" + isOpen);
        File file= new File(C66LEDPath);//路径
        // If the sysfs node is absent, nothing is written and false is returned; callers in this
        // class ignore the result.
        if(!file.exists()){
            Log.e(TAG,"路径不存在："+C66LEDPath);
            return false;
        }

		OutputStream outputStream = null;
		try {
			String value = null;
			if(isOpen){
				value = "1";
			}else{
				value = "0";
			}
			outputStream = new FileOutputStream(file);
			outputStream.write(value.getBytes());
			outputStream.flush();
			if (DEBUG) Log.d(TAG, "C66_SMD450_90_LEDSwitch ok");
            return true;
		} catch (FileNotFoundException e) {
			Log.e(TAG,"FileNotFoundException e ="+e.toString());
			return false;
		} catch (IOException e) {
			Log.e(TAG,"IOException e ="+e.toString());
			return false;
		}finally {
			// Closing in finally releases the file whether the write succeeded or threw.
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
