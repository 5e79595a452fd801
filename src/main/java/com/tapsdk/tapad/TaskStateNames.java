/*
 * Maps task state codes 1 to 5 to fixed upper-case names.
 */
package com.tapsdk.tapad;

/**
 * 任务状态值（1~5）到名字字符串的映射。
 */
public final class TaskStateNames {

    public static String stateName(int taskState) {
        switch (taskState) {
            case 1: return "DEFAULT";
            case 2: return "STARTED";
            case 3: return "PAUSED";
            case 4: return "COMPLETE";
            case 5: return "ERROR";
            // Any value outside 1 to 5 throws, so callers must pass only those codes.
            default: throw new NullPointerException();
        }
    }
}
