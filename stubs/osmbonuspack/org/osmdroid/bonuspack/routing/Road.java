// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.Road, which no registry serves:
// only the members this app calls.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {
    /** The nodes along the road, each with the length (km) and duration (s) of the stretch leading to it. */
    public ArrayList<RoadNode> mNodes = new ArrayList<>();
    /** All points of the road's geometry. */
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
}
