/*
 * Shows one Response as a green-dialed box with a meta header, linked body text and an optional
 * image loaded in the background. The constructor registers the box for the panel's mouse events,
 * and release removes it. The ready method submits a GetImageTask to the context executor and
 * starts the shared timer. Polling imageloading then reports whether the load is pending and, once
 * it is done, stores the image in the response and repaints the panel. Mouse points are shifted
 * into content coordinates and passed to both renderers.
 */
package net.quatalio.n4ds.client.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.Timer;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.Response;
import net.quatalio.n4ds.client.StackPanel;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.task.GetImageTask;
import net.quatalio.n4ds.client.text.LinkedTextTokenizer;
import net.quatalio.n4ds.client.text.MetaInfoTokenizer;
import net.quatalio.n4ds.client.text.TextRenderer;
import net.quatalio.n4ds.client.text.TokenClickHandler;

public class ResponseBox extends Box implements MouseListener, MouseMotionListener {

  private static final Insets META_INSETES = new Insets(8, 5, 0, 0);
  private static final Color DIAL_COLOR = new Color(0, 128, 0);
  /**
   * Offsets the meta block and the image from the box edge and pads the bottom of the height. Top
   * is 0, so the meta block starts at top.
   */
  private static final Insets INSETS = new Insets(0, 7, 5, 0);

  private Response res;
  private TextRenderer text;
  private TextRenderer meta;
  private Timer tmImageLoading;
  private Future<BufferedImage> future;

  public ResponseBox(StackPanel panel, Response res, Timer tmImageLoading) {
    super(panel);
    this.res = res;
    this.tmImageLoading = tmImageLoading;

    setDialColor(DIAL_COLOR);

    panel.addMouseListener(this);
    panel.addMouseMotionListener(this);

    LinkedTextTokenizer tokenizer = new LinkedTextTokenizer();
    tokenizer.setFont(context.createFont(12));
    tokenizer.setColor(Color.BLACK);

    this.text = new TextRenderer();
    text.setWidth(W);
    text.setLineheight(TEXT_LINEHEIGHT);
    text.setInsets(TEXT_INSETS);
    text.setTokens(tokenizer.tokenize(res.getText()));

    MetaInfoTokenizer mtokenizer = new MetaInfoTokenizer();
    mtokenizer.setFont(context.createFont(12));

    this.meta = new TextRenderer();
    meta.setWidth(W);
    meta.setLineheight(TEXT_LINEHEIGHT);
    meta.setInsets(META_INSETES);
    meta.setTokens(mtokenizer.tokenize(this));
  }

  public void setTextClickHandler(TokenClickHandler handler) {
    text.setTokenClickHandler(handler);
  }

  public void setResNoClickHandler(TokenClickHandler handler) {
    meta.setTokenClickHandler(handler);
  }

  @Override
  public void render(Graphics2D g2d) {
    Context context = panel.getContext();
    Skin skin = context.getSkin("box");
    // The background is a fixed 458 wide, while the text width is W. It is fetched from the skin
    // on every render, at the current height.
    BufferedImage image = skin.get("white", 458, getHeight());
    g2d.drawImage(image, left + 3, top, null);
    renderContent(g2d);
  }

  public void renderContent(Graphics2D g2d) {
    meta.render(g2d);
    text.render(g2d);
    renderImage(g2d);
  }

  private void renderImage(Graphics2D g2d) {
    if (res.getImage() != null) {
      int x = left + INSETS.left + res.getOffsetX();
      // The image sits below the meta block and is shifted down further when there is text. For
      // example, top 100, meta height 20 and offset 30 give y 150.
      int y = top + INSETS.top + meta.getHeight() + getImageOffsetY();
      g2d.drawImage(res.getImage(), x, y, null);
    }
  }

  /**
   * With empty text the image goes directly under the meta block; otherwise the response's Y
   * offset applies.
   */
  private int getImageOffsetY() {
    return res.isTextEmpty() ? 0 : res.getOffsetY();
  }

  @Override
  public int getHeight() {
    int height = 0;
    height += INSETS.top;
    height += meta.getHeight();
    // The body takes the taller of the image bottom and the text. For example, an offset of 40
    // plus an image height of 100 gives 140, which beats text of 60, so 140 is added.
    height += Math.max(getImageOffsetY() + res.getImageHeight(), text.getHeight());
    height += INSETS.bottom;
    return height;
  }

  public Response getResponse() {
    return res;
  }

  @Override
  public void ready() {
    // Starts at most one load. It is skipped when there is no image id, when the image is already
    // set, or when a future is still held.
    if (res.getImgid() != null && res.getImage() == null && future == null) {
      ExecutorService executor = context.getExecutor();
      future = executor.submit(new GetImageTask(context, res));
      // The timer is passed in and may already be running for another box, so it is started only
      // if idle.
      if (!tmImageLoading.isRunning()) {
        tmImageLoading.start();
      }
    }
  }

  /**
   * Returns true while the task runs. When it is done, it stores the image and clears the future,
   * and ready then skips because the image is set. If get throws, the exception is swallowed, the
   * future is kept and false is returned, so ready never submits again.
   */
  public boolean imageloading() {
    if (future == null) {
      return false;
    }

    if (!future.isDone()) {
      return true;
    }

    try {
      res.setImage(future.get());
      future = null;
      panel.setUpdated(true);
      panel.repaint();
    } catch (Exception e) {}

    return false;
  }

  @Override
  public void release() {
    // The response is released before the reference is cleared. Removing the listeners stops the
    // panel from calling into this box once its renderers are null.
    res.release();
    panel.removeMouseListener(this);
    panel.removeMouseMotionListener(this);
    res = null;
    text = null;
    meta = null;
  }

  @Override
  public void init(Graphics2D g2d) {
    super.init(g2d);
    // The meta block is laid out first because the body text starts below it, at meta.getHeight().
    meta.updateLayout(g2d, left + INSETS.left, top + INSETS.top);
    text.updateLayout(g2d, left + INSETS.left, top + INSETS.top + meta.getHeight());
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    Point point = e.getPoint();
    // Adds the panel's current depth minus BASELINE__OFFSET_TOP to the event's y, the same shift
    // used in mouseClicked.
    point.y += (panel.getCurrentDepth() - BASELINE__OFFSET_TOP);
    text.onMouseRollover(e, point);
    meta.onMouseRollover(e, point);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    Point point = e.getPoint();
    point.y += (panel.getCurrentDepth() - BASELINE__OFFSET_TOP);
    // Both renderers get every click; unlike TitleBox, consumed events are not skipped here.
    text.onMouseClicked(e, point);
    meta.onMouseClicked(e, point);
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
}
