/*
 * Tracks, per user id, whether a third-party login account should be asked to bind and whether its
 * bind gift is still unclaimed, and decides when to open the bind popup and when to show the bind
 * entry. Login data from the server enters through processBindAccount, which counts distinct
 * launches by GUID and stores a snapshot. tryOpenBindAccount opens the bind web page once the
 * conditions hold, updateAccountBound records a finished bind, and fetchGiftStatus resolves the
 * gift claim state. Every write goes through updateBindAccountState, which replaces the single
 * cached snapshot and persists it as JSON to SharedPreferences. Read-modify-write steps hold the
 * instance lock, while the UI callback and the web view launch run on the main thread.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.base.common.util.ThreadUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Controls the bind account popup display logic.
 * Receives server data via processBindAccount and persists it per uid to SharedPreferences.
 *
 * Popup trigger conditions (all must be met, checked in tryOpenBindAccount):
 * 1. bind_pop_state = 1
 * 2. is_third_party = 1
 * 3. is_bind != 1
 * 4. launchCount == 3
 * 5. popup not shown yet
 *
 * UI entry (Callback.onShouldShowBindAccountEntry):
 * 1. third-party account that is not bound -> true
 * 2. bound, has gift and giftClaimState == UNCLAIMED -> true
 * 3. otherwise -> false
 */
public class BindAccountManager {

    /**
     * Field names inside the per-uid JSON value; renaming one changes the stored format, and older
     * entries would then read that field back as its default (false, 0 or empty string).
     */
    private static final String KEY_HAS_SECONDARY_LOGIN_POPUP = "hasSecondaryLoginPopup";
    private static final String KEY_HAS_GIFT = "hasGift";
    private static final String KEY_IS_ACCOUNT_BOUND = "isAccountBound";
    private static final String KEY_IS_THIRD_PARTY_ACCOUNT = "isThirdPartyAccount";
    private static final String KEY_GIFT_CLAIM_STATE = "giftClaimState";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_LAST_LAUNCH_GUID = "lastLaunchGuid";
    private static final String KEY_IS_BIND_ACCOUNT_POPUP_SHOWN = "isBindAccountPopupShown";
    private static final String KEY_LOGIN_ACCOUNT = "loginAccount";
    /**
     * The preference key is this prefix plus the uid, so each user has a separate entry; uid "42"
     * is stored under "bind_account_state_42".
     */
    private static final String KEY_BIND_STATE_PREFIX = "bind_account_state_";

    /**
     * Compared with == rather than >=, so the popup can only open while the count is exactly 3;
     * once later launches raise it to 4 or more it never matches again.
     */
    private static final int BIND_ACCOUNT_POPUP_LAUNCH_COUNT = 3;

    /**
     * Single-slot cache holding the last snapshot read or written, matched by its uid, so
     * switching users misses and reloads from preferences. volatile lets notifyBindAccountState
     * and openBindAccount read the latest snapshot without taking the lock.
     */
    private volatile BindAccountState stateCache;

    private BindAccountManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes concurrent first calls see the same object.
     */
    private static final class InstanceHolder {
        static final BindAccountManager instance = new BindAccountManager();
    }

    public static BindAccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * UNKNOWN until the gift status request answers, and also used when the stored name cannot be
     * parsed.
     */
    private enum GiftClaimState {
        UNKNOWN, CLAIMED, UNCLAIMED
    }

    private Callback callback;

    /**
     * Always invoked on the main thread, because notifyBindAccountState reposts itself there
     * before calling it.
     */
    public interface Callback {
        void onShouldShowBindAccountEntry(boolean shouldShow);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reposts itself to the main looper when called from another thread, then reads the current
     * user's snapshot and reports whether the bind entry should be visible.
     */
    public void notifyBindAccountState(Context context) {
        if (!ThreadUtils.isMainThread()) {
            new Handler(Looper.getMainLooper()).post(() -> notifyBindAccountState(context));
            return;
        }
        if (callback == null) {
            Logger.i("notifyBindAccountState: callback is null, skip");
            return;
        }
        String uid = UserInformation.getInstance().getmUser().getUid();
        BindAccountState state = getBindAccountState(context, uid);
        if (state == null || !state.isThirdPartyAccount) {
            Logger.i("notifyBindAccountState uid=" + uid + " -> false (no state or not third-party)");
            callback.onShouldShowBindAccountEntry(false);
        } else if (!state.isAccountBound) {
            Logger.i("notifyBindAccountState uid=" + uid + " -> true (not bound)");
            callback.onShouldShowBindAccountEntry(true);
        } else if (!state.hasGift) {
            Logger.i("notifyBindAccountState uid=" + uid + " -> false (already bound, no gift)");
            callback.onShouldShowBindAccountEntry(false);
        } else if (state.giftClaimState == GiftClaimState.UNKNOWN) {
            Logger.i("notifyBindAccountState uid=" + uid + " -> false (already bound, giftClaimState=UNKNOWN)");
            callback.onShouldShowBindAccountEntry(false);
        } else {
            boolean show = state.giftClaimState == GiftClaimState.UNCLAIMED;
            Logger.i("notifyBindAccountState uid=" + uid + " -> " + show + " (already bound, giftClaimState=" + state.giftClaimState + ")");
            callback.onShouldShowBindAccountEntry(show);
        }
    }

    /**
     * Checks the popup conditions against the stored snapshot and opens the bind page at most once
     * per uid, because the shown flag, once set, is carried over by every later update.
     */
    void tryOpenBindAccount(Context context) {
        String uid = UserInformation.getInstance().getmUser().getUid();
        Logger.i("tryOpenBindAccount uid=" + uid);
        synchronized (this) {
            BindAccountState state = getBindAccountState(context, uid);
            if (state == null) {
                Logger.i("tryOpenBindAccount: no state, skip");
                return;
            }
            if (!state.hasSecondaryLoginPopup) {
                Logger.i("tryOpenBindAccount: popup disabled, skip");
                return;
            }
            if (!state.isThirdPartyAccount) {
                Logger.i("tryOpenBindAccount: not third-party, skip");
                return;
            }
            if (state.isAccountBound) {
                Logger.i("tryOpenBindAccount: already bound, skip");
                return;
            }
            if (state.launchCount != BIND_ACCOUNT_POPUP_LAUNCH_COUNT) {
                Logger.i("tryOpenBindAccount: launchCount=" + state.launchCount + ", skip");
                return;
            }
            if (state.isBindAccountPopupShown) {
                Logger.i("tryOpenBindAccount: already shown this launch, skip");
                return;
            }
            Logger.i("tryOpenBindAccount: all conditions met, opening bind account popup");
            // The flag is stored inside the lock before the page opens, so a concurrent caller
            // sees it set and returns; setting it afterwards would let two callers both pass the
            // checks.
            updateBindAccountState(context, uid, state.hasSecondaryLoginPopup, state.hasGift, state.isAccountBound, state.isThirdPartyAccount, state.giftClaimState, state.launchCount, state.lastLaunchGuid, true, state.loginAccount);
        }
        // Opened outside the lock because openBindAccount may post to the main thread and re-reads
        // the snapshot itself.
        openBindAccount(context);
    }

    /**
     * Records a completed bind, but only when the account being replaced matches the login account
     * stored from the last processBindAccount call.
     */
    public void updateAccountBound(Context context, String oriLoginAccount, String newLoginAccount) {
        String uid = UserInformation.getInstance().getmUser().getUid();
        Logger.i("updateAccountBound uid=" + uid + " ori=" + oriLoginAccount + " new=" + newLoginAccount);
        synchronized (this) {
            BindAccountState state = getBindAccountState(context, uid);
            if (state == null) {
                Logger.e("updateAccountBound: no state found, skip");
                return;
            }
            // TextUtils.equals treats two nulls as equal, so a null ori matches a null cached
            // account.
            if (!TextUtils.equals(oriLoginAccount, state.loginAccount)) {
                Logger.e("updateAccountBound: account mismatch ori=" + oriLoginAccount + " cached=" + state.loginAccount + ", skip");
                return;
            }
            Logger.i("updateAccountBound: validation passed, updating isAccountBound=true");
            // The new account replaces the stored one, so a later bind must pass newLoginAccount
            // as its ori value.
            updateBindAccountState(context, uid, state.hasSecondaryLoginPopup, state.hasGift, true, state.isThirdPartyAccount, state.giftClaimState, state.launchCount, state.lastLaunchGuid, state.isBindAccountPopupShown, newLoginAccount);
        }
        // Bound with no gift now hides the entry, while bound with an UNCLAIMED gift keeps it
        // visible.
        notifyBindAccountState(context);
    }

    /**
     * Builds the bind page URL from the platform base address plus the current uid, pagetype=1 and
     * g_status (1 when the user has a gift, otherwise 0), and opens it in a web view on the main
     * thread.
     */
    public void openBindAccount(Context context) {
        if (!ThreadUtils.isMainThread()) {
            new Handler(Looper.getMainLooper()).post(() -> openBindAccount(context));
            return;
        }
        String uid = UserInformation.getInstance().getmUser().getUid();
        BindAccountState state = getBindAccountState(context, uid);
        // Without a stored snapshot, g_status cannot be derived, so nothing is opened.
        if (state == null) {
            Logger.e("openBindAccount: no state found, skip");
            return;
        }
        String bindAccountUrl = UrlManager.getPlatformUrl().bindAccountUrl();
        final UrlManager urlManager = UrlManager.getInstance();
        String url = urlManager.appendParams2WebUrl(context, bindAccountUrl);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("uid", UserInformation.getInstance().getmUser().getUid());
        builder.appendQueryParameter("pagetype", "1");
        builder.appendQueryParameter("g_status", state.hasGift ? "1" : "0");
        urlManager.startWebView(context, builder.toString(), "", null);
    }

    /**
     * Called with the login response data; it refreshes the server-driven flags, counts launches
     * and, when needed, starts the gift status request.
     */
    void processBindAccount(Context context, String uid, String loginAccount, JSONObject dataObj) {
        Logger.i("processBindAccount uid=" + uid + " loginAccount=" + loginAccount);
        // When the response lacks bind_pop_state, nothing is stored and the previous snapshot
        // stays as it was.
        if (dataObj.has("bind_pop_state")) {
            int bindPopState = dataObj.optInt("bind_pop_state", -1);
            boolean hasSecondaryLoginPopup = bindPopState == 1;
            int bindGiftState = dataObj.optInt("bind_gift_state", -1);
            boolean hasGift = bindGiftState == 1;
            // Only the value 1 counts; a missing field falls back to 2 and so reads as false.
            boolean isAccountBound = dataObj.optInt("is_bind", 2) == 1;
            boolean isThirdPartyAccount = dataObj.optInt("is_third_party", 2) == 1;
            boolean needFetchGiftStatus;
            synchronized (this) {
                BindAccountState state = getBindAccountState(context, uid);
                String guid = DataReportManager.getInstance().getGUID();
                String lastLaunchGuid = state == null ? "" : state.lastLaunchGuid;
                // A launch is counted once per GUID: stored count 2 with last GUID "A" and current
                // GUID "B" gives count 3 and stores "B"; a second call with "B" keeps count 3.
                boolean isNewLaunch = !guid.equals(lastLaunchGuid);
                int launchCount = (state != null ? state.launchCount : 0) + (isNewLaunch ? 1 : 0);
                // With no stored state this resolves to the current GUID, so the first call starts
                // the count at 1 and records that GUID.
                String newLastLaunchGuid = isNewLaunch && state != null ? guid : (state != null ? state.lastLaunchGuid : guid);
                GiftClaimState giftClaimState = state != null ? state.giftClaimState : GiftClaimState.UNKNOWN;
                // The claim state and the popup flag come from the stored snapshot, so fresh
                // server data never resets them.
                boolean isBindAccountPopupShown = state != null && state.isBindAccountPopupShown;
                Logger.i("processBindAccount(bind_pop_state): isNewLaunch=" + isNewLaunch + " launchCount=" + launchCount + " hasSecondaryLoginPopup=" + hasSecondaryLoginPopup + " hasGift=" + hasGift + " isAccountBound=" + isAccountBound + " isThirdPartyAccount=" + isThirdPartyAccount + " giftClaimState=" + giftClaimState + " isBindAccountPopupShown=" + isBindAccountPopupShown);
                updateBindAccountState(context, uid, hasSecondaryLoginPopup, hasGift, isAccountBound, isThirdPartyAccount, giftClaimState, launchCount, newLastLaunchGuid, isBindAccountPopupShown, loginAccount);
                // Skipped once the gift is CLAIMED; UNKNOWN and UNCLAIMED both trigger a request,
                // which runs after the lock is released.
                needFetchGiftStatus = hasGift && giftClaimState != GiftClaimState.CLAIMED;
            }
            if (needFetchGiftStatus) {
                fetchGiftStatus(context, uid);
            }
        }
    }

    /**
     * Single write path: replaces the cached snapshot and persists every field as JSON under the
     * uid's key; an empty uid writes nothing.
     */
    private void updateBindAccountState(Context context, String uid, boolean hasSecondaryLoginPopup, boolean hasGift, boolean isAccountBound, boolean isThirdPartyAccount, GiftClaimState giftClaimState, int launchCount, String lastLaunchGuid, boolean isBindAccountPopupShown, String loginAccount) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Logger.i("updateBindAccountState uid=" + uid + " hasSecondaryLoginPopup=" + hasSecondaryLoginPopup + " hasGift=" + hasGift + " isAccountBound=" + isAccountBound + " isThirdPartyAccount=" + isThirdPartyAccount + " giftClaimState=" + giftClaimState + " launchCount=" + launchCount + " lastLaunchGuid=" + lastLaunchGuid + " isBindAccountPopupShown=" + isBindAccountPopupShown + " loginAccount=" + loginAccount);
        // The cache is set before persisting, so if building the JSON or writing fails, this
        // process still sees the new snapshot while the stored copy keeps the old one.
        stateCache = new BindAccountState(uid, hasSecondaryLoginPopup, hasGift, isAccountBound, isThirdPartyAccount, giftClaimState, launchCount, lastLaunchGuid, isBindAccountPopupShown, loginAccount);
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_HAS_SECONDARY_LOGIN_POPUP, hasSecondaryLoginPopup);
            json.put(KEY_HAS_GIFT, hasGift);
            json.put(KEY_IS_ACCOUNT_BOUND, isAccountBound);
            json.put(KEY_IS_THIRD_PARTY_ACCOUNT, isThirdPartyAccount);
            json.put(KEY_GIFT_CLAIM_STATE, giftClaimState.name());
            json.put(KEY_LAUNCH_COUNT, launchCount);
            json.put(KEY_LAST_LAUNCH_GUID, lastLaunchGuid);
            json.put(KEY_IS_BIND_ACCOUNT_POPUP_SHOWN, isBindAccountPopupShown);
            json.put(KEY_LOGIN_ACCOUNT, loginAccount);
            SharedPreferences sp = ApplicationPrefUtils.getSharedPreferences(context);
            // apply() commits to memory at once and writes to disk asynchronously.
            sp.edit().putString(KEY_BIND_STATE_PREFIX + uid, json.toString()).apply();
        } catch (Exception e) {
            Logger.e("updateBindAccountState error: " + e.getMessage());
        }
    }

    /**
     * Returns the cached snapshot when it belongs to uid, otherwise loads and caches it from
     * preferences; null for an empty uid, no stored entry or unparsable JSON.
     */
    private BindAccountState getBindAccountState(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        BindAccountState cached = stateCache;
        if (cached != null && uid.equals(cached.uid)) {
            Logger.i("getBindAccountState uid=" + uid + " cache hit");
            return cached;
        }
        try {
            SharedPreferences sp = ApplicationPrefUtils.getSharedPreferences(context);
            String jsonStr = sp.getString(KEY_BIND_STATE_PREFIX + uid, "");
            if (TextUtils.isEmpty(jsonStr)) {
                Logger.i("getBindAccountState uid=" + uid + " no data in SP");
                return null;
            }
            Logger.i("getBindAccountState uid=" + uid + " loaded from SP");
            JSONObject json = new JSONObject(jsonStr);
            GiftClaimState giftClaimState;
            try {
                // An unknown stored name throws IllegalArgumentException from valueOf, which is
                // caught and mapped to UNKNOWN.
                giftClaimState = GiftClaimState.valueOf(json.optString(KEY_GIFT_CLAIM_STATE, GiftClaimState.UNKNOWN.name()));
            } catch (IllegalArgumentException e) {
                giftClaimState = GiftClaimState.UNKNOWN;
            }
            // Missing fields fall back to the opt defaults: false, 0 or an empty string.
            BindAccountState state = new BindAccountState(uid, json.optBoolean(KEY_HAS_SECONDARY_LOGIN_POPUP), json.optBoolean(KEY_HAS_GIFT), json.optBoolean(KEY_IS_ACCOUNT_BOUND), json.optBoolean(KEY_IS_THIRD_PARTY_ACCOUNT), giftClaimState, json.optInt(KEY_LAUNCH_COUNT), json.optString(KEY_LAST_LAUNCH_GUID), json.optBoolean(KEY_IS_BIND_ACCOUNT_POPUP_SHOWN), json.optString(KEY_LOGIN_ACCOUNT));
            stateCache = state;
            return state;
        } catch (Exception e) {
            Logger.e("getBindAccountState error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Requests the gift claim state with the stored app_pst value and, on success, merges the
     * result into the stored snapshot and refreshes the entry.
     */
    private void fetchGiftStatus(Context context, String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_pst", ApplicationPrefUtils.getString(context, "app_pst", ""));
        DoRequestUtils.doGetRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.i("fetchGiftStatus success: " + paramObject);
                JSONObject list = paramObject.optJSONObject("list");
                if (list == null) {
                    return;
                }
                // Only 1 maps to CLAIMED; any other value, including the -1 used when the field is
                // missing, is stored as UNCLAIMED.
                int giftStatus = list.optInt("gift_status", -1);
                Logger.i("gift_status: " + giftStatus);
                boolean shouldNotify = false;
                synchronized (BindAccountManager.this) {
                    // Re-reads the snapshot rather than reusing one from before the request, so
                    // changes made while it was in flight (a bind, the popup flag, a new launch
                    // count) are kept.
                    BindAccountState currentState = getBindAccountState(context, uid);
                    if (currentState != null) {
                        updateBindAccountState(context, currentState.uid, currentState.hasSecondaryLoginPopup, currentState.hasGift, currentState.isAccountBound, currentState.isThirdPartyAccount, giftStatus == 1 ? GiftClaimState.CLAIMED : GiftClaimState.UNCLAIMED, currentState.launchCount, currentState.lastLaunchGuid, currentState.isBindAccountPopupShown, currentState.loginAccount);
                        shouldNotify = true;
                    }
                }
                if (shouldNotify) {
                    notifyBindAccountState(context);
                }
            }

            @Override
            public void callbackError(String msg, Throwable ex) {
                // On failure the claim state stays as it was, so an UNKNOWN state keeps hiding the
                // entry for a bound user.
                Logger.e("fetchGiftStatus error: " + msg);
            }
        }, new RequestModel(UrlManager.getPlatformUrl().getBindAccountGiftStateUrl(), params));
    }

    /**
     * Immutable snapshot of one user's bind data; every change builds a new instance through
     * updateBindAccountState with all fields copied.
     */
    private static class BindAccountState {
        public final String uid;
        public final boolean hasSecondaryLoginPopup;
        public final boolean hasGift;
        public final boolean isAccountBound;
        public final boolean isThirdPartyAccount;
        public final GiftClaimState giftClaimState;
        public final int launchCount;
        public final String lastLaunchGuid;
        public final boolean isBindAccountPopupShown;
        public final String loginAccount;

        BindAccountState(String uid, boolean hasSecondaryLoginPopup, boolean hasGift, boolean isAccountBound, boolean isThirdPartyAccount, GiftClaimState giftClaimState, int launchCount, String lastLaunchGuid, boolean isBindAccountPopupShown, String loginAccount) {
            this.uid = uid;
            this.hasSecondaryLoginPopup = hasSecondaryLoginPopup;
            this.hasGift = hasGift;
            this.isAccountBound = isAccountBound;
            this.isThirdPartyAccount = isThirdPartyAccount;
            this.giftClaimState = giftClaimState;
            this.launchCount = launchCount;
            this.lastLaunchGuid = lastLaunchGuid;
            this.isBindAccountPopupShown = isBindAccountPopupShown;
            this.loginAccount = loginAccount;
        }
    }
}
