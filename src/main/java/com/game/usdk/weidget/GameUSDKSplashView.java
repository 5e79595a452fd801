/*
 * Full-screen dialog with no title, showing one centered line of white text on black that is set
 * through setMsgs. show starts a 3000 ms timer on the main looper that closes the dialog by
 * itself.
 */
package com.game.usdk.weidget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 闪屏：全屏显示 splash.cfg 中的文字，3 秒后自动关闭
 */
public class GameUSDKSplashView extends Dialog {

    private static final long SPLASH_TIME_MS = 3000;
    private final TextView msgView;

    public GameUSDKSplashView(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgView = new TextView(activity);
        msgView.setGravity(Gravity.CENTER);
        msgView.setTextColor(Color.WHITE);
        msgView.setBackgroundColor(Color.BLACK);
        setContentView(msgView);
        // getWindow may be null, hence the guard. The layout is set after setContentView so the
        // window fills the screen.
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismissing a dialog that was already closed. Each call to show
                // posts its own timer, so a dialog shown again within 3 s closes when the earlier
                // timer fires.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SPLASH_TIME_MS);
    }

    public void setMsgs(String msgs) {
        msgView.setText(msgs);
    }
}
