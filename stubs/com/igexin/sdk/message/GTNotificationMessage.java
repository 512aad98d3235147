// Stand-in for the Getui push SDK (com.igexin.sdk.message.GTNotificationMessage), not served on Maven
// Central: a notification shown by the SDK, which the stand-in never shows.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
