/*
 * Contract a payment plugin implements; isSupportMethod lets callers ask by method name whether a
 * call is supported.
 */
package com.game.usdk.interfaces;

import android.content.Context;

import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;

/**
 * 支付插件接口
 */
public interface IGamePayPluginApi {
    void pay(Context context, GameUOrder order, GameUPayListener listener);

    void manageAllSubscriptions(Context context);

    boolean isSupportMethod(String methodName);
}
