/*
 * After its container has been laid out once, this listener hides each tag child whose text is
 * clipped or whose right edge sticks out past the container. When a width budget is set, it also
 * hides children once the running text width passes that budget. If no child is kept, the
 * container itself is hidden.
 */
package com.tapsdk.tapad;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.ui.views.NewRewardTagView;

/**
 * 激励文案标签的 OnGlobalLayoutListener
 *
 * 在 View 完成布局后，测量各个标签子视图，检测是否溢出容器，隐藏溢出的子项。
 * 若 maxWidth > 0，还会根据累积宽度额外隐藏超出的项。
 * 没有可见子项时隐藏整个容器。
 *
 * 子项保留条件：
 * - 子 View 可见（isShown()）
 * - 子 View 右边界 <= 父容器宽度（未越界）
 * - 文字宽度 <= TextView 可用宽度（未被截断）
 */
public final class RewardTagLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /** 激励文案容器（NewRewardTagView），内含多个标签子项 */
    public final NewRewardTagView rewardTagView;

    /**
     * 标签总宽度上限（px），<= 0 表示不限制
     */
    public final int maxWidth;

    public RewardTagLayoutListener(NewRewardTagView container, int maxWidth) {
        this.rewardTagView = container;
        this.maxWidth = maxWidth;
    }

    @Override
    public final void onGlobalLayout() {
        // Removes itself first so the check runs only for the first layout pass and not again
        // after the visibility changes below.
        rewardTagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // 累积宽度，起始预留 16dp
        float totalWidth = DensityUtils.dpToPx(16.0F);
        boolean anyVisible = false;
        for (int index = 0; index < rewardTagView.getChildCount(); index++) {
            View child = rewardTagView.getChildAt(index);
            TextView tagText = (TextView) child.findViewById(R.id.new_reward_tag_id);
            // Children without the tag TextView are left as they are and add nothing to the
            // running width.
            if (tagText != null) {
                // This measures the full text and compares it with the TextView's width minus its
                // padding; text wider than that space is being truncated.
                float textWidth = tagText.getPaint().measureText(tagText.getText().toString());
                if (child.isShown() && child.getRight() <= rewardTagView.getWidth()
                        && !(textWidth > tagText.getWidth() - tagText.getPaddingLeft() - tagText.getPaddingRight())) {
                    anyVisible = true;
                } else {
                    child.setVisibility(View.GONE);
                }
                // The 16dp start and 6dp per tag include the widths of children hidden above. At
                // density 1 with a maxWidth of 200, tags of 80 and 90 px bring the total to 102
                // and then 198. A third tag of 10 px brings it to 214, so that tag is hidden.
                if (maxWidth > 0) {
                    // 每项额外计入 6dp 间距
                    totalWidth = textWidth + DensityUtils.dpToPx(6.0F) + totalWidth;
                    if (totalWidth > maxWidth) {
                        child.setVisibility(View.GONE);
                    } else {
                        anyVisible = true;
                    }
                }
            }
        }
        rewardTagView.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
    }
}
