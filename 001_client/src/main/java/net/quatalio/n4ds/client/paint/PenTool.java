/*
 * Records a freehand stroke as a polyline while the mouse is dragged, and draws it with the
 * canvas's stroke, colour and composite. A press seeds the point arrays, each drag appends a
 * point, and a release empties them. Every one of these events asks the canvas to repaint.
 */
package net.quatalio.n4ds.client.paint;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import net.quatalio.n4ds.client.CanvasPanel;

public class PenTool extends CanvasTool {

  public static final int MAX = 1000;

  protected boolean onDragging = false;
  protected int[] xPoints = new int[MAX];
  protected int[] yPoints = new int[MAX];
  protected int nPoints;

  public PenTool(CanvasPanel canvas) {
    super(canvas);
  }

  public void mousePressed(MouseEvent e) {
    // The press point is stored twice so that nPoints starts at 2 and a click without any drag
    // still gives drawPolyline a segment.
    xPoints[0] = e.getX();
    yPoints[0] = e.getY();
    xPoints[1] = e.getX();
    yPoints[1] = e.getY();
    nPoints = 2;
    onDragging = true;
    canvas.repaint();
  }

  public void mouseReleased(MouseEvent e) {
    if(onDragging) {
      // Setting nPoints to zero makes render draw nothing until the next press.
      nPoints = 0;
      onDragging = false;
    }
    canvas.repaint();
  }

  public void mouseDragged(MouseEvent e) {
    if(onDragging) {

      xPoints[nPoints] = e.getX();
      yPoints[nPoints] = e.getY();
      nPoints++;

      // When the arrays fill up, the last point moves to index 0 and counting restarts at 1. The
      // stroke then carries on from that point, but the earlier points are no longer drawn.
      if(nPoints == MAX) {
        xPoints[0] = xPoints[MAX-1];
        yPoints[0] = yPoints[MAX-1];
        nPoints = 1;
      }


      canvas.repaint();
    }
  }

  public void setActive(boolean b) {
  }

  public void render(Graphics2D g2d) {
    g2d.setStroke(canvas.getPaintContext().getStroke());
    g2d.setColor(canvas.getPaintContext().getColor());
    g2d.setComposite(canvas.getPaintContext().getComposite());
    g2d.drawPolyline(xPoints, yPoints, nPoints);
  }
}
