// Stand-in for the handheld's device SDK (not served anywhere): its HF (ISO14443A) card reader,
// over DeviceAPI (the simulated device).
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class RFIDWithISO14443A extends Device {
    private static RFIDWithISO14443A single = null;
    private final DeviceConfiguration config;

    private RFIDWithISO14443A() throws ConfigurationException {
        config = DeviceConfiguration.builderRFIDConfiguration();
    }

    public static synchronized RFIDWithISO14443A getInstance_2() throws ConfigurationException {
        if (single == null) {
            single = new RFIDWithISO14443A();
        }
        return single;
    }

    public synchronized boolean init() {
        boolean ok = getDeviceAPI().ISO14443A_init(config.getDeviceName(), config.getUart(), config.getBaudrate()) == 0;
        setPowerOn(ok);
        return ok;
    }

    public synchronized boolean free() {
        setPowerOn(false);
        return getDeviceAPI().ISO14443A_free(config.getDeviceName()) == 0;
    }
}
