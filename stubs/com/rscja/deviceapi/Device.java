// Stand-in for the handheld's device SDK (not served anywhere): the base of its device classes,
// with their power flag and the driver they talk to.
package com.rscja.deviceapi;

public class Device {
    private boolean powerOn = false;

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
