package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for a Xiaomi push message. */
public class MiPushMessage implements Serializable {
}
