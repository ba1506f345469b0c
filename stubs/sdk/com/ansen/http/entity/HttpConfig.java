/*
 * Stand-in for the HTTP helper library com.ansen.http, which no registry here serves: only the
 * members that the app calls, written from its callers. Settings shared by every HTTPCaller
 * request: whether to send a user agent, whether to log, the log tag, and fields added to every
 * request.
 */
package com.ansen.http.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConfig {

    private boolean agent;
    private boolean debug;
    private String tagName = "HTTPCaller";
    private final Map<String, String> commonFields = new LinkedHashMap<>();

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void addCommonField(String key, String value) {
        commonFields.put(key, value);
    }

    public Map<String, String> getCommonFields() {
        return commonFields;
    }
}
