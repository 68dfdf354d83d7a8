package cn.com.vallavio.common.android.policy.service;

import org.json.JSONObject;

/**
 * MyJsonObject extends from JsonObject, so that it can be cloned.
 */
public class MyJsonObject extends JSONObject implements Cloneable {
    @Override
    protected Object clone() {
        MyJsonObject newMyJsonObject = null;
        try {
            newMyJsonObject = (MyJsonObject) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Returns null if cloning fails, because the exception is only printed and not rethrown.
        return newMyJsonObject;
    }
}
