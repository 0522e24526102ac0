// Stand-in for the handheld's device SDK (not served anywhere): a device's configuration could
// not be built.
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
