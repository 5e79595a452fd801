package com.galrotor.component.sqhttpdns.data;

/**
 * IP类型枚举
 */
public enum IpType {

    /**
     * IP4
     */
    IPV4,

    /**
     * ip6
     */
    IPV6
}
