package com.huawei.hms.push;

/** Stand-in for an HMS push message: a data message has no notification. */
public class RemoteMessage {
    private final Notification mNotification;

    public RemoteMessage(Notification notification) {
        mNotification = notification;
    }

    public Notification getNotification() {
        return mNotification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String mTitle;

        public Notification(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
