/*
 * Shows up to three reward tags as inflated text chips in a horizontal row. setTags keeps only
 * names 2 to 30 characters long. If none remain, it empties and hides the view; otherwise it
 * rebuilds the children and registers a RewardTagLayoutListener with maxWidth to act after layout.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.RewardTagLayoutListener;
import com.tapsdk.tapad.model.entities.TagDetail;

import java.util.ArrayList;
import java.util.List;

public class NewRewardTagView extends LinearLayout {

    public NewRewardTagView(Context context) {
        super(context);
    }

    public NewRewardTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewRewardTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewRewardTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * align is passed to setGravity, and textSize goes to TextView.setTextSize, which reads it as
     * sp. A margin of -1 selects the default 8 dp gap.
     */
    public final void setTags(List<TagDetail> tags, int textSize, int align, int maxWidth, int margin) {
        List<String> validTags = new ArrayList<>();

        // 参数校验
        if (tags == null || tags.size() < 1) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }

        // 过滤无效标签
        for (TagDetail tag : tags) {
            String tagName = tag.name;
            // One-character names and names over 30 characters are dropped; "VIP" passes.
            if (!TextUtils.isEmpty(tagName) && tagName.length() > 1 && tagName.length() <= 30) {
                validTags.add(tag.name);
            }
        }

        if (validTags.isEmpty()) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }

        DensityUtils.dpToPx(320);

        if (validTags.size() == 0) {
            setVisibility(GONE);
        } else {
            // 刷新显示
            removeAllViews();
            // 设置布局方向
            setGravity(align);
            setOrientation(LinearLayout.HORIZONTAL);
            setVisibility(VISIBLE);
            // 最多3个tag
            int showCount = Math.min(3, validTags.size());
            for (int i = 0; i < showCount; i++) {
                String tagName = validTags.get(i);
                // 创建tag
                View tagTextView = LayoutInflater.from(getContext())
                        .inflate(R.layout.tapad_view_new_reward_tag, null);

                // 设置文本内容
                TextView mTagTextView = tagTextView.findViewById(R.id.new_reward_tag_id);
                mTagTextView.setText(tagName);
                mTagTextView.setTextSize(textSize);

                // 设置布局参数
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        DensityUtils.dpToPx(18)
                );
                // The first chip has no left gap. With margin 10 the gaps are 0, 10, 10 px; with
                // -1 they are 0, 8 dp, 8 dp.
                int marginDp = (i == 0) ? 0 : (margin == -1 ? DensityUtils.dpToPx(8) : margin);
                params.setMargins(marginDp, 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.height = DensityUtils.dpToPx(18);
                addView(tagTextView, params);
            }
            // 监听布局完成
            getViewTreeObserver().addOnGlobalLayoutListener(new RewardTagLayoutListener(this, maxWidth));
        }
    }
}
