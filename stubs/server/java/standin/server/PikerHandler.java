// Part of the stand-in for the app's server: the users' picture posts (piker_*), their uploads and review.
// A post's review status is its pikers.tsv status (0 pending, 1 approved, 2 rejected) unless review.tsv
// (id, status, rejectopinion; in the data or the store dir, last line wins) sets another.
package standin.server;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PikerHandler implements StandInServer.Handler {
	private static final Charset BYTES = Charset.forName("ISO-8859-1");
	private final Store store;

	PikerHandler(Store store) {
		this.store = store;
	}

	@Override
	public String handle(String ep, StandInServer.Req r) throws Exception {
		boolean all = ep.equals("piker_findAllPikerList.do");
		if (all || ep.equals("piker_findMyPikerList.do")) {
			Map<String, String> u = store.user(r);
			if (!all && u == null) return Xml.reply("13");
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : posts()) {
				if (all ? p.get("status").equals("1") : p.get("user").equals(u.get("userlogin"))) l.add(p);
			}
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> p : Store.page(l, r.num("param", "pageSize", 10), r.num("param", "pageNumber", 1))) {
				o.open("piker", "id", p.get("id"), "title", p.get("title"), "content", p.get("content"), "status", p.get("status"),
						"rejectopinion", p.get("rejectopinion")).open("medias");
				for (String f : p.get("media").split(";")) {
					if (f.isEmpty()) continue;
					String url = Store.url(r, f);
					o.el("media", "smallmediaUrl", url, "mediaUrl", url, "type", f.matches(".*\\.(avi|mp4|3gp)$") ? "1" : "0");
				}
				o.close("medias").close("piker");
			}
			return o.toString();
		}
		if (ep.equals("piker_upPiker.do")) {
			Map<String, String> u = store.user(r);
			if (u == null) return Xml.reply("13");
			String title = r.t("title").trim(), content = r.t("content").trim();
			if (title.isEmpty()) return Xml.reply("02");
			String id = store.newId("pikers.tsv", "k");
			store.add("pikers.tsv", "id", id, "user", u.get("userlogin"), "status", "0", "rejectopinion", "", "title", title,
					"content", content, "media", "", "date", Store.now());
			return new Xml.Out("00").el("piker", "id", id).toString();
		}
		if (ep.equals("piker_upFile.do")) {
			// multipart/form-data: text field forumid (the post's id), file field files
			Map<String, String> fields = new HashMap<String, String>();
			byte[] file = multipart(r, fields);
			String id = fields.get("forumid");
			if (id == null || file == null || store.find("pikers.tsv", "id", id) == null) {
				throw new IllegalArgumentException("upload needs forumid of a post and a file field: " + fields);
			}
			String name = "upload/" + id + "_" + store.rows("media.tsv").size() + "_" + fields.get("files").replaceAll("[^A-Za-z0-9._-]", "_");
			File f = new File(store.dir, name);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(file);
			out.close();
			store.add("media.tsv", "post", id, "file", name);
			return Xml.reply("00");
		}
		if (ep.equals("piker_delPiker.do")) {
			Map<String, String> u = store.user(r);
			if (u == null) return Xml.reply("13");
			String id = r.a("param", "pikerid");
			for (Map<String, String> p : posts()) {
				if (p.get("id").equals(id) && p.get("user").equals(u.get("userlogin"))) {
					store.add("deleted.tsv", "table", "pikers", "id", id, "time", Store.now());
					return Xml.reply("00");
				}
			}
			return Xml.reply("02");
		}
		return null;
	}

	/** The posts not deleted, newest first, with their review status and their files (given and uploaded). */
	private List<Map<String, String>> posts() throws Exception {
		Map<String, Map<String, String>> review = new HashMap<String, Map<String, String>>();
		for (Map<String, String> v : store.rows("review.tsv")) review.put(v.get("id"), v);
		Set<String> gone = store.deleted("pikers");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : store.rows("pikers.tsv")) {
			if (gone.contains(p.get("id"))) continue;
			if (review.containsKey(p.get("id"))) {
				p.put("status", review.get(p.get("id")).get("status"));
				p.put("rejectopinion", review.get(p.get("id")).get("rejectopinion"));
			}
			for (Map<String, String> m : store.rows("media.tsv")) {
				if (m.get("post").equals(p.get("id"))) p.put("media", p.get("media") + (p.get("media").isEmpty() ? "" : ";") + m.get("file"));
			}
			l.add(0, p);
		}
		Collections.sort(l, NewsHandler.desc("date"));
		return l;
	}

	/** Reads a multipart/form-data body: the text fields (and each file field's file name) into fields; returns the last file. */
	static byte[] multipart(StandInServer.Req r, Map<String, String> fields) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
		if (!b.find()) return null;
		byte[] file = null;
		for (String part : new String(r.body, BYTES).split("--" + Pattern.quote(b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String h = new String(part.substring(0, head).getBytes(BYTES), Store.UTF8);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			if (!name.find()) continue;
			if (fn.find()) {
				fields.put(name.group(1), fn.group(1));
				file = value.getBytes(BYTES);
			} else {
				fields.put(name.group(1), new String(value.getBytes(BYTES), Store.UTF8));
			}
		}
		return file;
	}
}
