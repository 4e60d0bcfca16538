// Part of the stand-in for the app's server: reads the app's XML requests and writes the replies.
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

class Xml {

	/** A parsed request body; an empty or broken body reads as no elements. */
	static class Doc {
		final Document d;

		Doc(Document d) {
			this.d = d;
		}

		Element first(String tag) {
			NodeList l = d == null ? null : d.getElementsByTagName(tag);
			return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
		}

		String attr(String tag, String attr) {
			Element e = first(tag);
			return e == null ? "" : e.getAttribute(attr);
		}

		/** All attributes of the first element with that tag, as name, value, ... */
		String[] attrs(String tag) {
			Element e = first(tag);
			NamedNodeMap m = e == null ? null : e.getAttributes();
			String[] kv = new String[m == null ? 0 : m.getLength() * 2];
			for (int i = 0; i < kv.length / 2; i++) {
				kv[2 * i] = m.item(i).getNodeName();
				kv[2 * i + 1] = m.item(i).getNodeValue();
			}
			return kv;
		}

		String text(String tag) {
			Element e = first(tag);
			return e == null ? "" : e.getTextContent();
		}
	}

	static Doc parse(byte[] body) {
		try {
			return new Doc(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)));
		} catch (Exception e) {
			return new Doc(null);
		}
	}

	static Document parse(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	/** A reply: &lt;result&gt;&lt;response&gt;code&lt;/response&gt;...&lt;/result&gt;. */
	static class Out {
		final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");

		Out(String code) {
			sb.append("<response>").append(code).append("</response>");
		}

		/** Opens an element with attributes given as name, value, ...; close() ends it. */
		Out open(String tag, String... kv) {
			sb.append('<').append(tag);
			for (int i = 0; i + 1 < kv.length; i += 2) {
				sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
			}
			sb.append('>');
			return this;
		}

		Out close(String tag) {
			sb.append("</").append(tag).append('>');
			return this;
		}

		Out el(String tag, String... kv) {
			open(tag, kv);
			sb.setLength(sb.length() - 1);
			sb.append("/>");
			return this;
		}

		Out text(String tag, String text) {
			return open(tag).raw(esc(text)).close(tag);
		}

		Out raw(String s) {
			sb.append(s);
			return this;
		}

		@Override
		public String toString() {
			return sb + "</result>";
		}
	}

	static String reply(String code) {
		return new Out(code).toString();
	}

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;");
	}
}
