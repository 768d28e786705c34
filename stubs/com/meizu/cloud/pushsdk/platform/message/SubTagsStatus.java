package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for Meizu's tag subscription feedback; the code only names the type. */
public class SubTagsStatus {
}
