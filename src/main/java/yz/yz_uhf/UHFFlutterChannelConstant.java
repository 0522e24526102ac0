/*
 * Holds names shared with the Flutter side: two method channel names, the method names sent over
 * them and two event channel names. A value changed here must also change on the Flutter side, or
 * calls end in notImplemented and streams get no data.
 */
package yz.yz_uhf;

public class UHFFlutterChannelConstant {

    /**
     * YzUhfPlugin listens on this channel. The callback channel below carries calls from native
     * code to Flutter, such as the init result.
     */
    public static final String METHOD_CHANNEL_RFID_FLUTTER_ACTION = "com.yz.uhf/rfid_flutter";
    //flutter回调原生通道
    public static final String METHOD_CHANNEL_RFID_NATIVE_CALLBACK_ACTION = "com.yz.uhf/rfid_native_callback";
    //    读取单个标签是否完成监听
    public static final String METHOD_READ_SINGLE_TAG_FINISH = "rfid#read_single_tag_finish";
    //    移除标签
    public static final String METHOD_REMOVE_TAG = "rfid#remove_tag";
    //    清空标签列表
    public static final String METHOD_CLEAR_READED_TAGS = "rfid#clear_readed_tags";
    //RFID初始化
    public static final String METHOD_INIT_RFID = "rfid#init";
    //RFID初始化回调
    public static final String METHOD_INIT_RFID_CALLBACK = "rfid#init_callback";
    //是否支持手持
    public static final String METHOD_IS_HANDHELD = "rfid#is_hand_held";
    //点击读单个标签
    public static final String METHOD_READ_SINGLE_TAG = "rfid#single_tag";
    //进入连续读标签页面
    public static final String METHOD_READ_TAGS = "rfid#tags";
    //释放RFID
    public static final String METHOD_FREE_RFID = "rfid#free_rfid";

    //单个标签模式
    public static final String METHOD_SINGLE_TAG_MODE = "rfid#single_tag_mode";
    //批量标签模式
    public static final String METHOD_TAGS_MODE = "rfid#tags_mode";
    //点击开始读取or停止读取按钮
    public static final String METHOD_CLICK_READ_BTN = "rfid#click_read_btn";
    //接收到标签信息
    public static final String METHOD_RECEIVE_TAGS = "rfid#receive_tags";
    //停止读标签
    public static final String METHOD_STOP_READ_RFID = "rfid#stop_read_rfid";
    //接收到标签信息
    public static final String METHOD_RECEIVE_SINGLE_TAG = "rfid#receive_single_tag";
    //单个标签读取失败
    public static final String METHOD_RECEIVE_NOT_OK_TAG = "rfid#receive_not_ok_tag";
    //停止读标签
    public static final String METHOD_STOP_READ_TAGS = "rfid#stop_read_tags";
    //退出App
    public static final String METHOD_APP_STOP = "rfid#app_stop";


    //单个标签信息数据流
    public static final String EVENT_CHANNEL_RFID_SINGLE_TAG = "com.yz.uhf/single_tag";
    //批量标签信息数据流
    public static final String EVENT_CHANNEL_RFID_TAGS = "com.yz.uhf/tags";


    /**
     * Private and never called, so the class is not instantiated.
     */
    private UHFFlutterChannelConstant() {
    }
}
