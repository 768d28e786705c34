package com.tencent.imsdk.v2;

/** Stand-in for the Tencent IM SDK's init config: it only holds the log level. */
public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_INFO = 4;

    private int mLogLevel = V2TIM_LOG_INFO;

    public V2TIMSDKConfig() {
    }

    /**
     * The level is only stored; this stub writes no log, so it changes nothing.
     */
    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
