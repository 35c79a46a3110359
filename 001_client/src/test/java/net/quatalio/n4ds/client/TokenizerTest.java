/*
 * Tests LinkedTextTokenizer, which splits body text into Tokens. Each line becomes plain tokens
 * followed by Token.BREAK. URLs and >>number anchors are split out as clickable tokens.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.util.List;

import net.quatalio.n4ds.client.text.LinkedTextTokenizer;
import net.quatalio.n4ds.client.text.Token;

import org.junit.Test;

public class TokenizerTest {

	private static List<Token> tokenize(String text) {
		return new LinkedTextTokenizer().tokenize(text);
	}

	@Test
	public void plainTextIsOneTokenPerLine() {
		List<Token> tokens = tokenize("一行目\n二行目");
		assertEquals(4, tokens.size());
		assertEquals("一行目", tokens.get(0).getValue());
		assertFalse(tokens.get(0).isClickable());
		assertSame(Token.BREAK, tokens.get(1));
		assertEquals("二行目", tokens.get(2).getValue());
		assertSame(Token.BREAK, tokens.get(3));
		// Empty text gives no tokens at all, not even a BREAK.
		assertTrue(tokenize("").isEmpty());
	}

	@Test
	public void urlsAndAnchorsAreClickableTokens() {
		List<Token> tokens = tokenize("see http://example.com/a?b=1 and >>12");
		assertEquals(5, tokens.size());
		assertEquals("see", tokens.get(0).getValue());
		// The URL token keeps the space before it; Util.openURL trims that space before opening.
		assertEquals(" http://example.com/a?b=1", tokens.get(1).getValue());
		assertTrue(tokens.get(1).isClickable());
		// The text between the two links keeps both of its spaces.
		assertEquals(" and ", tokens.get(2).getValue());
		assertEquals(">>12", tokens.get(3).getValue());
		assertTrue(tokens.get(3).isClickable());
		assertSame(Token.BREAK, tokens.get(4));
	}
}
