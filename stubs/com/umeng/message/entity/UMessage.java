// Stand-in for Umeng push (com.umeng.message.entity.UMessage): a pushed message as its raw JSON;
// see PushAgent for why the real SDK is not used.
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Only the raw JSON is kept here; the SDK's UMessage also parses it into public fields such as
 * title, text and custom.
 */
public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
