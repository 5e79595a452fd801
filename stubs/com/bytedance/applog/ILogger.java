package com.bytedance.applog;

/** Stand-in for ByteDance's analytics SDK AppLog (com.bytedance.applog): its log sink. */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
