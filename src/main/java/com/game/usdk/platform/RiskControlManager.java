/*
 * Sends three signed POST requests that check identity for an order: real-name verification,
 * face-recognition setup and face-recognition verification. Each method fills a TreeMap with its
 * own fields plus user id, device info, child game id, package version, OS and a timestamp in
 * seconds. It then signs the map with sign, adds the result as the sign field and posts a HashMap
 * copy through SDKNetworkApi. Results arrive asynchronously in an SDKNetworkCallback and are
 * passed on to the strategy callback. requestFaceInit hands the server's certifyID to its
 * callback, and requestFaceVerify sends a certify id under the key certifyid.
 */
package com.game.usdk.platform;

import android.content.Context;
import android.util.Base64;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.UserInformation;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.EncUtil;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.lanrato.h5gamessdk.riskcontrol.FaceRecognitionStrategy;
import com.lanrato.h5gamessdk.riskcontrol.RealNameVerifyStrategy;
import com.lanrato.h5gamessdk.riskcontrol.data.ResponseInfo;
import com.galrotor.base.common.util.EncryptionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风控管理器
 */
final class RiskControlManager {

  /**
   * 请求实名认证
   *
   * @param context
   * @param name      真实姓名
   * @param idNumber  身份证号码
   * @param orderId
   * @param callback
   */
  static void requestRealName(final Context context, String name, String idNumber,
      String orderId, final RealNameVerifyStrategy.Callback callback) {
    // Sends the name and ID number, each passed through EncUtil.enc, with the order id for
    // real-name checking. Every outcome reaches the callback. A network error also
    // shows a toast.
    GameUSDK gameSDK = GameUSDK.getInstance();

    // A TreeMap keeps the keys in natural String order, and sign walks them in that order, so the
    // same fields always give the same signed string; a HashMap here would give an unstable order
    // and a different digest.
    final TreeMap<String, String> reqMap = new TreeMap<>();
    reqMap.put("name", EncUtil.enc(name));
    reqMap.put("id_card", EncUtil.enc(idNumber));
    reqMap.put("user_id", gameSDK.getGameUser().getUid());
    reqMap.put("order_id", orderId);
    reqMap.put("device_info", new GameUDeviceInfo(context).getDeviceInfo());
    reqMap.put("c_game_id", GameUSDK.getInstance().getChildGameId());
    reqMap.put("os", "android");
    reqMap.put("pkgVersionName",
        UserInformation.getInstance().getData_package_version());
    // The timestamp is in whole seconds, for example 1700000000123 ms becomes 1700000000. It is
    // added before signing, so it is part of the signature.
    reqMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    // The signature is computed before the sign key is added, so it covers every other field but
    // not itself; adding sign first would change the digest.
    final String sign = sign(reqMap);
    reqMap.put("sign", sign);

    LoggerU.d("real name: order_id=" + orderId);

    SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(null, false);
    // The map is copied into a HashMap only for posting, after the signature has been taken, so
    // the copy's iteration order no longer matters.
    sdkNetworkApi
        .postRequest("https://pay-api.example/api/v1/risk/realname/verify",
            new HashMap<>(reqMap), new SDKNetworkCallback() {
              @Override
              public void onSuccess(int code, String msg, String result) {
                LoggerU.d("real name: code=" + code + ", msg=" + msg + ", result=" + result);
                // On success the response body is only logged; the callback gets no data, only the
                // fact of success.
                callback.onSuccess();
              }

              @Override
              public void onError(int code, String msg, String result) {
                LoggerU.w("real name: code=" + code + ", msg=" + msg + ", result=" + result);
                callback.onFailure();
                // Server errors and network errors both report failure to the callback first and
                // then show the message as a toast on the given context.
                ToastUtil.toast(context, msg);
              }

              @Override
              public void onNetError(String msg) {
                callback.onFailure();
                ToastUtil.toast(context, msg);
              }
            });
  }

  /**
   * 请求人脸识别-初始化
   *
   * @param context
   * @param orderId
   * @param info
   * @param callback
   */
  static void requestFaceInit(final Context context, String orderId, String info,
      final FaceRecognitionStrategy.ICallback<String> callback) {
    GameUSDK gameSDK = GameUSDK.getInstance();

    final TreeMap<String, String> reqMap = new TreeMap<>();
    reqMap.put("order_id", orderId);
    // info is Base64-encoded from its bytes in the default charset, with NO_WRAP so no line breaks
    // end up in the form value or the signed string; a null info throws NullPointerException here,
    // before any request is sent.
    reqMap.put("info", Base64.encodeToString(info.getBytes(), Base64.NO_WRAP));
    reqMap.put("user_id", gameSDK.getGameUser().getUid());
    reqMap.put("device_info", new GameUDeviceInfo(context).getDeviceInfo());
    reqMap.put("c_game_id", GameUSDK.getInstance().getChildGameId());
    reqMap.put("pkgVersionName",
        UserInformation.getInstance().getData_package_version());
    reqMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    reqMap.put("os", "android");
    String sign = sign(reqMap);
    reqMap.put("sign", sign);

    LoggerU.d("requestFaceInit() ==> start, order_id=" + orderId);

    SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(null, false);
    sdkNetworkApi
        .postRequest("https://pay-api.example/api/v1/risk/face/request",
            new HashMap<>(reqMap), new SDKNetworkCallback() {
              @Override
              public void onSuccess(int code, String msg, String result) {
                LoggerU.d(
                    "requestFaceInit() ==> onSuccess(): code=" + code + ", msg=" + msg + ", data="
                        + result);
                // The callback may be null, and then the response is only logged.
                if (callback == null) {
                  return;
                }
                String certifyId = "";
                try {
                  JSONObject tempObj = new JSONObject(result);
                  // optString falls back to an empty id when certifyID is missing or null, so
                  // onSuccess can receive an empty id; only a body that is not valid JSON reaches
                  // onFail.
                  certifyId = tempObj.optString("certifyID", "");
                  callback.onSuccess(certifyId);
                } catch (JSONException e) {
                  e.printStackTrace();
                  // A parse failure is reported through onFail with the exception message, and the
                  // stack trace is printed.
                  callback.onFail(e.getMessage());
                  LoggerU
                      .e("RiskControl ==> faceRecognition(), onSuccess(), e: " + e
                          .getMessage());
                }
              }

              @Override
              public void onError(int code, String msg, String result) {
                LoggerU.e(
                    "requestFaceInit() ==> onError(): code=" + code + ", msg=" + msg + ", result="
                        + result);
                if (callback != null) {
                  callback.onFail(msg);
                }
              }

              @Override
              public void onNetError(String returnParam) {
                LoggerU.e(
                    "requestFaceInit() ==> onNetError(): errorMsg=" + returnParam);
                if (callback != null) {
                  callback.onFail(returnParam);
                }
              }
            });
  }

  /**
   * 请求人脸识别-验证
   *
   * @param context
   * @param orderId
   * @param info
   * @param certifyId
   * @param callback
   */
  static void requestFaceVerify(final Context context, String orderId, String info,
      String certifyId, final FaceRecognitionStrategy.ICallback<ResponseInfo> callback) {
    GameUSDK gameSDK = GameUSDK.getInstance();

    final TreeMap<String, String> reqMap = new TreeMap<>();
    // The certify id is sent with a lowercase key, certifyid, and this key is also part of the
    // signed string.
    reqMap.put("certifyid", certifyId);
    reqMap.put("order_id", orderId);
    reqMap.put("info", Base64.encodeToString(info.getBytes(), Base64.NO_WRAP));
    reqMap.put("user_id", gameSDK.getGameUser().getUid());
    reqMap.put("device_info", new GameUDeviceInfo(context).getDeviceInfo());
    reqMap.put("c_game_id", GameUSDK.getInstance().getChildGameId());
    reqMap.put("pkgVersionName",
        UserInformation.getInstance().getData_package_version());
    reqMap.put("os", "android");
    reqMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    String sign = sign(reqMap);
    reqMap.put("sign", sign);

    LoggerU.d("requestFaceVerify() ==> start, order_id=" + orderId);
    SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(null, false);
    sdkNetworkApi
        .postRequest("https://pay-api.example/api/v1/risk/face/verify",
            new HashMap<>(reqMap), new SDKNetworkCallback() {
              @Override
              public void onSuccess(int code, String msg, String result) {
                LoggerU.d("requestFaceVerify() ==> onSuccess(): code=" + code
                    + ", msg=" + msg + ", result=" + result);
                if (callback == null) {
                  return;
                }
                // Only the code and message from the network layer go into ResponseInfo; the
                // result body is logged but not parsed, so the callback sees only that code and
                // message.
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.setCode(code);
                responseInfo.setMessage(msg);
                callback.onSuccess(responseInfo);
              }

              @Override
              public void onError(int code, String msg, String result) {
                LoggerU
                    .e("requestFaceVerify() ==> onError(): code=" + code + ", msg=" + msg
                        + ", result=" + result);
                if (callback != null) {
                  callback.onFail(msg);
                }
              }

              @Override
              public void onNetError(String returnParam) {
                LoggerU.e("requestFaceVerify() ==> onNetError(): errorMsg="
                    + returnParam);
                if (callback != null) {
                  callback.onFail(returnParam);
                }
              }
            });
  }

  /**
   * 计算请求签名（按键排序拼接参数后加盐做 MD5）
   *
   * @param reqMap
   */
  private static String sign(TreeMap<String, String> reqMap) {
    // Builds key=value& for each entry in sorted key order, adds a fixed salt, and returns
    // EncryptionUtils' MD5 of the whole string. For example, {a=1, b=2} becomes "a=1&b=2&"
    // followed by the salt. A null value is appended as the text null.
    StringBuilder reqBuffer = new StringBuilder();
    Iterator<Map.Entry<String,String>> iterator = reqMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String,String> entry = iterator.next();
      reqBuffer.append(entry.getKey()).append("=").append(entry.getValue())
          .append("&");
    }

    // The salt follows the last '&' directly and has no key; changing the salt or where it goes
    // changes every signature.
    reqBuffer.append("SIGN_SECRET_PLACEHOLDER");
    return EncryptionUtils.md5Encryption(reqBuffer.toString());
  }
}
