package ext;

import android.content.Context;
import android.util.Log;

import com.torvirex.taximan.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.bonuspack.routing.RoadNode;
import org.osmdroid.util.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Routes through an OSRM service: GET <routingUrl><lon,lat;lon,lat...>?overview=full&geometries=geojson.
 * The road's points are the geometry of the first route. Each node is one of those points and
 * carries its share of the route's distance (km) and duration (s), in proportion to the length of
 * the stretch leading to it, so the nodes add up to the route's totals. On any failure the road has
 * no nodes and no points.
 */
public class OSRMRoadManager extends RoadManager {

    private static final String TAG = "OSRMRoadManager";

    private final Context mContext;
    private final String mServiceUrl;

    public OSRMRoadManager(Context context) {
        this(context, BuildConfig.OSM_ROUTING_URL);
    }

    public OSRMRoadManager(Context context, String routingUrl) {
        mContext = context;
        mServiceUrl = routingUrl;
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        final Road road = new Road();
        final StringBuilder url = new StringBuilder(mServiceUrl);
        for (int i = 0; i < waypoints.size(); i++) {
            final GeoPoint p = waypoints.get(i);
            url.append(i == 0 ? "" : ";").append(p.getLongitude()).append(',').append(p.getLatitude());
        }
        url.append("?overview=full&geometries=geojson");
        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
            final JSONObject rsp = new JSONObject(body.toString("UTF-8"));
            if (!"Ok".equals(rsp.optString("code"))) {
                Log.w(TAG, "routing failed: " + rsp.optString("code"));
                return road;
            }
            final JSONObject route = rsp.getJSONArray("routes").getJSONObject(0);
            final JSONArray coords = route.getJSONObject("geometry").getJSONArray("coordinates");
            for (int i = 0; i < coords.length(); i++) {
                final JSONArray c = coords.getJSONArray(i);
                road.mRouteHigh.add(new GeoPoint(c.getDouble(1), c.getDouble(0)));
            }
            double total = 0;
            final double[] stretch = new double[road.mRouteHigh.size()];
            for (int i = 1; i < stretch.length; i++) {
                stretch[i] = road.mRouteHigh.get(i - 1).distanceToAsDouble(road.mRouteHigh.get(i));
                total += stretch[i];
            }
            final double distanceKm = route.getDouble("distance") / 1000.0;
            final double duration = route.getDouble("duration");
            for (int i = 0; i < stretch.length; i++) {
                final RoadNode node = new RoadNode();
                node.mLocation = road.mRouteHigh.get(i);
                // With a single point (or all points equal) the first node carries the totals
                final double share = total > 0 ? stretch[i] / total : (i == 0 ? 1 : 0);
                node.mLength = distanceKm * share;
                node.mDuration = duration * share;
                road.mNodes.add(node);
            }
        } catch (Exception e) {
            Log.w(TAG, "routing failed", e);
            road.mNodes.clear();
            road.mRouteHigh.clear();
        }
        return road;
    }
}
