package com.tapsdk.tapad;

/**
 * 失败类型枚举
 */
public enum FailureType {
    /**
     * 标准失败回调
     */
    STANDARD_CALLBACK,
    
    /**
     * Pinned Shortcuts 查询
     */
    PINNED_SHORTCUTS_QUERY,
    
    /**
     * 本地验证失败
     */
    LOCAL_VALIDATION,
    
    /**
     * 超时失败
     */
    TIMEOUT,
    
    /**
     * 异常失败
     */
    EXCEPTION
}
