/*
 * Copies a bid's ad through its builders and overrides only the fields whose keys the query
 * carries, so an empty or missing query returns the same ad object. One button interaction serves
 * as both the button and the view interaction, and shake or tilt only take effect together with
 * trigger; a non-numeric value, or a trigger outside TriggerStyle's values, throws out of shape.
 */
package backend;

import com.tapsdk.tapad.InteractionTypeEnum;
import com.tapsdk.tapad.MaterialType;
import com.tapsdk.tapad.TriggerStyle;
import com.tapsdk.tapad.model.entities.TapAdResp;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the ad server stand-in: shapes the ad of a bid by the request's query (the
 * impression's query, "key=value&..."), so that each screen of the SDK can be asked for:
 * orientation and render_type (RenderStyles), material=playable (a playable page), incentive
 * (seconds), interaction=landing (clicks open the landing page instead of the download), trigger
 * (a TriggerStyle number) with shake=x|y|z (a speed over 10 m/s²) or tilt=x|y|z (a swing over
 * 30°), confirm (1: a download asks first), btn_type, banner_style, feed_style, and extra (the
 * ad's extra JSON).
 */
public final class AdScreenVariants {

    public static final String PLAYABLE_PAGE = "<html><body><h1>Playable</h1>"
            + "<button onclick=\"TapAdPlayable.installApp()\">Install</button>"
            + "<button onclick=\"TapAdPlayable.gameEnd()\">End</button></body></html>";

    private AdScreenVariants() {
    }

    public static TapAdResp.AdObject shape(TapAdResp.AdObject ad, String query) throws Exception {
        Map<String, String> q = parse(query);
        if (q.isEmpty()) {
            return ad;
        }
        TapAdResp.AdObject.Builder builder = ad.toBuilder();
        if (q.containsKey("orientation") || q.containsKey("render_type")) {
            builder.setRenderStyles(ad.getRenderStyles().toBuilder()
                    .setOrientation(Integer.parseInt(q.getOrDefault("orientation", "0")))
                    .setRenderType(Integer.parseInt(q.getOrDefault("render_type", "1"))));
        }
        if ("playable".equals(q.get("material"))) {
            builder.setMaterialInfo(ad.getMaterialInfo().toBuilder().setMaterialType(MaterialType.MaterialType_playable)
                    .addHtmls(TapAdResp.HtmlInfo.newBuilder().setContent(PLAYABLE_PAGE).setExpireTime(-1)));
        }
        if (q.containsKey("incentive")) {
            builder.setIncentiveTime(Integer.parseInt(q.get("incentive")));
        }
        TapAdResp.InteractionInfo.Builder button = ad.getBtnInteractionInfo().toBuilder();
        if ("landing".equals(q.get("interaction"))) {
            button.setInteractionType(InteractionTypeEnum.InteractionType_landingPage);
        }
        if (q.containsKey("confirm")) {
            button.setConfirmType(Integer.parseInt(q.get("confirm")));
        }
        if (q.containsKey("btn_type")) {
            button.setType(Integer.parseInt(q.get("btn_type")));
        }
        if (q.containsKey("trigger")) {
            button.setTriggerStyle(TriggerStyle.values()[Integer.parseInt(q.get("trigger"))]);
            Map<String, String> params = new HashMap<>();
            if (q.containsKey("shake")) {
                params.put(q.get("shake") + "_speed_enable", "1");
                params.put(q.get("shake") + "_speed", "10");
            }
            if (q.containsKey("tilt")) {
                params.put(q.get("tilt") + "_degree_enable", "1");
                params.put(q.get("tilt") + "_degree", "30");
            }
            button.putAllParams(params);
        }
        builder.setBtnInteractionInfo(button).setViewInteractionInfo(button);
        if (q.containsKey("banner_style")) {
            builder.setBannerStyle(Integer.parseInt(q.get("banner_style")));
        }
        if (q.containsKey("feed_style")) {
            builder.setExpressFeedAdStyle(q.get("feed_style"));
        }
        if (q.containsKey("extra")) {
            builder.setExtra(q.get("extra"));
        }
        return builder.build();
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
