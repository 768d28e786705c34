package io.dcloud.share.mm;

import android.app.Activity;

/** Stand-in for the uni-app runtime's WeChat callback activity (WeChat's SDK is not rebuilt). */
public class AbsWXCallbackActivity extends Activity {
}
