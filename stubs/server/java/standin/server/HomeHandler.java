// Part of the stand-in for the app's server: menus and columns, welcome images, device info, version check,
// the home page's top images.
package standin.server;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class HomeHandler implements StandInServer.Handler {
	private final Store store;

	HomeHandler(Store store) {
		this.store = store;
	}

	@Override
	public String handle(String ep, StandInServer.Req r) throws Exception {
		if (ep.equals("gj_findLmListV2.do")) {
			// menus.xml (the store dir's copy, if any, else the data dir's): <column id title type img> holding
			// <child id title type url/>; a user who gives an account with the wrong password gets 13
			if (!r.a("user", "userlogin").isEmpty() && store.user(r) == null) return Xml.reply("13");
			File f = new File(store.dir, "menus.xml");
			Xml.Out o = new Xml.Out("00");
			for (Node c = Xml.parse(f.isFile() ? f : new File(store.data, "menus.xml")).getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling()) {
				if (!(c instanceof Element)) continue;
				Element m = (Element) c;
				o.open("column", "id", m.getAttribute("id"), "title", m.getAttribute("title"), "type", m.getAttribute("type"),
						"imgaeUrl", Store.url(r, m.getAttribute("img")));
				for (Node k = m.getFirstChild(); k != null; k = k.getNextSibling()) {
					if (!(k instanceof Element)) continue;
					Element e = (Element) k;
					o.el("child", "id", e.getAttribute("id"), "title", e.getAttribute("title"), "type", e.getAttribute("type"),
							"url", Store.url(r, e.getAttribute("url")));
				}
				o.close("column");
			}
			return o.toString();
		}
		if (ep.equals("com_getBootPage.do")) {
			Xml.Out o = new Xml.Out("00");
			for (Map<String, String> m : store.rows("boot.tsv")) {
				o.el("image", "id", m.get("id"), "imageUrl", Store.url(r, m.get("file")), "order", m.get("order"));
			}
			return o.toString();
		}
		if (ep.equals("com_deviceAdd.do")) {
			String[] kv = r.doc().attrs("user");
			StringBuilder info = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) info.append(kv[i]).append('=').append(kv[i + 1]).append(' ');
			store.add("devices.tsv", "time", Store.now(), "deviceId", r.a("user", "deviceId"), "info", info.toString().trim());
			return Xml.reply(kv.length == 0 ? "02" : "00");
		}
		if (ep.equals("com_findLastVersion.do")) {
			// version.properties: version, file, description, upgrade (01 = forced)
			Properties p = store.props("version.properties");
			Xml.Out o = new Xml.Out("00");
			boolean newer = compare(p.getProperty("version"), r.t("version")) > 0;
			o.text("download_url", newer ? Store.url(r, p.getProperty("file")) : "");
			o.text("description", newer ? p.getProperty("description") : "");
			return o.text("upgrade", p.getProperty("upgrade", "00")).toString();
		}
		if (ep.equals("gj_findImgList.do")) {
			// the newest banner items (type 00) of all columns
			Xml.Out o = new Xml.Out("00");
			NewsHandler news = new NewsHandler(store);
			for (Map<String, String> n : news.list("", true)) {
				if (!n.get("column").startsWith("topic:")) news.item(o, r, n, false);
			}
			return o.toString();
		}
		return null;
	}

	/** Compares dotted versions part by part as numbers. */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
