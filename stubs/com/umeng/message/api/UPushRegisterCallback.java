// Stand-in for Umeng push (com.umeng.message.api.UPushRegisterCallback): the result of
// PushAgent.register; see PushAgent for why the real SDK is not used.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
