/*
 * Shows a guide message for a phone-registration problem, selected by the event type in the
 * fragment arguments. Part of the message is a link that opens quick registration with the guide
 * flag set. The close and confirm buttons each step back one page, and the help button opens a web
 * page whose URL includes the event type. The eventType field is set by refreshMessage and read
 * later by getLoginHelpUrl.
 */
package com.lanrato.h5gamessdk.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;

/**
 * 注册指引页
 */
public class RegistrationGuideFragment extends BaseFragment {
    private static final String TAG = RegistrationGuideFragment.class.getSimpleName();

    /**
     * Argument key for the event type; the two values below select which message is shown.
     */
    public static final String EVENT_TYPE_KEY = "event_type";
    public static final int EVENT_TYPE_VALUE_NO_IDENTIFY_CODE = 1; // 手机号码收不到验证码
    public static final int EVENT_TYPE_VALUE_HAS_BEEN_REGISTERED = 2; // 该手机号码已经注册

    /**
     * Stays 0 when there are no arguments, and is sent to the help page as from_type.
     */
    private int eventType;

    private TextView messageView;
    private SQToolbar toolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));
        // The listener removes itself before navigating, so repeated taps pop the stack only once.
        toolbar.setCloseListener(v -> {
            toolbar.setCloseListener(null);  //解除回调引用
            SDKFragmentManager.getInstance().goBack(requireActivity());
        });

        messageView = view.findViewById(ResourceMan.getResourceId(requireContext(), "message"));

        Button confirmView = view.findViewById(ResourceMan.getResourceId(requireContext(), "confirm"));
        // Confirm simply returns to the previous page.
        confirmView.setOnClickListener(v -> SDKFragmentManager.getInstance().goBack(requireActivity()));

        TextView helpView = view.findViewById(ResourceMan.getResourceId(requireContext(), "help"));
        helpView.setOnClickListener(v -> {
            // The fast-click guard stops a double tap from opening two web views.
            if (SDKUtil.isFastClick()) {
                return;
            }
            openHelpPage();
        });

        refreshMessage();
    }

    private void openHelpPage() {
        Bundle bundle = new Bundle();
        // Passed to the web view as extra data together with the page title.
        bundle.putString("show_nav", "1");
        final String title = requireContext().getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_registration_guide_help"));
        UrlManager.getInstance().startWebView(requireContext(), getLoginHelpUrl(), title, bundle);
    }

    private void refreshMessage() {
        // Without arguments the message view keeps whatever text the layout gives it.
        if (getArguments() == null) {
            return;
        }

        // A missing key reads as 0, which matches no case, so the method returns at the
        // empty-message check.
        eventType = getArguments().getInt(EVENT_TYPE_KEY);
        Logger.d(TAG, "refreshMessage(), eventType: " + eventType);

        String fullMessage = "";
        switch (eventType) {
            case EVENT_TYPE_VALUE_NO_IDENTIFY_CODE:
                fullMessage = requireContext().getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_registration_guide_phone_cannot_receive_code"));
                break;

            case EVENT_TYPE_VALUE_HAS_BEEN_REGISTERED:
                fullMessage = requireContext().getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_registration_guide_has_bean_registered"));
                break;
        }

        if (TextUtils.isEmpty(fullMessage)) {
            return;
        }

        String registerMessage = requireContext().getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_registration_guide_account_password"));
        SpannableString spannableString = new SpannableString(fullMessage);
        // The link covers the first occurrence of the registration phrase within the full message.
        int start = fullMessage.indexOf(registerMessage);
        int end = start + registerMessage.length();
        // The URL is empty and onClick is overridden, so a tap opens quick registration instead of
        // a web address.
        URLSpan urlSpan = new URLSpan("") {
            @Override
            public void onClick(View widget) {
                if (SDKUtil.isFastClick()) {
                    return;
                }
                goRapidRegisterByGuide();
            }
        };
        spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The linked phrase takes the agreement highlight color from resources.
        int color = requireContext().getResources().getColor(ResourceMan.getColorId(requireContext(), "sq_h5_sdk_agreement_text_highlight_color"));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 不带下划线
        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // This span turns off underlining in the draw state for the same range that URLSpan
        // underlines by default.
        spannableString.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(spannableString);
        // LinkMovementMethod is what routes taps to the URLSpan; without it the link cannot be
        // clicked.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored background that appears while the link is
        // pressed.
        messageView.setHighlightColor(Color.TRANSPARENT);
    }

    private String getLoginHelpUrl() {
        // With no configured help URL, an empty string is passed on to startWebView.
        if (TextUtils.isEmpty(UrlManager.getPlatformUrl().registrationGuideHelpUrl())) {
            return "";
        }
        Uri uri = Uri.parse(UrlManager.getPlatformUrl().registrationGuideHelpUrl());
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("game_id", UserInformation.getInstance().getAppid());
        uriBuilder.appendQueryParameter("c_game_id", UserInformation.getInstance().getData_c_game_id());
        // For example, event type 2 adds from_type=2, so the help page matches the message shown.
        uriBuilder.appendQueryParameter("from_type", String.valueOf(eventType));
        uriBuilder.appendQueryParameter("appstyle", "4");
        uriBuilder.appendQueryParameter("headshow", "2");

        return uriBuilder.toString();
    }

    private void goRapidRegisterByGuide() {
        Bundle bundle = new Bundle();
        // This flag makes RapidRegistrationFragment enable its close button, which steps back past
        // both pages.
        bundle.putBoolean(RapidRegistrationFragment.IS_FROM_REGISTER_GUIDE_KEY, true);
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), SDKFragmentManager.RAPID_REGISTRATION, bundle);
    }
}
