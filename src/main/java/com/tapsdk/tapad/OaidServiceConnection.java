package com.tapsdk.tapad;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;

import java.util.Objects;

/**
 * OaidServiceConnection，ServiceConnection 的实现，用于绑定到 OAID/AAID 提供者服务。
 *
 * 它会在获取完成或发生错误时通过 IGetter 回调结果，并在结束后解绑服务。
 */
public final class OaidServiceConnection implements ServiceConnection {

    // 回调，用于向上层报告 OAID/AAID 获取结果或错误
    public final IGetter getter;
    // Binder ID 读取器，从 IBinder 读取 OAID/AAID
    public final BinderIdReader binderReader;
    // 应用上下文
    public final Context appContext;

    /**
     * 构建 ServiceConnection。
     *
     * @param appContext   上下文（非 Application 时会转成 ApplicationContext）
     * @param getter       结果回调（成功/失败）
     * @param binderReader Binder ID 读取器（从 IBinder 读取 OAID/AAID）
     */
    public OaidServiceConnection(
            Context appContext,
            IGetter getter,
            BinderIdReader binderReader) {
        //  仅持有 ApplicationContext
        this.appContext = (appContext instanceof Application) ? appContext : appContext.getApplicationContext();
        // 回调，用于向上层报告 OAID/AAID 获取结果或错误
        this.getter = getter;
        // Binder ID 读取器
        this.binderReader = binderReader;
    }

    /**
     * 绑定并获取 OAID。
     *
     * @param context      上下文
     * @param intent       绑定 intent（由调用方给出明确 action/package）
     * @param getter       结果回调（成功/失败）
     * @param binderReader Binder ID 读取器
     */
    public static void bindAndGet(Context context, Intent intent, IGetter getter,
                           BinderIdReader binderReader) {
        // The connection binds and unbinds through the application context its constructor
        // derives.
        OaidServiceConnection connection = new OaidServiceConnection(context, getter, binderReader);
        try {
            // 使用 BIND_AUTO_CREATE 绑定服务
            if (!connection.appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // Thrown only to reach the catch below, which reports it through the getter.
                throw new OaidException("Service binding failed");
            }
            Objects.toString(intent);
        } catch (Exception e) {
            connection.getter.onOAIDGetError(e); // 绑定阶段失败时，通过回调返回错误
        }
    }

    /**
     * 服务连接成功回调。Binder 解析交给 TaskExecutor 执行。
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        if (name != null) {
            name.getClassName();
        }
        // Binder reads are IPC calls that may block, so they run on the IO executor instead of the
        // callback thread.
        TaskExecutor.executeIo(() -> handleBinder(binder, name));
    }

    /**
     * 服务连接断开回调（异常断连等）。
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (name != null) {
            name.getClassName();
        }
    }

    /**
     * 解析 IBinder，并通过回调返回 OAID/AAID。任何异常均通过回调上报。
     *
     * @param binder 服务返回的 IBinder
     * @param name   服务组件名称
     */
    private void handleBinder(IBinder binder, ComponentName name) {
        try {
            String id = binderReader.readId(binder);
            // A null or empty id counts as a failure.
            if (TextUtils.isEmpty(id)) {
                throw new OaidException("OAID/AAID acquire failed");
            }
            // If onOAIDGetComplete itself throws, the catch below also reports that as an error.
            getter.onOAIDGetComplete(id); // 成功返回 OAID/AAID
        } catch (Exception e) {
            getter.onOAIDGetError(e); // 任何异常通过回调上报
        } finally {
            // 在任何情况下确保解绑
            try {
                // Unbinding happens on success and failure alike; a failing unbind is ignored.
                appContext.unbindService(this);
                if (name != null) {
                    name.getClassName();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Binder ID 读取器，从 IBinder 读取 OAID/AAID。
     */
    @FunctionalInterface
    public interface BinderIdReader {
        String readId(IBinder binder) throws RemoteException;
    }

}
