package com.igexin.sdk;

/**
 * Stand-in for Getui push's debug log sink.
 */
public interface IUserLoggerInterface {
    void log(String msg);
}
