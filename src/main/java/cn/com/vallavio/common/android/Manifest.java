/*
 * Holds the names of two custom Android permissions as string constants, grouped in the nested
 * permission class so they are referenced as Manifest.permission.NAME.
 */
package cn.com.vallavio.common.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="cn.com.vallavio.secondbirth.permission.JPUSH_MESSAGE";
    }
}
