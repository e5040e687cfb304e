// Test stand-in for the dispatch server's routing service (routing.dispatch.example), which cannot be had.
// It answers the OSRM v5 request that ext.OSRMRoadManager makes, GET /route/v1/driving/<lon,lat;lon,lat...>,
// from the coordinates alone: straight great-circle legs, distance in metres, duration at 40 km/h, geometry
// as GeoJSON (geometries=geojson) or an encoded polyline (polyline, polyline6), a depart and an arrive step per leg.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stubs.Dispatch.arr;
import static stubs.Dispatch.o;

/**
 * Unlike OSRM, which snaps each coordinate to the road network and returns steps only when the
 * query asks for steps=true, this stub takes the points as given, with every waypoint at distance
 * 0 and an empty name, reads only the geometries parameter, and always gives each leg one depart
 * step and one arrive step.
 */
final class Route {
    static final double SPEED = 40 / 3.6, EARTH_RADIUS = 6371008.8;

    static JSONObject answer(String rawPath, String rawQuery) {
        List<double[]> pts = new ArrayList<>();                         // {lon, lat}
        try {
            String coords = URLDecoder.decode(rawPath.substring(rawPath.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
            for (String p : coords.split(";")) {
                String[] c = p.split(",");
                pts.add(new double[]{Double.parseDouble(c[0]), Double.parseDouble(c[1])});
            }
        } catch (RuntimeException e) {
            return o("code", "InvalidUrl", "message", "expected /route/v1/driving/lon,lat;lon,lat: " + e);
        }
        if (pts.size() < 2) return o("code", "InvalidQuery", "message", "at least two coordinates are needed");
        String geometries = "polyline";
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&"))
            if (kv.startsWith("geometries=")) geometries = kv.substring(11);
        JSONArray legs = new JSONArray(), waypoints = new JSONArray();
        double total = 0;
        for (int i = 0; i < pts.size(); i++) {
            double[] a = pts.get(i);
            waypoints.put(o("name", "", "distance", 0, "location", arr(a[0], a[1])));
            if (i == pts.size() - 1) break;
            double[] b = pts.get(i + 1);
            double d = round(distance(a, b));
            total += d;
            legs.put(o("distance", d, "duration", round(d / SPEED), "weight", round(d / SPEED), "summary", "",
                    "steps", arr(step("depart", a, b, d, geometries), step("arrive", b, b, 0, geometries))));
        }
        JSONObject route = o("distance", round(total), "duration", round(total / SPEED), "weight", round(total / SPEED),
                "weight_name", "duration", "geometry", geometry(pts, geometries), "legs", legs);
        return o("code", "Ok", "routes", arr(route), "waypoints", waypoints);
    }

    static JSONObject step(String type, double[] a, double[] b, double d, String geometries) {
        return o("distance", d, "duration", round(d / SPEED), "weight", round(d / SPEED), "name", "", "mode", "driving",
                "geometry", geometry(List.of(a, b), geometries),
                "maneuver", o("type", type, "location", arr(a[0], a[1]), "bearing_before", 0, "bearing_after", Math.round(bearing(a, b))));
    }

    static Object geometry(List<double[]> pts, String geometries) {
        if (geometries.equals("geojson")) {
            JSONArray c = new JSONArray();
            for (double[] p : pts) c.put(arr(p[0], p[1]));
            return o("type", "LineString", "coordinates", c);
        }
        return encode(pts, geometries.equals("polyline6") ? 1e6 : 1e5);
    }

    /** Google's encoded polyline algorithm (lat then lon, deltas, zig-zag, 5-bit chunks + 63). */
    static String encode(List<double[]> pts, double factor) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[1] * factor), lon = Math.round(p[0] * factor);
            chunk(lat - lastLat, sb);
            chunk(lon - lastLon, sb);
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    static void chunk(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
        sb.append((char) (v + 63));
    }

    /** Haversine distance in metres between {lon, lat} points. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    static double bearing(double[] a, double[] b) {
        double la = Math.toRadians(a[1]), lb = Math.toRadians(b[1]), dl = Math.toRadians(b[0] - a[0]);
        double y = Math.sin(dl) * Math.cos(lb), x = Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double round(double v) { return Math.round(v * 10) / 10.0; }
}
