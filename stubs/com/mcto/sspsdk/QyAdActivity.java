package com.mcto.sspsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for iQIYI's full-screen ad activity: shows the ad a Screen describes with a close
 * button, and tells the Screen when it is shown and when it closes.
 */
public class QyAdActivity extends Activity {

    interface Screen {
        View create(Activity activity);

        void onShown(Activity activity);

        void onClosed();
    }

    private static final Map<String, Screen> SCREENS = new ConcurrentHashMap<>();

    private Screen screen;
    private boolean shown;
    private boolean closed;

    static void start(Activity from, Screen screen) {
        String key = UUID.randomUUID().toString();
        SCREENS.put(key, screen);
        from.startActivity(new Intent(from, QyAdActivity.class).putExtra("screen", key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = SCREENS.remove(String.valueOf(getIntent().getStringExtra("screen")));
        if (screen == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(screen.create(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setContentDescription("iqy_close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown && screen != null) {
            shown = true;
            screen.onShown(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!closed && screen != null) {
            closed = true;
            screen.onClosed();
        }
    }
}
