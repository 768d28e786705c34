package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's location element: description, longitude, latitude. */
public class V2TIMLocationElem extends V2TIMElem {
    private final String mDesc;
    private final double mLongitude;
    private final double mLatitude;

    V2TIMLocationElem(String desc, double longitude, double latitude) {
        mDesc = desc;
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public String getDesc() {
        return mDesc;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }
}
