// Stand-in for the Getui push SDK (com.igexin.sdk.GetuiPushException), not served on Maven Central.
// The app catches it beside Exception in one multi-catch, so it is a Throwable outside Exception.
package com.igexin.sdk;

public class GetuiPushException extends Throwable {
    public GetuiPushException(String message) {
        super(message);
    }
}
