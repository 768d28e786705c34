package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for Meizu's unregister feedback; the code only names the type. */
public class UnRegisterStatus {
}
