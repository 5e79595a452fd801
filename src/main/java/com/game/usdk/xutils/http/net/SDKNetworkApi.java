/*
 * API subclass that flattens HashMap parameters before handing them to BaseApi, optionally with a
 * non-cancelable loading dialog built at construction. getRequest URL-encodes each value and
 * appends the pairs to the URL after an ampersand. postRequest shows the dialog and sends the raw
 * values as form fields through BaseApi, which dismisses it on completion. compatiblePost encodes
 * only the keys and sends the form without a callback or dialog. All three skip entries whose
 * values are null.
 */
package com.game.usdk.xutils.http.net;

import android.app.Dialog;
import android.content.Context;

import com.game.usdk.xutils.http.utils.LoadingBuilder;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKNetworkApi extends BaseApi {

	private SDKNetworkCallback mCallback;
	private Dialog dialog;
	private Context context;

	public SDKNetworkApi(Context context) {
		super(context);
	}

	public SDKNetworkApi(Context context, boolean createDialog) {
		super(context);
		if (createDialog) {
			dialog = LoadingBuilder.createDialog(context, "加载中...");
			dialog.setCancelable(false);
		}
	}

	/**
	 * 发起Get请求
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 */
	public void getRequest(String url, HashMap<String, String> params,
			SDKNetworkCallback callback) {
		// A timeout of 0 with isFullTimeout false keeps the default client in NetworkUtils.
		getRequest(url, params, callback, 0, false);
	}

	
	public void getRequest(String url, HashMap<String, String> params,
			SDKNetworkCallback callback, int timeoutSeconds, boolean isFullTimeout) {

		HashMap<String, String> paramsTmp = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		String strPost = "";
		while (iterator.hasNext()) {
			Map.Entry<String, String> item = iterator.next();
			String n = "";
			Object obj = item.getValue();
			if (obj == null)
				continue;
			try {
				n = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strPost.isEmpty()) {
				strPost = item.getKey() + "=" + n;
			} else {
				strPost += "&" + item.getKey() + "=" + n;
			}

			paramsTmp.put(item.getKey(), n);
		}
		LoggerU.d("--get url-- " + url + "&" + strPost);
		// The query is already in the URL, so BaseApi.get passes no params and NetworkUtils adds
		// no second encoding.
		super.get(url + "&" + strPost, callback, timeoutSeconds, isFullTimeout);
	}
	
	public void postRequest(String url, HashMap<String, String> params,
			SDKNetworkCallback callback) {
		postRequest(url, params, callback, 0, false);
	}

	public void postRequest(String url, HashMap<String, String> params,
			SDKNetworkCallback callback, int timeoutSeconds, boolean isFullTimeout) {
		// BaseApi's own mCallBack, set by super.post below, is the field that receives the reply.
		mCallback = callback;

		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.show();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		HashMap<String, String> paramsTmp = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		StringBuilder strPost = new StringBuilder();
		while (iterator.hasNext()) {
			Map.Entry<String, String> item = iterator.next();
			String n = "";
			Object obj = item.getValue();
			if (obj == null)
				continue;
			try {
				// Values stay raw because the form body built in NetworkUtils encodes them itself.
				n = obj.toString();  //不要预先urlencoder
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strPost.length()==0) {
				strPost = new StringBuilder(item.getKey() + "=" + n);
			} else {
				strPost.append("&").append(item.getKey()).append("=").append(n);
			}

			paramsTmp.put(item.getKey(), n);
		}
		LoggerU.d("--Request url-- " + url + "&" + strPost);
		super.post(url, paramsTmp, dialog, callback, timeoutSeconds, isFullTimeout);
	}

    /**
     * 普通发送数据
     * @param url
     * @param params
     */
    public void compatiblePost(String url,HashMap<String,Object> params) {
        HashMap<String, String> paramsTmp = new HashMap<String, String>();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,Object> item = iterator.next();
            Object obj = item.getValue();
            if (obj == null)
                continue;
            try {
                // The key is URL-encoded here and the value is kept as its toString; with no
                // callback passed, the reply goes to BaseApi's current mCallBack.
                paramsTmp.put(URLEncoder.encode(item.getKey(), "UTF-8"), obj.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        super.post(url, paramsTmp);
    }
}
