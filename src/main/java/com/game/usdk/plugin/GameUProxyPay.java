/*
 * Routes payment calls from the SDK to one pay plugin held by a process-wide singleton. The plugin
 * comes from initPlugin, which loads it through PluginFactory, or is set directly with
 * setPayPlugin. Until one is present, pay and manageAllSubscriptions show a toast and return, and
 * isSupportMethod reports false.
 */
package com.game.usdk.plugin;

import android.content.Context;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.xutils.tools.utils.ToastUtil;

public class GameUProxyPay implements IGamePayPluginApi {
    public static String TAG = GameUProxyPay.class.getSimpleName();

    private IGamePayPluginApi payPlugin;

    /**
     * Created lazily by getInstance, whose lock keeps concurrent first calls from building
     * separate proxies.
     */
    private static GameUProxyPay instance;

    private GameUProxyPay(){
    }

    public synchronized static GameUProxyPay getInstance() {
        if(instance ==null){
            instance = new GameUProxyPay();
        }
        return instance;
    }

    public void setPayPlugin(IGamePayPluginApi payPlugin) {
        this.payPlugin = payPlugin;
    }

    public void initPlugin() {
        // Asks the factory for plugin 2 and overwrites any plugin set earlier. The cast throws if
        // the factory returns another type, and a null result leaves payPlugin null.
        this.payPlugin = (IGamePayPluginApi)PluginFactory.getInstance().initPlugin(2);
        if(this.payPlugin == null) {
            Log.e(TAG,"initPlugin , Plugin is NULL,Don't support [Pay] Plugin,use DEFAULT");
            return ;
        }
    }

    @Override
    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        if (payPlugin == null) {
            ToastUtil.toast(GameUSDK.getInstance().getContext(),"[PAY] plugin未配置，请检查。");
            return;
        }
        payPlugin.pay(context, order, listener);
    }

    @Override
    public void manageAllSubscriptions(Context context) {
        if (payPlugin == null) {
            ToastUtil.toast(GameUSDK.getInstance().getContext(),"[PAY] plugin未配置，请检查。");
            return;
        }
        payPlugin.manageAllSubscriptions(context);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        if (payPlugin == null) {
            return false;
        }
        return payPlugin.isSupportMethod(methodName);
    }
}
