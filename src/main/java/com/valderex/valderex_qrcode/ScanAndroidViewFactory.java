/*
 * Builds Flutter platform views backed by YZSacnAndroidHWView: create casts the creation arguments
 * to a map, lets a new YZSacnAndroidHWView build the native view from the registrar and those
 * arguments, and wraps it in a PlatformView whose dispose calls onDestroy and then
 * unRegisterReceiver.
 */
package com.valderex.valderex_qrcode;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * 自定义扫码控件 "com.valderex.view/CustomScanView" 的工厂：每个控件一个 YZSacnAndroidHWView，
 * 控件销毁时关闭相机、注销广播
 */
public class ScanAndroidViewFactory extends PlatformViewFactory {

  private final PluginRegistry.Registrar registrar;

  public ScanAndroidViewFactory(BinaryMessenger messenger, PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  @Override
  @SuppressWarnings("unchecked")
  public PlatformView create(Context context, int viewId, Object args) {
    final YZSacnAndroidHWView scanView = new YZSacnAndroidHWView();
    // args must be a Map or null; anything else fails this cast.
    final View view = scanView.getScanView(registrar, (Map<String, Object>) args);
    return new PlatformView() {
      @Override
      public View getView() {
        return view;
      }

      @Override
      public void dispose() {
        scanView.onDestroy();
        scanView.unRegisterReceiver();
      }
    };
  }
}
