// Stand-in for the handheld's device SDK (not served anywhere): its PSAM card slot, over
// DeviceAPI (the simulated device).
package com.rscja.deviceapi;

public class PSAM extends Device {
    private static PSAM single = null;

    public static synchronized PSAM getInstance() {
        if (single == null) {
            single = new PSAM();
        }
        return single;
    }

    public synchronized boolean init() {
        boolean ok = getDeviceAPI().PSAM_init() == 0;
        setPowerOn(ok);
        return ok;
    }

    public synchronized boolean free() {
        setPowerOn(false);
        return getDeviceAPI().PSAM_free() == 0;
    }
}
