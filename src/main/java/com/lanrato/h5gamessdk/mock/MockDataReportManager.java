/*
 * Runs mock data-report mode as one process-wide instance. init reads two flags from shared
 * preferences. On first run it signs a config request carrying the device OAID; a debugging reply
 * turns mock mode on, schedules a simulated register and pay report and shows a floating button.
 * Later runs restore mock mode from the saved flag. The notify methods record each real report
 * outcome in reportState, tell the listener when it changes, queue it in cacheEvents and, once
 * sending is enabled, post each event to the server, re-queuing failures every 2 seconds. All
 * delayed work runs through the main-thread handler.
 */
package com.lanrato.h5gamessdk.mock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.FloatButton;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.CommonUtils;
import com.galrotor.base.common.util.FormatUtils;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class MockDataReportManager {

    private static final String SP_FILE_NAME = "data_report_mock";
    /**
     * Missing key reads as true, so a fresh install is treated as the first run and queries the
     * server.
     */
    private static final String KEY_FIRST = "first";
    /**
     * Missing key reads as false, so mock mode is off until a config reply or a saved flag turns
     * it on.
     */
    private static final String KEY_MOCK = "mock";
    /**
     * Signing prefix: it is joined with the timestamp and sorted parameters before hashing.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Null until init runs. After init, get() returns null once the activity is collected, which
     * the dialog and button paths check.
     */
    private WeakReference<Activity> activityRef;
    private SharedPreferences sp;
    /**
     * Only mock() sets this, and only to true. Until then trySendEvents leaves queued events in
     * place.
     */
    private boolean enableSendDataReportEvent;
    private MockMediaChannelArguments mediaChannelArguments;
    private MockDataReportArguments mockDataReportArguments;
    /**
     * Kept by reference, not copied, and handed to the state dialog as is.
     */
    private List<String> lackArgs = new ArrayList<>();
    private MockDataReportStateChangedListener stateChangedListener;

    private final MockDataReportState reportState = new MockDataReportState();
    /**
     * FIFO queue of events waiting to be sent. notify methods and failed sends append to it;
     * trySendEvents drains it.
     */
    private final List<CacheEvent> cacheEvents = new ArrayList<>();
    /**
     * Bound to the main looper, so every delayed runnable here runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built once
     * and lazily.
     */
    private static final class InstanceHolder {
        public static final MockDataReportManager INSTANCE = new MockDataReportManager();
    }

    public static MockDataReportManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Must run before any other method, since sp, activityRef and mediaChannelArguments are first
     * set here.
     */
    public void init(Activity activity, MockMediaChannelArguments mediaChannelArguments) {
        MockLog.i("mock init: " + mediaChannelArguments);

        this.activityRef = new WeakReference<>(activity);
        this.sp = activity.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        this.mediaChannelArguments = mediaChannelArguments;

        boolean isFirst = isFirst();
        boolean isMock = isMock();
        MockLog.i("mock state: isFirst=" + isFirst + ", isMock=" + isMock);

        // First run goes to the network. A saved mock flag only re-enables mock mode, with no
        // simulated events. Otherwise nothing happens.
        if (isFirst) {
            requestMockDataReportConfig();
        } else if (isMock) {
            mock(false);
        }
    }

    public void setLackArgs(List<String> lackArgs) {
        this.lackArgs = lackArgs;
    }

    private boolean isFirst() {
        return sp.getBoolean(KEY_FIRST, true);
    }

    private void setState(boolean isFirst, boolean isMock) {
        sp.edit().putBoolean(KEY_FIRST, isFirst).putBoolean(KEY_MOCK, isMock).apply();
    }

    private boolean isMock() {
        return sp.getBoolean(KEY_MOCK, false);
    }

    private void requestMockDataReportConfig() {
        MockLog.i("requestNetworkMockConfig");
        // The OAID arrives in a callback, and the request is built only once it is known.
        DeviceInfo.getOAID(oaid -> realRequestMockDataReportConfig(oaid));
    }

    private void realRequestMockDataReportConfig(String oaid) {
        // Timestamp in whole seconds; the same value goes into the parameters and the sign.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        HashMap<String, Object> haspMap = new HashMap<>();
        haspMap.put("device_type", "1");
        haspMap.put("imei", "");
        haspMap.put("oaid", oaid);
        haspMap.put("timestamp", timestamp);

        List<String> params = new ArrayList<>(haspMap.size());
        for (Map.Entry<String, Object> entry : haspMap.entrySet()) {
            params.add(String.join("=", entry.getKey(), entry.getValue().toString()));
        }
        // Sorted "key=value" strings, e.g. device_type=1&imei=&oaid=X&timestamp=T. The sign is
        // added afterwards, so it is never part of its own input.
        Collections.sort(params);
        String paramEncode = String.join("&", params);
        // The sign is md5 of "SIGN_KEY-T-params", where T is the timestamp above and params is the
        // sorted string just built.
        String sign = CommonUtils.getMd5EncryptionStr(String.join("-", SIGN_KEY, timestamp, paramEncode));
        haspMap.put("sign", sign);

        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                MockLog.i("request network mock config success: " + paramObject);
                try {
                    // The code is compared as a string, so a numeric 1 and a text "1" both count
                    // as success.
                    if (TextUtils.equals("1", paramObject.get("code").toString())) {
                        boolean isDebuggable = TextUtils.equals("1",
                            paramObject.getJSONObject("data").get("is_debugging").toString());
                        boolean isMock = false;
                        if (isDebuggable) {
                            mock(true);
                            isMock = true;
                        }
                        // Any parsed reply clears the first-run flag, so the config is fetched
                        // only once unless reset.
                        setState(false, isMock);
                    } else {
                        setState(false, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error, Throwable t) {
                // A network failure also leaves the saved flags untouched, so the request is
                // retried on the next init.
                MockLog.w("request network mock config fail: " + error);
                t.printStackTrace();
            }
        }, new RequestModel(UrlManager.getPlatformUrl().mockMediaDataReportConfigUrl(), haspMap));
    }

    /**
     * autoMock is true only for a fresh debugging reply. Restored sessions skip the simulated
     * reports.
     */
    private void mock(boolean autoMock) {
        MockLog.i("mock");
        enableSendDataReportEvent = true;
        if (autoMock) {
            mockRegisterAndPay();
        }
        showMockFloatingActionButton();
    }

    private void mockRegisterAndPay() {
        MockLog.i("mockRegisterAndPay");

        Random random = new Random();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mockReportRegisterEvent();
            }
        }, (random.nextInt(5) + 7) * 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mockReportPayEvent();
            }
        }, (random.nextInt(10) + 20) * 1000);
    }

    /**
     * Sends nothing until mock mode is on. Events queued before then wait for the next notify or
     * retry to call this again.
     */
    private void trySendEvents() {
        MockLog.i("try send events: " + enableSendDataReportEvent);

        if (!enableSendDataReportEvent) {
            return;
        }

        if (cacheEvents.isEmpty()) {
            MockLog.i("cache event is empty.");
            return;
        }

        try {
            // Removes and sends every queued event in one pass. Each success calls back into this
            // method, which then finds the queue empty or sends anything re-added.
            while (!cacheEvents.isEmpty()) {
                CacheEvent cacheEvent = cacheEvents.remove(0);
                requestReportMockDataReportState(cacheEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestReportMockDataReportState(CacheEvent cacheEvent) {
        MockLog.d("send event: " + cacheEvent);

        HashMap<String, Object> haspMap = new HashMap<>();
        // User fields are read at send time. client_time comes from when the event was created.
        haspMap.put("imei", UserInformation.getInstance().getData_imei());
        haspMap.put("oaid", UserInformation.getInstance().getData_oaid());
        haspMap.put("referer", UserInformation.getInstance().getData_referer());
        haspMap.put("referer_param", UserInformation.getInstance().getData_referer_param());
        haspMap.put("game_id", UserInformation.getInstance().getData_game_id());
        haspMap.put("c_game_id", UserInformation.getInstance().getData_c_game_id());
        haspMap.put("package_name", UserInformation.getInstance().getData_package_name());
        haspMap.put("client_time", cacheEvent.timestamp);

        haspMap.put("callback_event", "" + cacheEvent.event);
        // The state the notify call received: 1 success, 2 failure.
        haspMap.put("callback_status", "" + cacheEvent.state);

        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                MockLog.i("request report mock data report state success. msg=" + paramObject);
                trySendEvents();
            }

            @Override
            public void callbackError(String error, Throwable t) {
                MockLog.w("request report mock data report state fail. msg=" + error);
                t.printStackTrace();
                // A failed event goes back to the tail of the queue and is retried after 2000 ms,
                // with no limit on attempts.
                cacheEvents.add(cacheEvent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trySendEvents();
                    }
                }, 2000);
            }
        }, new RequestModel(UrlManager.getPlatformUrl().mockMediaDataReportUrl(), haspMap));
    }

    private void showMockFloatingActionButton() {
        MockLog.i("showMockFloatingActionButton");

        if (activityRef == null) {
            MockLog.i("showMockFloatingActionButton fail: activityRef is null.");
            return;
        }
        Activity activity = activityRef.get();

        MockLog.i("showMockFloatingActionButton, activity: " + activity);
        if (activity == null) {
            return;
        }

        FloatButton fbw = new FloatButton(activity);
        // The label text is shown as is on the button.
        fbw.setText("联调");
        fbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMockDataReportStateDialog();
            }
        });

        View decorView = activity.getWindow().getDecorView();
        // Posting to the decor view runs the show on the view's message queue, after work already
        // queued there.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                fbw.showAtLocation(decorView, Gravity.LEFT | Gravity.TOP, 0, 0);
            }
        });
    }

    private void showMockDataReportStateDialog() {
        // Reads activityRef without a null check, so init must have run before the button can call
        // this.
        Activity activity = activityRef.get();

        MockLog.i("showMockDataReportStateDialog, activity: " + activity);
        if (activity == null) {
            return;
        }

        ensureMockDataReportArguments();

        new MockDataReportStateDialog(activity, mockDataReportArguments, lackArgs).show();
    }

    private void ensureMockDataReportArguments() {
        // init argument
        if (mockDataReportArguments == null) {
            UserInformation userInformation = UserInformation.getInstance();

            mockDataReportArguments = new MockDataReportArguments(
                    userInformation.getData_package_name(),
                    userInformation.getData_package_version_code(),
                    userInformation.getData_package_version(),
                    userInformation.getData_sdk_version(),
                    userInformation.getData_c_game_id(),
                    userInformation.getData_fx_c_game_id(),
                    userInformation.getData_referer_type(),
                    userInformation.getData_referer(),
                    userInformation.getData_referer_param(),
                    userInformation.getData_adparam(),
                    userInformation.getData_adtype(),
                    userInformation.getData_adbid(),
                    mediaChannelArguments.type,
                    mediaChannelArguments.name,
                    mediaChannelArguments.appId,
                    mediaChannelArguments.appName,
                    mediaChannelArguments.appKey
            );

            MockLog.i("init MockDataReportArguments:" + mockDataReportArguments);
        }
    }

    void setMockDataReportStateChangedListener(MockDataReportStateChangedListener l) {
        MockLog.i("setMockDataReportStateChangedListener: " + l);
        stateChangedListener = l;
    }

    MockDataReportState getMockDataReportState() {
        return reportState;
    }

    /**
     * Saves first=true and mock=false so the next init queries the server again. The in-memory
     * flag, the button and the queue are left as they are.
     */
    void resetMockDataReportState() {
        MockLog.i("resetMockDataReportState");
        setState(true, false);
    }

    void mockReportRegisterEvent() {
        MockLog.i("mockReportRegisterEvent");
        @MockDataReportState.State int oldState = reportState.getRegisterState();
        // Clears the register state first, and notifies the listener only if it was not already
        // NONE. A fresh outcome can then show as a change.
        reportState.setRegisterState(MockDataReportState.STATE_NONE);
        if (oldState != MockDataReportState.STATE_NONE) {
            if (stateChangedListener != null) {
                stateChangedListener.onMockDataReportStateChanged(reportState);
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2500 ms, triggers a real register report with a fixed argument.
                ThirdDataReportManager.getInstance().reportRegister(3);
            }
        }, 2500);
    }

    void mockReportPayEvent() {
        MockLog.i("mockReportPayEvent");
        @MockDataReportState.State int oldState = reportState.getPayState();
        reportState.setPayState(MockDataReportState.STATE_NONE);
        if (oldState != MockDataReportState.STATE_NONE) {
            if (stateChangedListener != null) {
                stateChangedListener.onMockDataReportStateChanged(reportState);
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The order id is the current time in milliseconds, so repeated mock purchases get
                // distinct ids.
                String orderId = String.valueOf(System.currentTimeMillis());
                ThirdDataReportManager.getInstance().reportPurchase(true, orderId, "6");
            }
        }, 2500);
    }

    void showMockDataReportArgumentDialog() {
        Activity activity = activityRef.get();
        MockLog.i("showMockDataReportArgumentDialog, activity : " + activity);
        if (activity == null) {
            return;
        }
        ensureMockDataReportArguments();
        new MockDataReportArgumentDialog(activity, mockDataReportArguments).show();
    }

    public void notifyActivateState(boolean success) {
        MockLog.i("activate state received: " + success);
        @MockDataReportState.State int oldState = reportState.getActivateState();
        // true maps to STATE_SUCCESS (1) and false to STATE_FAILURE (2). These are the values
        // later sent as callback_status.
        @MockDataReportState.State int newState = success ? MockDataReportState.STATE_SUCCESS : MockDataReportState.STATE_FAILURE;
        reportState.setActivateState(newState);
        // The listener hears only real changes: two successes in a row notify once.
        if (oldState != newState) {
            if (stateChangedListener != null) {
                stateChangedListener.onMockDataReportStateChanged(reportState);
            }
        }

        // Queued on every call, repeats included, even while sending is disabled.
        cacheEvents.add(new CacheEvent(CacheEvent.EVENT_ACTIVATED, newState));
        trySendEvents();
    }

    public void notifyRegisterState(boolean success) {
        MockLog.i("register state received: " + success);
        @MockDataReportState.State int oldState = reportState.getRegisterState();
        @MockDataReportState.State int newState = success ? MockDataReportState.STATE_SUCCESS : MockDataReportState.STATE_FAILURE;
        reportState.setRegisterState(newState);
        if (oldState != newState) {
            if (stateChangedListener != null) {
                stateChangedListener.onMockDataReportStateChanged(reportState);
            }
        }

        cacheEvents.add(new CacheEvent(CacheEvent.EVENT_REGISTERED, newState));
        trySendEvents();
    }

    public void notifyPayState(boolean success) {
        MockLog.i("pay state received: " + success);
        @MockDataReportState.State int oldState = reportState.getPayState();
        @MockDataReportState.State int newState = success ? MockDataReportState.STATE_SUCCESS : MockDataReportState.STATE_FAILURE;
        reportState.setPayState(newState);
        if (oldState != newState) {
            if (stateChangedListener != null) {
                stateChangedListener.onMockDataReportStateChanged(reportState);
            }
        }

        cacheEvents.add(new CacheEvent(CacheEvent.EVENT_PAID, newState));
        trySendEvents();
    }

    /**
     * One queued report outcome. The event code 1, 2 or 3 is sent as callback_event.
     */
    private static final class CacheEvent {
        public static final int EVENT_ACTIVATED = 1;
        public static final int EVENT_REGISTERED = 2;
        public static final int EVENT_PAID = 3;

        final int event;
        final int state;
        final String timestamp;

        CacheEvent(int event, @MockDataReportState.State int state) {
            this.event = event;
            this.state = state;
            // Time of the notify call. Resends keep it, so client_time does not move with retries.
            this.timestamp = FormatUtils.datetimeYMDHMS(new Date());
        }

        @Override
        public String toString() {
            // The state is left out of this text, so the logs show only the event and its time.
            return "CacheEvent{" +
                    "event=" + event +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
