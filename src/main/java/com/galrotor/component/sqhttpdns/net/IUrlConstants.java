package com.galrotor.component.sqhttpdns.net;

/**
 * HTTPDNS 服务地址。没有内置 IP：首次请求按域名发出，之后使用服务配置下发的 service_ips
 */
public interface IUrlConstants {

    /**
     * HTTPDNS 服务域名
     */
    String HTTP_DNS_SERVER_DOMAIN = "httpdns.example";

    /**
     * 内置的 HTTPDNS 服务 IP
     */
    String[] HTTP_DNS_SERVER_DEFAULT_IPS = new String[0];

    /**
     * 内置的逃生域名列表，业务下发的列表优先
     */
    String[] ESCAPE_HOST_ARRAY = new String[0];
}
