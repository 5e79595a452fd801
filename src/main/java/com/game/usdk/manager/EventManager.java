/*
 * Buffers SDK events and dispatches them to named handlers. Until enableEvent is called, every
 * event posted through postEvent or postCustomEvent waits in sCacheEvents. enableEvent then
 * replays that queue oldest first, and later events go straight to realSendEvent. Standard events,
 * identified by an integer flag, reach every registered handler. Custom events reach only the
 * handler registered under the event's name. All state is static and shared by every caller.
 */
package com.game.usdk.manager;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {

    /**
     * Keyed by the name given at registration, with one handler per name, so a custom event's name
     * selects at most one handler.
     */
    private static final Map<String, EventHandler> eventHandlers = new HashMap<>();
    /**
     * Nothing shown sets this back to false, so after enabling, events are queued only while a
     * backlog remains.
     */
    private static boolean sEventEnabled = false;
    private static final List<BaseEvent> sCacheEvents = new ArrayList<>();

    /**
     * 注册事件处理器
     * @param handler 事件处理器
     */
    public static void registerEventHandler(String name, EventHandler handler) {
        // A null handler is ignored, and registering again under the same name replaces the
        // earlier handler.
        if (handler != null) {
            eventHandlers.put(name, handler);
        }
    }

    public static void enableEvent() {
        // The flag is set before draining. An event posted by a handler during the replay is
        // appended while items remain, so it is still delivered after the ones already waiting.
        sEventEnabled = true;
        if (!sCacheEvents.isEmpty()) {
            try {
                // Removing from the head before dispatch keeps posting order. realSendEvent
                // catches its own errors, so one failing handler ends that event's delivery but
                // not the drain.
                while (sCacheEvents.size() > 0) {
                    BaseEvent event = sCacheEvents.remove(0);
                    realSendEvent(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送事件
     */
    public static void postEvent(int eventFlag, HashMap<String, String> extra) {
        // BaseEvent keeps this map by reference, so changes the caller makes after posting are
        // what handlers see.
        Event event = new Event(eventFlag, extra);
        sendEvent(event);
    }

    /**
     * 发送自定义事件
     */
    public static void postCustomEvent(CustomEvent event) {
        sendEvent(event);
    }

    private static void sendEvent(BaseEvent event) {
        // Events are queued when disabled or when a backlog remains, so a new event never
        // overtakes older cached ones.
        if (sEventEnabled && sCacheEvents.isEmpty()) {
            realSendEvent(event);
        } else {
            sCacheEvents.add(event);
        }
    }

    private static void realSendEvent(BaseEvent baseEvent) {
        try {
            if (baseEvent instanceof Event) {
                Event event = (Event) baseEvent;
                LoggerU.d("event: " + event.flag);
                // Iterating over a copy means a handler that registers another during dispatch
                // does not disturb the loop. The reverse order follows HashMap order, not
                // registration order.
                ArrayList<EventHandler> list = new ArrayList<>(eventHandlers.values());
                for (int i = list.size() - 1; i >= 0; i--) {
                    EventHandler eventHandler = list.get(i);
                    eventHandler.onEvent(event);
                }
            } else if (baseEvent instanceof CustomEvent) {
                CustomEvent customEvent = (CustomEvent) baseEvent;
                LoggerU.d("custom event: name=" + customEvent.getName() +
                        ", eventParentId=" + customEvent.getEventParentId() +
                        ", eventId=" + customEvent.getEventId());
                // With no handler under this name, the event is discarded after the log line
                // above.
                EventHandler eventHandler = eventHandlers.get(customEvent.name);
                if (eventHandler != null) {
                    eventHandler.onCustomEvent(customEvent);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Any int is accepted as a flag; nothing checks a posted flag against these constants.
     */
    public static final class Event extends BaseEvent {

        public static final int EVENT_APPLICATION_ATTACH = 1001;

        public static final int EVENT_ACTIVITY_CREATE = 2001;
        public static final int EVENT_ACTIVITY_RESTART = 2002;
        public static final int EVENT_ACTIVITY_START = 2003;
        public static final int EVENT_ACTIVITY_RESUME = 2004;
        public static final int EVENT_ACTIVITY_PAUSE = 2005;
        public static final int EVENT_ACTIVITY_STOP = 2006;
        public static final int EVENT_ACTIVITY_DESTORY = 2007;
        public static final int EVENT_ACTIVITY_RESULT = 2008;
        public static final int EVENT_ACTIVITY_NEWINTENT = 2009;
        public static final int EVENT_ACTIVITY_CONFIGURATION_CHANGED = 2011;
        public static final int EVENT_ACTIVITY_PERMISSIONS_RESULT = 2010;

        public static final int EVENT_POLYMERIZATION_INIT = 6010;
        public static final int EVENT_POLYMERIZATION_INIT_SUCCESS = 6011;
        public static final int EVENT_POLYMERIZATION_INIT_FAILED = 6012;

        public static final int EVENT_POLYMERIZATION_LOGIN = 6020;
        public static final int EVENT_POLYMERIZATION_LOGIN_SUCCESS = 6021;
        public static final int EVENT_POLYMERIZATION_LOGIN_FAILED = 6022;
        public static final int EVENT_POLYMERIZATION_LOGIN_CANCEL = 6023;

        public static final int EVENT_POLYMERIZATION_PAY = 6040;
        public static final int EVENT_POLYMERIZATION_PAY_REQUEST = 6041;
        public static final int EVENT_POLYMERIZATION_PAY_SUCCESS = 6042;
        public static final int EVENT_POLYMERIZATION_PAY_FAILED = 6043;
        public static final int EVENT_POLYMERIZATION_PAY_CANCEL = 6044;

        public static final int EVENT_POLYMERIZATION_EXIT = 6050;
        public static final int EVENT_POLYMERIZATION_LOGOUT = 6060;

        public static final int EVENT_POLYMERIZATION_ORDER = 6070;
        public static final int EVENT_POLYMERIZATION_ORDER_SUCCESS = 6071;
        public static final int EVENT_POLYMERIZATION_ORDER_FAILED = 6072;
        public static final int EVENT_POLYMERIZATION_ORDER_NETWORK_ERROR = 6073;

        public static final int EVENT_POLYMERIZATION_DELIVERY = 6080;
        public static final int EVENT_POLYMERIZATION_DELIVERY_SUCCESS = 6081;
        public static final int EVENT_POLYMERIZATION_DELIVERY_FAILED = 6082;

        public static final int EVENT_POLYMERIZATION_CHOOSE_SERVER= 6101;
        public static final int EVENT_POLYMERIZATION_CREATE_ROLE = 6102;
        public static final int EVENT_POLYMERIZATION_ENTER_GAME = 6103;
        public static final int EVENT_POLYMERIZATION_ROLE_UPDATE = 6104;

        public static final int EVENT_POLYMERIZATION_CALLBACK_SWITCH_ACCOUNT_LISTENER = 6131;
        public static final int EVENT_POLYMERIZATION_GET_CHILD_GAME_ID = 6132;
        public static final int EVENT_POLYMERIZATION_GET_PLATFORM_ID = 6133;
        public static final int EVENT_POLYMERIZATION_GET_CLIENT_ID = 6134;
        public static final int EVENT_POLYMERIZATION_NOT_CONSUMED_ORDERS = 6135;

        private final int flag;

        public Event(int flag, HashMap<String, String> extra) {
            super(extra);
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }

    public static final class CustomEvent extends BaseEvent {

        private final String name;
        private final String eventParentId;
        private final String eventId;

        public CustomEvent(String name, String eventParentId, String eventId, HashMap<String, String> extra) {
            super(extra);
            this.name = name;
            this.eventParentId = eventParentId;
            this.eventId = eventId;
        }

        public String getName() {
            return name;
        }

        public String getEventParentId() {
            return eventParentId;
        }

        public String getEventId() {
            return eventId;
        }
    }

    private static class BaseEvent {

        private final HashMap<String, String> extra;
        private final long timeStamp;

        BaseEvent(HashMap<String, String> extra) {
            this.extra = extra;
            // Seconds since the epoch, taken at construction, so a queued event keeps the time it
            // was posted rather than the time it was delivered.
            timeStamp = System.currentTimeMillis() / 1000L;
        }

        public HashMap<String, String> getExtra() {
            return extra;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }

    /**
     * onCustomEvent does nothing by default, so a handler that overrides only onEvent ignores
     * custom events routed to its name.
     */
    public static abstract class EventHandler {

        /**
         * 常规事件回调
         */
        public abstract void onEvent(Event event);

        /**
         * 自定义事件回调 
         */
        public void onCustomEvent(CustomEvent event) {
        }
    }
}
