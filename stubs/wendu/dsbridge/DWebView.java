package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Stand-in for the JS bridge web view of DSBridge (wendu.dsbridge.DWebView): a small working
 * replacement. The page calls native code through the injected object {@code _dsbridge}:
 * {@code _dsbridge.call("sdkToast", '{"msg":"hi"}')} runs the method of that name, taking a
 * JSONObject, of the object given to {@link #setJavascriptInterface}; a name it lacks goes to its
 * {@code sdkCall(String, JSONObject)} when it has one. The answer is the method's return value as
 * text ("" for none). Native code calls the page's handlers with {@link #callHandler}, which runs
 * {@code window.<name>(args...)}.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    public static final String BRIDGE_NAME = "_dsbridge";

    /** The file chooser waiting for the page's file input, answered null when nothing is chosen. */
    public static ValueCallback<Uri[]> filePathCallback;

    /** Where the page is shown (the SDK's activity or its dialog). */
    public int fromFlag;

    private Object jsInterface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setJavascriptInterface(Object object) {
        this.jsInterface = object;
    }

    /** What the page reaches through {@code _dsbridge}. */
    public class Bridge {
        @JavascriptInterface
        public String call(String method, String args) {
            Object target = jsInterface;
            if (target == null) {
                return "";
            }
            try {
                JSONObject json = args == null || args.isEmpty() ? new JSONObject() : new JSONObject(args);
                Object ret;
                Method m = findMethod(target, method);
                if (m != null) {
                    ret = m.invoke(target, json);
                } else {
                    Method call = target.getClass().getMethod("sdkCall", String.class, JSONObject.class);
                    ret = call.invoke(target, method, json);
                }
                return ret == null ? "" : String.valueOf(ret);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "no such method: " + method);
                return "";
            } catch (Exception e) {
                Log.e(TAG, "call " + method + " failed", e);
                return "";
            }
        }
    }

    private static Method findMethod(Object target, String name) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == JSONObject.class) {
                return m;
            }
        }
        return null;
    }

    /** Calls the page's JS function {@code name} with the arguments as JSON values. */
    public void callHandler(String name, Object[] args) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        String list = array.toString();
        final String script = "window." + name + " && window." + name + ".apply(window," + list + ")";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    /** The page's file input was closed without a choice. */
    public static void onReceiveNullValue() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /** Full-screen video: the page's custom view covers the activity until {@link #hideCustomView}. */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null || !(getContext() instanceof Activity)) {
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customView = view;
        customViewCallback = callback;
        setVisibility(GONE);
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        setVisibility(VISIBLE);
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    public View getVideoLoadingProgressView() {
        return new ProgressBar(getContext());
    }
}
