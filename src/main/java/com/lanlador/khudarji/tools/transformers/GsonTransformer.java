package com.lanlador.khudarji.tools.transformers;

import com.google.gson.Gson;

/**
 * Turns a JSON text into one of the app's models.
 */
public class GsonTransformer {

    public static <T> T transform(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
