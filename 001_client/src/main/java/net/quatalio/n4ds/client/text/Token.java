/*
 * Carries one run of styled text for layout, plus a payload value, a clickable flag and the pixel
 * gap to leave after it.
 */
package net.quatalio.n4ds.client.text;

import java.text.AttributedString;

public class Token {
	
	/**
	 * Line-break sentinel compared by identity; it has no attributed string, so it must never be
	 * laid out as text.
	 */
	public static final Token BREAK = new Token();
	
	private AttributedString astr;
	/**
	 * Payload passed to click handlers, such as the link text or a response box.
	 */
	private Object value;
	private int afterspace;
	private boolean clickable;
	
	private Token() {
		
	}

	public Token(AttributedString astr) {
		this(astr, null, false);
	}

	public Token(AttributedString astr, Object value) {
		this(astr, value, false);
	}

	public Token(AttributedString astr, Object value, boolean clickable) {
		this.astr = astr;
		this.value = value;
		this.clickable = clickable;
	}

	public int getAfterspace() {
		return afterspace;
	}

	public AttributedString getAttributedString() {
		return astr;
	}

	public Object getValue() {
		return value;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setAfterspace(int afterspace) {
		this.afterspace = afterspace;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
