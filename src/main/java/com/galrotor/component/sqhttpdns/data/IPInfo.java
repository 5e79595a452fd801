/*
 * Mutable holder for one IP address and its weight, filled in through setters; unset fields stay
 * null and 0, and toString prints both for logs.
 */
package com.galrotor.component.sqhttpdns.data;

/**
 * 带权重的 IP
 */
public class IPInfo {

    private String ip;
    private int weight;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "IPInfo{ip: " + ip + ", weight: " + weight + "}";
    }
}
