// Part of the stand-in for the app's server: its data tables. A table is a tab-separated file with a header
// line; its rows are the data dir's file followed by the rows appended to the same name in the store dir.
// Files are read on each request, so edits to them (e.g. a review status) show at once.
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class Store {
	static final Charset UTF8 = Charset.forName("UTF-8");

	final File data;
	final File dir;

	Store(File data, File dir) {
		this.data = data;
		this.dir = dir;
		dir.mkdirs();
	}

	synchronized List<Map<String, String>> rows(String table) throws IOException {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		read(new File(data, table), l);
		read(new File(dir, table), l);
		return l;
	}

	private static void read(File f, List<Map<String, String>> l) throws IOException {
		if (!f.isFile()) return;
		String[] head = null;
		for (String line : Files.readAllLines(f.toPath(), UTF8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] v = line.split("\t", -1);
			if (head == null) {
				head = v;
				continue;
			}
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) m.put(head[i], i < v.length ? v[i].replace("\\n", "\n") : "");
			l.add(m);
		}
	}

	/** Appends one row (name, value, ...) to the store dir's table; a new file gets the names as header. */
	synchronized void add(String table, String... kv) throws IOException {
		File f = new File(dir, table);
		boolean fresh = !f.exists();
		Writer w = new OutputStreamWriter(new FileOutputStream(f, true), UTF8);
		StringBuilder head = new StringBuilder(), row = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			String sep = i == 0 ? "" : "\t";
			head.append(sep).append(kv[i]);
			row.append(sep).append(kv[i + 1] == null ? "" : kv[i + 1].replace("\t", " ").replace("\r", "").replace("\n", "\\n"));
		}
		if (fresh) w.write(head + "\n");
		w.write(row + "\n");
		w.close();
	}

	/** Ids of a table's rows deleted through the app. */
	Set<String> deleted(String table) throws IOException {
		Set<String> s = new HashSet<String>();
		for (Map<String, String> m : rows("deleted.tsv")) {
			if (table.equals(m.get("table"))) s.add(m.get("id"));
		}
		return s;
	}

	/** A properties file of the data dir, with the values of the same file in the store dir over them. */
	Properties props(String name) throws IOException {
		Properties p = new Properties();
		for (File f : new File[] { new File(data, name), new File(dir, name) }) {
			if (!f.isFile()) continue;
			InputStreamReader r = new InputStreamReader(new FileInputStream(f), UTF8);
			p.load(r);
			r.close();
		}
		return p;
	}

	/** The user row whose account and password are those of the request's user element, or null. */
	Map<String, String> user(StandInServer.Req r) throws IOException {
		String login = r.a("user", "userlogin");
		Map<String, String> u = find("users.tsv", "userlogin", login);
		return u != null && !login.isEmpty() && u.get("password").equals(r.a("user", "password")) ? u : null;
	}

	Map<String, String> find(String table, String key, String value) throws IOException {
		Map<String, String> found = null;
		for (Map<String, String> m : rows(table)) {
			if (value.equals(m.get(key))) found = m;
		}
		return found;
	}

	/** A new id for a table: prefix + (number of rows ever written + 1). */
	String newId(String table, String prefix) throws IOException {
		return prefix + (rows(table).size() + 1);
	}

	/** A file's URL: data files under files/, uploads under upload/, full URLs unchanged. */
	static String url(StandInServer.Req r, String file) {
		if (file == null || file.isEmpty() || file.startsWith("http")) return file == null ? "" : file;
		return r.host + (file.startsWith("upload/") ? "" : "files/") + file;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Page number (from 1) of the given size. */
	static <T> List<T> page(List<T> l, int size, int number) {
		if (size <= 0) size = 10;
		int from = Math.max(0, (number - 1) * size);
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}
}
