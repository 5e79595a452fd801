package com.qq.e.comm.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GDT's load parameters.
 */
public class LoadAdParams {
    private Map<String, String> devExtra = new HashMap<>();

    public void setDevExtra(Map<String, String> devExtra) {
        this.devExtra = devExtra;
    }

    public Map<String, String> getDevExtra() {
        return devExtra;
    }
}
