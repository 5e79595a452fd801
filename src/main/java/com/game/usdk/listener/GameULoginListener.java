/*
 * Login outcome: the GameUser on success, or a code and message on failure.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/**
 * 登录结果回调
 */
public interface GameULoginListener {
    void loginSuccess(GameUser gameUser);

    void loginFail(int code, String errMsg);
}
