// Stand-in for the new scan-service backend of the device (its service is not on this machine):
// sends each call to the service as a broadcast of ACTION (see ScanServiceBroadcast).
package com.obmeren.utility;

public class ScannerNewActionUtility extends ScanServiceBroadcast {
    public static final String ACTION = "com.obmeren.scanner.new";

    private static ScannerNewActionUtility single;

    private ScannerNewActionUtility() {
        super(ACTION);
    }

    public static synchronized ScannerNewActionUtility getScannerInerface() {
        if (single == null) {
            single = new ScannerNewActionUtility();
        }
        return single;
    }
}
