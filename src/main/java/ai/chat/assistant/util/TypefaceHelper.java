/*
 * Loads the bold font from the asset path named by R.string.font_bold and sets it on every
 * TextView inside a bottom navigation view, found by walking its view tree, which is how the item
 * labels get it.
 */
package ai.chat.assistant.util;

import ai.chat.assistant.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Puts the app's bold font on the bottom navigation's labels.
 */
public class TypefaceHelper {

    public static Typeface resolve(Context context) {
        // Each call reads the asset again; createFromAsset throws when the asset path is missing.
        return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_bold));
    }

    public static void apply(BottomNavigationView bottomNav, Typeface typeface) {
        setTypeface(bottomNav, typeface);
    }

    // Every TextView below the view gets the typeface.
    private static void setTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first walk, so labels nested inside item containers are reached too.
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
