package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for Meizu's push switch feedback; the code only names the type. */
public class PushSwitchStatus {
}
