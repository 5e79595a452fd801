/*
 * Hosts the app for a person at a terminal. Under JUnit with Robolectric it sets up a phone's
 * properties, launches the launcher activity and then reads commands, running the main looper
 * between them. A stack of activity controllers holds the live activities. On each looper turn,
 * pump prints new toasts and notifications, turns started intents into activities or a pending
 * permission request, and tears finished activities down, passing results back. Screen, tap, type,
 * page and back all work on the same window list, the top activity's overlays first; while a
 * permission request is pending, tap and back answer it instead.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tapsdk.tapad.AdDownloadTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import wendu.dsbridge.DWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): starts the back-end stand-in, boots the app from its manifest in
 * Robolectric (the Application, then the launcher activity from the launcher intent) and plays
 * the host's part, one command a line from standard input:
 * <pre>
 *   call Class.method [args]  a public static of org.cocos2dx.javascript.*, as the game's script
 *                             calls it (on the GL thread); one argument takes the rest of the line
 *   screen                    the windows over the top activity and its own (or the system's request), their texts and view ids
 *   tap name|text             type id-name|hint text     back
 *                             (a name: the view's id name, else a clickable one's content description or class)
 *   page name json            the shown web page's script: _dsbridge.call(name, json)
 *   wait ms                   quit
 * </pre>
 * The engine stand-in prints each line sent to the script as "JS: text". The host also starts the
 * activities the app starts (printing intents no activity here takes), answers the system's
 * permission request (tap allow / deny / never) and prints toasts and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * Sub-packages of org.cocos2dx.javascript searched for a call's class; the empty entry is the
     * package itself.
     */
    private static final String[] PACKAGES = {"", ".plugin", ".jsb", ".permission"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the live activities, oldest first; the last is the top, the one resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code each activity was started with (-1: no result asked). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The system's permission request waiting for the user. */
    private Intent request;
    /** Permissions the user refused with "don't ask again". */
    private final Set<String> never = new HashSet<>();
    /**
     * How many toasts have already been printed, so each is printed once.
     */
    private int toasts;
    /** The text of each notification shown, by its id, and the notification it was read from. */
    private final Map<Integer, String> notifications = new HashMap<>();
    /**
     * The last notification object seen for each id; a different object under the same id means it
     * was posted again.
     */
    private final Map<Integer, Notification> posted = new HashMap<>();

    /**
     * Sets the property that run checks, then runs this class through JUnit so Robolectric builds
     * the app's environment; the exit code is 0 only if the run succeeded.
     */
    public static void main(String[] args) {
        System.setProperty("host.stdin", "true");
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // only the start command runs the host (a test run that names this class has no one typing)
        if (!Boolean.getBoolean("host.stdin")) {
            return;
        }
        // The back end is started before the app starts.
        backend.BackendServer.start();
        // the phone: a 64-bit Arm one, on Wi-Fi, with free storage
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        AdDownloadTest.onWifiWithStorage(app);
        // and a SIM that gives its number
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613900139000");
        // The launcher activity gets -1, so no result goes back when it finishes.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle(500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input, on quit, or once every activity has finished and the
        // stack is empty.
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            // Splits the line into the command and the rest, e.g. "type user alice" gives "type"
            // and "user alice".
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            // Blank lines and lines starting with # are skipped without being echoed.
            if (cmd[0].isEmpty() || cmd[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                switch (cmd[0]) {
                    case "call": call(arg); break;
                    case "screen": screen(); break;
                    case "tap": tap(arg); break;
                    case "type": type(arg.split("\\s+", 2)); break;
                    case "page": page(arg.split("\\s+", 2)); break;
                    case "back": back(); break;
                    // A wait runs only for the time given, skipping the usual settle after a
                    // command.
                    case "wait": settle(Long.parseLong(arg)); continue;
                    case "quit": return;
                    default: System.out.println("commands: call screen tap type page back wait quit");
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle(300);
        }
    }

    /** Runs the main looper and what the app starts, for about this long. */
    private void settle(long ms) throws Exception {
        // Each step advances the main looper's clock 20 ms and runs what falls due, then lets pump
        // react. It then sleeps 20 ms of real time so threads outside the looper can progress. The
        // do-while runs one step even for 0 ms and stops once no activity is left.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pump();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** What the system does between two looper turns: toasts, notifications, activities started and finished. */
    private void pump() {
        // Only the latest toast is printed, so when two are shown within one turn only the second
        // is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // its layout is read once each time it is posted, not on every turn
            if (posted.put(n.getId(), n.getNotification()) != n.getNotification()) {
                String text = text(n.getNotification());
                // The text is printed only if it differs from what was last printed for that id.
                if (!text.equals(notifications.put(n.getId(), text))) {
                    System.out.println("notification: " + text);
                }
            }
        }
        // Takes at most one started activity per turn, off the top activity's queue.
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            request = started.intent;
            // the system asks only for what is neither granted nor refused for good
            if (Arrays.stream(permissions()).allMatch(p -> app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED)) {
                answer("allow");
            } else if (never.containsAll(Arrays.asList(permissions()))) {
                answer("never");
            } else {
                System.out.println("permission request: " + String.join(", ", permissions()) + " (tap allow / deny / never)");
            }
        } else if (started != null) {
            // Any other started intent becomes an activity, or a printed intent if nothing here
            // resolves it.
            launch(started.intent, started.requestCode);
        }
        // Scanning from the top down lets entries be removed by index without skipping any.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> finished = stack.remove(i);
            (wasTop ? finished.pause() : finished).stop().destroy();
            int requestCode = requestCodes.remove(activity);
            if (wasTop && !stack.isEmpty()) {
                // A result goes back only if one was asked for; it is keyed by the finished
                // activity's own intent and carries the code and data it set.
                if (requestCode >= 0) {
                    shadowOf(top()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // The activity now on top is resumed.
                stack.get(stack.size() - 1).resume();
            }
        }
    }

    /** A notification's title and text, or the texts of its own layout. */
    private String text(Notification n) {
        // The custom layout, if any, is inflated with apply and its shown views gathered by
        // collect.
        List<View> views = new ArrayList<>();
        if (n.contentView != null) {
            collect(n.contentView.apply(app, null), views);
        }
        StringBuilder text = new StringBuilder();
        // Title, then text, each followed by a space when present; the layout's non-empty texts
        // follow, and the trailing space is trimmed. E.g. title "Download" and text "42%" give
        // "Download 42%".
        for (Object part : new Object[]{n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT)}) {
            text.append(part != null ? part + " " : "");
        }
        views.stream().filter(v -> v instanceof TextView && ((TextView) v).getText().length() > 0).forEach(v -> text.append(((TextView) v).getText()).append(' '));
        return text.toString().trim();
    }

    private String[] permissions() {
        return request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    private void launch(Intent intent, int requestCode) {
        // resolveActivity looks for an activity declared for the intent; a null result or a class
        // that cannot load ends in the catch.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (Exception e) {
            // no activity of this app takes it (the store, the system's settings)
            System.out.println("intent: " + intent.getAction() + " " + intent.getData());
            return;
        }
        // The current top is paused before the new activity is built and set up.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        // The request code is recorded under the new activity, for pump to read when it finishes.
        requestCodes.put(controller.get(), requestCode);
        // setup runs create, start and resume, so the new activity ends up on top and resumed.
        controller.setup();
    }

    /**
     * Example: "call YqSdkMgr.isFeatureSupported 2" gives the class name YqSdkMgr, the method name
     * isFeatureSupported and the text "2". A dotted prefix such as plugin.YqSdkMgr also resolves,
     * against the empty package entry.
     */
    private void call(String arg) throws Exception {
        String[] words = arg.split("\\s+", 2);
        int dot = words[0].lastIndexOf('.');
        String name = words[0].substring(dot + 1);
        String text = words.length > 1 ? words[1] : "";
        Class<?> type = null;
        // The loop does not stop at a hit, so when a class exists in two packages the later entry
        // in PACKAGES wins. If no package has it, type stays null and the lookup below fails with
        // an error that run prints.
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName("org.cocos2dx.javascript" + pkg + "." + words[0].substring(0, dot));
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        Method method = null;
        Object[] values = null;
        for (Method m : type.getMethods()) {
            int n = m.getParameterCount();
            // Skips non-static methods, other names, and any method where taking no parameters and
            // being given no text do not go together.
            if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equals(name) || n == 0 != text.isEmpty()) {
                continue;
            }
            // One parameter takes the whole text, spaces and all; with more, the text is split
            // into at most that many words, so the last one keeps the rest.
            Object[] parsed = parse(m.getParameterTypes(), n == 0 ? new String[0] : n == 1 ? new String[]{text} : text.split("\\s+", n));
            // the int or boolean form of a call goes before its string form
            if (parsed != null && (method == null || m.getParameterTypes()[0] != String.class)) {
                method = m;
                values = parsed;
            }
        }
        if (method == null) {
            System.out.println("no such call: " + arg);
            return;
        }
        Method chosen = method;
        Object[] args = values;
        // The call runs on the GL thread, like the script's own calls, through the activity
        // ActivityMgr holds.
        FutureTask<Object> task = new FutureTask<>(() -> chosen.invoke(null, args));
        ((Cocos2dxActivity) ActivityMgr.getActivity()).runOnGLThread(task);
        // The main looper keeps turning meanwhile, so a call that waits on work posted to the main
        // thread can still finish.
        while (!task.isDone()) {
            settle(20);
        }
        // get rethrows a failure in the call, which run's handler prints.
        Object value = task.get();
        if (chosen.getReturnType() != void.class) {
            System.out.println("= " + value);
        }
    }

    /**
     * Fits words to parameter types, or returns null if the counts differ or a word does not fit;
     * only int, boolean and String parameters are accepted. E.g. for (int), "2" gives 2 and "two"
     * gives null, while a digit run beyond the int range makes parseInt throw.
     */
    private static Object[] parse(Class<?>[] types, String[] words) {
        if (words.length != types.length) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class && words[i].matches("-?\\d+")) {
                values[i] = Integer.parseInt(words[i]);
            } else if (types[i] == boolean.class && words[i].matches("true|false")) {
                values[i] = Boolean.parseBoolean(words[i]);
            } else if (types[i] == String.class) {
                values[i] = words[i];
            } else {
                return null;
            }
        }
        return values;
    }

    /**
     * The windows shown over the top activity (its dialogs and pop-ups, and the app's floating
     * views), the latest first, then its own.
     */
    private List<View> windows() {
        // The window manager's root views come oldest first, so walking backwards lists the latest
        // first.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> out = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            Context c = root.getContext();
            // Unwraps context wrappers down to the activity that owns the window, if there is one.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Every activity's own window is left out here; the top one's is added at the end, and
            // those beneath it are not listed.
            boolean activityWindow = stack.stream().anyMatch(a -> a.get().getWindow().getDecorView() == root);
            // Keeps visible windows of the top activity, or of no activity at all, such as
            // floating views on the application context.
            if (root.getVisibility() == View.VISIBLE && !activityWindow && (c == top() || !(c instanceof Activity))) {
                out.add(root);
            }
        }
        out.add(top().getWindow().getDecorView());
        return out;
    }

    private String title(View root) {
        // The top activity's window is named by its class, a dialog's by "dialog" and its class,
        // and any other by its window title.
        if (root == top().getWindow().getDecorView()) {
            return top().getClass().getSimpleName();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow().getDecorView() == root) {
                return "dialog " + d.getClass().getSimpleName();
            }
        }
        return "window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle();
    }

    private void screen() {
        // While the system asks for permissions, that prompt is all the screen shows.
        if (request != null) {
            System.out.println("system: allow " + String.join(", ", permissions()) + "?  [allow] [deny] [never]");
            return;
        }
        for (View root : windows()) {
            System.out.println(title(root));
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                // Each view prints as its bracketed name, if it has one, then its text, its field
                // contents and hint, or its web page's URL.
                String id = name(v) != null ? "[" + name(v) + "] " : "";
                String text = v instanceof EditText ? "edit \"" + ((EditText) v).getText() + "\" hint \"" + ((EditText) v).getHint() + "\""
                        : v instanceof TextView ? "\"" + ((TextView) v).getText() + "\""
                        : v instanceof WebView ? "web " + ((WebView) v).getUrl() : "";
                System.out.println("  " + id + text);
            }
        }
    }

    /** The view's id name, unless it has none or the framework's. */
    private static String idName(View v) {
        try {
            // Ids under 0x02000000, framework ids and failed resource lookups all give null rather
            // than throwing.
            return v.getId() >= 0x02000000 && !"android".equals(v.getResources().getResourcePackageName(v.getId()))
                    ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The name screen shows and tap takes: the id name, else, for a clickable view with no text,
     * its content description or its class's name.
     */
    private static String name(View v) {
        // A view with an id name, a non-clickable one, a field or a view showing text keeps its id
        // name, possibly null; only clickable views without an id name or text fall back. E.g. a
        // clickable ImageView with no id and no description is named "ImageView".
        if (idName(v) != null || !v.isClickable() && !v.hasOnClickListeners() || v instanceof EditText
                || v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return idName(v);
        }
        CharSequence description = v.getContentDescription();
        return description != null && description.length() > 0 ? description.toString() : v.getClass().getSimpleName();
    }

    /** Visible views that have a name or text, in layout order. */
    private static void collect(View v, List<View> out) {
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Keeps named views, fields, non-empty texts and web views.
        if (name(v) != null || v instanceof EditText || v instanceof TextView && ((TextView) v).getText().length() > 0 || v instanceof WebView) {
            out.add(v);
        }
        // Children are visited after their parent and in order, giving layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The view of this name, text or hint (or, failing that, containing this text), top window first. */
    private View find(String target) {
        List<View> views = new ArrayList<>();
        // Views of every listed window, in order, so a match in the topmost window wins.
        windows().forEach(root -> collect(root, views));
        for (View v : views) {
            // First pass: an exact name, trimmed text or hint.
            if (target.equals(name(v)) || v instanceof TextView && (target.equals(((TextView) v).getText().toString().trim())
                    || target.equals(String.valueOf(((TextView) v).getHint())))) {
                return v;
            }
        }
        // Second pass: any text that contains the target.
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(target)) {
                return v;
            }
        }
        // No match is an error, which run prints.
        throw new IllegalArgumentException("no view " + target);
    }

    private void tap(String target) {
        // While a permission request is pending, the word tapped is the answer.
        if (request != null) {
            answer(target);
            return;
        }
        View v = find(target);
        // a text inside a clickable row taps the row
        while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            // an item of a list or grid: the item's click
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The item's position and id go to the list's item click, which its listener
                // receives.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        // A view with no clickable ancestor is clicked itself.
        v.performClick();
    }

    /** Answers the system's permission request as the user would; never is "deny, don't ask again". */
    private void answer(String choice) {
        // Any choice but allow denies. Allow grants each permission and forgets an earlier never.
        // Deny and never mark it denied: deny sets the rationale flag, never clears it and records
        // the permission for pump to deny later.
        String[] permissions = permissions();
        // Entries left at 0 equal PERMISSION_GRANTED, which is how allowed permissions are
        // reported.
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            if (choice.equals("allow")) {
                shadowOf(app).grantPermissions(permissions[i]);
                never.remove(permissions[i]);
            } else {
                if (choice.equals("never")) {
                    never.add(permissions[i]);
                }
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], choice.equals("deny"));
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent asked = request;
        // The pending request is cleared before the result is delivered, so later taps and backs
        // act on the screen again.
        request = null;
        // The top activity receives the names and results under RESULT_OK, keyed by the intent
        // that asked.
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    private void type(String[] args) {
        List<View> views = new ArrayList<>();
        // The target is found by name, text or hint, then the first field in or under it is
        // filled; with no text given, the field is cleared.
        collect(find(args[0]), views);
        for (View v : views) {
            if (v instanceof EditText) {
                ((EditText) v).setText(args.length > 1 ? args[1] : "");
                return;
            }
        }
        throw new IllegalArgumentException("no text field " + args[0]);
    }

    /** What the shown web page's script does: _dsbridge.call(name, json). */
    private void page(String[] args) {
        List<View> views = new ArrayList<>();
        // The first bridged web view, searched in window order, takes the call, and its return
        // value is printed.
        windows().forEach(root -> collect(root, views));
        for (View v : views) {
            if (v instanceof DWebView) {
                DWebView.Bridge bridge = (DWebView.Bridge) shadowOf((WebView) v).getJavascriptInterface(DWebView.BRIDGE_NAME);
                System.out.println("= " + bridge.call(args[0], args.length > 1 ? args[1] : ""));
                return;
            }
        }
        throw new IllegalArgumentException("no web page");
    }

    /** The back key, to the top window that takes keys. */
    private void back() {
        if (request != null) {
            // Back during a permission request denies it.
            answer("deny");
            return;
        }
        for (View root : windows()) {
            // Windows flagged not focusable are passed over; the first one that takes focus gets
            // the key down and up.
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            }
        }
    }
}
