/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
 * FirebaseDatabase. A value listener gets the current value once, on the main thread, as Firebase
 * delivers the first snapshot.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DatabaseReference {
    private static final Set<ValueEventListener> listeners = new CopyOnWriteArraySet<>();
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onDataChange(new DataSnapshot(path, database.valueAt(path)));
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
