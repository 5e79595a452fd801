/*
 * Turns an AdInfo entity into a fixed summary of title, description, icon URL, app id, tags and
 * score. fromAdInfo picks each value from the app info first and the material info second, and
 * writes it into a Builder. The constructor then copies the Builder's fields into final fields. A
 * null input, or an ad with no usable title, yields null instead of an object.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.TagDetail;

import java.util.ArrayList;
import java.util.List;

public final class AdInfoData {
    public final String title;
    public final String description;
    public final String iconUrl;
    public final String appId;
    public final ArrayList<String> tags;
    public final float tapScore;


    /**
     * Title is the only required value: it falls back from app name to button name to material
     * title. Every other field stays null, or the score stays 0, when its source is missing or
     * empty.
     */
    public static AdInfoData fromAdInfo(AdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }

        Builder builder = new Builder();

        // 设置标题：优先使用应用名称，其次按钮名称，最后素材标题
        String title = null;
        if (adInfo.appInfo != null && !TextUtils.isEmpty(adInfo.appInfo.appName)) {
            title = adInfo.appInfo.appName;
        } else if (!TextUtils.isEmpty(adInfo.btnName)) {
            title = adInfo.btnName;
        } else if (adInfo.materialInfo != null && !TextUtils.isEmpty(adInfo.materialInfo.title)) {
            title = adInfo.materialInfo.title;
        }
        // With no app name, button name or material title, there is nothing to show as a headline,
        // so the whole ad is dropped.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        builder.title = title;

        // 设置描述：优先使用应用描述，其次素材描述
        if (adInfo.appInfo != null && !TextUtils.isEmpty(adInfo.appInfo.appDescription)) {
            builder.description = adInfo.appInfo.appDescription;
        } else if (adInfo.materialInfo != null && !TextUtils.isEmpty(adInfo.materialInfo.description)) {
            builder.description = adInfo.materialInfo.description;
        }

        // 设置图标URL：优先使用应用图标，其次素材图片
        String iconUrl = null;
        if (adInfo.appInfo != null && adInfo.appInfo.iconInfo != null && !TextUtils.isEmpty(adInfo.appInfo.iconInfo.imageUrl)) {
            iconUrl = adInfo.appInfo.iconInfo.imageUrl;
        } else if (adInfo.materialInfo != null && adInfo.materialInfo.images != null && !adInfo.materialInfo.images.isEmpty() && adInfo.materialInfo.images.get(0) != null && !TextUtils.isEmpty(((ImageInfo) adInfo.materialInfo.images.get(0)).imageUrl)) {
            iconUrl = ((ImageInfo) adInfo.materialInfo.images.get(0)).imageUrl;
        }
        builder.iconUrl = iconUrl;

        // 设置应用ID
        if (adInfo.appInfo != null && !TextUtils.isEmpty(adInfo.appInfo.appId)) {
            builder.appId = adInfo.appInfo.appId;
        }

        // 设置TapScore评分
        if (adInfo.appInfo != null) {
            builder.tapScore = adInfo.appInfo.tapScore;
        }

        // 设置标签：过滤空标签和长度不合适的标签
        ArrayList<String> tags = new ArrayList<>();
        if (adInfo.highlightTags != null && !adInfo.highlightTags.isEmpty()) {
            for (TagDetail tag : adInfo.highlightTags) {
                if (tag != null && !TextUtils.isEmpty(tag.name)) {
                    // Names are trimmed before the length check, so surrounding spaces never count
                    // toward it.
                    String tagName = tag.name.trim();
                    // Tags of 2 to 30 characters after trimming are kept. For example, " A " trims
                    // to "A" (length 1) and is dropped, and a 31-character name is dropped as
                    // well.
                    if (tagName.length() > 1 && tagName.length() <= 30) {
                        tags.add(tagName);
                    }
                }
            }
        }
        // When no tag survives, tags stays null rather than becoming an empty list, so readers
        // must null-check it.
        if (!tags.isEmpty()) {
            builder.tags = tags;
        }

        return new AdInfoData(builder);
    }


    /**
     * A null title becomes "", which only matters for Builders filled by hand, since fromAdInfo
     * never passes a null title. Tags are copied into a new ArrayList, so later changes to the
     * Builder's list do not reach this object.
     */
    public AdInfoData(Builder builder) {
        this.title = Builder.getTitle(builder) != null ? Builder.getTitle(builder) : "";
        this.description = Builder.getDescription(builder);
        this.iconUrl = Builder.getIconUrl(builder);
        this.appId = Builder.getAppId(builder);
        this.tags = Builder.getTags(builder) != null ? new ArrayList<>(Builder.getTags(builder)) : null;
        this.tapScore = Builder.getTapScore(builder);
    }

    /**
     * Mutable holder with public fields that fromAdInfo fills one by one. The static getters are
     * how the constructor reads it.
     */
    public static final class Builder {
        public String title;
        public String description;
        public String iconUrl;
        public String appId;
        public List<String> tags;
        public float tapScore;


        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getDescription(Builder builder) {
            return builder.description;
        }

        public static String getIconUrl(Builder builder) {
            return builder.iconUrl;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static List getTags(Builder builder) {
            return builder.tags;
        }

        public static float getTapScore(Builder builder) {
            return builder.tapScore;
        }
    }

    @Override
    public final String toString() {
        // Lists every field, printing nulls as "null" and tags in ArrayList form.
        return "AdInfoData{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", appId='" + appId + '\'' +
                ", tags=" + tags +
                ", tapScore=" + tapScore +
                '}';
    }
}
