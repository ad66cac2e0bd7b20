/*
 * Stand-in for the GroMore / Pangle ads SDK, which no registry serves: a plain ad service that
 * lets the app's ad code run. Not the real SDK.
 */
package com.bytedance.msdk.api;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
