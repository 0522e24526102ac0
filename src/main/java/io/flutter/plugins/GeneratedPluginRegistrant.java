package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers every plugin of the app with an engine: FlutterPlugins through the engine's plugins,
 * Registrar-only plugins through a ShimPluginRegistry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        flutterEngine.getPlugins().add(yz.yz_loading.YzLoadingPlugin.getInstance());
        com.valderex.valderex_qrcode.ValderexQrcodePlugin.registerWith(shimPluginRegistry.registrarFor("com.valderex.valderex_qrcode.ValderexQrcodePlugin"));
    }
}
