/*
 * Immutable ad response built from a mutable Builder: the constructor copies type, url, token and
 * label from the builder and takes its own snapshot of the extras map. Builder fields are public
 * and set directly before the AdResponse is constructed; the static getters read them back.
 */
package com.tapsdk.tapad;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdResponse {
    public final int type;
    public final String url;
    public final String token;
    public final String label;
    public final Map<String, Object> extras;

    public AdResponse(Builder builder) {
        type = Builder.getType(builder);
        url = Builder.getUrl(builder);
        token = Builder.getToken(builder);
        label = Builder.getLabel(builder);
        // A null or empty builder map gives an empty map. Otherwise the entries are copied into a
        // new HashMap and wrapped read-only, so later changes to builder.extras do not reach this
        // response.
        if (Builder.getExtras(builder) != null && !Builder.getExtras(builder).isEmpty()) {
            extras = Collections.unmodifiableMap(new HashMap<>(Builder.getExtras(builder)));
        } else {
            extras = Collections.emptyMap();
        }

    }

    /**
     * Only type is fixed at construction. url, token, label and extras stay null until the caller
     * assigns them.
     */
    public static final class Builder {
        public final int type;
        public String url;
        public String token;
        public String label;
        public HashMap extras;

        public Builder(int type) {
            this.type = type;
        }

        public static int getType(Builder builder) {
            return builder.type;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static String getToken(Builder builder) {
            return builder.token;
        }

        public static String getLabel(Builder builder) {
            return builder.label;
        }

        public static HashMap getExtras(Builder builder) {
            return builder.extras;
        }
    }
}
