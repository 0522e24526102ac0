/*
 * Carries a state code and a message as one object, with named codes 1 to 6 and 9 for connection,
 * weighing, message and device-search states.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.bean;

public class CallBackFlutterBean {

    public static int STATE_CONNECTING = 1;
    public static int STATE_CONNECT_OK = 2;
    public static int STATE_WEIGHTING = 3;
    public static int STATE_CONNECT_FAIL = 4;
    public static int STATE_CONNECT_LOST = 5;
    public static int STATE_MESSAGE = 6;
    public static int STATE_SEARCH_DEVICES = 9;

    public int code = 0;
    public String message = "";
}
