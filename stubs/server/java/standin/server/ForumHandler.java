// Part of the stand-in for the app's server: the public-opinion forum (sqmy_*). Replies sent by the app wait
// for review: status 0 in forum_replies.tsv until review.tsv (id, status, rejectopinion) sets 1.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the forum lists from forum.tsv, latest datetime first and paged, with each post's author,
 * images and approved replies, and stores new replies. A failed sign-in gives code 13, and a
 * missing post or empty text gives 02.
 */
class ForumHandler implements StandInServer.Handler {
	private final Store store;

	ForumHandler(Store store) {
		this.store = store;
	}

	@Override
	public String handle(String ep, StandInServer.Req r) throws Exception {
		boolean all = ep.equals("sqmy_findAllSqmyList.do");
		if (all || ep.equals("sqmy_findMySqmyList.do")) {
			Map<String, String> me = store.user(r);
			if (!all && me == null) return Xml.reply("13");
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : store.rows("forum.tsv")) {
				if (all || p.get("user").equals(me.get("userlogin"))) l.add(0, p);
			}
			Collections.sort(l, NewsHandler.desc("datetime"));
			Map<String, String> review = new HashMap<String, String>();
			for (Map<String, String> v : store.rows("review.tsv")) review.put(v.get("id"), v.get("status"));
			List<Map<String, String>> replies = store.rows("forum_replies.tsv");
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> p : Store.page(l, r.num("para", "pageSize", 10), r.num("para", "pageNumber", 1))) {
				Map<String, String> u = store.find("users.tsv", "userlogin", p.get("user"));
				o.open("sqmy", "id", p.get("id"), "title", p.get("title"), "content", p.get("content"), "author", name(u, p),
						"datetime", p.get("datetime"), "headcode", UserHandler.headcode(u));
				for (String f : p.get("images").split(";")) {
					if (!f.isEmpty()) o.el("image", "smallUrl", Store.url(r, f), "largerUrl", Store.url(r, f));
				}
				for (Map<String, String> re : replies) {
					String status = review.containsKey(re.get("id")) ? review.get(re.get("id")) : re.get("status");
					if (!re.get("post").equals(p.get("id")) || !status.equals("1")) continue;
					o.el("reply", "id", re.get("id"), "content", re.get("content"), "author",
							name(store.find("users.tsv", "userlogin", re.get("user")), re), "datetime", re.get("datetime"));
				}
				o.close("sqmy");
			}
			return o.toString();
		}
		if (ep.equals("sqmy_reSqmy.do")) {
			Map<String, String> u = store.user(r);
			if (u == null) return Xml.reply("13");
			String id = r.a("para", "gjid"), text = r.a("para", "content").trim();
			if (store.find("forum.tsv", "id", id) == null || text.isEmpty()) return Xml.reply("02");
			store.add("forum_replies.tsv", "id", store.newId("forum_replies.tsv", "r"), "post", id, "user", u.get("userlogin"),
					"content", text, "datetime", Store.now(), "status", "0");
			return Xml.reply("00");
		}
		return null;
	}

	private static String name(Map<String, String> u, Map<String, String> row) {
		return u == null ? row.get("user") : u.get("name");
	}
}
