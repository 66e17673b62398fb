/*
 * Turns a directions-service response into DirectionsAPIRoute objects. The JSON path runs
 * parseResponseJSON → parseRouteJSON → parseLegJSON → parseStepJSON, with parseWaypointJSON and
 * parsePolyJSON filling in coordinates and point lists at each level. Parallel XML helpers walk
 * DOM child nodes by element name to build the same route, leg, step and waypoint objects.
 * Coordinates end up as GeoPoint integers in microdegrees, and encoded polylines are expanded by
 * decodePoly. The class holds only constants; JSON helpers mostly catch JSONException, print it
 * and return a partly filled object.
 */
package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parser
 */
public class RouteParser {
	/**
	 * Keys read from the JSON response: each routes entry holds legs, and each leg holds steps.
	 */
	private static final String JSON_ROUTES = "routes";
	private static final String JSON_LEGS = "legs";
	private static final String JSON_STEPS = "steps";
	
	/**
	 * Element names compared with DOM node names in the XML helpers; the match is exact and
	 * case-sensitive through String.equals.
	 */
	private static final String ELEMENT_ROUTE = "route";
	private static final String ELEMENT_ROUTE_SUMMARY = "summary";
	private static final String ELEMENT_ROUTE_COPYRIGHTS = "copyrights";
	private static final String ELEMENT_ROUTE_WARNINGS = "warnings";
	private static final String ELEMENT_ROUTE_OVERVIEW_PATH = "overview_path";
	private static final String ELEMENT_ROUTE_WAYPOINT_ORDER = "waypoint_order";
	private static final String ELEMENT_LEG = "leg";
	private static final String ELEMENT_DURATION = "duration";
	private static final String ELEMENT_DISTANCE = "distance";
	private static final String ELEMENT_START_LOCATION = "start_location";
	private static final String ELEMENT_END_LOCATION = "end_location";
	private static final String ELEMENT_STEP = "step";
	
	
	/**
	 *  解规当前返回的结构 routes[ legs [ steps [ overview_polyline ] duration [ text ] distance [ text ] polyline [ points ]] warnings [] overview_polyline ]
	 */
	public static DirectionsAPIRoute parseResponseJSON(JSONObject data) throws JSONException {
		if (data == null){
			throw new IllegalArgumentException("NO DATA");
		}
		
		DirectionsAPIRoute result = null;
		JSONArray routes = data.getJSONArray(JSON_ROUTES); // routes是个JSONArray，只取0部分，且一般只有一个routes对象
		if(routes != null){ // routes计数一般为1
			// An empty routes array makes getJSONObject(0) throw JSONException, which propagates
			// out of this method to the caller.
			JSONObject route = routes.getJSONObject(0);
			result = parseRouteJSON(route);
		}
		
		return result;
	}
	
	public static DirectionsAPIRoute parseResponseXML(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
		DirectionsAPIRoute result = null;
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// 不展开实体引用
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(inputStream);
		NodeList list = doc.getElementsByTagName(ELEMENT_ROUTE); // route是个NodeList
		Node item = list.item(0);
		
		
		
		return result;
	}
	
	private DirectionsAPIRoute parseRouteXML(Node node){
		DirectionsAPIRoute result = new DirectionsAPIRoute();
		
		List<LegAbstract> legs = new ArrayList<LegAbstract>();
		
		
		
		// 获取子元素
		NodeList children = node.getChildNodes();
		// Only direct children are scanned; text nodes and unknown elements match no branch and
		// are skipped, so element order does not matter.
		for(int i=0; i<children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeName().equals(ELEMENT_ROUTE_SUMMARY)){
				// Expects the summary element to contain text: its first child is the text node
				// whose value is stored.
				result.setSummary(child.getFirstChild().getNodeValue());
			}	else if(child.getNodeName().equals(ELEMENT_ROUTE_COPYRIGHTS)){
				result.setCopyrights(child.getFirstChild().getNodeValue());
			}	else if(child.getNodeName().equals(ELEMENT_ROUTE_WARNINGS)){
				
				
			}	else if(child.getNodeName().equals(ELEMENT_ROUTE_OVERVIEW_PATH)){
				
				
			}	else if(child.getNodeName().equals(ELEMENT_ROUTE_WAYPOINT_ORDER)){
				
				
			}	else if(child.getNodeName().equals(ELEMENT_LEG)){
				// Each leg element becomes one entry in legs, kept in document order.
				DirectionsAPILeg leg = parseLegXML(child);
				if(leg != null){
					legs.add(leg);
				}
			}
		}
		
		
		result.setLegs(legs);
		
		
		
		
		
		return result;
	}

	/**
	 * Each value is a run of characters; each character minus 63 gives a 5-bit chunk (low bits
	 * first) plus a continue flag in 0x20. Deltas accumulate into lat and lng in units of 1e-5
	 * degrees. Example: "A" gives b=2, so result 2 and delta +1; "@" gives b=1, which is odd, so
	 * ~0 = -1; "AA" therefore yields lat=lng=1.
	 */
	private static List<GeoPoint> decodePoly(String encoded){
		List<GeoPoint> poly = new ArrayList<GeoPoint>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Low bit marks a negative delta: result 2 becomes 1, result 3 becomes ~1 = -2.
			int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
			lat += dlat;

			shift = 0;
			result = 0;
			// Lat and lng chunks alternate, so input must hold complete pairs; a string cut short
			// runs index past len and charAt throws StringIndexOutOfBoundsException.
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
			lng += dlng;

			// Scales 1e-5 degree units to microdegrees, i.e. multiplies by 10: an accumulated lat
			// of 3850000 becomes 38500000 (38.5 degrees); the int cast truncates toward zero.
			GeoPoint p = new GeoPoint((int) ((lat / 1E5) * 1E6), (int) ((lng / 1E5)* 1E6));
			poly.add(p);
		}
		return poly;
	}
	
	/**
	 * 获得导航指引信息
	 * @param init
	 * @return
	 */
	private static String parseInstructions(Node init){
		String text = new String();
		double lat = 0;
		double lng = 0;
		
		// Concatenates the values of all direct child nodes in document order into one string.
		NodeList children = init.getChildNodes();
		for(int i=0; i<children.getLength(); i++){
			Node child = children.item(i);
			text += child.getNodeValue();
		}
		
		
		return text;
	}	
	
	private static DirectionsAPILeg parseLegJSON(JSONObject data){
		if(data == null){
			throw new IllegalArgumentException("NO LEG DATA");
		}
		
		DirectionsAPILeg result = new DirectionsAPILeg();
		
		List<StepAbstract> steps = new ArrayList<StepAbstract>();
		
		
		JSONArray stepsData;
		JSONObject legGeoData;
		try {
			// getJSONArray throws when steps is missing; the catch then skips both locations, yet
			// steps parsed so far are still set further down.
			stepsData = data.getJSONArray(JSON_STEPS);
			for(int i=0; i<stepsData.length(); i++){
				DirectionsAPIStep step = parseStepJSON(stepsData.getJSONObject(i));
				if(step != null){
					steps.add(step);
				}
			}
			
			// Both location objects are fetched before either is parsed, so a missing end_location
			// leaves the leg with neither endpoint set.
			JSONObject waypoint = data.getJSONObject("start_location");
			legGeoData = data.getJSONObject("end_location");

			DirectionsAPIWaypoint start = parseWaypointJSON(waypoint);
			

			DirectionsAPIWaypoint end = parseWaypointJSON(legGeoData);
			
			result.setStartLocation(start);
			result.setEndLocation(end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		result.setSteps(steps);
		
		
		return result;
	}

	private DirectionsAPILeg parseLegXML(Node node) {
		DirectionsAPILeg result = new DirectionsAPILeg();
		
		List<StepAbstract> steps = new ArrayList<StepAbstract>();
		
		NodeList children = node.getChildNodes();
		for(int i=0; i<children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeName().equals(ELEMENT_STEP)){
				DirectionsAPIStep step = parseStepXML(child);
				if(step != null){
					steps.add(step);
				}
			}	else if(child.getNodeName().equals(ELEMENT_DURATION)){
				
			}	else if(child.getNodeName().equals(ELEMENT_DISTANCE)){
				
			}	else if(child.getNodeName().equals(ELEMENT_START_LOCATION)){
				DirectionsAPIWaypoint start = parseWaypointXML(child);
				result.setStartLocation(start);
			}	else if(child.getNodeName().equals(ELEMENT_END_LOCATION)){
				DirectionsAPIWaypoint end = parseWaypointXML(child);
				result.setEndLocation(end);
			}	else if(child.getNodeName().equals("start_address")){
				// Address elements are expected to hold text as their first child.
				result.setStartAddress(child.getFirstChild().getNodeValue());
			}	else if(child.getNodeName().equals("end_address")){
				result.setEndAddress(child.getFirstChild().getNodeValue());
			}	
		}
		
		
		result.setSteps(steps);
		
		
		
		return result;
	}

	private static DirectionsAPIStep parseStepJSON(JSONObject data){
		if(data == null){
			throw new IllegalArgumentException("NO STEP DATA");
		}
		
		DirectionsAPIStep result = new DirectionsAPIStep();
		
		try {
			// Fields are set in order, and a JSONException stops at the first missing object, so a
			// step lacking polyline keeps its locations but gets neither points nor instructions.
			JSONObject start_location = data.getJSONObject("start_location");
			result.setStartLocation(parseWaypointJSON(start_location));
			JSONObject end_location = data.getJSONObject("end_location");
			result.setEndLocation(parseWaypointJSON(end_location));
			
			JSONObject polyline = data.getJSONObject("polyline");
			result.setGeoPoints(parsePolyJSON(polyline));
			// optString yields an empty string rather than throwing when html_instructions is
			// absent.
			result.setInstructions(data.optString("html_instructions"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	private DirectionsAPIStep parseStepXML(Node node) {
		DirectionsAPIStep result = new DirectionsAPIStep();
		
		NodeList children = node.getChildNodes();
		int cnt = children.getLength();
		
		for(int i=0; i<cnt; i++){
			Node child = children.item(i);
			// Location and polyline children are parsed; the step object is returned even when no
			// child matches.
			if(child.getNodeName().equals(ELEMENT_START_LOCATION)){
				result.setStartLocation(parseWaypointXML(child));
			}	else if(child.getNodeName().equals(ELEMENT_END_LOCATION)){
				result.setEndLocation(parseWaypointXML(child));
			}	else if(child.getNodeName().equals(ELEMENT_DISTANCE)){
			
			}	else if(child.getNodeName().equals(ELEMENT_DURATION)){
			
			}	else if(child.getNodeName().equals("polyline")){
				result.setGeoPoints(parsePolyXML(child));
			}	else if(child.getNodeName().equals("travel_mode")){
				
			}	else if(child.getNodeName().equals("html_instructions")){
				
			}	
		}
		
		return result;
	}

	private static DirectionsAPIWaypoint parseWaypointJSON(JSONObject data){
		DirectionsAPIWaypoint result = new DirectionsAPIWaypoint();
		
		// lng is read before lat, so a missing lng leaves both at 0, while a missing lat keeps the
		// parsed lng. Degrees become microdegrees: lat 30.25 gives 30250000.
		double lat = 0, lng = 0;
		try {
			lng = data.getDouble("lng");
			lat = data.getDouble("lat");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		result.setLocation(new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6)));
		
		return result;
	}
	
	private DirectionsAPIWaypoint parseWaypointXML(Node node) {
		double latitude = 0.0;
		double longitude = 0.0;
		
		NodeList wayNodeList = node.getChildNodes();
		for(int i=0; i<wayNodeList.getLength(); i++){
			Node child = wayNodeList.item(i);
			// Coordinates default to 0.0 when a lat or lng child is absent; a non-numeric value
			// makes parseDouble throw NumberFormatException.
			if(child.getNodeName().equals("lat")){
				latitude = Double.parseDouble(child.getFirstChild().getNodeValue());
			}	else if(child.getNodeName().equals("lng")){
				longitude = Double.parseDouble(child.getFirstChild().getNodeValue());
			}
		}
		
		
		DirectionsAPIWaypoint result = new DirectionsAPIWaypoint();
		result.setLocation(new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6)));
		return result;
	}
	
	
	private static List<GeoPoint> parsePolyJSON(JSONObject data){
		List<GeoPoint> result = null;
		try {
			// Returns null, not an empty list, when points is missing, so callers that store the
			// result may store null.
			String points = data.getString("points");
			result = decodePoly(points);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private List<GeoPoint> parsePolyXML(Node node) {
		List<GeoPoint> result = null;
		
		NodeList children = node.getChildNodes();
		int cnt = children.getLength();
		for(int i=0; i<cnt; i++){
			Node child = children.item(i);
			// Only the first points child is decoded; the result stays null if there is none.
			if(child.getNodeName().equals("points")){
				String point_str = child.getFirstChild().getNodeValue();
				result = decodePoly(point_str);
				break;
			}
		}
		
		
		return result;
	}
	
	
	
	
	private static DirectionsAPIRoute parseRouteJSON(JSONObject data){
		if(data == null){
			throw new IllegalArgumentException("NO ROUTE DATA");
		}
		
		DirectionsAPIRoute result = new DirectionsAPIRoute();
		
		List<LegAbstract> legs = new ArrayList<LegAbstract>();
		
		try {
			// A JSONException in any leg lookup ends the loop and skips the overview, but legs
			// already parsed are kept.
			JSONArray legsData = data.getJSONArray(JSON_LEGS);
			for(int i=0; i<legsData.length(); i++){
				DirectionsAPILeg leg = parseLegJSON(legsData.getJSONObject(i));
				if(leg != null){
					legs.add(leg);
				}
			}
			
			// The overview polyline is decoded separately from each step's points and stored as
			// the route's rough geo points.
			JSONObject overview = data.getJSONObject("overview_polyline");
			List<GeoPoint> geoData = parsePolyJSON(overview);
			result.setRoughGeoPoints(geoData);		
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		
		result.setLegs(legs);
		
		
		return result;
	}
	
	
}
