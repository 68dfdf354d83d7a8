/*
 * Turns a query string such as a=1&b=2 into a Bundle of URL-decoded names and values. Null input
 * gives null and blank input gives an empty Bundle.
 */
package cn.com.vallavio.common.android.common.utils;

import android.os.Bundle;

import java.net.URLDecoder;

/*
 * 解析地址栏
 */
public class ParseUrlUtil {
    public static Bundle decodeUrl(String url) {
        Bundle params = null;
        if (url != null) {
            params = new Bundle();
            if (url != null && !url.trim().equals("")) {
                String array[] = url.split("&");
                for (String parameter : array) {
                    String v[] = parameter.split("=");
                    // Example: "b=" or "b" is skipped, and "c=x=y" stores only "x".
                    if (v.length > 1)
                        params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
                }
            }
        }
        return params;
    }

}
