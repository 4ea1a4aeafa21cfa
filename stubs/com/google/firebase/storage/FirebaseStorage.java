/*
 * Stand-in for Firebase Storage (not served to this build). Buckets are folders under
 * firebase-storage/ in the app's files folder: uploads land there, downloads read from there.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing here is retried (the folder answers at once), so the limit is only kept.
     */
    private long maxOperationRetryTimeMillis = 120000;

    public void setMaxOperationRetryTimeMillis(long millis) {
        maxOperationRetryTimeMillis = millis;
    }

    File root() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
    }

    public StorageReference getReference() {
        return new StorageReference(this, "default", "");
    }

    /**
     * Takes a gs://bucket/path address.
     */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a storage address: " + url);
        }
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(this, rest, "")
                : new StorageReference(this, rest.substring(0, slash), rest.substring(slash + 1));
    }
}
