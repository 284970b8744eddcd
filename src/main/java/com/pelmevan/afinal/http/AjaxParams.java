/*
 * Builds a form-urlencoded body: fields keep the order they were first put in, and each key and
 * value is URL-encoded as UTF-8 and joined as key=value with '&'.
 */
package com.pelmevan.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a form; a null value is left out.
 */
public class AjaxParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A repeated key replaces the value but keeps the key's first position, since
        // LinkedHashMap keeps insertion order on re-put.
        if (value != null) {
            params.put(key, value);
        }
    }

    public String getParamString() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // For example {a=1, b="x y"} gives a=1&b=x+y, because URLEncoder writes a space as
            // '+'.
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
