/*
 * Base of every platform-service command: a name, an optional key and a parameter object, which
 * toJson wraps into the string OpenSDK.sendCommand writes to the binder.
 */
package com.renvivex.sdk.internal.command;

import com.alibaba.fastjson.JSONObject;
import com.renvivex.sdk.util.pool.Poolable;

/**
 * A command for the panel's platform service: a name (the class name without "Cmd", or the type of
 * a typed command), a key selecting what it addresses and named parameters. A setter names its
 * value after the reply field its getter reads, so the service answers a get with what was set.
 */
public class SDKCommand implements Poolable {
    /**
     * Drops the first three letters of the class name: CmdGetMachineSN becomes GetMachineSN.
     */
    protected String name = getClass().getSimpleName().substring(3);
    private String key;
    private final JSONObject params = new JSONObject();

    protected SDKCommand() {
    }

    protected SDKCommand(Object key, Object... params) {
        this.key = key == null ? null : String.valueOf(key);
        // params alternate name and value; an odd last item has no value and is ignored, and a
        // name that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < params.length; i += 2) {
            this.params.put((String) params[i], params[i + 1]);
        }
    }

    protected final SDKCommand typed(Enum<?> type, Object value) {
        name = type.name();
        params.put("result", value);
        return this;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("key", key);
        json.put("params", params);
        return json.toJSONString();
    }

    /**
     * Called once the command has been sent; pooled commands go back to their pool.
     */
    public void recycle() {
    }

    @Override
    public void clear() {
        // name is left as it is; typed overwrites it on the next use.
        key = null;
        params.clear();
    }
}
