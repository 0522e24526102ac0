/*
 * Drives RFID tag reading as a singleton, with two modes: a continuous loop and a single read.
 * startThread starts a TagThread that either starts inventory and polls the reader's buffer while
 * loopFlag is set, or stops inventory. Each tag read is posted as FLAG_UHFINFO to the handler,
 * whose thread runs addEPCToList. addEPCToList keeps one entry per distinct EPC, and on first
 * sight sends "readTag" to Flutter with the EPC's last 15 characters.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rscja.deviceapi.RFIDWithUHFBluetooth;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class YZReadTagUtil {

    private static YZReadTagUtil yzReadTagUtil = null;
    /**
     * Volatile because TagThread, stopInventory and the key callback in YZDeviceScanUtil all read
     * or write it from different threads.
     */
    public volatile boolean loopFlag = false;
    private boolean isExit = false;
    /**
     * Counts every accepted read, repeats included, and is reset by clearData.
     */
    private long total = 0;
    /**
     * One map for each distinct EPC; checkIsExist returns positions in this list.
     */
    private ArrayList<HashMap<String, String>> tagList = new ArrayList<>();
    private String TAG = "DeviceAPI_UHFReadTag";
    private HashMap<String, String> map;
    /**
     * Values for Message.what; FLAG_SUCCESS and FLAG_FAIL go in arg1.
     */
    final int FLAG_START = 0;//开始
    final int FLAG_STOP = 1;//停止
    final int FLAG_UHFINFO = 3;//标签信息
    final int FLAG_SUCCESS = 10;
    final int FLAG_FAIL = 11;
    RFIDWithUHFBluetooth uhf = RFIDWithUHFBluetooth.getInstance();
    /**
     * Guards startThread so that only one start or stop thread is launched at a time.
     */
    volatile boolean isRuning = false;
    public Context mContext;

    private YZReadTagUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Like the scan singleton, the context from the first call is kept.
     */
    public static YZReadTagUtil getYZReadTagUtil(Context context) {

        if (yzReadTagUtil == null) {
            yzReadTagUtil = new YZReadTagUtil(context);
        }


        return yzReadTagUtil;
    }
    public void onCreated( Bundle savedInstanceState) {

        Log.i(TAG, "UHFReadTagFragment.onActivityCreated");
        init();
    }
    public void onPause() {
        stopInventory();
    }
    public void onDestroyView() {
        isExit = true;

    }
    private void init() {
        isExit = false;

        // Starting with empty state means every tag is reported as new.
        clearData();
    }
    public void onResume() {
        if (uhf.getConnectStatus() == RFIDWithUHFBluetooth.StatusEnum.CONNECTED) {
            getMode(false);
        }
    }
    /**
     * Emptying tagList resets the duplicate check, so tags read earlier will be sent to Flutter
     * again.
     */
    public void clearData() {
        tagList.clear();
        if (map != null) {
            map.clear();
        }
        total = 0;

    }
    private void stopInventory() {
        // loopFlag is cleared before the reader is told to stop, so TagThread's polling loop ends
        // whatever the stop call returns.
        loopFlag = false;
        RFIDWithUHFBluetooth.StatusEnum connectStatus = uhf.getConnectStatus();
        Message msg = handler.obtainMessage(FLAG_STOP);
        // A stop counts as successful when the reader confirms it, or when the reader is already
        // disconnected.
        if (uhf.stopInventoryTag() || connectStatus == RFIDWithUHFBluetooth.StatusEnum.DISCONNECTED) {
            msg.arg1 = FLAG_SUCCESS;

        } else {
            msg.arg1 = FLAG_FAIL;

        }
        handler.sendMessage(msg);

    }
    private void setMode() {



    }
    private void getMode(boolean showMsg) {
        if (uhf.getConnectStatus() == RFIDWithUHFBluetooth.StatusEnum.CONNECTED) {
            int[] epcMode = new int[1];
            int[] tidMode = new int[1];
            int[] userMode = new int[1];
            if (uhf.getEpcTidUserMode(epcMode, tidMode, userMode)) {
                // A toast is shown only when showMsg is set; onResume passes false, so nothing
                // appears there.
                if (showMsg) {
                    Toast.makeText(mContext, "success", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (showMsg) {
                    Toast.makeText(mContext, "fail", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
    /**
     * synchronized together with isRuning keeps concurrent callers from launching two threads. A
     * call made while one is running returns and does nothing.
     */
    public synchronized void startThread( boolean stopFlag) {
        if (isRuning) {
            return;
        }
        isRuning = true;
        TagThread tagThread = new TagThread(  stopFlag);
        tagThread.start();
    }
    private boolean getUHFInfo() {
        // Each tag in the buffer is posted separately, so tags reach addEPCToList in buffer order,
        // one by one.
        ArrayList<UHFTAGInfo> list = uhf.readTagFromBuffer();
        if (list != null) {
            for (int k = 0; k < list.size(); k++) {
                UHFTAGInfo info = list.get(k);

                Message msg = handler.obtainMessage(FLAG_UHFINFO);
                msg.obj = info;
                handler.sendMessage(msg);

            }
            if (list.size() > 0) {
                return true;
            }

        }
        return false;
    }
    // 取去空格后的末尾15位，不足15位返回null
    private static String _toPTSTag(String tag) {
        if (tag != null) {
            int length = tag.trim().length();
            if (length >= 15) {
                return tag.trim().substring(length - 15, length);
            } else {
                return null;
            }
        }
        return null;
    }
    private void addEPCToList(UHFTAGInfo info) {
        // An empty EPC is dropped. inventory posts an info with no EPC when nothing was found, so
        // that case ends here.
        if (!TextUtils.isEmpty(info.getEPC())) {

            Log.i("wenyuan epc", info.getEPC() + "");
            int index = checkIsExist(info.getEPC());
            StringBuilder sb = new StringBuilder();
            sb.append("EPC:").append(info.getEPC());
            if (!TextUtils.isEmpty(info.getTid())) {
                sb.append("\r\n").append("TID:");
                sb.append(info.getTid());
            }
            if (!TextUtils.isEmpty(info.getUser())) {
                sb.append("\r\n").append("USER:");
                sb.append(info.getUser());
            }

            // A new map is built on every read, and for a known EPC it replaces the old entry.
            map = new HashMap<String, String>();
            map.put("tagUii", info.getEPC());
            map.put("tagData", sb.toString());
            map.put("tagCount", String.valueOf(1));
            map.put("tagRssi", info.getRssi());
            // For example, the first read of an EPC is added with tagCount "1" and sent to
            // Flutter. A second read parses "1", stores "2", and sends nothing.
            if (index == -1) {
                tagList.add(map);   //UII号码不重复添加到tagList
                Helper.sendMsgToFlutter("readTag", _toPTSTag(info.getEPC()));
            } else {

                int tagCount = Integer.parseInt(tagList.get(index).get("tagCount"), 10) + 1;
                map.put("tagCount", String.valueOf(tagCount));
                tagList.set(index, map);
            }
            total++;


        }
    }
    /**
     * Linear search. Returns -1 for a null or empty EPC, or when the EPC has not been seen.
     */
    public int checkIsExist(String strEPC) {
        if (strEPC == null || strEPC.isEmpty()) {
            return -1;
        }
        int existFlag = -1;
        for (int i = 0; i < tagList.size(); i++) {
            if (strEPC.equals(tagList.get(i).get("tagUii")))
            {
                existFlag = i;
                break;
            }
        }

        return existFlag;
    }

    public void inventory() {
        // Runs on the handler's thread 100 ms later. Callers such as readSingleTag first call
        // stop, which launches a stop thread, and the delay gives it time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String uii = uhf.inventorySingleTag();
                Log.i("wenyuan ", "uii" + uii);
                UHFTAGInfo info = new UHFTAGInfo();
                // A null result means no tag was found; the info is still posted with no EPC, and
                // addEPCToList ignores it.
                if (uii != null) {
                    String epc = uhf.convertUiiToEPC(uii);
                    info.setEPC(epc);
                    int index = checkIsExist(info.getEPC());
                    if (index != -1) {
                        Log.i("wenyuan ", "重复耳标");
                    }
                } else {
                    Log.i("wenyuan ", "未找到耳标");
                }
                Message msg = handler.obtainMessage(FLAG_UHFINFO);
                msg.obj = info;
                handler.sendMessage(msg);

                // "stop" is always sent after a single read, found or not, so Flutter can end its
                // single-read state.
                Helper.sendMsgToFlutter("stop", "");
            }
        }, 100);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Only FLAG_UHFINFO does anything; start and stop results are received but not acted
            // on.
            switch (msg.what) {

                case FLAG_START:

                    break;
                case FLAG_STOP:


                    break;

                case FLAG_UHFINFO:
                    UHFTAGInfo info = (UHFTAGInfo) msg.obj;

                    addEPCToList(info);


                    break;
                default:
                    break;
            }
        }

    };

    public void readTags() {
        startThread( false);
    }

    /**
     * Nothing happens when the reader is not connected, and loopFlag keeps its value.
     */
    public void stop() {

        if (uhf.getConnectStatus() == RFIDWithUHFBluetooth.StatusEnum.CONNECTED) {
            startThread( true);

        }
    }

    class TagThread extends Thread {
        boolean isStop = false;

        public TagThread( boolean isStop) {
            this.isStop = isStop;
        }

        public void run() {


            // The stop path clears isRuning only after stopInventory returns.
            if (isStop) {
                stopInventory();
                isRuning = false;
            } else {
                Message msg = handler.obtainMessage(FLAG_START);
                // loopFlag is set only when inventory actually starts; on failure the polling loop
                // below never runs.
                if (uhf.startInventoryTag()) {
                    loopFlag = true;
                    msg.arg1 = FLAG_SUCCESS;
                } else {
                    msg.arg1 = FLAG_FAIL;
                }
                handler.sendMessage(msg);
                // isRuning is cleared before polling begins, so that a later stop() can start its
                // own thread and clear loopFlag while this loop is still running.
                isRuning = false;
                // Polls the buffer with no pause until stopInventory clears loopFlag.
                while (loopFlag) {



                    getUHFInfo();

                }
            }

        }
    }
}
