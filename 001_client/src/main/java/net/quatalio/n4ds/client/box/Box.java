/*
 * Abstract base for a box drawn on a StackPanel at a top and left position, holding the panel's
 * context plus a dial rectangle and its color. Subclasses supply the height, drawing and release
 * logic. The init method only marks the box initialized. The ready method is an empty hook that
 * subclasses override to fetch resources before drawing.
 */
package net.quatalio.n4ds.client.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import net.quatalio.n4ds.client.BoxConstants;
import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.StackPanel;

public abstract class Box implements BoxConstants { 

  private boolean initialized;

  protected StackPanel panel;
  protected int top; // Y
  protected int left; // X
  protected Rectangle2D dial;
  protected Color dial_color;
  protected Context context;

  public Box(StackPanel panel) {
    this.initialized = false;
    this.dial_color = Color.BLACK;
    this.panel = panel;
    this.context = panel.getContext();
    this.dial = new Rectangle2D.Double();
  }

  /**
   * Each subclass here calls this through super.init before laying out its text, so isInitialized
   * turns true once layout has been requested.
   */
  public void init(Graphics2D g2d) {
    initialized = true;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public abstract int getHeight();

  public Color getDialColor() {
    return dial_color;
  }

  public void setDialColor(Color color) {
    this.dial_color = color;
  }

  public int getTop() {
    return top;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public int getLeft() {
    return left;
  }

  public void setLeft(int left) {
    this.left = left;
  }

  public void ready() {}
  public abstract void release();
  public abstract void render(Graphics2D g2d);

  /**
   * The rectangle is updated in place, so the object already returned by getDialShape shows later
   * bounds.
   */
  public void setDialBounds(int x, int y, int w, int h) {
    dial.setRect(x, y, w, h);
  }

  public Rectangle2D getDialShape() {
    return dial;
  }
}
