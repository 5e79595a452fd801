/*
 * Extends the push SDK's service to add Heytap push setup: the helper is built in onCreate,
 * initialized on each start command, and its pending callbacks are cleared in onDestroy.
 */
package com.game.usdk.plugin.getui;

import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService {

    //OPPO helper
    private OppoPushHelper oppoPushHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GameUSDK", "GTPushService onCreate");
        oppoPushHelper = new OppoPushHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("GameUSDK", "GTPushService onStartCommand");
        try {
            // Runs on every start; the helper removes any pending poll before posting a new one,
            // so repeated starts do not stack polls. Throwable covers a missing Heytap library.
            oppoPushHelper.init();
        } catch (Throwable igonre) {
            Log.d("GameUSDK", "GTPushService oppo push is't not integrated.");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        oppoPushHelper.destodry();
        super.onDestroy();
    }
}
