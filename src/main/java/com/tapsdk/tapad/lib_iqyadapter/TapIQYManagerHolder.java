/*
 * Initializes the Qy SDK on behalf of the group SDK and records success in a shared flag that
 * every load runnable checks before requesting ads. init first registers version info, then builds
 * a QyCustomMade whose permission and personalization answers are read from the MediaConfig on
 * each call. It then starts the SDK init with a callback that sets the flag only on success.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;
import android.util.Log;

import com.mcto.sspsdk.QyCustomMade;
import com.mcto.sspsdk.QySdk;
import com.mcto.sspsdk.QySdkConfig;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.IAdNetworkManager;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.model.OaidModel;

import java.util.concurrent.atomic.AtomicBoolean;

public class TapIQYManagerHolder implements IAdNetworkManager {
  /**
   * Stays false until the SDK reports success, and nothing here sets it back. After a failed init,
   * loads keep failing with 9999.
   */
  static AtomicBoolean initSuccess = new AtomicBoolean(false);

  @Override
  public void init(Context context, MediaConfig mediaConfig, IAdIpc.IInitListener listener) {
    if (DirichletSdk.getVersion() > 50102004) {
      Log.d("DirichletAD", "Adapter版本过低，请更新");
    }

    if (DirichletSdk.getVersion() < 50102004) {
      Log.d("DirichletAD", "聚合SDK版本过低，请更新");
    }

    DirichletSdk.sedThirdSdkVersion(AdNetworkType.AD_IQY, "2.3.102", "5.1.2.4");
    // Each method reads mediaConfig at the moment the SDK calls it, rather than using values
    // captured during init.
    QyCustomMade qyCustomMade = new QyCustomMade() {
      @Override
      public boolean alist() {
        return mediaConfig.isCanGetInstallList();
      }

      @Override
      public String getOaid() {
        return OaidModel.getOaid();
      }

      @Override
      public boolean isCanUsePhoneIMEI() {
        return mediaConfig.isCanUsePhoneState();
      }

      @Override
      public boolean isCanUsePhoneAndroidId() {
        return mediaConfig.isCanUseAndroidId();
      }

      @Override
      public boolean isCanUsePhoneMacAddress() {
        return mediaConfig.isCanUsePhoneMacAddress();
      }

      @Override
      public boolean isCanUsePhoneWifiSSID() {
        // 爱奇艺的adapter定义的名字不好, 实际上是返回是否可以读位置
        return mediaConfig.isCanUseLocation();
      }

      @Override
      public String getPersonalAdSwitch() {
        // The two switches use opposite encodings: personal ads on gives "0", while ADX ads on
        // gives "1".
        return mediaConfig.isPersonalServerAd() ? "0" : "1";
      }

      /**
       * 是否使用adx服务器广告
        */
      @Override
      public String getAdxAdSwitch() {
        return mediaConfig.isAdxServerAd() ? "1" : "0";
      }

      /**
       * 允许展示通知
       */
      @Override
      public boolean canUseNotification() {
        return mediaConfig.isAllowShowNotify();
      }

      /**
       * 允许监听安装包
       */
      @Override
      public boolean canListeningBackground() {
       return mediaConfig.isCanListeningInstall();
      }
    };


    QySdk.InitCallBack initCallBack = new QySdk.InitCallBack() {

      @Override
      public void success() {
        // The flag is set before the listener is told, so loads started from onInitSuccess already
        // pass the init check.
        initSuccess.set(true);
        listener.onInitSuccess();
      }

      @Override
      public void fail(int code, String msg) {
        listener.onInitFail(code, msg);
      }
    };

    QySdkConfig qySdkConfig = QySdkConfig.newAdConfig()
        //分配的应用id
        .appId(mediaConfig.getMediaId())
        //应用名称
        .appName(mediaConfig.getMediaName())
        //开启debug
        .debug(mediaConfig.isDebug())
        //权限及是否展示个性化广告内容相关配置
        .qyCustomMade(qyCustomMade)
        .build();
    // HTTPS is forced on the built config before it is passed to init.
    qySdkConfig.setForceRequestHttps(true);
    //传入上下文和adConfig实例进行初始化
    QySdk.init(context, qySdkConfig, initCallBack);
  }

  public void putMediaGlobalSettings(Context context, MediaConfig mediaConfig, String key, String value) {
    if (!"personal_ads_type".equals(key)) {
      return;
    }
  }

  @Override
  public AdNetworkType getAdNetworkType() {
    return AdNetworkType.AD_IQY;
  }
}
