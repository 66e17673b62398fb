/*
 * Stand-in for the two outside web services the app calls by fixed host, answered by ApiServer
 * when they arrive as proxy requests: the cell-tower location service (POST
 * http://www.google.com/loc/json) from the small cell table below, and the directions service
 * (GET http://maps.google.com/maps/api/directions/json) as a computed route of straight legs from
 * the origin through the waypoints to the destination, with encoded polylines, distances and each
 * step's instruction (heading and distance).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers two proxied outside requests, chosen by host and path, and returns null for any other. A
 * cell-location POST is matched against the fixed CELLS table, and the first listed tower found
 * there gives the location. A directions GET is answered with a route computed from the origin,
 * the waypoints and the destination. Neither answer comes from live data.
 */
class Outside {

	/** Known cells: mobile country code, network code, area code, cell id, latitude, longitude. */
	static final double[][] CELLS = {
		{460, 0, 22547, 37071, 30.27414, 120.15515},  // Hangzhou, West Lake
		{460, 0, 22547, 37072, 30.25961, 120.13004},
		{460, 0, 22550, 41233, 30.28746, 120.16392},  // Hangzhou, railway station
		{460, 1, 4129, 28011, 31.23039, 121.47370},   // Shanghai, People's Square
		{460, 0, 4565, 13592, 39.90872, 116.39748},   // Beijing, Tian'anmen
	};

	static Object answer(String host, ApiServer.Request r) throws Exception {
		if (host.equals("www.google.com") && r.path.equals("/loc/json")) {
			return new ApiServer.Raw("application/json", cellLocation(new JSONObject(new String(r.body, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8));
		}
		if (host.equals("maps.google.com") && r.path.equals("/maps/api/directions/json")) {
			return new ApiServer.Raw("application/json", directions(r).toString().getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	/** The first tower found in the table (serving cell first) gives the location; none, none. */
	static JSONObject cellLocation(JSONObject req) throws Exception {
		JSONObject answer = new JSONObject();
		JSONArray towers = req.optJSONArray("cell_towers");
		for (int i = 0; towers != null && i < towers.length(); i++) {
			JSONObject t = towers.getJSONObject(i);
			for (double[] c : CELLS) {
				if (t.optLong("mobile_country_code", -1) == c[0] && t.optLong("mobile_network_code", -1) == c[1]
						&& t.optLong("location_area_code", -1) == c[2] && t.optLong("cell_id", -1) == c[3]) {
					answer.put("location", new JSONObject().put("latitude", c[4]).put("longitude", c[5]).put("accuracy", 500));
					answer.put("access_token", "");
					return answer;
				}
			}
		}
		return answer;
	}

	static JSONObject directions(ApiServer.Request r) throws Exception {
		List<double[]> points = new ArrayList<double[]>();
		addPoints(points, r.get("origin"));
		addPoints(points, r.get("waypoints"));
		addPoints(points, r.get("destination"));
		JSONObject answer = new JSONObject();
		JSONArray routes = new JSONArray();
		answer.put("routes", routes);
		if (r.get("origin") == null || r.get("destination") == null) {
			return answer.put("status", "INVALID_REQUEST");
		}
		if (points.size() < 2) {
			return answer.put("status", "NOT_FOUND");
		}
		String mode = r.get("mode") == null ? "driving" : r.get("mode");
		double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 11.0; // metres a second
		JSONArray legs = new JSONArray();
		// Each leg is one straight great-circle step, and its duration comes from a fixed speed
		// per mode. The real directions service instead follows roads and usually splits a leg
		// into many steps.
		for (int i = 0; i + 1 < points.size(); i++) {
			double[] a = points.get(i);
			double[] b = points.get(i + 1);
			long metres = Math.round(distance(a, b));
			long seconds = Math.round(metres / speed);
			String far = metres >= 1000 ? String.format("%.1f 公里", metres / 1000.0) : metres + " 米";
			JSONObject step = new JSONObject()
				.put("start_location", latLng(a)).put("end_location", latLng(b))
				.put("html_instructions", "向<b>" + heading(a, b) + "</b>" + (mode.equals("walking") ? "步行 " : "行驶 ") + far)
				.put("distance", amount(metres, far))
				.put("duration", amount(seconds, Math.max(1, seconds / 60) + " 分钟"))
				.put("travel_mode", mode.toUpperCase())
				.put("polyline", new JSONObject().put("points", encode(List.of(a, b))));
			legs.put(new JSONObject()
				.put("start_location", latLng(a)).put("end_location", latLng(b))
				.put("distance", step.get("distance")).put("duration", step.get("duration"))
				.put("steps", new JSONArray().put(step)));
		}
		routes.put(new JSONObject().put("legs", legs).put("summary", "")
			.put("overview_polyline", new JSONObject().put("points", encode(points))));
		return answer.put("status", "OK");
	}

	private static void addPoints(List<double[]> points, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String p : text.split("\\|")) {
			String[] ll = p.split(",");
			points.add(new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
		}
	}

	static final String[] HEADINGS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

	/** The compass heading, of eight, from a to b. */
	static String heading(double[] a, double[] b) {
		double degrees = Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0]));
		return HEADINGS[(int) Math.round((degrees + 360) / 45) % 8];
	}

	private static JSONObject latLng(double[] p) throws Exception {
		return new JSONObject().put("lat", p[0]).put("lng", p[1]);
	}

	private static JSONObject amount(long value, String text) throws Exception {
		return new JSONObject().put("value", value).put("text", text);
	}

	/** Great-circle distance in metres. */
	static double distance(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
		double dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Encoded polyline: deltas in 1e-5 degrees, zig-zag signed, 5-bit chunks plus 63. */
	static String encode(List<double[]> points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(out, lat - lastLat);
			encodeValue(out, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(StringBuilder out, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}
}
