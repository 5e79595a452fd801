package com.game.usdk.listener;

/**
 * 绑定账号入口是否展示的回调
 */
public interface GameUBindAccountListener {
    /**
     * 绑定账号入口可以展示
     * @param shouldShowEntry 是否展示绑定账号入口
     */
    void onShouldShowBindAccountEntry(boolean shouldShowEntry);
}
