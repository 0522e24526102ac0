// Stand-in for the old scan-service backend of the device (its service is not on this machine):
// sends each call to the service as a broadcast of ACTION (see ScanServiceBroadcast).
package com.obmeren.utility;

public class ScannerOldActionUtility extends ScanServiceBroadcast {
    public static final String ACTION = "com.obmeren.scanner.old";

    private static ScannerOldActionUtility single;

    private ScannerOldActionUtility() {
        super(ACTION);
    }

    public static synchronized ScannerOldActionUtility getScannerInerface() {
        if (single == null) {
            single = new ScannerOldActionUtility();
        }
        return single;
    }
}
