package com.branefen.baselibs;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha;

    public static int coordinatorLayoutStyle;

    public static int font;

    public static int fontProviderAuthority;

    public static int fontProviderCerts;

    public static int fontProviderFetchStrategy;

    public static int fontProviderFetchTimeout;

    public static int fontProviderPackage;

    public static int fontProviderQuery;

    public static int fontStyle;

    public static int fontVariationSettings;

    public static int fontWeight;

    public static int keylines;

    public static int layout_anchor;

    public static int layout_anchorGravity;

    public static int layout_behavior;

    public static int layout_dodgeInsetEdges;

    public static int layout_insetEdge;

    public static int layout_keyline;

    public static int left_bottom_radius;

    public static int left_top_radius;

    public static int radius;

    public static int right_bottom_radius;

    public static int right_top_radius;

    public static int statusBarBackground;

    public static int ttcIndex;

    private attr() {}
  }

  public static final class color {
    public static int aweme_loading_view_background;

    public static int aweme_loading_view_text_color;

    public static int aweme_network_error_button_color;

    public static int aweme_network_error_content_color;

    public static int aweme_network_error_dialog_bg;

    public static int aweme_network_error_title_color;

    public static int aweme_open_loading_color1;

    public static int aweme_open_loading_color2;

    public static int notification_action_color_filter;

    public static int notification_icon_bg_color;

    public static int notification_material_background_media_default_color;

    public static int open_platform_common_System_Primary;

    public static int primary_text_default_material_dark;

    public static int ripple_material_light;

    public static int sdk_baselibs_loading_bg_color;

    public static int sdk_baselibs_loading_text_color;

    public static int sdk_baselibs_toast_bg_color;

    public static int sdk_baselibs_toast_bg_edge_color;

    public static int secondary_text_default_material_dark;

    public static int secondary_text_default_material_light;

    public static int sq_h5_sdk_account_list_bg_color;

    public static int sq_h5_sdk_account_list_divider;

    public static int sq_h5_sdk_account_list_edge_color;

    public static int sq_h5_sdk_account_list_item_pressed_color;

    public static int sq_h5_sdk_account_list_scrollbar_color;

    public static int sq_h5_sdk_account_list_text_color;

    public static int sq_h5_sdk_account_login_forget_password;

    public static int sq_h5_sdk_account_login_phone_login;

    public static int sq_h5_sdk_account_login_rapid_registration;

    public static int sq_h5_sdk_account_save_fail_label_text_color;

    public static int sq_h5_sdk_account_save_success_label_text_color;

    public static int sq_h5_sdk_agreement_text_color;

    public static int sq_h5_sdk_agreement_text_highlight_color;

    public static int sq_h5_sdk_anti_addiction_content_text_color;

    public static int sq_h5_sdk_anti_addiction_desc_text_color;

    public static int sq_h5_sdk_anti_addiction_exit_game_tips_countdown_text_color;

    public static int sq_h5_sdk_bind_secure_phone_tips_text_color;

    public static int sq_h5_sdk_dialog_message_text_color;

    public static int sq_h5_sdk_divider_color;

    public static int sq_h5_sdk_douyin_login_agreement_text_color;

    public static int sq_h5_sdk_douyin_login_agreement_text_highlight_color;

    public static int sq_h5_sdk_douyin_login_btn_text_color;

    public static int sq_h5_sdk_douyin_login_title_text_color;

    public static int sq_h5_sdk_edit_bottom_divider_color;

    public static int sq_h5_sdk_edit_hint_text_color;

    public static int sq_h5_sdk_edit_text_color;

    public static int sq_h5_sdk_float_dialog_account_text_color;

    public static int sq_h5_sdk_float_dialog_divider_color;

    public static int sq_h5_sdk_float_dialog_item_text_color;

    public static int sq_h5_sdk_float_dialog_switch_account_text_color;

    public static int sq_h5_sdk_float_dialog_view_pager_indicator_selected_color;

    public static int sq_h5_sdk_float_dialog_view_pager_indicator_unselected_color;

    public static int sq_h5_sdk_in_realname_message_text_color;

    public static int sq_h5_sdk_in_realname_progress_disabled_text_color;

    public static int sq_h5_sdk_in_realname_progress_enabled_text_color;

    public static int sq_h5_sdk_long_btn_text_color;

    public static int sq_h5_sdk_notice_message_text_color;

    public static int sq_h5_sdk_one_key_login_btn_text_color;

    public static int sq_h5_sdk_one_key_other_login_wey_btn_text_color;

    public static int sq_h5_sdk_one_key_phone_text_color;

    public static int sq_h5_sdk_one_key_slogan_text_color;

    public static int sq_h5_sdk_other_login_way_divider_color;

    public static int sq_h5_sdk_other_login_way_text_color;

    public static int sq_h5_sdk_phone_login_account_login;

    public static int sq_h5_sdk_phone_login_code_tips;

    public static int sq_h5_sdk_phone_login_rapid_registration;

    public static int sq_h5_sdk_phone_verification_code_disabled_text_color;

    public static int sq_h5_sdk_phone_verification_code_enabled_text_color;

    public static int sq_h5_sdk_primary_text_color;

    public static int sq_h5_sdk_realname_tips_text_color;

    public static int sq_h5_sdk_save_account_content_prefix_text_color;

    public static int sq_h5_sdk_save_account_content_value_text_color;

    public static int sq_h5_sdk_save_account_fail_tips_text_color;

    public static int sq_h5_sdk_secondary_text_color;

    public static int sq_h5_sdk_text_btn_divider_color;

    public static int sq_h5_sdk_text_btn_text_color;

    public static int sq_h5_sdk_title_text_color;

    public static int sq_h5_sdk_upgrade_dont_remind_text_again;

    public static int sq_h5_sdk_upgrade_down_by_browser_color;

    public static int sq_h5_sdk_upgrade_message_text_color;

    public static int sq_h5_sdk_upgrading_progress_text_color;

    public static int sq_h5_sdk_upgrading_progressbar_primary_color;

    public static int sq_h5_sdk_upgrading_progressbar_secondary_color;

    public static int sq_h5_sdk_wechat_login_other_login_way_label_text_color;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material;

    public static int compat_button_inset_vertical_material;

    public static int compat_button_padding_horizontal_material;

    public static int compat_button_padding_vertical_material;

    public static int compat_control_corner_material;

    public static int compat_notification_large_icon_max_height;

    public static int compat_notification_large_icon_max_width;

    public static int default_loading_side;

    public static int notification_action_icon_size;

    public static int notification_action_text_size;

    public static int notification_big_circle_margin;

    public static int notification_content_margin_start;

    public static int notification_large_icon_height;

    public static int notification_large_icon_width;

    public static int notification_main_column_padding_top;

    public static int notification_media_narrow_margin;

    public static int notification_right_icon_size;

    public static int notification_right_side_padding_top;

    public static int notification_small_icon_background_padding;

    public static int notification_small_icon_size_as_large;

    public static int notification_subtext_size;

    public static int notification_top_pad;

    public static int notification_top_pad_large_text;

    public static int sdk_baselibs_loading_bg_corner;

    public static int sdk_baselibs_loading_height;

    public static int sdk_baselibs_loading_progress_view_height;

    public static int sdk_baselibs_loading_progress_view_width;

    public static int sdk_baselibs_loading_text_size;

    public static int sdk_baselibs_loading_width;

    public static int sdk_baselibs_toast_bg_corner;

    public static int sdk_baselibs_toast_bg_edge_width;

    public static int subtitle_corner_radius;

    public static int subtitle_outline_width;

    public static int subtitle_shadow_offset;

    public static int subtitle_shadow_radius;

    private dimen() {}
  }

  public static final class drawable {
    public static int aweme_open_common_retry_bg;

    public static int icon_web_authorize_titlebar_back;

    public static int notification_action_background;

    public static int notification_bg;

    public static int notification_bg_low;

    public static int notification_bg_low_normal;

    public static int notification_bg_low_pressed;

    public static int notification_bg_normal;

    public static int notification_bg_normal_pressed;

    public static int notification_icon_background;

    public static int notification_template_icon_bg;

    public static int notification_template_icon_low_bg;

    public static int notification_tile_bg;

    public static int notify_panel_notification_icon_bg;

    public static int openplatform_auth_backpress_icon;

    public static int openplatform_open_custom_dialog_bg;

    public static int sdk_baselibs_bg_loading;

    public static int sdk_baselibs_bg_toast;

    public static int sdk_baselibs_loading;

    public static int sdk_baselibs_loading_anim;

    public static int sdk_baselibs_shape_divider_identifying;

    public static int sdk_baselibs_shape_icv_et_bg_focus;

    public static int sdk_baselibs_shape_icv_et_bg_normal;

    public static int selector_web_authorize_titlebar_back;

    public static int sq_h5_sdk_account_list_action;

    public static int sq_h5_sdk_account_list_action_selected;

    public static int sq_h5_sdk_account_list_delete;

    public static int sq_h5_sdk_account_save_bg;

    public static int sq_h5_sdk_account_save_fail;

    public static int sq_h5_sdk_account_save_success;

    public static int sq_h5_sdk_agreenemt_checkbox_checked;

    public static int sq_h5_sdk_agreenemt_checkbox_unchecked;

    public static int sq_h5_sdk_back_icon;

    public static int sq_h5_sdk_close;

    public static int sq_h5_sdk_dialog_default_bg;

    public static int sq_h5_sdk_dialog_default_max_bg;

    public static int sq_h5_sdk_dialog_float_close;

    public static int sq_h5_sdk_douyin_agreement_checkbox_checked;

    public static int sq_h5_sdk_douyin_agreement_checkbox_unchecked;

    public static int sq_h5_sdk_douyin_btn_bg;

    public static int sq_h5_sdk_douyin_login_btn_icon;

    public static int sq_h5_sdk_douyin_login_dialog_bg;

    public static int sq_h5_sdk_edittext_clean;

    public static int sq_h5_sdk_float_dialog_bg;

    public static int sq_h5_sdk_floatview_dialog_icon_active;

    public static int sq_h5_sdk_floatview_dialog_icon_bbs;

    public static int sq_h5_sdk_floatview_dialog_icon_download;

    public static int sq_h5_sdk_floatview_dialog_icon_fuli;

    public static int sq_h5_sdk_floatview_dialog_icon_gift;

    public static int sq_h5_sdk_floatview_dialog_icon_notice;

    public static int sq_h5_sdk_floatview_dialog_icon_official_account;

    public static int sq_h5_sdk_floatview_dialog_icon_service;

    public static int sq_h5_sdk_floatview_dialog_icon_settings;

    public static int sq_h5_sdk_floatview_dialog_icon_share;

    public static int sq_h5_sdk_floatview_dialog_icon_userinfo;

    public static int sq_h5_sdk_floatview_logo2;

    public static int sq_h5_sdk_icon_question;

    public static int sq_h5_sdk_icon_wechat;

    public static int sq_h5_sdk_long_btn_bg;

    public static int sq_h5_sdk_other_login_way;

    public static int sq_h5_sdk_password_gone;

    public static int sq_h5_sdk_password_visible;

    public static int sq_h5_sdk_upgrade_downloading;

    public static int sq_h5_sdk_upgrade_finish;

    public static int sq_h5_sdk_wechat_btn_bg;

    private drawable() {}
  }

  public static final class id {
    public static int action0;

    public static int action_container;

    public static int action_divider;

    public static int action_image;

    public static int action_text;

    public static int actions;

    public static int async;

    public static int auth_title_tv;

    public static int auth_top_divider;

    public static int aweme_web_auth_content_webview;

    public static int blocking;

    public static int bottom;

    public static int cancel;

    public static int cancel_action;

    public static int chronometer;

    public static int click_ll;

    public static int confirm;

    public static int content_fl;

    public static int content_tv;

    public static int custom_dialog_fl;

    public static int double_loading_view;

    public static int end;

    public static int end_padder;

    public static int error_retry_click;

    public static int error_tips;

    public static int forever;

    public static int horizontal_divide;

    public static int icon;

    public static int icon_group;

    public static int info;

    public static int italic;

    public static int left;

    public static int line1;

    public static int line3;

    public static int media_actions;

    public static int none;

    public static int normal;

    public static int notification_background;

    public static int notification_main_column;

    public static int notification_main_column_container;

    public static int open_header_view;

    public static int open_loading_group;

    public static int open_rl_container;

    public static int pb_anim;

    public static int progressBarLayout;

    public static int right;

    public static int right_icon;

    public static int right_side;

    public static int start;

    public static int status_bar_latest_event_content;

    public static int statusbar_image_view_offset;

    public static int statusbar_status_bar_view;

    public static int tag_transition_group;

    public static int tag_unhandled_key_event_manager;

    public static int tag_unhandled_key_listeners;

    public static int text;

    public static int text2;

    public static int time;

    public static int title;

    public static int top;

    public static int tv_confirm;

    public static int tv_content;

    public static int tv_title;

    public static int vcview_et;

    public static int vcview_layout_container;

    public static int vertical_divide;

    private id() {}
  }

  public static final class integer {
    public static int cancel_button_image_alpha;

    public static int sdk_baselibs_loading_duration;

    public static int status_bar_notification_info_maxnum;

    private integer() {}
  }

  public static final class layout {
    public static int aweme_open_loading_layout;

    public static int layout_aweme_open_common_error;

    public static int layout_open_loading_view;

    public static int layout_open_network_error_dialog;

    public static int layout_open_web_authorize;

    public static int notification_action;

    public static int notification_action_tombstone;

    public static int notification_media_action;

    public static int notification_media_cancel_action;

    public static int notification_template_big_media;

    public static int notification_template_big_media_custom;

    public static int notification_template_big_media_narrow;

    public static int notification_template_big_media_narrow_custom;

    public static int notification_template_custom_big;

    public static int notification_template_icon_group;

    public static int notification_template_lines_media;

    public static int notification_template_media;

    public static int notification_template_media_custom;

    public static int notification_template_part_chronometer;

    public static int notification_template_part_time;

    public static int openplatform_open_custom_dialog;

    public static int sdk_baselibs_progressdialog_layout;

    public static int sdk_baselibs_verifycode_layout;

    private layout() {}
  }

  public static final class string {
    public static int aweme_loading;

    public static int aweme_open_auth_title;

    public static int aweme_open_dialog_cancel;

    public static int aweme_open_dialog_confirm;

    public static int aweme_open_error_tips_cancel;

    public static int aweme_open_network_error_confirm;

    public static int aweme_open_network_error_tips;

    public static int aweme_open_network_error_title;

    public static int aweme_open_request_click_to_retry;

    public static int aweme_open_request_error;

    public static int aweme_open_ssl_cancel;

    public static int aweme_open_ssl_continue;

    public static int aweme_open_ssl_error;

    public static int aweme_open_ssl_expired;

    public static int aweme_open_ssl_mismatched;

    public static int aweme_open_ssl_notyetvalid;

    public static int aweme_open_ssl_ok;

    public static int aweme_open_ssl_untrusted;

    public static int aweme_open_ssl_warning;

    public static int aweme_open_web_auth_cancel;

    public static int camera_permission_rationale_description;

    public static int camera_permission_rationale_title;

    public static int component_third_douyin_intent_error;

    public static int phone_state_permission_rationale_description;

    public static int phone_state_permission_rationale_title;

    public static int physical_activity_permission_rationale_description;

    public static int physical_activity_permission_rationale_title;

    public static int record_audio_permission_rationale_description;

    public static int record_audio_permission_rationale_title;

    public static int sdk_baselibs_loading;

    public static int sq_permissions_agree;

    public static int sq_permissions_disagree;

    public static int status_bar_notification_info_overflow;

    public static int storage_permissions_rationale_description;

    public static int storage_permissions_rationale_title;

    public static int wechat_component_please_install_wechat_app_first;

    public static int wechat_component_unsupported_operate_type;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification;

    public static int TextAppearance_Compat_Notification_Info;

    public static int TextAppearance_Compat_Notification_Info_Media;

    public static int TextAppearance_Compat_Notification_Line2;

    public static int TextAppearance_Compat_Notification_Line2_Media;

    public static int TextAppearance_Compat_Notification_Media;

    public static int TextAppearance_Compat_Notification_Time;

    public static int TextAppearance_Compat_Notification_Time_Media;

    public static int TextAppearance_Compat_Notification_Title;

    public static int TextAppearance_Compat_Notification_Title_Media;

    public static int Widget_Compat_NotificationActionContainer;

    public static int Widget_Compat_NotificationActionText;

    public static int Widget_Support_CoordinatorLayout;

    public static int custom_dialog;

    public static int sdk_baselibs_progress_dialog_style;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color = 2;

    public static int[] ColorStateListItem = {
      0, 0x0101031f, 0x010101a5
    };

    public static int CoordinatorLayout_keylines;

    public static int CoordinatorLayout_statusBarBackground = 1;

    public static int[] CoordinatorLayout = {
      0, 0
    };

    public static int CoordinatorLayout_Layout_android_layout_gravity;

    public static int CoordinatorLayout_Layout_layout_anchor = 1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static int CoordinatorLayout_Layout_layout_behavior = 3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static int CoordinatorLayout_Layout_layout_keyline = 6;

    public static int[] CoordinatorLayout_Layout = {
      0x010100b3, 0, 0, 0, 0,
      0, 0
    };

    public static int FontFamily_fontProviderAuthority;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFetchStrategy = 2;

    public static int FontFamily_fontProviderFetchTimeout = 3;

    public static int FontFamily_fontProviderPackage = 4;

    public static int FontFamily_fontProviderQuery = 5;

    public static int[] FontFamily = {
      0, 0, 0, 0, 0,
      0
    };

    public static int FontFamilyFont_android_font;

    public static int FontFamilyFont_android_fontStyle = 1;

    public static int FontFamilyFont_android_fontVariationSettings = 2;

    public static int FontFamilyFont_android_fontWeight = 3;

    public static int FontFamilyFont_android_ttcIndex = 4;

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int[] FontFamilyFont = {
      0x01010532, 0x0101053f, 0x01010570, 0x01010533, 0x0101056f, 0,
      0, 0, 0, 0
    };

    public static int GradientColorItem_android_color;

    public static int GradientColorItem_android_offset = 1;

    public static int[] GradientColorItem = {
      0x010101a5, 0x01010514
    };

    public static int GradientColor_android_centerColor;

    public static int GradientColor_android_centerX = 1;

    public static int GradientColor_android_centerY = 2;

    public static int GradientColor_android_endColor = 3;

    public static int GradientColor_android_endX = 4;

    public static int GradientColor_android_endY = 5;

    public static int GradientColor_android_gradientRadius = 6;

    public static int GradientColor_android_startColor = 7;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_tileMode = 10;

    public static int GradientColor_android_type = 11;

    public static int[] GradientColor = {
      0x0101020b, 0x010101a2, 0x010101a3, 0x0101019e, 0x01010512, 0x01010513,
      0x010101a4, 0x0101019d, 0x01010510, 0x01010511, 0x01010201, 0x010101a1
    };

    public static int RoundCornerImageView_left_bottom_radius;

    public static int RoundCornerImageView_left_top_radius = 1;

    public static int RoundCornerImageView_radius = 2;

    public static int RoundCornerImageView_right_bottom_radius = 3;

    public static int RoundCornerImageView_right_top_radius = 4;

    public static int[] RoundCornerImageView = {
      0, 0, 0, 0, 0
    };

    private styleable() {}
  }

  public static final class xml {
    public static int sq_file_paths;

    private xml() {}
  }
}
