package com.dornenix.qn.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 *
 * 支持微信分享及授权登录，需要同一包名下的WXEntryActivity继承此类，代码如下：
 *
 * public class WXEntryActivity extends AbsWXCallbackActivity{}
 *
 * 需要用户在AndroidManifest.xml文件中注册WXEntryActivity所在的包名
 *
 */
public class WXEntryActivity extends AbsWXCallbackActivity{
}
