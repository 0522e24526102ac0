/*
 * Registers the app's plugins with one FlutterEngine, in the listed order. Plugins built on the
 * FlutterPlugin interface go into the engine's plugin set. The three registrar-style plugins each
 * get a Registrar from a ShimPluginRegistry that wraps the same engine, keyed by the plugin's
 * fully qualified class name.
 */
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
        // The loading plugin is added through getInstance rather than new, so calls made through
        // getInstance act on the dialog that Dart opened.
        flutterEngine.getPlugins().add(yz.yz_loading.YzLoadingPlugin.getInstance());
        flutterEngine.getPlugins().add(new com.example.valderex_flutter_ddlogin.ValderexFlutterDdloginPlugin());
        flutterEngine.getPlugins().add(new com.example.valderex_flutter_ai_deathpigfacereg.ValderexFlutterAiDeathpigfaceregPlugin());
        com.valderex.valderex_flutter_weighter.ValderexFlutterWeighterPlugin.registerWith(shimPluginRegistry.registrarFor("com.valderex.valderex_flutter_weighter.ValderexFlutterWeighterPlugin"));
        flutterEngine.getPlugins().add(new com.example.yingzi_flutter_lfeartag.ValderexFlutterLfeartagPlugin());
        flutterEngine.getPlugins().add(new com.valderex.valderex_pud_bluetooth_uhf.ValderexPudBluetoothUhfPlugin());
        yz.yz_uhf.YzUhfPlugin.registerWith(shimPluginRegistry.registrarFor("yz.yz_uhf.YzUhfPlugin"));
        com.valderex.valderex_qrcode.ValderexQrcodePlugin.registerWith(shimPluginRegistry.registrarFor("com.valderex.valderex_qrcode.ValderexQrcodePlugin"));
    }
}
