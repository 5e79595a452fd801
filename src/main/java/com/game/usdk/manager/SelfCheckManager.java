/*
 * Collects integration checks for a debug build and shows them as an in-app report. init reads a
 * DEBUG switch from assets and, when it is on, registers a handler that turns incoming event flags
 * into booleans on one shared CheckEvent. A float button opens a full-screen list; each opening
 * calls ensureEventItems, which rebuilds static item lists from the package, the manifest, the APK
 * contents and the recorded flags. Tapping an event row overlays a tips panel, and the export
 * button writes the same lists as an HTML file under the external cache and offers it through a
 * share chooser. All state is static and every later step reads the Context stored by init, so
 * init must run first.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.weidget.FloatButton;
import com.game.usdk.xutils.FileUtils;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.branefen.baselibs.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every member is static, so one set of dialogs, item lists and flags exists per process.
 */
public class SelfCheckManager {
    /**
     * Key under which sEventHandler is registered with EventManager in init.
     */
    private static final String NAME = "self_check";

    /**
     * False until init finds DEBUG set to true in debug.properties; while false, no handler is
     * registered and the float button is never added, so none of the views below can be opened.
     */
    private static boolean sEnabled;
    /**
     * Set by the first init call only; later calls return early, so the first Context passed in
     * wins. The checks, the package info and the export path all read the package manager and
     * cache dir through it.
     */
    private static Context sContext;
    /**
     * Holds the last built result list; hiding only detaches it, so canExit decides whether it is
     * showing from its parent rather than from null.
     */
    private static LinearLayout sSelfCheckResultDialog;
    /**
     * Non-null exactly while the tips panel exists; the detach listener set in showTipsDialog sets
     * it back to null, and showTipsDialog refuses to open a second panel while it is set.
     */
    private static FrameLayout sTipsDialog;
    /**
     * The single record of which calls were seen; flags only go from false to true, so results
     * build up for the life of the process.
     */
    private static final CheckEvent sEvent = new CheckEvent();
    /**
     * Kept so the button is added only once, to the first Activity passed in; later Activities get
     * no button of their own.
     */
    private static FloatButton sFloatButton;

    /**
     * Built once on first display and then reused, since the package details do not change while
     * the app runs.
     */
    private static List<InfoItem> sPackageInfoItems;
    /**
     * These three lists are cleared and refilled on each display, so they reflect the flags at
     * that moment; export reads whatever the last display produced.
     */
    private static List<EventItem> sCommonEventItems;
    private static List<EventItem> sActivityEventItems;
    private static List<EventItem> sGameEventItems;

    public static void init(Context context) {
        // A second call is a no-op even with a different Context, so the DEBUG file is read only
        // once.
        if (sContext != null) {
            return;
        }

        // 插件内要使用 Context 时，建议使用 ApplicationContext，以防内存泄漏。
        sContext = context.getApplicationContext() != null ? context.getApplicationContext(): context;
        
        // A missing asset or unreadable file lands in the IOException catch and leaves sEnabled
        // false. Boolean.parseBoolean yields true only for "true" in any letter case, so a value
        // such as "1" also leaves the checks off.
        try {
            InputStream is = sContext.getResources().getAssets().open("debug.properties");
            Properties properties = new Properties();
            properties.load(is);
            String debug = properties.getProperty("DEBUG");
            if (debug != null) {
                sEnabled = Boolean.parseBoolean(debug);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Registering only when enabled means nothing is recorded unless the switch is on.
        // sEventHandler is declared further down, but static initialization finishes before any
        // static method runs, so it is already set here.
        if (sEnabled) {
            EventManager.registerEventHandler(NAME, sEventHandler);
        }
    }

    /**
     * Needs init to have enabled the checks; otherwise it returns without adding anything.
     */
    public static void showSelfCheckFloatButton(final Activity activity) {
        if (!sEnabled) {
            return;
        }

        if (sFloatButton == null) {
            sFloatButton = new FloatButton(activity);
            // A 56dp square; the 1dp border width is also converted from dp so it scales with
            // screen density.
            int size = ViewUtils.dp2px(activity, 56);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(size, size);
            sFloatButton.setText("自检");
            sFloatButton.setBorderWidth(ViewUtils.dp2px(activity, 1));
            // The listener captures this first Activity, so the result list always opens on it.
            sFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelfCheckResultDialog(activity);
                }
            });

            // addContentView adds the button on top of the Activity's existing content rather than
            // replacing it.
            activity.addContentView(sFloatButton, lp);
        }
    }

    /**
     * Lets the caller close one layer at a time: the tips panel first, then the result list, and
     * returns true only when neither is showing. Example: with both open, the first call closes
     * the tips and returns false, the second closes the list and returns false, the third returns
     * true.
     */
    public static boolean canExit() {
        if (sTipsDialog != null) {
            hideTipsDialog();
            return false;
        } else if (sSelfCheckResultDialog != null && sSelfCheckResultDialog.getParent() != null) {
            hideSelfCheckResultDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示自检结果
     *
     * @param activity Activity
     */
    private static void showSelfCheckResultDialog(final Activity activity) {
        // A new list view is built on every call and replaces the reference; the item lists are
        // refreshed by ensureEventItems below, so each opening shows current results.
        sSelfCheckResultDialog = new LinearLayout(activity);
        sSelfCheckResultDialog.setOrientation(LinearLayout.VERTICAL);
        sSelfCheckResultDialog.setBackgroundColor(Color.WHITE);
        // Clickable and focusable so touches on empty areas are consumed here and do not reach the
        // game views underneath.
        sSelfCheckResultDialog.setClickable(true);
        sSelfCheckResultDialog.setFocusable(true);
        // With only two children, the toolbar and the list, the orange divider draws once between
        // them.
        sSelfCheckResultDialog.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        sSelfCheckResultDialog.setDividerDrawable(new ColorDrawable(Color.parseColor("#FF8200")));

        // A FrameLayout toolbar lets the title, hint and three buttons be placed by gravity within
        // one 55dp strip.
        FrameLayout toolbar = new FrameLayout(activity);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dp2px(activity, 55)
        ));
        toolbar.setBackgroundColor(Color.parseColor("#FF8200"));
        sSelfCheckResultDialog.addView(toolbar);

        TextView titleView = new TextView(activity);
        titleView.setText("SDK接入自检");
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams titleViewLP = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        );
        titleViewLP.topMargin = ViewUtils.dp2px(activity, 5);
        toolbar.addView(titleView, titleViewLP);

        TextView tipsView = new TextView(activity);
        tipsView.setText("点击检查项可查看接入说明");
        tipsView.setTextSize(11);
        tipsView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams tipsViewLP = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );
        tipsViewLP.bottomMargin = ViewUtils.dp2px(activity, 5);
        toolbar.addView(tipsView, tipsViewLP);

        int buttonPadding = ViewUtils.dp2px(activity, 5);

        // Sends a HOME intent so the game goes to the background; coming back lets the Activity
        // run through its pause, stop, restart, start and resume callbacks, which several Activity
        // checks depend on. The list is hidden first so it is gone on return.
        Button testLifecycleButton = new Button(activity);
        testLifecycleButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        testLifecycleButton.setBackgroundColor(Color.TRANSPARENT);
        testLifecycleButton.setTypeface(null, Typeface.BOLD);
        testLifecycleButton.setTextColor(Color.WHITE);
        testLifecycleButton.setText("测试生命周期");
        testLifecycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelfCheckResultDialog();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(intent);
            }
        });
        toolbar.addView(testLifecycleButton, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL
        ));

        Button exportButton = new Button(activity);
        exportButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        exportButton.setBackgroundColor(Color.TRANSPARENT);
        exportButton.setTypeface(null, Typeface.BOLD);
        exportButton.setTextColor(Color.WHITE);
        exportButton.setText("导出");
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportSelfCheckResult();
            }
        });
        // Export and close both sit at END; the 50dp right margin moves export leftward so it does
        // not cover the close button.
        FrameLayout.LayoutParams eblp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL
        );
        eblp.rightMargin = ViewUtils.dp2px(activity, 50);
        toolbar.addView(exportButton, eblp);

        Button closeButton = new Button(activity);
        closeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setTypeface(null, Typeface.BOLD);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelfCheckResultDialog();
            }
        });
        toolbar.addView(closeButton, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL
        ));

        ListView listView = new ListView(activity);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT

        ));
        // ListView takes the divider height from the drawable's size when none is set, so the 1dp
        // size gives a thin grey line between rows.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.parseColor("#EEEEEE"));
        divider.setSize(0, ViewUtils.dp2px(activity, 1));
        listView.setDivider(divider);
        // A transparent selector removes the pressed highlight on rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setScrollbarFadingEnabled(false);

        // Must run before the combined list is built, because it creates the static lists on first
        // use and refills the event lists.
        ensureEventItems();
        // Row order is package info, then a title row before each of the three event groups; the
        // click listener indexes positions in this same list.
        final List<Item> eventItems = new ArrayList<>();
        eventItems.addAll(sPackageInfoItems);
        eventItems.add(new TitleItem("常规"));
        eventItems.addAll(sCommonEventItems);
        eventItems.add(new TitleItem("Activity事件"));
        eventItems.addAll(sActivityEventItems);
        eventItems.add(new TitleItem("游戏事件"));
        eventItems.addAll(sGameEventItems);

        EventAdapter eventAdapter = new EventAdapter(eventItems);
        listView.setAdapter(eventAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type 2, an EventItem, opens the tips panel; title and info rows ignore
                // clicks.
                Item item = eventItems.get(position);
                if (item.getType() == 2) {
                    showTipsDialog(activity, (EventItem) item);
                }
            }
        });

        sSelfCheckResultDialog.addView(listView);

        // Added after the float button, so it draws above it and covers the whole content area.
        activity.addContentView(sSelfCheckResultDialog, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Detaches the list while the field keeps the view, so canExit's parent check then reports it
     * closed. Precondition: the list is attached; the callers are the list's own buttons and
     * canExit after its parent check.
     */
    private static void hideSelfCheckResultDialog() {
        ViewGroup parent = (ViewGroup) sSelfCheckResultDialog.getParent();
        parent.removeView(sSelfCheckResultDialog);
    }

    /**
     * Writes the same rows as the on-screen list into an HTML page and offers it through a share
     * chooser. It reads the static lists directly, so it relies on ensureEventItems having run,
     * which opening the list does before the export button exists.
     */
    private static void exportSelfCheckResult() {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>")
                .append("<html lang=\"en\">")
                .append("<head>")
                .append("<meta charset=\"utf-8\"><title>SDK接入自检报告</title></head>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>")
                .append("<meta name=\"applicable-device\" content=\"mobile\">")
                .append("<body>")
                .append("<h1 style=\"text-align: center\">SDK接入自检报告</h1>")
                .append("<br />");
        // Package info goes into a vertical flex definition list; each event group then becomes a
        // heading followed by an ordered list.
        sb.append("<dl style=\"display: flex; flex-direction: column; align-items: flex-start;width: fit-content; margin-left: 25px;\">");
        for (InfoItem infoItem : sPackageInfoItems) {
            linkAppInfoItem(infoItem, sb);
        }
        sb.append("</dl>");
        linkEvents("常规", sCommonEventItems, sb);
        linkEvents("Activity事件", sActivityEventItems, sb);
        linkEvents("游戏事件", sGameEventItems, sb);
        sb.append("</body>")
                .append("</html>");

        // The name is SelfCheckResult plus a yyyyMMddHHmmss timestamp in US locale, so each export
        // writes a new file unless two happen within the same second.
        String htmlFilePath = sContext.getExternalCacheDir().getAbsolutePath() + "/selfcheck/SelfCheckResult"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".html";

        FileUtils.saveFile(htmlFilePath, sb.toString());

        try {
            // Reads the private static sCache map of FileProvider by reflection and tries each key
            // as an authority, so the app's own provider authority does not have to be known here.
            Field sCacheField = FileProvider.class.getDeclaredField("sCache");
            sCacheField.setAccessible(true);

            @SuppressWarnings("unchecked")
            HashMap<String, Object> sCache = (HashMap<String, Object>) sCacheField.get(null);
            Set<String> authorites = sCache.keySet();
            Uri uri = null;
            for (String authority : authorites) {
                // getUriForFile throws when an authority's configured paths do not cover the file;
                // the exception is caught per authority so the loop moves on to the next key.
                try {
                    uri = FileProvider.getUriForFile(sContext, authority, new File(htmlFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri != null) {
                    break;
                }
            }

            // No authority worked, including the case of an empty cache: the user gets a toast
            // asking for a FileProvider setup and nothing is shared.
            if (uri == null) {
                ToastUtil.toast(sContext, "请先配置 FileProvider。");
                return;
            }

            // ACTION_SEND carries the content URI with a read grant so the receiving app can open
            // the file; the MIME type comes from the provider's getType for that URI.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(sContext.getContentResolver().getType(uri));
            Intent target = Intent.createChooser(intent, "导出SDK接入自检报告");
            // NEW_TASK is needed because the chooser is started from the application Context, not
            // from an Activity.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            sContext.startActivity(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one package detail as the label, a full-width colon, then the value in orange.
     */
    private static void linkAppInfoItem(InfoItem item, StringBuilder sb) {
        sb.append("<dt>")
                .append(item.label).append("：")
                .append("<a style=\"color: #FF8800; font-weight: normal;\">").append(item.info).append("</a>")
                .append("</dt>");
    }

    /**
     * Each item becomes a details block: passing items start collapsed and failing ones start
     * open, so problems are expanded when the report is opened. Colors are green when ready, black
     * for an optional item not ready, and red for a required one not ready. api and tips go
     * through handleEscapeCharacters so manifest snippets show as text, and both must be non-null.
     */
    private static void linkEvents(String label, List<EventItem> eventItems, StringBuilder sb) {
        sb.append("<h2 style=\"margin-left: 100px;\">").append(label).append("</h2>")
                .append("<ol>");

        for (EventItem eventItem : eventItems) {
            sb.append("<li>")
                    .append(eventItem.ready ? "<details>" : "<details open>")
                    .append("<summary>")
                    .append("<tr>")
                    .append(eventItem.ready ? "<a style=\"color: #008000\">" : (eventItem.optional ? "<a style=\"color: black\">" : "<a style=\"color: #B22222\">"))
                    .append(eventItem.optional ? "【选接】" : "【必接】").append("</a>")
                    .append(eventItem.label)
                    .append("：")
                    .append(eventItem.ready ? "<a style=\"color: #008000\">" : (eventItem.optional ? "<a style=\"color: black\">" : "<a style=\"color: #B22222\">"))
                    .append(eventItem.ready ? "通过" : "不通过").append("</a>")
                    .append("</tr>")
                    .append("</summary>")
                    .append("<div>")
                    .append("<table>")
                    .append("<tr>")
                    .append("<td style=\"vertical-align: top; white-space: nowrap\">接口：</td>")
                    .append("<td style=\"word-break:break-all;\">").append(handleEscapeCharacters(eventItem.api)).append("</td>")
                    .append("</tr>")
                    .append("<tr>")
                    .append("<td style=\"vertical-align: top; white-space: nowrap\">提示：</td>")
                    .append(eventItem.ready ? "<td style=\"color: #008000; word-break:break-all;\">" : (eventItem.optional ? "<td style=\"color: black; word-break:break-all;\">" : "<td style=\"color: #B22222; word-break:break-all;\">"))
                    .append(handleEscapeCharacters(eventItem.tips))
                    .append("</td>")
                    .append("</tr>")
                    .append("</table>")
                    .append("</div>")
                    .append("</details>")
                    .append("<br />")
                    .append("</li>");
        }

        sb.append("</ol>");
    }

    /**
     * The ampersand is replaced first so the entities added by later steps are not escaped again;
     * in any other order, a < would end up as &amp;lt;. A double newline becomes one break before
     * single newlines are handled, so "a\n\nb" and "a\nb" both become "a<br />b".
     */
    private static String handleEscapeCharacters(String original) {
        return original.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;").replaceAll("'", "&#39;").replaceAll("\n\n", "<br />").replaceAll("\n", "<br />");
    }

    /**
     * Overlays the api snippet and hint for one event; at most one panel exists at a time.
     */
    private static void showTipsDialog(final Activity activity, EventItem eventItem) {
        if (sTipsDialog != null) {
            return;
        }

        sTipsDialog = new FrameLayout(activity);
        // Alpha 125 out of 255 gives a roughly half-transparent black scrim over the list; tapping
        // the scrim closes the panel.
        sTipsDialog.setBackgroundColor(Color.argb(125, 0, 0, 0));
        sTipsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipsDialog();
            }
        });

        // Clearing the field on detach keeps it in step however the panel leaves the window, which
        // the guard above and canExit rely on.
        sTipsDialog.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                sTipsDialog = null;
            }
        });

        LinearLayout content = new LinearLayout(activity);
        FrameLayout.LayoutParams contentlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The card is full width less 25dp on each side, centred vertically, with its height taken
        // from its content.
        contentlp.gravity = Gravity.CENTER_VERTICAL;
        contentlp.leftMargin = ViewUtils.dp2px(activity, 25);
        contentlp.rightMargin = ViewUtils.dp2px(activity, 25);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(contentlp);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(ViewUtils.dp2px(activity, 15), 0, ViewUtils.dp2px(activity, 15),
                ViewUtils.dp2px(activity, 15));
        // A clickable card consumes taps inside it so they do not reach the scrim's close
        // listener.
        content.setFocusable(true);
        content.setClickable(true);
        // The 5dp divider serves as vertical spacing between the title and the two tip rows.
        content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(0, ViewUtils.dp2px(activity, 5));
        content.setDividerDrawable(divider);

        sTipsDialog.addView(content);

        TextView titleView = new TextView(activity);
        // The prefix marks the item as required or optional, matching the list row and the report.
        String label = eventItem.optional ? "【选接】" + eventItem.label : "【必接】" + eventItem.label;
        titleView.setText(label);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dp2px(activity, 40)
        ));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(15);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        content.addView(titleView);
        
        TipItemView apiTipView = new TipItemView(activity);
        apiTipView.setLabelColor(Color.BLACK);
        apiTipView.setLabelSize(13);
        apiTipView.setLabel("接口：");
        apiTipView.setContentColor(Color.BLACK);
        apiTipView.setContentSize(13);
        apiTipView.setContent(eventItem.api);
        content.addView(apiTipView);

        TipItemView tipsView = new TipItemView(activity);
        tipsView.setLabelColor(Color.BLACK);
        tipsView.setLabelSize(13);
        tipsView.setLabel("提示：");
        // The hint is green when the check passed and red otherwise; unlike the list and the
        // report, there is no separate black for optional items.
        tipsView.setContentColor(Color.parseColor(eventItem.ready ? "#008000" : "#B22222"));
        tipsView.setContentSize(13);
        tipsView.setContent(eventItem.tips);
        content.addView(tipsView);

        activity.addContentView(sTipsDialog, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Removing the panel fires the detach listener, which resets sTipsDialog to null.
     * Precondition: the panel is attached, which its callers ensure by checking sTipsDialog first.
     */
    private static void hideTipsDialog() {
        ViewGroup viewGroup = (ViewGroup) sTipsDialog.getParent();
        viewGroup.removeView(sTipsDialog);
    }

    /**
     * Fills the four static lists that the screen and the export read. Package info is built once;
     * the three event lists are emptied and rebuilt on each call, each entry's ready value coming
     * from a probe run now or from the flags in sEvent.
     */
    private static void ensureEventItems() {
        if (sPackageInfoItems == null) {
            sPackageInfoItems = new ArrayList<>();
            ensurePackageInfo();
        }

        if (sCommonEventItems == null) {
            sCommonEventItems = new ArrayList<>();
        } else if (!sCommonEventItems.isEmpty()) {
            sCommonEventItems.clear();
        }

        if (sActivityEventItems == null) {
            sActivityEventItems = new ArrayList<>();
        } else if (!sActivityEventItems.isEmpty()) {
            sActivityEventItems.clear();
        }

        if (sGameEventItems == null) {
            sGameEventItems = new ArrayList<>();
        } else if (!sGameEventItems.isEmpty()) {
            sGameEventItems.clear();
        }

        // 参数配置是否正确
        String appId = GameUSDK.getInstance().getAppId();
        String cynoNoId = GameUSDK.getInstance().getCynoNoId();
        boolean parameterReady = false;
        // Passes only when both IDs parse as ints and the SQ game ID is strictly greater than the
        // app ID. Example: appId "1001" with cynoNoId "2002" passes, while equal values fail. A
        // non-numeric value, or one beyond int range, throws inside the try and leaves the check
        // failed.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(cynoNoId)) {
            try {
                int gameId = Integer.parseInt(appId);
                int cynoNoId2 = Integer.parseInt(cynoNoId);

                parameterReady = cynoNoId2 > gameId;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Steps in api and tips are separated by a double newline; handleEscapeCharacters turns it
        // into a single break in the report, while the panel shows the text as it is.
        sCommonEventItems.add(new EventItem(
                "参数配置",
                false,
                parameterReady,
                "<meta-data android:name=\"SDK.GAMEID\" android:value=\"\"/>\n\n" +
                        "<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>",
                "1. 在AndroidManifest.xml清单文件中添加参数。\n\n" +
                        "2. 【SDK.GAMEID】是研发使用的GAME_ID\n\n" +
                        "3. 【SQH5SDK.appid】是游戏APP_ID。"
        ));
        // 参数配置是否正确

        // 包名
        String packageName = sContext.getPackageName();
        // Passes only when the package name begins with the required prefix; a name that contains
        // the prefix later on fails.
        boolean packageNameReady = packageName.startsWith("com.galrotor");
        sCommonEventItems.add(new EventItem(
                "包名",
                false,
                packageNameReady,
                "com.galrotor.[游戏拼音首字母]",
                "1. 包名规则：com.galrotor.[游戏拼音首字母] ，例如：王城英雄：com.galrotor.wcyx"
        ));
        // 包名

        // debuggable
        ApplicationInfo applicationInfo = null;
        // GET_META_DATA also loads manifest meta-data; this ApplicationInfo then feeds the
        // debuggable, target SDK, minimum SDK and APK path checks.
        try {
            applicationInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The verdict is the inverse of the flag: the row is ready only when FLAG_DEBUGGABLE is
        // clear, so a debuggable build shows it as failed.
        boolean debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        sCommonEventItems.add(new EventItem(
                "debuggable",
                false,
                !debuggable,
                "<application android:debuggable=\"false\">",
                "1. 移除AndroidManifest.xml清单文件application节点中的android:debuggable=\"true\"。\n\n" +
                        "2. debug包可以忽略，release包请谨慎检查。"
        ));
        // debuggable

        // 目标SDK版本
        sCommonEventItems.add(new EventItem(
                "目标SDK版本",
                false,
                applicationInfo.targetSdkVersion == 30,
                "targetSdkVersion 30",
                "1. 在项目模块的build.gradle文件中，把targetSdkVersion的值设为30。"
        ));
        // 目标SDK版本

        // 最低SDK版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sCommonEventItems.add(new EventItem(
                    "最低SDK版本",
                    false,
                    applicationInfo.minSdkVersion == 24,
                    "minSdkVersion 24",
                    "1. 在项目模块的build.gradle文件中，把minSdkVersion的值设为24。"
            ));
        }
        // 最低SDK版本

        // 32位&64位架构
        String sourceDir = applicationInfo.sourceDir;
        // Maps each ABI folder to the file names under it. Example: entries
        // lib/armeabi-v7a/libgame.so and lib/arm64-v8a/libgame.so give armeabi-v7a to [libgame.so]
        // and arm64-v8a to [libgame.so].
        final Map<String, List<String>> libsMap = new HashMap<>();
        try {
            ZipFile apkFile = new ZipFile(sourceDir);
            try {
                Enumeration<? extends ZipEntry> entries = apkFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String name = zipEntry.getName();
                    if (name.startsWith("lib/")) { // 过滤其他无用文件，比如META-INF文件夹下的
                        String[] split = name.split("/"); // 例如：lib/armeabi-v7a/pp.so
                        String libType = split[1]; // 拿到每一个so库的平台
                        String soFileName = split[2]; // 拿到每一个so库的名字
                        List<String> soFileNames = libsMap.get(libType); // 每个平台对应的so库集合
                        if (soFileNames == null) {
                            soFileNames = new ArrayList<>();
                            libsMap.put(libType, soFileNames);
                        }
                        soFileNames.add(soFileName);
                    }
                }
            } catch (Throwable t) {
                try {
                    apkFile.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
            apkFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Passes when the APK has no native libraries at all, or when both the armeabi-v7a and
        // arm64-v8a folders exist; other ABI folders may sit alongside. An APK with only arm64-v8a
        // fails.
        sCommonEventItems.add(new EventItem(
                "32位&64位架构",
                false,
                libsMap.isEmpty() || (libsMap.containsKey("armeabi-v7a") && libsMap.containsKey("arm64-v8a")),
                "ndk {\n" +
                        "        abiFilters  \"armeabi-v7a\", \"arm64-v8a\"\n" +
                        "}",
                "1. 在项目模块的build.gradle文件中的android.defaultConfig{}中添加对32位&64位架构的支持。\n\n"
        ));
        // 32位&64位架构

        // so文件对齐
        boolean isSoFileAligned = libsMap.size() <= 1;
        if (!isSoFileAligned) {
            isSoFileAligned = true;
            Collection<List<String>> libsList = libsMap.values();
            for (List<String> libs : libsList) {
                Collections.sort(libs);
            }
            // The first list from the map is the reference; HashMap order is unspecified, but any
            // folder works since all must be equal.
            Iterator<List<String>> iterator = libsList.iterator();
            // 取出第一个grouplibs参照
            List<String> tempLibs = iterator.next();
            Collections.sort(tempLibs);

            while (iterator.hasNext()){
                List<String> currentLibs = iterator.next();
                Collections.sort(currentLibs);
                if (!tempLibs.equals(currentLibs)) {
                    isSoFileAligned = false;
                    break;
                }
            }
        }


        // This row's api text is empty, so the panel and report show only the hint.
        sCommonEventItems.add(new EventItem(
                "so 文件对齐",
                false,
                isSoFileAligned,
                "",
                "1. 检查是哪个 SDK 缺少了 so 文件，然后升级或移除该 SDK。\n\n"
        ));
        // so 文件对齐

        // Support
        boolean hasSupport = true;
        // Looks up ActivityCompat by name to see whether the support v4 library is on the
        // classpath; a missing class sets the flag to false.
        try {
            Class.forName("android.support.v4.app.ActivityCompat");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            hasSupport = false;
        }

        sCommonEventItems.add(new EventItem(
                "Support SDK",
                false,
                hasSupport,
                "implementation 'com.android.support:support-v4:28.0.0'",
                "1. 在项目模块的build.gradle文件中，添加Support V4依赖。\n\n" +
                        "2. 不要使用AndroidX SDK。\n\n"
        ));
        // Support

        // launchMode
        Intent launchIntent = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
        // Resolves the launcher Activity from the package's launch intent and passes only when its
        // manifest launchMode is singleTop; standard, singleTask and singleInstance all fail.
        ActivityInfo activityInfo = launchIntent.resolveActivityInfo(sContext.getPackageManager(), 0);
        boolean isSingleTop = activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        sCommonEventItems.add(new EventItem(
                "launchMode",
                false,
                isSingleTop,
                "android:launchMode=\"singleTop\"",
                "1. 在AndroidManifest.xml清单文件中，把游戏的启动Actviity(如果有)或主Activity的启动模式改为singleTop。"
        ));
        // launchMode

        // 禁用Unity权限申请
        try {
            // The row is skipped, not failed, when the UnityPlayer class is absent: Class.forName
            // throws and the catch swallows it. When present, it passes only if the
            // unityplayer.SkipPermissionsDialog meta-data is true; Bundle.getBoolean gives false
            // for a missing key, and with no meta-data at all the resulting exception also drops
            // the row.
            Class.forName("com.unity3d.player.UnityPlayer");
            applicationInfo = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            boolean skipPermissionsDialog = applicationInfo.metaData.getBoolean("unityplayer.SkipPermissionsDialog");
            sCommonEventItems.add(new EventItem(
                    "禁用Unity权限申请",
                    false,
                    skipPermissionsDialog,
                    "<meta-data android:name=\"unityplayer.SkipPermissionsDialog\" android:value=\"true\"/>\n\n" +
                            "<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>",
                    "1. 在AndroidManifest.xml清单文件中添加参数。"
            ));
        } catch (Throwable t) {
            t.printStackTrace();
        }// 禁用Unity权限申请

        // application
        sCommonEventItems.add(new EventItem(
                "继承GameUSDKApplication",
                false,
                sEvent.APPLICATION_EVENT.isExtendsGameUSDKApplication,
                "com.game.usdk.GameUSDKApplication",
                "方法一：在AndroidManifest.xml清单文件的<application>节点中指定" +
                        "android:name=\"com.game.usdk.GameUSDKApplication\"。\n\n" +
                        "方法二：游戏自定义Application，必须继承GameUSDKApplication。"
        ));
        // application

        // onCreate
        sActivityEventItems.add(new EventItem(
                "Activity事件：onCreate",
                false,
                sEvent.ACTIVITY_EVENT.hasOnCreate,
                "GameUSDK.getInstance().onCreate(activity, savedInstanceState);",
                "1. 必须在游戏主Activity中调用。"
        ));
        // onCreate

        // onRestart
        sActivityEventItems.add(new EventItem(
                "Activity事件：onRestart",
                false,
                sEvent.ACTIVITY_EVENT.hasOnRestart,
                "GameUSDK.getInstance().onRestart();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。"
        ));
        // onRestart

        // onStart
        sActivityEventItems.add(new EventItem(
                "Activity事件：onStart",
                false,
                sEvent.ACTIVITY_EVENT.hasOnStart,
                "GameUSDK.getInstance().onStart();",
                "1. 必须在游戏主Activity中调用。"
        ));
        // onStart

        // onResume
        sActivityEventItems.add(new EventItem(
                "Activity事件：onResume",
                false,
                sEvent.ACTIVITY_EVENT.hasOnResume,
                "GameUSDK.getInstance().onResume();",
                "1. 必须在游戏主Activity中调用。"
        ));
        // onResume

        // onPause
        sActivityEventItems.add(new EventItem(
                "Activity事件：onPause",
                false,
                sEvent.ACTIVITY_EVENT.hasOnPause,
                "GameUSDK.getInstance().onPause();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。"
        ));
        // onPause

        // onStop
        sActivityEventItems.add(new EventItem(
                "Activity事件：onStop",
                false,
                sEvent.ACTIVITY_EVENT.hasOnStop,
                "GameUSDK.getInstance().onStop();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。"
        ));
        // onStop

        // onDestroy
        sActivityEventItems.add(new EventItem(
                "Activity事件：onDestroy",
                false,
                sEvent.ACTIVITY_EVENT.hasOnDestroy,
                "GameUSDK.getInstance().onDestroy();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"
        ));
        // onDestroy

        // onActivityResult
        sActivityEventItems.add(new EventItem(
                "Activity事件：onActivityResult",
                false,
                sEvent.ACTIVITY_EVENT.hasOnActivityResult,
                "GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"
        ));
        // onActivityResult

        // onNewIntent
        sActivityEventItems.add(new EventItem(
                "Activity事件：onNewIntent",
                false,
                sEvent.ACTIVITY_EVENT.hasOnNewIntent,
                "GameUSDK.getInstance().onNewIntent(intent);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"
        ));
        // onNewIntent

        // onConfigurationChanged
        sActivityEventItems.add(new EventItem(
                "Activity事件：onConfigurationChanged",
                false,
                sEvent.ACTIVITY_EVENT.hasOnConfigurationChanged,
                "GameUSDK.getInstance().onConfigurationChanged(newConfig);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"
        ));
        // onConfigurationChanged

        // onRequestPermissionsResult
        sActivityEventItems.add(new EventItem(
                "Activity事件：onRequestPermissionsResult",
                false,
                sEvent.ACTIVITY_EVENT.hasOnRequestPermissionsResult,
                "GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 测试此项，需清空游戏数据(部分手机可能需要卸载重装)。"
        ));
        // onRequestPermissionsResult

        // init
        sGameEventItems.add(new EventItem(
                "游戏事件：初始化",
                false,
                sEvent.GAME_EVENT.hasInit,
                "GameUSDK.getInstance().init(activity, GameUInitListener);",
                "1. 在游戏主Activity的onCreate()方法中调用。"
        ));
        // init

        // login
        sGameEventItems.add(new EventItem(
                "游戏事件：登录",
                false,
                sEvent.GAME_EVENT.hasLogin,
                "GameUSDK.getInstance().login(activity, GameULoginListener);",
                "1. 需要先调用init()进行初始化。\n\n" +
                        "2. 需要在主线程调用。"
        ));
        // login

        // getPlatformId
        sGameEventItems.add(new EventItem(
                "游戏事件：获取平台ID(渠道PID)",
                false,
                sEvent.GAME_EVENT.hasGetPlatformId,
                "GameUSDK.getInstance().getPlatformId();",
                "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n" +
                        "2. 传给服务端，服务端根据平台ID+子游戏ID进行配服。"
        ));
        // getPlatformId

        // getChildGameId
        sGameEventItems.add(new EventItem(
                "游戏事件：获取子游戏ID",
                false,
                sEvent.GAME_EVENT.hasGetChildGameId,
                "GameUSDK.getInstance().getChildGameId();",
                "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n" +
                        "2. 传给服务端，服务端根据平台ID+子游戏ID进行配服。"
        ));
        // getChildGameId

        // chooseServer
        sGameEventItems.add(new EventItem(
                "游戏事件：选择服务器",
                false,
                sEvent.GAME_EVENT.hasChooseServer,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家进入服务器时调用。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称。"
        ));
        // chooseServer

        // createRole
        sGameEventItems.add(new EventItem(
                "游戏事件：创建角色",
                false,
                sEvent.GAME_EVENT.hasCreateRole,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家创建角色时调用(玩家还没有角色)。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n" +
                        "4. 参数【服务器ID、角色ID】建议使用纯数字。"
        ));
        // createRole

        // enterGame
        sGameEventItems.add(new EventItem(
                "游戏事件：进入游戏",
                false,
                sEvent.GAME_EVENT.hasEnterGame,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家角色进入游戏时调用。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n" +
                        "4. 参数【服务器ID、角色ID】建议使用纯数字。"
        ));
        // enterGame

        // updateRole
        sGameEventItems.add(new EventItem(
                "游戏事件：角色升级",
                false,
                sEvent.GAME_EVENT.hasRoleUpdate,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家角色升级时调用。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n" +
                        "4. 参数【服务器ID、角色ID】建议使用纯数字。"
        ));
        // updateRole

        // pay
        sGameEventItems.add(new EventItem(
                "游戏事件：充值",
                false,
                sEvent.GAME_EVENT.hasPay,
                "GameUSDK.getInstance().pay(GameUOrder);",
                "1. 需要登录并进入游戏才能调用。\n\n" +
                        "2. 需要在主线程调用。\n\n" +
                        "3. 必填参数：CP订单ID、商品ID、商品名称、金额(总价格)、比例(1人民币兑换多少元宝)、充值元宝数(本次充值)、" +
                        "服务器ID、服务器名称、角色ID、角色名称、角色等级、下单时间、签名(由服务器生成)。\n\n" +
                        "4. 为了安全，请不要在客户端进行签名和校验！！！"
        ));
        // pay

        // logout
        sGameEventItems.add(new EventItem(
                "游戏事件：注销登录",
                false,
                sEvent.GAME_EVENT.hasLogout,
                "GameUSDK.getInstance().logout(activity, GameULogoutListener);",
                "1. 用于游戏内主动注销登录。\n\n" +
                        "2. 必须在登录之后。\n\n" +
                        "3. 游戏需在GameULogoutListener.logoutSuccess()回调中返回到游戏登录界面，并主动调用登录接口。"
        ));
        // logout

        // exit
        sGameEventItems.add(new EventItem(
                "游戏事件：退出游戏",
                false,
                sEvent.GAME_EVENT.hasExit,
                "GameUSDK.getInstance().exit(activity, GameUExitListener);",
                "1. 在游戏主Activity的onBackPressed()方法中调用。\n\n" +
                        "2. 需要删除代码：supper.onBackPressed()。"
        ));
        // exit

        // callbackSwitchAccountListener
        sGameEventItems.add(new EventItem(
                "悬浮窗事件：切换账号",
                false,
                sEvent.GAME_EVENT.hasCallbackSwitchAccountListener,
                "GameUSDK.getInstance().setSwitchAccountListener(GameUSwitchAccountListener);",
                "1. 在init()初始化接口前面调用。\n\n" +
                        "2. 游戏需在GameUSwitchAccountListener.logoutSuccess()回调中返回到游戏登录界面，并主动调用登录接口。"
        ));
        // callbackSwitchAccountListener
    }

    /**
     * Loads display-only package details for the top of the list and the report. minSdkVersion is
     * read only on API 24 and up, where the field exists, and versionCode is turned into text by
     * string concatenation.
     */
    private static void ensurePackageInfo() {
        PackageManager pm = sContext.getPackageManager();
        String packageName = sContext.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;

        // loadLabel gives the app's display label from the manifest, resolving a string resource
        // when one is used.
        sPackageInfoItems.add(new InfoItem("游戏名称", applicationInfo.loadLabel(pm).toString()));
        sPackageInfoItems.add(new InfoItem("包名", packageName));
        sPackageInfoItems.add(new InfoItem("版本号", packageInfo.versionName));
        sPackageInfoItems.add(new InfoItem("版本码", packageInfo.versionCode + ""));

        sPackageInfoItems.add(new InfoItem("目标SDK版本", applicationInfo.targetSdkVersion + ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sPackageInfoItems.add(new InfoItem("最小SDK版本", applicationInfo.minSdkVersion + ""));
        }
    }

    /**
     * Forwards each event from EventManager to handleEvent; it is registered only by init and only
     * when enabled.
     */
    private static final EventManager.EventHandler sEventHandler = new EventManager.EventHandler() {
        @Override
        public void onEvent(EventManager.Event event) {
            handleEvent(event);
        }
    };

    /**
     * Sets flags from an event's integer flag; unknown flags are ignored and no flag is ever
     * cleared, so repeating an event changes nothing. Several game flags count only when an
     * earlier one is already set, so calls out of order are not recorded: a 6020 before any 6010
     * leaves hasLogin false, and only a 6020 after 6010 sets it.
     */
    private static void handleEvent(EventManager.Event event) {
        switch (event.getFlag()) {
            case 1001:
                sEvent.APPLICATION_EVENT.isExtendsGameUSDKApplication = true;
                break;
            case 2001:
                sEvent.ACTIVITY_EVENT.hasOnCreate = true;
                break;
            case 2002:
                sEvent.ACTIVITY_EVENT.hasOnRestart = true;
                break;
            case 2003:
                sEvent.ACTIVITY_EVENT.hasOnStart = true;
                break;
            case 2004:
                sEvent.ACTIVITY_EVENT.hasOnResume = true;
                break;
            case 2005:
                sEvent.ACTIVITY_EVENT.hasOnPause = true;
                break;
            case 2006:
                sEvent.ACTIVITY_EVENT.hasOnStop = true;
                break;
            case 2007:
                sEvent.ACTIVITY_EVENT.hasOnDestroy = true;
                break;
            case 2008:
                sEvent.ACTIVITY_EVENT.hasOnActivityResult = true;
                break;
            case 2009:
                sEvent.ACTIVITY_EVENT.hasOnNewIntent = true;
                break;
            case 2010:
                sEvent.ACTIVITY_EVENT.hasOnRequestPermissionsResult = true;
                break;
            case 2011:
                sEvent.ACTIVITY_EVENT.hasOnConfigurationChanged = true;
                break;
            case 6010:
                sEvent.GAME_EVENT.hasInit = true;
                break;
            case 6020:
                if (sEvent.GAME_EVENT.hasInit) sEvent.GAME_EVENT.hasLogin = true;
                break;
            case 6040:
                // Pay counts only once enter-game is recorded, which needs choose-server, which
                // needs login, which needs init.
                if (sEvent.GAME_EVENT.hasEnterGame) sEvent.GAME_EVENT.hasPay = true;
                break;
            case 6050:
                sEvent.GAME_EVENT.hasExit = true;
                break;
            case 6060:
                // Logout counts only after a recorded login.
                if (sEvent.GAME_EVENT.hasLogin) sEvent.GAME_EVENT.hasLogout = true;
                break;
            // Choose-server needs a recorded login and an extra map with non-empty zoneId and
            // zoneName; a missing map or empty value leaves the flag unset until a later complete
            // event.
            case 6101:
                if (sEvent.GAME_EVENT.hasLogin) {
                    HashMap<String, String> extra = event.getExtra();
                    if (extra != null && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))) {
                        sEvent.GAME_EVENT.hasChooseServer = true;
                    }
                }
                break;
            // Create-role and enter-game both need choose-server first and the same six non-empty
            // extra keys; RoleCreateTime is looked up with a capital R, so the sender's key must
            // match that exactly.
            case 6102:
                if (sEvent.GAME_EVENT.hasChooseServer) {
                    HashMap<String, String> extra = event.getExtra();
                    if (extra != null
                            && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))
                            && !TextUtils.isEmpty(extra.get("roleId")) && !TextUtils.isEmpty(extra.get("roleName"))
                            && !TextUtils.isEmpty(extra.get("RoleCreateTime")) && !TextUtils.isEmpty(extra.get("roleLevel"))) {
                        sEvent.GAME_EVENT.hasCreateRole = true;
                    }
                }
                break;
            case 6103:
                if (sEvent.GAME_EVENT.hasChooseServer) {
                    HashMap<String, String> extra = event.getExtra();
                    if (extra != null
                            && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))
                            && !TextUtils.isEmpty(extra.get("roleId")) && !TextUtils.isEmpty(extra.get("roleName"))
                            && !TextUtils.isEmpty(extra.get("RoleCreateTime")) && !TextUtils.isEmpty(extra.get("roleLevel"))) {
                        sEvent.GAME_EVENT.hasEnterGame= true;
                    }
                }
                break;
            // Role update is chained after enter-game rather than create-role, so a player with an
            // existing role can pass it without any create-role event.
            case 6104:
                if (sEvent.GAME_EVENT.hasEnterGame) {
                    HashMap<String, String> extra = event.getExtra();
                    if (extra != null
                            && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))
                            && !TextUtils.isEmpty(extra.get("roleId")) && !TextUtils.isEmpty(extra.get("roleName"))
                            && !TextUtils.isEmpty(extra.get("RoleCreateTime")) && !TextUtils.isEmpty(extra.get("roleLevel"))) {
                        sEvent.GAME_EVENT.hasRoleUpdate= true;
                    }
                }
                break;
            // The switch-account flag has no prerequisite, in line with the hint that the listener
            // is set before init.
            case 6131:
                sEvent.GAME_EVENT.hasCallbackSwitchAccountListener = true;
                break;
            // The child game ID and platform ID flags are recorded only after login; calls before
            // login are ignored.
            case 6132:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetChildGameId = true;
                }
                break;
            case 6133:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetPlatformId = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Groups the flags by source; the three holders are final, so the single instance in sEvent is
     * changed in place, never replaced.
     */
    private static final class CheckEvent {
        public final ApplicationEvent APPLICATION_EVENT = new ApplicationEvent();
        public final ActivityEvent ACTIVITY_EVENT = new ActivityEvent();
        public final GameEvent GAME_EVENT = new GameEvent();
    }

    /**
     * Set only by flag 1001 in handleEvent.
     */
    private static final class ApplicationEvent {
        private boolean isExtendsGameUSDKApplication;
    }

    /**
     * Each field is set by one flag from 2001 to 2011, as mapped in handleEvent.
     */
    private static final class ActivityEvent {
        private boolean hasOnCreate;
        private boolean hasOnRestart;
        private boolean hasOnStart;
        private boolean hasOnResume;
        private boolean hasOnPause;
        private boolean hasOnStop;
        private boolean hasOnDestroy;
        private boolean hasOnActivityResult;
        private boolean hasOnNewIntent;
        private boolean hasOnRequestPermissionsResult;
        private boolean hasOnConfigurationChanged;
    }

    /**
     * Set by the game flags in handleEvent, several of them only after a prerequisite flag.
     */
    private static final class GameEvent {
        private boolean hasInit;
        private boolean hasLogin;
        private boolean hasPay;
        private boolean hasChooseServer;
        private boolean hasCreateRole;
        private boolean hasEnterGame;
        private boolean hasRoleUpdate;
        private boolean hasLogout;
        private boolean hasExit;
        private boolean hasCallbackSwitchAccountListener;
        private boolean hasGetPlatformId;
        private boolean hasGetChildGameId;
    }

    /**
     * These values double as ListView view types, so they must stay within 0 to getViewTypeCount()
     * minus one.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_INFO = 1;
    private static final int TYPE_EVENT = 2;

    /**
     * Common row type for the adapter; getType decides both which holder is built and whether a
     * click opens tips.
     */
    private interface Item {
        int getType();
    }

    /**
     * Section heading row, used for the three group names.
     */
    private static class TitleItem implements Item {
        String title;

        public TitleItem(String title) {
            this.title = title;
        }

        @Override
        public int getType() {
            return TYPE_TITLE;
        }
    }

    /**
     * Label and value pair for package details; a null info, as versionName can be, shows as the
     * text null.
     */
    private static class InfoItem implements Item {
        String label;
        String info;

        public InfoItem(String label, String info) {
            this.label = label;
            this.info = info;
        }

        @Override
        public int getType() {
            return TYPE_INFO;
        }
    }

    /**
     * One check row: optional picks the optional prefix over the required one, ready picks the
     * verdict text and colors, api holds the call or manifest snippet and tips the instructions.
     */
    private static class EventItem implements Item {
        String label;
        boolean optional;
        boolean ready;
        String api;
        String tips;

        /**
         * Leaves tips null, so an item built this way cannot go through handleEscapeCharacters
         * during export.
         */
        public EventItem(String label, boolean optional, boolean ready, String api) {
            this.label = label;
            this.optional = optional;
            this.ready = ready;
            this.api = api;
        }

        public EventItem(String label, boolean optional, boolean ready, String api, String tips) {
            this.label = label;
            this.optional = optional;
            this.ready = ready;
            this.api = api;
            this.tips = tips;
        }

        @Override
        public int getType() {
            return TYPE_EVENT;
        }
    }

    /**
     * Adapts the combined Item list to a ListView, with one holder class per row type.
     */
    private static class EventAdapter extends BaseAdapter {
        private final List<Item> items;

        public EventAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * ListView hands back a recycled view only from a row of the same type, because of
         * getItemViewType and getViewTypeCount, so the holder in the tag matches this item. The
         * raw ViewHolder lets show take any Item and relies on that match.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case TYPE_TITLE:
                        holder = new TitleViewHolder(parent);
                        break;
                    case TYPE_INFO:
                        holder = new InfoViewHolder(parent);
                        break;
                    case TYPE_EVENT:
                        holder = new EventViewHolder(parent);
                        break;
                }

                convertView = holder.getItemView();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.show(item);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        /**
         * Must equal the number of distinct getType values, 0 to 2; a type at or above this count
         * makes ListView fail when recycling views.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }

    /**
     * Generic over the row type so each holder's show takes its own item class.
     */
    private interface ViewHolder<T extends Item> {
        View getItemView();
        void show(T item);
    }

    /**
     * Heading rows: bold, centred and 50dp high.
     */
    private static class TitleViewHolder implements ViewHolder<TitleItem> {
        private final TextView lableView;

        public TitleViewHolder(ViewGroup parent) {
            Context context = parent.getContext();

            lableView = new TextView(context);
            lableView.setTextSize(17);
            lableView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dp2px(context, 50)
            ));
            lableView.setGravity(Gravity.CENTER);
            lableView.setTextColor(Color.BLACK);
            lableView.getPaint().setFakeBoldText(true);
        }

        @Override
        public View getItemView() {
            return lableView;
        }

        @Override
        public void show(TitleItem item) {
            lableView.setText(item.title);
        }
    }

    /**
     * Package detail rows, padded 25dp at the sides and 7dp above and below.
     */
    private static class InfoViewHolder implements ViewHolder<InfoItem> {
        private final TextView infoView;

        public InfoViewHolder(ViewGroup parent) {
            Context context = parent.getContext();

            infoView = new TextView(context);
            infoView.setTextSize(15);
            infoView.setTextColor(Color.BLACK);
            infoView.setPadding(
                    ViewUtils.dp2px(context, 25),
                    ViewUtils.dp2px(context, 7),
                    ViewUtils.dp2px(context, 25),
                    ViewUtils.dp2px(context, 7)
            );
        }

        @Override
        public View getItemView() {
            return infoView;
        }

        /**
         * Html.fromHtml renders the font tag, so the value shows in orange after the label.
         */
        @Override
        public void show(InfoItem item) {
            String html = item.label + "：<font color='#FF8800'>" + item.info + "</font>";
            infoView.setText(Html.fromHtml(html));
        }
    }

    /**
     * Event rows: a padded vertical LinearLayout holding one label TextView.
     */
    private static class EventViewHolder implements ViewHolder<EventItem> {
        private final LinearLayout itemView;
        private final TextView lableView;

        public EventViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            itemView = new LinearLayout(context);
            itemView.setPadding(
                    ViewUtils.dp2px(context, 15),
                    ViewUtils.dp2px(context, 7),
                    ViewUtils.dp2px(context, 15),
                    ViewUtils.dp2px(context, 7)
            );
            itemView.setOrientation(LinearLayout.VERTICAL);

            lableView = new TextView(context);
            lableView.setTextSize(15);
            itemView.addView(lableView);
        }

        @Override
        public View getItemView() {
            return itemView;
        }

        /**
         * Offsets 0 to 4 cover exactly the four-character prefix. For a required item the verdict
         * is also colored: the last 2 characters for the pass text and the last 3 for the fail
         * text, those words' lengths. Example: a two-character label gives 4 + 2 + 1 colon + 2 = 9
         * characters, verdict spanning 7 to 9. An optional item colors only its prefix, green, and
         * only when ready.
         */
        @Override
        public void show(EventItem item) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (!item.optional) {
                ssb.append("【必接】").append(item.label).append("：");
                if (item.ready) {
                    ssb.append("通过");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), ssb.length() - 2, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    ssb.append("不通过");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B22222")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B22222")), ssb.length() - 3, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else {
                ssb.append("【选接】").append(item.label).append("：");
                if (item.ready) {
                    ssb.append("已接入");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    ssb.append("未接入");
                }
            }

            // The black base color applies to everything outside the spans, so a recycled view
            // keeps no color from its previous row.
            lableView.setTextColor(Color.BLACK);
            lableView.setText(ssb);
        }
    }

    /**
     * Label and content side by side, since LinearLayout defaults to horizontal, used by the tips
     * panel; each constructor calls init so both TextViews exist before any setter runs.
     */
    public static class TipItemView extends LinearLayout {
        private TextView labelView;
        private TextView contentView;

        public TipItemView(Context context) {
            super(context);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        /**
         * The label is added first so it sits on the left, with the content placed after it.
         */
        private void init() {
            labelView = new TextView(getContext());
            addView(labelView);

            contentView = new TextView(getContext());
            addView(contentView);
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

        public void setLabelColor(int color) {
            labelView.setTextColor(color);
        }

        public void setLabelSize(float size) {
            labelView.setTextSize(size);
        }

        public void setContent(String content) {
            contentView.setText(content);
        }

        public void setContentColor(int color) {
            contentView.setTextColor(color);
        }

        public void setContentSize(float size) {
            contentView.setTextSize(size);
        }
    }
}
