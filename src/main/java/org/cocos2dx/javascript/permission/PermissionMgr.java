/*
 * Checks that the app can write and read a probe file and, when it cannot, walks the user through
 * granting both storage permissions with dialogs, then reports the outcome to script code.
 * requestWritablePathPermission keeps a callback name and a flag in static fields. After a grant,
 * onRequestPermissionsResult reads them and reruns the check, so the result reaches the script as
 * cc.<callback>(0) or cc.<callback>(1). requestPermission shows the same dialogs without that
 * callback. A denial fires a permission_request event and leads to either a rationale dialog or
 * the app settings screen; declining in either one closes the activity.
 */
package org.cocos2dx.javascript.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.utils.ResUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.bugly.BuglyExt;

public class PermissionMgr {

    private static final String LOG_TAG = PermissionMgr.class.getName();

    /**
     * Codes passed as the only argument of the script callback: 0 when the probe file can be read
     * and written, 1 when the permissions are held but the probe still fails.
     */
    private static final int PERMISSION_NORMAL = 0;
    private static final int PERMISSION_ERROR = 1;

    /**
     * True only while a requestWritablePathPermission flow is pending, so a later grant reruns
     * that check; requestPermission clears it.
     */
    private static boolean isRequestWritablePathPermission;
    /**
     * Name of the cc function that receives the 0 or 1 result; it is kept here because the grant
     * arrives later in a separate callback.
     */
    private static String requestWritablePathCallback ="";
    /**
     * Order matters: isOwnPermission reads index 0 as write and index 1 as read, and the whole
     * array is sent in the request.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * js调用java，请求获取可读可写路径的权限总入口
     * 检查可读写文件，没有可读写文件则申请权限，最后回调js函数
     * @param callback 读写文件crud成功后的回调函数名
     */
    public static void requestWritablePathPermission(String callback){
        // Set before the check so that, if the dialogs lead to a grant, onRequestPermissionsResult
        // knows to come back here.
        isRequestWritablePathPermission = true;
        PermissionMgr.requestWritablePathCallback = callback;

        // The probe file is temp.txt inside the app's internal files directory.
        String writePath = ActivityMgr.getActivity().getFilesDir().getAbsolutePath() +
                File.separator +
                "temp.txt";
        if (checkReadWritable(writePath)) {
            // For callback "onPerm" this builds cc.onPerm(0), runs it on the GL thread and stops.
            String jsCode = "cc." + PermissionMgr.requestWritablePathCallback + "(" + PERMISSION_NORMAL + ")";
            ActivityMgr.runOnGLThread(jsCode);
            return;
        }
        // 判断是否有权限，设计成都是有或者都没有
        if (!isOwnPermission()){
            //引导用户申请权限
            showDialogTipUserRequestPermission();
        }else{
            // 有权限但是没有读写权限，异常，上报bugly
            BuglyExt.postException(new Exception("requestWritablePathPermission: 发生了异常！有权限但是无法读写文件，上报bugly"));
            // The permissions are granted yet the probe failed, so no dialog would help; error
            // code 1 goes straight to the callback.
            String jsCode = "cc." + PermissionMgr.requestWritablePathCallback + "(" + PERMISSION_ERROR + ")";
            ActivityMgr.runOnGLThread(jsCode);
        }
    }

    /**
     * 检查权限
     */
    public static boolean isOwnPermission() {
        // Both permissions must report PERMISSION_GRANTED; one missing grant makes the result
        // false and sends the caller to the request dialog.
        return checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(permissions[1]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks YqPlatform with the current activity and returns its status code, which is compared
     * with PackageManager constants.
     */
    private static int checkSelfPermission(String permission){
        return YqPlatform.getInstance().checkSelfPermission(ActivityMgr.getActivity(), permission);
    }

    /**
     * 请求存储权限入口
     */
    public static void requestPermission() {
        // Clears the flag so that a later grant only posts the event and does not run the
        // writable-path callback.
        isRequestWritablePathPermission = false;
        showDialogTipUserRequestPermission();
    }

    /**
     * 引导用户去开启权限
     */
    private static void showDialogTipUserRequestPermission() {
        // Posted to the UI thread because the AlertDialog must be shown there;
        // setCancelable(false) leaves the single button, which starts the system request, as the
        // only way out.
        ActivityMgr.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog
                        .Builder(ActivityMgr.getActivity())
                        .setTitle(ResUtil.getId("yq_dialog_text_01"))
                        .setMessage(ResUtil.getId("yq_dialog_text_02"))
                        .setPositiveButton(ResUtil.getId("yq_dialog_text_10"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startRequestPermission();
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    /**开始提交请求权限 */
    private static void startRequestPermission() {
        // Uses request code 1000 so that onRequestPermissionsResult can pick out the answer to
        // this request.
        YqPlatform.getInstance().startRequestPermission(ActivityMgr.getActivity(), permissions, RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * 用户完成权限申请回执
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored.
        if (requestCode == RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION) {
            boolean isPermissionGranted = true;
            // 是否应向用户说明申请权限的理由
            boolean _isPermissionRationale = false;
            // Stops at the first denied entry, so one denial posts the denied event once and the
            // rationale answer comes from that permission only. An empty grantResults array leaves
            // the flag true and takes the granted branch.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                    ActivityMgr.runOnGLThread("cc.eventUploadReturn(\"" + RequestCodeDefine.PERMISSION_REQUEST + "\",\"" + RequestCodeDefine.MESSAGE_PERMISSION_DENIED + "\")");
                    String permissionName = permissions[i];
                    // A false result selects the settings dialog, and a true result selects the
                    // necessity dialog, which asks again.
                    _isPermissionRationale = ActivityMgr.getActivity().shouldShowRequestPermissionRationale(permissionName);
                    break;
                }
            }

            if (!isPermissionGranted) {
                // 禁止获取存储权限
                final boolean isPermissionRationale = _isPermissionRationale;
                ActivityMgr.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPermissionRationale) {
                            showDialogTipUserGoToAppSetting();
                        } else {
                            showDialogTipUserRequestPermissionNecessity();
                        }
                    }
                });
            } else {
                // 允许获取存储权限
                ActivityMgr.runOnGLThread("cc.eventUploadReturn(\"" + RequestCodeDefine.PERMISSION_REQUEST + "\",\"" + RequestCodeDefine.MESSAGE_PERMISSION_GRANTED + "\")");

                // Reruns the full check with the saved callback, so the script receives 0 only
                // once the probe file actually works.
                if (isRequestWritablePathPermission) {
                    requestWritablePathPermission(requestWritablePathCallback);
                }
            }
        }
    }

    /**
     *  没有开启权限直接，弹框引导
     */
    public static void showDialogTipUserGoToAppSetting(){
        // Shows the dialog directly, so it must be called on the UI thread, as
        // onRequestPermissionsResult does; the negative button finishes the activity.
        new AlertDialog
                .Builder(ActivityMgr.getActivity())
                .setTitle(ResUtil.getId("yq_dialog_text_01"))
                .setMessage(ResUtil.getId("yq_dialog_text_05"))
                .setPositiveButton(ResUtil.getId("yq_dialog_text_03"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(ResUtil.getId("yq_dialog_text_04"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityMgr.getActivity().finish();
                    }
                }).setCancelable(false).show();

    }

    /**
     * 跳转去设置权限界面开放权限
     */
    private static void goToAppSetting() {
        Intent intent = new Intent();
        // Opens this app's details page in system settings, addressed by a package: URI built from
        // the activity's package name.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", ActivityMgr.getActivity().getPackageName(), null);
        intent.setData(uri);
        // Started for a result with the storage request code 1000, so activity-result handling can
        // link the return to this flow.
        ActivityMgr.getActivity().startActivityForResult(intent, RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * 提示用户申请权限的必要性
     */
    private static void showDialogTipUserRequestPermissionNecessity() {
        // Follows the same UI-thread rule as the settings dialog; the positive button repeats the
        // system request and the negative button finishes the activity.
        new AlertDialog
                .Builder(ActivityMgr.getActivity())
                .setTitle(ResUtil.getId("yq_dialog_text_06"))
                .setMessage(ResUtil.getId("yq_dialog_text_07"))
                .setPositiveButton(ResUtil.getId("yq_dialog_text_08"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton(ResUtil.getId("yq_dialog_text_09"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityMgr.getActivity().finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 检查文件是否可读写，文件不存在时先尝试写入
     * @param path 申请权限标的文件路径
     */
    public static boolean checkReadWritable(String path) {
        Log.d(LOG_TAG, "checkReadWritable: " + path);
        try {
            File file = new File(path);

            // A missing file is created by tryWrite, while an existing file is only read and not
            // rewritten. If the write fails, the check fails without reading.
            if (!file.exists() && !tryWrite(path)) {
                return false;
            }

            // Reads every line to prove read access; the lines are only logged.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));

            for (; ; ) {
                String str = bufferedReader.readLine();
                if (str == null) {
                    break;
                }
                Log.d(LOG_TAG, "checkReadWritable: " + str);
            }
            bufferedReader.close();

            // The probe is deleted so that the next call writes it again; a failed delete is
            // logged but the method still returns true.
            boolean isDelete = file.exists() && file.isFile() && file.delete();
            Log.d(LOG_TAG, path + "-->isDelete: " + isDelete);

            return true;
        } catch (Exception e) {
            // Any exception, such as a failed open, is reported through BuglyExt and counts as not
            // writable.
            BuglyExt.postException(e);
            return false;
        }
    }

    /**
     * Creates missing parent directories, then writes "hello" to the file; any exception is
     * reported through BuglyExt and gives false. The mkdirs result is only logged, so a failed
     * mkdirs shows up as the writer's exception.
     */
    private static boolean tryWrite(String path) {
        try {
            File file = new File(path);
            File fileParent = new File(file.getParent());
            if (!fileParent.exists()) {
                Log.d(LOG_TAG, "tryWrite: " + fileParent.mkdirs());
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write("hello");
            bufferedWriter.flush();
            bufferedWriter.close();
            return true;
        } catch (Exception e) {
            BuglyExt.postException(e);
            e.printStackTrace();
            return false;
        }
    }
}
