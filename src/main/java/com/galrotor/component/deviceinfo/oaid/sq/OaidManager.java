/*
 * Picks one OaidSupplier when the class loads, based on the lowercased Build.MANUFACTURER, and
 * uses DefaultSupplier when no case matches. getOAID asks that supplier for its OaidResult and
 * stores the identifier in a static field. On success or failure it reports to the listener held
 * in OaidEvents, if one is set, with the elapsed milliseconds. Once a non-null value is stored,
 * even an empty one, later calls return it without asking the supplier again.
 */
package com.galrotor.component.deviceinfo.oaid.sq;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galrotor.component.deviceinfo.OnOaidEventListener;
import com.galrotor.component.deviceinfo.callback.OaidEvents;
import com.galrotor.component.deviceinfo.oaidprovider.AsusSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.DefaultSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.HonorSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.HuaweiSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.LenovoSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.MeizuSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.NubiaSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.OaidResult;
import com.galrotor.component.deviceinfo.oaidprovider.OaidSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.OppoSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.SamsungSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.VivoSupplier;
import com.galrotor.component.deviceinfo.oaidprovider.XiaomiOaidProvider;
import com.galrotor.component.deviceinfo.oaidprovider.ZteOaidProvider;

/**
 * <pre>
 *    @description: OAID管理类
 * </pre>
 */
public final class OaidManager {

    /**
     * Assigned only in the static block below, so one supplier serves the whole process.
     */
    private static OaidSupplier oaidImpl;

    /**
     * Null means no identifier has been obtained yet, which makes getOAID query the supplier
     * again.
     */
    private static String oaid;

    static {
        // Lowercasing lets the lowercase case labels match however the device spells its
        // manufacturer.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        Log.i("DeviceInfo", "current phone manufacturer：" + manufacturer + ", brand：" + Build.BRAND);
        // Several labels share one supplier, for example "oneplus" falls through to the same
        // branch as "oppo".
        switch (manufacturer) {
            // Huawei (华为)系列
            case "huawei":
                oaidImpl = new HuaweiSupplier();
                break;
            // Honor (荣耀) 系列
            case "honor":
                oaidImpl = new HonorSupplier();
                break;

            // ZTE (中兴)系列及 freemeos、ssui
            case "zte":
            case "freemeos":
            case "ssui":
                oaidImpl = new ZteOaidProvider();
                break;
            // nubia (努比亚)系列
            case "nubia":
                oaidImpl = new NubiaSupplier();
                break;

            // Oppo (OPPO)系列、OnePlus (一加)系列
            case "oppo":
            case "oneplus":
                oaidImpl = new OppoSupplier();
                break;

            // Xiaomi (小米)系列
            // Blackshark (黑鲨)系列
            // Redmi (Redmi)系列
            case "xiaomi":
            case "blackshark":
            case "redmi":
                oaidImpl = new XiaomiOaidProvider();
                break;

            // asus (华硕)系列
            case "asus":
                oaidImpl = new AsusSupplier();
                break;

            // vivo (VIVO)系列
            case "vivo":
                oaidImpl = new VivoSupplier();
                break;

            // Meizu (魅族)系列
            case "meizu":
                oaidImpl = new MeizuSupplier();
                break;

            // 三星
            case "samsung":
                oaidImpl = new SamsungSupplier();
                break;

            // 联想（摩托罗拉）
            case "lenovo":
            case "motolora":
                oaidImpl = new LenovoSupplier();
                break;
            default:
                Log.w("DeviceInfo", "the phone " + Build.MODEL + " not support get OAID! use default!");
                oaidImpl = new DefaultSupplier();
        }
    }

    /**
     * 获取OAID
     *
     * @param context 上下文
     * @return oaid
     */
    public static String getOAID(Context context) {
        // If the supplier returns a result whose oaid is null, or it throws, the field stays null
        // and the next call repeats the whole query and event.
        if (oaid == null) {
            long startTime = System.currentTimeMillis();
            long costTime = 0;
            try {
                OaidResult oaidInfo = oaidImpl.getOaidInfo(context);
                oaid = oaidInfo.oaid;
                // Only the supplier call is timed; the logging and listener calls after it are not
                // counted.
                costTime = System.currentTimeMillis() - startTime;
                // 发送成功或者失败事件
                if (oaidInfo.success) {
                    // The listener is read again for each event, so one registered after class
                    // load is still notified, and a null listener silently skips the event.
                    OnOaidEventListener listener = OaidEvents.INSTANCE.eventListener;
                    if (listener != null) {
                        listener.onSqGetOaidSuccess(oaid, oaidInfo.message, costTime);
                    }
                } else {
                    OnOaidEventListener listener = OaidEvents.INSTANCE.eventListener;
                    if (listener != null) {
                        listener.onSqGetOaidFailed(oaidInfo.message, oaidInfo.error, costTime);
                    }
                }
            } catch (Throwable e) {
                // An exception is reported through the same failure callback as a failed result,
                // with the supplier name in the message and the Throwable as the error.
                costTime = System.currentTimeMillis() - startTime;
                OnOaidEventListener listener = OaidEvents.INSTANCE.eventListener;
                if (listener != null) {
                    listener.onSqGetOaidFailed(oaidImpl.name + " getOaid exception.", e, costTime);
                }
                Log.e("DeviceInfo", oaidImpl.name + " getOaid exception.", e);
            }
            Log.i("DeviceInfo", "get OAID cost: " + costTime + "ms");
        }
        // Callers always get a non-null string, even when nothing could be read.
        return oaid == null ? "" : oaid;
    }
}
