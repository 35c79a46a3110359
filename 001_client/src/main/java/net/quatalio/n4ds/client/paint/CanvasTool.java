/*
 * Abstract base for tools that draw on a CanvasPanel. It implements the mouse, motion and key
 * listener interfaces with empty methods, so a subclass overrides only the events it needs and
 * must supply setActive and render. As CanvasTest shows, a PenTool receives press and drag events,
 * renders onto the canvas's pen layer, and then gets the release.
 */
package net.quatalio.n4ds.client.paint;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import net.quatalio.n4ds.client.CanvasPanel;

/**
 * Base of the canvas tools; CanvasPanel.setTool adds a tool as mouse, motion and key listener.
 */
public abstract class CanvasTool implements MouseListener, MouseMotionListener, KeyListener {

  protected CanvasPanel canvas;

  public CanvasTool(CanvasPanel canvas) {
    this.canvas = canvas;
  }

  /**
   * Switches the tool on or off; each subclass decides what that involves.
   */
  public abstract void setActive(boolean b);

  /** Draws onto the canvas's pen layer. */
  public abstract void render(Graphics2D g2d);

  public void mouseClicked(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseDragged(MouseEvent e) {}

  public void mouseMoved(MouseEvent e) {}

  public void keyTyped(KeyEvent e) {}

  public void keyPressed(KeyEvent e) {}

  public void keyReleased(KeyEvent e) {}
}
