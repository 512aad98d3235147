/*
 * Empty subclass of the GeTui SDK's PushService, declared in this package.
 */
package com.bribeza;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
}
