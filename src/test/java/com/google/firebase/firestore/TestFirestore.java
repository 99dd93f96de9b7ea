/*
 * Reads back and resets what the in-memory FirebaseFirestore holds: documents() copies a
 * collection's values into a new list in the order they were added, or returns an empty list for
 * an unknown name, and clear() drops every collection.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test code only: reads what the Firestore stand-in stored.
 */
public final class TestFirestore {

    public static List<Object> documents(String collection) {
        Map<String, Object> documents = FirebaseFirestore.collections.get(collection);
        return documents == null ? new ArrayList<>() : new ArrayList<>(documents.values());
    }

    public static void clear() {
        FirebaseFirestore.collections.clear();
    }
}
