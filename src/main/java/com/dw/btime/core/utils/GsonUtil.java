/*
 * Builds Gson instances for the app's JSON. createGson and createGsonWithoutFormat share one
 * builder that adds both read and write adapters for Date and byte[], and they differ only in HTML
 * escaping. createSimpleGson is plain Gson with none of these adapters, so its Dates and byte
 * arrays take Gson's default forms. Each call returns a new instance.
 */
package com.dw.btime.core.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Gson set-ups of the app. On the wire a Date is its epoch milliseconds and a byte[] is Base64.
 */
public class GsonUtil {

    public static Gson createGson() {
        return builder().disableHtmlEscaping().create();
    }

    /** Like createGson, but HTML characters are escaped as Gson does by default. */
    public static Gson createGsonWithoutFormat() {
        return builder().create();
    }

    public static Gson createSimpleGson() {
        return new Gson();
    }

    private static GsonBuilder builder() {
        // Gson keeps a serializer and a deserializer registered for the same type side by side, so
        // these four calls give each of the two types a read path and a write path.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new UtilDateSerialization())
                .registerTypeAdapter(Date.class, new UtilDateDeserialization())
                .registerTypeAdapter(byte[].class, new UtilByteSerialization())
                .registerTypeAdapter(byte[].class, new UtilByteDeserialization());
    }

    public static class UtilDateSerialization implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }
    }

    public static class UtilDateDeserialization implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The text is first read as epoch milliseconds, so "1000" gives one second past the
            // epoch. Any other string falls back to the pattern, read in the device's default time
            // zone, and a string matching neither becomes a JsonParseException. A new
            // SimpleDateFormat is made on each call, so no formatter is shared between threads.
            String s = json.getAsString();
            try {
                return new Date(Long.parseLong(s));
            } catch (NumberFormatException e) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
                } catch (ParseException pe) {
                    throw new JsonParseException(pe);
                }
            }
        }
    }

    public static class UtilByteSerialization implements JsonSerializer<byte[]> {
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP keeps the Base64 on one line. Decoding with DEFAULT accepts the text with or
            // without line breaks.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.decode(json.getAsString(), Base64.DEFAULT);
        }
    }
}
