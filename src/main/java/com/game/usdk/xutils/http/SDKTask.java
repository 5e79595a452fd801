/*
 * Holds one request's method, URL, form params or JSON body, callback and the caller's dialog, and
 * runs it through the SDKAsyncTask hooks. The dialog is shown before the call, the background step
 * chooses GET, JSON POST or form POST, and the response string is passed unchanged to
 * Callback.callback after the dialog is dismissed.
 */
package com.game.usdk.xutils.http;

import android.app.Dialog;
import android.util.Log;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.net.HttpUtils;

import java.util.HashMap;

public class SDKTask extends SDKAsyncTask {

	private static final String LOG_TAG = "SDKTask";
	private String url;
	private String method;
	private Dialog dialog;
	private HashMap<String, String> params;
	private Callback callback;
	private String postBody;

	public SDKTask(String method,String url, String postBody,Callback callback, Dialog dialog) {
		this.url = url;
		this.postBody = postBody;
		this.dialog = dialog;
		this.callback = callback;
		this.method = method;
	}

	public SDKTask(String method,String url, HashMap<String, String> params,
			Callback callback, Dialog dialog) {
		this.url = url;
		this.params = params;
		this.dialog = dialog;
		this.callback = callback;
		this.method = method;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(LOG_TAG, "onPreExecute");
		try {
			if (dialog != null) {
				// The dialog may be shared with other tasks from the same HttpTask, so one that is
				// already showing is dismissed and shown again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.show();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.d(LOG_TAG, "onCancelled");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(String json) {
		super.onPostExecute(json);
		Log.d(LOG_TAG, "onPostExecute");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// The reference is dropped only when the dialog was showing, so this task cannot
			// dismiss it a second time.
			dialog = null;
		}
		LoggerU.d("post方式请求，resp ---> " + json);	
		callback.callback(json);
	}

	@Override
	protected String doInBackground(String... params) {
		Log.d(LOG_TAG, "doInBackground");
		if(HttpUtils.METHOD_GET.equals(method)){ //get
			return HttpUtils.get(url, this.params);
		}else if(postBody != null){ //json串方式
			return HttpUtils.postJson(url, postBody);
		}else {
			LoggerU.d("post方式请求，resp ---> doInBackground ");
			return HttpUtils.post(url, this.params); //表单方式
		}
	}
	
}
