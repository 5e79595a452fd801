package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for UC's attribution SDK Gism (com.gism.sdk): builds the events GismSDK.onEvent records. */
public class GismEventBuilder {

    /** One event: its name and fields. */
    public static class Event {
        final String name;
        final Map<String, Object> params = new LinkedHashMap<>();

        Event(String name) {
            this.name = name;
        }
    }

    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static RoleEventBuilder onRoleEVent() {
        return new RoleEventBuilder();
    }

    public static UpgradeEventBuilder onUpgradeEvent() {
        return new UpgradeEventBuilder();
    }

    public static class RegisterEventBuilder {
        private final Event event = new Event("register");

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            event.params.put("success", success);
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            event.params.put("type", type);
            return this;
        }

        public Event build() {
            return event;
        }
    }

    public static class PayEventBuilder {
        private final Event event = new Event("pay");

        public PayEventBuilder contentNum(int num) {
            event.params.put("num", num);
            return this;
        }

        public PayEventBuilder isPaySuccess(boolean success) {
            event.params.put("success", success);
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            event.params.put("amount", amount);
            return this;
        }

        public Event build() {
            return event;
        }
    }

    public static class RoleEventBuilder {
        public Event build() {
            return new Event("role");
        }
    }

    public static class UpgradeEventBuilder {
        private final Event event = new Event("upgrade");

        public UpgradeEventBuilder level(int level) {
            event.params.put("level", level);
            return this;
        }

        public Event build() {
            return event;
        }
    }
}
