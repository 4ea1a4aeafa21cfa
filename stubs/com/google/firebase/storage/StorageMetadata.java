/*
 * Stand-in for Firebase Storage's StorageMetadata: custom key/value pairs and the update time.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom values lack the real getCustomMetadata getter; content type, size and name are absent.
 */
public final class StorageMetadata {
    private final long updatedTimeMillis;
    final Map<String, String> customMetadata;

    StorageMetadata(long updatedTimeMillis, Map<String, String> customMetadata) {
        this.updatedTimeMillis = updatedTimeMillis;
        this.customMetadata = customMetadata;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    public static final class Builder {
        private final Map<String, String> customMetadata = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(0L, new HashMap<>(customMetadata));
        }
    }
}
