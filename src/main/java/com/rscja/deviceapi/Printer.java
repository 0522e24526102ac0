/*
 * Drives a printer on a serial port through DeviceAPI native calls. The shared instance is opened
 * with init(), which opens the port, sends a 115200 baud command, reopens the port at that rate
 * and starts a polling thread; free() releases it. Public print and setting methods each build a
 * command byte array and pass it to send(). While polling is on (isMsg), the thread reads a GPIO
 * value through a shell to track busy or idle, then queries a status byte whose bits become
 * PrinterStatus values, delivered to the registered callback through a Handler. The static
 * volatile flags are shared between that thread and callers: bitmap printing watches them to stop,
 * and the raw send and receive methods return -1 until polling is switched off.
 */
package com.rscja.deviceapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.utility.StringUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Extends Device, whose setPowerOn is called by init() and free(); callers get the instance
 * through getInstance().
 */
public class Printer extends Device {
	private static final String TAG = StringUtility.TAG + "Printer";
	/**
	 * Created lazily by getInstance and never reset, so every caller shares one Printer and one
	 * set of static flags.
	 */
	private static Printer single = null;
	/********************** 数据透传 *********************/
	private static int count = 5;
	/**
	 * When true, the polling thread works and the raw send and receive methods return -1; free()
	 * and setPrinterStatusCallBackEnable change it.
	 */
	private static volatile boolean isMsg = true;// 是否查询状态
	/**
	 * Set false by a busy GPIO read and true again after three idle reads; print(Bitmap...) and
	 * the NORMAL report check it.
	 */
	private static volatile boolean isLeisure = true; // 是否空闲
	/**
	 * Mirrors bit 2 of the last status byte; a true value makes print(Bitmap...) clear the printer
	 * cache and stop.
	 */
	private static volatile boolean isLackofpaper = false; // 是否缺纸

	/**
	 * Keeps the polling thread alive and gates the bitmap band loops; set by a successful init()
	 * and cleared by a successful free().
	 */
	private static volatile boolean runing = false; // 线程是否跑着
	/**
	 * Holds isMsg across free(), so polling returns to the caller's choice whether the release
	 * succeeds or fails.
	 */
	private static volatile boolean savedIsMsg = true;// 临时获取查询标志位

	/**
	 * When true, outgoing frames are logged as hex, along with status bytes and the baud-rate
	 * command.
	 */
	private boolean isDebug = false;
	private PrinterStatusCallBack msgCallBack = null;// 返回消息回调
	/********************** 数据透传 *********************/

	protected DeviceConfiguration config = DeviceConfiguration.builderPrinterConfiguration();

	protected Printer() throws ConfigurationException {

	}

	/**
	 * Double-checked creation inside a synchronized method. The constructor does no work, so the
	 * native port is untouched until init().
	 */
	public static synchronized Printer getInstance() throws ConfigurationException {
		if (single == null) {
			synchronized (Printer.class) {
				if (single == null) { single = new Printer(); }
			}
		}
		return single;
	}

	/**
	 * 设置是否轮询打印状态
	 * 
	 * @param isSelect
	 *            true:轮询,false:不轮询
	 */
	public void setPrinterStatusCallBackEnable(boolean isSelect) {
		isMsg = isSelect;
		try {
			// Only when disabling, waits 500 ms so a polling round already under way (GPIO read,
			// status query and 100 ms sleep) can finish before the caller uses the port directly.
			if (!isSelect) Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收数据(同步阻塞)
	 * 
	 * @param result
	 * @return
	 */
	public int receiveData(byte[] result) {
		// Direct port access is refused with -1 while polling is on, since the polling thread also
		// talks to the port through sendAndReceive.
		if (isMsg) { return -1; }
		return receive(result);
	}

	/**
	 * 发送数据(同步阻塞)
	 * 
	 * @param data
	 * @return result
	 */
	public int sendData(byte[] data) {
		if (isMsg) { return -1; }
		return send(data);
	}

	/**
	 * 发送数据并接收数据(同步阻塞)
	 * 
	 * @param data
	 *            需要发送的数据
	 * @param result
	 *            传入的缓冲区
	 * @return
	 */
	public int sendAndReceiveData(byte[] data, byte[] result) {
		if (isMsg) { return -1; }
		return sendAndReceive(data, result);
	}

	/**
	 * 设置打印机状态回调
	 * 
	 * @param back
	 */
	public void setPrinterStatusCallBack(PrinterStatusCallBack back) {
		this.msgCallBack = back;
	}

	/**
	 * 初始化打印机
	 * 
	 * @return
	 */
	public synchronized boolean init() {
		// Opens the device at the configured baud rate; 0 means success.
		int result = DeviceAPI.getInstance().PrinterInit(config.getDeviceName(), config.getUart(),
				config.getBaudrate());
		if (result == 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Sends the printer a command for 115200 baud over the port just opened, then opens
			// the port again at 115200 so both ends match.
			setBaudRate(115200);
			int ret = DeviceAPI.getInstance().PrinterSerialPortOpen(config.getDeviceName(), config.getUart(),
					115200);
			// A -1 from the second open returns false, leaving the flags and power unchanged and
			// starting no thread.
			if (ret == -1) {
				return false;
			} else {
				// Resets the shared flags before the new polling thread starts, so a paper-out or
				// busy state from an earlier session does not block bitmap printing.
				isLeisure = true;
				isLackofpaper = false;
				setPowerOn(true);
				runing = true;
				MeesageThread thread = new MeesageThread();
				thread.start();
				return true;
			}
		} else {
			Log.e(TAG, "init() err:" + result);
			return false;
		}
	}

	public synchronized boolean free() {
		// Polling is paused first, and the 200 ms sleep lets the thread leave its current round
		// before PrinterFree closes the port; isMsg is restored on both outcomes.
		savedIsMsg = isMsg;
		isMsg = false;
		try {
			Thread.sleep(200);
		} catch (Exception e) {}
		int result = DeviceAPI.getInstance().PrinterFree(config.getDeviceName());
		if (result == 0) {
			// Stops the polling loop and, after 500 ms, powers the device off; bitmap printing
			// also stops at its next band check.
			runing = false;
			try {
				Thread.sleep(500);
			} catch (Exception e) {}
			setPowerOn(false);
			isLeisure = true;
			isMsg = savedIsMsg;
			return true;
		} else {
			Log.e(TAG, "free() err:" + result);
			isMsg = savedIsMsg;
			return false;
		}
	}

	/**
	 * 打印数据
	 * 
	 * @param buffer
	 */
	public void print(byte[] buffer) {
		// Null or empty input is logged and ignored; otherwise the bytes go out unchanged and the
		// send result is discarded.
		if (buffer == null || buffer.length == 0) {
			Log.e(TAG, "print() content is null");
			return;
		}
		send(buffer);
	}

	/**
	 * 打印文本(Default charset is gbk)
	 * 
	 * @param content
	 */
	public void print(String content) {
		if (content == null || content.length() == 0) {
			Log.e(TAG, "print() content is null");
			return;
		}
		print(content, "gbk");
	}

	/**
	 * 打印文本
	 * 
	 * @param content
	 * @param charsetName
	 */
	public void print(String content, String charsetName) {
		if (content == null || content.length() == 0) {
			Log.e(TAG, "print() content is null");
			return;
		}
		// A null or empty charset falls back to gbk; an unknown charset only prints a stack trace
		// and sends nothing.
		if (charsetName == null || charsetName.isEmpty()) charsetName = "gbk";
		try {
			send(content.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param bmp
	 *            如果图片大于384像素将被截取
	 * @param delayTime
	 *            需要延时才能连续打印,不能快于100ms
	 */
	public void print(Bitmap bmp, int model, int delayTime) {
		// Accepts only models 0, 1, 32 and 33 and a delay of at least 100 ms; anything else
		// returns without sending.
		if (bmp == null || (model != 0 && model != 1 && model != 32 && model != 33))
			return;
		if (delayTime < 100) return;
		int codeNum = 0;
		send(new byte[] { 13 });

		// Columns beyond 384 are dropped. Rows that do not fill a whole band are dropped too,
		// since nband rounds down: height 100 with model 33 gives 4 bands of 24 rows, leaving rows
		// 96-99 unused.
		int width = bmp.getWidth() <= 384 ? bmp.getWidth() : 384;// 如果图片大于384像素将被截取
		int nband = bmp.getHeight() / 8;
		int oneBand = 8;
		// Models 32 and 33 pack 24 vertical pixels into 3 bytes per column; models 0 and 1 pack 8
		// pixels into 1 byte.
		if (model == 33 || model == 32) {
			oneBand = 24;
			nband = bmp.getHeight() / oneBand;
			codeNum = 3;
		} else if (model == 0 || model == 1) {
			oneBand = 8;
			nband = bmp.getHeight() / oneBand;
			codeNum = 1;
		}
		// Band header: three command bytes, then the column count low byte first; width 384 gives
		// 128 then 1.
		byte[] cmdPrintImg = new byte[] { 0x1b, 0x2a, (byte) model, (byte) (width % 256),
				(byte) (width / 256) };
		int ncnt = 0;
		byte[] tmpCodes;
		// One frame is reused for every band: header, codeNum bytes per column and a trailing line
		// feed. For width 384 and model 33 that is 5 + 1152 + 1 = 1158 bytes.
		byte[] codeRaster = new byte[width * codeNum + 1 + cmdPrintImg.length];
		// Stops between bands once runing is false, so nothing prints before init() or after
		// free().
		for (int i = 0; i < nband && runing; i++) {
			ncnt = cmdPrintImg.length;
			for (int j = 0; j < width; j++) {
				if (!runing) break;
				// Paper-out aborts the whole image after clearing the printer cache; a busy
				// printer is only logged and encoding continues.
				if (runing && (isLeisure == false || isLackofpaper == true)) {
					if(isLackofpaper){
						Log.e(TAG,"print(Bitmap bitmap,int mode) ==>终止打印图片! 打印机缺纸!");
						clearCache();//清缓冲区
						return;
					}
					if(isLeisure){
						break;
					}else{
						Log.e(TAG,"print(Bitmap bitmap,int mode) ==>打印图片! 打印机忙!");
					}
				}
				tmpCodes = new byte[codeNum];
				for (int k = 0; k < oneBand; k++) {
					if (1 == px2Byte(j, i * oneBand + k, bmp)) {
						// Row k of the band sets bit 7 - k%8 of byte k/8, with the top pixel most
						// significant; for k = 10 that adds 0x20 to the second byte.
						tmpCodes[k / 8] += 0x80 >> (k % 8);
					}
				}
				for (int codeIndex = 0; codeIndex < tmpCodes.length; codeIndex++) {
					codeRaster[ncnt] = tmpCodes[codeIndex];
					ncnt++;
				}
			}
			// The header is copied in after the columns; column data starts at index
			// cmdPrintImg.length, so the two never overlap.
			for (int k = 0; k < cmdPrintImg.length; k++) {
				codeRaster[k] = cmdPrintImg[k];
			}
			// 行尾换行
			codeRaster[codeRaster.length - 1] = 10;
			// Waits delayTime after each band, so a 4-band image at the default 500 ms takes about
			// 2 s.
			send(codeRaster);
			try {
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打印图片 如果图片大于384像素将被截取
	 * 
	 * @param bmp
	 * @param delayTime
	 *            需要延时才能连续打印,不能快于100ms
	 */
	public void print(Bitmap bmp, int delayTime) {
		print(bmp, 33, delayTime);
	}

	/**
	 * 打印图片 如果图片大于384像素将被截取
	 * 
	 * @param bmp
	 */
	public void print(Bitmap bmp) {
		// Uses model 33 and a 500 ms band delay.
		print(bmp, 33, 500);// 默认延时
	}

	/**
	 * In declaration order, the constants map to the type codes 65 through 74 written by
	 * print(String, BarcodeType).
	 */
	public enum BarcodeType {
		/** UPC-A 条码打印--长度11个字节,只支持(0-9)10个数字 */
		UPC_A,
		/** UPC-E 条码打印--长度6个字节,只支持(0-9)10个数字 */
		UPC_E,
		/** JAN13(EAN_13) 条码打印--长度12个字节,只支持(0-9)10个数字 */
		JAN13_EAN13,
		/** JAN8(EAN_8) 条码打印--长度7个字节,只支持(0-9)10个数字 */
		JAN8_EAN8,
		/** CODE39 条码打印,只支持0-9、A-Z、"SPACE"、$、%、*、+、-、.、/ */
		CODE39,
		/** ITF 条码打印,只支持0-9、长度2-254 */
		ITF_Interleaved_2_of_5,
		/** CODABAR(NW_7) 条码打印,只支持数字0-9、6个符号(“-”、“.”、“$”、“/”、“+”、“:”)、4个起始/终止符(A-D),长度3-255 */
		CODABAR_NW_7,
		/** CODE93 条码打印,支持0-127全ASCII字符,长度1-255 */
		CODE93,
		/** CODE128 条码打印,支持0-127、“FNC1”、“FNC2”、“FNC3”、“FNC4”,长度1-255 */
		CODE128,
		/** UCC/EAN-128 条码打印,支持0-127、“FNC1”、“FNC2”、“FNC3”、“FNC4”,长度1-255 */
		UCC_EAN128,
	}

	/**
	 * 打印条码
	 * 
	 * @param content
	 *            内容
	 * @param type
	 *            条码的编码类型
	 * @throws PrinterBarcodeInvalidException
	 *             条码格式异常类
	 */
	public void print(String content, BarcodeType type) throws PrinterBarcodeInvalidException {
		if (content == null || content.length() == 0) {
			return;
		}
		// Bytes come from the platform default charset, and every length check counts bytes, not
		// characters.
		byte type_content[] = content.getBytes();
		int type_content_length = type_content.length;
		int type_int = 0;
		switch (type) {
		case UPC_A:
			type_int = 65;
			if (type_content_length != 11) throw new PrinterBarcodeInvalidException(
					"Barcode length is invalid!");
			if (!StringUtility.isDecimal(content)) throw new PrinterBarcodeInvalidException(
					"Barcode data is invalid!");
			break;
		case UPC_E:
			type_int = 66;
			if (type_content_length != 6) throw new PrinterBarcodeInvalidException(
					"Barcode length is invalid!");
			if (!StringUtility.isDecimal(content)) throw new PrinterBarcodeInvalidException(
					"Barcode data is invalid!");
			break;
		case JAN13_EAN13:
			type_int = 67;
			if (type_content_length != 12) throw new PrinterBarcodeInvalidException(
					"Barcode length is invalid!");
			if (!StringUtility.isDecimal(content)) throw new PrinterBarcodeInvalidException(
					"Barcode data is invalid!");
			break;
		case JAN8_EAN8:
			type_int = 68;
			if (type_content_length != 7) throw new PrinterBarcodeInvalidException(
					"Barcode length is invalid!");
			if (!StringUtility.isDecimal(content)) throw new PrinterBarcodeInvalidException(
					"Barcode data is invalid!");
			break;
		case CODE39:
			type_int = 69;
			for (int i = 0; i < type_content.length; i++) {
				// Accepts 0-9, A-Z, space, $, % and 0x2A-0x2F except the comma; lowercase letters
				// are rejected.
				if (!((type_content[i] >= 0x30 && type_content[i] <= 0x39)// 0-9
						|| (type_content[i] >= 0x41 && type_content[i] <= 0x5A)// A-Z
						|| (type_content[i] == 0x20)// SPACE
						|| (type_content[i] == 0x24)// $
						|| (type_content[i] == 0x25)// %
						|| (type_content[i] >= 0x2A && type_content[i] <= 0x2F && type_content[i] != 0x2C) // *，+，-，.，/（除,号）
						)) {
					throw new PrinterBarcodeInvalidException("Barcode data is invalid!");// 条码数据无效！
				}
			}
			break;
		case ITF_Interleaved_2_of_5:
			type_int = 70;
			// Needs an even count from 2 to 254, since 255 is odd; "1234" passes and "123" fails.
			if (type_content_length <= 1 || type_content_length > 255 || type_content_length % 2 != 0) { throw new PrinterBarcodeInvalidException(
					"Barcode length is invalid!"); }
			if (!StringUtility.isDecimal(content)) throw new PrinterBarcodeInvalidException(
					"Barcode data is invalid!");
			break;
		case CODABAR_NW_7:
			type_int = 71;
			// At least 3 bytes. The loop checks only the middle bytes, and the first and last must
			// each be A-D, so "A123B" passes while "123" fails on its ends.
			if (type_content_length <= 2 || type_content_length > 255)
				throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
			for (int i = 1; i < type_content.length - 1; i++) {
				if (!((type_content[i] >= 0x30 && type_content[i] <= 0x39)// 0~~9
						|| (type_content[i] >= 0x2d && type_content[i] <= 0x2f) // -, ., /
						|| (type_content[i] == 0x24)// $
						|| (type_content[i] == 0x2B)// +
						|| (type_content[i] == 0x3A)// :
				)) {
					throw new PrinterBarcodeInvalidException("Barcode data is invalid!");// 条码数据无效！
				}
			}
			if ((!(type_content[0] >= 0x41 && type_content[0] <= 0x44))
					|| (!(type_content[type_content.length - 1] >= 0x41 && type_content[type_content.length - 1] <= 0x44))) { throw new PrinterBarcodeInvalidException(
					"Barcode data is invalid!"); }
			break;
		case CODE93:
			type_int = 72;
			if (type_content_length < 1 || type_content_length > 255)
				throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
			for (int i = 0; i < type_content.length; i++) {
				// Java bytes are signed, so this accepts exactly 0x00-0x7F; any byte of a
				// non-ASCII character is negative and rejected.
				if (!(type_content[i] >= 0x00 && type_content[i] <= 0x7F)) {
					throw new PrinterBarcodeInvalidException("Barcode data is invalid!");// 条码数据无效！
				}
			}
			break;
		case CODE128:
			type_int = 73;
			if (type_content_length < 1 || type_content_length > 255)
				throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
			for (int i = 0; i < type_content.length; i++) {
				// Masked to 0-255 so that values 193-196 can be allowed alongside 0-127.
				int b = type_content[i] & 0xff;
				if (!((b >= 0 && b <= 127) || (b >= 193 && b <= 196))) {
					throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
				}
			}
			break;
		case UCC_EAN128:
			type_int = 74;
			if (type_content_length < 1 || type_content_length > 255)
				throw new PrinterBarcodeInvalidException("Barcode length is invalid!");
			for (int i = 0; i < type_content.length; i++) { // UCC/EAN-128 条码打印,
				// 支持0-127、“FNC1”、“FNC2”、“FNC3”、“FNC4”,长度1-255
				int b = type_content[i] & 0xff;
				if (!((b >= 0 && b <= 127) || (b >= 193 && b <= 196))) {
					throw new PrinterBarcodeInvalidException("Barcode data is invalid!");
				}
			}
			break;
		default:

			break;
		}
		// Frame: 0x1d 0x6b, the type code, one length byte, then the content; "A123B" as CODABAR
		// gives 9 bytes with type 71 and length 5.
		byte[] buffer = new byte[4 + type_content_length];
		buffer[0] = 0x1d;
		buffer[1] = 0x6b;
		buffer[2] = (byte) type_int;
		buffer[3] = (byte) type_content_length;
		for (int i = 0; i < type_content_length; i++) {
			buffer[4 + i] = type_content[i];
		}
		send(buffer);
	}

	/**
	 * 控制走纸，控制走纸指令用于控制打印机走纸。 字符数据范围： 0x00至0xff
	 * 
	 * @param data
	 */
	public void setFeedRow(int data) {
		// Values outside 0-255 are silently ignored, and nothing is sent.
		if (data < 0 || data > 0xFF)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1b;
		buffer[1] = 0x64;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 设置打印行间距，设置打印行间距指令用于设置打印行与行之间的间距。 字符数据范围： 0x00至0xff
	 * 
	 * @param data
	 */
	public void setPrintRowSpacing(int data) {
		if (data < 0 || data > 0xFF)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1b;
		buffer[1] = 0x33;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 设置打印左边距，设置打印区域左侧离打印纸边沿的距离 字符数据范围： 0x00至0x2f
	 * 
	 * @param data
	 */
	public void setPrintLeftMargin(int data) {
		// Left and right margins accept only 0x00-0x2F (0-47); other values send nothing.
		if (data < 0 || data > 0x2F)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1b;
		buffer[1] = 0x6c;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 设置打印右边距，设置打印区域右侧离打印纸边沿的距离 字符数据范围： 0x00至0x2f
	 * 
	 * @param data
	 */
	public void setPrintRightMargin(int data) {
		if (data < 0 || data > 0x2F)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1b;
		buffer[1] = 0x51;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 设置打印字符特效
	 * 
	 * @param isBold
	 *            是否加粗（粗体）
	 * @param isHeight
	 *            是否倍高
	 * @param isWidth
	 *            是否倍宽
	 * @param isDeleteLine
	 *            是否删除线
	 * @param isReverse
	 *            是否反显字体
	 * @param isDoubleEmphasize
	 *            是否双重加粗（粗体）
	 * @param isUnderline
	 *            是否加下划线
	 */
	public void setPrintCharacterStyle(boolean isBold, boolean isHeight, boolean isWidth,
			boolean isDeleteLine, boolean isReverse, boolean isDoubleEmphasize, boolean isUnderline) {
		// Builds an 8-character bit string, underline first and a fixed 0 last, which
		// StringUtility.BitToByte turns into the style byte; bold alone gives "00000010".
		String styleBits = (isUnderline ? 1 : 0) + "" + (isDoubleEmphasize ? 1 : 0) + ""
				+ (isDeleteLine ? 1 : 0) + "" + (isReverse ? 1 : 0) + "" + (isWidth ? 1 : 0) + ""
				+ (isHeight ? 1 : 0) + "" + (isBold ? 1 : 0) + "" + 0;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1b;
		buffer[1] = 0x21;
		buffer[2] = StringUtility.BitToByte(styleBits);
		send(buffer);
	}

	/**
	 * 设置打印速度，设置打印速度指令用于设置打印过程中行送纸速度。范围是0至2。
	 * 
	 * @param data
	 */
	public void setPrintSpeed(int data) {
		if (data < 0 || data > 2)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1c;
		buffer[1] = 0x73;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 设置打印灰度，设置打印灰度指令用来设置打印效果参数。范围是1至8。
	 * 
	 * @param data
	 */
	public void setPrintGrayLevel(int data) {
		if (data < 1 || data > 8)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1b;
		buffer[1] = 0x6d;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 恢复默认设置，恢复出厂设置指令用来恢复当前打印机的参数到出厂设置。
	 */
	public void restoreDefault() {
		byte[] buffer = new byte[2];
		buffer[0] = 0x1b;
		buffer[1] = 0x40;
		send(buffer);
		// Blocks the caller for 800 ms after the reset command before any further command can
		// follow.
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		byte[] buffer = new byte[] { 0x10, 0x14, 0x08, 0x01, 0x03, 0x14, 0x01, 0x06, 0x02, 0x08 };
		send(buffer);
		// Blocks for 1 s; print(Bitmap...) calls this on paper-out before returning.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控制条码打印高度，条码打印高度用来控制条码打印的高度。 字符数据范围： 0x01至0xff
	 * 
	 * @param data
	 */
	public void setBarcodeHeight(int data) {
		if (data < 1 || data > 0xff)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1d;
		buffer[1] = 0x68;
		buffer[2] = (byte) data;
		send(buffer);
	}

	/**
	 * 条码打印水平放大倍数，条码打印水平放大倍数用来设置条码水平方向放大倍数。 范围是1至6。
	 * 
	 * @param wide
	 */
	public void setBarcodeWidth(int wide) {
		if (wide < 1 || wide > 6)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1d;
		buffer[1] = 0x77;
		buffer[2] = (byte) wide;// 范围是1至6
		send(buffer);
	}

	/**
	 * 条码HRI字符打印，使用此命令可打印HRI字符放在条码上方或者下方。
	 * 
	 * @param position
	 *            0: HRI字符不打印 1:HRI字符打印在条码上方 2: HRI字符打印在条码下方 3: HRI字符打印在条码上方和下方
	 */
	public void setBarcodeHRI(int position) {
		if (position < 0 || position > 3)
			return;
		byte[] buffer = new byte[3];
		buffer[0] = 0x1d;
		buffer[1] = 0x48;
		// Sends the ASCII digit rather than the number: position 2 becomes '2' (0x32).
		buffer[2] = String.valueOf(position).getBytes()[0];// '0' - '3'
		send(buffer);
	}

	/**
	 * 设置防抖和打印缓存的流控启用状态。
	 * 
	 * @param channel
	 *            0x31 - >防抖功能 0x30 - >打印缓存的流控功能
	 */
	private void setFlowControl(int channel) {
		// Only 0x30 and 0x31 are accepted. Byte 4 stays 0, giving the frame 1d 28 45 03 00 0b 03
		// followed by the channel.
		if (!(channel == 0x30 || channel == 0x31))
			return;
		byte[] buffer = new byte[8];
		buffer[0] = 0x1d;
		buffer[1] = 0x28;
		buffer[2] = 0x45;
		byte pL = 0x03;
		buffer[3] = pL;
		buffer[5] = 0x0b;
		byte[] codeFlowControl = new byte[] { 0x03, (byte) channel };
		System.arraycopy(codeFlowControl, 0, buffer, 6, 2);
		send(buffer);
	}

	/**
	 * 设置波特率
	 * 
	 * @param baud
	 *            波特率 (BAUD_RATE)
	 */
	private void setBaudRate(int baud) {
		// The digits are sent as ASCII after a two-byte length equal to digit count + 2. For
		// 115200 that is 6 digits and a length byte of 8, making a 13-byte frame that ends
		// '1','1','5','2','0','0'.
		int len = String.valueOf(baud).length();
		byte[] paramsLow = new byte[2];
		paramsLow[0] = (byte) (len + 2);
		paramsLow[1] = 0;
		char[] baudRate = String.valueOf(baud).toCharArray();
		byte[] cmdBaudRate = new byte[7 + baudRate.length];
		cmdBaudRate[0] = 0x1d;
		cmdBaudRate[1] = 0x28;
		cmdBaudRate[2] = 0x45;
		cmdBaudRate[3] = paramsLow[0];
		cmdBaudRate[4] = paramsLow[1];
		cmdBaudRate[5] = 0x0b;
		cmdBaudRate[6] = 0x01;

		for (int i = 0; i < baudRate.length; i++) {
			cmdBaudRate[7 + i] = (byte) (baudRate[i]);
		}
		if (isDebug) {
			for (int i = 0; i < cmdBaudRate.length; i++) {
				Log.e(TAG, "cmdBaudRate[" + i + "]=" + cmdBaudRate[i]);
			}
		}
		send(cmdBaudRate);
		try {
			// Waits 200 ms after the command before init() opens the port at the new rate.
			Thread.sleep(200);
		} catch (Exception e) {}
	}

	/**
	 * 
	 * @param data
	 *            接收数据缓冲区
	 * @return 接收的数据实际大小
	 */
	private int receive(byte[] data) {
		// Null or empty buffers return -1 without touching the port; otherwise the buffer length
		// is passed as the read limit.
		if (data != null && data.length > 0) {
			return DeviceAPI.getInstance().PrinterReceive(data, data.length);
		}
		return -1;
	}

	/**
	 * @param data
	 *            发送的数据
	 * @return 发送的数据实际大小
	 */
	private int send(byte[] data) {
		if (data != null && data.length > 0) {
			if (isDebug) {
				StringBuilder sb = new StringBuilder();
				sb.append("send==>   ");
				try {
					for (int i = 0; i < data.length; i++) {
						// Masks to 0-255 and zero-pads, so each byte prints as two upper-case hex
						// digits: -1 as FF, 5 as 05.
						String hex = Integer.toHexString(data[i] & 0xFF);
						if (hex.length() == 1) 
						{ 
							hex = '0' + hex; 
						}
						sb.append(hex.toUpperCase());
						sb.append(" ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, sb.toString());
			}

			return DeviceAPI.getInstance().PrinterSend(data, data.length);
		}
		return -1;
	}

	/**
	 * 
	 * @param sendData
	 *            发送的数据
	 * @param recvData
	 *            接收数据缓冲区
	 * @return 接收的数据实际大小
	 */
	private int sendAndReceive(byte[] sendData, byte[] recvData) {
		// Both buffers must be non-empty or -1 is returned; recvData's length is passed as the
		// read limit.
		if (sendData != null && sendData.length > 0 && recvData != null && recvData.length > 0) {
			if (isDebug) {
				StringBuilder sb = new StringBuilder();
				sb.append("sendAndReceive==>   ");
				try {
					for (int i = 0; i < sendData.length; i++) {
						String hex = Integer.toHexString(sendData[i] & 0xFF);
						if (hex.length() == 1) 
						{ 
							hex = '0' + hex; 
						}
						sb.append(hex.toUpperCase());
						sb.append(" ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, sb.toString());
			}

			return DeviceAPI.getInstance().PrinterSendAndReceive(sendData, sendData.length, recvData,
					recvData.length);
		}
		return -1;
	}

	/**
	 * 读取GPIO状态值,用于判断打印机是否忙。读取失败时返回""
	 */
	private String checkBusy() {
		OutputStream os = null;
		BufferedReader reader = null;
		Process p = null;
		String result = "";
		try {
			// Runs cat on a sysfs GPIO file through a child sh, sends exit and keeps only the
			// first output line; an IOException or empty output leaves the result "".
			p = Runtime.getRuntime().exec("sh");
			os = p.getOutputStream();
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			if (os != null) {
				os.write("cat /sys/bus/platform/drivers/pca953x/gpio_val".getBytes());
				os.write("\n".getBytes());
				os.flush();
				os.write("exit\n".getBytes());
				os.flush();
				String line = reader.readLine();
				if (line != null && line.length() > 0) {
					result = line;
				}
			}

		} catch (IOException e) {
			Log.d(TAG, "IOException " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
				if (os != null) os.close();
			} catch (Exception e) {}
			// Ends the shell and closes its streams, the error stream too.
			if (p != null) p.destroy();
		}
		return result;
	}

	/**
	 * 解析通过透传返回来的打印机状态
	 * 
	 * @param status
	 */
	private void sendPriterStatus(byte status) {
		if (isDebug) {
			Log.e(TAG, "sendPriterStatus==> status=" + status);
		}
		boolean isNormal = true;
		// Each of the eight bits is tested separately, and every set bit posts its own status, so
		// one byte can produce several messages; 0x05 posts OVERPRESSURE, then LACKOFPAPER.
		if ((status >> 0 & 0x01) == 1) {
			// "打印机压力过大,机器休息！"
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.OVERPRESSURE;
			handler.sendMessage(msg);
			isNormal = false;
		}
		if ((status >> 1 & 0x01) == 1) {
			// 压印轴打开
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.PRESSUREAXISOPEN;
			handler.sendMessage(msg);
			isNormal = false;
		}
		if ((status >> 2 & 0x01) == 1) {
			// "打印机缺纸！"
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.LACKOFPAPER;
			handler.sendMessage(msg);
			isNormal = false;
			// Only bit 2 feeds back into printing, setting or clearing isLackofpaper on every
			// query.
			isLackofpaper = true;
		} else {
			isLackofpaper = false;
		}
		if ((status >> 3 & 0x01) == 1) {
			// "过热报警！"
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.OVERHEATING;
			handler.sendMessage(msg);
			isNormal = false;
		}
		if ((status >> 4 & 0x01) == 1) {
			// "卡纸！"
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.PAPERSTUCK;
			handler.sendMessage(msg);
			isNormal = false;
		}
		if ((status >> 5 & 0x01) == 1) {
			// "自动切刀错误！"
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.SLICINGERROR;
			handler.sendMessage(msg);
			isNormal = false;
		}
		if ((status >> 6 & 0x01) == 1) {
			// "纸尽，切刀无响应
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.PAPERFINISH;
			handler.sendMessage(msg);
			isNormal = false;
		}
		if ((status >> 7 & 0x01) == 1) {
			// 取消纸，输出收纸动作
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.CANCELPAPER;
			handler.sendMessage(msg);
			isNormal = false;
		}
		// NORMAL is posted only when no bit is set and the GPIO read last reported idle, so a
		// clear byte during a busy period posts nothing.
		if (isNormal && isLeisure){
			Message msg = Message.obtain();
			msg.obj = PrinterStatus.NORMAL;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 像素点转为打印位(灰度小于128为1,否则为0)
	 */
	private static byte px2Byte(int x, int y, Bitmap bmp) {
		byte b;
		int pixel = bmp.getPixel(x, y);
		// The colour channels are extracted here; alpha is applied after the gray conversion.
		int red = (pixel & 0x00ff0000) >> 16;
		int green = (pixel & 0x0000ff00) >> 8;
		int blue = pixel & 0x000000ff;
		int gray = RGB2Gray(red, green, blue);
		// The pixel is laid over white paper by its alpha, so a transparent pixel prints blank.
		gray = 255 - (255 - gray) * (pixel >>> 24) / 255;
		// Opaque black gives gray 0 and bit 1. Black at alpha 128 gives 255 - 255*128/255 = 127,
		// still 1. Fully transparent gives 255 and bit 0.
		if (gray < 128) {
			b = 1;
		} else {
			b = 0;
		}
		return b;
	}

	/*
	 * RGB转灰度
	 */
	private static int RGB2Gray(int r, int g, int b) {
		// Weighted sum truncated toward zero: (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2, so
		// 124, which prints a dot if opaque.
		return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
	}

	/**
	 * 打印机状态
	 */
	public static enum PrinterStatus {
		/** 打印机正常 */
		NORMAL,
		/** 打印机压力过大,机器休息 */
		OVERPRESSURE,
		/** 打印机缺纸 */
		LACKOFPAPER,
		/** 过热报警 */
		OVERHEATING,
		/** <font color='red'>压印轴打开,不能打印!</font> */
		PRESSUREAXISOPEN,
		/** 卡纸 */
		PAPERSTUCK,
		/** 自动切刀错误 */
		SLICINGERROR,
		/** 纸尽，切刀无响应 */
		PAPERFINISH,
		/** 取消纸 */
		CANCELPAPER,
		/** <font color='red'>打印机忙!</font> */
		UNLEISURED,
		/** 打印机闲 */
		LEISURE
	};

	/**
	 * Called on the Looper thread of whichever thread created the Printer, once for every posted
	 * status, repeats included.
	 */
	public static interface PrinterStatusCallBack {
		/**
		 * 返回状态回调
		 * 
		 * @param prinringstatus
		 */
		public void message(PrinterStatus prinringstatus);
	}

	// 返回消息线程--透传方式
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped when no callback is set; valueOf(toString()) maps the enum name
			// back to the same constant.
			if (msgCallBack == null) return;
			PrinterStatus state = PrinterStatus.valueOf(msg.obj.toString());
			msgCallBack.message(state);
		}
	};

	/** 轮询打印机状态的线程 */
	private class MeesageThread extends Thread {// 返回消息线程--透传方式
		@Override
		public void run() {

			// Each round with polling on reads the GPIO, updates busy or idle, then queries the
			// status byte and sleeps 100 ms; with polling off, a round only sleeps 100 ms.
			while (runing) {
				if (isMsg) {
					String data = checkBusy();
					// The last two characters are parsed as one hex byte, and bit 2 means busy; a
					// line of two characters or fewer is ignored.
					if ((data != null && data.length() > 2)) {
						int strSize = data.length();
						String statusHex = data.substring(strSize - 2, strSize);
						int status = StringUtility.hexString2Bytes(statusHex)[0];
						boolean isfull = ((status >> 2 & 0x01) == 1);
						if (isfull) {
							if (isDebug)
								Log.d(TAG, "打印机状态忙: data" + data + " count=" + count + "  isLeisure=false");
							Message msg = Message.obtain();
							msg.obj = PrinterStatus.UNLEISURED;
							handler.sendMessage(msg);
							isLeisure = false;
							// Any busy read restarts the idle streak.
							count = 0;
						} else {
							if (isDebug)
								Log.d(TAG, "打印机状态闲: data" + data + " count=" + count + "  isLeisure=false");
							count++;
							// LEISURE is posted and isLeisure set only when the streak reaches
							// exactly 3; further idle reads post nothing more.
							if (count == 3) {// 次数
								isLeisure = true;
								Message msg = Message.obtain();
								msg.obj = PrinterStatus.LEISURE;
								handler.sendMessage(msg);
							}
						}
					}
					// Checked again because free() or the caller may have turned polling off or
					// stopped the thread during the GPIO read; stopping here keeps the status
					// query off the port.
					if (!isMsg) continue;// 设置不查询标志位
					if (!runing) return;// 已释放
					byte[] sendData = { 0x10, 0x04, 0x05 };
					byte[] recvData = new byte[10];
					// Only the first reply byte is decoded, and only when the native call returns
					// a positive count.
					if (sendAndReceive(sendData, recvData) > 0) {
						sendPriterStatus(recvData[0]);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
