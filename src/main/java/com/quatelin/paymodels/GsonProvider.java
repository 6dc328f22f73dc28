package com.quatelin.paymodels;

import com.google.gson.Gson;

/*
 * The one Gson instance that reads and writes the models exchanged with the payment app.
 */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
