/*
 * Minimal custom View that only passes its Context to View.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.view.View;

public class TestView extends View {
    public TestView(Context context) {
        super(context);
    }
}
