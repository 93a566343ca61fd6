/*
 * Stand-in for the repackaged Gson (com.google.myjson.Gson) the API library was built against, which
 * no registry serves: it hands every call on to the served com.google.gson.Gson. That class is
 * final, so this one wraps an instance of it instead of extending it.
 */
package com.google.myjson;

public class Gson {

    private final com.google.gson.Gson gson;

    public Gson() {
        gson = new com.google.gson.Gson();
    }

    /**
     * Parses the JSON text into a new instance of the class; null text gives null. Malformed JSON
     * throws com.google.gson.JsonSyntaxException (a RuntimeException).
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
