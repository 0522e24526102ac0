/*
 * Wraps the UHF reader from RFIDWithUHF and sends tag EPC strings to Flutter over two event
 * channels, one for single reads and one for continuous reads. init registers both channels and
 * acquires the hardware. Single reads run on the caller's thread, while continuous reads are
 * queued to one HandlerThread whose loop polls the reader's buffer. The loop and stopReadTags
 * share stopReadTagsCount: each queued read records the count, and any later stop changes it and
 * ends the loop. onDestroy stops reading, ends the worker and frees the hardware, so init must run
 * again before reads return data.
 */
package yz.yz_uhf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class RFIDReader {
    /**
     * Used as Message.what codes by the worker handler in doInThread.
     */
    public static final int ACTION_READ_SINGLE_TAG = 241;//读取单个标签
    public static final int ACTION_READ_TAGS = 242;//读取标签列表

    /**
     * Null until init acquires the reader, and null again after onDestroy; every hardware call
     * here checks it first, so calls before init do nothing or return empty strings.
     */
    private RFIDWithUHF rfidWithUHF;
    private EventChannel.EventSink readSingleTagEventSink;//读标签事件回调，发数据时用
    private EventChannel.EventSink readTagsEventSink;//读标签事件回调，发数据时用
    /**
     * Counts stop requests. Volatile because stopReadTags is called from the caller's thread
     * while the worker thread polls it inside readTags: a read loop runs while the count stays
     * what it was when the read was queued.
     */
    private volatile int stopReadTagsCount;

    /**
     * Created on the first queued continuous read and cleared by releaseThread, so a later read
     * starts a fresh thread and handler.
     */
    private HandlerThread handlerThread;
    private Handler threadHandler;
    private EventChannel readSingleTagEventChannel;
    private EventChannel readTagsEventChannel;

    /**
     * Can be called repeatedly, because channels and hardware are each set up only while still
     * null. Returns false only when getInstance throws; a null instance still yields true.
     */
    public boolean init(BinaryMessenger messenger) {
        if (readSingleTagEventChannel == null) {
            readSingleTagEventChannel = new EventChannel(messenger, UHFFlutterChannelConstant.EVENT_CHANNEL_RFID_SINGLE_TAG);
            readSingleTagEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    // Stored each time Flutter subscribes; onCancel leaves it in place.
                    readSingleTagEventSink = eventSink;
                }

                @Override
                public void onCancel(Object o) {

                }
            });
        }
        if (readTagsEventChannel == null) {
            readTagsEventChannel = new EventChannel(messenger, UHFFlutterChannelConstant.EVENT_CHANNEL_RFID_TAGS);
            readTagsEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    readTagsEventSink = eventSink;
                }

                @Override
                public void onCancel(Object o) {

                }
            });
        }

        Log.v("zxxrfid", "init  rfidWithUHF=" + this.rfidWithUHF);
        if (this.rfidWithUHF == null) {
            try {
                this.rfidWithUHF = RFIDWithUHF.getInstance();
            } catch (Exception e) {
                Log.v("zxxrfid", "init  e=" + e);
                return false;
            }
            if (this.rfidWithUHF != null)
                this.rfidWithUHF.init();
        }
        return true;
    }

    /**
     * Registers the single-tag channel if init has not, then ends any running continuous read
     * through stopReadTags.
     */
    public void setSingleTagMode(BinaryMessenger messenger) {
        if (readSingleTagEventChannel == null) {
            readSingleTagEventChannel = new EventChannel(messenger, UHFFlutterChannelConstant.EVENT_CHANNEL_RFID_SINGLE_TAG);
            readSingleTagEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    readSingleTagEventSink = eventSink;
                }

                @Override
                public void onCancel(Object o) {

                }
            });
        }
        stopReadTags();
        Log.v("zxxt", "change mode  " + android.os.Process.myPid());

    }

    /**
     * Only registers the continuous-read channel; reading starts with readTagsAction.
     */
    public void setTagsMode(BinaryMessenger messenger) {
        if (readTagsEventChannel == null) {
            readTagsEventChannel = new EventChannel(messenger, UHFFlutterChannelConstant.EVENT_CHANNEL_RFID_TAGS);
            readTagsEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    readTagsEventSink = eventSink;
                }

                @Override
                public void onCancel(Object o) {

                }
            });
        }
    }

    private void setPower(int power) {
        if (rfidWithUHF != null)
            this.rfidWithUHF.setPower(power);
    }

    public void stopReadTags() {
        // Works before init too: the count still moves, so a read queued earlier ends as soon as
        // it reaches the loop check.
        stopReadTagsCount++;
        if (rfidWithUHF != null) {
            rfidWithUHF.stopInventory();
        }
    }

    /**
     * Order matters: stop the loop, quit the looper and wait for the worker, then free the
     * hardware, so no read touches a freed handle.
     */
    public void onDestroy() {
        stopReadTags();
        releaseThread();
        if (rfidWithUHF != null) {
            rfidWithUHF.free();
            rfidWithUHF = null;
        }
    }

    /**
     * 读取单个标签
     */
    public void readSingleTagAction(Context context, BinaryMessenger messenger) {
        Log.v("zxxrfid", "readSingleTagAction  rfidWithUHF=" + rfidWithUHF);
        // The inventory runs on the calling thread, and the EPC or an empty string is sent;
        // nothing is sent before Flutter listens.
        if (readSingleTagEventSink != null) {
            readSingleTagEventSink.success(readSingleTag());
        }
    }

    /**
     * 读取标签列表
     */
    public void readTagsAction(Context context, BinaryMessenger messenger) {
        Log.v("zxxrfid", "readTagsAction  rfidWithUHF=" + rfidWithUHF);
        // Bumping the count first ends any loop already running, and the new message records the
        // bumped value. With the count at 4, the stop makes it 5, the read is queued with 5, and
        // it runs until the next stop makes it 6.
        stopReadTags();
        doInThread(ACTION_READ_TAGS);
    }


    /**
     * Returns an empty string when there is no reader; convertUiiToEPC also gives an empty string
     * for an empty tag read.
     */
    private String readSingleTag() {
        if (rfidWithUHF != null) {
            String UII = rfidWithUHF.inventorySingleTag();
            Log.v("zxxrfid", "readSingleTag UII" + UII);
            return convertUiiToEPC(UII);
        }
        return "";
    }

    /**
     * stops is the count recorded when this read was queued.
     */
    private void readTags(int stops) {
        Log.v("zxxrfid", "readTags  rfidWithUHF=" + rfidWithUHF);
        if (rfidWithUHF != null) {
            // If inventory cannot start, a stop is counted so no stale loop keeps running.
            boolean result = rfidWithUHF.startInventoryTag((byte) 0, (byte) 0);
            if (!result) {
                stopReadTags();
                return;
            }
            Log.i("zxxrfid", "ACTION_READ_TAGS");
            // Busy-polls the buffer with no sleep, keeping the worker thread busy until stopped.
            // A stop issued after the read was queued, even before inventory started, ends it.
            while (stopReadTagsCount == stops && rfidWithUHF != null) {
                String[] res = rfidWithUHF.readTagFromBuffer();
                // A null or short result is skipped and the buffer is polled again.
                if (res == null || res.length < 2) {
                    continue;
                }
                // Element 1 of the buffer entry is taken as the UII and converted to EPC before
                // sending.
                String UII = res[1];
                if (readTagsEventSink != null) {
                    readTagsEventSink.success(convertUiiToEPC(UII));
                }
            }
            // A stop that came before inventory started could not end it, so it ends here.
            if (rfidWithUHF != null) rfidWithUHF.stopInventory();
        }
    }

    /**
     * Creates the worker thread and its handler on first use. Messages run one at a time in order,
     * so a new read waits until the previous loop has seen its stop.
     */
    private void doInThread(int action) {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("uhf_handler_thread");
            handlerThread.start();
        }

        if (threadHandler == null) {
            threadHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg == null) {
                        return;
                    }
                    if (RFIDReader.ACTION_READ_SINGLE_TAG == msg.what) {
                        Log.i("zxxrfid", "ACTION_READ_SINGLE_TAG");
                        if (readSingleTagEventSink != null) {
                            readSingleTagEventSink.success(readSingleTag());
                        }
                    } else if (RFIDReader.ACTION_READ_TAGS == msg.what) {
                        Log.v("zxxt", "doInThread  " + android.os.Process.myPid());
                        // Blocks this worker until the loop ends, so later messages wait behind
                        // it.
                        RFIDReader.this.readTags(msg.arg1);
                    }
                }
            };
        }

        // arg1 carries the stop count as the action is queued.
        threadHandler.obtainMessage(action, stopReadTagsCount, 0).sendToTarget();
    }

    private void releaseThread() {
        if (handlerThread != null) {
            // quit drops messages still pending but cannot cut short a running read; onDestroy has
            // already changed the count, so that loop exits and join returns.
            handlerThread.getLooper().quit();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Cleared together so that doInThread builds a new thread and handler on the next
            // read.
            handlerThread = null;
            threadHandler = null;
        }
    }


    private String convertUiiToEPC(String UII) {
        // Stays empty when there is no reader or the UII is null or empty.
        String tagStr = "";
        if (rfidWithUHF != null && !TextUtils.isEmpty(UII)) {
            tagStr = rfidWithUHF.convertUiiToEPC(UII);
        }
        return tagStr;
    }
}
