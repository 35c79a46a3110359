/*
 * Splits text into styled tokens for TextRenderer, marking http/https URLs and >>number references
 * as clickable links. Each newline-separated line yields its plain and link tokens in order,
 * followed by a Token.BREAK.
 */
package net.quatalio.n4ds.client.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkedTextTokenizer {

	private static final Pattern SPLITER = Pattern.compile(
			"(?:\\s)*(https?://[0-9a-zA-Z\\+\\$\\;\\?\\.%,!#~*/:@&=_-]+)|(>>\\d+)");

	private Font font;
	private Color color;

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Font and color must be set first, because every token copies them into its attributes. Null
	 * or empty text gives an empty list.
	 */
	public List<Token> tokenize(String text) {
		List<Token> tokens = new ArrayList<Token>();
		if (text == null || text.length() == 0) {
			return tokens;
		}

		// String.split drops trailing empty strings, so trailing newlines add no BREAK, while a
		// blank line in the middle yields a lone BREAK.
		String[] strings = text.split("\n");
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			Matcher matcher = SPLITER.matcher(string);
			int last_end = 0;
			while (matcher.find()) {
				if (last_end < matcher.start()) {
					tokens.add(makePlainToken(string, last_end, matcher.start()));
				}
				tokens.add(makeLinkedToken(string, matcher.start(), matcher.end()));
				last_end = matcher.end();
			}
			if (last_end < string.length()) {
				tokens.add(makePlainToken(string, last_end, string.length()));
			}
			tokens.add(Token.BREAK);
		}
		return tokens;
			
	}

	private Token makePlainToken(String string, int start, int end) {
		String token = string.substring(start, end);
		AttributedString astr = new AttributedString(token);
		astr.addAttribute(TextAttribute.FONT, font);
		astr.addAttribute(TextAttribute.FOREGROUND, color);
		return new Token(astr, token, false);
	}

	/**
	 * Link tokens ignore the color field and are drawn blue and underlined; their value is the
	 * matched text.
	 */
	private Token makeLinkedToken(String string, int start, int end) {
		String token = string.substring(start, end);
		AttributedString astr = new AttributedString(token);
		astr.addAttribute(TextAttribute.FONT, font);
		astr.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		astr.addAttribute(TextAttribute.FOREGROUND, Color.BLUE);
		return new Token(astr, token, true);
	}

}
