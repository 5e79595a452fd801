/*
 * Sets up each screen test and gives it helpers. Before each test it clears the welcome-toast
 * static, lets a subclass set phone state in beforeSdkInit, runs the SDK init and waits for the
 * init config; after each test it dismisses any dialog still showing. Subclasses call openLogin,
 * which passes loginCallback to sqSDKLogin and builds SDKLoginActivity from the intent that
 * starts. They then drive the screen with tap and type by resource id name and check loginResults
 * and loginUser. The static helpers find views by id name or text, and waitFor and idle move the
 * main looper forward.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrotor.base.permissions.RequestPermissionsActivity;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of the H5 SDK screens: a game activity that has run the SDK's init (H5SdkRule)
 * and the login callback the game gave it; and a person's taps and typing on the screens.
 */
public abstract class ScreenTestBase {
    protected Activity game;
    /**
     * One entry per callback, in the order they arrive: "success" plus code, or "failure" plus
     * code and message; loginUser keeps the bundle of the last success.
     */
    protected final List<String> loginResults = new ArrayList<>();
    protected Bundle loginUser;

    protected final BaseGameSDKCallback loginCallback = new BaseGameSDKCallback() {
        @Override
        public void onSuccess(int code, Bundle bundle) {
            loginResults.add("success " + code);
            loginUser = bundle;
        }

        @Override
        public void onFailure(int code, String msg) {
            loginResults.add("failure " + code + " " + msg);
        }
    };

    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    @Before
    public void bootGame() throws Exception {
        // the welcome toast of an earlier test stays in a static field, in a window Robolectric has reset
        java.lang.reflect.Field lastToast = com.lanrato.h5gamessdk.view.WelcomeToast.class.getDeclaredField("lastWelcomeToast");
        lastToast.setAccessible(true);
        lastToast.set(null, null);
        game = sdk.activity;
        // The hook runs before init, so whatever state it sets is what init reads.
        beforeSdkInit();
        sdk.init();
        // Waiting here means every test starts with getInitConfig already non-null.
        waitFor(() -> com.lanrato.h5gamessdk.manager.InitConfigManager.getInstance().getInitConfig() != null);
        idle(200);
    }

    /** The system's permission prompt that the screen raised from this activity: the person allows. */
    public static void allowPermissions(Activity from) {
        Intent prompt = shadowOf(from).getNextStartedActivity();
        assertTrue("a permission prompt", prompt != null
                && RequestPermissionsActivity.class.getName().equals(prompt.getComponent().getClassName()));
        // The prompt intent is built into a real RequestPermissionsActivity so that its own
        // request can be answered.
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, prompt).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // permission asked for is granted; if nothing was requested, nothing is answered.
            int[] granted = new int[asked.requestedPermissions.length];
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The SDK's managers keep their dialogs in statics: none stays showing into the next test. */
    @After
    public void closeDialogs() {
        // getShownDialogs lists every dialog shown during the test, so only those still showing
        // are dismissed.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** The phone's state the SDK's init reads. */
    protected void beforeSdkInit() {
    }

    /** The view under root showing this text or content description. */
    public static View findByText(View root, String text) {
        // Depth-first in child order: the root itself is checked first, by content description or,
        // for a TextView, by its text, and the first match found wins.
        if (text.equals(String.valueOf(root.getContentDescription()))
                || root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game's login call; the login screen it starts. */
    protected SDKLoginActivity openLogin() {
        // Runs 1.1 s of looper time before the call and 100 ms after it, then reads the intent the
        // call started.
        idle(1100);
        SQGamesSDK.getInstance().sqSDKLogin(game, loginCallback);
        idle(100);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    /** Logs in with a new account typed on the rapid registration page; its name. */
    protected String loginWithNewAccount() {
        // "u" plus up to the last twelve digits of the nanosecond clock.
        String account = "u" + (System.nanoTime() % 1000000000000L);
        View page = openLogin().getWindow().getDecorView();
        tap(page, "rapid_registration");
        // The rapid registration page fills the account field with a suggested name starting with
        // tgzh; the typing here only happens after that name appears, and it overwrites it.
        waitFor(() -> fieldText(page, "account_edit").startsWith("tgzh"));
        type(page, "account_edit", account);
        type(page, "password_edit", "abc12345");
        tap(page, "agree_agreement");
        // No login result is awaited here; callers wait on loginResults.
        tap(page, "register");
        return account;
    }

    /** Runs the main looper and real threads until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" once 30 s of wall time have passed; each round runs 50 ms of
        // looper time, then sleeps 20 ms so that background threads can move on.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Once the condition holds, runs whatever the last round left queued.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run for that long. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static View find(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    public static View find(Activity activity, String idName) {
        return find(activity.getWindow().getDecorView(), idName);
    }

    public static void tap(View root, String idName) {
        View view = find(root, idName);
        // The view must exist and be shown, or the assertion message names the id.
        assertTrue(idName + " is shown", view != null && view.isShown());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the field (an EditText, or the one inside an SQ* field). */
    public static void type(View root, String idName, String text) {
        View view = find(root, idName);
        // Walks down through first children until it reaches an EditText; if that path ends
        // without one, the cast to ViewGroup throws.
        while (!(view instanceof android.widget.EditText)) {
            view = ((android.view.ViewGroup) view).getChildAt(0);
        }
        ((android.widget.EditText) view).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the field (an EditText, or the one inside an SQ* field). */
    public static String fieldText(View root, String idName) {
        View view = find(root, idName);
        while (!(view instanceof android.widget.EditText)) {
            view = ((android.view.ViewGroup) view).getChildAt(0);
        }
        return ((android.widget.EditText) view).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View root, String idName) {
        // Casts to TextView, so the id must name one.
        return ((TextView) find(root, idName)).getText().toString();
    }
}
