/*
 * Reads the keyword and range from the Intent, builds a place search URL around the saved position
 * and fills a two-line list from the XML answer. The request runs through HttpClient, and the list
 * is set up only inside its callback; parsePlaces turns each place element into a name row and an
 * address-plus-distance row.
 */
package com.caldanor.dangzheng.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.caldanor.dangzheng.R;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.xmlpull.v1.XmlPullParser;

/**
 * 周边搜索结果：当前位置(app_config的jd/wd)周围range米内与关键字context相符的地点，
 * 由服务器同一主机上的地点搜索(place/search)给出
 */
public class MyPoiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_poi);
		String keyword = getIntent().getStringExtra("context");
		String range = getIntent().getStringExtra("range");
		setTitle(keyword);
		SharedPreferences sp = getSharedPreferences("app_config", MODE_PRIVATE);
		// Without a saved position, both parts default to -1.000000, giving "-1.000000,-1.000000";
		// jd comes first, then wd.
		String location = sp.getString("jd", "-1.000000") + "," + sp.getString("wd", "-1.000000");
		String url;
		try {
			// The absolute path /place/search replaces whatever path the bound address has and
			// keeps its scheme, host and port. Only the keyword is URL-encoded; location and range
			// go in as they are.
			url = URI.create(ServerAddress.getInstance().bind("")).resolve("/place/search?query="
					+ URLEncoder.encode(keyword, "UTF-8") + "&location=" + location + "&radius=" + range).toString();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset in Java, so this cannot normally be reached.
			throw new RuntimeException(e);
		}
		new HttpClient().sendRequest(url, new HttpClientCallback() {
			@Override
			public void onResponse(String result, String url) {
				ListView listView = (ListView) findViewById(R.id.poi_list_view);
				// The empty view shows when parsing yields no places.
				listView.setEmptyView(findViewById(R.id.poi_empty_tv));
				listView.setAdapter(new SimpleAdapter(MyPoiActivity.this, parsePlaces(result),
						android.R.layout.simple_list_item_2, new String[] { "name", "address" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
	}

	/**
	 * &lt;places&gt;&lt;place name="" address="" longitude="" latitude="" distance=""/&gt;...&lt;/places&gt;
	 */
	private List<Map<String, String>> parsePlaces(String xml) {
		List<Map<String, String>> places = new ArrayList<Map<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG && "place".equals(parser.getName())) {
					Map<String, String> place = new HashMap<String, String>();
					place.put("name", parser.getAttributeValue(null, "name"));
					place.put("address", parser.getAttributeValue(null, "address") + "  "
							+ parser.getAttributeValue(null, "distance") + "米");
					places.add(place);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return places;
	}
}
