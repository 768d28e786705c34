package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's offline push config: the vendor business ID and push token. */
public class V2TIMOfflinePushConfig {
    private final long mBusinessID;
    private final String mToken;

    public V2TIMOfflinePushConfig(long businessID, String token) {
        mBusinessID = businessID;
        mToken = token;
    }

    long getBusinessID() {
        return mBusinessID;
    }

    String getToken() {
        return mToken;
    }
}
