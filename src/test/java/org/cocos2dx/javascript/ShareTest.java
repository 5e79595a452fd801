/*
 * Shares a text through YqSdkMgr.share, with useType naming the target. With no app for the chat
 * target installed, useType chat ends in result 24. Once an activity accepting a text/plain
 * ACTION_SEND is registered for the target package, useType qq ends in result 23. The sent intent
 * then names that package and carries contentString as EXTRA_TEXT.
 */
package org.cocos2dx.javascript;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The script's share, by the target it names. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameSideTestBase {

    /**
     * useType is inserted without escaping, so it must not contain a quote.
     */
    private static String text(String useType) {
        return "{\"useType\":\"" + useType + "\",\"contentType\":\"text\",\"contentString\":\"一起来玩\",\"descString\":\"邀请\"}";
    }

    @Test
    public void shareReportsWhetherTheTargetAppTookIt() throws Exception {
        YqSdkMgr.sdkInitFinished();
        consent();
        // WeChat's open SDK finds no WeChat on the phone
        YqSdkMgr.share(text("chat"));
        waitForJs("cc.OnSdkResultReturn(\"24\",");
        // QQ is there
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.ShareActivity");
        // The activity and its filter are both needed. The filter with ACTION_SEND, text/plain and
        // the DEFAULT category is what lets an implicit share intent resolve to that activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
        YqSdkMgr.share(text("qq"));
        waitForJs("cc.OnSdkResultReturn(\"23\",");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("一起来玩", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
