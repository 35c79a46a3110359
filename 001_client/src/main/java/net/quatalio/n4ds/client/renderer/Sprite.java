/*
 * Animates a block of text that fades out while drifting in a straight line during a window of
 * frames. Each render call counts as one frame. The counter advances on every call, but the text
 * is drawn only while frame lies in [start, end). Text layout waits for the first render after
 * setText.
 */
package net.quatalio.n4ds.client.renderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Insets;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.text.LinkedTextTokenizer;
import net.quatalio.n4ds.client.text.TextRenderer;

public class Sprite implements Renderable {

  private LinkedTextTokenizer tokenizer;

  private TextRenderer renderer;
  private int x, y;
  private double rad;
  private int dl;
  private long start;
  private long end;

  /**
   * Counts render calls from creation, so start and end are measured in calls rather than in time.
   */
  private long frame = 0;

  private boolean textUpdated = false;

  public Sprite(Context context) {
    tokenizer = new LinkedTextTokenizer();
    tokenizer.setFont(context.createFont(12f));
    tokenizer.setColor(Color.BLACK);
  }

  public void setText(String text) {
    renderer = new TextRenderer();
    renderer.setWidth(300);
    renderer.setLineheight(14f);
    renderer.setInsets(new Insets(0, 0, 0, 0));
    renderer.setTokens(tokenizer.tokenize(text));
    textUpdated = true;
  }

  public void render(Graphics2D g2d) {
    if(textUpdated) {
      renderer.updateLayout(g2d, 0, 0);
      textUpdated = false;
    }

    if(start <= frame && frame < end) {
      // Alpha falls linearly from 1 at start towards 0 at end. For example with start 0, end 10
      // and frame 5 it is 0.5. Because frame stays below end, alpha stays above zero.
      float alpha = -(1.0f / (end - start)) * (frame - start) + 1.0f;
      AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
      Composite org = g2d.getComposite();
      g2d.setComposite(composite);

      // The offset grows by dl pixels per frame along the angle rad, with y pointing down. For
      // example rad 0 and dl 2, five frames in, gives 10 px to the right.
      int dx = (int)(Math.cos(rad) * dl * (frame - start));
      int dy = (int)(Math.sin(rad) * dl * (frame - start));

      g2d.translate(x + dx, y + dy);
      renderer.render(g2d);
      g2d.translate(-(x + dx), -(y + dy));
      g2d.setComposite(org);
    }

    // Advances even outside the window, so a later start delays the appearance.
    frame++;
  }

  public void setFrameBounds(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public void setMotion(double rad, int dl) {
    this.rad = rad;
    this.dl = dl;
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

}
