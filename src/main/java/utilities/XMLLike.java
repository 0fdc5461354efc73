package utilities;

/**
 * Reader and writer of the save format: entities <name>text</name>, nested, one after another.
 * The static writers build the text; an XMLLike walks a text from the front, taking tags and
 * entities as the caller asks for them. The inner text of the last entity taken is remembered, so
 * getTextString, getEscapedTextString and getDouble may be called more than once.
 */
public class XMLLike {

	/**
	 * Thrown by exception() and by the readers when the text is not what the caller expects.
	 */
	public static class XMLException extends RuntimeException {
		public XMLException(String msg) {
			super(msg);
		}// XMLException
	}// XMLException

	String text; // the document, with prolog, DOCTYPE and comments removed and <x/> as <x></x>
	int pos = 0; // next character to read
	String lastText = ""; // inner text of the last entity taken

	public XMLLike(String text) {
		// <?…?> lines, comments and the DOCTYPE (with any [internal subset]) carry nothing.
		text = text.replaceAll("(?s)<\\?.*?\\?>|<!--.*?-->|<!DOCTYPE[^\\[>]*(\\[.*?\\])?\\s*>", "");
		// An empty-element tag, attributes kept, becomes an opening and a closing tag.
		this.text = text.replaceAll("<([A-Za-z_][^\\s/<>]*)([^<>]*?)/>", "<$1$2></$1>");
	}// XMLLike

	/*
	 * Writers
	 */
	public static String encapsulate(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}// encapsulate

	public static String encapsulate(String name, int value) {
		return encapsulate(name, Integer.toString(value));
	}// encapsulate

	// Double.toString gives back the same double through Double.parseDouble.
	public static String encapsulate(String name, double value) {
		return encapsulate(name, Double.toString(value));
	}// encapsulate

	public static String encapsulate(String name, boolean value) {
		return encapsulate(name, Boolean.toString(value));
	}// encapsulate

	public static String encapsEscaped(String name, String value) {
		return encapsulate(name, escape(value));
	}// encapsEscaped

	/**
	 * & < > as entities, so any text can sit inside an entity; getEscapedTextString undoes it.
	 */
	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}// escape

	/**
	 * A legal tag name: characters other than letters, digits, _ - . become _, and a name that
	 * does not start with a letter or _ gets a leading _.
	 */
	public static String nameTagEscape(String s) {
		String rval = s.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (rval.isEmpty() || !(Character.isLetter(rval.charAt(0)) || rval.charAt(0) == '_')) rval = "_" + rval;
		return rval;
	}// nameTagEscape

	/**
	 * Undoes escape, and also takes &quot; &apos; and numeric character references.
	 */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (true) {
			int amp = s.indexOf('&', i);
			int semi = amp < 0 ? -1 : s.indexOf(';', amp);
			if (semi < 0) break;
			sb.append(s, i, amp);
			String ent = s.substring(amp + 1, semi);
			i = semi + 1;
			if (ent.equals("amp")) sb.append('&');
			else if (ent.equals("lt")) sb.append('<');
			else if (ent.equals("gt")) sb.append('>');
			else if (ent.equals("quot")) sb.append('"');
			else if (ent.equals("apos")) sb.append('\'');
			else if (ent.matches("#[0-9]+")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else if (ent.matches("#[xX][0-9a-fA-F]+")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else { // not an entity: keep the & and read on after it
				sb.append('&');
				i = amp + 1;
			}
		}
		return sb.append(s.substring(i)).toString();
	}// unescape

	/*
	 * Readers
	 */

	/**
	 * Throws an XMLException naming msg and where in the text reading stopped.
	 */
	public void exception(String msg) {
		throw fail(msg);
	}// exception

	XMLException fail(String msg) {
		String at = text.substring(pos, Math.min(text.length(), pos + 60));
		return new XMLException(msg + " at:" + at);
	}// fail

	void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}// skipSpace

	// True when the tag name n starts at index at and ends there (white space or >).
	boolean isName(int at, String n) {
		int end = at + n.length();
		if (!text.startsWith(n, at) || end >= text.length()) return false;
		char c = text.charAt(end);
		return c == '>' || Character.isWhitespace(c);
	}// isName

	// Index just past the > of the tag starting at from.
	int tagEnd(int from) {
		int gt = text.indexOf('>', from);
		if (gt < 0) throw fail("unterminated tag");
		return gt + 1;
	}// tagEnd

	/**
	 * The name of the next opening tag, or null when text, a closing tag or the end comes next.
	 */
	public String peekName() {
		skipSpace();
		if (pos + 1 >= text.length() || text.charAt(pos) != '<') return null;
		char c = text.charAt(pos + 1);
		if (!(Character.isLetter(c) || c == '_' || c == ':')) return null;
		int end = pos + 1;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && "/<>".indexOf(text.charAt(end)) < 0) end++;
		return text.substring(pos + 1, end);
	}// peekName

	/**
	 * Only white space is left.
	 */
	public boolean amAtEnd() {
		skipSpace();
		return pos >= text.length();
	}// amAtEnd

	/**
	 * The text starts with a tag (after the prolog); plain text, as old-format files are, does not.
	 */
	public boolean isXML() {
		return peekName() != null;
	}// isXML

	/**
	 * Consumes the opening tag <n …> when it comes next; its contents stay to be read.
	 */
	public boolean takeTagIf(String n) {
		if (!n.equals(peekName())) return false;
		pos = tagEnd(pos);
		return true;
	}// takeTagIf

	/**
	 * Consumes <n …>…</n> when it comes next and remembers the inner text, nested tags and all.
	 */
	public boolean takeEntityIf(String n) {
		if (!n.equals(peekName())) return false;
		int start = tagEnd(pos);
		int depth = 1;
		int i = start;
		while (true) {
			int lt = text.indexOf('<', i);
			if (lt < 0) throw fail("missing </" + n + ">");
			if (isName(lt + 1, n)) depth++;
			else if (text.startsWith("/", lt + 1) && isName(lt + 2, n) && --depth == 0) {
				lastText = text.substring(start, lt);
				pos = tagEnd(lt);
				return true;
			}
			i = lt + 1;
		}
	}// takeEntityIf

	/**
	 * Consumes whatever entity comes next.
	 */
	public void discardEntity() {
		String n = peekName();
		if (n == null) throw fail("expected an entity");
		takeEntityIf(n);
	}// discardEntity

	/**
	 * Takes the entity n, which must come next, and returns its unescaped text.
	 */
	public String mustTakeEscaped(String n) {
		if (!takeEntityIf(n)) throw fail("expected <" + n + ">");
		return getEscapedTextString();
	}// mustTakeEscaped

	/**
	 * False after consuming </n>; true while another entity comes before it.
	 */
	public boolean continueUntilEnd(String n) {
		skipSpace();
		if (text.startsWith("</", pos) && isName(pos + 2, n)) {
			pos = tagEnd(pos);
			return false;
		}
		if (peekName() == null) throw fail("expected </" + n + ">");
		return true;
	}// continueUntilEnd

	/**
	 * Consumes </n>, which must come next.
	 */
	public void mustEnd(String n) {
		skipSpace();
		if (!(text.startsWith("</", pos) && isName(pos + 2, n))) throw fail("expected </" + n + ">");
		pos = tagEnd(pos);
	}// mustEnd

	public String getTextString() {
		return lastText;
	}// getTextString

	public String getEscapedTextString() {
		return unescape(lastText);
	}// getEscapedTextString

	public double getDouble() {
		try {
			return Double.parseDouble(lastText.trim());
		} catch (NumberFormatException e) {
			throw fail("expected a number, not '" + lastText + "'");
		}
	}// getDouble
}// XMLLike
