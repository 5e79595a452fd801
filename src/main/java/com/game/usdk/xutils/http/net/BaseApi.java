/*
 * Base class for SDK API calls that keeps a header map with platform and agent entries and
 * forwards each request to the NetworkUtils singleton with itself as the NetworkCallback.
 * onSuccess parses the body as JSON with code, message or msg, and data members; code 1 means
 * success and any other code an error, while a transport failure becomes onNetError. mCallBack and
 * mDialog are per-instance and replaced by each call that takes them, so every reply on an
 * instance goes to the most recently supplied callback and dialog.
 */
package com.game.usdk.xutils.http.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi implements NetworkCallback {

    private static final int SUCCESS = 1;
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String PLATFORM = "platform";
    private static final String AGENT = "agent";

    protected SDKNetworkCallback mCallBack;
    private Dialog mDialog;

    private Map<String, String> mHeader = new HashMap<>();

    public BaseApi(Context context) {
        mHeader.put(PLATFORM, "android");
        // The agent header is the device model and the OS release joined by a slash.
        mHeader.put(AGENT, Build.MODEL + "/" + Build.VERSION.RELEASE);
    }

    protected void get(String url, SDKNetworkCallback callback) {
        mCallBack = callback;
        NetworkUtils.getInstance().get(url, mHeader, null, this);
    }

    protected void get(String url, SDKNetworkCallback callback,int timeoutSeconds,boolean isFullTimeout) {
        mCallBack = callback;
        NetworkUtils.getInstance().get(url, mHeader, null, this,timeoutSeconds,isFullTimeout);
    }

    /**
     * This overload and the next three leave mCallBack as it is, so their replies go to whichever
     * callback an earlier call on this instance set.
     */
    protected void get(String url, Map<String, String> param) {
        NetworkUtils.getInstance().get(url, mHeader, param, this);
    }

    
    protected void post(String url) {
        NetworkUtils.getInstance().post(url, mHeader, null, this);
    }

    protected void post(String url, Map<String, String> param) {
        NetworkUtils.getInstance().post(url, mHeader, param, this);
    }
    
    protected void post(String url, Map<String, String> param,Dialog dialog,SDKNetworkCallback callback) {
    	mDialog = dialog;
    	mCallBack = callback;
    	NetworkUtils.getInstance().post(url, mHeader, param, this);
    }
    
    protected void post(String url, Map<String, String> param,Dialog dialog,SDKNetworkCallback callback,int timeoutSeconds,boolean isFullTimeout) {
    	mDialog = dialog;
    	mCallBack = callback;
    	NetworkUtils.getInstance().post(url, mHeader, param, this,timeoutSeconds,isFullTimeout);
    }
    
    protected void post(String url, Map<String, String> param,byte[] content){
    	NetworkUtils.getInstance().post(url, mHeader, param,content,this);
    }

    private String getMessage(String result) {
        try {
            return new JSONObject(result).optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onSuccess(String result) {
    	// Exceptions from dismissing the dialog are swallowed so the reply is still delivered.
    	try {
    		//如果当前dialog开启状态，则关闭
			if (mDialog!=null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}

		} catch (Exception e) {

		}
    	if(result == null){
    		mCallBack.onError(-1, "request error.", "");
    	}
        // optInt gives 0 when code is missing or not numeric, and getServerResponseCode gives -1
        // when the body is not JSON; neither value equals SUCCESS.
        int code = getServerResponseCode(result);
        try {
        	JSONObject jsonObject = new JSONObject(result);
        	//数据信息
        	String data = jsonObject.optString("data", "");
        	// The message member wins over msg when it is non-empty, so {"message":"a","msg":"b"}
        	// yields a.
        	String msg= getServerResponseMsg(result);
        	LoggerU.i("onDealSuccess: code:" + code + " result:" + result);
            if (code == SUCCESS) { 
            	mCallBack.onSuccess(code,msg,data);
            } else {
            	mCallBack.onError(code,msg,data);
            }
        }catch (Exception e) {
			e.printStackTrace();
			// A body that is not a JSON object ends here, with the code -1 from
			// getServerResponseCode and fixed error texts.
			mCallBack.onError(code,"请求异常。","返回数据格式异常。");
		}
    }

    @Override
    public void onFailure(String msg) {
    	//如果当前dialog开启状态，则关闭
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		// The text comes from NetworkUtils and starts with net error, reason:.
		mCallBack.onNetError(msg);
    }

    protected int getServerResponseCode(String result) {
        try {
            return new JSONObject(result).optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    protected String getServerResponseMsg(String result) {
        try {

            JSONObject jsonObject = new JSONObject(result);
            String msg = jsonObject.optString("message");
            if(!TextUtils.isEmpty(msg)) {
                return msg;
            }
            msg = jsonObject.optString("msg");
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    protected String getServerResponseData(String result) {
        try {
            return new JSONObject(result).optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
