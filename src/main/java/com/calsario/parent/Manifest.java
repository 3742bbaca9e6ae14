/*
 * Declares two custom permission names as string constants in a nested permission class for lookup
 * from code.
 */
package com.calsario.parent;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.easemob.chatuidemo.permission.C2D_MESSAGE";

        public static final String JPUSH_MESSAGE="com.calsario.parent.permission.JPUSH_MESSAGE";
    }
}
