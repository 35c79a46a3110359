/*
 * Checks that PenTool draws on a CanvasPanel's pen layer with the default PaintContext. It then
 * switches the same tool to the CLEAR composite with the THICK stroke and checks that the same
 * path erases everything.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import net.quatalio.n4ds.client.paint.PaintContext;
import net.quatalio.n4ds.client.paint.PenTool;

import org.junit.Test;

public class CanvasTest {

	private static MouseEvent at(CanvasPanel canvas, int id, int x, int y) {
		// Left button down, one click, at (x, y) on the canvas.
		return new MouseEvent(canvas, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/** Draws one stroke as CanvasPanel.paint does: the tool renders onto the pen layer. */
	private static void stroke(CanvasPanel canvas, PenTool pen) {
		pen.mousePressed(at(canvas, MouseEvent.MOUSE_PRESSED, 20, 20));
		pen.mouseDragged(at(canvas, MouseEvent.MOUSE_DRAGGED, 60, 40));
		pen.mouseDragged(at(canvas, MouseEvent.MOUSE_DRAGGED, 100, 30));
		// render is called after the drags and before the release, so the stroke is still open
		// when it is painted.
		Graphics2D g2d = (Graphics2D) canvas.getPenscreen().getGraphics();
		pen.render(g2d);
		g2d.dispose();
		pen.mouseReleased(at(canvas, MouseEvent.MOUSE_RELEASED, 100, 30));
	}

	@Test
	public void penDrawsAndThickEraserClears() throws Exception {
		CanvasPanel canvas = new CanvasPanel(StandIn.context());
		PenTool pen = new PenTool(canvas);
		canvas.setTool(pen);
		canvas.clearPenscreen();

		stroke(canvas, pen);
		// The stroke runs from x 20 to x 100, so the trimmed width is about 80 plus the pen width.
		assertTrue(ImageLogic.trimsize(canvas.getPenscreen()).width >= 80);

		PaintContext paint = canvas.getPaintContext();
		paint.setComposite(PaintContext.CLEAR);
		paint.setStroke(PaintContext.THICK);
		stroke(canvas, pen);
		// The 4-pixel eraser over the same path clears every drawn pixel, so trimsize finds
		// nothing and gives width 0.
		assertEquals(0, ImageLogic.trimsize(canvas.getPenscreen()).width);
	}
}
