/*
 * Singleton holding the list of minutes-to-arrive choices, parsed from the built-in default
 * "2,5,7,10,11". getConfig returns the SettingsRegistry value when it is non-empty and the
 * built-in list otherwise. hasMinutesToArrive, getOrderClass and toString use only the built-in
 * list.
 */
package com.torvirex.taximan;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.db.data.models.OrderNoMinutes;

public class MinutesToArriveConfig {

    private static MinutesToArriveConfig sInstance = null;

    public static synchronized MinutesToArriveConfig getInstance() {
        if (sInstance == null) {
            sInstance = new MinutesToArriveConfig();
        }

        return sInstance;
    }

    private int[] mConfig;

    public Class getOrderClass() {
        if (hasMinutesToArrive()) {
            return Order.class;
        } else {
            return OrderNoMinutes.class;
        }
    }

    public int[] getConfig() {
        int[] mac = SettingsRegistry.Companion.on(Application.getInstance()).getMinutesToArriveConfig();
        if (mac != null && mac.length > 0) {
            return mac;
        }

        return mConfig;
    }

    private MinutesToArriveConfig() {
        this("2,5,7,10,11");
    }

    private MinutesToArriveConfig(String in) {
        mConfig = parse(in);
    }

    /**
     * Parses a comma list, for example "2,5" into [2, 5]. A non-numeric or spaced token throws
     * NumberFormatException.
     */
    public static int[] parse(String config) {
        String[] tokens = config.split(",");

        // Splitting "" yields one empty token, which is treated as an empty list rather than a
        // parse error.
        if (tokens.length == 1 && tokens[0].equals("")) {
            return new int[0];
        }

        int[] out = new int[tokens.length];

        for (int i = 0; i < tokens.length; ++i) {
            out[i] = Integer.valueOf(tokens[i]);
        }

        return out;
    }

    public boolean hasMinutesToArrive() {
        return (mConfig.length > 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Leaves a trailing comma, for example "2,5,7,10,11,".
        for (int i = 0; i < mConfig.length; ++i) {
            sb.append(mConfig[i] + ",");
        }

        return sb.toString();
    }
}
