/*
 * Links a CountdownHelper's start and stop to the host AdManager's session: start sends one close
 * event to the current sink and clears it, so a repeated start sends nothing, and stop marks the
 * session finished.
 */
package com.tapsdk.tapad;

/**
 * 广告会话计时任务
 */
public final class AdSessionTask extends CountdownHelper {

    public final AdManager host;

    public AdSessionTask(AdManager host) {
        this.host = host;
    }

    /**
     * 向当前的 {@link RewardCountdownController} 发送 {@link AdCloseEvent}，随后将其清空
     */
    @Override
    public void start() {
        AdSessionState state = host.session;
        if (state.sink != null) {
            state.sink.dispatch(new AdCloseEvent());
            state.sink = null;
        }
    }

    /**
     * 设置 {@link AdSessionState#finished} 标志
     */
    @Override
    public void stop() {
        host.session.finished.set(true);
    }
}
