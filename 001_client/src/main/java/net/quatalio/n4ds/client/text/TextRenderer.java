/*
 * Wraps tokens into lines of a fixed width, draws them, and maps mouse positions back to clickable
 * tokens. updateLayout must run after tokens, width, insets and line height are set, and before
 * render or the mouse handlers, which only read the block lists it fills. It also sets the height
 * returned by getHeight. Each TextBlock ties one laid-out fragment to its token and its position
 * on screen.
 */
package net.quatalio.n4ds.client.text;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class TextRenderer {

	/**
	 * One wrapped fragment of a token; a token that wraps yields several blocks that share the
	 * same token.
	 */
	class TextBlock {

		Rectangle2D bounds;
		TextLayout layout;
		Token token;

		TextBlock(Rectangle2D bounds, TextLayout layout, Token token) {
			this.bounds = bounds;
			this.layout = layout;
			this.token = token;
		}
	}

	private static final int DEFAULT_MAX_LINE_COUNT = 12;
	private List<TextBlock> clickable_blocks;
	private List<TextBlock> rendered_blocks;
	private List<Token> tokens;
	private int width;
	private float lineheight;
	private Insets insets;
	private int height;
	private int maxLineCount = DEFAULT_MAX_LINE_COUNT;
	private TokenClickHandler handler;

	public TextRenderer() {
		rendered_blocks = new ArrayList<TextBlock>();
		clickable_blocks = new ArrayList<TextBlock>();
	}

	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}

	/**
	 * The point must be in the coordinates given to updateLayout; the handler runs for every
	 * clickable block that contains it.
	 */
	public void onMouseClicked(MouseEvent ev, Point point) {
		if (handler == null) {
			return;
		}
		for (TextBlock block : clickable_blocks) {
			if (block.bounds.contains(point)) {
				handler.onTokenClicked(ev, block.token);
				ev.consume();
			}
		}
	}

	/**
	 * Resets the cursor to default on each move, then shows a hand while the point is over a
	 * clickable block; an event that is already consumed leaves the cursor unchanged.
	 */
	public void onMouseRollover(MouseEvent ev, Point point) {
		if (ev.isConsumed()) {
			return;
		}
		Component component = ev.getComponent();
		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		for (TextBlock block : clickable_blocks) {
			if (block.bounds.contains(point)) {
				component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				ev.consume();
			}
		}
	}

	public int getHeight() {
		return this.height;
	}

	public void render(Graphics2D g2d) {
		for (TextBlock block : rendered_blocks) {
			double x = block.bounds.getX();
			// Bounds hold the top of the line slot, so the ascent is added to reach the baseline
			// that draw expects.
			double y = block.bounds.getY() + block.layout.getAscent();
			block.layout.draw(g2d, (float) x, (float) y);
		}
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	public void setLineheight(float lineheight) {
		this.lineheight = lineheight;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	// Wraps the tokens into lines of the available width, stopping after maxLineCount lines.
	public void updateLayout(Graphics2D g2d, int startX, int startY) {
		FontRenderContext frctx = g2d.getFontRenderContext();
		float dx = 0;
		float dy = 0;
		// dw is the usable width, and dx and dy are the pen offset inside the insets.
		float dw = width - insets.left - insets.right;
		int lineno = 0;
		rendered_blocks.clear();
		clickable_blocks.clear();

		loop: for (Token token : tokens) {
			if (token == Token.BREAK) {
				dx = 0;
				dy += lineheight;
				lineno++;
				// Layout stops at maxLineCount; with the default of 12, the twelfth line end stops
				// it, and later tokens are neither drawn nor clickable.
				if (lineno == maxLineCount) {
					break loop;
				}
				continue;
			}
			AttributedString astr = token.getAttributedString();
			AttributedCharacterIterator ait = astr.getIterator();
			BreakIterator bit = BreakIterator.getSentenceInstance();
			LineBreakMeasurer lbreak = new LineBreakMeasurer(ait, bit, frctx);

			TextLayout layout = null;
			// Each fragment is measured against the space left on the current line (dw - dx), with
			// break points taken from a sentence BreakIterator.
			while ((layout = lbreak.nextLayout(dw - dx)) != null) {
				Rectangle2D bounds = layout.getBounds();
				bounds.setRect(startX + insets.left + dx, startY + insets.top + dy, 
						bounds.getWidth(), bounds.getHeight());
				TextBlock block = new TextBlock(bounds, layout, token);
				rendered_blocks.add(block);
				if (token.isClickable()) {
					clickable_blocks.add(block);
				}
				dx += layout.getVisibleAdvance() + token.getAfterspace();
				// The line wraps only once the advance reaches the usable width, e.g. with dw 280
				// and dx 285, the next fragment starts at x 0 on a new line.
				if (dw <= dx) {
					dx = 0;
					dy += lineheight;
					lineno++;
					if (lineno == maxLineCount) {
						break loop;
					}
				}
			}
		}
		// A partly filled last line still counts: two finished lines plus a partial one at line
		// height 16, with insets 4 and 4, give height 48 + 8 = 56.
		if (dx > 0) {
			dx = 0;
			dy += lineheight;
		}
		this.height = (int) (dy + insets.top + insets.bottom);
	}

	public void setTokenClickHandler(TokenClickHandler handler) {
		this.handler = handler;
	}

	public void setMaxLineCount(int maxLineCount) {
		this.maxLineCount = maxLineCount;
	}

}
