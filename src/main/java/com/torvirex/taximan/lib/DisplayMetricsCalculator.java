/*
 * Keeps the given context and, while being built, reads the screen's display metrics and density
 * in dots per inch.
 */
package com.torvirex.taximan.lib;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayMetricsCalculator {

    private Context mCtx = null;
    public DisplayMetricsCalculator(Context ctx){
        mCtx = ctx;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
    }
}
