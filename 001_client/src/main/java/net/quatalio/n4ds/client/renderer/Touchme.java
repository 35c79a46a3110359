/*
 * Draws a message whose opacity pulses. A table of 20 alpha composites follows |sin|, and each
 * render uses the next one, so the cycle repeats every 20 calls.
 */
package net.quatalio.n4ds.client.renderer;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * アニメーションするTouch me!
 */
public class Touchme implements Renderable {

  private String message;
  private Font font;
  private int x, y;
  private long frame = 0;
  private Composite composites[] = new AlphaComposite[20];

  public Touchme() {
    super();
    // t runs from 0 to 0.95, so alpha is 0 at i=0, reaches 1 at i=10, and is about 0.71 at i=5.
    for(int i = 0; i < composites.length; i++) {
      double t = i * 0.05;
      float alpha = (float)Math.abs(Math.sin(Math.PI * t));
      composites[i] = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
    }
  }

  public void render(Graphics2D g2d) {
    Composite org = g2d.getComposite();
    // frame % 20 picks the table entry, and the original composite is restored after drawing.
    g2d.setComposite(composites[(int)(frame % 20)]);
    g2d.setFont(font);
    g2d.drawString(message, x, y);
    g2d.setComposite(org);
    frame++;
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
