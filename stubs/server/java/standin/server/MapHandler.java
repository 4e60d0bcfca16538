// Part of the stand-in for the app's server (nearby keywords) and for the map provider's weather and place
// search services: answers from cities.tsv, places.tsv and keywords.tsv.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the app's nearby-keyword list and the weather and place searches from fixed rows of
 * keywords.tsv, cities.tsv and places.tsv. Distances are great-circle metres between a "lng,lat"
 * point and a row's lng and lat columns.
 */
class MapHandler implements StandInServer.Handler {
	/** A city farther than this from the asked point does not count as its weather. */
	private static final double CITY_RANGE = 100000;
	private final Store store;

	MapHandler(Store store) {
		this.store = store;
	}

	@Override
	public String handle(String ep, StandInServer.Req r) throws Exception {
		if (ep.equals("nearby_findNearbyKeywords.do")) {
			// keywords.tsv: column (* = every map column), name, code, order, img
			String col = r.a("user", "columnid");
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> k : store.rows("keywords.tsv")) {
				if (k.get("column").equals("*") || k.get("column").equals(col)) l.add(k);
			}
			Collections.sort(l, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Integer.parseInt(a.get("order")) - Integer.parseInt(b.get("order"));
				}
			});
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> k : l) {
				o.el("keyword", "name", k.get("name"), "code", k.get("code"), "order", k.get("order"), "img", Store.url(r, k.get("img")));
			}
			return o.toString();
		}
		if (ep.equals("/telematics/v3/weather")) {
			// location: "lng,lat" (the nearest city within range) or a city's name
			String loc = r.q("location").trim();
			double[] at = point(loc);
			Map<String, String> city = null;
			double best = CITY_RANGE;
			for (Map<String, String> c : store.rows("cities.tsv")) {
				// With a city name, d is 0 for that city and -1, which is skipped, for the others.
				// With a point, the <= test lets a later city at the same distance replace an
				// earlier one, and no city farther than 100 km counts.
				double d = at == null ? (c.get("city").equals(loc) ? 0 : -1) : distance(at, c);
				if (d >= 0 && d <= best) {
					best = d;
					city = c;
				}
			}
			Date now = new Date();
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><CityWeatherResponse>");
			if (city == null) {
				return x.append("<error>-3</error><status>No result available</status></CityWeatherResponse>").toString();
			}
			x.append("<error>0</error><status>success</status><date>").append(new SimpleDateFormat("yyyy-MM-dd").format(now))
					.append("</date><results><currentCity>").append(Xml.esc(city.get("city"))).append("</currentCity><weather_data><date>")
					.append(new SimpleDateFormat("EEEE MM月dd日", Locale.CHINA).format(now)).append("</date><weather>")
					.append(Xml.esc(city.get("weather"))).append("</weather><wind>").append(Xml.esc(city.get("wind")))
					.append("</wind><temperature>").append(Xml.esc(city.get("temperature")))
					.append("</temperature></weather_data></results></CityWeatherResponse>");
			return x.toString();
		}
		if (ep.equals("/place/search")) {
			// places.tsv: name, keywords (comma separated), address, lng, lat; those within radius, nearest first
			final double[] at = point(r.q("location"));
			String q = r.q("query").trim();
			double radius = r.q("radius").matches("[0-9.]+") ? Double.parseDouble(r.q("radius")) : Double.MAX_VALUE;
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : store.rows("places.tsv")) {
				boolean match = !q.isEmpty() && (p.get("name").contains(q) || ("," + p.get("keywords") + ",").contains("," + q + ","));
				if (match && at != null && distance(at, p) <= radius) {
					p.put("distance", String.valueOf(Math.round(distance(at, p))));
					l.add(p);
				}
			}
			Collections.sort(l, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Long.valueOf(a.get("distance")).compareTo(Long.valueOf(b.get("distance")));
				}
			});
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><places>");
			for (Map<String, String> p : l) {
				x.append("<place name=\"").append(Xml.esc(p.get("name"))).append("\" address=\"").append(Xml.esc(p.get("address")))
						.append("\" longitude=\"").append(p.get("lng")).append("\" latitude=\"").append(p.get("lat"))
						.append("\" distance=\"").append(p.get("distance")).append("\"/>");
			}
			return x.append("</places>").toString();
		}
		return null;
	}

	/** "lng,lat" as numbers, or null when it is not a point. */
	private static double[] point(String s) {
		String[] p = s.split(",");
		try {
			return p.length == 2 ? new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres from a point to a row's lng/lat. */
	private static double distance(double[] a, Map<String, String> row) {
		double lng = Math.toRadians(Double.parseDouble(row.get("lng"))), lat = Math.toRadians(Double.parseDouble(row.get("lat")));
		double la = Math.toRadians(a[1]), dLat = lat - la, dLng = lng - Math.toRadians(a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la) * Math.cos(lat) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
