// Stand-in for the app's API server: the in-memory store of what the app sends, one list per kind of item.
package com.dw.btime.stubs.apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Items are kept as the JSON the app sent, keyed by kind (the dto class name) and by a number of their own. */
class ItemStore {
    private final Map<String, LinkedHashMap<Long, JsonObject>> kinds = new LinkedHashMap<>();
    private final Map<JsonObject, Long> owners = new java.util.IdentityHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    long nextId() {
        return ids.incrementAndGet();
    }

    private LinkedHashMap<Long, JsonObject> of(String kind) {
        return kinds.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** Adds the item, or merges it into the stored one with the same id field value. */
    synchronized JsonObject save(String kind, String idField, JsonObject item, long uid) {
        dropLocalState(item);
        LinkedHashMap<Long, JsonObject> items = of(kind);
        Long id = null;
        if (idField != null && item.has(idField) && item.get(idField).isJsonPrimitive()) {
            try {
                id = item.get(idField).getAsLong();
            } catch (NumberFormatException e) {
                id = null;
            }
            if (id != null && id <= 0) {
                id = null; // a local id the app gives what it has not sent yet: the store gives its own
            }
        }
        JsonObject old = id != null ? items.get(id) : null;
        long now = System.currentTimeMillis();
        if (old != null) {
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                old.add(e.getKey(), e.getValue());
            }
            old.addProperty("updateTime", now);
            return old;
        }
        if (id == null) {
            id = nextId();
            if (idField != null) {
                item.addProperty(idField, id);
            }
        }
        if (!item.has("uid")) {
            item.addProperty("uid", uid);
        }
        if (!item.has("createTime")) {
            item.addProperty("createTime", now);
        }
        items.put(id, item);
        owners.put(item, uid);
        return item;
    }

    /**
     * Items whose fields equal every filter that names a field they have (whatever its case); with no such filter, the caller's own
     * items and the held ones (owner 0, put on the server by an operator), which every user sees.
     */
    synchronized List<JsonObject> find(String kind, Map<String, String> filters, long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : of(kind).values()) {
            int matched = 0;
            boolean ok = true;
            for (Map.Entry<String, String> f : filters.entrySet()) {
                JsonElement v = field(item, f.getKey());
                if (v == null || !v.isJsonPrimitive()) {
                    continue;
                }
                matched++;
                if (!v.getAsString().equals(f.getValue())) {
                    ok = false;
                    break;
                }
            }
            if (ok && (matched > 0 || uid == owner(item) || owner(item) == 0)) {
                out.add(item);
            }
        }
        return out;
    }

    /** The item's field of this name, or else of this name in another case (a record's BID for a filter's bid). */
    private static JsonElement field(JsonObject item, String name) {
        if (item.has(name)) {
            return item.get(name);
        }
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    synchronized boolean hasField(String kind, String field) {
        for (JsonObject item : of(kind).values()) {
            if (item.has(field)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the items matching at least one filter (never the whole kind); returns how many. */
    synchronized int remove(String kind, Map<String, String> filters, long uid) {
        int n = 0;
        LinkedHashMap<Long, JsonObject> items = of(kind);
        for (Map.Entry<Long, JsonObject> e : new ArrayList<>(items.entrySet())) {
            JsonObject item = e.getValue();
            int matched = 0;
            boolean ok = true;
            for (Map.Entry<String, String> f : filters.entrySet()) {
                JsonElement v = item.get(f.getKey());
                if (v != null && v.isJsonPrimitive()) {
                    matched++;
                    ok &= v.getAsString().equals(f.getValue());
                }
            }
            if (ok && matched > 0) {
                items.remove(e.getKey());
                owners.remove(item);
                n++;
            }
        }
        return n;
    }

    /** The app's own upload state ("local": waiting, creating, ...) of an item and its parts is no server data. */
    private static void dropLocalState(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(ItemStore::dropLocalState);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement local = o.get("local");
            if (local != null && local.isJsonPrimitive() && local.getAsJsonPrimitive().isNumber()) {
                o.remove("local");
            }
            o.entrySet().forEach(x -> dropLocalState(x.getValue()));
        }
    }

    private long owner(JsonObject item) {
        Long o = owners.get(item);
        return o == null ? -1 : o;
    }
}
