/*
 * Holds a result code and a data string and turns them into a JSON object with "code" and "data"
 * keys; if a put fails, the error is printed and the keys already added are kept.
 */
package org.cocos2dx.javascript.entity;

import org.json.JSONObject;

/**
 * 广告渠道返回数据
 */
public class AdChannelDataModel {

    int code;
    String data;

    public AdChannelDataModel(int code, String data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
            jo.put("data", data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
