package com.mcto.sspsdk;

import java.util.Map;

/**
 * Stand-in for what every iQIYI ad offers: its extras (impressionId, price), validity, release.
 */
public interface IQyAd {
    Map<String, String> getAdExtra();

    boolean isValid();

    void destroy();
}
