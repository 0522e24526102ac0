/*
 * Holds a callback event for Flutter: a type code (login or share constants) and a message.
 */
package com.example.valderex_flutter_ddlogin.bean;

public class DDCallBackFlutterBean {
     public static int TYPE_LOGIN=1;//登录
     public static int TYPE_SHARE=2;//分享

     public int type=0;
     public String message="";
}
