/*
 * Checks DouYin authorisation. After init with a client key, auth must start DouYinEntryActivity
 * from the host. Creating that activity with the started intent must deliver a 32-character
 * lowercase hex code to onSuccess and finish the activity. Created with an empty intent instead,
 * the entry activity must show an error toast and finish.
 */
package com.galrotor.component.third.douyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DouYinTest {

    @Test
    public void authorisationComesBackThroughTheEntryActivityWithACode() {
        List<String> codes = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DouYin.init(RuntimeEnvironment.getApplication(), "douyin-client-key");
        // The assertion requires auth to return true; no listener call is seen until the entry
        // activity is created.
        assertTrue(DouYin.auth(host, new OnAuthListener() {
            public void onSuccess(String code) {
                codes.add(code);
            }

            public void onCancel() {
                codes.add("cancel");
            }

            public void onFailure(int errorCode, String errorMsg) {
                codes.add("failure " + errorCode);
            }
        }));

        Intent answer = shadowOf(host).getNextStartedActivity();
        assertEquals(DouYinEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create is run, so the answer must be handled during onCreate for the next lines to
        // see the code.
        DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class, answer).create().get();
        assertEquals(1, codes.size());
        // The pattern accepts only exactly 32 characters from 0-9 and a-f.
        assertTrue(codes.get(0), codes.get(0).matches("[0-9a-f]{32}"));
        assertTrue(entry.isFinishing());

        // started with anything but an answer of the Douyin app
        entry = Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).create().get();
        // The latest toast must be the expected error text.
        assertEquals("抖音授权数据异常，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
