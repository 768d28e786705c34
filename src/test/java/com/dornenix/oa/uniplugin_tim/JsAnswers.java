package com.dornenix.oa.uniplugin_tim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.PandoraEntry;

/** A JS callback that keeps every answer, as JSON objects; and modules set up as the runtime does. */
class JsAnswers implements JSCallback {
    final List<JSONObject> all = new ArrayList<>();

    static <T extends WXModule> T onPage(T module) {
        // Each module gets its own started page.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(PandoraEntry.class).setup().get());
        return module;
    }

    /**
     * Every answer must be a map or a bean, so that JSON.toJSON returns a JSONObject.
     */
    @Override
    public void invoke(Object data) {
        all.add((JSONObject) JSON.toJSON(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }

    /** The last answer. */
    JSONObject last() {
        // Null before any answer arrives.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The answers whose key (TencentIMModule's "eventType", TIMModule's "event") has the value. */
    List<JSONObject> with(String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject answer : all) {
            // value must not be null. Answers without the key never match.
            if (value.equals(answer.getString(key))) {
                found.add(answer);
            }
        }
        return found;
    }
}
