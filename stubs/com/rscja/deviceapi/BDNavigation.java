// Stand-in for the handheld's device SDK (not served anywhere): its BeiDou navigation module,
// whose serial port Module.uartSwitch2 opens and closes around a UART switch.
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class BDNavigation extends Device {
    private static BDNavigation single = null;

    public static synchronized BDNavigation getInstance() throws ConfigurationException {
        if (single == null) {
            single = new BDNavigation();
        }
        return single;
    }

    public synchronized void setOpenPort() {
        setPowerOn(true);
    }

    public synchronized void setClosePort() {
        setPowerOn(false);
    }
}
