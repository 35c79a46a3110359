/*
 * Shows a block of tokenized text at a set position, wrapped to 270 px and limited to 15 lines.
 * setText builds a fresh TextRenderer and raises a flag. The layout is computed on the next
 * render, because that is where a Graphics2D is available.
 */
package net.quatalio.n4ds.client.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.text.LinkedTextTokenizer;
import net.quatalio.n4ds.client.text.TextRenderer;

public class Notice implements Renderable {

  private LinkedTextTokenizer tokenizer;

  private TextRenderer renderer;
  private int x, y;
  private boolean textUpdated = false;

  public Notice(Context context) {
    tokenizer = new LinkedTextTokenizer();
    tokenizer.setFont(context.createFont(12f));
    tokenizer.setColor(Color.BLACK);
  }

  public void setText(String text) {
    renderer = new TextRenderer();
    renderer.setMaxLineCount(15);
    renderer.setWidth(270);
    renderer.setLineheight(14f);
    renderer.setInsets(new Insets(0, 0, 0, 0));
    renderer.setTokens(tokenizer.tokenize(text));
    textUpdated = true;
  }

  public void render(Graphics2D g2d) {
    // Layout runs once per setText, not on every frame.
    if(textUpdated) {
      renderer.updateLayout(g2d, 0, 0);
      textUpdated = false;
    }
    // The renderer draws at the origin, so it is shifted to (x, y) and shifted back afterwards.
    g2d.translate(x, y);
    renderer.render(g2d);
    g2d.translate(-x, -y);
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

}
