// Stand-in for the Getui push SDK (com.igexin.sdk.IUserLoggerInterface), not served on Maven Central:
// the logger PushManager.setDebugLogger takes.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
