/*
 * Draws a fixed message in white over a gray skin background. The constructor wraps the whole
 * message in one token for a TextRenderer. The ready method fetches the background once, sized W
 * by getHeight. Then init lays the text out at the box position, and render draws the image before
 * the text.
 */
package net.quatalio.n4ds.client.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.Collections;

import net.quatalio.n4ds.client.StackPanel;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.text.TextRenderer;
import net.quatalio.n4ds.client.text.Token;

public class LogoBox extends Box {

  /**
   * All four insets are zero, so getHeight equals the text height and the text is laid out at
   * exactly left, top.
   */
  private static final Insets insets = new Insets(0, 0, 0, 0);

  private TextRenderer text;
  private Image bkimg;

  public LogoBox(StackPanel parent, String message) {
    super(parent);

    setDialColor(Color.GRAY);

    AttributedString astr = new AttributedString(message);

    astr.addAttribute(TextAttribute.FONT, context.createFont(12));
    astr.addAttribute(TextAttribute.FOREGROUND, Color.WHITE);

    this.text = new TextRenderer();
    text.setTokens(Collections.singletonList(new Token(astr)));
    text.setWidth(W);
    text.setLineheight(TEXT_LINEHEIGHT);
    text.setInsets(new Insets(8, 8, 6, 16));
  }

  @Override
  public void ready() {
    // The image is fetched only once, so its height stays whatever getHeight returned on that
    // first call.
    if (bkimg == null) {
      Skin skin = context.getSkin("box");
      bkimg = skin.get("gray", W, getHeight());
    }
  }

  @Override
  public void render(Graphics2D g2d) {
    // The background is drawn 3 pixels right of left, while the text layout starts at left itself.
    g2d.drawImage(bkimg, left + 3, top, null);
    text.render(g2d);
  }

  @Override
  public int getHeight() {
    return insets.top + text.getHeight() + insets.bottom;
  }

  @Override
  public void init(Graphics2D g2d) {
    super.init(g2d);
    text.updateLayout(g2d, left + insets.left, top + insets.top);
  }

  public void release() {
    text = null;
    bkimg = null;
  }
}
