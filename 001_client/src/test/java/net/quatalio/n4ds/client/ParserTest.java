/*
 * Tests the parsers for server answers, where an item is a run of "key: value" lines. BoardParser
 * builds ThreadInfo items and ResponseParser builds Response items. The tests cover item breaks,
 * the img field format, the lines kept in srclines and the unescaping of the body.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import net.quatalio.n4ds.client.parser.BoardParser;
import net.quatalio.n4ds.client.parser.ResponseParser;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;

public class ParserTest {

	private static BufferedReader reader(String text) {
		return new BufferedReader(new StringReader(text));
	}

	@Test
	public void itemListKeepsColonsInValuesAndEndsAnItemAtANonMatchingLine() throws Exception {
		List<ThreadInfo> list = new BoardParser().parse(reader(
				"id: 1\ntitle: a: b\nres: 3\n\nid: 2\ntitle: c\nnot an item line\nres: 5\n"));

		// Three items: the blank line ends the first, and the line without "key: " ends the
		// second, so "res: 5" starts a third item that has only a count.
		assertEquals(3, list.size());
		// The key ends at the first ": ", and everything after it, including further colons, is
		// the value.
		assertEquals("a: b", list.get(0).getTitle());
		assertEquals("3", list.get(0).getResponse());
		assertEquals("2", list.get(1).getId());
		assertNull(list.get(1).getResponse());
		assertEquals("5", list.get(2).getResponse());
	}

	@Test
	public void responseImgTakesALowercaseIdAndFourNumbers() throws Exception {
		List<Response> list = new ResponseParser(new ThreadInfo()).parse(reader(
				"no: 1\nimg: ab12,3,4,50,60\n\nno: 2\nimg: AB12,3,4,50,60\n\nno: 3\nimg: ab,-3,4,50,60\n"));

		assertEquals("ab12", list.get(0).getImgid());
		assertEquals(3, list.get(0).getOffsetX());
		assertEquals(4, list.get(0).getOffsetY());
		assertEquals(60, list.get(0).getImageHeight());
		// Item 1 keeps both of its lines. In item 2 the uppercase img line doesn't match and isn't
		// kept, so only one line remains.
		assertEquals(2, list.get(0).getSrclines().size());
		assertNull(list.get(1).getImgid());
		assertEquals(1, list.get(1).getSrclines().size());
		// A negative offset doesn't match the img format, so no image id is set.
		assertNull(list.get(2).getImgid());
	}

	@Test
	public void unescapeUndoesWhatTheServerEscapes() throws Exception {
		String text = "一行目\n\t\"引用\" \\ http://example.com/a";
		String escaped = StringEscapeUtils.escapeJava(text);

		// escapeJava leaves no raw newline, so the body fits on a single "body: " line.
		assertEquals(-1, escaped.indexOf('\n'));
		assertEquals(text, Util.unescape(escaped));
		assertEquals(text, new ResponseParser(new ThreadInfo()).parse(reader("no: 1\nbody: " + escaped + "\n")).get(0).getText());
	}
}
