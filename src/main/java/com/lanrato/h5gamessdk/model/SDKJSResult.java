/*
 * Builds the JSON text that a native method hands back to the page. The fields start as a success
 * with an empty message and no data, and toString renders them.
 */
package com.lanrato.h5gamessdk.model;

import org.json.JSONObject;

/**
 * 原生方法返回给网页的结果：{"code":..,"msg":..,"data":..}
 */
public class SDKJSResult<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_SUCH_METHOD = -1;

    private int code = CODE_SUCCESS;
    private String msg = "";
    private T data;

    /**
     * Overwrites this object's fields and returns the same instance, so it can be chained. For
     * method "foo", toString then gives {"code":-1,"msg":"no such method: foo"}.
     */
    public SDKJSResult<T> getNoSuchMethodResult(String method) {
        code = CODE_NO_SUCH_METHOD;
        msg = "no such method: " + method;
        data = null;
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // A null data leaves the key out rather than writing a JSON null. If a put fails, the
            // stack trace is printed and the keys put so far are still returned.
            if (data != null) {
                json.put("data", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
