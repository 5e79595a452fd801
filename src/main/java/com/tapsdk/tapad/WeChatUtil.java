/*
 * Detects the WeChat app and opens a WeChat mini program without a compile-time dependency on its
 * SDK. isWeChatInstalled looks up the app's package with its signatures and accepts it only when
 * hasWeChatSignature finds one equal to a single stored value. launchMiniProgram loads the SDK
 * classes by reflection, creates the API object and runs the install check, then fills a launch
 * request and sends it. A missing SDK or app yields false rather than an exception.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 微信相关操作工具类
 */
public final class WeChatUtil {

    /**
     * 判断微信是否安装且签名匹配
     */
    public static boolean isWeChatInstalled(Context context) {

        try {
            // getPackageInfo throws when the package is absent, and the catch below turns that
            // into false. Signatures must be requested by flag, or the array is not filled.
            PackageManager packageManager = context.getPackageManager();

            // 通过包管理器去判断微信是否安装
            PackageInfo info = packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            if (info == null) {
                return false;
            }

            // A null signatures array makes the loop throw, which the Throwable catch also maps to
            // false.
            return hasWeChatSignature(info.signatures);
        } catch (Throwable throwable) {
            // 出错时返回的状态为未安装
            throwable.getMessage();
            return false;
        }
    }

    /**
     * 启动微信小程序
     *
     * @param userName 小程序原始 id
     * @param path 小程序页面路径
     */
    public static boolean launchMiniProgram(Context context, String weAppId, String userName, String path) {

        try {

            // Loading classes by name means a missing SDK throws ClassNotFoundException, which is
            // caught below and returned as false.
            Class<?> iwxapiClass = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Class<?> baseReqClass = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq");
            Class<?> req = Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");

            Class<?> factoryClass = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Method createMethod = factoryClass.getDeclaredMethod("createWXAPI", Context.class, String.class);
            // Invoked as a static factory method, hence the null receiver.
            Object wxApi = createMethod.invoke(null, context, weAppId);

            // 微信 Api 对象不存在，直接返回未处理
            if (wxApi == null) {

                return false;
            }

            // 微信不存在，直接返回未处理
            if (!isWeChatInstalled(context)) {

                return false;
            }

            Method sendResq = iwxapiClass.getDeclaredMethod("sendReq", baseReqClass);

            // Field names must match the SDK's request class exactly, or NoSuchFieldException
            // aborts the launch with false.
            Object reqObject = req.newInstance();
            Field userNameField = req.getDeclaredField("userName");
            userNameField.set(reqObject, userName);

            Field pathField = req.getDeclaredField("path");
            pathField.set(reqObject, path);

            Field typeField = req.getDeclaredField("miniprogramType");
            typeField.setInt(reqObject, 0);

            sendResq.invoke(wxApi, reqObject);

            // True means the request was handed to sendReq, not that the mini program opened,
            // because sendReq's own return value is ignored.
            return true;
        } catch (Exception e) {

            e.getMessage();
            return false;
        }
    }

    /**
     * 判断微信签名是否匹配
     */
    public static boolean hasWeChatSignature(Signature[] signatures) {

        // Looks for the first non-null signature whose lowercase character form equals the stored
        // value. Null entries are skipped, and an empty array gives false.
        boolean result = false;
        for (Signature sig : signatures) {
            if (null == sig) {
                continue;
            }
            String signature = sig.toCharsString().toLowerCase();
            "WXUtil check signature:".concat(signature);

            if (signature.equals("308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499")) {
                result = true;
                break;
            }
        }
        return result;
    }
}
