/*
 * Single callback, run once the user has accepted the privacy agreement.
 */
package com.game.usdk.listener;

/**
 * 同意隐私协议的回调
 */
public interface GameUAgreementListener {
    void onSuccess();
}
