package com.pelravex.localcontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Gson helpers for logging objects and replies as JSON.
 */
public class JsonUtils {
    public static String objectToJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String toPrettyFormat(String json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(json));
    }
}
