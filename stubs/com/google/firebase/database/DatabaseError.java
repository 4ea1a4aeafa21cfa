/*
 * Stand-in for Firebase Realtime Database's DatabaseError: why a read was cancelled (the in-memory
 * tree never cancels one).
 */
package com.google.firebase.database;

public final class DatabaseError {
}
