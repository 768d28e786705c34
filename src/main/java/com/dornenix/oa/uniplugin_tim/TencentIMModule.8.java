package com.dornenix.oa.uniplugin_tim;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

public class TencentIMModule extends WXModule {

    private V2TIMGroupManager mTIMGroupManager;
    private V2TIMManager mTIMManager;
    private V2TIMOfflinePushManager mTIMOfflinePushManager;

    /**
     * 设置离线推送
     */
    public void setOfflinePushConfig(JSONObject message, final JSCallback callback) {

        // A missing key returns without calling the callback, so the JS caller gets no reply at
        // all.
        if (!message.containsKey("businessID")) return;
        if (!message.containsKey("token")) return;

        // getLongValue returns 0 when the value is null, so an explicit null businessID still gets
        // past the containsKey check.
        V2TIMOfflinePushConfig v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(message.getLongValue("businessID"), message.getString("token"));

        mTIMOfflinePushManager.setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {

            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                callback.invoke(j);
            }
        });
    }


    @JSMethod(uiThread = false)
    public void setReceiveMessageOpt(JSONObject message, final JSCallback callback) {

        // Both keys must be present; if either is missing the method returns and the callback is
        // never invoked.
        if (!message.containsKey("groupID")) return;
        if (!message.containsKey("opt")) return;


        String groupID = message.getString("groupID");
        // Any "opt" outside 0..2 is sent to the SDK as 0.
        int opt = txGroupRecvOpt(message.getIntValue("opt"));


        mTIMGroupManager.setReceiveMessageOpt(groupID, opt, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);

                callback.invoke(j);
            }
        });

    }

    /**
     * Holds the last callback given to setSDKListener; each call replaces the previous one.
     */
    private JSCallback sdkListenContext;

    @JSMethod(uiThread = false)
    public void setSDKListener(JSONObject options, JSCallback sdkListenContext) {

        this.sdkListenContext = sdkListenContext;
    }


    /**
     * The parameter shadows the sdkListenContext field, so the results below go to this call's
     * callback, not the stored listener.
     */
    @JSMethod(uiThread = false)
    public void setSelfInfo(JSONObject message, final JSCallback sdkListenContext) {
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();

        // Only keys that are present are set, so fields left out of the message are not put into
        // the info object.
        if (message.containsKey("selfSignature")) {
            v2TIMUserFullInfo.setSelfSignature(message.getString("selfSignature"));
        }

        if (message.containsKey("gender")) {
            // A gender outside 0..2 is passed on as -1.
            v2TIMUserFullInfo.setGender(txGender(message.getIntValue("gender")));
        }

        if (message.containsKey("allowType")) {
            v2TIMUserFullInfo.setAllowType(txFriendAllowType(message.getIntValue("allowType")));
        }

        if (message.containsKey("nickName")) {
            v2TIMUserFullInfo.setNickname(message.getString("nickName"));
        }

        if (message.containsKey("faceUrl")) {
            v2TIMUserFullInfo.setFaceUrl(message.getString("faceUrl"));
        }

        mTIMManager.setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                sdkListenContext.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                sdkListenContext.invoke(j);
            }
        });
    }


    private JSCallback simpleMsgListenerContext;

    @JSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject message, JSCallback simpleMsgListenerContext) {
        // Each call replaces the stored callback and registers another listener with the SDK.
        this.simpleMsgListenerContext = simpleMsgListenerContext;

        mTIMManager.addSimpleMsgListener(getSimpleMsgListener());
    }


    @JSMethod(uiThread = false)
    public void transferGroupOwner(JSONObject message, final JSCallback callback) {
        // Returns with no callback when groupID or userID is missing.
        if (!message.containsKey("groupID")) return;
        if (!message.containsKey("userID")) return;

        String groupID = message.getString("groupID");
        String userID = message.getString("userID");

        mTIMGroupManager.transferGroupOwner(groupID, userID, new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                callback.invoke(j);
            }
        });

    }

    @JSMethod(uiThread = false)
    public void initPush(final JSCallback callback) {
        // Without a vendor push token the callback gets an error whose "code" is the string
        // "error", while SDK failures below send an int code.
        if(!Env.hasToken()) {
            JSONObject error = new JSONObject();
            error.put("code", "error");
            error.put("msg","没有获取到厂商推送token");
            //插件反馈事件，把执行结果返回给前端
            callback.invoke(error);
            return;
        }



        // Uses the stored Env values rather than values from the caller, unlike
        // setOfflinePushConfig.
        V2TIMOfflinePushConfig v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(Env.TIMID,Env.TOKEN);

        mTIMOfflinePushManager.setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {

            @Override
            public void onError(int i, String s) {
                JSONObject j = new JSONObject();
                j.put("code", i);
                j.put("msg", s);
                callback.invoke(j);
            }

            @Override
            public void onSuccess() {
                JSONObject j = new JSONObject();
                j.put("status", true);
                // Unlike the other success replies, this one also carries a "msg".
                j.put("msg", "注册离线推送成功");
                callback.invoke(j);
            }
        });
    }


    /**
     * SDK 0 maps to JS 2, and 1 and 2 shift down to 0 and 1.
     */
    private int jsImageType(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (0 == value)
            return 2;

        return -1;
    }


    private int jsConversationType(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        return -1;
    }

    private int jsElemType(int value) {
        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (3 == value)
            return 3;

        if (4 == value)
            return 4;

        if (5 == value)
            return 5;

        if (6 == value)
            return 6;

        if (7 == value)
            return 7;

        if (8 == value)
            return 8;

        if (9 == value)
            return 9;

        if (0 == value)
            return 0;

        return -1;
    }

    private int jsFriendAllowType(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        return -1;
    }

    private int jsFriendApplicationSource(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        return -1;
    }

    /**
     * SDK 2 maps to JS 0, SDK 1 to JS 1, and SDK 3 to JS 2.
     */
    private int jsFriendApplicationType(int value) {
        if (2 == value)
            return 0;

        if (1 == value)
            return 1;

        if (3 == value)
            return 2;

        return -1;
    }

    /**
     * SDK 3 maps to JS 0 and SDK 0 maps to JS 3, while 1 and 2 keep their value.
     */
    private int jsFriendRelationType(int value) {
        if (3 == value)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (0 == value)
            return 3;

        return -1;
    }

    private int jsGender(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        return -1;
    }

    /**
     * Reverses the order: SDK 2 maps to 0 and SDK 0 maps to 2.
     */
    private int jsGroupAddOpt(int value) {
        if (2 == value)
            return 0;

        if (1 == value)
            return 1;

        if (0 == value)
            return 2;

        return -1;
    }

    /**
     * Swaps 0 and 1.
     */
    private int jsGroupApplicationHandleResult(int value) {
        if (1 == value)
            return 0;

        if (0 == value)
            return 1;

        return -1;
    }

    private int jsGroupApplicationHandleStatus(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        return -1;
    }

    private int jsGroupApplicationType(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        return -1;
    }

    private int jsGroupInfoChangeType(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (3 == value)
            return 2;

        if (4 == value)
            return 3;

        if (5 == value)
            return 4;

        if (6 == value)
            return 5;

        return -1;
    }

    /**
     * SDK role number to JS index, ordered differently from txGroupMemberRole: 300 gives 0, 400
     * gives 1, 200 gives 2, so the two are not inverses, and role 0 has no mapping here.
     */
    private int jsGroupMemberRole(int role) {

        if (300 == role)
            return 0;

        if (400 == role)
            return 1;

        if (200 == role)
            return 2;

        return -1;
    }

    /**
     * Inverse of txGroupRecvOpt: SDK 2 maps to JS 1 and SDK 1 maps to JS 2, so a round trip
     * returns the same value; unknown values give -1.
     */
    private int jsGroupRecvOpt(int value) {
        if (value == 0)
            return 0;

        if (2 == value)
            return 1;

        if (1 == value)
            return 2;

        return -1;
    }

    /**
     * SDK 2 and 3 swap places (3 gives 1, 2 gives 2); the rest shift down by one, for example 8
     * gives 7.
     */
    private int jsGroupTipsType(int value) {
        if (1 == value)
            return 0;

        if (3 == value)
            return 1;

        if (2 == value)
            return 2;

        if (4 == value)
            return 3;

        if (5 == value)
            return 4;

        if (6 == value)
            return 5;

        if (7 == value)
            return 6;

        if (8 == value)
            return 7;

        return -1;
    }

    private int jsLoginStatus(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (3 == value)
            return 2;

        return -1;
    }

    /**
     * SDK 5 has no mapping and gives -1; SDK 6 maps to JS 4.
     */
    private int jsMessageStatus(int value) {
        if (1 == value)
            return 0;

        if (2 == value)
            return 1;

        if (3 == value)
            return 2;

        if (4 == value)
            return 3;

        if (6 == value)
            return 4;

        return -1;
    }

    private int jsOperationResult(int value) {
        if (value == 0)
            return 0;

        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (3 == value)
            return 3;

        return -1;
    }

    /**
     * Values 1..3 pass through unchanged; everything else, including negatives, becomes 0 rather
     * than -1.
     */
    private int txMessagePriority(int value) {
        if (1 == value)
            return 1;

        if (2 == value)
            return 2;

        if (3 == value)
            return 3;

        return 0;
    }

    private int txFriendAllowType(int value) {
        switch (value) {

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }

    /**
     * JS 0 becomes 2 and JS 1 stays 1; unknown values give -1.
     */
    private int txFriendType(int value) {
        switch (value) {

            case 0:
                return 2;

            case 1:
                return 1;

            default:
                return -1;
        }
    }

    private int txGender(int value) {
        switch (value) {

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }

    /**
     * JS role index to SDK role number: 0 becomes 200, 1 becomes 300, 2 becomes 400, 3 becomes 0;
     * anything else gives -1.
     */
    private int txGroupMemberRole(int value) {
        switch (value) {

            case 0:
                return 200;
            case 1:
                return 300;
            case 2:
                return 400;
            case 3:
                return 0;

            default:
                return -1;
        }
    }

    /**
     * JS filter index to SDK filter value: 1 becomes 4 and 3 becomes 1, while 0 and 2 keep their
     * value; unknown values give -1.
     */
    private int txGroupMemberFilter(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 1;

            default:
                return -1;
        }
    }

    /**
     * Swaps 1 and 2 between the JS-side option and the SDK value, for example 1 becomes 2, and any
     * value outside 0..2 falls back to 0 instead of -1, so a bad "opt" still reaches the SDK as 0.
     */
    private int txGroupRecvOpt(int value) {
        switch (value) {

            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * JS log level to SDK level: 1..4 become 3..6 and 0 stays 0; any other value falls back to 3,
     * the same as input 1.
     */
    private int txLogLevel(int value) {
        switch (value) {

            case 0:
                return 0;

            case 1:
                return 3;

            case 2:
                return 4;

            case 3:
                return 5;

            case 4:
                return 6;

            default:
                return 3;
        }
    }
}
