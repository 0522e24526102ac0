package yz.yz_uhf;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Holds static channels and the reader, so there is one set per process.
 */
public class YzUhfPlugin {
    public static MethodChannel actionMethodChannel;
    public static MethodChannel nativeCallBackActionMethodChannel;
    public static RFIDReader rfidReader;

    public static void registerWith(PluginRegistry.Registrar registrar) {

        // Each registration replaces the previous static channels.
        actionMethodChannel = new MethodChannel(registrar.messenger(), UHFFlutterChannelConstant.METHOD_CHANNEL_RFID_FLUTTER_ACTION);
        nativeCallBackActionMethodChannel = new MethodChannel(registrar.messenger(), UHFFlutterChannelConstant.METHOD_CHANNEL_RFID_NATIVE_CALLBACK_ACTION);

    }

    /**
     * Creates the shared reader lazily; not synchronised, so concurrent first calls could make two
     * instances.
     */
    private static RFIDReader getRfidReader() {
        if (rfidReader == null) {
            rfidReader = new RFIDReader();
        }
        return rfidReader;
    }
}
