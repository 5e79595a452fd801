/*
 * Shared driver for the reflective MSA OAID SDK wrappers. init asks the subclass's initSdk to
 * start the SDK, maps the returned status code to a message, sets initSuccess on codes 1008610 and
 * 1008614, and reports the outcome through OaidEvents. The SDK hands back its MsaIdSupplier
 * through InitCallback, possibly after init has returned. So getOaid, getVaid and getAaid first
 * require initSuccess, and while supplier is still null they post themselves to a main-looper
 * handler and retry every 100 ms. Once supplier exists, each getter invokes the matching reflected
 * method and passes the string, or an empty one, to the caller's callback.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galrotor.component.deviceinfo.callback.OaidCallback;
import com.galrotor.component.deviceinfo.callback.OaidEvents;
import com.galrotor.component.deviceinfo.callback.OaidProvider;

import java.lang.reflect.Method;

/**
 * OAID 提供者
 */
public abstract class BaseOaidProvider implements OaidProvider {
    /**
     * Set by the InitCallback lambda in init and null until the SDK delivers it; the getters treat
     * null as still initializing and reschedule themselves.
     */
    public MsaIdSupplier supplier;
    /**
     * Milliseconds from just before initSdk to supplier delivery; it stays -1 until delivery, and
     * that -1 is what getOaid reports to listeners when asked before init succeeds.
     */
    public long initDuration = -1;
    /**
     * Set only by a success status code; once true, later init calls return at once, and while
     * false all three getters answer with an empty string.
     */
    public boolean initSuccess;

    /**
     * Returns the SDK's status code, or 0 when the SDK call fails or yields null, and must hand
     * the supplier to callback whenever the SDK offers it.
     */
    public abstract int initSdk(Context context, String cert, InitCallback callback);

    public abstract boolean isVendorSupported();

    @Override
    public void init(Context context, String cert) {
        if (initSuccess) {
            return;
        }

        int code;
        // A provider that reports vendor support needs a certificate, so an empty cert produces
        // code 1008616 locally and initSdk is never called.
        if (isVendorSupported() && TextUtils.isEmpty(cert)) {
            code = 1008616;
        } else {
            // ts is captured before the call so the lambda can measure delivery time even when the
            // callback arrives after initSdk returns.
            final long ts = System.currentTimeMillis();
            code = initSdk(context, cert, supplier -> {
                this.supplier = supplier;
                initDuration = System.currentTimeMillis() - ts;
            });
        }

        String errMsg;
        // Only 1008610 and 1008614 count as success. The subclasses' failure value 0 gets the
        // generic init-failure message, and any other unlisted code is echoed into the text; for
        // example, 42 gives a message ending in =42.
        switch (code) {
            case 1008610:
                initSuccess = true;
                errMsg = "调用成功，获取接口是同步的";
                break;
            case 1008611:
                errMsg = "不支持的厂商";
                break;
            case 1008612:
                errMsg = "不支持的设备";
                break;
            case 1008613:
                errMsg = "加载配置文件出错";
                break;
            case 1008614:
                initSuccess = true;
                errMsg = "调用成功，获取接口是异步的";
                break;
            case 1008615:
                errMsg = "sdk 调用出错";
                break;
            case 1008616:
                errMsg = "证书未初始化或证书无效";
                break;
            default:
                errMsg = "初始化异常";
                if (code != 0) {
                    errMsg = "未知错误码=" + code;
                }
                break;
        }

        // Success and failure are both logged and forwarded with the raw code to the optional
        // global event listener.
        if (initSuccess) {
            Log.i("DeviceInfo", String.format("MSA - %s", errMsg));
            if (OaidEvents.INSTANCE.eventListener != null) {
                OaidEvents.INSTANCE.eventListener.onMsaOaidInitSuccess(code, errMsg);
            }
        } else {
            Log.e("DeviceInfo", String.format("MSA - %s", errMsg));
            if (OaidEvents.INSTANCE.eventListener != null) {
                OaidEvents.INSTANCE.eventListener.onMsaOaidInitFailed(code, errMsg);
            }
        }
    }

    @Override
    public void getVaid(OaidCallback callback) {
        // Before a successful init, callers get an empty string at once instead of waiting.
        if (!initSuccess) {
            callback.onResult("");
            return;
        }

        // The message carries what=2 and the callback, so the handler re-enters getVaid after 100
        // ms, and this repeats until supplier is set.
        if (supplier == null) {
            Log.w("DeviceInfo", "wait msa oaid init finish for vaid.");
            Message message = Message.obtain(handler, 2, callback);
            handler.sendMessageDelayed(message, 100L);
            return;
        }

        String vaid = "";
        // A supplier that reports unsupported, or lacks getVAID, yields an empty string; a
        // reflection failure is logged and also yields an empty string.
        if (supplier.isSupported() && supplier.vaidMethod != null) {
            try {
                Object v = supplier.vaidMethod.invoke(supplier.supplier);
                if (v != null) {
                    vaid = (String) v;
                }
            } catch (Throwable e) {
                Log.e("DeviceInfo", "MSA - 请求获取开发者匿名设备标识符失败", e);
            }
        }

        callback.onResult(vaid);
    }

    @Override
    public void getOaid(OaidCallback callback) {
        // Unlike the other getters, getOaid also reports the not-initialized case to the listener,
        // along with initDuration.
        if (!initSuccess) {
            callback.onResult("");
            if (OaidEvents.INSTANCE.eventListener != null) {
                OaidEvents.INSTANCE.eventListener.onMsaGetOaidFailed(false, false, "初始化失败/未初始化", initDuration);
            }
            return;
        }

        if (supplier == null) {
            Log.w("DeviceInfo", "wait msa oaid init finish for oaid.");
            Message message = Message.obtain(handler, 1, callback);
            handler.sendMessageDelayed(message, 100L);
            return;
        }

        String oaid = "";
        if (supplier.isSupported() && supplier.oaidMethod != null) {
            try {
                Object v = supplier.oaidMethod.invoke(supplier.supplier);
                if (v != null) {
                    oaid = (String) v;
                }
            } catch (Throwable e) {
                Log.e("DeviceInfo", "MSA - 请求获取开放匿名设备标识符失败", e);
            }
        }

        // The caller receives its result before the support and limit checks below, which only
        // feed the listener event.
        callback.onResult(oaid);

        // isSupported is invoked again here, so the reflected SDK method runs twice on each
        // getOaid that reaches this point.
        boolean isSupported = supplier.isSupported();
        boolean isLimited = false;
        if (supplier.isLimitedMethod != null) {
            try {
                Object v = supplier.isLimitedMethod.invoke(supplier.supplier);
                if (v != null) {
                    isLimited = (boolean) v;
                    if (isLimited) {
                        Log.w("DeviceInfo", "MSA - 已关闭了应用获取匿名设备标识符");
                    }
                }
            } catch (Throwable e) {
                Log.e("DeviceInfo", "MSA - 请求判断是否关闭了获取匿名设备标识符失败", e);
            }
        }

        // An empty OAID, for any reason, is reported as a failure with a null message, unlike the
        // pre-init case above.
        if (!TextUtils.isEmpty(oaid)) {
            if (OaidEvents.INSTANCE.eventListener != null) {
                OaidEvents.INSTANCE.eventListener.onMsaGetOaidSuccess(oaid, isSupported, isLimited, initDuration);
            }
        } else {
            if (OaidEvents.INSTANCE.eventListener != null) {
                OaidEvents.INSTANCE.eventListener.onMsaGetOaidFailed(isSupported, isLimited, null, initDuration);
            }
        }
    }

    @Override
    public void getAaid(OaidCallback callback) {
        if (!initSuccess) {
            callback.onResult("");
            return;
        }

        // Same 100 ms retry as getVaid, using what=3.
        if (supplier == null) {
            Log.w("DeviceInfo", "wait msa oaid init finish for aaid.");
            Message message = Message.obtain(handler, 3, callback);
            handler.sendMessageDelayed(message, 100L);
            return;
        }

        String oaid = "";
        if (supplier.isSupported() && supplier.aaidMethod != null) {
            try {
                Object v = supplier.aaidMethod.invoke(supplier.supplier);
                if (v != null) {
                    oaid = (String) v;
                }
            } catch (Throwable e) {
                Log.e("DeviceInfo", "MSA - 请求获取应用匿名设备标识符失败", e);
            }
        }

        callback.onResult(oaid);
    }

    // Re-runs a pending request until the SDK has delivered its supplier.
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1, 2 and 3 re-enter getOaid, getVaid and getAaid, and obj holds the caller's
            // callback.
            switch (msg.what) {
                case 1:
                    getOaid((OaidCallback) msg.obj);
                    break;
                case 2:
                    getVaid((OaidCallback) msg.obj);
                    break;
                case 3:
                    getAaid((OaidCallback) msg.obj);
                    break;
            }
        }
    };

    /**
     * init implements this with a lambda that stores the supplier and the elapsed time, and
     * subclasses call it from their reflective SDK listener.
     */
    public interface InitCallback {
        void onSupplier(MsaIdSupplier supplier);
    }
}
