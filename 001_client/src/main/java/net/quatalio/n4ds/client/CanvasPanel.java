/*
 * Draws a fixed-size canvas that layers a transparent pen image and text from a Swing document
 * over ruled guide lines, and routes mouse and key input to the active tool. Each paint lets the
 * tool draw onto the pen image. It then composes background, guides, pen image, text and border
 * into a volatile off-screen image and copies that image to the screen. Each document edit
 * retokenizes the whole text and sets a flag, so the next paint recomputes the text layout.
 * setTool must be called before the first paint, because paint calls render on the tool.
 */
package net.quatalio.n4ds.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

import net.quatalio.n4ds.client.paint.CanvasTool;
import net.quatalio.n4ds.client.paint.PaintContext;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.text.LinkedTextTokenizer;
import net.quatalio.n4ds.client.text.TextRenderer;

@SuppressWarnings("serial")
public class CanvasPanel extends JPanel implements BoxConstants {
	private BufferedImage penscreen;
	private VolatileImage offscreen;
	private CanvasTool tool;
	private PaintContext paintContext;
	private boolean documentUpdated;
	private TextRenderer renderer;
	private Context context;
	private LinkedTextTokenizer tokenizer;

	public CanvasPanel(Context context) {
		this.context = context;

		// Swing's own double buffering is off, since paint builds each frame in its volatile
		// image.
		super.setDoubleBuffered(false);

		paintContext = new PaintContext();
		renderer = new TextRenderer();
		renderer.setWidth(W);
		renderer.setLineheight(TEXT_LINEHEIGHT);
		renderer.setInsets(TEXT_INSETS);

		tokenizer = new LinkedTextTokenizer();
		tokenizer.setFont(context.createFont(12.0F));
		tokenizer.setColor(Color.BLACK);
		
		setCursor("pen_cursor");
	}

	public void setCursor(String name) {
		Skin skin = context.getSkin("thread");
		BufferedImage img = skin.<BufferedImage>get(name);
		// The hotspot at x 0, y 31 is the bottom-left pixel of a 32-pixel-high cursor image, so
		// clicks land there.
		Point hotpt = new Point(0, 31);
		Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				img, hotpt, name);
		super.setCursor(cursor);
	}

	public BufferedImage getPenscreen() {
		return penscreen;
	}

	@Override
	public void paint(Graphics g) {
		if (penscreen == null) {
			clearPenscreen();
		}
		
		if (offscreen == null) {
			// createVolatileImage returns null while the panel is not displayable, so paint
			// returns early and retries on a later call.
			offscreen = createVolatileImage(W, H);
			if (offscreen == null) {
				return;
			}
		}

		// The tool draws into the kept pen image, so strokes build up across paints until
		// clearPenscreen replaces the image.
		Graphics2D penGraphics = (Graphics2D)penscreen.getGraphics();
		tool.render(penGraphics);
		penGraphics.dispose();

		Graphics2D g2d = offscreen.createGraphics();
		
		// Layout is redone only after a document change, and the flag is reset so later paints
		// reuse it.
		if (documentUpdated) {
			renderer.updateLayout(g2d, 0, 0);
			documentUpdated = false;
		}

		g2d.setColor(BGCOLOR);
		g2d.fillRect(0, 0, W, H);
		
		Color guideCol = new Color(220, 220, 220);
		g2d.setColor(guideCol);
		// Fourteen guide lines start at y 17 and step by TEXT_LINEHEIGHT; with a line height of 16
		// they fall at 17, 33, 49 and so on.
		for (int i = 0; i < 14; i++) {
			int y = 17 + i * TEXT_LINEHEIGHT;
			g2d.drawLine(0, y, W, y);
		}

		// Order matters: pen strokes cover the guides, text covers the strokes, and the border
		// comes last.
		g2d.drawImage(penscreen, 0, 0, null);

		renderer.render(g2d);

		paintBorder(g2d);

		g2d.dispose();

		g.drawImage(offscreen, 0, 0, null);
	}

	public void clearPenscreen() {
		// A new ARGB image replaces the old one and discards all strokes; the transparent fill
		// leaves every pixel clear.
		penscreen = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		if (penscreen != null) {
			Graphics2D g2d = (Graphics2D)penscreen.getGraphics();
			g2d.setColor(new Color(0, 0, 0, 0));
			g2d.fillRect(0, 0, W, H);
			g2d.dispose();

			repaint();
		}
	}

	public void setTool(CanvasTool newTool) {
		// The old tool is deactivated and removed from all three listener lists, so only one tool
		// gets input at a time.
		if (tool != null) {
			tool.setActive(false);
			removeMouseListener(tool);
			removeMouseMotionListener(tool);
			removeKeyListener(tool);
		}
		newTool.setActive(true);
		addMouseListener(newTool);
		addMouseMotionListener(newTool);
		addKeyListener(newTool);

		tool = newTool;
	}

	public PaintContext getPaintContext() {
		return paintContext;
	}



	public void setDocument(PlainDocument doc) {
		updateDocument(doc);
		// The text is read once now, and the listener reads it again on every insert, remove or
		// attribute change.
		doc.addDocumentListener(new InnerDocumentListener());
	}


	private void updateDocument(Document doc) {
		try {
			StringBuffer buf = new StringBuffer();

			Element rootElement = doc.getDefaultRootElement();
			// Each root child is one line whose end offset counts its newline, so end - start - 1
			// drops it; for "abcde\n" at 0..6, getText(0, 5) gives "abcde", and a single "\n" is
			// appended.
			for (int i = 0; i < rootElement.getElementCount(); i++) {
				Element child = rootElement.getElement(i);

				int start = child.getStartOffset();
				int end = child.getEndOffset();

				buf.append(doc.getText(start, end - start - 1));
				buf.append("\n");
			}

			renderer.setTokens(tokenizer.tokenize(buf.toString()));
			documentUpdated = true;

			repaint();
		} catch (BadLocationException e) {
		}
	}

	/**
	 * All three callbacks re-read the whole document, so every edit retokenizes all of the text.
	 */
	class InnerDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			updateDocument(e.getDocument());
		}

		public void removeUpdate(DocumentEvent e) {
			updateDocument(e.getDocument());			
		}

		public void changedUpdate(DocumentEvent e) {
			updateDocument(e.getDocument());
		}
	}

}
