/*
 * Robolectric tests of the SDK's tools that run beside the game: push registration, certificate
 * refresh, the debug-mode switch read from a companion content provider, and the self-check tool
 * behind the floating button. Each test starts the SDK through the base class's initSdk and then
 * polls with waitFor until a background effect shows, whether in a log, in shared preferences, in
 * a static flag or in the view tree. DmProvider is registered by one test under the authority the
 * SDK queries. collect walks the window's views to find the floating button the self-check test
 * clicks.
 */
package com.game.usdk;

import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.game.usdk.dm.DmManager;
import com.game.usdk.weidget.FloatButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends GameUSDKTestBase {

    @Test
    public void pushIdIsRegisteredAndAgainAfterLogin() throws Exception {
        // The push log is counted before init so only this test's entries are read; the entry at
        // index reports is the first new one.
        int reports = log("push").length();
        initSdk();
        waitFor(() -> log("push").length() > reports);
        JSONObject first = log("push").getJSONObject(reports);
        // The first registration happens before any login, so it carries a 32-character client id
        // and an empty uid.
        assertEquals(32, first.getString("client_id").length());
        assertEquals("", first.getString("uid"));
        String uid = loginAdult().getUid();
        // Logging in must send a further registration, found by the quoted uid appearing anywhere
        // in the log.
        waitFor(() -> log("push").toString().contains("\"uid\":\"" + uid + "\""));
    }

    @Test
    public void msaCertificateIsRefreshed() throws Exception {
        initSdk();
        // Polls the "msa" preferences until the stored cert holds a PEM header; the empty default
        // keeps the check false until something is stored.
        waitFor(() -> activity.getSharedPreferences("msa", 0).getString("cert", "").contains("BEGIN CERTIFICATE"));
        // the server's certificate replaced the bundled one
        assertFalse(activity.getSharedPreferences("msa", 0).getString("cert", "").contains("MIIFkTCCA3mgAwIBAgIDANFKMA0G"));
    }

    /** The debug-mode companion app's provider. */
    public static class DmProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is built for every query but returned only for the path "/feature"; its
            // single row gives feature "1" with is_dm_enabled set to 1, and any other path yields
            // null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"feature_id", "is_dm_enabled"});
            cursor.addRow(new Object[]{"1", 1});
            return uri.getPath().equals("/feature") ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void debugModeIsReadFromTheCompanionProvider() throws Exception {
        // The provider is registered before init so the SDK's read finds it; the test passes once
        // DmManager reports the flag set, and waitFor fails it after its time-out otherwise.
        Robolectric.setupContentProvider(DmProvider.class, "com.galrotor.game.dm.dm_provider");
        initSdk();
        waitFor(DmManager::isToBidAdDmEnabled);
    }

    @Test
    public void selfCheckToolOpensExportsAndClosesBeforeExit() throws Exception {
        // With no launch intent for the package, the launcher activity is added with a
        // MAIN/LAUNCHER filter so getLaunchIntentForPackage resolves to it.
        if (activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()) == null) {
            // the game's launcher activity, which the self-check inspects
            ComponentName game = new ComponentName(activity, "org.cocos2dx.javascript.AppActivity");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        }
        // Android brings up the manifest's file provider with the app; Robolectric on first use
        activity.getContentResolver().getType(Uri.parse("content://" + activity.getPackageName() + ".com.tds.ad.fileprovider/cache/x.html"));
        initSdk();
        ArrayList<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // Exactly one FloatButton must be in the window after init; clicking it opens the tool,
        // whose title text must then appear once.
        assertEquals(1, found.size());
        click(found.get(0));
        ArrayList<View> title = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(title, "SDK接入自检", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        ArrayList<View> export = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(export, "导出", View.FIND_VIEWS_WITH_TEXT);
        // Clicking the first view holding the export text must start a chooser whose wrapped send
        // intent carries a content URI as its stream.
        click(export.get(0));
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://"));
        // exit first closes the tool, and only then asks
        int dialogs = ShadowDialog.getShownDialogs().size();
        GameUSDK.getInstance().exit(activity, () -> events.add("exit"));
        title.clear();
        activity.getWindow().getDecorView().findViewsWithText(title, "SDK接入自检", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, title.size());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        GameUSDK.getInstance().exit(activity, () -> events.add("exit"));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Depth-first search for FloatButton views; a FloatButton's own children are not searched, and
     * a view that is not a ViewGroup ends its branch.
     */
    private static void collect(View view, ArrayList<View> out) {
        if (view instanceof FloatButton) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
