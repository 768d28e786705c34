/*
 * Holds the app's custom permission names as string constants, each prefixed with the app package,
 * so code can refer to them by name.
 */
package com.dornenix.qn;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dornenix.qn.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.dornenix.qn.push.permission.MESSAGE";
        public static final String PROCESS_PUSH_MSG="com.dornenix.qn.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.dornenix.qn.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.dornenix.qn.permission.PUSH_WRITE_PROVIDER";
    }
}
