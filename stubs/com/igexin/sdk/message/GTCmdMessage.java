// Stand-in for the Getui push SDK (com.igexin.sdk.message.GTCmdMessage), not served on Maven Central:
// the result of an SDK command, which the stand-in never sends.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
