/*
 * Sends game-progress reports to platform endpoints. These cover server selection, role creation,
 * the pre-entry server page, entering the game, and float icon clicks. Each report's Bundle
 * combines the caller's data with the current user and device info, and every Bundle report except
 * float clicks also carries an MD5 sign. One shared instance keeps the last non-empty server id
 * and name, the latest role id and name, and a lazily generated GUID. Types 1000, 1001 and 1002
 * are saved through ReportCacheManager before sending and fire quality start events; success
 * deletes the saved copy, while failure records a quality failure and calls judgeTimerStart. Type
 * 1003 and float clicks are sent uncached and their outcome is only logged.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.h5gamessdk.manager.report.ReportCacheManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.SDKUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DataReportManager {

	/** FLOAT_CLICK_EVENT_* 浮标点击数据类型 */
	public static final String KEY_FLOAT_CLICK_EVENT_SWITCH = "37sdk-switch-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_ACCOUNTS = "37sdk-accounts-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_GIFT = "37sdk-Gift-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_COUPON = "37sdk-Coupon-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_NOTICE = "37sdk-Notice-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_ACTIVITY = "37sdk-activity-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_ASSISTANT = "37sdk-assistant-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_DOWNLOAD = "37sdk-download-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_KF = "37sdk-kf-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_GZH = "37sdk-gzh-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_FORUM = "37sdk-forum-icon";
	public static final String KEY_FLOAT_CLICK_EVENT_SHARE = "37sdk-share-icon";


	/**
	 * Created on the first getInstance call and then returned to every caller, so the server, role
	 * and GUID state below is shared by all reports.
	 */
	private static DataReportManager instance = null;

	/**
	 * Empty until getGUID first runs; after that it stays fixed for this instance, so every report
	 * sends the same guid.
	 */
	private String GUID = "";

	/**
	 * Replaced only when a report's bundle has a non-empty serverId, so a later bundle without one
	 * leaves the previous value in place.
	 */
	private String serverId = "";

	private String serverName = "";

	/**
	 * Unlike the server fields, roleId and roleName are overwritten by every reportEnterGameData
	 * call and reset to "" when the bundle lacks them.
	 */
	private String roleId = "";

	private String roleName = "";

	public static DataReportManager getInstance() {
		if (null == instance) {
			instance = new DataReportManager();
		}
		return instance;
	}

	private DataReportManager() {
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	/**
	 * 获取唯一标识，为空时生成
	 * @return 唯一标识
	 */
	public String getGUID() {
		// TextUtils.isEmpty treats both null and "" as empty, so either state triggers generation.
		if (TextUtils.isEmpty(GUID)) {
			GUID = UUID.randomUUID().toString();
		}
		return GUID;
	}

	@SuppressWarnings("VisibleForTests")
	public void reportEnterGameServerData(Context activity, Bundle data, final int type) {

		// Unix time in seconds as text, e.g. 1700000000123 ms divided by 1000 gives "1700000000".
		final String time = System.currentTimeMillis() / 1000L + "";

		// Prepending "" turns each value into a String; a null object would become the text
		// "null".
		final String gameId = "" + UserInformation.getInstance().getData_game_id();
		final String uid = "" + UserInformation.getInstance().getmUser().getUid();
		final String login_account = "" + UserInformation.getInstance().getmUser().getLogin_account();
		final String deviceInfo = new DeviceInfo().getDeviceInfo();

		// The stored serverId keeps the last known value, and the sid field below sends this
		// stored value rather than the raw incoming one.
		String tmpServerId = data.getString("serverId");
		if (!TextUtils.isEmpty(tmpServerId)) {
			serverId = tmpServerId;
		}


		// The stored name follows the same keep-last rule, but server_name in the request takes
		// the incoming tmpVer directly.
		String tmpVer = data.getString("serverName");
		if (!TextUtils.isEmpty(tmpVer)) {
			this.serverName = tmpVer;
		}

		Bundle requestBundle = new Bundle();
		requestBundle.putString("guid", getGUID());
		requestBundle.putString("gid", gameId);
		requestBundle.putString("c_game_id",UserInformation.getInstance().getData_c_game_id());
		requestBundle.putString("sid", serverId);
		requestBundle.putString("server_name", tmpVer);
		requestBundle.putString("uid", uid);
		requestBundle.putString("user_id", uid);
		requestBundle.putString("login_account", login_account);
		requestBundle.putString("time", time);
		requestBundle.putString("device_info", deviceInfo);
		String key = UrlManager.getPlatformUrl().dateReportKey();
		// The server must rebuild this exact concatenation order: guid, gameId, the incoming
		// tmpServerId, time, then the key. String concatenation writes a null tmpServerId as
		// "null".
		final String sign = CommonUtils.getMd5EncryptionStr(getGUID() + gameId + tmpServerId + time + key);
		// The caller's whole bundle is sent as JSON, Base64-encoded without line breaks so the
		// value stays on one line.
		requestBundle.putString("extData", Base64.encodeToString(SDKUtil.bundle2Json(data).getBytes(),
		                                                         Base64.NO_WRAP));
		requestBundle.putString("sign", sign);

		requestBundle.putString("tj_way", LoginManager.getInstance().getUserActionTjWay());
		requestBundle.putString("tj_from", "800");
		// Added before the entity is built, so both the cached copy and the live request carry it.
		requestBundle.putString("retry", "1");

		// The same entity is passed to the quality events, the cached RequestModel and the
		// callbacks.
		final HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

		String url;
		// The type picks the endpoint and quality event. An unknown type logs and returns before
		// anything is cached or sent, but serverId and serverName have already been updated above.
		switch (type) {
			case 1002:
				url = UrlManager.getPlatformUrl().dataReportCreateRoleUrl();
				ReportCacheManager.getInstance().qualityReportStart(AppQualityEvent.CREATE_ROLE_REPORT_START,httpRequestEntity);
				break;
			case 1001:
				/** 防沉迷相关 */
				AntiAddictionManager.getInstance().setEnterGame(true);
				url = UrlManager.getPlatformUrl().dataReportEnterGameServerUrl();
				ReportCacheManager.getInstance().qualityReportStart(AppQualityEvent.SELECT_SERVER_REPORT_START,httpRequestEntity);
				break;
			default:
				Logger.e("错误的数据上报类型");
				return;
		}
		RequestModel requestModel = new RequestModel(url,httpRequestEntity);

		/** 缓存逻辑 */
		final String reportFileName = ReportCacheManager.getInstance().saveRequestModel(requestModel);

		DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				Logger.i(" reportEnterGameServerDate，type:" + type + " callbackSuccess:" + result.toString());
				try {
					// A response counts as success only when "code" is 1. Otherwise the error text
					// comes from "message", falling back to "msg" when that is empty.
					if (result.optInt("code") ==1) {
						reportSuccess(type,reportFileName,httpRequestEntity);
					} else {
						String message = result.optString("message");
						if (TextUtils.isEmpty(message)){
							message = result.optString("msg");
						}
						reportFailure(type, httpRequestEntity, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void callbackError(String error, Throwable throwable) {
				Logger.e( " reportEnterGameServerDate，type:" + type + " callbackError:" + error);
				reportFailure(type, httpRequestEntity, error);
			}
		};
		DoRequestUtils.doRequest(callback,requestModel);
	}

	/**
	 * Records the success quality event for the type, then deletes the cached request so it is not
	 * sent again.
	 */
	private void reportSuccess(int type, String reportFileName, HttpRequestEntity httpRequestEntity) {
		Logger.i( " reportSuccess，type:" + type + " fileName:" + reportFileName);
		switch (type) {
			case 1001:
				ReportCacheManager.getInstance().qualityReportSuccess(AppQualityEvent.SELECT_SERVER_REPORT_SUCCESS,httpRequestEntity,"");
				break;
			case 1002:
				ReportCacheManager.getInstance().qualityReportSuccess(AppQualityEvent.CREATE_ROLE_REPORT_SUCCESS,httpRequestEntity,"");
				break;
			default:
				return;
		}
		ReportCacheManager.getInstance().deleteRequestModel(reportFileName);
	}

	/**
	 * Records the failure quality event but leaves the cached file in place, then calls
	 * judgeTimerStart on ReportCacheManager.
	 */
	private void reportFailure(int type, HttpRequestEntity httpRequestEntity, String error) {
		Logger.e( " reportFailure，type:" + type + " callbackError:" + error);
		switch (type) {
			case 1001:
				ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.SELECT_SERVER_REPORT_FAILURE, httpRequestEntity, error);
				break;
			case 1002:
				ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.CREATE_ROLE_REPORT_FAILURE, httpRequestEntity, error);
				break;
			default:
				return;
		}

		ReportCacheManager.getInstance().judgeTimerStart();
	}


	@SuppressWarnings("VisibleForTests")
	public void reportEnterGameData(Activity activity, Bundle data, final int type) {
		final String time = "" + System.currentTimeMillis() / 1000L;
		final String gameId = "" + UserInformation.getInstance().getData_game_id();
		final String uid = "" + UserInformation.getInstance().getmUser().getUid();
		final String login_account = "" + UserInformation.getInstance().getmUser().getLogin_account();
		String deviceInfo = new DeviceInfo().getDeviceInfo();
		String c_game_id= UserInformation.getInstance().getData_c_game_id();
		String referer_type = UserInformation.getInstance().getData_referer_type();

		Bundle requestBundle = new Bundle();
		requestBundle.putString("guid", getGUID());
		requestBundle.putString("gid", gameId);

		// Same keep-last rule as in reportEnterGameServerData, but here sid sends the incoming
		// tmpServerId, not the stored value.
		String tmpServerId = data.getString("serverId");
		if (!TextUtils.isEmpty(tmpServerId)) {
			serverId = tmpServerId;
		}

		String tmpVer = data.getString("serverName");
		if (!TextUtils.isEmpty(tmpVer)) {
			this.serverName = tmpVer;
		}

		String tmpRoleId = data.getString("roleId");
		String tmpRoleName = data.getString("roleName");
		// Absent role values become "", so the getters never return null after this method runs.
		this.roleId = TextUtils.isEmpty(tmpRoleId) ? "" : tmpRoleId;
		this.roleName = TextUtils.isEmpty(tmpRoleName) ? "" : tmpRoleName;

		requestBundle.putString("sid", tmpServerId);
		requestBundle.putString("server_name", tmpVer);
		requestBundle.putString("c_game_id", c_game_id);
		requestBundle.putString("time", time);
		requestBundle.putString("uid", uid);
		requestBundle.putString("user_id", uid);
		requestBundle.putString("login_account", login_account);
		requestBundle.putString("device_info", deviceInfo);
		requestBundle.putString("referer_info", referer_type);

		// As in the other report method, the full caller bundle travels Base64-encoded as extData.
		requestBundle.putString("extData", Base64.encodeToString(SDKUtil.bundle2Json(data).getBytes(),Base64.NO_WRAP));

		String key = UrlManager.getPlatformUrl().dateReportKey();
		// This sign uses a different field order from reportEnterGameServerData: uid,
		// login_account, deviceInfo, gameId, time, key, with no guid or server id.
		final String sign = CommonUtils.getMd5EncryptionStr(uid + login_account  + deviceInfo +gameId + time + key);
		requestBundle.putString("sign", sign);

		requestBundle.putString("tj_way", LoginManager.getInstance().getUserActionTjWay());
		requestBundle.putString("tj_from", "800");

		String url ;
		final RequestModel requestModel;
		final HttpRequestEntity httpRequestEntity;
		// Stays "" for type 1003 because that branch caches nothing.
		String fileName="";
		switch (type) {
			/** 数据上报进入游戏前的位置 */
			case 1000:
				// Only type 1000 is marked for retry, cached, and given a start quality event, and
				// only this branch triggers ThirdDataRegisterManager registration.
				requestBundle.putString("retry", "1");
				httpRequestEntity = new HttpRequestEntity(requestBundle);
				url = UrlManager.getPlatformUrl().dataReportPreEnterGameServerUrl();
				requestModel = new RequestModel(url,httpRequestEntity);
				//保存请求
				fileName = ReportCacheManager.getInstance().saveRequestModel(requestModel);
				ReportCacheManager.getInstance().qualityReportStart(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_START, httpRequestEntity);
				/** 注册第三方数据采集 */
				ThirdDataRegisterManager.getManager().handleRegister();
				break;
			/** 数据上报 进入服游戏区   */
			case 1003:
				// Type 1003 skips caching and quality events; it only marks anti-addiction as
				// entered and sends.
				httpRequestEntity = new HttpRequestEntity(requestBundle);
				/** 防沉迷相关 */
				AntiAddictionManager.getInstance().setEnterGame(true);
				url = UrlManager.getPlatformUrl().dataReportEnterGameUrl();
				requestModel = new RequestModel(url,httpRequestEntity);
				break;
			default:
				Logger.e("错误的数据上报类型");
				return;
		}

		//供回调使用的 final 副本
		final String finalReportFileName = fileName;
		final HttpRequestEntity entity = httpRequestEntity;

		DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				Logger.i(" reportEnterGameData type:" + type + " ,callbackSuccess:" + result.toString());

				// Only type 1000 has bookkeeping: success deletes the cached file, while a non-1
				// code records a failure and calls judgeTimerStart. Type 1003 responses are only
				// logged.
				if (type == 1000) {
					if (result.optInt("code") ==1){
						ReportCacheManager.getInstance().qualityReportSuccess(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_SUCCESS, entity, "");
						ReportCacheManager.getInstance().deleteRequestModel(finalReportFileName);
					}else {
						// Error text comes from "message", falling back to "msg" when that is
						// empty, as in the other report method.
						String message = result.optString("message");
						if (TextUtils.isEmpty(message)){
							message = result.optString("msg");
						}
						ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_FAILURE, entity, message);
						ReportCacheManager.getInstance().judgeTimerStart();
					}
				}

			}

			@Override
			public void callbackError(String error, Throwable throwable) {
				Logger.e( " reportEnterGameData type:" + type+" ,callbackError: "+error);
				// A transport error for type 1000 records a failure and calls judgeTimerStart,
				// leaving the cached request in place.
				if (type == 1000) {
					ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_FAILURE,entity,error);
					ReportCacheManager.getInstance().judgeTimerStart();
				}
			}
		};
		DoRequestUtils.doRequest(callback,requestModel);
	}


	/**
	 * 浮标点击数据上报
	 *
	 * @param activity
	 * @param event
	 */
	@SuppressWarnings("VisibleForTests")
	public void reportFloatClickEvent(Activity activity, final String event) {
		Logger.i("reportFloatClickEvent(), event:" + event);
		// A null or empty event is dropped before any user data is read or any request is built.
		if (TextUtils.isEmpty(event)) {
			return;
		}

		final String time = System.currentTimeMillis() / 1000L + "";
		// Unlike the other methods, there is no "" prefix here, so the map may hold a null value
		// for "la".
		final String login_account = UserInformation.getInstance().getmUser().getLogin_account();

		// The payload is a plain map with short keys instead of a signed Bundle, and it is neither
		// cached nor quality-tracked.
		HashMap<String, Object> map = new HashMap<>();
		map.put("la", login_account);
		map.put("e5", event);
		map.put("e9", UserInformation.getInstance().getAppid());
		map.put("e10", time);
		map.put("e11", "sdk");
		map.put("e12", UserInformation.getInstance().getData_c_game_id());

		DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject result) {
				Logger.d("reportFloatClickEvent() callbackSuccess:" + result);
			}

			@Override
			public void callbackError(String error, Throwable throwable) {
				Logger.e("reportFloatClickEvent() callbackError:" + error);
			}
		};
		// Sent to the float click URL; both outcomes are only logged.
		DoRequestUtils.doRequest(callback,new RequestModel(UrlManager.getPlatformUrl().floatClickEventReportUrl(),map));
	}

}
