package com.google.firebase.firestore.local;

import android.database.Cursor;

/**
 * Stateless singleton mapping a cursor through readString instead of readLong; the two classes
 * differ only in that call.
 */
final class StringColumnFunction
        implements com.google.firebase.firestore.util.Function {
    private static final StringColumnFunction INSTANCE =
            new StringColumnFunction();

    private StringColumnFunction() {
    }

    public static com.google.firebase.firestore.util.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // A non-Cursor argument throws ClassCastException here.
        return RowReader.readString((Cursor) o);
    }
}
