/*
 * Draws a thread's title and response count as one clickable token in light gray over a black skin
 * background. The constructor registers the box for the panel's mouse events, and release
 * unregisters it. The ready method fetches the background once, init lays out the text, and render
 * draws the image before the text. Mouse events that are not yet consumed are shifted into content
 * coordinates and passed to the text renderer.
 */
package net.quatalio.n4ds.client.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.Collections;

import net.quatalio.n4ds.client.StackPanel;
import net.quatalio.n4ds.client.ThreadInfo;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.text.TextRenderer;
import net.quatalio.n4ds.client.text.Token;
import net.quatalio.n4ds.client.text.TokenClickHandler;

public class TitleBox extends Box implements MouseListener, MouseMotionListener{

  private ThreadInfo tinfo;
  /**
   * Only the bottom is nonzero, adding 2 pixels below the text to the box height.
   */
  private Insets insets;
  private TextRenderer text;
  private Image bkimg;
  private Skin skin;

  public TitleBox(StackPanel panel, ThreadInfo tinfo) {
    super(panel);

    this.insets = new Insets(0, 0, 2, 0);
    this.skin = context.getSkin("box");

    setDialColor(Color.BLACK);

    panel.addMouseListener(this);
    panel.addMouseMotionListener(this);

    this.tinfo = tinfo;

    // For example, title Foo with response 12 gives "Foo (12)".
    String string = tinfo.getTitle() + " (" + tinfo.getResponse() + ")";

    AttributedString astr = new AttributedString(string);
    astr.addAttribute(TextAttribute.FONT, context.createFont(12));
    astr.addAttribute(TextAttribute.FOREGROUND, new Color(200, 200, 200));

    // The single token holds the ThreadInfo; clicks on it go through the handler set by
    // setTokenClickHandler.
    Token token = new Token(astr, tinfo, true);

    this.text = new TextRenderer();
    text.setTokens(Collections.singletonList(token));
    text.setWidth(W);
    text.setLineheight(TEXT_LINEHEIGHT);
    text.setInsets(new Insets(8, 8, 6, 20));
  }

  public void setTokenClickHandler(TokenClickHandler handler) {
    text.setTokenClickHandler(handler);
  }

  @Override
  public void ready() {
    if (bkimg == null) {
      // The image height is the text height rather than getHeight, so the 2-pixel bottom inset
      // lies below the image.
      bkimg = skin.get("black", W, text.getHeight());
    }
  }

  @Override
  public void render(Graphics2D g2d) {
    g2d.drawImage(bkimg, left + 3, top, null);
    text.render(g2d);
  }

  @Override
  public int getHeight() {
    return insets.top + text.getHeight() + insets.bottom;
  }

  @Override
  public void mousePressed(MouseEvent ev) {}

  @Override
  public void mouseReleased(MouseEvent ev) {}

  @Override
  public void mouseEntered(MouseEvent ev) {}

  @Override
  public void mouseExited(MouseEvent ev) {}

  @Override
  public void mouseDragged(MouseEvent ev) {}

  @Override
  public void mouseMoved(MouseEvent e) {
    // Events consumed by an earlier listener are skipped. The point is shifted by the current
    // depth minus BASELINE__OFFSET_TOP.
    if (!e.isConsumed()) {
      Point point = e.getPoint();
      point.y += (panel.getCurrentDepth() - BASELINE__OFFSET_TOP);
      text.onMouseRollover(e, point);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Uses the same consumed check and y shift as mouseMoved.
    if (!e.isConsumed()) {
      Point point = e.getPoint();
      point.y += (panel.getCurrentDepth() - BASELINE__OFFSET_TOP);
      text.onMouseClicked(e, point);
    }
  }

  @Override
  public void init(Graphics2D g2d) {
    super.init(g2d);
    text.updateLayout(g2d, left + insets.left, top + insets.top);
  }

  public ThreadInfo getTinfo() {
    return tinfo;
  }

  @Override
  public void release() {
    // The listeners are removed first so the panel stops calling this box before its fields are
    // nulled.
    panel.removeMouseListener(this);
    panel.removeMouseMotionListener(this);
    tinfo = null;
    insets = null;
    text = null;
    bkimg = null;
  }
}
