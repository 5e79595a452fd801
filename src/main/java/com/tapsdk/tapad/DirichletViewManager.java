/*
 * Builds and manages the Android views that a runtime addresses by integer handles. createView
 * makes a view for a type code and registers it in the handle-keyed arrays, appendView attaches it
 * to a parent, and applyStyle or applyProperty turn string key/value pairs into view calls. Modals
 * and overlays move an existing content view into a Dialog. The dialog window is placed from
 * coordinates in tenths of a dp, and dismissals are reported back through DirichletRuntime
 * callback ids. Playable web views carry a PlayableBinding in a view tag that relays page and game
 * lifecycle events to callbacks, while removeView and cleanup undo registrations, touch bindings
 * and animations.
 */
package com.tapsdk.tapad;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.RuntimeViewHost;
import com.tapsdk.tapad.internal.runtime.view.CanvasView;
import com.tapsdk.tapad.internal.runtime.view.CanvasViewDescriptor;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

// 负责组件创建、属性更新（style）、弹窗与生命周期管理。
public final class DirichletViewManager implements RuntimeViewHost {

    /**
     * Canvas descriptor, registered with the shared registry in the constructor; applyProperty
     * also uses the static parseValue and parseColor helpers of its class for canvas commands.
     */
    public final CanvasViewDescriptor canvasProps;

    /**
     * Used to create every view and dialog, and as the Glide request context in loadImage.
     */
    public final android.content.Context context;

    /**
     * Registered with the registry; its density is passed when common attributes are applied to
     * type 2 image views.
     */
    public final ImageComponent imageProps;

    /**
     * Registered with the registry; its density is passed when common attributes are applied to
     * type 103 linear layouts.
     */
    public final LinearTypeInfo linearProps;

    /**
     * Only the view created with id "root" is added here directly; every other view reaches the
     * screen through appendView or a dialog.
     */
    public final ViewGroup rootContainer;

    /**
     * Receives text attributes for type 1 views, and drawable-left text updates from
     * setTextOrLabel.
     */
    public final TextViewStyler textProps;

    /**
     * Handle to view, the registry that nearly every method looks handles up in; removeView
     * deletes entries.
     */
    public final SparseArray<View> views = new SparseArray<>();

    /**
     * Per-handle style state that applyBackground and loadImage read, created together with each
     * view.
     */
    public final SparseArray<ViewStyle> viewStyles = new SparseArray<>();

    /**
     * Type code passed to createView, used later to route properties to the matching handler.
     */
    public final SparseArray<Integer> viewTypes = new SparseArray<>();

    /**
     * Registered with the registry; its density is passed when common attributes are applied to
     * type 3 containers.
     */
    public final ContainerFactory containerProps;

    /**
     * Touch bindings keyed by the handle of the view they belong to.
     */
    public final SparseArray<TouchBinding> touchBindings = new SparseArray<>();

    /**
     * View id string to view; a later createView with the same id replaces the mapping, and
     * removeView deletes it by the view's id tag.
     */
    public final HashMap viewsById = new HashMap<>();

    public final AtomicInteger handleCounter = new AtomicInteger(1);

    /**
     * Keys of the form identityHash:property map to the ObjectAnimator started by an animate:
     * style, so a new animation of the same property can cancel the old one; cleanup cancels them
     * all.
     */
    public final HashMap animators = new HashMap<>();

    /**
     * Shared paint whose size, density and typeface are overwritten by each measureText call.
     */
    public final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    /**
     * Receives attributes for type 0 frame layouts.
     */
    public final ContainerAttrHandler frameProps;

    /**
     * Open modal dialogs keyed by the handle of their content view.
     */
    public final SparseArray<ModalEntry> modalDialogs = new SparseArray<>();

    /**
     * Open overlays keyed by the overlay handle given to showOverlay.
     */
    public final SparseArray<OverlayEntry> overlayDialogs = new SparseArray<>();

    /**
     * Display density captured once at construction; dpToPx, pxToDp and the overlay positioning
     * all use this value.
     */
    public final float density;

    /**
     * Appends one line per registered view in the subtree under handle, indented two spaces per
     * depth, with type, id, debug key, bounds in dp, visibility, alpha, and style and text details
     * when present; an unknown handle appends nothing.
     */
    public final void dumpTree(StringBuilder builder, int handle, int depth) {
        View view = views.get(handle);
        if (view == null) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            builder.append("  ");
        }
        // Id, debug key and animation name are read back from the tags that createView and
        // applyStyle set on the view.
        Object viewId = view.getTag(R.id.tapad_dirichlet_view_id_tag);
        Object debugKey = view.getTag(R.id.tapad_dirichlet_debug_key_tag);
        Object animation = view.getTag(R.id.tapad_dirichlet_named_animation_tag);
        Integer viewType = viewTypes.get(handle);
        ViewStyle style = viewStyles.get(handle);
        builder.append("handle=").append(handle).append(" type=")
                .append(viewType != null ? viewType.intValue() : -1).append(" id=")
                .append(viewId == null ? "" : viewId).append(" key=").append(debugKey == null ? "" : debugKey)
                .append(" bounds=")
                .append(pxToDp(view.getLeft())).append(',').append(pxToDp(view.getTop())).append(',')
                .append(pxToDp(view.getWidth())).append(',').append(pxToDp(view.getHeight()))
                .append(" visible=").append(view.getVisibility() == View.VISIBLE)
                .append(" alpha=").append(view.getAlpha());
        if (animation != null) {
            builder.append(" animation=").append(animation);
        }
        if (style != null) {
            // The background prints as eight hex digits of the ARGB int, so an opaque red
            // 0xFFFF0000 appears as FFFF0000.
            builder.append(" bg=#").append(String.format("%08X", style.backgroundColor))
                    .append(" radius=").append(style.cornerRadius).append(" scaleType=")
                    .append(style.scaleType != null ? style.scaleType : "");
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            builder.append(" textAlign=").append(textView.getGravity()).append(" textSizePx=")
                    .append(textView.getTextSize()).append(" text=\"").append(textView.getText()).append("\"");
        }
        builder.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Each child is mapped back to its handle by a linear scan of views, so a child
                // added outside createView gets no handle.
                int childHandle = -1;
                for (int j = 0; j < views.size(); j++) {
                    if (views.valueAt(j) == child) {
                        childHandle = views.keyAt(j);
                        break;
                    }
                }
                // Registered children recurse one level deeper; other children get a single line
                // at that depth showing their class name and bounds.
                if (childHandle >= 0) {
                    dumpTree(builder, childHandle, depth + 1);
                } else {
                    for (int j = 0; j <= depth; j++) {
                        builder.append("  ");
                    }
                    builder.append("nativeChild=").append(child.getClass().getSimpleName()).append(" bounds=")
                            .append(pxToDp(child.getLeft())).append(',').append(pxToDp(child.getTop())).append(',')
                            .append(pxToDp(child.getWidth())).append(',').append(pxToDp(child.getHeight()))
                            .append('\n');
                }
            }
        }
    }

    /**
     * Styles the window, then sizes and places it by presentation. "centered" puts the content
     * size at screen center, "anchored" pins the window's top-left to the anchor's screen
     * position, and anything else, including the default "fullscreen", fills the screen. Content
     * sizes may be WRAP_CONTENT (-2) when the view had no positive layout size.
     */
    public final void positionWindow(Window window, WindowOptions options, int anchorHandle, int contentWidth, int contentHeight) {
        applyWindowStyle(window, options);
        if ("centered".equals(options.presentation)) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(contentWidth, contentHeight);
            return;
        }
        if ("anchored".equals(options.presentation)) {
            View anchor = views.get(anchorHandle);
            // A missing anchor leaves the location at 0,0, so an anchored window opens at the
            // screen's top-left.
            int[] location = new int[]{0, 0};
            if (anchor != null) {
                anchor.getLocationOnScreen(location);
            }
            WindowManager.LayoutParams attrs = window.getAttributes();
            // TOP|LEFT gravity makes attrs.x and attrs.y absolute offsets from the screen's
            // top-left corner instead of offsets from the center.
            attrs.gravity = Gravity.TOP | Gravity.LEFT;
            attrs.x = location[0];
            attrs.y = location[1];
            attrs.width = contentWidth;
            attrs.height = contentHeight;
            window.setAttributes(attrs);
            return;
        }
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Places a "positioned" overlay relative to a point given in tenths of a dp, then shows its
     * dialog; nothing happens when the anchor handle is unknown. The work is posted to the anchor
     * so it runs after the pending layout pass, when getLocationOnScreen and the content
     * measurement reflect the current frame.
     */
    public final void positionOverlay(
            final OverlayEntry entry,
            final int anchorHandle,
            final View root,
            int contentWidth,
            int contentHeight,
            final Window window
    ) {
        final View anchor = views.get(anchorHandle);
        if (anchor == null) {
            return;
        }
        applyWindowStyle(window, entry.options);
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // The overlay may have been dismissed or replaced under the same handle before
                // this runs; only the entry still registered is measured and shown.
                if (overlayDialogs.get(entry.handle) != entry) {
                    return;
                }
                // A positive layout size is measured exactly; WRAP_CONTENT (-2) is measured
                // unbounded, so the content reports its natural size.
                int widthSpec = contentWidth > 0
                        ? View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = contentHeight > 0
                        ? View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                root.measure(widthSpec, heightSpec);

                int measuredWidth = root.getMeasuredWidth();
                int measuredHeight = root.getMeasuredHeight();
                int[] anchorLocation = new int[]{0, 0};
                anchor.getLocationOnScreen(anchorLocation);
                int x;
                int y;
                // In screen space the point is absolute. For example, positionX 1200 and positionY
                // 2000 at density 3 give 360,600 px, and a 200x150 content lands at x=260, y=450,
                // centered horizontally with its bottom on the point.
                if ("screen".equals(entry.options.coordinateSpace)) {
                    int screenX = (int) ((entry.options.positionX / 10.0f) * density);
                    int screenY = (int) ((entry.options.positionY / 10.0f) * density);
                    x = screenX - measuredWidth / 2;
                    y = screenY - measuredHeight;
                } else {
                    // In anchor space the point is relative to the anchor, and the left edge is
                    // clamped into [0, anchorWidth - measuredWidth]. With an anchor width of 1080,
                    // a content width of 400 and a point at 1000 px, 1000-200=800 clamps to 680;
                    // content wider than the anchor starts at 0.
                    int anchorWidth = anchor.getWidth();
                    int x0 = (int) ((entry.options.positionX / 10.0f) * density);
                    int y0 = (int) ((entry.options.positionY / 10.0f) * density);
                    int clampedX = Math.max(0, Math.min(x0 - measuredWidth / 2, anchorWidth - measuredWidth));
                    x = anchorLocation[0] + clampedX;
                    y = anchorLocation[1] + y0 - measuredHeight;
                }
                // The default placement puts the content's bottom edge on the point;
                // below_touch_center shifts it down by its own height so its top edge sits there.
                if ("below_touch_center".equals(entry.options.placement)) {
                    y += measuredHeight;
                }

                window.setGravity(Gravity.TOP | Gravity.LEFT);
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.gravity = Gravity.TOP | Gravity.LEFT;
                attrs.x = x;
                attrs.y = y;
                attrs.width = measuredWidth;
                attrs.height = measuredHeight;
                window.setAttributes(attrs);
                // If show throws, the entry is dropped so it no longer counts as an open overlay,
                // and no dismiss callback is reported.
                try {
                    entry.dialog.show();
                } catch (Throwable error) {
                    overlayDialogs.remove(entry.handle);
                }
            }
        });
    }

    /**
     * Applies the fullscreen, edge-to-edge and cutout setup, then the option-driven background
     * color, dim, blur, touch mode and system bar visibility; callers run it before showing the
     * dialog.
     */
    public static void applyWindowStyle(Window window, WindowOptions options) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        applyEdgeToEdge(window);
        // The cutout mode is ALWAYS from API 30 and SHORT_EDGES on 28 and 29, letting the window
        // extend into the display cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= 30
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 30) {
            SystemBarHelper.applyForApi30(window, true);
        } else {
            SystemBarHelper.applyLegacy(window, true);
        }
        // Edge-to-edge is applied again after the system bar helper has run.
        applyEdgeToEdge(window);
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(options.windowBackgroundColor));
        WindowManager.LayoutParams attrs = window.getAttributes();
        // dimAmount is clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0, and the dim flag is
        // set only for a positive value.
        attrs.dimAmount = Math.max(0f, Math.min(1f, options.dimAmount));
        window.setAttributes(attrs);
        if (options.dimAmount > 0f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Background blur needs API 31; on older versions the radius is ignored.
        if (Build.VERSION.SDK_INT >= 31) {
            window.setBackgroundBlurRadius(options.backgroundBlurRadius);
        }
        // A modal window that is not touch-through takes every touch, including those outside its
        // bounds. Otherwise FLAG_NOT_TOUCH_MODAL passes outside touches to the windows behind, and
        // touch-through adds FLAG_NOT_TOUCHABLE so even touches inside go through.
        if (options.modal && !options.touchThrough) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            );
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            if (options.touchThrough) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
        // Only "show" acts here: it clears the decor view's system UI visibility flags after the
        // helper ran, and any other value keeps the helper's setup.
        if ("show".equals(options.systemBars)) {
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    // 试玩 WebView 的属性：回调 id、渲染类型、页面地址与静音状态。
    public static void applyPlayableProperty(MRAIDWebView webView, String key, String value) {
        // The binding is fetched or created first, so its listeners are registered before any URL
        // is loaded.
        PlayableBinding binding = bindPlayable(webView);
        switch (key) {
            case "playableOnGameEnd": {
                // Callback ids: an empty or non-integer value gives -1, which the fire methods
                // treat as no callback, while " 12 " parses to 12 after trimming.
                int callbackId = -1;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        callbackId = Integer.parseInt(value.trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                binding.gameEndCallback = callbackId;
                return;
            }
            case "playableRenderType":
                // Only the three known render types pass through; any other value, including null,
                // sets an empty render type.
                if (!"playable_portrait".equals(value) && !"playable_landscape".equals(value)
                        && !"mraid".equals(value)) {
                    webView.setPlayableTrackingRenderType("");
                } else {
                    webView.setPlayableTrackingRenderType(value);
                }
                return;
            case "playableHtmlUrl":
                // An empty URL unloads the page only when one was loaded, by loading about:blank
                // and clearing pageLoaded.
                if (TextUtils.isEmpty(value)) {
                    if (!TextUtils.isEmpty(binding.htmlUrl)) {
                        binding.htmlUrl = null;
                        binding.pageLoaded = false;
                        webView.loadUrl("about:blank");
                    }
                    return;
                }
                // The same URL is not reloaded; a new one resets pageLoaded, so the next finished
                // load fires the ready callback again.
                if (!TextUtils.equals(binding.htmlUrl, value)) {
                    binding.htmlUrl = value;
                    binding.pageLoaded = false;
                    webView.loadUrl(value);
                }
                return;
            case "playableOnGameInstalled": {
                int callbackId = -1;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        callbackId = Integer.parseInt(value.trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                binding.gameInstalledCallback = callbackId;
                return;
            }
            case "playableOnGameReady": {
                int callbackId = -1;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        callbackId = Integer.parseInt(value.trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                binding.gameReadyCallback = callbackId;
                return;
            }
            case "playableOnRenderFailed": {
                int callbackId = -1;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        callbackId = Integer.parseInt(value.trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                binding.renderFailedCallback = callbackId;
                return;
            }
            case "playableMuted":
                // Muted is true only for "1" or "true" in any letter case; the page update is
                // posted so it runs on the UI thread after work already queued on the view.
                binding.muted = "1".equals(value) || "true".equalsIgnoreCase(value);
                webView.post(() -> syncMuted(binding, webView));
                return;
            default:
                break;
        }
    }

    /**
     * Pushes the binding's muted flag into the page by calling window.forceMuted; bindPlayable
     * registers it as the page-finished listener, so every finished load applies the flag again. A
     * null view does nothing.
     */
    public static void syncMutedAfterLoad(PlayableBinding binding, MRAIDWebView webView) {
        if (webView == null) {
            return;
        }
        if (binding.muted) {
            webView.evaluateJavascript("window.forceMuted(true);", null);
        } else {
            webView.evaluateJavascript("window.forceMuted(false);", null);
        }
    }

    /**
     * Returns the PlayableBinding stored in the web view's tag, creating it on first use. Only the
     * first call registers the binding as the lifecycle interface and installs the page-finished
     * listener; later calls just refresh its webView reference, so calling it from both createView
     * and applyPlayableProperty adds nothing twice.
     */
    public static PlayableBinding bindPlayable(MRAIDWebView webView) {
        Object tag = webView.getTag(R.id.tapad_dirichlet_playable_webview_binding_tag);
        if (tag instanceof PlayableBinding) {
            PlayableBinding binding = (PlayableBinding) tag;
            binding.webView = webView;
            return binding;
        }
        PlayableBinding binding = new PlayableBinding();
        binding.webView = webView;
        webView.setTag(R.id.tapad_dirichlet_playable_webview_binding_tag, binding);
        webView.setGameLifeCircleInterface(binding);
        webView.setOnPageFinishedListener(() -> syncMutedAfterLoad(binding, webView));
        return binding;
    }

    /**
     * Makes the same page call as syncMutedAfterLoad, and is used when the muted property changes;
     * a null view does nothing.
     */
    public static void syncMuted(PlayableBinding binding, MRAIDWebView webView) {
        if (webView == null) {
            return;
        }
        if (binding.muted) {
            webView.evaluateJavascript("window.forceMuted(true);", null);
        } else {
            webView.evaluateJavascript("window.forceMuted(false);", null);
        }
    }

    /**
     * Builds one handler per component type and registers each with the TextStyleRegistry
     * singleton. Density is read once here, so a later density change does not reach dpToPx,
     * pxToDp or the positioning code.
     */
    public DirichletViewManager(Context context, FrameLayout rootContainer) {
        this.context = context;
        this.rootContainer = rootContainer;
        this.density = context.getResources().getDisplayMetrics().density;
        this.frameProps = new ContainerAttrHandler(context);
        this.textProps = new TextViewStyler(context);
        this.imageProps = new ImageComponent(context);
        this.containerProps = new ContainerFactory(context);
        this.linearProps = new LinearTypeInfo(context);
        this.canvasProps = new CanvasViewDescriptor();
        TextStyleRegistry registry = TextStyleRegistry.getInstance();
        registry.register(frameProps);
        registry.register(textProps);
        registry.register(imageProps);
        registry.register(containerProps);
        registry.register(linearProps);
        registry.register(canvasProps);
    }

    /**
     * Lets the window draw under system bars: the decor and content views stop fitting system
     * windows and lose their padding. An insets listener zeroes that padding again on every insets
     * dispatch and consumes the insets, so no child applies them.
     */
    public static void applyEdgeToEdge(Window window) {
        View decor = window.getDecorView();
        if (decor == null) {
            return;
        }
        decor.setFitsSystemWindows(false);
        decor.setPadding(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        }
        // The insets listener API exists from API 20; requestApplyInsets makes it run now rather
        // than waiting for the next dispatch.
        if (Build.VERSION.SDK_INT >= 20) {
            decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    v.setPadding(0, 0, 0, 0);
                    View content = v.findViewById(android.R.id.content);
                    if (content != null) {
                        content.setFitsSystemWindows(false);
                        content.setPadding(0, 0, 0, 0);
                    }
                    // From API 30 the insets are fully consumed; earlier versions only zero the
                    // system window insets.
                    if (Build.VERSION.SDK_INT >= 30) {
                        return WindowInsets.CONSUMED;
                    }
                    return insets.replaceSystemWindowInsets(0, 0, 0, 0);
                }
            });
            decor.requestApplyInsets();
        }
        // The content view is also reset directly, covering the time before any insets pass has
        // run.
        View content = decor.findViewById(android.R.id.content);
        if (content != null) {
            content.setFitsSystemWindows(false);
            content.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Creates a view for a type code, hides it, and registers it under handle and id. Codes 0 and
     * 3 are frame layouts (3 with a black background), 1 is a white-text TextView, 2 a fit-center
     * image view, 5 an animated image, 6 a canvas, 103 a horizontal, vertically centered linear
     * layout, 105 a playable web view, and any other code a plain View. Reusing a handle or id
     * replaces the earlier mapping without removing the old view.
     */
    public final void createView(int handle, int type, String id) {
        View view;
        if (type == 105) {
            MRAIDWebView webView = new MRAIDWebView(context);
            webView.setBackgroundColor(Color.BLACK);
            // The web view gets a hardware layer and no overscroll, and is bound now so its
            // lifecycle and page-finished listeners exist before any URL property arrives.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            bindPlayable(webView);
            view = webView;
        } else {
            if (type == 5) {
                try {
                    view = new AnimatedImageView(context);
                } catch (NoClassDefFoundError error) {
                    String message = error.getMessage();
                    if (message != null && message.contains("com/tapsdk/tapad/lottie/R$styleable")) {
                        view = new View(context);
                    } else {
                        throw error;
                    }
                }
            } else if (type == 103) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                view = layout;
            } else if (type == 6) {
                view = new CanvasView(context);
            } else {
                switch (type) {
                    case 0:
                        view = new FrameLayout(context);
                        break;
                    case 1: {
                        TextView textView = new TextView(context);
                        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        // Font padding off and white text are the TextView defaults until it is
                        // styled.
                        textView.setIncludeFontPadding(false);
                        textView.setTextColor(Color.WHITE);
                        view = textView;
                        break;
                    }
                    case 2: {
                        ImageComponent.MatrixImageView imageView = new ImageComponent.MatrixImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view = imageView;
                        break;
                    }
                    case 3:
                        view = new FrameLayout(context);
                        view.setBackgroundColor(Color.BLACK);
                        break;
                    default:
                        view = new View(context);
                        break;
                }
            }
        }
        // Views start INVISIBLE, so a newly created view takes layout space but draws nothing
        // until something makes it visible.
        view.setVisibility(View.INVISIBLE);
        views.put(handle, view);
        viewStyles.put(handle, new ViewStyle());
        viewTypes.put(handle, type);
        // The id tag lets removeView and dumpTree recover the id from the view itself.
        viewsById.put(id, view);
        view.setTag(R.id.tapad_dirichlet_view_id_tag, id);
        // Only the view with id "root" is attached here, filling the root container; all others
        // stay detached until appendView or a dialog takes them.
        if ("root".equals(id)) {
            rootContainer.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }
    }

    // 释放 MRAID WebView 的加载状态与监听。
    public final void detachNative(View view, int viewHandle) {
        // Unregistered handles and null views are skipped.
        Integer viewType = viewTypes.get(viewHandle);
        if (viewType == null || view == null) {
            return;
        }
        if (view instanceof MRAIDWebView) {
            MRAIDWebView webView = (MRAIDWebView) view;
            // Listeners are cleared so the binding stops receiving page and lifecycle events;
            // teardown errors are swallowed so removeView can finish unregistering the view.
            try {
                webView.stopLoading();
                webView.clearHistory();
                webView.removeAllViews();
                webView.setOnPageFinishedListener(null);
                webView.setGameLifeCircleInterface(null);
                webView.release();
            } catch (Throwable ignored) {
            }
            return;
        }
        AdComponent<?, ?> descriptor = TextStyleRegistry.getInstance().styleHandlers.get(viewType);
    }

    // 根据组件类型把属性路由到对应的处理逻辑。
    public final void applyProperty(View view, int type, String key, String value) {
        // Each type code accepts only its expected view class; a view of another class is ignored
        // without error.
        switch (type) {
            case 0:
                if (view instanceof FrameLayout) {
                    this.frameProps.setAttribute((FrameLayout) view, key, value);
                    return;
                }
                return;
            case 1:
                if (view instanceof TextView) {
                    this.textProps.applyStyle((TextView) view, key, value);
                    return;
                }
                return;
            case 2:
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    // Common attributes are tried first, and scaleType is handled here only when
                    // the helper reports that it did not take the key.
                    if (ViewAttrHelper.applyCommonAttribute(imageView, key, value, imageProps.density)) {
                        return;
                    }
                    if (key.equals("scaleType")) {
                        ImageView.ScaleType imageScaleType;
                        switch (value) {
                            case "centerCrop":
                                imageScaleType = ImageView.ScaleType.CENTER_CROP;
                                break;
                            case "centerInside":
                                imageScaleType = ImageView.ScaleType.CENTER_INSIDE;
                                break;
                            // fillWidthTopCrop maps to the MATRIX scale type; loadImage also skips
                            // Glide's fit transformation for this value.
                            case "fillWidthTopCrop":
                                imageScaleType = ImageView.ScaleType.MATRIX;
                                break;
                            case "fitXY":
                                imageScaleType = ImageView.ScaleType.FIT_XY;
                                break;
                            default:
                                imageScaleType = ImageView.ScaleType.FIT_CENTER;
                                break;
                        }
                        imageView.setScaleType(imageScaleType);
                    }
                    return;
                }
                return;
            case 3:
                if (view instanceof FrameLayout) {
                    ViewAttrHelper.applyCommonAttribute((FrameLayout) view, key, value, containerProps.density);
                    return;
                }
                return;
            case 6:
                if (view instanceof CanvasView) {
                    CanvasView canvasView = (CanvasView) view;
                    // Canvas keys come in three forms: var_<name> sets a named number,
                    // animate_<name> animates one, and other keys add drawing commands. Unparsable
                    // values are dropped without changing the canvas.
                    if (key == null || value == null) {
                        return;
                    }
                    if (key.startsWith("var_")) {
                        String name = key.substring(4);
                        try {
                            float variableValue = Float.parseFloat(value);
                            canvasView.values.put(name, variableValue);
                            canvasView.invalidate();
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (key.startsWith("animate_")) {
                        // With four or more parts the value is from,to,duration,easing and the
                        // variable jumps to from first, so "0,360,1000,linear" sets it to 0 and
                        // animates to 360 over 1000 ms. Shorter values are to[,duration[,easing]]
                        // with no jump, defaulting to 300 ms and linear.
                        String name = key.substring(8);
                        try {
                            String[] parts = value.split(",");
                            if (parts.length >= 4) {
                                float from = Float.parseFloat(parts[0]);
                                float to = Float.parseFloat(parts[1]);
                                int duration = Integer.parseInt(parts[2]);
                                String easing = parts[3];
                                canvasView.values.put(name, from);
                                canvasView.invalidate();
                                canvasView.animateValue(name, to, duration, easing);
                            } else {
                                canvasView.animateValue(name, Float.parseFloat(parts[0]),
                                        parts.length > 1 ? Integer.parseInt(parts[1]) : 300,
                                        parts.length > 2 ? parts[2] : "linear");
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        try {
                            switch (key) {
                                // Each drawing key appends one Shape with a kind code (1 fillRect,
                                // 2 clearCircle, 4 strokeArc, 5 fillArc and fillArcVar, 8
                                // fillTriangle, 9 clearRect, 10 clearStrokeArc), and clearCommands
                                // empties the list. A value with too few parts throws and is
                                // caught, adding nothing.
                                case "clearCircle": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float radius = Float.parseFloat(parts[2]);
                                    canvasView.shapes.add(new CanvasView.Shape(2, x, y, radius, 0.0f, 0.0f,
                                            0, 0.0f));
                                    canvasView.invalidate();
                                    break;
                                }
                                case "clearStrokeArc": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float radius = Float.parseFloat(parts[2]);
                                    // Start and sweep go through CanvasViewDescriptor.parseValue
                                    // rather than Float.parseFloat, so they accept whatever forms
                                    // that parser accepts.
                                    CanvasView.Value start = CanvasViewDescriptor.parseValue(parts[3]);
                                    CanvasView.Value end = CanvasViewDescriptor.parseValue(parts[4]);
                                    float strokeWidth = Float.parseFloat(parts[5]);
                                    CanvasView.Shape command = new CanvasView.Shape(10, x, y, radius,
                                            0.0f, 0.0f, 0, strokeWidth);
                                    command.startAngle = start;
                                    command.sweepAngle = end;
                                    canvasView.shapes.add(command);
                                    canvasView.invalidate();
                                    break;
                                }
                                case "clearCommands":
                                    canvasView.shapes.clear();
                                    canvasView.invalidate();
                                    break;
                                case "clearRect": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float width = Float.parseFloat(parts[2]);
                                    float height = Float.parseFloat(parts[3]);
                                    canvasView.shapes.add(new CanvasView.Shape(9, x, y, 0.0f, width, height,
                                            0, 0.0f));
                                    canvasView.invalidate();
                                    break;
                                }
                                case "fillArcVar": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float radius = Float.parseFloat(parts[2]);
                                    // Unlike fillArc, the start and sweep hold variable names with
                                    // scale 1 and offset 0 instead of constants.
                                    String startVariable = parts[3];
                                    String endVariable = parts[4];
                                    int color = CanvasViewDescriptor.parseColor(parts[5]);
                                    CanvasView.Shape command = new CanvasView.Shape(5, x, y, radius,
                                            0.0f, 0.0f, color, 0.0f);
                                    CanvasView.Value start = new CanvasView.Value();
                                    start.variable = startVariable;
                                    start.scale = 1.0f;
                                    start.offset = 0.0f;
                                    command.startAngle = start;
                                    CanvasView.Value end = new CanvasView.Value();
                                    end.variable = endVariable;
                                    end.scale = 1.0f;
                                    end.offset = 0.0f;
                                    command.sweepAngle = end;
                                    canvasView.shapes.add(command);
                                    canvasView.invalidate();
                                    break;
                                }
                                case "fillArc": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float radius = Float.parseFloat(parts[2]);
                                    float startValue = Float.parseFloat(parts[3]);
                                    float endValue = Float.parseFloat(parts[4]);
                                    int color = CanvasViewDescriptor.parseColor(parts[5]);
                                    CanvasView.Shape command = new CanvasView.Shape(5, x, y, radius,
                                            0.0f, 0.0f, color, 0.0f);
                                    CanvasView.Value start = new CanvasView.Value();
                                    start.constant = startValue;
                                    command.startAngle = start;
                                    CanvasView.Value end = new CanvasView.Value();
                                    end.constant = endValue;
                                    command.sweepAngle = end;
                                    canvasView.shapes.add(command);
                                    canvasView.invalidate();
                                    break;
                                }
                                case "fillRect": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float width = Float.parseFloat(parts[2]);
                                    float height = Float.parseFloat(parts[3]);
                                    int color = CanvasViewDescriptor.parseColor(parts[4]);
                                    canvasView.shapes.add(new CanvasView.Shape(1, x, y, 0.0f, width, height,
                                            color, 0.0f));
                                    canvasView.invalidate();
                                    break;
                                }
                                case "strokeArc": {
                                    String[] parts = value.split(",");
                                    float x = Float.parseFloat(parts[0]);
                                    float y = Float.parseFloat(parts[1]);
                                    float radius = Float.parseFloat(parts[2]);
                                    CanvasView.Value start = CanvasViewDescriptor.parseValue(parts[3]);
                                    CanvasView.Value end = CanvasViewDescriptor.parseValue(parts[4]);
                                    int color = CanvasViewDescriptor.parseColor(parts[5]);
                                    float strokeWidth = Float.parseFloat(parts[6]);
                                    CanvasView.Shape command = new CanvasView.Shape(4, x, y, radius,
                                            0.0f, 0.0f, color, strokeWidth);
                                    command.startAngle = start;
                                    command.sweepAngle = end;
                                    canvasView.shapes.add(command);
                                    canvasView.invalidate();
                                    break;
                                }
                                case "fillTriangle": {
                                    String[] parts = value.split(",");
                                    float x1 = Float.parseFloat(parts[0]);
                                    float y1 = Float.parseFloat(parts[1]);
                                    float x2 = Float.parseFloat(parts[2]);
                                    float y2 = Float.parseFloat(parts[3]);
                                    float x3 = Float.parseFloat(parts[4]);
                                    float y3 = Float.parseFloat(parts[5]);
                                    int color = CanvasViewDescriptor.parseColor(parts[6]);
                                    // The second vertex travels in the shape's width and height
                                    // slots, and the third in thirdX and thirdY.
                                    CanvasView.Shape command = new CanvasView.Shape(8, x1, y1, 0.0f,
                                            x2, y2, color, 0.0f);
                                    command.thirdX = x3;
                                    command.thirdY = y3;
                                    canvasView.shapes.add(command);
                                    canvasView.invalidate();
                                    break;
                                }
                                default:
                                    break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
            case 103:
                if (view instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) view;
                    if (!ViewAttrHelper.applyCommonAttribute(layout, key, value, linearProps.density)) {
                        // Orientation is vertical only for "vertical"; gravity accepts a few names
                        // and falls back to START, with "end" and "right" both meaning END.
                        if (key.equals("orientation")) {
                            layout.setOrientation("vertical".equals(value)
                                    ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                        } else if (key.equals("gravity")) {
                            int gravity;
                            switch (value) {
                                case "bottom":
                                    gravity = Gravity.BOTTOM;
                                    break;
                                case "center":
                                    gravity = Gravity.CENTER;
                                    break;
                                case "center_vertical":
                                    gravity = Gravity.CENTER_VERTICAL;
                                    break;
                                case "center_horizontal":
                                    gravity = Gravity.CENTER_HORIZONTAL;
                                    break;
                                case "end":
                                case "right":
                                    gravity = Gravity.END;
                                    break;
                                default:
                                    gravity = Gravity.START;
                                    break;
                            }
                            layout.setGravity(gravity);
                        }
                    }
                }
                return;
            case 105:
                if (view instanceof MRAIDWebView) {
                    applyPlayableProperty((MRAIDWebView) view, key, value);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Unregisters a handle and detaches its view. Touch bindings on the view or on any registered
     * view inside it are removed with their cancel actions, and its id mapping, animations and
     * native web view state are cleared before it leaves its parent. Unknown handles are ignored.
     */
    public final void removeView(int handle) {
        View view = views.get(handle);
        if (view == null) {
            return;
        }
        removeBinding(handle, true);

        // Matching handles are collected first and removed afterwards, because removing from
        // touchBindings inside the loop would shift its indices.
        int[] removeHandles = new int[touchBindings.size()];
        int removeCount = 0;
        for (int i = 0; i < touchBindings.size(); i++) {
            int boundHandle = touchBindings.keyAt(i);
            View boundView = views.get(boundHandle);
            if (boundView == null) {
                continue;
            }
            boolean inside = false;
            // Walks up the parent chain; a binding counts as inside when the removed view is the
            // bound view itself or one of its ancestors.
            View current = boundView;
            while (current != null) {
                if (current == view) {
                    inside = true;
                    break;
                }
                current = current.getParent() instanceof View ? (View) current.getParent() : null;
            }
            if (inside) {
                removeHandles[removeCount++] = boundHandle;
            }
        }
        for (int i = 0; i < removeCount; i++) {
            removeBinding(removeHandles[i], true);
        }

        String viewId = (String) view.getTag(R.id.tapad_dirichlet_view_id_tag);
        if (viewId != null) {
            viewsById.remove(viewId);
        }

        resetAnimations(view);
        detachNative(view, handle);

        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        views.remove(handle);
        viewStyles.remove(handle);
        viewTypes.remove(handle);
    }

    /**
     * Adds child to parent only when the parent is a ViewGroup and the child has no parent yet; a
     * child attached elsewhere stays where it is, so moving a view needs it detached first.
     */
    public final void appendView(int parentHandle, int childHandle) {
        View parent = views.get(parentHandle);
        View child = views.get(childHandle);
        if (parent instanceof ViewGroup && child != null && child.getParent() == null) {
            ((ViewGroup) parent).addView(child);
        }
    }

    /**
     * Dismisses every overlay without reporting and empties overlayDialogs. The loop runs from the
     * end because entries are removed during it, and dismissedByCode makes the dismiss listener
     * skip the runtime callback whenever it runs.
     */
    @Override
    public final void dismissAllOverlays() {
        for (int i = overlayDialogs.size() - 1; i >= 0; i--) {
            int key = overlayDialogs.keyAt(i);
            OverlayEntry entry = overlayDialogs.get(key);
            if (entry != null) {
                entry.dismissedByCode = true;
                Dialog dialog = entry.dialog;
                if (dialog != null && dialog.isShowing()) {
                    entry.dialog.dismiss();
                }
                overlayDialogs.remove(key);
            }
        }
    }

    /**
     * Tears the surface down when its screen goes: overlays and modals are closed without
     * reporting, and every view is removed with its bindings and animations.
     */
    public final void cleanup() {
        // Overlays go first; modals are then marked dismissed before dismiss, so their listeners
        // report nothing.
        dismissAllOverlays();
        for (int i = modalDialogs.size() - 1; i >= 0; i--) {
            ModalEntry entry = modalDialogs.valueAt(i);
            entry.dismissed = true;
            if (entry.dialog.isShowing()) {
                entry.dialog.dismiss();
            }
        }
        modalDialogs.clear();
        // Views are removed from the last index down; the bounds check keeps keyAt valid if the
        // array shrank during an earlier removal.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (i < views.size()) {
                removeView(views.keyAt(i));
            }
        }
        // Property animators started by animate: styles are cancelled after every view has been
        // removed.
        for (Object animator : animators.values()) {
            ((Animator) animator).cancel();
        }
        animators.clear();
    }

    /**
     * Fills output with seven numbers for a handle: width and height in px, visible width and
     * height in px, the visible area as a percent of the view, the visible area as a percent of
     * the screen, and 1 or 0 for whether any part is on screen. A null output or one shorter than
     * seven is left untouched, and an unknown handle yields all zeros.
     */
    public final void measureView(int handle, float[] output) {
        if (output != null) {
            if (output.length < 7) {
                return;
            }
            for (int i = 0; i < 7; i++) {
                output[i] = 0.0f;
            }
        } else {
            return;
        }
        View v = views.get(handle);
        if (v == null) {
            return;
        }
        int w = v.getWidth();
        int h = v.getHeight();
        Rect win = new Rect();
        // A view counts as visible only when it and all its ancestors are shown, its size is
        // non-zero, and getGlobalVisibleRect reports a rect in the window.
        boolean shown = v.isShown() && v.getVisibility() == View.VISIBLE;
        boolean hasWin = shown && w > 0 && h > 0 && v.getGlobalVisibleRect(win);
        Rect screen = new Rect();
        int sw = 0;
        int sh = 0;
        try {
            // Screen size comes from the default display; any failure leaves zeros, and the
            // display metrics of the resources are used below instead.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                wm.getDefaultDisplay().getRectSize(screen);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                sw = dm.widthPixels;
                sh = dm.heightPixels;
            }
        } catch (Exception ignored) {
        }
        // intersect 会把 win 裁剪为与屏幕的交集
        if (hasWin && !screen.isEmpty() && !win.intersect(screen)) {
            hasWin = false;
        }
        // For example, a 200x100 view with 200x50 on screen gives 50 percent of the view, and on a
        // 1080x2400 screen that area of 10000 px is about 0.39 percent of the screen.
        int visW = hasWin ? Math.max(0, win.width()) : 0;
        int visH = hasWin ? Math.max(0, win.height()) : 0;
        float visibleArea = (float) visW * (float) visH;
        float viewArea = (float) w * (float) h;
        float screenArea = (float) sw * (float) sh;

        // This fallback affects only the screen percentage; the screen intersection above is
        // skipped when the screen rect is empty.
        if (sw <= 0 || sh <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sw = dm.widthPixels;
            sh = dm.heightPixels;
            screenArea = (float) sw * (float) sh;
        }
        output[0] = (float) w;
        output[1] = (float) h;
        output[2] = (float) visW;
        output[3] = (float) visH;
        output[4] = viewArea > 0 ? (visibleArea * 100f / viewArea) : 0f;
        output[5] = screenArea > 0 ? (visibleArea * 100f / screenArea) : 0f;
        output[6] = hasWin ? 1f : 0f;
    }

    // Modal/Overlay 以 Dialog 窗口有焦点为准；根布局以自身或其根视图是否有窗口焦点为准。
    public final boolean hasFocusedWindow() {
        for (int i = 0; i < modalDialogs.size(); i++) {
            ModalEntry entry = modalDialogs.valueAt(i);
            if (entry == null) {
                continue;
            }
            if (isFocusedDialogWindow(entry.dialog)) {
                return true;
            }
        }
        for (int i = 0; i < overlayDialogs.size(); i++) {
            OverlayEntry entry = overlayDialogs.valueAt(i);
            if (entry == null) {
                continue;
            }
            if (isFocusedDialogWindow(entry.dialog)) {
                return true;
            }
        }
        // The root container counts when it, or the top view of its window, has window focus; with
        // no root container the result is false.
        if (rootContainer != null) {
            if (rootContainer.hasWindowFocus()) {
                return true;
            }
            View rootView = rootContainer.getRootView();
            return rootView != null && rootView != rootContainer && rootView.hasWindowFocus();
        }
        return false;
    }

    /**
     * True when the dialog is showing and its decor view, or that view's root, holds window focus;
     * a missing dialog, window or decor view gives false.
     */
    private static boolean isFocusedDialogWindow(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return false;
        }
        View decor = window.getDecorView();
        if (decor == null) {
            return false;
        }
        if (decor.hasWindowFocus()) {
            return true;
        }
        View root = decor.getRootView();
        return root != null && root != decor && root.hasWindowFocus();
    }

    /**
     * Moves the content view into a new dialog registered under windowHandle and shows it. With
     * centerX below 0 the dialog fills the screen; otherwise it is placed at a point in tenths of
     * a dp, kept within the anchor's width. Both views must be registered, the back key cancels
     * only when a callback id is given, and the callback fires on any dismissal not started by
     * cleanup.
     */
    public final void showModal(
            final int anchorHandle,
            final int windowHandle,
            final int callbackId,
            final int centerX,
            final int centerY
    ) {
        final View contentView = views.get(windowHandle);
        final View anchorView = views.get(anchorHandle);
        if (contentView == null || anchorView == null) {
            return;
        }
        // A view that still has a parent cannot be added to the dialog, so it is detached from its
        // current parent first.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        ViewGroup.LayoutParams srcLp = contentView.getLayoutParams();
        // Only positive layout sizes carry over; MATCH_PARENT (-1), WRAP_CONTENT (-2) or missing
        // params all become WRAP_CONTENT.
        int modalWidth = (srcLp != null && srcLp.width > 0) ? srcLp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int modalHeight = (srcLp != null && srcLp.height > 0) ? srcLp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        Dialog dialog = new Dialog(context, R.style.tapad_dirichlet_full_screen_dialog);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(modalWidth, modalHeight));
        dialog.setCanceledOnTouchOutside(false);
        // Touches outside never close a modal, and the back key cancels it only when there is a
        // callback to report the dismissal to.
        dialog.setCancelable(callbackId >= 0);

        final ModalEntry entry = new ModalEntry(dialog, windowHandle, callbackId);
        modalDialogs.put(windowHandle, entry);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface ignored) {
                if (!entry.dismissed && entry.callbackId >= 0) {
                    DirichletRuntime.getInstance()
                            .triggerCallback(entry.callbackId, "{}");
                }
                // The entry is removed on every dismissal, including those started by cleanup.
                modalDialogs.remove(entry.handle);
            }
        });

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Same fullscreen, cutout and system bar setup as applyWindowStyle, without the dim,
        // background or touch options.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        applyEdgeToEdge(window);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= 30
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 30) {
            SystemBarHelper.applyForApi30(window, true);
        } else {
            SystemBarHelper.applyLegacy(window, true);
        }
        applyEdgeToEdge(window);

        // Negative centerX means fill the screen: the dialog is shown at once, and edge-to-edge
        // and the full size are applied again after show so they hold on the attached window.
        if (centerX < 0) {
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            try {
                dialog.show();
                applyEdgeToEdge(window);
                window.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                );
            } catch (Exception e) {
                // If show throws, the entry is dropped so the modal is no longer tracked.
                e.getMessage();
                modalDialogs.remove(windowHandle);
            }
            return;
        }

        // A positioned modal lets touches outside its bounds reach the windows behind.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        final int finalModalWidth = modalWidth;
        final int finalModalHeight = modalHeight;
        // Positioning is posted to the anchor so its screen location and the content measurement
        // reflect completed layout.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                int contentWidthSpec;
                if (finalModalWidth > 0) {
                    contentWidthSpec = View.MeasureSpec.makeMeasureSpec(finalModalWidth, View.MeasureSpec.EXACTLY);
                } else {
                    contentWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                }
                int contentHeightSpec;
                if (finalModalHeight > 0) {
                    contentHeightSpec = View.MeasureSpec.makeMeasureSpec(finalModalHeight, View.MeasureSpec.EXACTLY);
                } else {
                    contentHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                }
                contentView.measure(contentWidthSpec, contentHeightSpec);

                int measuredWidth = contentView.getMeasuredWidth();
                int measuredHeight = contentView.getMeasuredHeight();
                int x;
                int y;

                int anchorWidth = anchorView.getWidth();
                int[] anchorLocation = new int[2];
                anchorView.getLocationOnScreen(anchorLocation);
                float density = anchorView.getResources().getDisplayMetrics().density;

                // Coordinates are tenths of a dp relative to the anchor: centerX 1800 at density
                // 2.75 is 495 px, and a content 400 px wide starts at 295, clamped into [0,
                // anchorWidth - 400]. The bottom edge sits on the point, so y is the anchor's top
                // plus relativeY minus the content height.
                int relativeX = (int) ((centerX / 10.0f) * density);
                int relativeY = (int) ((centerY / 10.0f) * density);

                int contentLeft = relativeX - measuredWidth / 2;
                int clampedLeft = Math.max(0, Math.min(contentLeft, anchorWidth - measuredWidth));

                x = anchorLocation[0] + clampedLeft;
                y = anchorLocation[1] + relativeY - measuredHeight;

                window.setGravity(Gravity.LEFT | Gravity.TOP);
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.x = x;
                attrs.y = y;
                attrs.width = measuredWidth;
                attrs.height = measuredHeight;
                window.setAttributes(attrs);
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.getMessage();
                    modalDialogs.remove(windowHandle);
                }
            }
        });
    }

    /** Registers the overlay under its handle with its window options, then shows it. */
    public final void showOverlay(int handle, int anchorHandle, int contentHandle, String optionsJson, int callbackId) {
        // Options that fail to parse keep their defaults, so an empty or invalid string gives a
        // fullscreen, modal overlay.
        overlayDialogs.put(handle, new OverlayEntry(handle, WindowOptions.parse(optionsJson), callbackId));
        showOverlay(handle, anchorHandle, contentHandle);
    }

    /**
     * Builds and shows the dialog for an overlay entry that is already registered, moving the
     * content view into it; without an entry or a registered content view nothing happens.
     * "positioned" overlays are placed and shown later by positionOverlay, and the rest are styled
     * and sized by positionWindow and shown at once.
     */
    public final void showOverlay(
            int handle,
            int anchorHandle,
            int contentHandle
    ) {
        OverlayEntry entry = overlayDialogs.get(handle);
        if (entry == null) {
            return;
        }
        final View root = views.get(contentHandle);
        if (root == null) {
            return;
        }
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        ViewGroup.LayoutParams srcLp = root.getLayoutParams();
        int contentWidth = (srcLp != null && srcLp.width > 0) ? srcLp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int contentHeight = (srcLp != null && srcLp.height > 0) ? srcLp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        Dialog dialog = new Dialog(context, R.style.tapad_dirichlet_full_screen_dialog);
        // Each show gets a new dialog, and the dismiss flag and reason are reset so state from an
        // earlier show of the same entry does not carry over.
        entry.dialog = dialog;
        entry.dismissedByCode = false;
        entry.dismissReason = 1;
        dialog.setContentView(root, new ViewGroup.LayoutParams(contentWidth, contentHeight));
        dialog.setCanceledOnTouchOutside(entry.options.outsideCancelable);
        dialog.setCancelable(entry.options.backCancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface ignored) {
                // The reason comes from the option alone: 2 whenever outside-cancel is enabled,
                // otherwise 1, and a dismissal without a cancel keeps 1.
                entry.dismissReason = entry.options.outsideCancelable ? 2 : 1;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface ignored) {
                // Only dismissals not started by code are reported, with the overlay handle and
                // reason. The map entry is removed only if a newer overlay has not replaced it
                // under the same handle.
                if (!entry.dismissedByCode && entry.callbackId >= 0) {
                    DirichletRuntime.getInstance().triggerOverlayDismiss(
                            entry.callbackId,
                            entry.handle,
                            entry.dismissReason
                    );
                }
                if (overlayDialogs.get(entry.handle) == entry) {
                    overlayDialogs.remove(entry.handle);
                }
            }
        });

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if ("positioned".equals(entry.options.presentation)) {
            positionOverlay(entry, anchorHandle, root, contentWidth, contentHeight, window);
            return;
        }

        positionWindow(window, entry.options, anchorHandle, contentWidth, contentHeight);
        try {
            dialog.show();
            applyEdgeToEdge(window);
            // For fullscreen the size is set again after show so the attached window fills the
            // screen.
            if ("fullscreen".equals(entry.options.presentation)) {
                window.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                );
            }
        } catch (Throwable error) {
            // A failed show unregisters the overlay without reporting.
            overlayDialogs.remove(handle);
        }
    }

    // 通用样式属性设置。
    public final void applyStyle(int handle, String property, String value) {
        View view = views.get(handle);
        ViewStyle style = viewStyles.get(handle);
        Integer viewType = viewTypes.get(handle);

        if (view == null) {
            return;
        }

        // A registered view without a style gets a new one here.
        if (style == null) {
            style = new ViewStyle();
            viewStyles.put(handle, style);
        }

        if (property.startsWith("animate:")) {
            // "animate:<property>" takes from,to,duration[,easing]; for example
            // animate:translationY with "0,40,300" at density 3 animates from 0 to 120 px over 300
            // ms with deceleration. Fewer than three parts do nothing, and bad numbers are
            // ignored.
            String actualProp = property.substring(8);
            try {
                String[] parts = value.split(",");
                if (parts.length >= 3) {
                    float from = Float.parseFloat(parts[0].trim());
                    float to = Float.parseFloat(parts[1].trim());
                    long duration = Long.parseLong(parts[2].trim());
                    String easing = parts.length > 3 ? parts[3].trim() : "ease_out";

                    if ("translationX".equals(actualProp) || "translationY".equals(actualProp)) {
                        from *= this.density;
                        to *= this.density;
                    }

                    // Animators are keyed by view identity and property, so a new animation of the
                    // same property cancels the running one while other properties keep animating.
                    String animKey = System.identityHashCode(view) + ":" + actualProp;
                    ObjectAnimator existing = (ObjectAnimator) animators.get(animKey);
                    if (existing != null) {
                        existing.cancel();
                    }

                    // ObjectAnimator looks the property up by name, so it must match a float
                    // setter on the view, such as alpha or scaleX.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, actualProp, from, to);
                    animator.setDuration(duration);
                    switch (easing) {
                        case "linear":
                            animator.setInterpolator(new LinearInterpolator());
                            break;
                        case "ease_in":
                            animator.setInterpolator(new AccelerateInterpolator());
                            break;
                        case "ease_out":
                            animator.setInterpolator(new DecelerateInterpolator());
                            break;
                        case "ease_in_out":
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            break;
                        default:
                            animator.setInterpolator(new DecelerateInterpolator());
                            break;
                    }
                    animators.put(animKey, animator);
                    animator.start();
                }
            } catch (NumberFormatException e) {
                // ignore
            }
            return;
        }

        switch (property) {
            case "backgroundColor": {
                // An empty or unparsable color gives transparent.
                int color = Color.TRANSPARENT;
                if (value == null || value.isEmpty()) {
                    color = Color.TRANSPARENT;
                } else {
                    try {
                        color = Color.parseColor(value);
                    } catch (Exception ignored) {
                    }
                }
                style.backgroundColor = color;
                applyBackground(view, style);
                break;
            }
            case "gradient": {
                // The value is "start,end[,direction]". tb or vertical select top-to-bottom, lr or
                // horizontal select left-to-right, bl_tr selects the diagonal, and other words
                // fall back to top-to-bottom. Without a direction the previous orientation stays,
                // and once gradient colors are set they take precedence over backgroundColor in
                // applyBackground.
                String[] parts = value.split(",");
                if (parts.length >= 2) {
                    int startColor = Color.TRANSPARENT;
                    String startColorStr = parts[0].trim();
                    if (startColorStr != null && !startColorStr.isEmpty()) {
                        try {
                            startColor = Color.parseColor(startColorStr);
                        } catch (Exception ignored) {
                        }
                    }

                    int endColor = Color.TRANSPARENT;
                    String endColorStr = parts[1].trim();
                    if (endColorStr != null && !endColorStr.isEmpty()) {
                        try {
                            endColor = Color.parseColor(endColorStr);
                        } catch (Exception ignored) {
                        }
                    }

                    style.gradientColors = new int[]{startColor, endColor};
                    if (parts.length >= 3) {
                        String dir = parts[2].trim();
                        int orientationCode = 0;
                        if ("tb".equals(dir) || "vertical".equals(dir)) {
                            orientationCode = 0;
                        } else if ("bl_tr".equals(dir)) {
                            orientationCode = 2;
                        } else if ("lr".equals(dir) || "horizontal".equals(dir)) {
                            orientationCode = 1;
                        }
                        style.gradientOrientation = orientationCode;
                    }
                }
                applyBackground(view, style);
                break;
            }
            case "blurRadius":
                // The blur radius is only stored: it applies to the next image that loadImage
                // loads, where it takes precedence over the corner radius.
                style.blurRadius = Float.parseFloat(value);
                break;
            case "borderRadius":
                // Radius and border values are in dp and converted in applyBackground; a
                // non-numeric value here, as for the other plain numeric keys, throws
                // NumberFormatException to the caller.
                style.cornerRadius = Float.parseFloat(value);
                applyBackground(view, style);
                break;
            case "borderRadiusTopLeft":
                style.cornerRadiusTopLeft = Float.parseFloat(value);
                applyBackground(view, style);
                break;
            case "borderRadiusTopRight":
                style.cornerRadiusTopRight = Float.parseFloat(value);
                applyBackground(view, style);
                break;
            case "borderRadiusBottomRight":
                style.cornerRadiusBottomRight = Float.parseFloat(value);
                applyBackground(view, style);
                break;
            case "borderRadiusBottomLeft":
                style.cornerRadiusBottomLeft = Float.parseFloat(value);
                applyBackground(view, style);
                break;
            case "borderWidth":
                style.borderWidth = Float.parseFloat(value);
                applyBackground(view, style);
                break;
            case "borderColor": {
                int color = Color.TRANSPARENT;
                if (value == null || value.isEmpty()) {
                    color = Color.TRANSPARENT;
                } else {
                    try {
                        color = Color.parseColor(value);
                    } catch (Exception ignored) {
                    }
                }
                style.borderColor = color;
                applyBackground(view, style);
                break;
            }
            case "clipChildren": {
                // "true" or "1" turns clipping on; the same flag drives both clipChildren and
                // clipToPadding.
                boolean clip = "true".equals(value) || "1".equals(value);
                style.clipChildren = clip;
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setClipChildren(clip);
                    ((ViewGroup) view).setClipToPadding(style.clipChildren);
                }
                break;
            }
            case "clipToOutline":
                if (Build.VERSION.SDK_INT >= 21) {
                    boolean clip = "true".equals(value) || "1".equals(value);
                    view.setClipToOutline(clip);
                }
                break;
            case "width":
            case "height":
                try {
                    // Sizes are in dp, so "50" at density 3 sets 150 px. A view without layout
                    // params gets FrameLayout params, in which the other dimension starts as
                    // WRAP_CONTENT.
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                    }
                    int sizePx = dpToPx(Float.parseFloat(value.trim()));
                    if ("width".equals(property)) {
                        lp.width = sizePx;
                    } else {
                        lp.height = sizePx;
                    }
                    view.setLayoutParams(lp);
                    view.requestLayout();
                    view.invalidate();
                    if (view instanceof TextView) {
                        // Text views set their text again after layout so it lays out at the new
                        // size.
                        relayoutText((TextView) view);
                    }
                } catch (NumberFormatException ignored) {
                }
                break;
            case "relayout":
                try {
                    // The value is "left,top,width,height" in dp, and all four parts are required;
                    // layout params that are not FrameLayout params are replaced, discarding their
                    // earlier values.
                    String[] parts = value.split(",");
                    if (parts.length == 4) {
                        FrameLayout.LayoutParams flp;
                        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            flp = (FrameLayout.LayoutParams) view.getLayoutParams();
                        } else {
                            flp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );
                        }
                        flp.leftMargin = dpToPx(Float.parseFloat(parts[0].trim()));
                        flp.topMargin = dpToPx(Float.parseFloat(parts[1].trim()));
                        flp.width = dpToPx(Float.parseFloat(parts[2].trim()));
                        flp.height = dpToPx(Float.parseFloat(parts[3].trim()));
                        view.setLayoutParams(flp);
                        view.requestLayout();
                        view.invalidate();
                        if (view instanceof TextView) {
                            relayoutText((TextView) view);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
                break;
            case "resize":
                try {
                    // The value is "width,height" in dp; it is ignored when the view has no layout
                    // params yet.
                    String[] parts = value.split(",");
                    if (parts.length == 2) {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (lp != null) {
                            lp.width = dpToPx(Float.parseFloat(parts[0].trim()));
                            lp.height = dpToPx(Float.parseFloat(parts[1].trim()));
                            view.setLayoutParams(lp);
                            view.requestLayout();
                            view.invalidate();
                            if (view instanceof TextView) {
                                relayoutText((TextView) view);
                            }
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
                break;
            case "padding":
                try {
                    String[] parts = value.split(",");
                    if (parts.length == 4) {
                        int leftPadding = dpToPx(Float.parseFloat(parts[0].trim()));
                        int topPadding = dpToPx(Float.parseFloat(parts[1].trim()));
                        int rightPadding = dpToPx(Float.parseFloat(parts[2].trim()));
                        int bottomPadding = dpToPx(Float.parseFloat(parts[3].trim()));
                        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    }
                } catch (NumberFormatException ignored) {
                }
                break;
            case "pivotX":
                // Pivots are given in dp and converted to px.
                view.setPivotX(dpToPx(Float.parseFloat(value)));
                break;
            case "pivotY":
                view.setPivotY(dpToPx(Float.parseFloat(value)));
                break;
            case "scale": {
                float scale = Float.parseFloat(value);
                view.setScaleX(scale);
                view.setScaleY(scale);
                break;
            }
            case "scaleX":
                view.setScaleX(Float.parseFloat(value));
                break;
            case "scaleY":
                view.setScaleY(Float.parseFloat(value));
                break;
            case "alpha":
                view.setAlpha(Float.parseFloat(value));
                break;
            case "scaleType":
                // The value is also stored on the style so loadImage can choose its Glide options
                // from it.
                style.scaleType = value;
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    ImageView.ScaleType imageScaleType;
                    switch (value) {
                        case "centerCrop":
                            imageScaleType = ImageView.ScaleType.CENTER_CROP;
                            break;
                        case "centerInside":
                            imageScaleType = ImageView.ScaleType.CENTER_INSIDE;
                            break;
                        case "fillWidthTopCrop":
                            imageScaleType = ImageView.ScaleType.MATRIX;
                            break;
                        case "fitXY":
                            imageScaleType = ImageView.ScaleType.FIT_XY;
                            break;
                        default:
                            imageScaleType = ImageView.ScaleType.FIT_CENTER;
                            break;
                    }
                    imageView.setScaleType(imageScaleType);
                }
                break;
            case "transition":
                if (view instanceof ViewGroup) {
                    try {
                        // Only positive durations animate. The transition records the group's
                        // current bounds, so it must come before the layout change it should
                        // animate, which then runs over the given number of ms.
                        int duration = Integer.parseInt(value.trim());
                        if (duration > 0) {
                            ChangeBounds transition = new ChangeBounds();
                            transition.setDuration(duration);
                            transition.setInterpolator(new AccelerateDecelerateInterpolator());
                            TransitionManager.beginDelayedTransition((ViewGroup) view, transition);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            case "animation":
                // Sending the animation that is already set does nothing, so repeated sends do not
                // restart it.
                Object currentAnim = view.getTag(R.id.tapad_dirichlet_named_animation_tag);
                if (value != null && value.equals(currentAnim)) {
                    break;
                }

                // ylh_hand_tap runs three 900 ms loops together, scaling from 1 to 0.92 and back
                // while moving down 2 dp and back. The set is stored in the animator tag so
                // resetAnimations can cancel it.
                if ("ylh_hand_tap".equals(value)) {
                    resetAnimations(view);
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setTranslationY(0f);

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.92f, 1.0f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.92f, 1.0f);
                    ObjectAnimator translateY = ObjectAnimator.ofFloat(view,
                            View.TRANSLATION_Y,
                            0.0f,
                            dpToPx(2.0f),
                            0.0f);

                    ObjectAnimator[] animators = new ObjectAnimator[]{scaleX, scaleY, translateY};
                    for (int animatorIndex = 0; animatorIndex < animators.length; animatorIndex++) {
                        ObjectAnimator animator = animators[animatorIndex];
                        animator.setDuration(900);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    }

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY, translateY);
                    view.setTag(R.id.tapad_dirichlet_breathing_animator_tag, set);
                    set.start();
                } else if ("breathing_glow".equals(value)) {
                    // Alpha goes from 0.1 to 0.4 and back, 1500 ms each way, without end.
                    resetAnimations(view);
                    view.setVisibility(View.VISIBLE);

                    view.setAlpha(0.1f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);

                    ObjectAnimator glow = ObjectAnimator.ofFloat(view, View.ALPHA, 0.1f, 0.4f);
                    glow.setDuration(1500);
                    glow.setRepeatCount(ValueAnimator.INFINITE);
                    glow.setRepeatMode(ValueAnimator.REVERSE);
                    glow.setInterpolator(new AccelerateDecelerateInterpolator());

                    view.setTag(R.id.tapad_dirichlet_breathing_animator_tag, glow);
                    glow.start();
                } else if ("breathing".equals(value)) {
                    breathe(view);
                } else if ("cover_fade_out".equals(value)) {
                    // The name tag is set before the fade starts, because the fade's end action
                    // hides the view only while this name is still set.
                    view.setTag(R.id.tapad_dirichlet_named_animation_tag, value);
                    fadeOutCover(view);
                    break;
                } else {
                    // Any other name, including an empty one, stops the current animations and
                    // clears the name tag through resetAnimations.
                    resetAnimations(view);
                    break;
                }
                // The name is recorded only after its animation has started, so the duplicate
                // check above matches it the next time.
                view.setTag(R.id.tapad_dirichlet_named_animation_tag, value);
                break;
            case "debugDump": {
                // Builds a text dump of this view's subtree, headed by the optional label.
                StringBuilder sb = new StringBuilder();
                sb.append("View debug dump");
                if (value != null && !value.isEmpty()) {
                    sb.append(" [").append(value).append("]");
                }
                sb.append('\n');
                dumpTree(sb, handle, 0);
                break;
            }
            case "debugKey":
                view.setTag(R.id.tapad_dirichlet_debug_key_tag, value);
                break;
            default:
                // Lottie keys apply only to animated image views: "true" or "1" turn looping and
                // autoplay on, and a non-numeric speed or progress is ignored.
                if (view instanceof AnimatedImageView) {
                    AnimatedImageView anim = (AnimatedImageView) view;
                    switch (property) {
                        case "lottieUrl":
                            anim.setUrl(value);
                            return;
                        case "lottieLoop":
                            anim.setLooping("true".equals(value) || "1".equals(value));
                            return;
                        case "lottieAutoplay":
                            anim.setAutoplay("true".equals(value) || "1".equals(value));
                            return;
                        case "lottieSpeed":
                            try {
                                anim.setSpeed(Float.parseFloat(value));
                            } catch (NumberFormatException ignored) {
                            }
                            return;
                        case "lottieProgress":
                            try {
                                anim.setProgress(Float.parseFloat(value));
                            } catch (NumberFormatException ignored) {
                            }
                            return;
                    }
                }
                // Any other key goes to the type-specific handler, using the type code stored when
                // the view was created.
                if (viewType != null) {
                    applyProperty(view, viewType, property, value);
                }
                break;
        }
    }

    // 透明度在 1 与 0 之间循环渐变，视图离开窗口后停止。
    public static void breathe(View view) {
        // One cycle lasts 3300 ms: a 150 ms wait, a 1500 ms fade out, a 150 ms wait, then a 1500
        // ms fade in. The loop marks itself under the animator tag and each step runs only while
        // that mark remains; view.animate().cancel() in resetAnimations stops the fade.
        resetAnimations(view);
        view.setAlpha(1.0f);
        // The one-element array lets the lambdas below refer to the runnable before it has been
        // assigned.
        final Runnable[] loop = new Runnable[1];
        view.setTag(R.id.tapad_dirichlet_breathing_animator_tag, loop);
        loop[0] = () -> view.postDelayed(() -> {
            if (!view.isAttachedToWindow() || view.getTag(R.id.tapad_dirichlet_breathing_animator_tag) != loop) {
                return;
            }
            view.animate().alpha(0.0f).setDuration(1500L).withEndAction(() -> view.postDelayed(() -> {
                if (!view.isAttachedToWindow() || view.getTag(R.id.tapad_dirichlet_breathing_animator_tag) != loop) {
                    return;
                }
                // The end action of the fade-in runs loop[0] again, which starts the next cycle.
                view.animate().alpha(1.0f).setDuration(1500L).withEndAction(loop[0]).start();
            }, 150L)).start();
        }, 150L);
        loop[0].run();
    }

    /**
     * Posts a new setText of the current text together with a layout request, so after a size
     * change the text is laid out again once the new layout params have taken effect.
     */
    public static void relayoutText(TextView view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setText(view.getText());
                view.requestLayout();
                view.invalidate();
            }
        });
    }

    /**
     * Fades a view from visible to transparent over 180 ms, then hides it. A running animator in
     * the tag is cancelled first, and a view already at alpha 0 is set to 1 so the fade is
     * visible.
     */
    public static void fadeOutCover(View view) {
        Object animator = view.getTag(R.id.tapad_dirichlet_breathing_animator_tag);
        if (animator instanceof Animator) {
            ((Animator) animator).cancel();
        }
        view.setTag(R.id.tapad_dirichlet_breathing_animator_tag, null);
        view.animate().cancel();
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        if (view.getAlpha() <= 0.0f) {
            view.setAlpha(1.0f);
        }
        view.animate().alpha(0.0f).setDuration(180L).setInterpolator(new DecelerateInterpolator()).withEndAction(() -> {
            // The view is hidden only if the cover name is still set; if another animation
            // replaced it during the fade, the view stays visible.
            if ("cover_fade_out".equals(view.getTag(R.id.tapad_dirichlet_named_animation_tag))) {
                view.setAlpha(0.0f);
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * Stops the animations tied to a view and restores alpha, scale and vertical translation to
     * their defaults; a null view does nothing. An Animator in the tag is cancelled, while the
     * breathing loop stores a Runnable array there and stops when its next step finds the cleared
     * tag.
     */
    public static void resetAnimations(View view) {
        if (view == null) {
            return;
        }
        Object animator = view.getTag(R.id.tapad_dirichlet_breathing_animator_tag);
        if (animator instanceof Animator) {
            ((Animator) animator).cancel();
        }
        view.setTag(R.id.tapad_dirichlet_breathing_animator_tag, null);
        view.setTag(R.id.tapad_dirichlet_named_animation_tag, null);
        view.animate().cancel();
        view.clearAnimation();
        view.setAlpha(1.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationY(0.0f);
    }

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel: 2.5 dp at density
     * 3 is 7.5 + 0.5, which gives 8 px.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Rounds to the nearest dp: 100 px at density 3 gives 33.
     */
    public final int pxToDp(int px) {
        return Math.round(px / density);
    }

    /**
     * Rebuilds the background from the whole style on every call, so any style change redraws
     * fill, corners and border together. Gradient colors take precedence over the solid color. If
     * any corner radius is set (not -1), the per-corner radii take precedence over the uniform
     * radius, and unset corners become 0.
     */
    public final void applyBackground(View view, ViewStyle style) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();

        if (style.gradientColors == null || style.gradientColors.length < 2) {
            drawable.setColor(style.backgroundColor);
        } else {
            drawable.setColors(style.gradientColors);
            android.graphics.drawable.GradientDrawable.Orientation orientation = android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM;
            if (style.gradientOrientation == 1) {
                orientation = android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT;
            } else if (style.gradientOrientation == 2) {
                orientation = android.graphics.drawable.GradientDrawable.Orientation.BL_TR;
            }
            drawable.setOrientation(orientation);
        }

        boolean perCorner = style.cornerRadiusTopLeft >= 0
                || style.cornerRadiusTopRight >= 0
                || style.cornerRadiusBottomRight >= 0
                || style.cornerRadiusBottomLeft >= 0;

        float outlineRadiusPx = 0f;
        boolean mixedCorners = false;
        if (perCorner) {
            float tlPx = style.cornerRadiusTopLeft >= 0 ? dpToPx(style.cornerRadiusTopLeft) : 0f;
            float trPx = style.cornerRadiusTopRight >= 0 ? dpToPx(style.cornerRadiusTopRight) : 0f;
            float brPx = style.cornerRadiusBottomRight >= 0 ? dpToPx(style.cornerRadiusBottomRight) : 0f;
            float blPx = style.cornerRadiusBottomLeft >= 0 ? dpToPx(style.cornerRadiusBottomLeft) : 0f;
            drawable.setCornerRadii(new float[]{tlPx, tlPx, trPx, trPx, brPx, brPx, blPx, blPx});
            // For example, only top-left at 8 dp with density 2 gives 16,0,0,0 px, which counts as
            // mixed and leaves no outline radius; all four at 8 dp give 16 px each, a uniform
            // outline.
            mixedCorners = tlPx != trPx || trPx != brPx || brPx != blPx;
            outlineRadiusPx = mixedCorners ? 0f : tlPx;
        } else {
            if (style.cornerRadius > 0) {
                outlineRadiusPx = dpToPx(style.cornerRadius);
                drawable.setCornerRadius(outlineRadiusPx);
            }
        }

        // A uniform radius clips the view to a rounded outline, and mixed corners turn clipping
        // off and use the background as the outline. With no radius and no mixed corners the
        // view's outline settings are left as they were.
        if (outlineRadiusPx > 0 && Build.VERSION.SDK_INT >= 21) {
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineClip(outlineRadiusPx));
        } else if (mixedCorners) {
            view.setClipToOutline(false);
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }

        // The border is drawn only with a positive width and a color that is not transparent; its
        // width is converted from dp.
        if (style.borderWidth > 0 && style.borderColor != Color.TRANSPARENT) {
            drawable.setStroke(dpToPx(style.borderWidth), style.borderColor);
        }

        view.setBackground(drawable);
    }

    public final void loadImage(int handle, String src) {
        View view = views.get(handle);
        ViewStyle style = viewStyles.get(handle);

        if (!(view instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) view;

        if (src == null || src.isEmpty()) {
            // Stop loading and clear image
            try {
                Glide.with(context).clear(imageView);
            } catch (Exception ignored) {
            }
            imageView.setImageDrawable(null);
            imageView.invalidate();
            return;
        }

        Context c = context;

        String viewId = (String) view.getTag(R.id.tapad_dirichlet_view_id_tag);
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .error(new ColorDrawable(Color.TRANSPARENT));

            // fillWidthTopCrop skips Glide's transformation so the bitmap reaches the
            // MATRIX-scaled view untransformed; every other scale type uses fit-center.
            if (style != null && "fillWidthTopCrop".equals(style.scaleType)) {
                options = options.dontTransform();
            } else {
                options = options.fitCenter();
            }

            // Blur takes precedence when both are set; rounded corners use the corner radius
            // converted to px.
            if (style != null && style.blurRadius > 0) {
                options = options.transform(new BlurTransformation((int) style.blurRadius, 4, c));
            } else if (style != null && style.cornerRadius > 0) {
                options = options.transform(new RoundedCorners(dpToPx(style.cornerRadius)));
            }

            if (src.startsWith("asset://")) {
                String assetPath = src.substring(8);
                byte[] data = DirichletRuntime.getInstance().readBundleAsset("core", assetPath);
                if (data == null) {
                    return;
                }
                Glide.with(c)
                        .load(data)
                        .apply(options)
                        .into(imageView);
            } else {
                Glide.with(c)
                        .load(src)
                        .apply(options)
                        .into(imageView);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the touch binding for a handle, running its cancel action first when runCancel is
     * set. The binding leaves the map before the action runs, so the action cannot find it again.
     * Its touch view loses its listeners and leaves its parent, and the bound view's clickable
     * state is restored when one was recorded.
     */
    public final void removeBinding(int handle, boolean runCancel) {
        TouchBinding binding = touchBindings.get(handle);
        if (binding == null) {
            return;
        }
        touchBindings.remove(handle);
        if (runCancel) {
            Runnable cancelAction = binding.cancelAction;
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
        View touchView = binding.touchView;
        if (touchView != null) {
            touchView.setOnClickListener(null);
            binding.touchView.setOnTouchListener(null);
            if (binding.touchView.getParent() instanceof ViewGroup) {
                ((ViewGroup) binding.touchView.getParent()).removeView(binding.touchView);
            }
        }
        View view = views.get(handle);
        if (view != null && binding.restoreClickable) {
            view.setClickable(binding.previousClickable);
        }
    }

    /**
     * Measures text at a size in sp with an optional maximum width in dp, where 0 or less means
     * unlimited. The result is [widest line, bottom of last line] in dp, and empty or null text
     * gives [0, 0].
     */
    public final float[] measureText(String text, float textSizeSp, float maxWidthDp, boolean bold) {
        if (text != null && !text.isEmpty()) {
            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics());
            textPaint.density = context.getResources().getDisplayMetrics().density;
            textPaint.setTextSize(textSizePx);
            textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float maxLineWidth = 0.0f;
            int maxWidthPx;
            if (maxWidthDp > 0.0f) {
                maxWidthPx = dpToPx(maxWidthDp);
            } else {
                maxWidthPx = Integer.MAX_VALUE;
            }
            // Single-line text that fits uses BoringLayout; anything else uses StaticLayout,
            // wrapping at the smaller of the desired width and the maximum. For example, a desired
            // width of 300 px with a maximum of 80 dp at density 3 wraps at 240 px.
            BoringLayout.Metrics boring = BoringLayout.isBoring(text, textPaint);
            Layout layout;
            if (boring != null && boring.width <= maxWidthPx) {
                layout = BoringLayout.make(text, textPaint, boring.width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                        boring, true);
            } else {
                int layoutWidth = Math.min((int) Math.ceil(Layout.getDesiredWidth(text, textPaint)), maxWidthPx);
                // The StaticLayout builder exists from API 23, and from API 28 fallback font line
                // spacing is also used.
                if (Build.VERSION.SDK_INT >= 28) {
                    layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.0f, 1.0f)
                            .setIncludePad(true).setUseLineSpacingFromFallbacks(true).build();
                } else if (Build.VERSION.SDK_INT < 23) {
                    layout = new StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,
                            0.0f, true);
                } else {
                    layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.0f, 1.0f)
                            .setIncludePad(true).build();
                }
            }
            for (int i = 0; i < layout.getLineCount(); i++) {
                maxLineWidth = Math.max(maxLineWidth, layout.getLineWidth(i));
            }
            // The height is the bottom of the last line, which includes the padding added by
            // setIncludePad.
            int lineBottom = layout.getLineBottom(layout.getLineCount() - 1);
            return new float[]{maxLineWidth / density, lineBottom / density};
        }
        return new float[]{0.0f, 0.0f};
    }

    /**
     * Sets text on a registered text view; one carrying the drawable-left tag is updated through
     * textProps instead. Other views are ignored.
     */
    public final void setTextOrLabel(int handle, String text) {
        View view = views.get(handle);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Object draw = textView.getTag(R.id.tapad_dirichlet_drawable_left_tag);
            if (draw != null) {
                this.textProps.setDrawableText(textView, text);
            } else {
                textView.setText(text);
            }
        }
    }

    /**
     * Forwards touch events on a view to the listener as codes 0 down, 1 move, 2 up and 3 cancel;
     * other actions, such as secondary pointers going down or up, are not forwarded. With consume
     * 1 the listener takes the whole gesture, and an up with no move beyond the touch slop
     * triggers performClick. Otherwise events also reach the view's own handling, and a null
     * listener clears it.
     */
    public final void setTouchListener(
            final int handle,
            final RuntimeViewHost.TouchListener listener,
            int consume
    ) {
        View view = views.get(handle);
        if (view == null) {
            return;
        }
        if (listener == null) {
            view.setOnTouchListener(null);
            return;
        }

        // With a slop of 24 px, for example, a 30 px drag marks the gesture as moved, and its up
        // does not click.
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        final boolean consumeTouch = consume == 1;
        final float[] downPosition = new float[]{0f, 0f};
        final boolean[] moved = new boolean[]{false};

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int dispatchAction;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downPosition[0] = event.getX();
                        downPosition[1] = event.getY();
                        moved[0] = false;
                        dispatchAction = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        dispatchAction = 2;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float deltaX = Math.abs(event.getX() - downPosition[0]);
                        float deltaY = Math.abs(event.getY() - downPosition[1]);
                        if (deltaX > touchSlop || deltaY > touchSlop) {
                            moved[0] = true;
                        }
                        dispatchAction = 1;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        dispatchAction = 3;
                        break;
                    default:
                        dispatchAction = -1;
                        break;
                }

                if (listener != null && dispatchAction >= 0) {
                    int actionIndex = event.getActionIndex();
                    // The pointer id comes from the action index, while the coordinates passed are
                    // those of the first pointer.
                    int pointerId = actionIndex >= 0 && actionIndex < event.getPointerCount()
                            ? event.getPointerId(actionIndex)
                            : -1;
                    listener.onTouchEvent(
                            dispatchAction,
                            event.getX(),
                            event.getY(),
                            event.getRawX(),
                            event.getRawY(),
                            pointerId,
                            actionIndex,
                            event.getPointerCount(),
                            event.getEventTime()
                    );
                }
                // Returning false lets the view's own touch handling run, including its click
                // listener.
                if (!consumeTouch) {
                    return false;
                }
                if (dispatchAction == 2) {
                    boolean wasMoved = moved[0];
                    moved[0] = false;
                    if (!wasMoved) {
                        view.performClick();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sets a click action and makes the view clickable and focusable; a null action removes the
     * listener and makes the view neither.
     */
    public final void setClickAction(final int handle, final Runnable action) {
        View view = views.get(handle);
        if (view == null) {
            return;
        }
        if (action == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
            view.setFocusable(false);
            return;
        }
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Tracks one modal dialog: its content handle, its callback id (negative means none), and
     * whether cleanup closed it, which suppresses the dismiss callback.
     */
    public static final class ModalEntry {

        public final int callbackId;

        public final Dialog dialog;

        public final int handle;

        public boolean dismissed;

        public ModalEntry(Dialog dialog, int handle, int callbackId) {
            this.dialog = dialog;
            this.handle = handle;
            this.callbackId = callbackId;
        }
    }

    /**
     * State for one overlay handle across shows: its options, its current dialog and the dismiss
     * bookkeeping. dismissReason starts at 1 and becomes 2 on a cancel while outside-cancel is
     * enabled, and dismissedByCode suppresses the report to the runtime.
     */
    public static final class OverlayEntry {

        public final int handle;

        /**
         * A new dialog is stored here on each show.
         */
        public Dialog dialog;

        public WindowOptions options;

        public boolean dismissedByCode;

        public int dismissReason = 1;

        public final int callbackId;

        public OverlayEntry(int handle, WindowOptions options, int callbackId) {
            this.handle = handle;
            this.options = options;
            this.callbackId = callbackId;
        }
    }

    /**
     * Holds the callback ids, muted state and load state for one playable web view, and receives
     * its lifecycle calls. resumePlayback, startPlayback and stopPlayback drive the installed
     * callback, the end callback and the page-finished handling. Each call is posted to the web
     * view when one is set, and otherwise runs at once on the caller's thread.
     */
    public static final class PlayableBinding implements AdPlaybackCallback {

        public int gameReadyCallback = -1;

        public int gameEndCallback = -1;

        public int gameInstalledCallback = -1;

        // 渲染失败回调，由 pausePlayback() 触发。
        public int renderFailedCallback = -1;

        /**
         * Starts muted until a property or the page reports otherwise.
         */
        public boolean muted = true;

        public String htmlUrl = null;

        public MRAIDWebView webView = null;

        /**
         * Limits the ready callback to once per loaded URL; it is reset when the URL changes.
         */
        public boolean pageLoaded = false;

        /**
         * Records the muted state the page reported, pushes it back to the page, and reports it on
         * the ready callback id as coordinates (1 if muted, else 0; then 2).
         */
        private void applyMuted(MRAIDWebView webView, boolean muted) {
            this.muted = muted;
            if (webView != null) {
                if (muted) {
                    webView.evaluateJavascript("window.forceMuted(true);", null);
                } else {
                    webView.evaluateJavascript("window.forceMuted(false);", null);
                }
            }

            if (gameReadyCallback >= 0) {
                DirichletRuntime.getInstance().triggerCallbackWithCoords(
                        gameReadyCallback,
                        muted ? 1 : 0,
                        2
                );
            }
        }

        /**
         * Each fire method triggers its callback with an empty JSON object, and does nothing when
         * the id is negative.
         */
        private void fireGameEnd() {
            if (gameEndCallback >= 0) {
                DirichletRuntime.getInstance().triggerCallback(gameEndCallback, "{}");
            }
        }

        private void fireGameInstalled() {
            if (gameInstalledCallback >= 0) {
                DirichletRuntime.getInstance().triggerCallback(gameInstalledCallback, "{}");
            }
        }

        private void fireRenderFailed() {
            if (renderFailedCallback >= 0) {
                DirichletRuntime.getInstance().triggerCallback(renderFailedCallback, "{}");
            }
        }

        @Override
        public final void pausePlayback() {
            MRAIDWebView wv = this.webView;
            if (wv == null) {
                fireRenderFailed();
            } else {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        fireRenderFailed();
                    }
                });
            }
        }

        @Override
        public final void resumePlayback() {
            MRAIDWebView wv = this.webView;
            if (wv == null) {
                fireGameInstalled();
            } else {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        fireGameInstalled();
                    }
                });
            }
        }

        @Override
        public final void startPlayback() {
            MRAIDWebView wv = this.webView;
            if (wv == null) {
                fireGameEnd();
            } else {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        fireGameEnd();
                    }
                });
            }
        }

        @Override
        public final void stopPlayback() {
            MRAIDWebView wv = this.webView;
            if (wv == null) {
                onPageFinished();
            } else {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageFinished();
                    }
                });
            }
        }

        /**
         * Fires the ready callback once per page load, then asks the page for its muted state and
         * applies the answer through applyMuted, which reports on the same ready callback id.
         */
        public final void onPageFinished() {
            MRAIDWebView wv = webView;
            if (!pageLoaded) {
                pageLoaded = true;
                if (gameReadyCallback >= 0) {
                    DirichletRuntime.getInstance().triggerCallback(gameReadyCallback, "{}");
                }
            }
            if (wv == null) {
                return;
            }
            wv.requestMutedState(isMuted -> applyMuted(wv, isMuted));
        }
    }

    /**
     * One touch binding per view handle: an optional separate touch view that removeBinding
     * detaches, an optional cancel action, and the clickable state to restore.
     */
    public static final class TouchBinding {

        public int viewHandle;

        public View touchView;

        public Runnable cancelAction;

        public boolean restoreClickable;

        public boolean previousClickable;
    }

    /**
     * Per-view style state that applyBackground and loadImage read. Radii and border width are in
     * dp, and -1 on a corner means unset, so the uniform radius applies.
     */
    public static final class ViewStyle {

        public String scaleType = null;

        public int backgroundColor = Color.TRANSPARENT;

        public float cornerRadius = 0;

        public float cornerRadiusTopLeft = -1;

        public float cornerRadiusTopRight = -1;

        public float cornerRadiusBottomRight = -1;

        public float cornerRadiusBottomLeft = -1;

        public int borderColor = Color.TRANSPARENT;

        public float borderWidth = 0;

        public int[] gradientColors = null;

        public int gradientOrientation = 0; // 0: top-bottom, 1: left-right, 2: bottom-left to top-right

        public float blurRadius = 0;

        public boolean clipChildren = true;
    }

    /**
     * Window options for overlays. The defaults give a fullscreen, modal window that cannot be
     * canceled, with a transparent background, no dim or blur, and hidden system bars. The point
     * defaults to anchor-local, with the content placed above it.
     */
    public static final class WindowOptions {

        /**
         * Vertical point in tenths of a dp, -1 when not given.
         */
        public int positionY = -1;

        public int backgroundBlurRadius = 0;

        public boolean touchThrough = false;

        public float dimAmount = 0.0f;

        public boolean backCancelable = false;

        public boolean outsideCancelable = false;

        public String presentation = "fullscreen";

        public boolean modal = true;

        public String placement = "above_touch_center";

        public String systemBars = "hide";

        /**
         * Horizontal point in tenths of a dp, -1 when not given.
         */
        public int positionX = -1;

        public int windowBackgroundColor = Color.TRANSPARENT;

        public String coordinateSpace = "anchor_local";

        /**
         * Reads options from JSON, trying each key in snake_case first and camelCase as the
         * fallback; empty input gives the defaults. Position keys may sit in a nested position
         * object or at the top level. Any exception, such as invalid JSON or an unparsable color,
         * stops parsing, keeping the values read so far and the defaults for the rest.
         */
        public static WindowOptions parse(String json) {
            WindowOptions options = new WindowOptions();
            if (TextUtils.isEmpty(json)) {
                return options;
            }
            try {
                org.json.JSONObject root = new org.json.JSONObject(json);
                options.presentation = root.optString("presentation", options.presentation);
                options.modal = root.optBoolean("modal", options.modal);
                options.touchThrough = root.optBoolean("touch_through", root.optBoolean("touchThrough", options.touchThrough));
                options.outsideCancelable = root.optBoolean("outside_cancelable", root.optBoolean("outsideCancelable", options.outsideCancelable));
                options.backCancelable = root.optBoolean("back_cancelable", root.optBoolean("backCancelable", options.backCancelable));
                options.dimAmount = (float) root.optDouble("dim_amount", root.optDouble("dimAmount", options.dimAmount));
                // The blur radius is rounded and floored at 0, so 3.6 becomes 4 and -2 becomes 0.
                options.backgroundBlurRadius = Math.max(0, (int) Math.round(root.optDouble("background_blur_radius", root.optDouble("backgroundBlurRadius", options.backgroundBlurRadius))));
                options.systemBars = root.optString("system_bars", root.optString("systemBars", options.systemBars));
                String windowBackgroundColor = root.optString(
                        "window_background_color",
                        root.optString("windowBackgroundColor", "")
                );
                if (!TextUtils.isEmpty(windowBackgroundColor)) {
                    options.windowBackgroundColor = Color.parseColor(windowBackgroundColor);
                }
                org.json.JSONObject position = root.optJSONObject("position");
                if (position == null) {
                    position = root;
                }
                options.positionX = position.optInt("x_dp10", position.optInt("xDp10", options.positionX));
                options.positionY = position.optInt("y_dp10", position.optInt("yDp10", options.positionY));
                options.coordinateSpace = position.optString("coordinate_space", position.optString("coordinateSpace", options.coordinateSpace));
                options.placement = position.optString("placement", options.placement);
            } catch (Throwable ignored) {
            }
            return options;
        }
    }
}
