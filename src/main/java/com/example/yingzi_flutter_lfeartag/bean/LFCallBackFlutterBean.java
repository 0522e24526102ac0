package com.example.yingzi_flutter_lfeartag.bean;

/**
 * Holds a state code and its message sent back to Flutter; the codes shared with the weighter
 * plugin's CallBackFlutterBean keep its values.
 */
public class LFCallBackFlutterBean {

  public static int STATE_CONNECT_OK = 2;//连接成功
  public static int STATE_CONNECT_FAIL = 4;//连接失败
  public static int STATE_CONNECT_LOST = 5;//连接断开
  public static int STATE_DEVICE_LIST = 10;//设备列表
  public static int STATE_EARTAG = 11;//耳标数据
  public static int STATE_BACKFAT = 12;//背膘数据
  public static int STATE_DEVICE_STATE = 13;//设备状态
  public static int STATE_BTN_CANCEL = 14;//弹框取消按钮
  public static int STATE_BTN_CONFIRM = 15;//弹框确定按钮

  public int code = 0;
  public String message = "";
}
