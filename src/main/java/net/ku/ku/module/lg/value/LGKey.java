/*
 * Maps each constant to the HTTP header name that its toString returns, for building requests.
 */
package net.ku.ku.module.lg.value;

public enum LGKey {

    LgRsDevice("User-Agent"),
    LgRsIP("X-Forwarded-For"),
    LgRsKey("Sec-WebSocket-Key");

    String text;

    LGKey(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
