/*
 * DoRequestUtils calls exactly one of these two methods per request, always on the main thread.
 */
package com.branefen.baselibs.network;

/**
 * Answer of a request, delivered on the main thread: the parsed body, or the reason it failed
 * (never a null throwable).
 */
public abstract class DataCallback<T> {

    public abstract void callbackSuccess(T data);

    public abstract void callbackError(String msg, Throwable throwable);
}
