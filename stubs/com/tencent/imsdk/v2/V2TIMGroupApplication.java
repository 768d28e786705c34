package com.tencent.imsdk.v2;

/**
 * Stand-in for the Tencent IM SDK's group join application, as the login user sees it: type 0 join
 * request; handle status 0 unhandled, 1 handled by someone else, 2 handled by the viewer; handle
 * result 0 refused, 1 agreed. It keeps the service record it was read from, so accept and refuse
 * act on that record.
 */
public class V2TIMGroupApplication {
    private final V2TIMStore.GroupApplication mRecord;
    private final String mFromUserNickName;
    private final String mFromUserFaceUrl;
    private final int mHandleStatus;

    V2TIMGroupApplication(V2TIMStore.GroupApplication record, String fromUserNickName, String fromUserFaceUrl,
                          int handleStatus) {
        mRecord = record;
        mFromUserNickName = fromUserNickName;
        mFromUserFaceUrl = fromUserFaceUrl;
        mHandleStatus = handleStatus;
    }

    V2TIMStore.GroupApplication getRecord() {
        return mRecord;
    }

    public String getGroupID() {
        return mRecord.mGroupID;
    }

    public String getFromUser() {
        return mRecord.mFromUser;
    }

    public String getFromUserNickName() {
        return mFromUserNickName;
    }

    public String getFromUserFaceUrl() {
        return mFromUserFaceUrl;
    }

    public String getToUser() {
        return mRecord.mToUser;
    }

    public long getAddTime() {
        return mRecord.mAddTime;
    }

    public String getRequestMsg() {
        return mRecord.mRequestMsg;
    }

    public String getHandledMsg() {
        return mRecord.mHandledMsg;
    }

    public int getType() {
        return mRecord.mType;
    }

    public int getHandleStatus() {
        return mHandleStatus;
    }

    public int getHandleResult() {
        return mRecord.mHandleResult;
    }
}
