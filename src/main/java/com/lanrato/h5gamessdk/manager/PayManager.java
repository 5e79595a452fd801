/*
 * Runs the in-game payment flow from a lazily created singleton. goPay caches an order built from
 * the distributed order data and the URL's payData in a shared static map, then opens the recharge
 * page. payWithSDK and createOrder ask the server to create an order, and orderPay fetches the
 * string that alipayV2 hands to PayTask on a worker thread. PayTask's result goes to a main-looper
 * Handler that turns the status into a toast and a callback on slot 5. getPayResult queries one
 * order and starts a two-second Timer, through which handlePayResult and requestPayResult poll
 * cached orders until they settle. goPay must run first, since it sets mPayUrl and creates the
 * timer these later steps rely on.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.alipay.AuthResult;
import com.lanrato.h5gamessdk.alipay.PayResult;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.StringVerifyUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @Description 支付管理类，提供支付功能
 */
public class PayManager {
	private static final String TAG = "PayManager";
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile PayManager instance;
	/**
	 * Overwritten by payWithSDK from the payData money field, and filled from the cached order
	 * when that field is empty; elsewhere it is only logged.
	 */
	private static String mMoney = "0"; //充值金额
	/**
	 * Cached-order key from the last goPay; getPayResult falls back to it when its payData cannot
	 * be decoded.
	 */
	private static String mLastPayOrderId = "";

	/**支付订单*/
	private static final Map<String, SQPayInfo> mapPayInfo = new ConcurrentHashMap<String, SQPayInfo>();
	/**
	 * Set by startTimer and cleared by cancelTimer, so the shared timerTask is scheduled at most
	 * once per Timer.
	 */
	private static boolean timerRun = false; //定时器是否启动
	/**轮询间隔数组（秒）*/
	private static final int[] INTERVAL_ARRAY = new int[]{1, 4, 15, 40, 70, 130, 250, 320, 620};
	/**最多轮询次数， INTERVAL_ARRAY长度*/
	private static final int MAX_REQUEST_COUNT = INTERVAL_ARRAY.length;
	/**分发的支付信息*/
	private static String distributePayData = "";

	// 支付宝参数
	public static final String alipay_APPID = ""; //证书后台申请的alipay_APPID
	public static final String RSA2_PRIVATE = ""; //签名秘钥
	public static final String alipay_PID = ""; //合作者身份，证书后台申请的alipay_PID

	// 支付宝的状态码
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Handled by mHandler's auth branch, which only logs success or failure.
	 */
	private static final int SDK_AUTH_FLAG = 2;

	private static final int SDK_H5PAY_FLAG = 0;
	private static final int SDK_WXPAY_FLAG = 1;
	private static final int SDK_ALIPAY_FLAG = 2;

	// 返回的订单请求码
	private static final int ORDER_RESP_CODE_AGE_LESS_8 = 10001; // 小于8岁的孩子
	/**
	 * createOrder sends codes 10001 to 10003 to the anti-addiction tips dialog, showing the
	 * server's msg.
	 */
	private static final int ORDER_RESP_CODE_AGE_8_AND_16 = 10002; // 8岁到16岁的孩子
	private static final int ORDER_RESP_CODE_AGE_16_AND_18 = 10003; // 大于16岁小于18岁

	/**
	 * On -25 or -24, createOrder opens the real-name dialog and retries with the same arguments
	 * when it reports resultCode 1.
	 */
	private static final int ORDER_RESP_CODE_NO_BIND_NO_LOGIN = -25; // 未登陆
	private static final int ORDER_RESP_CODE_NO_BIND_LOGIN = -24; // 已登陆未绑定

	/**
	 * Cleared by goPay before the recharge page opens.
	 */
	public boolean isGoPay = false;
	/**
	 * When true, requestPayResult queries the H5 pay-result endpoint instead of the SDK one.
	 */
	private boolean isFromH5 = false; //是否H5手动调用支付接口
	/**
	 * Set by goPay; createOrder reads its payData and user_token query parameters.
	 */
	private String mPayUrl = "";

	/**
	 * Created together with timerTask in initTimer and cleared together in cancelTimer; startTimer
	 * needs both to be non-null.
	 */
	private Timer timer;
	private TimerTask timerTask;

	private PayManager() {
	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and the second check stops two threads from both creating one.
	 */
	public static PayManager getInstance() {
		if (instance == null) {
			synchronized (PayManager.class) {
				if (instance == null) {
					instance = new PayManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 判断是否H5手动调用支付接口，还是，H5跳转调用支付接口
	 * @return 是否H5手动调用支付接口，还是，H5跳转调用支付接口
	 */
	public boolean isFromH5() {
		return isFromH5;
	}

	/**
	 * 设置是否H5手动调用支付接口，还是，H5跳转调用支付接口
	 * @param isFromH5 是否H5手动调用支付接口，还是，H5跳转调用支付接口
	 */
	public void setFromH5(boolean isFromH5) {
		this.isFromH5 = isFromH5;
	}

	/**
	 * 获取支付url
	 * @return 支付url
	 */
	public String getPayUrl() {
		return mPayUrl;
	}

	/**
	 * 设置支付url
	 * @param orderUrl 支付url
	 */
	public void setPayUrl(String orderUrl) {
		mPayUrl = orderUrl;
	}

	/**
	 * 设置分发的支付信息
	 * @param orderData 分发的支付信息
	 */
	public void setDistributePayData(String orderData) {
		distributePayData = orderData;
	}

	/**
	 * 支付宝支付
	 * @param orderId 订单ID
	 * @param orderInfo 支付宝order签名信息
	 */
	public void alipayV2(final String orderId, final String orderInfo) {
		// payV2 waits for the payment UI to finish, so it runs on its own thread, and the result
		// reaches the main thread through mHandler.
		Runnable payRunnable = () -> {
			// The SDK context must be an Activity here, or the cast fails on the worker thread.
			PayTask alipay = new PayTask((Activity) SDKAppManager.getInstance().getContext());
			Map<String, String> result = alipay.payV2(orderInfo, true);
			// Tags the result with the order id; mHandler removes this key before parsing the map.
			result.put("sq_order_no", orderId);
			Logger.printLog(TAG, "msp" + result);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		};
		// 在子线程中调起支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		// Runs on the calling thread while payment proceeds. Reporting errors are caught so they
		// cannot break the payment.
		try {
			Map<String, String> payingStatsParam = new HashMap<>();
			payingStatsParam.put("order_id", orderId);
			payingStatsParam.put("alipay_order_info", orderInfo);
			AppQualityManager.report(AppQualityEvent.PAY_RESULT_ALIPAY_START, payingStatsParam);
		} catch (Exception e) {
			//上报事件异常，直接捕获异常
			Log.e(TAG, "PAY_RESULT_ALIPAY_START 事件上报异常");
		}
	}

	/**
	 * 直接用sdk调起支付
	 * @param payData 订单支付数据
	 */
	public void payWithSDK(final JSONObject payData) {
		// Stay empty when payData has no nested payData object.
		String orderNo = "";
		String envelopeId = "";

		String rebateId = "";

		// A missing paymentType counts as 0 and returns. 1 only logs, 2 starts the app payment,
		// and any other value does nothing.
		int paymentType = payData.optInt("paymentType", 0);
		JSONObject params = payData.optJSONObject("payData");
		if (paymentType == 0) {
			return;
		} else if (1 == paymentType) {
			//微信支付，只打印日志
			Logger.printLog(TAG, "微信支付");
			return;
		} else if (2 == paymentType) {
			String terminal = "alipay_app";
			if (params != null) {
				try {
					orderNo = params.optString("order_no");
					envelopeId = params.optString("envelope_id");
					rebateId = params.optString("rebate_id");

					// optString gives an empty string for a missing key, which makes the fallback
					// below use the cached order's money.
					mMoney = params.optString("money");
				} catch (Exception e) {
					Logger.e(e.toString());
				}
			}
			SQPayInfo sqPayInfo = mapPayInfo.get(orderNo);
			// Removing the cached order stops the timer polling it while this SDK payment runs.
			if (sqPayInfo != null) {
				if (mMoney.isEmpty()) {
					mMoney = sqPayInfo.getMoney();
				}
				//提前remove掉缓存的订单
				mapPayInfo.remove(orderNo);
			}

			// Most order fields come from mPayUrl, not from payData.
			createOrder(terminal, orderNo, envelopeId, rebateId);
		}
	}

	/**
	 * H5无支付方式弹框情况下直接跳转支付
	 * @param payUrl 支付url（带“http”的url）
	 */
	public void goPay(String payUrl) {
		// payData is URL-decoded and then Base64-decoded into JSON. Only its order_no, the
		// platform order id, is used; every other field comes from distributePayData.
		Uri uri = Uri.parse(payUrl);
		String queryPayData = uri.getQueryParameter("payData"); //支付数据

		Logger.printLog(TAG, "order payData:" + queryPayData);
		try {
			String decode = URLDecoder.decode(queryPayData, "UTF-8");
			String payData = new String(Base64.decode(decode.getBytes(), Base64.NO_WRAP));
			JSONObject params = new JSONObject(payData);

			// If distributePayData is not valid JSON, the exception is caught, nothing is cached,
			// and the page still opens.
			JSONObject params2 = new JSONObject(distributePayData);
			SQPayInfo sqPayInfo = new SQPayInfo();

			mLastPayOrderId = params2.optString("order_no");

			sqPayInfo.setAppId(params2.optString("appid"));
			sqPayInfo.setUid(params2.optString("uid"));
			sqPayInfo.setGameId(params2.optString("gid"));
			sqPayInfo.setServerId(params2.optString("sid"));
			sqPayInfo.setServerName(params2.optString("sname"));
			sqPayInfo.setRoleId(params2.optString("actor_id"));
			sqPayInfo.setRoleName(params2.optString("actor_name"));

			sqPayInfo.setCpOrderId(mLastPayOrderId);
			sqPayInfo.setMoney(params2.optString("money"));
			sqPayInfo.setSubject(params2.optString("subject"));
			sqPayInfo.setOrderTime(params2.optString("time"));
			sqPayInfo.setGameCoin(params2.optString("game_coin"));
			sqPayInfo.setProductId(params2.optString("product_id"));
			sqPayInfo.setReferer(params2.optString("referer"));
			sqPayInfo.setpData(params2.optString("pdata"));
			sqPayInfo.setExtData(params2.optString("ext"));
			sqPayInfo.setDeviceInfo(params2.optString("device_info"));

			sqPayInfo.setCpSign(params2.optString("sign"));

			sqPayInfo.setSqOrderId(params.optString("order_no"));

			// Starts the polling clock now with no request in flight, so the first poll happens
			// once INTERVAL_ARRAY[0] (1 s) has passed.
			sqPayInfo.setRequest(false);
			sqPayInfo.setRequestTime(System.currentTimeMillis() / 1000);

			// Replaces any entry with the same CP order id, which resets its request count.
			mapPayInfo.put(mLastPayOrderId, sqPayInfo);
		} catch (Exception e) {
			//解析报异常，也允许走支付接口，流程支付
			Logger.e("[distributePayData]数据格式错误：" + distributePayData);
		}

		//初始化timer
		initTimer();
		// Stored so that a later createOrder can read payData and user_token from this URL.
		setPayUrl(payUrl);
		isGoPay = false;

		Context context = SDKAppManager.getInstance().getContext();
		startWebView(context, payUrl, "客户端储值", null);
	}

	/**
	 * Builds the Timer only when none exists, so repeated goPay calls reuse it; scheduling is left
	 * to startTimer.
	 */
	private void initTimer() {
		if (timer == null && timerTask == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// Exceptions are caught because an exception thrown out of a TimerTask
						// would end the Timer thread and stop all later polling.
						handlePayResult();
						Logger.printLog(TAG, " getPayResult type: " + ",timerTask :");
					} catch (Exception e) {
						Logger.e(e.toString());
					}
				}
			};
		}
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and initTimer
	 * can build fresh ones later.
	 */
	private void cancelTimer() {
		if (timer != null && timerTask != null) {
			timerTask.cancel();
			timerTask = null;

			timer.cancel();
			timer = null;

			timerRun = false;
		}
	}

	/**
	 * 启动轮询
	 */
	private void startTimer() {
		// The first run comes after 300 ms, then every 2 s. The timerRun guard avoids scheduling
		// the same TimerTask twice, which Timer rejects with IllegalStateException.
		if (!timerRun) {
			if (timer != null && timerTask != null) {
				timerRun = true;
				timer.schedule(timerTask, 300, 2 * 1000); //毫秒
			}
		}
	}

	/**
	 * 加载h5充值页面
	 * @param context 上下文
	 * @param dataUrl 跳转url
	 * @param titleStr title字符串
	 * @param bundle 携带数据
	 */
	public void startWebView(Context context, String dataUrl, String titleStr, Bundle bundle) {
		// Returns silently on a null context or an empty URL.
		if (context == null) {
			return;
		}
		if (StringVerifyUtil.isEmpty(dataUrl)) {
			return;
		}
		Logger.printLog(TAG, "pay startWebView url=" + dataUrl);
		Intent data = new Intent(context, WebViewActivity.class);
		data.putExtra("url", dataUrl);
		data.putExtra("title", titleStr);

		if (bundle != null) {
			data.putExtras(bundle);
		}

		context.startActivity(data);
	}

	/**
	 * 创建订单
	 * @param terminal 支付方式，如支付宝（alipay_app）
	 */
	public void createOrder(final String terminal, final String orderNo, final String envelopeId, final String rebateId) {
		// If parsing mPayUrl throws, the error is logged and the request is still sent with
		// whatever fields were added before the failure.
		String createUrl = UrlManager.getPlatformUrl().sdkCreateOrderUrl();
		HashMap<String, Object> stringObjectHashMap = new HashMap<>();
		try {
			Uri uri = Uri.parse(mPayUrl);
			String queryPayData = uri.getQueryParameter("payData");
			// The user_token query parameter is sent as token.
			String t = uri.getQueryParameter("user_token");

			String decode = URLDecoder.decode(queryPayData, "UTF-8");
			String payData = new String(Base64.decode(decode.getBytes(), Base64.NO_WRAP));
			Logger.printLog(TAG, payData);
			JSONObject params = new JSONObject(payData);

			stringObjectHashMap.put("uid", params.optString("uid"));
			stringObjectHashMap.put("game_id", params.optString("game_id"));
			stringObjectHashMap.put("sid", params.optString("sid"));
			stringObjectHashMap.put("actor_id", params.optString("actor_id"));
			stringObjectHashMap.put("order_no", params.optString("order_no"));

			stringObjectHashMap.put("money", params.optString("money"));
			stringObjectHashMap.put("subject", params.optString("subject"));
			stringObjectHashMap.put("time", params.optString("time"));
			stringObjectHashMap.put("sign", params.optString("sign"));
			stringObjectHashMap.put("terminal", terminal); //区分渠道
			stringObjectHashMap.put("isclient", "1");

			String deviceInfo = new DeviceInfo().getDeviceInfo();
			//创建订单增加启动数据
			stringObjectHashMap.put("h5_tj_data", deviceInfo);
			stringObjectHashMap.put("token", t);
			stringObjectHashMap.put("bid", UserInformation.getInstance().getData_package_name());
			stringObjectHashMap.put("sdk_version", "4.9.22");
			stringObjectHashMap.put("c_game_id", UserInformation.getInstance().getData_c_game_id());

			//区分内购ID
			stringObjectHashMap.put("product_id", params.optString("product_id", ""));
			stringObjectHashMap.put("rebate_id", rebateId);

			//优惠券模式字段
			stringObjectHashMap.put("envelope_id", envelopeId);
			//父游戏标识
			stringObjectHashMap.put("fx_c_game_id", UserInformation.getInstance().getData_fx_c_game_id());
			//子游戏标识
			stringObjectHashMap.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id());
			//游戏内点击充值：点击创建订单时，上传sqlg参数
			stringObjectHashMap.put("sqlg", AccountManager.getInstance().isShowLogo() ? 1 : 0);

			Logger.printLog(TAG, stringObjectHashMap.toString());

		} catch (Exception e) {
			Logger.e(e.toString());
		}

		DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(final JSONObject paramObject) {
				Logger.printLog(TAG, " createOrder type: " + ",callbackSuccess:" + paramObject.toString());
				// code 1 with a data object passes data.order_id to orderPay; code 1 without data
				// does nothing.
				int status = paramObject.optInt("code");
				String msg = paramObject.optString("msg", "");

				if (1 == status) { // 创建订单成功，请求预下单
					final JSONObject dataJSONObject = paramObject.optJSONObject("data");
					if (dataJSONObject != null) {
						final String order_id = dataJSONObject.optString("order_id");
						Logger.printLog(TAG, " createOrder type: " + ",order_id:" + order_id);

						// 预充值
						orderPay(order_id);
					}
				} else {
					switch (status) {
						case ORDER_RESP_CODE_NO_BIND_LOGIN: // -24
						case ORDER_RESP_CODE_NO_BIND_NO_LOGIN:
							// A resultCode of 1 calls createOrder again with the same arguments,
							// so the server check runs again on the retry.
							AntiAddictionManager.getInstance().showRealNameAuthDialog(104, null, (resultCode, resultMsg) -> {
								if (resultCode == 1) {
									createOrder(terminal, orderNo, envelopeId, rebateId);
								}
							});
							break;
						case ORDER_RESP_CODE_AGE_16_AND_18: //10003
						case ORDER_RESP_CODE_AGE_8_AND_16: //10002
						case ORDER_RESP_CODE_AGE_LESS_8: //10001
							AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(msg);
							break;
						default:
							// Any other code only shows the server's msg as a toast.
							CommonUtils.showToast(SDKAppManager.getInstance().getContext(), msg);
							break;
					}
				}
			}

			@Override
			public void callbackError(String errInfo, Throwable e) {
				// Network errors go straight to callback slot 5 as failure -10006.
				CallbackManager.getInstance().getCallback(5).onFailure(-10006, errInfo);
			}
		};
		DoRequestUtils.doRequest(callback, new RequestModel(createUrl, stringObjectHashMap));
	}

	/**
	 * Sends only order_id. The response's data string goes unchanged to alipayV2 as the order
	 * info, and the response code is not checked.
	 */
	public void orderPay(String orderId) {
		String payUrl = UrlManager.getPlatformUrl().sdkPayAppUrl();
		HashMap<String, Object> stringObjectHashMap = new HashMap<>();
		try {
			stringObjectHashMap.put("order_id", orderId);
		} catch (Exception e) {
			Logger.e(e.toString());
		}

		DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(final JSONObject paramObject) {
				Logger.printLog(TAG, " orderPay type: " + ",callbackSuccess:" + paramObject.toString());

				String data = paramObject.optString("data");
				Logger.printLog(TAG, " orderPay type: " + ",data:" + data);

				alipayV2(orderId, data);
			}

			@Override
			public void callbackError(String errInfo, Throwable e) {
				CallbackManager.getInstance().getCallback(5).onFailure(-10006, errInfo);
			}
		};
		DoRequestUtils.doRequest(callback, new RequestModel(payUrl, stringObjectHashMap));
	}

	/**
	 * Bound to the main looper, so toasts and callbacks run on the UI thread even though PayTask
	 * runs elsewhere.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					Map<String, String> resultObj = (Map<String, String>) msg.obj;
					// Taken out first so that PayResult sees only the keys PayTask returned.
					String orderNo = resultObj.remove("sq_order_no");
					PayResult payResult = new PayResult(resultObj);
					// 支付宝返回此次支付结果及加签，建议对此进行验签
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					String failTips = "支付失败，请下载最新的支付宝APP";
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Logger.printLog(TAG, "支付成功 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
						CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());

						//上报事件
						try {
							AppQualityManager.report(AppQualityEvent.PAY_RESULT_ALIPAY_SUCCESS, payResult.toString());
						} catch (Exception e) {
							//上报事件异常，不影响支付流程，直接捕获异常
							Log.e(TAG, "PAY_RESULT_ALIPAY_SUCCESS 事件上报异常");
						}
					} else {
						Logger.printLog(TAG, "支付失败 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
						try {
							AppQualityManager.report(AppQualityEvent.PAY_RESULT_FAILED_ALIPAY_ERROR, payResult.toString());
						} catch (Exception e) {
							//上报事件异常，不影响支付流程，直接捕获异常
							Log.e(TAG, "PAY_RESULT_FAILED_ALIPAY_ERROR 事件上报异常");
						}

						// Two steps turn the status into a tip. For example, 5000 becomes 2 and
						// shows the busy-retry tip. 6001 becomes 3 and returns with no toast and
						// no failure callback. 4000 and 4001 share one tip, and unknown codes
						// become -1 and get the generic tip.
						int payStatus = 1;
						switch (resultStatus) {
							case "4000":
								payStatus = 0;
								break;
							case "4001":
								payStatus = 1;
								break;
							case "5000":
								payStatus = 2;
								break;
							case "6001":
								payStatus = 3;
								break;
							case "6002":
								payStatus = 4;
								break;
							case "6004":
								payStatus = 5;
								break;
							case "8000":
								payStatus = 6;
								break;
							default:
								payStatus = -1;
								break;
						}
						switch (payStatus) {
							case 0:
							case 1:
								failTips = "支付失败，请下载最新的支付宝APP";
								break;
							case 2:
								failTips = "操作频繁，请稍后再试";
								break;
							case 3:
								//取消支付，不提示用户，也不回调失败
								return;
							case 4:
								failTips = "网络异常，请检查网络环境";
								break;
							case 5:
								failTips = "支付结果未知，请查看游戏到账";
								break;
							case 6:
								failTips = "支付处理中，请稍候";
								break;
							default:
								failTips = "支付错误，请稍后再试或联系客服";
								break;
						}
						CommonUtils.showToast(SDKAppManager.getInstance().getContext(), failTips);
						// The failure message carries the raw status, for example "error:6002.".
						CallbackManager.getInstance().getCallback(5).onFailure(-10006, "error:" + resultStatus + ".");
					}
					break;
				}
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						Logger.printLog(TAG, "授权成功");
					} else {
						// 其他状态值则为授权失败
						Logger.printLog(TAG, "授权失败");
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	/**
	 * 获取支付信息根据cp订单号
	 * @param cpOrderId 订单号
	 * @return sq支付信息
	 */
	private SQPayInfo getPayInfoByOrderID(String cpOrderId) {
		// An empty id or an empty map gives a new SQPayInfo that is not in the map, so request
		// flags set on it are not kept. A map that holds other orders but not this one gives null.
		if (TextUtils.isEmpty(cpOrderId)) {
			return new SQPayInfo();
		}
		final Map<String, SQPayInfo> temp = PayManager.mapPayInfo;
		if (temp == null || temp.isEmpty()) {
			return new SQPayInfo();
		}
		return temp.get(cpOrderId);
	}

	/**
	 * 获取支付结果
	 * @param params 参数集合
	 */
	public void requestPayResult(final HashMap<String, Object> params) {
		if (params == null) {
			return;
		}
		// A missing or empty order_no is reported and ends the call, which also covers the empty
		// map that buildRequestPayStatusBody returns for null.
		if (TextUtils.isEmpty((String) params.get("order_no"))) {
			//上报事件
			AppQualityManager.report(AppQualityEvent.PAY_FAILED_OTHER_REASON, "订单号为空。");
			return;
		}
		String payResultUrl = UrlManager.getPlatformUrl().sdkPayResultUrl();
		//h5支付走其他支付结果接口
		if (isFromH5) {
			payResultUrl = UrlManager.getPlatformUrl().sdkPayH5ResultUrl();
		}

		final String finalOrderID = String.valueOf(params.get("order_no"));
		final String sqOrderID = String.valueOf(params.get("sq_order_no"));
		// String.valueOf turns a missing key into the text "null".
		final String money = String.valueOf(params.get("money"));

		final SQPayInfo sqPayInfo = getPayInfoByOrderID(finalOrderID);
		//确保每个订单同时只有一个请求
		if (sqPayInfo.isRequest()) {
			return;
		}
		sqPayInfo.setRequest(true);

		DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject paramObject) {
				Logger.printLog(TAG, " getPayResult isFromH5:" + isFromH5 + " ,callbackSuccess:" + paramObject.toString());
				String msg = paramObject.optString("msg");
				int status = paramObject.optInt("code");
				// code 1 reports success, records the purchase, and drops the order so it is no
				// longer polled.
				if (1 == status) { //充值成功
					CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());

					ThirdDataReportManager.getInstance().reportPurchase(false, sqOrderID, money);

					Logger.i("充值成功，money:" + money + "mMoney,：" + mMoney);

					mapPayInfo.remove(finalOrderID);

					if (AccountManager.getInstance().getLoginModel() == 3) {
						// Truncates money, so "6.99" is reported as 6.
						int intMoney = (int) Float.parseFloat(money);
						MiniGameAppManager.getInstance().reportPayEvent(intMoney);

						Map<String, String> params = new HashMap<>();
						params.put("money", String.valueOf(intMoney));
						AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_APP_PAY, params);
					}
					//上报事件
					AppQualityManager.report(AppQualityEvent.PAY_RESULT_PAY_SUCCESS, sqOrderID);
				} else {
					// code 0 means still pending. The first pending reply restarts the clock, and
					// the second one fires the failure callback once. The order is removed only
					// when the count before the increment was already MAX_REQUEST_COUNT (9) or
					// more.
					if (paramObject.optInt("code") == 0) { //轮训次数规则
						int count = sqPayInfo.getRequestCount();

						if (count == 0) {
							//记录开始轮训的时间(秒)
							sqPayInfo.setRequestTime(System.currentTimeMillis() / 1000);
							//上报事件
							AppQualityManager.report(AppQualityEvent.PAY_RESULT_PAY_FAILED, sqOrderID);
						}
						if (count == 1) {
							CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
						}
						sqPayInfo.setRequestCount(count + 1);
						sqPayInfo.setRequest(false);
						if (count >= MAX_REQUEST_COUNT) {
							//从缓存中删除已经超过请求次数的订单
							mapPayInfo.remove(finalOrderID);
						}
					} else {
						// Any other code fails the payment at once and stops polling this order.
						CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
						mapPayInfo.remove(finalOrderID);
						//上报事件
						AppQualityManager.report(AppQualityEvent.PAY_RESULT_FAILED_OTHER_REASON, sqOrderID);
					}
				}
			}

			@Override
			public void callbackError(String errInfo, Throwable e) {
				Logger.printErrorLog(TAG, " getPayResult isFromH5:" + isFromH5 + " ,callbackError: " + errInfo);
				// Clears the in-flight flag and restarts the clock without raising the count, so
				// the same interval is waited again from now.
				sqPayInfo.setRequest(false);
				//重置起始轮询时间
				sqPayInfo.setRequestTime(System.currentTimeMillis() / 1000);
				CallbackManager.getInstance().getCallback(5).onFailure(-10006, errInfo);
				//上报事件
				AppQualityManager.report(AppQualityEvent.PAY_RESULT_FAILED_NET_ERROR, sqOrderID);
			}
		};
		DoRequestUtils.doRequest(callback, new RequestModel(payResultUrl, params));
	}

	/**
	 * A null order gives an empty map, which requestPayResult rejects because order_no is missing.
	 */
	public HashMap<String, Object> buildRequestPayStatusBody(SQPayInfo sqPayInfo) {
		HashMap<String, Object> params = new HashMap<>();
		if (sqPayInfo == null) {
			return params;
		}
		params.put("appid", sqPayInfo.getAppId());
		params.put("uid", sqPayInfo.getUid());
		params.put("game_id", sqPayInfo.getGameId()); //取用户传入的游戏ID等值
		params.put("sid", sqPayInfo.getServerId());
		params.put("sname", sqPayInfo.getServerName());

		params.put("actor_id", sqPayInfo.getRoleId());
		params.put("actor_name", sqPayInfo.getRoleName());
		params.put("game_coin", sqPayInfo.getGameCoin());
		params.put("product_id", sqPayInfo.getProductId());

		params.put("money", sqPayInfo.getMoney());
		params.put("subject", sqPayInfo.getSubject());
		// order_no is the CP order id and the map key; sq_order_no is the platform id taken from
		// goPay's payData.
		params.put("order_no", sqPayInfo.getCpOrderId());
		params.put("sq_order_no", sqPayInfo.getSqOrderId());

		params.put("time", sqPayInfo.getOrderTime());
		params.put("referer", sqPayInfo.getReferer());
		params.put("pdata", sqPayInfo.getpData());
		params.put("ext", sqPayInfo.getExtData());
		params.put("sign", sqPayInfo.getCpSign());
		params.put("device_info", sqPayInfo.getDeviceInfo());

		return params;
	}

	// 定时器轮询：从订单的缓存map中获取订单信息，请求支付结果
	public void handlePayResult() {
		// Runs on the Timer thread. Once the map is empty the timer is cancelled, and only a later
		// goPay can create a new one.
		final Map<String, SQPayInfo> temp = PayManager.mapPayInfo;
		Logger.printLog(TAG, "getPayResult pay list：" + temp.toString());
		if (temp.isEmpty()) {
			cancelTimer();
			return;
		}
		// Iterating the ConcurrentHashMap is fine while request callbacks remove entries from it.
		for (String key : temp.keySet()) {
			SQPayInfo sqPayInfo = temp.get(key);
			if (sqPayInfo == null) {
				continue;
			}
			int requestCount = sqPayInfo.getRequestCount();
			// Counts outside the array are marked as in flight so requestPayResult skips them,
			// while the entry itself stays in the map.
			if (requestCount < 0 || requestCount >= MAX_REQUEST_COUNT) {
				sqPayInfo.setRequest(true);
				Logger.printLog(TAG, "getPayResult requestCount over：" + temp);
				continue;
			}
			//根据订单已请求的次数确定轮询间隔（秒）
			long curTime = System.currentTimeMillis() / 1000;
			// requestTime is reset only on the first pending reply, so intervals are seconds since
			// polling began, not gaps between polls. At count 2 the poll fires 15 s after that
			// start, and at count 8 after 620 s.
			long intervalTime = PayManager.INTERVAL_ARRAY[requestCount];
			long lastTime = sqPayInfo.getRequestTime();
			if (curTime - lastTime >= intervalTime) {
				HashMap<String, Object> params = buildRequestPayStatusBody(sqPayInfo);
				requestPayResult(params);
				// At most one order is queried per 2-second tick; other due orders wait for later
				// ticks.
				break;
			}
		}
	}

	/*
	 * 获取支付结果：解析payData中的订单号，从订单的缓存map中获取订单信息并请求支付结果，然后启动定时器轮询
	 */
	public void getPayResult(String payData) {
		// If decoding fails, the exception skips the assignment and the key stays mLastPayOrderId.
		// If no cached order matches, the params stay empty and requestPayResult only reports and
		// returns.
		Logger.printLog(TAG, "getPayResult2 payData:" + payData);
		String orderNoPayData = mLastPayOrderId;
		HashMap<String, Object> params = new HashMap<>();

		try {
			String decode = URLDecoder.decode(payData, "UTF-8");
			String payData2 = new String(Base64.decode(decode.getBytes(), Base64.NO_WRAP));
			Logger.printLog(TAG, "getPayResult2 decode payData:" + payData2);
			JSONObject params2 = new JSONObject(payData2);

			orderNoPayData = params2.optString("order_no");
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		Logger.printLog(TAG, "getPayResult2 payOrderId:" + mLastPayOrderId);
		final Map<String, SQPayInfo> temp = PayManager.mapPayInfo;
		if (!temp.isEmpty()) {
			final SQPayInfo sqPayInfo = temp.get(orderNoPayData);//此处直接使用支付订单号获取
			if (sqPayInfo != null) {
				params = buildRequestPayStatusBody(sqPayInfo);
			}
		}

		requestPayResult(params);
		// Has an effect only when goPay has already created the timer and it is not yet running.
		startTimer();
	}
}
