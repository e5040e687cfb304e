/*
 * Turns the heading of a path's first segment, or of its last segment walked backwards, into a U/V
 * anchor point on the edge of a unit square, moving clockwise from the top edge at heading 0; the
 * values are fixed once the constructor has run.
 */
package com.torvirex.taximan.googlemaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class AnchorCalculation {
    private List<LatLng> mPath = null;
    private float mU = 0;
    private float mV = 0;
    private boolean mForwardDirection = true;

    //TODO move to lib
    public AnchorCalculation(List<LatLng> path, boolean forwardDirection) throws IndexOutOfBoundsException {
        mPath = path;
        mForwardDirection = forwardDirection;
        calculate();
    }

    private void calculate() {
        // With fewer than two points there is no segment, so U and V stay 0.
        if (mPath.size() < 2) {
            return;
        }

        double heading;

        if (mForwardDirection) {
            heading = SphericalUtil.computeHeading(mPath.get(0), mPath.get(1));
        } else {
            heading = SphericalUtil.computeHeading(mPath.get(mPath.size() - 1), mPath.get(mPath.size() - 2));
        }

        // Top edge: heading 0 gives U 0.5, V 0, and exact ±45 also lands here. Right edge: 90
        // gives U 1, V 0.5. Bottom: 180 gives U 0.5, V 1. Left: -90 gives U 0, V 0.5.
        if ((heading > -45 && heading < 45) || Math.abs(Math.abs(heading) - 45) < Double.MIN_VALUE) {
            mU = (float) ((heading + 45) / 90);
            mV = 0;
        } else if ((heading > 45 && heading < 135) || Math.abs(heading - 135) < Double.MIN_VALUE) {
            mU = 1;
            mV = (float) ((heading - 45) / 90);
        } else if ((heading > 135) || (heading < -135) || Math.abs(heading + 135) < Double.MIN_VALUE) {
            mU = (float) ((heading > 0 ? 225 - heading : Math.abs(heading) - 135) / 90);
            mV = 1;
        } else if (heading < -45 && heading > -135) {
            mU = 0;
            mV = (float) ((Math.abs(heading) - 45) / 90);
        }
    }

    public float getU() {
        return mU;
    }

    public float getV() {
        return mV;
    }
}
