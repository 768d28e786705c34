package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's group profile change entry: type 1 name, 2 introduction,
 * 3 notification, 4 face URL, 5 owner, 6 custom; the new value and, for custom fields, the key.
 */
public class V2TIMGroupChangeInfo {
    static final int TYPE_NAME = 1;
    static final int TYPE_INTRODUCTION = 2;
    static final int TYPE_NOTIFICATION = 3;
    static final int TYPE_FACE_URL = 4;
    static final int TYPE_OWNER = 5;

    private final int mType;
    private final String mValue;
    private final String mKey;

    V2TIMGroupChangeInfo(int type, String value, String key) {
        mType = type;
        mValue = value;
        mKey = key;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public String getKey() {
        return mKey;
    }
}
