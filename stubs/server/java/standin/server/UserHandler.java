// Part of the stand-in for the app's server: login, registration, push choice, feedback and crash reports.
package standin.server;

import java.util.Map;

class UserHandler implements StandInServer.Handler {
	private static final String[] FIELDS = { "userlogin", "password", "name", "sex", "phone_number", "address", "birthday", "email", "head_code" };
	private final Store store;

	UserHandler(Store store) {
		this.store = store;
	}

	@Override
	public String handle(String ep, StandInServer.Req r) throws Exception {
		if (ep.equals("com_login.do")) {
			Map<String, String> u = store.user(r);
			return u == null ? Xml.reply("13") : user(u);
		}
		if (ep.equals("com_registerUserInfo.do")) {
			// 02: account or password missing, 12: the account exists
			String login = r.a("user", "userlogin").trim();
			if (login.isEmpty() || r.a("user", "password").isEmpty()) return Xml.reply("02");
			if (store.find("users.tsv", "userlogin", login) != null) return Xml.reply("12");
			String[] kv = new String[FIELDS.length * 2];
			for (int i = 0; i < FIELDS.length; i++) {
				kv[2 * i] = FIELDS[i];
				kv[2 * i + 1] = i == 0 ? login : r.a("user", FIELDS[i]);
			}
			store.add("users.tsv", kv);
			return user(store.find("users.tsv", "userlogin", login));
		}
		if (ep.equals("com_configPush.do")) {
			String state = r.a("user", "pushState");
			if (!state.equals("0") && !state.equals("1")) return Xml.reply("02");
			store.add("push.tsv", "token", r.a("user", "token"), "userlogin", r.a("user", "userlogin"), "pushState", state, "time", Store.now());
			return Xml.reply("00");
		}
		if (ep.equals("com_addSuggestion.do")) {
			String text = r.t("suggestion").trim();
			if (text.isEmpty()) return Xml.reply("02");
			store.add("suggestions.tsv", "time", Store.now(), "token", r.a("user", "token"), "userlogin", r.a("user", "userlogin"), "text", text);
			return Xml.reply("00");
		}
		if (ep.equals("com_saveClientException.do")) {
			store.add("exceptions.tsv", "time", Store.now(), "userlogin", r.a("user", "userlogin"), "client_type", r.t("client_type"),
					"client_version", r.t("client_version"), "os_version", r.t("os_version"), "hardware_infor", r.t("hardware_infor"),
					"exception_infor", r.t("exception_infor"));
			return Xml.reply("00");
		}
		return null;
	}

	private static String user(Map<String, String> u) {
		String[] kv = new String[FIELDS.length * 2];
		for (int i = 0; i < FIELDS.length; i++) {
			kv[2 * i] = FIELDS[i];
			kv[2 * i + 1] = i == FIELDS.length - 1 ? headcode(u) : u.get(FIELDS[i]);
		}
		return new Xml.Out("00").text("status", "1").el("user", kv).toString();
	}

	/** The avatar code people1..people20 of a user (people1 when unknown). */
	static String headcode(Map<String, String> u) {
		String h = u == null ? "" : u.get("head_code").replace("people", "");
		return "people" + (h.matches("[0-9]+") && Integer.parseInt(h) >= 1 && Integer.parseInt(h) <= 20 ? Integer.parseInt(h) : 1);
	}
}
