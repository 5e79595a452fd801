/*
 * Builds the JSON result envelope (a status code, a message and an optional data payload) and
 * pushes it to the SDK's result listener. The static helpers create a ReturnData, serialize it
 * through one Gson instance made on first use, and pass the text and a result type to setResult.
 * setResult then calls onResult on the listener from YqSDK.getInstance().getMyResultListener().
 * Success helpers use code 1, failure helpers use code 0, and setMessageResult passes any code
 * through. json2object goes the other way using the same Gson instance.
 */
package com.selvinex.sdk.model;

import com.google.gson.Gson;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.utils.YqLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnData<T>
{

    /**
     * message	结果说明信息	String	true
     * code	返回状态码（0，1。1代表系统成功）详见附录状态码说明	int	true
     * data	具体数据	JSON格式	根据情况定
     */

    private String message;
    private int code;
    private T data;

    public ReturnData(int code, String message, T data)
    {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public static void onLogout()
    {
        // Delegates with null data. Gson drops null fields by default, so the JSON sent has no
        // data key.
        onLogout(null);
    }

    /**
     * 注销
     */
    public static void onLogout(String data)
    {
        // Logout is reported as result type 8 with code 1 and message "success". For data "x", the
        // JSON sent carries message success, code 1 and data "x".
        setResultSuccess(8, "success", data);
    }

    public int getCode()
    {
        return this.code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public T getData()
    {
        return this.data;
    }

    public void setData(T data)
    {
        this.data = data;
    }

    /**
     * Shared by object2json and json2object. Gson skips static fields by default, so this field
     * never appears in the output.
     */
    private static Gson mGson;

    public static <T> String object2json(ReturnData<T> obj)
    {
        try
        {
            if (mGson == null)
            {
                mGson = new Gson();
            }
            // Serializes the instance fields message, code and data; a null message or data is
            // left out of the text.
            String json = mGson.toJson(obj);
            YqLog.d(json);
            return json;
        } catch (Throwable e)
        {
            e.printStackTrace();
            // Any Throwable, Errors included, is swallowed after printing the stack trace. The
            // listener then receives {} instead of any failure signal.
            return "{}";
        }
    }

    public static <T> T json2object(String jsonString, Class<T> clazz)
    {
        try
        {
            if (mGson == null)
            {
                mGson = new Gson();
            }
            YqLog.d(jsonString);
            // Returns null on any parse failure, so callers cannot tell malformed input apart from
            // a JSON null.
            return mGson.fromJson(jsonString, clazz);
        } catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static void setResult(int resultType, String json)
    {
        // Precondition: the listener must already be set, because if getMyResultListener returns
        // null this line throws NullPointerException. onResult runs synchronously on the calling
        // thread.
        YqSDK.getInstance().getMyResultListener().onResult(resultType, json);
    }

    public static <T> void setResult(int resultType, boolean editText, T data)
    {
        // true maps to code 1 with "success", and false maps to code 0 with "failed".
        setResult(resultType, object2json(new ReturnData<T>(editText ? 1 : 0,
                editText ? "success" : "failed", data)));
    }

    public static <T> void setMessageResult(int resultType, int code, String message, T data)
    {
        setResult(resultType, object2json(new ReturnData<T>(code, message, data)));
    }

    public static void setMessageResult(int resultType, int code, String message)
    {
        setResult(resultType, object2json(new ReturnData<>(code, message, null)));
    }

    public static void setResultSuccess(int resultType, String message)
    {
        setResultSuccess(resultType, message, null);
    }

    public static void setResultSuccess(int resultType)
    {
        setResultSuccess(resultType, "success", null);
    }


    /**
     * 需要结果并且成功
     *
     * @param resultType resultType
     */
    public static <T> void setResultSuccess(int resultType, String message, T data)
    {
        setResult(resultType, object2json(new ReturnData<T>(1, message, data)));
    }


    public static void setResultFailed(int resultType, String message)
    {
        setResult(resultType, object2json(new ReturnData<>(0, message, null)));
    }

    public static <T> void setResultFailed(int resultType, String message, T data)
    {
        setResult(resultType, object2json(new ReturnData<T>(0, message, data)));
    }

    public static <T> void setSuccessResult(int resultType, T data)
    {
        setResultSuccess(resultType, "success", data);
    }

    public static <T> void setFailedResult(int resultType, T data)
    {
        setResultFailed(resultType, "failed", data);

    }

    @Override
    public String toString()
    {
        // Uses org.json rather than the shared Gson, so this text is separate from what
        // object2json produces and setResult sends. A put with a null value leaves that key out.
        JSONObject convertObj = new JSONObject();
        try
        {
            convertObj.put("message", this.message);
            convertObj.put("code", this.code);
            convertObj.put("data", this.data);
        } catch (JSONException e)
        {
            // put fails only for a null name or a non-finite number. The failure is rethrown
            // unchecked so that toString can keep the signature of Object.toString.
            throw new RuntimeException(e);
        }

        return convertObj.toString();
    }

}
