package com.google.firebase.firestore.u8836u9c45u7675;

import android.database.Cursor;

import java.util.List;
import java.util.Set;

/**
 * Like the row-list callback, but also carries a set, so access$100 gets the loader, that set, the
 * list and the cursor in that order.
 */
final class u8836u9dd9u9f15u7675u7ac8u7ac8
        implements com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au8836u9dd9u7c3e {
    private final u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 蠶鬚矡鷙鬚癵;

    private final Set 蠶鬚竈癵颱鼕齇簾;

    private final List 蠶鬚竈鼕;

    private u8836u9dd9u9f15u7675u7ac8u7ac8(u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 loader, Set columns, List rows) {
        this.蠶鬚矡鷙鬚癵 = loader;
        this.蠶鬚竈癵颱鼕齇簾 = columns;
        this.蠶鬚竈鼕 = rows;
    }

    public static com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au8836u9dd9u7c3e 蠶鬚竈癵颱鼕齇簾(
            u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 loader, Set columns, List rows) {
        return new u8836u9dd9u9f15u7675u7ac8u7ac8(loader, columns, rows);
    }

    @Override
    public void 蠶鬚矡鷙鬚癵(Object o) {
        // Any non-Cursor argument fails the cast before access$100 is reached.
        u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4.access$100(蠶鬚矡鷙鬚癵, 蠶鬚竈癵颱鼕齇簾, 蠶鬚竈鼕, (Cursor) o);
    }
}
