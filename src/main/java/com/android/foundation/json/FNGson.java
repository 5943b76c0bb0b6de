/*
 * Holds one Gson, configured once and shared by the whole app through store(). toJson writes
 * objects. fromJson accepts JSON text, a parsed JsonElement or any object, turning the last into a
 * tree before reading it as the wanted type. Two nested adapters convert the framework's date and
 * timestamp classes to and from strings.
 */
package com.android.foundation.json;

import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The shared Gson of the app. Fields marked @FNTransient (and Java transient/static fields) are
 * skipped; FNDate and FNTimestamp travel as their server format strings (see those classes).
 */
public class FNGson {
    /**
     * Created when the class loads. The Gson inside does not change after create(), so the one
     * instance can be used from any thread.
     */
    private static final FNGson STORE = new FNGson();

    private final Gson gson;

    private FNGson() {
        gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // Only the annotation is checked here; Gson's default exclusion of
                        // transient and static fields still applies alongside this strategy.
                        return field.getAnnotation(FNTransient.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .registerTypeAdapter(FNDate.class, new FNDateAdapter().nullSafe())
                .registerTypeAdapter(FNTimestamp.class, new FNTimestampAdapter().nullSafe())
                .create();
    }

    public static FNGson store() {
        return STORE;
    }

    /**
     * Reads JSON text, or re-reads an already parsed value (maps and lists as gson gives them), as
     * the given class. Null gives null.
     */
    public <T> T fromJson(Class<T> classOfT, Object json) {
        return fromJson((Type) classOfT, json);
    }

    public <T> T fromJson(Type typeOfT, Object json) {
        if (json == null) {
            return null;
        }
        if (json instanceof String) {
            return gson.fromJson((String) json, typeOfT);
        }
        // A JsonElement is read directly. Anything else is first turned into a tree, so a map from
        // an earlier untyped parse can become a typed entity. A String is always taken as JSON
        // text, never as a plain value.
        JsonElement tree = json instanceof JsonElement ? (JsonElement) json : gson.toJsonTree(json);
        return gson.fromJson(tree, typeOfT);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    private static class FNDateAdapter extends TypeAdapter<FNDate> {
        @Override
        public void write(JsonWriter out, FNDate value) throws IOException {
            out.value(value.toServerFormat());
        }

        @Override
        public FNDate read(JsonReader in) throws IOException {
            return FNDate.fromServerFormat(in.nextString());
        }
    }

    /**
     * Writes the server format; reads it, or a number of epoch milliseconds.
     */
    private static class FNTimestampAdapter extends TypeAdapter<FNTimestamp> {
        @Override
        public void write(JsonWriter out, FNTimestamp value) throws IOException {
            out.value(value.toServerFormat());
        }

        @Override
        public FNTimestamp read(JsonReader in) throws IOException {
            // A numeric token goes to the long constructor; nextLong throws NumberFormatException
            // for a fraction such as 1.5. Any other token is read as a string.
            if (in.peek() == JsonToken.NUMBER) {
                return new FNTimestamp(in.nextLong());
            }
            return FNTimestamp.fromServerFormat(in.nextString());
        }
    }
}
