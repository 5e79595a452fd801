/*
 * Assembles flat key-value maps for native splash ad telemetry. buildTelemetryParams reads the ad,
 * its code-bit config, its UI config and slot, and the attached view's orientation. The put
 * helpers add click, shake and view-size fields to a map the caller supplies. Missing values
 * become fixed fallbacks such as "unknown", 0, -1 or "", and getters that may throw are caught.
 * The four click tag strings must stay the same in isNativeSplashClick and putClickDetails.
 */
package com.tapsdk.tapad;

import android.content.res.Configuration;
import android.view.View;

import com.tapsdk.tapad.group.ads.DirichletNativeSplashInnerAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdUIConfig;

import java.util.HashMap;
import java.util.Map;

public final class NativeSplashTelemetry {

  public static HashMap<String, Object> buildTelemetryParams(
      DirichletNativeSplashInnerAd splashAd,
      View attachedView) {

    HashMap<String, Object> params = new HashMap<>();

    // 解析开屏方向类型（landscape/portrait/unknown）
    String resolvedSplashType = "unknown";
    // The view's current orientation wins. Only an undefined or other orientation, or a missing
    // view or resources, falls back to the config screen type: 1 means landscape, 2 means
    // portrait, and anything else leaves "unknown".
    int orientation = (attachedView != null && attachedView.getResources() != null)
        ? attachedView.getResources().getConfiguration().orientation
        : Configuration.ORIENTATION_UNDEFINED;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      resolvedSplashType = "landscape";
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      resolvedSplashType = "portrait";
    } else {
      AdCodeBitConfig config = splashAd.getConfig();
      if (config != null && config.getScreenType() == 1) {
        resolvedSplashType = "landscape";
      } else if (config != null && config.getScreenType() == 2) {
        resolvedSplashType = "portrait";
      }
    }

    if (splashAd != null) {
      params.put("ad_type", splashAd.getAdType().getName());
      String requestId = splashAd.getRequestId();
      if (requestId != null && !requestId.isEmpty()) {
        params.put("ad_request_id", requestId);
      }
      String trackId = splashAd.getTrackId();
      if (trackId != null && !trackId.isEmpty()) {
        params.put("ad_track_id", trackId);
      }
      String originTrackId = splashAd.getAdnTrackId();
      if (originTrackId != null && !originTrackId.isEmpty()) {
        params.put("ad_origin_track_id", originTrackId);
      }
      // The price is read defensively: if getBp throws, 0 is reported. The same value is read
      // again below for bid_price.
      long bp = 0;
      try {
        bp = splashAd.getBp();
      } catch (Exception ignore) {
      }
      params.put("price", bp);
      params.put("first_price", splashAd.getFp());
      params.put("second_price", splashAd.getSp());

      // The ad adds its own fields here, after the base fields, so it can replace any key put
      // above that has the same name.
      splashAd.addAttemptTelemetryFields(params);
      splashAd.addSiriusTelemetryFields(params);
      AdCodeBitConfig config = splashAd.getConfig();
      if (config != null) {
        if (config.getSpaceConfig() != null) {
          params.put("ad_space_id", config.getSpaceConfig().getSpaceId());
        }
        String codeBitId = config.getNetworkSpaceId();
        if (codeBitId != null && !codeBitId.isEmpty()) {
          params.put("ad_codebit_id", codeBitId);
        }
        if (config.getAdNetworkType() != null) {
          params.put("ad_network_type", config.getAdNetworkType().getValue());
        }
        if (config.getAdSpaceType() != null) {
          params.put("ad_space_type", config.getAdSpaceType().getName());
        }
        if (config.getBiddingType() != null) {
          params.put("bidding_type", config.getBiddingType().name());
        }
      }
    }

    // From here on the keys are written whichever config fields were found. splash_type and
    // orientation carry the same resolved value.
    params.put("render_type", "self_native_splash");
    params.put("splash_type", resolvedSplashType);

    AdUIConfig adUiConfig = splashAd.getConfig() == null
        ? null
        : splashAd.getConfig().getAdUIConfig();

    // 解析关闭按钮位置
    int closePos = adUiConfig == null ? 3 : adUiConfig.getNativeSplashClosePosition();
    String closePositionStr;
    if (closePos == 1) {
      closePositionStr = "top_right";
    } else if (closePos == 2) {
      closePositionStr = "bottom_left";
    } else {
      closePositionStr = "bottom_right";
    }
    params.put("close_position", closePositionStr);
    params.put("orientation", resolvedSplashType);

    long spaceId;
    // The space id prefers the config's space config, then the ad slot, then 0. The mina id below
    // uses the opposite order and checks the slot first.
    if (splashAd.getConfig() != null && splashAd.getConfig().getSpaceConfig() != null) {
      spaceId = splashAd.getConfig().getSpaceConfig().getSpaceId();
    } else {
      spaceId = splashAd.getAdSlot() == null ? 0 : splashAd.getAdSlot().spaceId;
    }
    params.put("space_id", spaceId);

    long minaId = 0;
    if (splashAd.getAdSlot() != null) {
      minaId = splashAd.getAdSlot().minaId;
    } else if (splashAd.getConfig() != null && splashAd.getConfig().getSpaceConfig() != null) {
      minaId = splashAd.getConfig().getSpaceConfig().getMinaId();
    }
    params.put("mina_id", minaId);

    // A missing config or network space id is reported as an empty string, unlike ad_codebit_id
    // above, which is simply left out.
    params.put("network_space_id", splashAd.getConfig() == null
        ? ""
        : splashAd.getConfig().getNetworkSpaceId() == null ? "" : splashAd.getConfig().getNetworkSpaceId());
    long bp = 0;
    try {
      bp = splashAd.getBp();
    } catch (Exception ignore) {
    }
    params.put("bid_price", bp);
    // Without an ad slot both accepted sizes are -1. Interaction type and image mode also report
    // -1 when their getters throw.
    params.put("accepted_width", splashAd.getAdSlot() == null
        ? -1
        : splashAd.getAdSlot().expressViewAcceptedWidth);
    params.put("accepted_height", splashAd.getAdSlot() == null
        ? -1
        : splashAd.getAdSlot().expressViewAcceptedHeight);
    int interactionType = -1;
    try {
      interactionType = splashAd.getInteractionType();
    } catch (Exception ignore) {
    }
    params.put("interaction_type", interactionType);
    int imgMode = -1;
    try {
      imgMode = splashAd.getImageMode();
    } catch (Exception ignore) {
    }
    params.put("image_mode", imgMode);
    params.put("shake_enabled", adUiConfig != null && adUiConfig.isShake());
    return params;
  }

  /**
   * Returns true only when the view's tag is a String equal to one of the four splash click tags.
   * A null view, a non-string tag or any other string gives false.
   */
  public static boolean isNativeSplashClick(View clickedView) {
    Object viewTag = clickedView == null ? null : clickedView.getTag();
    String tag = viewTag instanceof String ? (String) viewTag : "";
    return "dirichlet_native_splash_main_button_click".equals(tag)
        || "dirichlet_native_splash_tap_prompt_click".equals(tag)
        || "dirichlet_native_splash_top_notification_click".equals(tag)
        || "dirichlet_native_splash_bottom_card_click".equals(tag);
  }

  public static void putClickDetails(
      Map<String, Object> params,
      String clickTag,
      String destinationUrl) {
    if (params == null) {
      return;
    }
    // A destination that starts with "shake" takes precedence over the tag: with the bottom-card
    // tag it still gives shake_area and shake_trigger.
    boolean isShakeArea = destinationUrl != null && destinationUrl.startsWith("shake");
    String area;
    if (isShakeArea) {
      area = "shake_area";
    } else if ("dirichlet_native_splash_bottom_card_click".equals(clickTag)) {
      area = "bottom_card";
    } else if ("dirichlet_native_splash_top_notification_click".equals(clickTag)) {
      area = "top_notification";
    } else if ("dirichlet_native_splash_tap_prompt_click".equals(clickTag)) {
      area = "tap_prompt";
    } else if ("dirichlet_native_splash_main_button_click".equals(clickTag)) {
      area = "main_button";
    } else {
      area = "media";
    }
    params.put("click_area", area);
    // The main button and tap prompt both count as "button", and the top notification counts as
    // "notification". The bottom card and unknown tags count as "content".
    String clickType = isShakeArea ? "shake_trigger"
        : "dirichlet_native_splash_main_button_click".equals(clickTag)
        || "dirichlet_native_splash_tap_prompt_click".equals(clickTag) ? "button"
        : "dirichlet_native_splash_top_notification_click".equals(clickTag) ? "notification"
        : "content";
    params.put("click_type", clickType);
  }

  public static void putShakeParams(
      Map<String, Object> params,
      int triggerType,
      double metricValue,
      long shakeDurationMs) {
    // trigger_type is always written. An unmapped type such as 3 is recorded as "unknown" and gets
    // no metric key.
    params.put("trigger_type", triggerType);
    String shakeType;
    switch (triggerType) {
      case 2:
        shakeType = "shake";
        break;
      case 4:
        shakeType = "x_degree";
        break;
      case 5:
        shakeType = "y_degree";
        break;
      case 6:
        shakeType = "z_degree";
        break;
      case 7:
        shakeType = "x_speed";
        break;
      case 8:
        shakeType = "y_speed";
        break;
      case 9:
        shakeType = "z_speed";
        break;
      default:
        shakeType = "unknown";
        break;
    }
    params.put("shake_type", shakeType);
    // Negative durations are clamped to 0.
    params.put("shake_duration_ms", Math.max(0, shakeDurationMs));
    // NaN or infinite metrics are dropped. Degree triggers 4 to 6 store shake_rotation, while
    // trigger 2 and speed triggers 7 to 9 store shake_acceleration.
    if (!Double.isNaN(metricValue) && !Double.isInfinite(metricValue)) {
      if (triggerType == 4
          || triggerType == 5
          || triggerType == 6) {
        params.put("shake_rotation", metricValue);
      } else if (triggerType == 2
          || triggerType == 7
          || triggerType == 8
          || triggerType == 9) {
        params.put("shake_acceleration", metricValue);
      }
    }
  }

  /**
   * 统一上报 View 的 4 个尺寸字段到 HashMap。
   */
  public static void putViewSizes(View view, String prefix, HashMap<String, Object> params) {
    if (view == null) return;
    // A prefix such as "logo" yields logo_width, logo_height, logo_measured_width and
    // logo_measured_height. Width and height are the laid-out size, and the measured pair comes
    // from the last measure pass; a null view adds nothing.
    String prefixWidth = prefix.concat("_width");
    String prefixHeight = prefix.concat("_height");
    String prefixMeasuredWidth = prefix.concat("_measured_width");
    String prefixMeasuredHeight = prefix.concat("_measured_height");
    params.put(prefixWidth, view.getWidth());
    params.put(prefixHeight, view.getHeight());
    params.put(prefixMeasuredWidth, view.getMeasuredWidth());
    params.put(prefixMeasuredHeight, view.getMeasuredHeight());
  }
}
