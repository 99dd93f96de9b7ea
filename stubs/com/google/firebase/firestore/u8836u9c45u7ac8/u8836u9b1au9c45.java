// Stand-in for a Firestore SDK interface: a function from one value (here, a Cursor) to another.
package com.google.firebase.firestore.u8836u9c45u7ac8;

public interface u8836u9b1au9c45 {
    Object 蠶鬚矡鷙鬚癵(Object o);
}
