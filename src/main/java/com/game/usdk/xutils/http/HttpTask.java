/*
 * Runs HTTP calls through SDKTask with an optional loading dialog, and for the GameSDKCallback and
 * GameUSDKCallback paths decodes a two-level reply. The raw text is parsed by Gson as a LogResp
 * envelope, and its result string is parsed again as a NormalResp whose code picks the outcome.
 * Every task started from one HttpTask gets the same dialog instance, which SDKTask shows before
 * the call and dismisses afterwards. postJson skips this decoding and hands the raw response text
 * to its Callback.
 */
package com.game.usdk.xutils.http;

import android.app.Dialog;
import android.content.Context;

import com.game.usdk.xutils.http.response.LogResp;
import com.game.usdk.xutils.http.response.NormalResp;
import com.game.usdk.xutils.http.utils.LoadingBuilder;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.net.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpTask<T> {

	private Context context;
	private final Gson gson = new Gson();
	private Dialog dialog;
	public static final int RET_OK = 1;

	public HttpTask(Context context, boolean showLoadingMsg,
			boolean isShowCancelable) {
		super();
		// Only the application context is kept in the field; the context passed in is used just
		// for the dialog below.
		this.context = context.getApplicationContext();
		if (showLoadingMsg) {
			// the dialog is created with the passed context, not the application context
			dialog = LoadingBuilder.createDialog(context, "加载中...");
			dialog.setCancelable(isShowCancelable);// 可以用“返回键”取消
		}
	}

	public HttpTask(Context context, boolean isShowCancelable) {
		this(context, true, isShowCancelable);
	}

	public HttpTask(Context context) {
		this(context, true, false);
	}

	public void get(String url, HashMap<String, String> params,
			final GameSDKCallback callback) {

		request(HttpUtils.METHOD_GET, url, params, callback);

	}

	public void post(String url, HashMap<String, String> params,
			final GameSDKCallback callback) {

		request(HttpUtils.METHOD_POST, url, params, callback);
	}
	
	public void post(String url, HashMap<String, String> params,
			final GameUSDKCallback callback) {

		request(HttpUtils.METHOD_POST, url, params, callback);
	}

	/**
	 * The JSON string is sent as the POST body, and the Callback sees the unparsed response, with
	 * none of the envelope or code handling of request().
	 */
	public void postJson(String url, String jsonString,
			final Callback callback) {

		requestJson(HttpUtils.METHOD_POST, url, jsonString, callback);
	}

	private void requestJson(final String method, final String url, String json,
			final Callback callback) {

		SDKTask task = new SDKTask(method, url, json, callback, dialog);
		task.asyncExecute();
	}

	/**
	 * 创建异步访问线程
	 * 
	 * @param method
	 * @param url
	 * @param params
	 * @param callback
	 */
	private void request(final String method, final String url,
			HashMap<String, String> params, final GameSDKCallback callback) {

		SDKTask task = new SDKTask(method, url, params, new Callback() {

			@Override
			public void callback(String json) {
				LoggerU.d("httpTask -> request() => resp:" + json);
				LogResp logResp = gson.fromJson(json, LogResp.class);
				if (logResp.isSucc()) {
					// 解析json数据
					try {
						LoggerU.d("logResp=>" + logResp.result);
						NormalResp normalRespT = gson.fromJson(logResp.result,
								NormalResp.class);
						// RET_OK is 1, so a result of {"code":1,"msg":"ok","data":{"id":5}} calls
						// onSuccess with the string {"id":5} and "ok", because optString returns a
						// nested object as its JSON text; any other code goes to onError with the
						// code and msg.
						if (normalRespT.getCode() == RET_OK) {
							JSONObject jsonObject = new JSONObject(logResp.result);
							// 数据信息
							String data = jsonObject.optString("data", "");
							callback.onSuccess(data, normalRespT.getMsg());
						} else {
							// 异常处理
							callback.onError(normalRespT.getCode(),
									normalRespT.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure to parse the inner result, including a result that is not
						// JSON, is reported as a network error carrying the envelope's error text.
						callback.onNetError(logResp.error);
					}
				} else {
					// 服务器报错
					callback.onNetError(logResp.error);
				}
			}
		}, dialog);
		task.asyncExecute();
	}
	
	private void request(final String method, final String url,
			HashMap<String, String> params, final GameUSDKCallback callback) {

		SDKTask task = new SDKTask(method, url, params, new Callback() {

			@Override
			public void callback(String json) {
				LoggerU.d("httpTask -> request() => resp:" + json);
				LogResp logResp = gson.fromJson(json, LogResp.class);
				if (logResp.isSucc()) {
					// 解析json数据
					try {
						LoggerU.d("logResp=>" + logResp.result);
						NormalResp normalRespT = gson.fromJson(logResp.result,
								NormalResp.class);
						// Unlike the GameSDKCallback overload, data is extracted before the code
						// check so onError can also receive it; a result that JSONObject rejects
						// therefore lands in onNetError whatever its code.
						JSONObject jsonObject = new JSONObject(logResp.result);
						String data = jsonObject.optString("data", "");
						
						if (normalRespT.getCode() == RET_OK) {
							callback.onSuccess(data, normalRespT.getMsg());
						} else {
							// 异常处理
							callback.onError(normalRespT.getCode(),
									normalRespT.getMsg(), data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onNetError(logResp.error);
					}
				} else {
					// 服务器报错
					callback.onNetError(logResp.error);
				}
			}
		}, dialog);
		task.asyncExecute();
	}

}
