package com.qq.e.ads;

import android.app.Activity;
import android.content.Context;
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
 * Stand-in for GDT's full-screen ad activity: shows the ad a Screen describes, with a close
 * button at the top right, and tells the Screen when it is shown and when it closes.
 */
public class ADActivity extends Activity {

    public interface Screen {
        View create(Activity activity);

        void onShown(Activity activity);

        void onClosed();
    }

    private static final Map<String, Screen> SCREENS = new ConcurrentHashMap<>();

    private Screen screen;
    private boolean shown;
    private boolean closed;

    public static void start(Activity from, Screen screen) {
        String key = UUID.randomUUID().toString();
        SCREENS.put(key, screen);
        Intent intent = new Intent(from, ADActivity.class);
        intent.putExtra("screen", key);
        from.startActivity(intent);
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
        root.addView(closeButton(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
    }

    private TextView closeButton(Context context) {
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setContentDescription("gdt_close");
        close.setOnClickListener(v -> finish());
        return close;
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
