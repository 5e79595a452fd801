package com.mcto.sspsdk;

import java.util.Map;

/**
 * Stand-in for the compliance facts of an iQIYI app ad.
 */
public interface IQyAppComplianceInfo {
    String getAppName();

    /** Keys 包体大小, 版本, 开发者, 隐私条款, 权限列表, 应用功能. */
    Map<String, String> getAllInfoKV();
}
