package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk): the look of its auth page.
 * Holds what the stand-in's page (view.ShanYanOneKeyActivity) draws; sizes are in dp, text sizes
 * in sp. Setters the page has no use for only keep the builder's chain.
 */
public class ShanYanUIConfig {

    /** A view the app adds to the page, with the callback its clicks go to (may be null). */
    public static class CustomView {
        public final View view;
        public final ShanYanCustomInterface listener;

        CustomView(View view, ShanYanCustomInterface listener) {
            this.view = view;
            this.listener = listener;
        }
    }

    public boolean backPressedAvailable = true;
    public Drawable authBg;
    public boolean dialogTheme;
    public int dialogWidth;
    public int dialogHeight;
    public Drawable logo;
    public int logoWidth = 60;
    public int logoHeight = 60;
    public int logoOffsetY;
    public boolean logoHidden;
    public int numberColor = 0xff333333;
    public int numberSize = 18;
    public int numberOffsetY;
    public int sloganColor = 0xff999999;
    public int sloganSize = 12;
    public int sloganOffsetY;
    public boolean sloganHidden;
    public String logBtnText = "本机号码一键登录";
    public int logBtnTextColor = 0xffffffff;
    public int logBtnTextSize = 16;
    public Drawable logBtnBg;
    public int logBtnOffsetY;
    public int logBtnWidth = 240;
    public int logBtnHeight = 40;
    public final List<CustomView> customViews = new ArrayList<>();
    public String privacyOneName;
    public String privacyOneUrl;
    public String privacyTwoName;
    public String privacyTwoUrl;
    public int privacyColor = 0xff999999;
    public int privacyNameColor = 0xffff6600;
    public int privacyOffsetY;
    public int privacyTextSize = 10;
    public String[] privacyText = {"同意", "和", "、", "", ""};
    public Drawable checkedImg;
    public Drawable uncheckedImg;
    public boolean privacyState;
    public boolean checkBoxHidden;
    public int checkBoxWidth = 16;
    public int checkBoxHeight = 16;
    public String privacyToastText = "请勾选协议";

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setBackPressedAvailable(boolean available) {
            c.backPressedAvailable = available;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable bg) {
            c.authBg = bg;
            return this;
        }

        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            c.dialogTheme = dialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            return this;
        }

        public Builder setLogoImgPath(Drawable logo) {
            c.logo = logo;
            return this;
        }

        public Builder setLogoWidth(int width) {
            c.logoWidth = width;
            return this;
        }

        public Builder setLogoHeight(int height) {
            c.logoHeight = height;
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            c.logoOffsetY = offsetY;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            c.logoHidden = hidden;
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            return this;
        }

        public Builder setNumberColor(int color) {
            c.numberColor = color;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            c.numberOffsetY = offsetY;
            return this;
        }

        public Builder setNumberSize(int size) {
            c.numberSize = size;
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            return this;
        }

        public Builder setSloganTextBold(boolean bold) {
            return this;
        }

        public Builder setSloganTextColor(int color) {
            c.sloganColor = color;
            return this;
        }

        public Builder setSloganTextSize(int size) {
            c.sloganSize = size;
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            c.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            c.sloganHidden = hidden;
            return this;
        }

        public Builder setLogBtnText(String text) {
            c.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            c.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable bg) {
            c.logBtnBg = bg;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            c.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            c.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            c.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            c.logBtnHeight = height;
            return this;
        }

        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavBar, ShanYanCustomInterface listener) {
            c.customViews.add(new CustomView(view, listener));
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            c.privacyOneName = name;
            c.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            c.privacyTwoName = name;
            c.privacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyColor(int color, int nameColor) {
            c.privacyColor = color;
            c.privacyNameColor = nameColor;
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            c.privacyOffsetY = offsetY;
            return this;
        }

        public Builder setUncheckedImgPath(Drawable img) {
            c.uncheckedImg = img;
            return this;
        }

        public Builder setCheckedImgPath(Drawable img) {
            c.checkedImg = img;
            return this;
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            c.privacyTextSize = size;
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            return this;
        }

        public Builder setPrivacyGravityHorizontalCenter(boolean center) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean last) {
            return this;
        }

        public Builder setPrivacyNameUnderline(boolean underline) {
            return this;
        }

        public Builder setPrivacyText(String t1, String t2, String t3, String t4, String t5) {
            c.privacyText = new String[]{t1, t2, t3, t4, t5};
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            c.privacyState = checked;
            return this;
        }

        public Builder setCheckBoxHidden(boolean hidden) {
            c.checkBoxHidden = hidden;
            return this;
        }

        public Builder setCheckBoxWH(int width, int height) {
            c.checkBoxWidth = width;
            c.checkBoxHeight = height;
            return this;
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            return this;
        }

        public Builder setcheckBoxOffsetXY(int x, int y) {
            return this;
        }

        public Builder setPrivacyTextLineSpacing(float add, float mult) {
            return this;
        }

        public Builder setPrivacyCustomToastText(String text) {
            c.privacyToastText = text;
            return this;
        }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
