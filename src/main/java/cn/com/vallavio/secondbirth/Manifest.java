/*
 * Holds permission names as string constants, so code can refer to them instead of repeating the
 * literal text.
 */
package cn.com.vallavio.secondbirth;

public final class Manifest 
{


    public static final class permission 
    {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

        public static final String JPUSH_MESSAGE = "cn.com.vallavio.secondbirth.permission.JPUSH_MESSAGE";	
    }

}
