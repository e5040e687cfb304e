// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.RoadNode, which no registry serves:
// only the members this app calls.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

public class RoadNode {
    /** Length in km. */
    public double mLength;
    /** Duration in seconds. */
    public double mDuration;
    public GeoPoint mLocation;
}
