/*
 * Keeps process-wide static lookups from message ID to IM message and from application ID to group
 * application, so later calls can fetch an object by its string key. Both maps are plain HashMaps
 * with no locking. Entries stay until clear, which only empties the message map.
 */
package com.dornenix.oa.uniplugin_tim.helpers;

import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgCache {
    private static Map<String, V2TIMMessage> msgMap = new HashMap<>();
    private static Map<String, V2TIMGroupApplication> appMap = new HashMap<>();

    public static boolean contains(String msgID) {
        return msgMap.containsKey(msgID);
    }


    public static V2TIMMessage get(String msgID) {
        return msgMap.get(msgID);
    }

    public static void put(V2TIMMessage message) {
        if (message == null) {
            return;
        }

        String msgID = message.getMsgID();

        // Messages without an ID are skipped, so get never finds them; a repeated ID replaces the
        // earlier entry.
        if (msgID != null && !msgID.isEmpty()) {
            msgMap.put(msgID, message);
        }

    }


    public static void putList(List<V2TIMMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        for (V2TIMMessage message : messages) {
            put(message);
        }

    }


    public static void clear() {
        msgMap.clear();
    }


    /**
     * 群应用相关
     */
    public static void putApp(String appID, V2TIMGroupApplication app) {
        if (app == null) {
            return;
        }

        // As with messages, a null or empty key stores nothing.
        if (appID != null && !appID.isEmpty()) {
            appMap.put(appID, app);
        }
    }

    public static V2TIMGroupApplication getApp(String appID) {
        return appMap.get(appID);
    }

}
