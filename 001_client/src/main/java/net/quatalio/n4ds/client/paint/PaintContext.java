package net.quatalio.n4ds.client.paint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Stroke;

/**
 * Pen state shared by the canvas, its tool and the frames' tool buttons.
 */
public class PaintContext {

  /** pen */
  public static final Composite OVER = AlphaComposite.SrcOver;

  /** eraser */
  public static final Composite CLEAR = AlphaComposite.Clear;

  /**
   * Round caps and joins keep stroke ends and corners smooth; this stroke is 1 pixel wide.
   */
  public static final Stroke THIN = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

  /**
   * 4 pixels wide, so erasing with it covers a path drawn thin.
   */
  public static final Stroke THICK = new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

  // The frames select pen and thin first.
  private Color color = Color.BLACK;
  /**
   * The composite decides pen or eraser: with CLEAR the colour is ignored and covered pixels
   * become transparent.
   */
  private Composite composite = OVER;
  private Stroke stroke = THIN;

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public Composite getComposite() {
    return composite;
  }

  public void setComposite(Composite composite) {
    this.composite = composite;
  }

  public Stroke getStroke() {
    return stroke;
  }

  public void setStroke(Stroke stroke) {
    this.stroke = stroke;
  }
}
