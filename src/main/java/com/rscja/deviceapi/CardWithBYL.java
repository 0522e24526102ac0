/*
 * Runs card balance, payment and payment-confirm requests through an RFID reader and a PSAM
 * module, using one shared instance that getInstance creates on first use. init starts the reader,
 * then the PSAM, then points the native layer at the configured UART; free shuts both down. The
 * card methods each call one DeviceAPI native method and slice the returned bytes at fixed
 * offsets, with byte 0 as a status code that getMessage turns into text. Consume also builds a
 * printable card number with a check digit from the card UID. The file log writers and the pruning
 * of old logs all return at once while isLog is false.
 */
package com.rscja.deviceapi;

import android.os.Environment;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardWithBYL extends Device {
private String TAG = StringUtility.TAG + CardWithBYL.class.getSimpleName();
/**
 * Gates the debug-only Log calls in cardConsumeConfirm and deleteFile.
 */
private boolean DEBUG = StringUtility.DEBUG;
private static CardWithBYL single;
	    /**
	     * Started first in init and freed first in free; init starts the PSAM only if this
	     * reader's init succeeds.
	     */
	    public RFIDWithISO14443A mRFID = RFIDWithISO14443A.getInstance_2();
	    private PSAM mPSAM = PSAM.getInstance();
	    /**
	     * Read once in the constructor; supplies the device name, UART and baud rate that init
	     * passes to setBYLUart.
	     */
	    private DeviceConfiguration config;
	    
	    /**
	     * Any ConfigurationException from building the configuration propagates out of getInstance
	     * and leaves single null, so a later call tries again.
	     */
	    private CardWithBYL() throws ConfigurationException{
	    	
	    	config = DeviceConfiguration.builderRFIDConfiguration();
	    }
	 
	/**
	 * 获取实例对象
	 * 
	 * @return
	 */
	public static synchronized CardWithBYL getInstance() throws ConfigurationException {
		// The method is already synchronized, so the inner check repeats the outer one; either way
		// only the first successful call constructs the object.
		if (single == null) {
			synchronized (CardWithBYL.class) {
				if (single == null) {
					single= new CardWithBYL();
				}
			}
		}
		return single;
	}
	
	@Override
	protected DeviceAPI getDeviceAPI() {
		// Every native card call in this class goes through this DeviceAPI instance.
		return DeviceAPI.getInstance();
	}

	

	    /**
	     * 初始化API
	     *
	     * @return
	     */
	    public synchronized boolean init() {
	     		
	     	Log.i(TAG, "init()  ------mRFID.init()");
	     	boolean result = false;
	     	// When the RFID init fails the PSAM is left untouched and false is returned; otherwise
	     	// the result is the PSAM init result.
	     	result=	mRFID.init();
	       	if(result)
	    	{
	    		result= mPSAM.init();
	    		 	Log.i(TAG, "init()  ------mPSAM.init()");
	    	  		
	    	}
	        // Runs whether or not either init succeeded, so the UART is configured even on a false
	        // return.
	        DeviceAPI.getInstance().setBYLUart(config.getDeviceName(), config.getUart(), config.getBaudrate());
	         return result;
	    }

	    /**
	     * 释放API
	     *
	     * @return
	     */
	    public synchronized boolean free() {
	    	// The RFID free result is discarded; only the PSAM free result reaches the caller.
	    	mRFID.free();
	        return  mPSAM.free();
	    }
	    


	    /**
	     * @return 失败返回空，成功返回String[3]--->余额(单位:元), 交易序号, mac
	     */
	    public String[] getBalance() {

	        // Reply layout: status byte, one flag byte, four balance bytes, four
	        // transaction-sequence bytes and four MAC bytes.
	        byte[] data = getDeviceAPI().CardBalance();
	        if (data == null || data.length == 0)
		    {
		    	 return null;
		    }
	      
	        // Any nonzero status yields null, the same as no reply, so callers cannot tell the two
	        // apart.
	        if (data[0] != 0)
		    {
		    		 Log.e(TAG, "init() err:" + data[0]);
		    	 return null;
		    }
		    
	        //  { 00(flag)  00 EE 45 1E(余额)  00 00 00 00（交易序号）  00 00 00 00(mac)
	        byte flag = data[1];
		    // Bytes 2..5 hold the balance in hundredths, bytes 6..9 the sequence number and bytes
		    // 10..13 the MAC.
		    byte[] value = Arrays.copyOfRange(data, 2, 6);
		    byte[] BlsNo = Arrays.copyOfRange(data, 6, 10);
           byte[] Blmac=Arrays.copyOfRange(data, 10, 14);
		   String[] result = new String[3];
		    long lvalue = StringUtility.byteArrayTolong(value); 
		    // The balance is scaled down by 100 and shown with two decimals, so a value of 150
		    // becomes "1.50" and 5 becomes "0.05".
		    DecimalFormat dfs = new DecimalFormat("##0.00");
		    float number = lvalue; 
		    number = number/100F;    
			String balanceString = dfs.format(number);
			result[0] = balanceString;
			result[1] =  StringUtility.bytes2HexString(BlsNo, BlsNo.length);
			result[2] = StringUtility.bytes2HexString(Blmac, Blmac.length);
		    return result;
	
	    }
	    
	    /**
	     * Returns null when there is no reply, a one-element array holding getMessage text when
	     * the status is neither 0 nor 1, and otherwise an 18-element array of parsed fields with
	     * the status last.
	     */
	    public String[] Consume(float consume) {

		   Log.i(TAG, "Consume1111111111111111111111111111111111");
	        // The amount is sent as hundredths in 8 hex digits. For example, 1.5 becomes 150,
	        // which becomes "00000096". It is rounded to the nearest hundredth, so 0.53 (52.999996
	        // once scaled as a float) is sent as 53.
	        int money = Math.round(consume * 100);
	        // This 14-digit local timestamp goes to the native call through hexString2Bytes, and
	        // the first eight of its digits are also parsed one by one into byteTime.
	        String time = new SimpleDateFormat("yyyyMMddHHmmss") .format(new Date());
	        String cmoney = String.format("%08x", money);// * 100

	        byte[] byteTime = new byte[8];
	        for (int i = 0; i < 8; i++) {
	        	byteTime[i] = Byte.parseByte(time.substring(i, i+1));
	        }	
	        // writeLog runs before CardConsume because it sets logfilePath to today's log file,
	        // and that path is handed to the native call.
	        writeLog("\r\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	    	Log.i(TAG, "Consume222222222222222222222222");
	        int debug = 0;
	        // The native call gets debug 1 only while isLog is set.
	        if (isLog) debug = 1;
	        writeLog2() ;
	        byte[] data = getDeviceAPI().CardConsume(StringUtility.hexString2Bytes(time), StringUtility.hexString2Chars(cmoney), logfilePath, debug);
		    if (data == null || data.length == 0)
		    {
		    	 return null;
		    }
	        // Status 1 is still parsed and returned like status 0, but only status 0 is written to
	        // the log file.
	        if (data[0] != 0 && data[0]!=1)
		    {
		    	 return new String[] { getMessage(data[0])};
		    }
	        for (int i = 0; i < data.length; i++) {
        		 Log.i(TAG, "Consume() result["+i +"] = "+StringUtility.byte2HexString(data[i]));
	        }
		    //"交易日期时间",//7,CA,DATETIME
		    byte[] dateTime = Arrays.copyOfRange(data, 2, 9);
		    //"脱机交易序号",//6,CB,PSAMid
		    byte[] psamid = Arrays.copyOfRange(data, 9, 15);
		    //"产品标识",//4,CC,PSAM中的产品标识，一般是明码
		    byte[] type = Arrays.copyOfRange(data, 15, 19);
		    //"卡Id",//8,CD_1,Uid
		    byte[] uid = Arrays.copyOfRange(data, 19, 27);
		    //卡号低4字节转成十进制后，按两位一组倒序拼接
		    byte uidLow[] = Arrays.copyOfRange(uid, uid.length - 4, uid.length);
            // The last four UID bytes are read as one unsigned number, written in decimal, padded
            // to ten digits and split into pairs in reverse order; for low bytes 00 00 30 39 this
            // gives 12345, then "0000012345", then "4523010000".
            String cardNo = StringUtility.bytes2HexString(uidLow);
            cardNo =  new StringBuilder().append(Long.parseLong(cardNo,16)).toString();
            int []ints =  reverse(cardNo);
            cardNo ="";
            for (int i = 0; i < ints.length; i++) {
				cardNo = new StringBuilder().append(cardNo).append(String.format("%02d",ints[i])).toString(); 
			}
			//城市代码
		    byte[] CityCode = Arrays.copyOfRange(data, 27, 29);
		    //报警位置
		    byte[] SecondCode = Arrays.copyOfRange(data, 29, 31);
		    //"扣款前余额",//0.00元
		    byte[] orign_money = Arrays.copyOfRange(data, 31, 35);
		    //"扣款金额",//
		    byte[] tmoney = Arrays.copyOfRange(data, 35, 39);
		    //"当前卡状态",//
		    byte[] cardType = Arrays.copyOfRange(data, 39, 40);
		    //"PSAM 对交易的 MAC",//
		    byte[] MAC1 = Arrays.copyOfRange(data, 40, 44);
		    //扩展标识
		    byte[] hy = Arrays.copyOfRange(data, 44, 46);
		    //卡标记
		    byte[] cardFlag = Arrays.copyOfRange(data, 46, 47);
		    //卡认证日期
		    byte[] cardValidDate = Arrays.copyOfRange(data, 47, 55);
		    //卡芯片类型
		    byte[] cardChipType = Arrays.copyOfRange(data, 55, 56);
		    //交易标记
		    byte[] cardDealFlag = Arrays.copyOfRange(data, 56, 57);
		    //卡版本号
		    byte[] cardVersion = Arrays.copyOfRange(data, 57, 58);
		    // Only a status-0 reply is logged; it repeats the same fields that ret carries below.
		    if (data[0] == 0)
		    {
		    		Log.i(TAG, "CardWithBYL.java开始记录日志......");
		    		String strTime = StringUtility.bytes2HexString(dateTime,dateTime.length); //交易日期时间
		    		String strPsamid = StringUtility.bytes2HexString(psamid); //脱机交易序号
		    		String strType = StringUtility.bytes2HexString(type); //产品标识
		    		String stringCardid = StringUtility.bytes2HexString(uid);
		    		String strCityCode = StringUtility.bytes2HexString(CityCode);
		    		//报警字段
		    		String strSecondCode= StringUtility.bytes2HexString(SecondCode);
		    		String strold_money = new StringBuilder().append(StringUtility.byteArrayTolong(orign_money)/100F).toString();
		    		String strtmoney = new StringBuilder().append(StringUtility.byteArrayTolong(tmoney)/100F).toString();
		    		String strCardType = StringUtility.bytes2HexString(cardType);
		    		String strMac1 = StringUtility.bytes2HexString(MAC1);
		    	    String strhy = StringUtility.bytes2HexString(hy);
		    	    String strcardFlag = StringUtility.bytes2HexString(cardFlag);
		    	    String strcardValidDate = StringUtility.bytes2HexString(cardValidDate);
		    	    String strcardChipType = StringUtility.bytes2HexString(cardChipType);
		    	    String strcardDealFlag = StringUtility.bytes2HexString(cardDealFlag);
		    	    String strcardVersion  = StringUtility.bytes2HexString(cardVersion);
		    	    // The display id is "U" followed by the check digit and the ten-digit card
		    	    // number, for example "U54523010000".
		    	    String strStrId = new StringBuilder().append("U").append(doGetCheckCode(cardNo)).append(cardNo).toString();
	            	writeLog("\r\nCardWithBYL.java------>"+
	            			"\r\nTime:"+strTime+
	            			"\r\npos:"+ strPsamid +
	            			"\r\npsam:" +strType +
	            			"\r\ncard:"+ stringCardid+
	            			"\r\ncpu:"+ strCityCode+ 
	            			"\r\ncity:"+ strSecondCode+
	            			"\r\nold:"+ strold_money+ 
	            			"\r\nconsume:"+ strtmoney+
	            			"\r\ntype:"+ strCardType+
	            			"\r\ntac:"+ strMac1+
	            			"\r\nhy:"+ strhy+
	            			"\r\ncardflag:"+ strcardFlag+
	            			"\r\nvalid_date:"+ strcardValidDate+
	            			"\r\nchiptype:"+strcardChipType+
	            			"\r\ndealflag:"+strcardDealFlag+
	            			"\r\ncardversion:"+strcardVersion+
	            			"\r\nstrId:"+strStrId+
	            			"\r\n---------------------------------");
		    }
		    // Entries 0 to 15 follow the byte ranges above in order, 16 is the display id and 17
		    // is the status as decimal text.
		    String []ret = new String[18];
    		ret[0] = StringUtility.bytes2HexString(dateTime,dateTime.length); //交易日期时间
    		ret[1] = StringUtility.bytes2HexString(psamid); //脱机交易序号
    		ret[2] = StringUtility.bytes2HexString(type); //产品标识
    		ret[3] = StringUtility.bytes2HexString(uid);
    		ret[4] = StringUtility.bytes2HexString(CityCode);
    		ret[5] = StringUtility.bytes2HexString(SecondCode);
    		// Both amounts are in hundredths and are shown as plain float text, so 150 becomes
    		// "1.5", not "1.50".
    		ret[6] = new StringBuilder().append(StringUtility.byteArrayTolong(orign_money)/100F).toString();
    		ret[7] = new StringBuilder().append(StringUtility.byteArrayTolong(tmoney)/100F).toString();
    		ret[8] = StringUtility.bytes2HexString(cardType);
    		ret[9] = StringUtility.bytes2HexString(MAC1);
    		ret[10] = StringUtility.bytes2HexString(hy);
    		ret[11] = StringUtility.bytes2HexString(cardFlag);
    		ret[12] = StringUtility.bytes2HexString(cardValidDate);
    		ret[13] = StringUtility.bytes2HexString(cardChipType);
    		ret[14] = StringUtility.bytes2HexString(cardDealFlag);
    		ret[15] = StringUtility.bytes2HexString(cardVersion);
    		ret[16] = new StringBuilder().append("U").append(doGetCheckCode(cardNo)).append(cardNo).toString();
	        ret[17] = new StringBuilder().append(data[0]).toString();  
	        return ret;
	    }
	    
	    /**
	     * Returns null when there is no reply or when the status byte is nonzero.
	     */
	    public String getPsamCardID() {

	      byte[] data = getDeviceAPI().getPsamId();
	       if (data == null || data.length == 0)
		    {
		    	 return null;
		    }
	       
	       
	       if (data[0] != 0)
		   {
		    		 Log.e(TAG, "getPsamCardID() err:" + data[0]);
		    	 return null;
		   }
	       // Seven bytes are copied from offset 2, but the conversion is given a length of six.
	       byte[] PsamCardID = Arrays.copyOfRange(data, 2, 9);
	       return StringUtility.bytes2HexString(PsamCardID, PsamCardID.length - 1);
	    }

	    
	 
    public void cleanFaultCard(){
    	getDeviceAPI().CleanVar();	
    }
    
	/**
	 * Pads the number on the left to ten digits, then reads it as two-digit groups and stores them
	 * last-to-first; "12345" becomes {45, 23, 1, 0, 0}.
	 */
	private int[] reverse(String str) { // 传入要反转的数据
        if(str == null || str.length() == 0) { // 如果数据无效
            return null; // 返回空值
        } else {
        for( int pad = 10 - str.length(); pad > 0; pad--) {
        	str = "0"+str;  //补0...
        }
        // A ten-digit string always gives five pairs, since four bytes never exceed ten decimal
        // digits.
        int len = str.length() / 2;
         int[] ints = new int[len]; // 创建整数数组
           for(int i = 0; i < len; i++) {
        	  ints[ints.length-1 - i] =  Integer.parseInt(str.substring(i*2, i*2 + 2), 10);
        	  Log.i(TAG, "reverse() ints["+(ints.length-1 - i)+"] = "+ints[ints.length-1 - i]);
            }
           return ints; //反转算法返回数据  
        }
	}
	
	/**
	 * 公交卡校验方法
	 * @param data 需要进行计算的10位公交卡号
	 * @return
	 */
	private String doGetCheckCode(String data){
    int len = data.length();
    if(len < 8){
     return null;   
    }

    // The loop below reads the first ten digits, so the input is expected to be ten digits long.
    int[] data_int = new int[len];
    for (int i = 0; i < len; i++) {
		data_int[i] = Integer.parseInt(data.substring(i, i+1), 10);
	}
    int result = 0;
    int temp = 0;//临时结果（各位）
    int carry = 0;//临时结果（进位）
    //结果result
    for (int i = 0; i < 10; i++) {
    	   // Digits at odd indexes are doubled, and a product of 10 or more is reduced to the sum
    	   // of its digits; digits at even indexes are added as they are.
    	   if(i % 2 != 0){//如果是偶数位
    		   temp =  data_int[i] * 2;
    	       if(temp >= 10){//如果结果大于10，则拆分计算
    	    	   	carry = temp / 10;
    	    	    temp = temp % 10;
    	    	    result += carry; //进位相加
    	       }
    	   }else{//如果是奇数位
    		   temp = data_int[i];
    	   }   
  	       result += temp;//累加
    }
    //获取检验码
    String code = "";
   
        // Continuing "4523010000": the sum is 4+1+2+6+0+2 = 15, 15 % 10 = 5 and (10 - 5) % 10 = 5,
        // so the check digit is "5"; a sum of exactly 10 gives "0".
        if (result > 10) {
            result %= 10;
            code = (10 - result)%10+"";
        } else {
            code = (10 - result) + "";
        }
       
    return code;
	}
	
	
	/**
	 * 根据返回码，返回对应的描述：
	 * @param iRet 消费操作返回码
	 * @return 
	 */
	public String getMessage(int iRet) {
		// Codes not listed below keep this generic deduction-failed text; every message ends with
		// the code in parentheses.
		String ret = "扣款失败" + "(" + iRet + ")";
		// The groups mean: not within the valid period, invalid card, swipe again, insufficient
		// balance, swipe the faulty card again, contact the transit-card service, failed so swipe
		// once more, and card cannot be used.
		switch (iRet)
		{
			case -214:
			case -213:
			case -212:
			case -211:
			case -55:
				ret = "不在有效期" + "(" + iRet + ")";			break;
			case -105:
			case -94:
			case -84:
			case -72:
			case -71:
			case -34:
			case -30:
			case -22:
				ret = "无效卡" + "(" + iRet + ")";			break;
			case -98:
			case -96:
			case -85:
			case -80:
			case -45:
			case -33:
			case -31:
			case -7:
			case -5:
			case -3:
				ret = "请重新刷卡" + "(" + iRet + ")";		break;
			case -70:
			case -50:
				ret = "余额不足" + "(" + iRet + ")";			break;
			case -66:
				ret = "请重刷故障卡" + "(" + iRet + ")";		break;
			case -65:
			case -63:
				ret = "扣款失败，联系公共交通卡客服" + "(" + iRet + ")";		break;
			case -62:
				ret = "扣款失败，再刷一次" + "(" + iRet + ")";		break;
			case -61:
				ret = "扣款失败，再刷一次" + "(" + iRet + ")";		break;
			case -23:
				ret = "公交卡不能使用" + "(" + iRet + ")";		break;
		 }
		return ret;
	}
	/**
	 * 消费确认方法：
	 * 
	 * @param time
	 *            终端解析后的交易日期时间
	 * @param dealnum
	 *            脱机交易序号
	 * @param cardnum
	 * @return
	 */
	public String cardConsumeConfirm(String time, String dealnum, String cardnum) {
		Log.i(TAG, "dealnum=" + dealnum);
		Log.i(TAG, "cardnum=" + cardnum);
		Log.i(TAG, "time=" + time);
		
		Log.i(TAG, "new dealnum=" + dealnum);
		byte[] ctime = StringUtility.hexString2Bytes(time);
		// The logging loops below read two chars of dealnumChars and eight of cardnumChars, so
		// shorter inputs throw before the native call is made.
		char[] dealnumChars = StringUtility.hexString2Chars(dealnum);
		char[] cardnumChars = StringUtility.hexString2Chars(cardnum);

		for (int i=0; i<ctime.length; i++) {
    		 Log.i(TAG, "ctime["+i +"]="+ctime[i]);
        }
		
		for (int i=0; i<2; i++) {
    		 Log.i(TAG, "dealnum2["+i +"]="+(int) dealnumChars[i]);
        }
		
		for (int i=0; i<8; i++) {
    		 Log.i(TAG, "cardnum2["+i +"]="+(int) cardnumChars[i]);
        }
		byte[] data = null;
		String result = "";
		if (DEBUG)  Log.i(TAG, "cardConsumeConfirm");
		data =  getDeviceAPI().CardConsumeConfirm(ctime, dealnumChars, cardnumChars);
		// On success, data[1] gives the payload length and the payload starts at index 2; since
		// data[1] is a signed byte, the length must stay within 0..127.
		if (data[0] == 0) {
			byte[] container = new byte[data[1]];
			for (int i = 0; i < data[1]; i++)
				container[i] = data[i + 2];
			result = StringUtility.bytes2HexString(container);
		} else
			result = getMessage(data[0]);
		return result;
	}

	/**
	 * Reads the first four hex characters as a 16-bit number, adds one and returns it as four hex
	 * characters: "00FF" becomes "0100", and "FFFF" wraps to "0000".
	 */
	private String getNewData(String data) {

		int value = Integer.parseInt(data.substring(0, 2), 16) * 256
				+ Integer.parseInt(data.substring(2, 4), 16) + 1;
		byte[] temp = new byte[2];
		temp[0] = (byte) ((value & 0xff00) >> 8);
		temp[1] = (byte) (value & 0xff);
		return bytesToHexString(temp, temp.length);

	}

	
	   /**
	    * Converts the first len bytes; if len goes past the array, the exception is caught and the
	    * hex built so far is returned.
	    */
	   public static String bytesToHexString(byte[] src, int len){   
	        String result = "";
	        for (int i = 0; i < len; i++)
	        {
	            String hex = null;
	            try
	            {
	                hex = byte2HexString(src[i]);
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	                break;
	            }
	            result += hex;
	        }
	        return result;   
	    } 
	   
	   public static String byte2HexString(byte b)
       {
               String result = "";
	        int v = -1;
	        // Masking with 0xFF stops sign extension, so -1 becomes "FF" and 10 becomes "0A".
	        v = (b & 0xFF);
	        try
	        {
	            String hv = Integer.toHexString(v);
	            if (hv.length() == 1){
	                hv = "0" + hv;
	            }
	            result += hv.toUpperCase();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        return result;
       }

	   /**
	    * Holds the daily log files named yyyyMMdd.txt that writeLog appends to and deleteFile
	    * prunes.
	    */
	   String log_path = "/storage/sdcard0/byllog/";
	   /**
	    * Stays empty until writeLog runs, and is then passed by Consume to the native consume
	    * call.
	    */
	   String logfilePath="";
	   /**
	    * Each log writer and deleteFile return at once while this is false; setLog does not change
	    * it.
	    */
	   private boolean isLog = false;
	   
	/**
	 * 日志开关（当前不生效）
	 */
	public void setLog(boolean isLog) {
	}

	/**
	 * 用于log交易byte[]数据
	 */
	private void writeLog2() {
		    if (isLog==false) return;

	        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());     
	        // Appends one timestamped separator line to api_log.txt in the external storage root.
	        String path = Environment.getExternalStorageDirectory() + File.separator + "api_log.txt";
	        File   logfile = new File(path);
	    	 if (!logfile.exists()) {
	    	        try
	    	        {
	    	        	logfile.createNewFile();
	    	        	// Failures to create the file or change its permissions are ignored; the
	    	        	// append below then reports any error.
	    	        	Runtime.getRuntime().exec("chmod 0666 "+logfile);//给文件赋予RW权限
	    	        }
	     	   
	    	        catch (Exception e)
	    	        {	
	    	        }
	    	 } 
	    	 
	        FileOutputStream outputStream = null;
	        try {       
		        outputStream = new FileOutputStream(logfile, true);
		        String str = "\r\n\r\n" + "==========" + time + "========>";
		        outputStream.write(str.getBytes());        
            	 Log.i(TAG, "写入日志ok");
	        } catch (Exception e) {
	        	 Log.i(TAG, "写入日志异常");
	            e.printStackTrace();
	        } finally {
	            if (outputStream != null) {
	                try {
	                    outputStream.close();
	                } catch (Exception e) {
	                }
	            }
	        }
	}
	
	/**
	 * 用于log交易时间信息
	 */
	private void writeLog(String data) {
		
		if (isLog==false) return;
		Log.i(TAG, "writeLog data="+data);
	   	//保存到byllog目录
		File dir = new File(log_path);
	    if (!dir.exists()) {
	    	   dir.mkdirs();
	        }
	    //保存到byllog目录下的时间文件（每天一个log文件）
        String logfileName = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Recomputed on every call, so the path moves to a new file when the date changes.
        logfilePath =  log_path + logfileName+".txt";
        File   logfile = new File(logfilePath);
    	if (!logfile.exists()) {
 	        try
 	        {
 	        	logfile.createNewFile();
 	        	Runtime.getRuntime().exec("chmod 0666 "+logfile);//给文件赋予RW权限
 	        }
     	   
 	        catch (Exception e)
 	        {			
 	        }
    	}
        FileOutputStream outputStream = null;
        try 
        {             
        	// An empty string opens no stream; the old-file pruning still runs after it.
        	if (!data.isEmpty())
        	{	
		        outputStream = new FileOutputStream(logfile, true);
		        outputStream.write(data.getBytes());
            	 Log.i(TAG, "写入日志ok");
        	}
        } 
        catch (Exception e) 
        {   	
        	 Log.i(TAG, "写入日志异常");
            e.printStackTrace();
        } 
        finally 
        {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
        	}
        }
        //过期的清空
       deleteFile();
	}
	
	/**
	 * Keeps the newest seven files in log_path once there are more than seven.
	 */
	private void deleteFile(){
		if (isLog==false) return;//不写log日志的话，就不清除

	    	File dir = new File(log_path); 
	    	try{ 
		    	 if (dir.exists()) {
				      File[] files = dir.listFiles();
			          if (files.length > 7)
			          {
				    	  		//把名称（日期）转成整数，方便后面排序删除
						      Map<Integer,File> all = new HashMap<Integer, File>();
						      for (int j = 0; j < files.length; j++) {
						    	  String filename = files[j].getName();
						    	  // A file name without a dot or without a numeric part throws
						    	  // here, and the outer catch then skips all deletion for this
						    	  // call.
						    	  int filenamei = Integer.parseInt((filename.substring(0, filename.indexOf("."))));						    	  
						    	  all.put(filenamei, files[j]);
						      }
						      List<Map.Entry<Integer,File>> mappingList = new ArrayList<Map.Entry<Integer,File>>(all.entrySet());
				        	  // 通过比较器实现比较排序
				        	  Collections.sort(mappingList, new Comparator<Map.Entry<Integer,File>>() {
					        	    public int compare(Map.Entry<Integer,File> mapping1, Map.Entry<Integer,File> mapping2) {
					        	        // Sorts by File path rather than by the integer key; with
					        	        // same-length yyyyMMdd names, path order is date order,
					        	        // oldest first.
					        	        return mapping1.getValue().compareTo(mapping2.getValue());
					        	    }
					        	});
				        	  //删除排在前面的旧文件，只保留最新的7个
				        	  int fileCount = files.length - 7;
					        	// The count to delete is the surplus over seven: with nine files,
					        	// two are deleted, then fileCount reaches zero and the loop stops.
					        	for (Map.Entry<Integer, File> mapping:mappingList){  
					        		mapping.getValue().delete();
					        		fileCount--;
					        		if (fileCount <= 0) break;
					        	} 			    	  			    	     
			          }
		    	 } 
		    }
	    	catch (Exception e)
    	    {
	    		if (DEBUG)  Log.e(TAG, "deleteFile   Exceptione");
    	    }
	}
}
