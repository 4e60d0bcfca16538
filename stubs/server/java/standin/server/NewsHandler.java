// Part of the stand-in for the app's server: news lists, topics, picture sets, likes, comments, search,
// pushed messages and the article pages.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Serves news lists, search, picture sets, votes, comments and pushed messages from Store tables,
 * and renders the article page. Each page view adds a row to reads.tsv. The like, dislike and read
 * counts in the lists are recounted from votes.tsv and reads.tsv on every call.
 */
class NewsHandler implements StandInServer.Handler {
	private final Store store;

	NewsHandler(Store store) {
		this.store = store;
	}

	@Override
	public String handle(String ep, StandInServer.Req r) throws Exception {
		if (ep.equals("gj_findHybridGjList.do") || ep.equals("gj_findTopicGjList.do")) {
			String col = ep.startsWith("gj_findTopic") ? "topic:" + r.a("para", "themeId") : r.a("para", "columnsId");
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> n : Store.page(list(col, false), r.num("para", "pageSize", 10), r.num("para", "pageNumber", 1))) {
				item(o, r, n, true);
			}
			return o.toString();
		}
		if (ep.equals("gj_queryGjV2.do")) {
			String kw = r.a("user", "keyword").trim().toLowerCase();
			List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : list("", false)) {
				if (!kw.isEmpty() && n.get("title").toLowerCase().contains(kw)) hits.add(n);
			}
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> n : Store.page(hits, r.num("user", "pagesize", 15), r.num("user", "number", 1))) {
				item(o, r, n, true);
			}
			return o.toString();
		}
		if (ep.equals("gj_findPictureSet.do")) {
			Map<String, String> n = store.find("news.tsv", "id", r.a("user", "gjId"));
			if (n == null) return Xml.reply("02");
			Xml.Out o = new Xml.Out("00");
			List<String[]> imgs = images(n);
			for (int i = 0; i < imgs.size(); i++) {
				o.el("image", "url", Store.url(r, imgs.get(i)[0]), "imgdesc", imgs.get(i)[1], "order", String.valueOf(i + 1));
			}
			return o.toString();
		}
		if (ep.equals("gj_dingORcai.do")) {
			// operation 0 = like, 1 = dislike; one vote per article and device
			String id = r.a("para", "releasesID"), op = r.a("para", "operation"), token = r.a("user", "token");
			if (store.find("news.tsv", "id", id) == null || !(op.equals("0") || op.equals("1"))) return Xml.reply("02");
			for (Map<String, String> v : store.rows("votes.tsv")) {
				if (v.get("news").equals(id) && v.get("token").equals(token)) return Xml.reply("02");
			}
			store.add("votes.tsv", "news", id, "op", op, "token", token, "time", Store.now());
			return Xml.reply("00");
		}
		if (ep.equals("gj_upPlGj.do")) {
			Map<String, String> u = store.user(r);
			if (u == null) return Xml.reply("13");
			String id = r.a("para", "gjid"), text = r.a("para", "content").trim();
			if (store.find("news.tsv", "id", id) == null || text.isEmpty()) return Xml.reply("02");
			store.add("comments.tsv", "id", store.newId("comments.tsv", "c"), "gjid", id, "user", u.get("userlogin"), "content", text, "time", Store.now());
			return Xml.reply("00");
		}
		if (ep.equals("gj_plGjList.do")) {
			String id = r.a("para", "gjid");
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : store.rows("comments.tsv")) {
				if (c.get("gjid").equals(id)) l.add(0, c);
			}
			Collections.sort(l, desc("time"));
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> c : Store.page(l, r.num("para", "pageSize", 10), r.num("para", "pageNumber", 1))) {
				Map<String, String> u = store.find("users.tsv", "userlogin", c.get("user"));
				o.el("gjpl", "id", c.get("id"), "content", c.get("content"), "plry", u == null ? c.get("user") : u.get("name"),
						"plysj", c.get("time"), "headcode", UserHandler.headcode(u));
			}
			return o.toString();
		}
		if (ep.equals("pushtext_findPushTextList.do")) {
			// messages.tsv: the articles pushed to an area (appid; empty = every area)
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : store.rows("messages.tsv")) {
				if (m.get("appid").isEmpty() || m.get("appid").equals(r.a("user", "appid"))) l.add(m);
			}
			Collections.sort(l, desc("datetime"));
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> m : Store.page(l, r.num("para", "pageSize", 10), r.num("para", "pageNumber", 1))) {
				Map<String, String> n = store.find("news.tsv", "id", m.get("news"));
				if (n == null) continue;
				int[] c = counts(n.get("id"));
				o.el("msg", "releasesID", n.get("id"), "title", n.get("title"), "description", n.get("description"),
						"imageUrl", firstImage(r, n), "url", r.host + "pages/article?id=" + n.get("id"), "type", "0",
						"upCount", "" + c[0], "downCount", "" + c[1], "readCount", "" + c[2]);
			}
			return o.toString();
		}
		return null;
	}

	/** A column's news ("" = all; "topic:ID" = a topic's), banner items (type 00) first, then newest first. */
	List<Map<String, String>> list(String column, boolean bannerOnly) throws Exception {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : store.rows("news.tsv")) {
			if ((column.isEmpty() || column.equals(n.get("column"))) && (!bannerOnly || "00".equals(n.get("type")))) l.add(n);
		}
		// Collections.sort is stable, so sorting by date first and then by type keeps the latest
		// date first within each type. For example, types 00, 00, 01 with dates 2, 1, 3 come out
		// as 00/2, 00/1, 01/3.
		Collections.sort(l, desc("date"));
		Collections.sort(l, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return a.get("type").compareTo(b.get("type"));
			}
		});
		return l;
	}

	static Comparator<Map<String, String>> desc(final String key) {
		return new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get(key).compareTo(a.get(key));
			}
		};
	}

	/** Writes one news item as the list parsers read it, with its images. */
	void item(Xml.Out o, StandInServer.Req r, Map<String, String> n, boolean withImages) throws Exception {
		String id = n.get("id");
		int[] c = counts(id);
		o.open("releases", "title", n.get("title"), "releasesID", id, "type", n.get("type"), "description", n.get("description"),
				"upCount", "" + c[0], "downCount", "" + c[1], "readCount", "" + c[2], "url", r.host + "pages/article?id=" + id,
				"tagid", n.get("tagid"), "tag", n.get("tag"), "disType", n.get("disType"), "imageUrl", firstImage(r, n));
		List<String[]> imgs = images(n);
		// With withImages false, the item still carries its first image as imageUrl.
		for (int i = 0; withImages && i < imgs.size(); i++) {
			o.el("image", "imgdesc", imgs.get(i)[1], "url", Store.url(r, imgs.get(i)[0]), "order", String.valueOf(i + 1));
		}
		o.close("releases");
	}

	/** The images column: file|caption;file|caption... */
	static List<String[]> images(Map<String, String> n) {
		List<String[]> l = new ArrayList<String[]>();
		// An entry without | gets an empty caption, and blank entries between ; are skipped.
		for (String s : n.get("images").split(";")) {
			if (s.trim().isEmpty()) continue;
			String[] p = s.split("\\|", 2);
			l.add(new String[] { p[0].trim(), p.length > 1 ? p[1] : "" });
		}
		return l;
	}

	private static String firstImage(StandInServer.Req r, Map<String, String> n) {
		List<String[]> l = images(n);
		return l.isEmpty() ? "" : Store.url(r, l.get(0)[0]);
	}

	/** Likes, dislikes and page reads of an article. */
	int[] counts(String id) throws Exception {
		int[] c = new int[3];
		for (Map<String, String> v : store.rows("votes.tsv")) {
			// Any op other than 0 counts as a dislike.
			if (v.get("news").equals(id)) c[v.get("op").equals("0") ? 0 : 1]++;
		}
		for (Map<String, String> v : store.rows("reads.tsv")) {
			if (v.get("news").equals(id)) c[2]++;
		}
		return c;
	}

	/** The article page (/pages/article?id=): its text, its images opening the app's picture viewer, its video link. */
	String article(StandInServer.Req r) throws Exception {
		Map<String, String> n = store.find("news.tsv", "id", r.q("id"));
		if (n == null) return null;
		store.add("reads.tsv", "news", n.get("id"), "token", r.q("token"), "time", Store.now());
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(Xml.esc(n.get("title")))
				.append("</title></head><body><h2>").append(Xml.esc(n.get("title"))).append("</h2><p><small>").append(n.get("date"))
				.append("</small></p>");
		StringBuilder json = new StringBuilder("[");
		List<String[]> imgs = images(n);
		for (int i = 0; i < imgs.size(); i++) {
			String url = Store.url(r, imgs.get(i)[0]);
			json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(url).append("\",\"description\":\"").append(imgs.get(i)[1].replace("\"", "'")).append("\"}");
			h.append("<p><img width=\"100%\" data-src=\"").append(url).append("\" onclick=\"show(").append(i).append(")\"><br><small>")
					.append(Xml.esc(imgs.get(i)[1])).append("</small></p>");
		}
		for (String p : n.get("body").split("\\|")) {
			h.append("<p>").append(Xml.esc(p)).append("</p>");
		}
		if (!n.get("video").isEmpty()) {
			h.append("<p><a href=\"").append(Store.url(r, n.get("video"))).append("\">&#9654; 观看视频</a></p>");
		}
		// the app's bridge: isDownloadImage() says whether to load the images, callWebView("[json]||index") opens them
		h.append("<script>var imgs=").append(json).append("];var app=window.WebViewInterface;")
				.append("function show(i){if(app)app.callWebView(JSON.stringify(imgs)+'||'+i);}")
				.append("var load=!app||app.isDownloadImage(),im=document.getElementsByTagName('img');")
				.append("for(var i=0;i<im.length;i++)if(load)im[i].src=im[i].getAttribute('data-src');</script></body></html>");
		return h.toString();
	}
}
