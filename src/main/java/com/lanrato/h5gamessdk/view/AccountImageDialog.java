/*
 * Shows a non-cancellable dialog with an account name and password and, once it is shown, saves a
 * picture of the dialog's window to the gallery. showDialog shows the dialog and posts
 * saveAccountImage. After storage permission is granted, a background thread renders the decor
 * view to a bitmap and inserts it into the gallery. notifySaveResult then hands the outcome to a
 * main-looper Handler built in onCreate, which calls setTipsState to change the title's icon,
 * colour and text. The OK button fires the dismiss callback, if one is set, and then closes the
 * dialog.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.images.BitmapUtils;
import com.branefen.baselibs.images.FileUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.GroupPermissionsResult;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.sqpermissions.SQPermissions;

public class AccountImageDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Message codes for mHandler. notifySaveResult sends MSG_OK only with a non-empty URI string
     * in obj, and every other outcome as MSG_ERROR.
     */
    private static final int MSG_OK = 100;
    private static final int MSG_ERROR = -100;

    /**
     * These values are passed to setTipsState to choose the success or failure style of the title.
     */
    public static final int STATE_SAVE_OK = 1;
    public static final int STATE_SAVE_ERROR = -1;

    /**
     * Request code passed to SQPermissions for the storage request made before saving.
     */
    private static final int PERMISSION_REQUEST_CODE_SAVE_ACCOUNT_BITMAP = 10302;

    private Context mContext;
    private View rootView;
    private TextView accountTextView;
    private TextView pwdTextView;
    private SQIconTextView titleTextView;
    private View okView;

    private DialogDismissCallback dismissListn;
    private Handler mHandler;

    /**
     * Both constructors apply the style found through the SDK resource name SDK_DIALOG_STYLE, not
     * the theme argument.
     */
    public AccountImageDialog(Context context, int theme) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
    }

    public AccountImageDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
    }

    public View getRootView(){
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The Handler is created here, so notifySaveResult drops any result that arrives before
        // onCreate. It is bound to the main looper so title updates run on the UI thread even
        // though the save runs on a worker thread.
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_OK) {
                String obj = (String) msg.obj;
                Logger.i("保存截图成功:" + obj + ",当前线程：" + Thread.currentThread().getName());
                setTipsState(STATE_SAVE_OK);
                if(TextUtils.isEmpty(obj)){
                    CommonUtils.showToast(getContext(), "图片保存失败，请开启[存储权限]后重试。");
                    return false;
                }
            } else {
                Logger.i("账号截图自动保存失败，请手动截屏保存！");
                setTipsState(STATE_SAVE_ERROR);
            }
            return true;
        });
    }

    /**
     * The null checks make this do nothing until onCreate has run initView, so call it after
     * show().
     */
    public void setAccountInfo(String account, String pwd){
        if(accountTextView != null && pwdTextView != null){
            accountTextView.setText(account);
            pwdTextView.setText(pwd);
        }
    }

    public void setTips(String titleTips){
        if(titleTextView != null){
            titleTextView.setText(titleTips);
        }
    }

    /**
     * Inflates with a context set to the default font-size configuration, so the user's font size
     * setting does not scale the layout. View ids are resolved by name through ResourceMan.
     */
    private void initView() {
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_SAVE_ACCOUNT")), null, false);
        SQToolbar toolbar = (SQToolbar) findView("toolbar");
        titleTextView = (SQIconTextView)findView("text_dialog_title");
        accountTextView = (TextView)findView("text_save_account_account");
        pwdTextView = (TextView)findView("text_save_account_pwd");
        okView = (Button)findView("btn_ok");

        //显示 logo
        toolbar.setVisibility(AccountManager.getInstance().isShowLogo() ? View.VISIBLE : View.GONE);

        okView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up children by resource name inside rootView, so it can only run after rootView has
     * been inflated.
     */
    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if (v == okView) { // 确认
            pop();
        }
    }

    /**
     * The dismiss callback runs before dismiss(), while the dialog is still showing.
     */
    private void pop() {
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
    }

    /**
     * Resolves drawable, colour and string ids by name for the given state, then applies them to
     * the title with the icon placed on the left.
     */
    public void setTipsState(int state){
        int icon = -1;
        int textColor = -1;
        int tips = -1;
        switch (state){
            case STATE_SAVE_ERROR:
                icon = ResourceMan.getDrawableId(getContext(), "sq_h5_sdk_account_save_fail");
                textColor = ResourceMan.getColorId(getContext(), "sq_h5_sdk_account_save_fail_label_text_color");
                tips = ResourceMan.getStringId(getContext(), "sq_h5_sdk_account_save_fail");
                break;
            case STATE_SAVE_OK:
                icon = ResourceMan.getDrawableId(getContext(), "sq_h5_sdk_account_save_success");
                textColor = ResourceMan.getColorId(getContext(), "sq_h5_sdk_account_save_success_label_text_color");
                tips = ResourceMan.getStringId(getContext(), "sq_h5_sdk_account_save_success");
                break;
            default:
                break;
        }

        if(titleTextView != null){
            Resources resources = getContext().getResources();
            Drawable close = resources.getDrawable(icon);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(close,null,null,null);
            titleTextView.setTextColor(resources.getColor(textColor));
            titleTextView.setText(tips);
        }
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }

    // 显示弹框并自动保存账号截图
    public void showDialog() {
        // The first show() triggers onCreate, which builds rootView and mHandler; the save posted
        // below depends on both.
        if(!isShowing()){
            show();
        }

        //保存截图
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Runs from a post on rootView, so the newly shown dialog gets to lay out before
                // its decor view is captured.
                saveAccountImage();
            }
        });
    }

    private void saveAccountImage(){
        // results[0] holds the outcome of the storage request. A denial is reported as a failure,
        // and the Handler turns it into the failure title.
        SQPermissions.requestStoragePermissions(getContext(), PERMISSION_REQUEST_CODE_SAVE_ACCOUNT_BITMAP, (GroupPermissionsResult groupPermissionsResult) -> {
            if (groupPermissionsResult.results[0] == PackageManager.PERMISSION_DENIED) {
                //存储权限未开启
                notifySaveResult(false, "");
            } else if (groupPermissionsResult.results[0] == PackageManager.PERMISSION_GRANTED) {

                // Rendering and writing the bitmap happen off the main thread, and every outcome
                // goes back through notifySaveResult.
                new Thread(() -> {
                    Logger.i("开始处理保存图片逻辑,当前线程："+Thread.currentThread().getName());
                    FileUtils fileUtils = null;
                    String fileName = "";
                    try {
                        //将弹框窗口转换为图片
                        fileUtils = new FileUtils(mContext);
                        Bitmap accountImgBitmap = BitmapUtils.convertViewToBitmap(getWindow().getDecorView());
                        // Builds a name such as <appName>_账号截图<currentTimeMillis>.jpg; the
                        // millisecond timestamp keeps repeated saves from sharing a name.
                        fileName = DeviceInfo.getAppName() + "_账号截图"+System.currentTimeMillis()+".jpg";
                        Logger.i("【写入相册】insertImageToGallery fileName："+fileName);

                        //返回相册中这张图片的 content URI
                        Uri uri = FileUtils.insertImageToGallery(getContext(), accountImgBitmap, fileName, null);
                        Logger.i("【通知更新】insertImageToGallery fileName："+uri);
                        // A null URI means the gallery insert produced no entry, so it is reported
                        // as a failure.
                        if (uri == null) {
                            notifySaveResult(false, "");
                            return;
                        } else {
                            notifySaveResult(true, uri.toString());
                        }

                        // On API levels above 29 the thread ends here after success. On 29 and
                        // below it goes on to call delete37SDKDir.
                        if(Build.VERSION.SDK_INT > 29) {
                            return;
                        }

                    } catch (Exception e) {
                        // Any exception while rendering or inserting is reported as a failure and
                        // ends the thread before the cleanup step.
                        e.printStackTrace();
                        notifySaveResult(false, "");
                        return;
                    }

                    //删除缓存目录
                    try {
                        // Cleanup errors are swallowed, because the save result has already been
                        // sent.
                        Logger.i("【删除缓存目录】delete37SDKDir fileName："+fileName+",Thread Name:"+Thread.currentThread().getName());
                        fileUtils.delete37SDKDir();
                    } catch (Exception e) {
                        return;
                    }
                }).start();

            }
        });
    }

    /**
     * A true result with an empty uri still becomes MSG_ERROR, so MSG_OK always carries a
     * non-empty URI string.
     */
    private void notifySaveResult(boolean result, String uri){
        if (mHandler == null) return;

        if(result){
            Message msg = new Message();
            if(!TextUtils.isEmpty(uri)){
                msg.what = MSG_OK;
            }else{
                msg.what = MSG_ERROR;
            }
            msg.obj = uri;
            mHandler.sendMessage(msg);
        }else{
            mHandler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
