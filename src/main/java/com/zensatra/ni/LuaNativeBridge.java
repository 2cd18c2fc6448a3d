package com.zensatra.ni;

import android.util.Log;

import com.qk.util.UnityCallJava;

import org.json.JSONObject;

/**
 * Forwards native events to the script side as one JSON string passed to UnityCallJava.CallUnity
 * under the fixed name "onNativeCall".
 */
public class LuaNativeBridge {

    /**
     * 使用相同参数的 callback 从 Java 传递到 Lua 代码
     */
    public static void InvokeCallback(String methodName, String paramString)
    {
        Log.i("LuaNativeBridge", String.format("InvokeCallback %s, %s", methodName, paramString));
        JSONObject result = new JSONObject();
        try {
            result.put("paramString", paramString);
            result.put("methodName", methodName);
        } catch (Exception e) {

        }

        UnityCallJava.CallUnity("onNativeCall", result.toString());

    }

    /**
     * 使用相同参数的 callback 从 Java 传递到 Lua 代码
     */
    public static void InvokeCallback(String methodName, JSONObject obj)
    {
        InvokeCallback(methodName, obj.toString());
    }

    /**
     * 使用相同参数的 callback 从 Java 传递到 Lua 代码
     */
    public static void InvokeCallback(String methodName)
    {
        // "{}" keeps the payload valid JSON when the event has no data.
        InvokeCallback(methodName, "{}");
    }

}
