package com.google.firebase.firestore.u8836u9c45u7675;

import android.database.Cursor;

/**
 * Stateless singleton mapping a cursor through access$200 instead of access$300; the two classes
 * differ only in that call.
 */
final class u8836u9dd9u9f47u8836u9b1au7cf4u8c9cu7c72u9f47
        implements com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au9c45 {
    private static final u8836u9dd9u9f47u8836u9b1au7cf4u8c9cu7c72u9f47 蠶鬚矡鷙鬚癵 =
            new u8836u9dd9u9f47u8836u9b1au7cf4u8c9cu7c72u9f47();

    private u8836u9dd9u9f47u8836u9b1au7cf4u8c9cu7c72u9f47() {
    }

    public static com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au9c45 蠶鬚竈癵颱鼕齇簾() {
        return 蠶鬚矡鷙鬚癵;
    }

    @Override
    public Object 蠶鬚矡鷙鬚癵(Object o) {
        // A non-Cursor argument throws ClassCastException here.
        return u8836u9dd9u9f47u9dd9u77e1.access$200((Cursor) o);
    }
}
