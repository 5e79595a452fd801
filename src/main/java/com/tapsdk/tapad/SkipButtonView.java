/*
 * Builds an ad skip button in code: a 32 dp tall horizontal row with 16 dp side padding holding a
 * capsule-shaped FrameLayout around a monospace text view. The text is not set here and is left to
 * callers through skipText; clicks reach the listener given to setOnSkipClickListener, and
 * setSkipEnabled can turn them off.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义控件：跳过按钮
 * 样式：12sp，胶囊形，半透明背景，Monospace字体
 */
public final class SkipButtonView extends LinearLayout {

    public interface OnSkipClickListener {
        void onSkipClick();
    }

    public FrameLayout skipContainer;
    public TextView skipText;
    public LinearLayout container;

    /**
     * Read at click time, so it may be set or replaced after construction; while null, clicks do
     * nothing.
     */
    public OnSkipClickListener skipListener;

    public SkipButtonView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding16 = DensityUtils.dpToPx(16f);
        setPadding(padding16, 0, padding16, 0);
        setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(32f)
        ));

        container = null;

        // ========== 跳过按钮 ==========
        buildSkipButton(context);
        // buildSkipButton has to run first because it creates skipContainer.
        addView(skipContainer);
    }

    /**
     * 构建跳过按钮
     * 样式：胶囊形、半透明背景、白色描边、Monospace字体
     */
    public final void buildSkipButton(Context context) {
        // 容器
        skipContainer = new FrameLayout(context);
        GradientDrawable skipBg = new GradientDrawable();
        skipBg.setShape(GradientDrawable.RECTANGLE);
        // A 100 dp radius exceeds half the button's height, so both ends are drawn fully rounded.
        skipBg.setCornerRadius(DensityUtils.dpToPx(100f));
        skipBg.setColor(0x4D000000); // rgba(0,0,0,0.3)
        skipBg.setStroke(DensityUtils.dpToPx(0.5f), 0x4DFFFFFF); // rgba(255,255,255,0.3)
        skipContainer.setBackground(skipBg);

        int paddingH = DensityUtils.dpToPx(14f);
        int paddingV = DensityUtils.dpToPx(6f);
        skipContainer.setPadding(paddingH, paddingV, paddingH, paddingV);

        // 文字
        skipText = new TextView(context);
        skipText.setTextColor(Color.WHITE);
        skipText.setTypeface(Typeface.MONOSPACE);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        skipText.setSingleLine(true);
        skipText.setGravity(Gravity.CENTER);
        // letterSpacing -0.02em，约等于-0.24sp
        try {
            skipText.setLetterSpacing(-0.02f);
        } catch (Exception ignored) {
        }

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        skipContainer.addView(skipText, textParams);

        // 按钮容器 LayoutParams
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // These are LinearLayout params, so the 8 dp left margin takes effect inside this row.
        params.leftMargin = DensityUtils.dpToPx(8f);
        skipContainer.setLayoutParams(params);

        // 点击事件
        skipContainer.setOnClickListener(v -> {
            // setSkipEnabled(false) disables the container, and this check drops clicks while it
            // is disabled.
            if (!v.isEnabled()) {
                return;
            }
            if (skipListener != null) {
                skipListener.onSkipClick();
            }
        });
    }

    /**
     * 获取跳过按钮视图
     *
     * @return 跳过按钮容器
     */
    public View getSkipButton() {
        // Returns the capsule container, not the outer row, so callers can position or hide the
        // button itself.
        return skipContainer;
    }

    /**
     * 设置跳过点击监听器
     *
     * @param listener 跳过按钮点击监听器
     */
    public void setOnSkipClickListener(OnSkipClickListener listener) {
        this.skipListener = listener;
    }

    /**
     * 设置跳过按钮可用状态
     *
     * @param enabled 是否可用
     */
    public void setSkipEnabled(boolean enabled) {
        if (skipContainer != null) {
            skipContainer.setEnabled(enabled);
        }
    }
}
