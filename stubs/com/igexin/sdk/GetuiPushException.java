// Stand-in for the Getui push SDK (com.igexin.sdk.GetuiPushException), not served on Maven Central.
package com.igexin.sdk;

public class GetuiPushException extends Exception {
    public GetuiPushException(String message) {
        super(message);
    }
}
