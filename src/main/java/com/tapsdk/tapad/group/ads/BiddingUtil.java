package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.config.ThreadManager;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Ranks the ads a load gathered. The server may send a Lua ranking script: its function (named by
 * the server) gets the candidates as a table of {price, network, bidding_type, level} and returns
 * their indexes (1-based), best first. Without a script, or when it fails, breaks its time limit
 * or returns something else, the ads rank by price, then by level.
 */
public final class BiddingUtil {

    private static volatile boolean priceEnable;
    private static volatile String luaName;
    private static volatile String luaText;
    private static volatile long luaTimeOutMs;

    private BiddingUtil() {
    }

    /** One ad of the ranking. */
    public static final class Candidate {
        public final long price;
        public final String network;
        public final int biddingType;
        public final int level;

        public Candidate(long price, String network, int biddingType, int level) {
            this.price = price;
            this.network = network;
            this.biddingType = biddingType;
            this.level = level;
        }
    }

    /** Keeps the server's script; one that does not compile is dropped. */
    public static void setLuaArgs(String name, String text, long period, long timeOut) {
        try {
            JsePlatform.standardGlobals().load(text, name);
            luaName = name;
            luaText = text;
            luaTimeOutMs = timeOut > 0 ? timeOut : 100;
        } catch (Exception e) {
            luaName = null;
            luaText = null;
        }
    }

    /** Whether the public ads' extra info may carry their price (the server's field whitelist). */
    public static void setPriceEnable(boolean enable) {
        priceEnable = enable;
    }

    public static boolean isPriceEnable() {
        return priceEnable;
    }

    /** The candidates' indexes, best first. */
    public static List<Integer> rank(List<Candidate> candidates) {
        List<Integer> byPrice = rankByPrice(candidates);
        String name = luaName;
        String text = luaText;
        if (name == null || text == null || candidates.isEmpty()) {
            return byPrice;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("lua_name", name);
        params.put("candidate_count", candidates.size());
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_LUA_BIDDING_START, params);
        try {
            Future<List<Integer>> future = ThreadManager.executor().submit(() -> runScript(name, text, candidates));
            List<Integer> order;
            try {
                order = future.get(luaTimeOutMs, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // the interrupt stops the script at its next hook
                future.cancel(true);
                throw e;
            }
            params.put("order", order.toString());
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_BIDDING_LUA_SUCCESS, params);
            return order;
        } catch (Exception e) {
            params.put("error_msg", String.valueOf(e));
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_BIDDING_LUA_FAIL, params);
            return byPrice;
        } finally {
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_LUA_BIDDING_COMPLETE, params);
        }
    }

    static List<Integer> rankByPrice(List<Candidate> candidates) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, (a, b) -> {
            Candidate x = candidates.get(a);
            Candidate y = candidates.get(b);
            if (x.price != y.price) {
                return Long.compare(y.price, x.price);
            }
            return Integer.compare(x.level, y.level);
        });
        return order;
    }

    private static List<Integer> runScript(String name, String text, List<Candidate> candidates) {
        Globals globals = JsePlatform.debugGlobals();
        // every 1000 instructions the script checks whether its time ran out
        LuaValue sethook = globals.get("debug").get("sethook");
        globals.set("debug", LuaValue.NIL);
        sethook.invoke(LuaValue.varargsOf(new LuaValue[]{new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                if (Thread.currentThread().isInterrupted()) {
                    throw new LuaError("ranking script timed out");
                }
                return NONE;
            }
        }, LuaValue.EMPTYSTRING, LuaValue.valueOf(1000)}));
        globals.load(text, name).call();
        LuaTable input = new LuaTable();
        for (int i = 0; i < candidates.size(); i++) {
            Candidate c = candidates.get(i);
            LuaTable item = new LuaTable();
            item.set("price", LuaValue.valueOf(c.price));
            item.set("network", LuaValue.valueOf(c.network));
            item.set("bidding_type", LuaValue.valueOf(c.biddingType));
            item.set("level", LuaValue.valueOf(c.level));
            input.set(i + 1, item);
        }
        LuaValue result = globals.get(name).call(input);
        if (!result.istable()) {
            throw new IllegalStateException("ranking script returned " + result.typename());
        }
        List<Integer> order = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        LuaTable table = result.checktable();
        for (int i = 1; i <= table.length(); i++) {
            int index = table.get(i).checkint() - 1;
            if (index < 0 || index >= candidates.size() || !seen.add(index)) {
                throw new IllegalStateException("ranking script returned a bad index " + (index + 1));
            }
            order.add(index);
        }
        if (order.size() != candidates.size()) {
            throw new IllegalStateException("ranking script left out candidates");
        }
        return order;
    }
}
