/*
 * Stand-in for Firebase Performance (com.google.firebase:firebase-perf), which no registry here serves:
 * not the real library. Written from the app's callers only; performance monitoring is not rebuilt.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

/** Wraps a URL connection for monitoring; here it hands the connection back unchanged. */
public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns {@code connection} itself (no monitoring). */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
