/*
 * An immutable result made through its Builder; build copies the builder's code and message, so
 * changing the builder afterwards does not alter an earlier result.
 */
package com.tapsdk.tapad;

/**
 * The outcome of an OAID lookup step: code 0 is success, the others name what failed.
 */
public final class OaidResult {
    public final int code;
    public final String message;

    public OaidResult(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
    }

    public static final class Builder {
        public int code;
        /**
         * Until defaultCode or defaultMessage is called, the builder holds code 0 and an empty
         * message; defaultMessage sets "success".
         */
        public String message = "";

        public Builder defaultCode() {
            this.code = 0;
            return this;
        }

        public Builder defaultMessage() {
            this.message = "success";
            return this;
        }

        public OaidResult build() {
            return new OaidResult(this);
        }
    }
}
