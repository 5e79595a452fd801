package com.game.usdk.weidget.webview;

/**
 * 标记：显示 SDK 网页的页面
 */
public interface IWebUrl {
}
