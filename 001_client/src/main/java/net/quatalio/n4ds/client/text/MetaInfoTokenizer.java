/*
 * Builds the header tokens for one response box. The response number comes first as a clickable,
 * gray, underlined link whose value is the box itself. Only when the response has a name do the
 * name label, the name in bold green, the date, the ID label and the uid follow. Each token's
 * afterspace is the pixel gap TextRenderer adds after it.
 */
package net.quatalio.n4ds.client.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import net.quatalio.n4ds.client.Response;
import net.quatalio.n4ds.client.box.ResponseBox;

import org.apache.commons.lang.StringUtils;

public class MetaInfoTokenizer {
	
	private static final Color NAME_COLOR = new Color(0, 128, 0);
	private Font font;

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public List<Token> tokenize(ResponseBox box) {
		Response res = box.getResponse();
		List<Token> tokens = new ArrayList<Token>();
		makeLinkedToken(tokens, box, 5);
		// isNotEmpty is false for a null or empty name, so such a response shows only its number.
		if (StringUtils.isNotEmpty(res.getName())) {
			makePlainToken(tokens, "名前:", 3);
			makeNameToken(tokens, res.getName(), 5);
			makePlainToken(tokens, res.getDate(), 5);
			makePlainToken(tokens, "ID:", 3);
			// The uid gets no gap because nothing follows it.
			makePlainToken(tokens, res.getUid(), 0);
		}
		return tokens;
	}

	private void makeLinkedToken(List<Token> tokens, ResponseBox box, int afterspace) {
		Response res = box.getResponse();
		AttributedString astr = new AttributedString(res.getNo());
		astr.addAttribute(TextAttribute.FONT, font);
		astr.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		astr.addAttribute(TextAttribute.FOREGROUND, Color.GRAY);
		Token token = new Token(astr, box, true);
		token.setAfterspace(afterspace);
		tokens.add(token);
	}
	
	/**
	 * A null or whitespace-only string adds no token, so a missing date or uid drops out together
	 * with its gap.
	 */
	private void makePlainToken(List<Token> tokens, String string, int afterspace) {
		if (string != null && string.trim().length() > 0) {
			AttributedString astr = new AttributedString(string);
			astr.addAttribute(TextAttribute.FONT, font);
			astr.addAttribute(TextAttribute.FOREGROUND, Color.GRAY);
			Token token = new Token(astr, string, false);
			token.setAfterspace(afterspace);
			tokens.add(token);
		}
	}
	
	private void makeNameToken(List<Token> tokens, String string, int afterspace) {
		if (string != null && string.trim().length() > 0) {
			AttributedString astr = new AttributedString(string);
			astr.addAttribute(TextAttribute.FONT, font);
			astr.addAttribute(TextAttribute.FOREGROUND, NAME_COLOR);
			astr.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			Token token = new Token(astr, string, false);
			token.setAfterspace(afterspace);
			tokens.add(token);
		}
	}

}
