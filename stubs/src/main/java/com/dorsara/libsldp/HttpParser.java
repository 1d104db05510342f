/*
 * Part of the stand-in for the stream player library's missing core (not served): reads the
 * status line and headers of an HTTP (or ICY) response.
 */
package com.dorsara.libsldp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class HttpParser {
    private boolean complete;
    private int statusCode;
    private String statusText = "";
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Parses data[0..length): returns the header length (where the body starts) once the blank line
     * has come, 0 while the headers are incomplete, -1 for a malformed response.
     */
    int parse(byte[] data, int length) {
        int end = -1;
        for (int i = 3; i < length; i++) {
            if (data[i] == '\n' && data[i - 1] == '\r' && data[i - 2] == '\n' && data[i - 3] == '\r') {
                end = i + 1;
                break;
            }
        }
        if (end < 0) {
            complete = false;
            return 0;
        }
        String[] lines = new String(data, 0, end, StandardCharsets.ISO_8859_1).split("\r\n");
        String[] status = lines[0].split(" ", 3);
        if (status.length < 2 || !(status[0].startsWith("HTTP/") || status[0].equals("ICY"))) return -1;
        try {
            statusCode = Integer.parseInt(status[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
        statusText = status.length > 2 ? status[2] : "";
        headers.clear();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        complete = true;
        return end;
    }

    boolean getComplete() { return complete; }
    int getStatusCode() { return statusCode; }
    String getStatusText() { return statusText; }

    String getHeader(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    String getContentType() {
        String type = getHeader("content-type");
        return type == null ? "" : type.split(";")[0].trim();
    }

    /** icy-metaint: audio bytes between metadata blocks; 0 when the server sends none. */
    int getMetadataInterval() {
        try {
            String v = getHeader("icy-metaint");
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
