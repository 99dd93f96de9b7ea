// Stand-in for a Firestore SDK interface: a function from one value (here, a Cursor) to another.
package com.google.firebase.firestore.util;

public interface Function {
    Object apply(Object o);
}
