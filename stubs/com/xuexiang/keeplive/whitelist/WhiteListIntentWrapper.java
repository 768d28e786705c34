package com.xuexiang.keeplive.whitelist;

/** Stand-in for XKeepLive's whitelist intent wrapper; the code only names the type. */
public class WhiteListIntentWrapper {
}
