/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: the value found at a path of the
 * in-memory tree when it was read.
 */
package com.google.firebase.database;

import java.util.Map;

public final class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public DataSnapshot child(String key) {
        Object childValue = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return new DataSnapshot(path + "/" + key, childValue);
    }

    public Object getValue() {
        return value;
    }
}
