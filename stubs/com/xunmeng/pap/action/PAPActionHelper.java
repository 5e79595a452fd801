package com.xunmeng.pap.action;

/** Stand-in for Pinduoduo's attribution SDK (com.xunmeng.pap): its events, recorded by PAPAction. */
public class PAPActionHelper {

    public static void onEventRegister(int type, boolean success) {
        PAPAction.record("register", "{type=" + type + ", success=" + success + "}");
    }

    public static void onEventOrderWay(int way, int cents, boolean success) {
        PAPAction.record("order", "{way=" + way + ", cents=" + cents + ", success=" + success + "}");
    }
}
