/*
 * Draws linked text tokens in the given color, which also becomes the dial color. It has no
 * background image, and the text is laid out directly at left and top, so the box height is the
 * renderer's height alone.
 */
package net.quatalio.n4ds.client.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;

import net.quatalio.n4ds.client.StackPanel;
import net.quatalio.n4ds.client.text.LinkedTextTokenizer;
import net.quatalio.n4ds.client.text.TextRenderer;

public class TextBox extends Box{

  /**
   * Used until setInsets replaces them.
   */
  private static final Insets DEFAULT_INSETS = new Insets(8, 6, 6, 16);

  private TextRenderer renderer;

  public TextBox(StackPanel panel, String text, Color color) {
    super(panel);

    setDialColor(color);

    LinkedTextTokenizer tokenizer = new LinkedTextTokenizer();
    tokenizer.setFont(context.createFont(12));
    tokenizer.setColor(color);

    this.renderer = new TextRenderer();
    renderer.setTokens(tokenizer.tokenize(text));
    renderer.setWidth(W);
    renderer.setLineheight(TEXT_LINEHEIGHT);
    renderer.setInsets(DEFAULT_INSETS);
  }

  @Override
  public void render(Graphics2D g2d) {
    renderer.render(g2d);
  }

  @Override
  public int getHeight() {
    return renderer.getHeight();
  }

  @Override
  public void init(Graphics2D g2d) {
    super.init(g2d);
    // The insets are applied inside the renderer rather than added to left and top here.
    renderer.updateLayout(g2d, left, top);
  }

  @Override
  public void release() {
    renderer = null;
  }

  /**
   * Passes the insets straight to the renderer, so it must not be called after release, which
   * nulls the renderer.
   */
  public void setInsets(Insets insets) {
    renderer.setInsets(insets);
  }
}
