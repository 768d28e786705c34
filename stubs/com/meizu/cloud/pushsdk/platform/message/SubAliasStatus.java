package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for Meizu's alias subscription feedback; the code only names the type. */
public class SubAliasStatus {
}
