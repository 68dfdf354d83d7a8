package cn.com.vallavio.common.android.policy.service;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * MyJsonObject extends from JsonObject, so that it can be cloned.
 */
public class MyJsonObject extends JSONObject implements Cloneable {
    @Override
    protected Object clone() {
        MyJsonObject newMyJsonObject = new MyJsonObject();
        try {
            // The copy gets a map of its own: super.clone() would share this object's map.
            for (Iterator<String> keys = keys(); keys.hasNext();) {
                String key = keys.next();
                newMyJsonObject.put(key, opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newMyJsonObject;
    }
}
