/*
 * Wraps a BLE initialization object, with its scanner and per-MAC connectors, behind a lazily
 * created singleton, and turns scans, connects, writes and notification setup into RxJava
 * observables or listener callbacks. A scan either emits devices through an observable or hands a
 * JSON array string to the search listener. connectDevice chains connect into registerNotify, so
 * characteristic changes reach the message listener as strings on the main thread. Each connector
 * holds one data listener at a time, so connect, write, writeData and registerNotify replace it in
 * turn with wrappers that forward to the one before. The stored MAC address is shared by
 * hasConnected, disconnect(), writeData and write16Data, and is set by connectDevice or
 * setAddress.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.valderex.valderex_flutter_weighter.bluetoochlibble.bean.BLEDevice;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.callback.BaseResultCallback;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.exception.BluetoothNotOpenException;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.exception.BluetoothSearchConflictException;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.exception.BluetoothWriteExceptionWithMac;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.inter.IBluetoochMessage;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.inter.IBluetoochSearchDevices;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.inter.IBluetoochState;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.originV2.BluetoothLeConnector;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.originV2.BluetoothLeInitialization;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.originV2.BluetoothLeSearcher;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.util.BytesHexStrTranslate;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.util.HandlerUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoochHelperBle implements BluetoothClient {
    private static final String TAG = "haover";
    /**
     * Static and replaced on every getIns call, even when the instance already exists.
     * writeData(mac, ...) uses it to look up the initialization singleton instead of going through
     * mClient.
     */
    private static Context mContext;
    private BluetoothLeInitialization mClient;
    /**
     * An empty string means no device has been chosen. hasConnected, disconnect() and
     * writeData(String) check for this, but writeData(byte[]) and write16Data pass the value
     * through unchecked.
     */
    private String mMacAddress = "";

    //设备的服务和特征UUID
    private static final UUID UUID_SERVICE_CHANNEL = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    /**
     * The fixed service and characteristic pair that connectDevice registers notifications on and
     * that the writeData and write16Data shortcuts write to.
     */
    private static final UUID UUID_CHARACTERISTIC_CHANNEL = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    /**
     * Public and mutable. getIns creates it, and onDestroy sets it back to null so the next getIns
     * builds a new helper.
     */
    public static BluetoochHelperBle mInstance;
    public static String MODE_GET_DATA = "(80000000000010)";
    public static String MODE_TIME_DATA = "(81000000000010)";

    public static String ZERO_DATA = "(1zero000000010)";

    /**
     * Receives each notification payload, decoded to a String, on the main thread. It may be null,
     * and every call site checks for that.
     */
    private IBluetoochMessage mIBluetoochMessage;
    /**
     * Receives the JSON array string built by searchDevices when its scan completes. If it is
     * null, the result is dropped.
     */
    private IBluetoochSearchDevices mIBluetoochSearchDevices;

    /**
     * Receives state codes on the main thread: 2 when a connection is made, 0 on disconnect,
     * connect error or a synchronous failure in connectDevice.
     */
    private IBluetoochState mIBluetoochState;

    // The listener the last write put on its connector and the one it wraps: the next write wraps
    // that one again, so the write listeners do not pile up.
    private BluetoothLeConnector.OnDataAvailableListener mWriteListener;
    private BluetoothLeConnector.OnDataAvailableListener mWrappedListener;

    /**
     * Its lifetime matches the helper: started in the constructor and quit in onDestroy.
     */
    private HandlerThread mThread;

    public BluetoochHelperBle(BluetoothLeInitialization mClient) {
        this.mClient = mClient;
        mThread = new HandlerThread("bluetooth worker");
        mThread.start();
    }

    /**
     * Double-checked creation locked on BluetoothLeInitialization.class. The initialization object
     * is built only from the context of the first call, while mContext is overwritten on every
     * call.
     */
    public static BluetoochHelperBle getIns(Context context) {
        mContext = context;
        if (mInstance == null) {
            synchronized (BluetoothLeInitialization.class) {
                if (mInstance == null) {
                    mInstance = new BluetoochHelperBle(BluetoothLeInitialization.getInstance(context));
                }
            }
        }
        return mInstance;
    }

    /**
     * Order matters: cleanAll runs first so connectors are cleaned while the initialization object
     * still exists. Then the thread is quit, the initialization singleton is deleted, and the
     * instance is cleared so getIns starts over.
     */
    public void onDestroy() {

        if (mInstance != null) {
            mInstance.cleanAll();
        }
        mThread.quit();
        BluetoothLeInitialization.delete();
        mInstance = null;
    }

    public void setIBluetoochMessage(IBluetoochMessage mIBluetoochMessage) {
        this.mIBluetoochMessage = mIBluetoochMessage;
    }

    public void setIBluetoochSearchDevices(IBluetoochSearchDevices mIBluetoochSearchDevices) {
        this.mIBluetoochSearchDevices = mIBluetoochSearchDevices;
    }

    public void setIBluetoochState(IBluetoochState mIBluetoochState) {
        this.mIBluetoochState = mIBluetoochState;
    }

    //返回流的方式
    @Override
    public Observable<BLEDevice> search(final int millis, final boolean cancel) {
        // Emits nothing until the scan ends, then emits each distinct device once and completes. The
        // device set is created per scan callback, so results never carry over between subscriptions.
        return Observable.create(new ObservableOnSubscribe<BLEDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BLEDevice> e) throws Exception {

                final BluetoothLeSearcher bluetoothSearcher = mClient.getBluetoothSearcher();
                if (bluetoothSearcher.isScanning() && !cancel) {
                    e.onError(new BluetoothSearchConflictException("is searching now"));
                    return;
                }

                // Reached only when cancel is true, because the conflicting case returned above.
                // Stopping first lets scanLeDevice start a fresh scan.
                if (bluetoothSearcher.isScanning()) {
                    stopSearch();
                }

                mClient.getBluetoothSearcher().scanLeDevice(millis, new BluetoothLeSearcher.OnScanCallback() {
                    private Set<BLEDevice> devices = new HashSet<>();

                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        BLEDevice bleDevice = new BLEDevice();
                        bleDevice.setDeviceName(device.getName());
                        bleDevice.setMac(device.getAddress());
                        bleDevice.setRssi(rssi);

                        Log.i("haover", "====== name=" + device.getName() + " getAddress=" + device.getAddress() + " len=" + devices.size());
                        // Duplicates are judged by BLEDevice's equals and hashCode. When a repeat
                        // sighting counts as equal, the device keeps the name and RSSI from its
                        // first sighting.
                        if (devices.contains(bleDevice)) {
                            return;
                        }
                        devices.add(bleDevice);
                    }

                    @Override
                    public void onComplete() {
                        // Devices are delivered in HashSet iteration order, not in the order they
                        // were seen.
                        for (BLEDevice device : devices) {
                            e.onNext(device);
                        }
                        e.onComplete();
                    }

                    @Override
                    public void onError(String message) {
                        // Any scanner error is surfaced as BluetoothNotOpenException carrying the
                        // scanner's message.
                        e.onError(new BluetoothNotOpenException(message));
                    }
                });
            }
        });
    }

    @Override
    public void searchDevices(final int millis, boolean cancel, final Set<BLEDevice> devices) {
        if (devices == null) {
            return;
        }
        // The set is cleared before the conflict check, so a call that is refused because a scan
        // is running still empties the caller's set.
        devices.clear();
        final BluetoothLeSearcher bluetoothSearcher = mClient.getBluetoothSearcher();
        if (bluetoothSearcher.isScanning() && !cancel) {
            return;
        }

        if (bluetoothSearcher.isScanning()) {
            stopSearch();
        }

        mClient.getBluetoothSearcher().scanLeDevice(millis, new BluetoothLeSearcher.OnScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                BLEDevice bleDevice = new BLEDevice();
                bleDevice.setDeviceName(device.getName());
                bleDevice.setMac(device.getAddress());
                bleDevice.setRssi(rssi);
                if (devices.contains(bleDevice)) {
                    return;
                }
                devices.add(bleDevice);
            }

            @Override
            public void onComplete() {
                JSONArray listData = new JSONArray();
                // The try wraps the whole loop, so an exception from put stops adding later
                // devices, and the partial array is still sent.
                try {
                    for (BLEDevice device : devices) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", device.getDeviceName());
                        obj.put("mac", device.getMac());
                        obj.put("rssi", device.getRssi());
                        listData.put(obj);
                    }
                } catch (Exception e) {
                }

                if (mIBluetoochSearchDevices != null) {
                    Log.i("android", ">>>>>>>>> android listData=" + listData.toString());
                    mIBluetoochSearchDevices.callbackState(listData.toString());
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void stopSearch() {
        mClient.getBluetoothSearcher().stopScanLeDevice();
    }

    @Override
    public Observable<String> connect(final String mac) {

        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                final BluetoothLeConnector bluetoothLeConnector = mClient.getBluetoothLeConnector(mac);

                // 重新设置监听事件
                bluetoothLeConnector.setOnDataAvailableListener(new BluetoothLeConnector.OnDataAvailableListener() {
                    @Override
                    public void onCharacteristicRead(byte[] data, int status) {
                        Log.i("haover", "valus=" + data);
                    }

                    @Override
                    public void onCharacteristicChange(UUID uuid, byte[] data) {
                        Log.i("haover", "onCharacteristicChange");
                    }

                    @Override
                    public void onCharacteristicWrite(UUID uuid, int status) {
                        Log.i("haover", "onCharacteristicWrite");
                    }

                    @Override
                    public void onDescriptorWrite(UUID uuid, int status) {
                        Log.i("haover", "onDescriptorWrite");
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("haover", "msg");
                    }
                });

                // 连接。调用这个语句后，才会连接该设备
                bluetoothLeConnector.connect(new BluetoothLeConnector.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        Log.i("haover", "onConnect");
                        // Posted to the main thread because the connector calls back on its own
                        // thread and the state listener is called on the main thread everywhere in
                        // this class.
                        HandlerUtil.postMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIBluetoochState != null) {
                                    mIBluetoochState.callbackState(2, "连接成功");
                                }
                            }
                        });
                    }

                    @Override
                    public void onDisconnect() {
                        Log.i("haover", "onDisconnect");
                        HandlerUtil.postMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIBluetoochState != null) {
                                    mIBluetoochState.callbackState(0, "连接失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void onServiceDiscover() {
                        Log.i("haover", "onServiceDiscover");
                        // Emitting here, after discovery, is what sends flatMap in connectDevice
                        // on to registerNotify.
                        e.onNext(mac);
                        e.onComplete();
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("haover", "onError");
                        // A connect error completes the stream without emitting, so flatMap never
                        // registers notifications. The failure shows up only as state code 0.
                        e.onComplete();
                        HandlerUtil.postMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIBluetoochState != null) {
                                    mIBluetoochState.callbackState(0, "连接失败");
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    //连接设备 自己封装一个连接方法，方便自己使用
    public void connectDevice(String mac) {
        try {
            mMacAddress = mac;
            if (hasConnected()) {
                Log.i("haover", "已经连接了，现在断开");
                disconnect(mac);
            }

            connect(mac)
                    //注册通知
                    .flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(String s) throws Exception {
                            return registerNotify(mMacAddress, UUID_SERVICE_CHANNEL, UUID_CHARACTERISTIC_CHANNEL,
                                    new BaseResultCallback<byte[]>() {
                                        @Override
                                        public void onSuccess(final byte[] data) {
                                            HandlerUtil.postMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mIBluetoochMessage != null) {
                                                        mIBluetoochMessage.callbackState(new String(data));
                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFail(String message) {
                                            Log.d(TAG, "oop! setting register is failed!");
                                        }
                                    });
                        }
                    })
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.d(TAG, "connect test onSubscribe: ");
                        }

                        @Override
                        public void onNext(String s) {
                            Log.d(TAG, "connect test onNext: ");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "connect test onError: ", e);
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "connect test onComplete: ");
                        }
                    });
        } catch (Exception e) {
            HandlerUtil.postMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIBluetoochState != null) {
                        mIBluetoochState.callbackState(0, "连接失败");
                    }
                }
            });
        }

    }

    /**
     * 设置地址
     */
    public void setAddress(String address) {
        // Lets the address-based helpers (hasConnected, disconnect(), writeData, write16Data)
        // target a device without calling connectDevice.
        mMacAddress = address;
    }

    /**
     * 获取地址
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * 开启蓝牙
     */
    public void enabled() {
        // getDefaultAdapter returns null on hardware without Bluetooth. In that case the call does
        // nothing; otherwise it asks the adapter to turn on.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * 蓝牙是否打开
     */
    public boolean isBluetoothOpened() {
        return getBluetoothState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * 获取蓝牙状态
     */
    public int getBluetoothState() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            return adapter.getState();
        }

        // With no adapter the result is 0, which is not STATE_ON, so isBluetoothOpened reports
        // false.
        return 0;
    }

    /**
     * 判断设备是否已经连接
     */
    public boolean hasConnected() {
        // With no stored address the method returns false without asking any connector.
        if (TextUtils.isEmpty(mMacAddress)) {
            return false;
        }
        return mClient.getBluetoothLeConnector(mMacAddress).getConnectStatus() == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 读特征值
     */
    public void readCharacteristic(String mac, UUID service, UUID character) {
        // Nothing is returned here. The value arrives later through onCharacteristicRead of
        // whatever data listener the connector holds at that moment.
        final BluetoothLeConnector bluetoothLeConnector = mClient.getBluetoothLeConnector(mac);
        bluetoothLeConnector.readCharacteristic(service, character);
    }

    /**
     * 关闭蓝牙连接
     */
    public void disconnect() {
        // Does nothing when no address is stored. Otherwise it disconnects but keeps mMacAddress.
        if (!TextUtils.isEmpty(mMacAddress)) {
            disconnect(mMacAddress);
        }
    }

    /**
     * 关闭蓝牙连接
     */
    public void disconnect(String mac) {
        mClient.getBluetoothLeConnector(mac).disconnect();
    }

    /**
     * 写特征值
     */
    @Override
    public Observable<String> write(final String mac, final UUID service, final UUID character, final byte[] value) {
        // Completes with the MAC on the first write callback, whatever its status. The wrapper
        // stays installed afterwards and forwards the other callbacks to the listener it replaced,
        // or to the one that listener wraps when the last write installed it.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                final BluetoothLeConnector bluetoothLeConnector = mClient.getBluetoothLeConnector(mac);
                final BluetoothLeConnector.OnDataAvailableListener current = bluetoothLeConnector.getOnDataAvailableListener();
                // Example: after connect installs L0, the first write finds L0, which is not
                // mWriteListener, and wraps L0 as W1. The second write finds W1, which equals
                // mWriteListener, so it wraps L0 again instead of W1. If registerNotify has
                // installed R over W1, R is wrapped.
                final BluetoothLeConnector.OnDataAvailableListener onConnectListener = current == mWriteListener ? mWrappedListener : current;
                bluetoothLeConnector.setOnDataAvailableListener(new BluetoothLeConnector.OnDataAvailableListener() {

                                                                    @Override
                                                                    public void onCharacteristicRead(byte[] data, int status) {
                                                                        onConnectListener.onCharacteristicRead(data, status);
                                                                    }

                                                                    @Override
                                                                    public void onCharacteristicChange(UUID uuid, byte[] data) {
                                                                        onConnectListener.onCharacteristicChange(uuid, data);
                                                                    }

                                                                    @Override
                                                                    public void onCharacteristicWrite(UUID uuid, int status) {
                                                                        // Completes on the first write callback whatever its
                                                                        // status, so a failed GATT write still emits the
                                                                        // MAC.
                                                                        e.onNext(mac);
                                                                        e.onComplete();
                                                                    }

                                                                    @Override
                                                                    public void onDescriptorWrite(UUID uuid, int status) {
                                                                        onConnectListener.onDescriptorWrite(uuid, status);
                                                                    }

                                                                    @Override
                                                                    public void onError(String message) {
                                                                        // A connector error ends this write's observable
                                                                        // with a plain Exception carrying the message.
                                                                        e.onError(new Exception(message));
                                                                    }
                                                                }
                );
                // Recorded after installation so the next write or writeData can recognise this
                // wrapper. writeData(String) shares these two fields, so each kind of write also
                // unwraps the other's wrapper.
                mWriteListener = bluetoothLeConnector.getOnDataAvailableListener();
                mWrappedListener = onConnectListener;
                // The write starts only after the wrapper is in place, so its callback cannot
                // reach the previous listener instead.
                bluetoothLeConnector.writeCharacteristic(service, character, value);
            }
        });
    }

    @Override
    public Observable<String> unRegisterNotify(String mac, UUID service, UUID character) {
        return null;
    }

    public void writeData(byte[] data) {
        // Subscribes with no observer, so the result is ignored. The stored address is used even
        // when it is empty.
        write(mMacAddress, UUID_SERVICE_CHANNEL, UUID_CHARACTERISTIC_CHANNEL, data).subscribe();
    }

    public void write16Data(String data) {
        // The string is turned into bytes by BytesHexStrTranslate.toBytes, then written like
        // writeData(byte[]).
        byte[] bytes = BytesHexStrTranslate.toBytes(data);
        write(mMacAddress, UUID_SERVICE_CHANNEL, UUID_CHARACTERISTIC_CHANNEL, bytes).subscribe();
    }

    public void writeData(String data) {
        // Unlike the byte overloads, this one returns silently when no device address is stored.
        if (TextUtils.isEmpty(mMacAddress)) {
            return;
        }
        writeData(mMacAddress, UUID_SERVICE_CHANNEL, UUID_CHARACTERISTIC_CHANNEL, data);
    }

    /**
     * Fire-and-forget string write. Write results are only logged, and the wrapper forwards read,
     * change and descriptor events to the previous listener, or to the one it wraps when the last
     * write installed it.
     */
    public void writeData(String mac, UUID service, UUID character, String data) {

        // The connector comes from BluetoothLeInitialization.getInstance with the last context
        // given to getIns, not from mClient.
        final BluetoothLeConnector bluetoothLeConnector = BluetoothLeInitialization.getInstance(mContext).getBluetoothLeConnector(mac);
        final BluetoothLeConnector.OnDataAvailableListener current = bluetoothLeConnector.getOnDataAvailableListener();
        // Uses the same unwrapping rule as write, so mixing write and writeData calls still leaves
        // a single write wrapper over the base listener.
        final BluetoothLeConnector.OnDataAvailableListener onConnectListener = current == mWriteListener ? mWrappedListener : current;
        bluetoothLeConnector.setOnDataAvailableListener(new BluetoothLeConnector.OnDataAvailableListener() {

                                                            @Override
                                                            public void onCharacteristicRead(byte[] data, int status) {
                                                                //接受的数据
                                                                onConnectListener.onCharacteristicRead(data, status);
                                                                Log.i("haover", "writeData  onCharacteristicRead");
                                                            }

                                                            @Override
                                                            public void onCharacteristicChange(UUID uuid, byte[] data) {
                                                                onConnectListener.onCharacteristicChange(uuid, data);
                                                            }

                                                            @Override
                                                            public void onCharacteristicWrite(UUID uuid, int status) {
                                                                Log.i("haover", "writeData onCharacteristicWrite");
                                                            }

                                                            @Override
                                                            public void onDescriptorWrite(UUID uuid, int status) {
                                                                onConnectListener.onDescriptorWrite(uuid, status);

                                                                Log.i("haover", "writeData onDescriptorWrite");
                                                            }

                                                            @Override
                                                            public void onError(String message) {
                                                                Log.i("haover", "writeData  onError");
                                                            }
                                                        }
        );
        mWriteListener = bluetoothLeConnector.getOnDataAvailableListener();
        mWrappedListener = onConnectListener;
        // Calls the connector's String overload of writeCharacteristic; that overload decides how
        // the text becomes bytes.
        bluetoothLeConnector.writeCharacteristic(service, character, data);
    }

    @Override
    public Observable<String> registerNotify(final String mac, final UUID service, final UUID character,
                                             final BaseResultCallback<byte[]> callback) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                final BluetoothLeConnector bluetoothLeConnector = mClient.getBluetoothLeConnector(mac);

                final BluetoothLeConnector.OnDataAvailableListener onConnectListener = bluetoothLeConnector.getOnDataAvailableListener();

                bluetoothLeConnector.setOnDataAvailableListener(new BluetoothLeConnector.OnDataAvailableListener() {

                    @Override
                    public void onCharacteristicRead(byte[] data, int status) {
                        onConnectListener.onCharacteristicRead(data, status);
                    }

                    @Override
                    public void onCharacteristicChange(UUID characterId, byte[] data) {
                        // Called on the connector's callback thread. connectDevice's callback
                        // moves to the main thread itself.
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onCharacteristicWrite(UUID uuid, int status) {
                        onConnectListener.onCharacteristicWrite(uuid, status);
                    }

                    @Override
                    public void onDescriptorWrite(UUID uuid, int status) {
                        // The descriptor-write result is taken as the outcome of enabling
                        // notification. For example, status 0 (GATT_SUCCESS) emits the MAC, and
                        // any other status becomes an error naming the MAC and the status.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Log.d(TAG, "registerNotify pass");
                            e.onNext(mac);
                            e.onComplete();
                        } else {
                            String errorMsg = "write exception mac " + mac + " with " + status;
                            Log.e(TAG, errorMsg);
                            e.onError(new BluetoothWriteExceptionWithMac(errorMsg, mac));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        e.onError(new Exception(message));
                    }
                }
                );

                //开启特征值通知
                bluetoothLeConnector.setCharacteristicNotification(service, character, true);
            }
        });
    }

    @Override
    public void clean(String mac) {
        // Passes the MAC to the initialization object's cleanConnector.
        mClient.cleanConnector(mac);
    }

    @Override
    public void cleanAll() {
        mClient.cleanAllConnector();
    }

    @Override
    public void openBluetooth() {
        // Delegates to the initialization object's initialize.
        mClient.initialize();
    }

    @Override
    public void closeBluetooth() {
    }
}
