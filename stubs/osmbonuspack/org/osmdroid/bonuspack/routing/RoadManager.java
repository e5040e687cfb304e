// Stand-in for osmbonuspack's org.osmdroid.bonuspack.routing.RoadManager, which no registry serves:
// only the members this app calls.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager {

    /** Asks the routing service for a road through the waypoints. */
    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /** A line overlay along the road's points (mRouteHigh). */
    public static Polyline buildRoadOverlay(Road road) {
        Polyline roadOverlay = new Polyline();
        roadOverlay.getOutlinePaint().setColor(0x800000FF);
        roadOverlay.getOutlinePaint().setStrokeWidth(5.0f);
        if (road != null) {
            roadOverlay.setPoints(road.mRouteHigh);
        }
        return roadOverlay;
    }
}
