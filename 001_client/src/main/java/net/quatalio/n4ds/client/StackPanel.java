/*
 * Shows a vertical stack of boxes that scrolls smoothly to the focused box. A strip of dial marks
 * on the left stands for the boxes; clicking, dragging over them or turning the wheel changes
 * focus. Boxes sit end to end, each top being the previous top plus its height. currentDepth is
 * the scroll position, and a 20 ms timer eases it toward just below the focused box. Frames are
 * drawn into a volatile offscreen image, rebuilt only when updated is set and copied on every
 * paint, dimmed while locked. initUI must run before any box is added, because focusing starts its
 * timer.
 */
package net.quatalio.n4ds.client;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.Timer;

import net.quatalio.n4ds.client.box.Box;
import net.quatalio.n4ds.client.clips.Clips;

public class StackPanel extends JPanel implements BoxConstants {
	private static final Color OUTOFVIEW_DIAL = new Color(220, 220, 220);

	/**
	 * A layer at 90 percent opacity over black, so the locked view shows through slightly
	 * darkened.
	 */
	private static final AlphaComposite SMOKE = AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, 0.9f);
	private VolatileImage offscreen;
	private LinkedList<Box> stack;
	/**
	 * currentDepth is the stack y shown at the bottom edge of the view; nextDepth is only the
	 * target recomputed on each tick.
	 */
	private int currentDepth;
	private int nextDepth;
	private Box focused;

	private Paint bkpaint = BGCOLOR;
	private BufferedImage bkimg = null;
	private DialRange dials;
	private DialRange dialsOnScreen;
	/**
	 * Set whenever the offscreen image must be redrawn and cleared once renderOffscreen has run.
	 */
	private boolean updated;

	private Context context;
	private Timer renderingTimer;
	private boolean lock;

	public StackPanel(Context ctx) {
		this.context = ctx;
		super.setDoubleBuffered(false);
		super.setLayout(null);

		stack = new LinkedList<Box>();
	}

	public void initUI() {
		super.setSize(500, 300);

		renderingTimer = new Timer(20, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				tick();
			}
		});
		renderingTimer.setInitialDelay(1000);

		dials = new DialRange();
		dials.setTop(0);
		dials.setBottom(0);
		dials.setMaxLength(50);

		dialsOnScreen = new DialRange();
		dialsOnScreen.setTop(-1);
		dialsOnScreen.setBottom(-1);

		super.addMouseWheelListener(new MouseWheelListener() {

			public void mouseWheelMoved(MouseWheelEvent e) {
				final int rotation = e.getWheelRotation();
				// Only a rotation of exactly 1 moves down; any other value, including 0 or 2,
				// moves up by one.
				if (rotation == 1) {
					move(1);
				} else {
					move(-1);
				}
			}
		});

		super.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				final Point point = e.getPoint();
				// Every box whose dial contains the point is focused in turn, so the last match
				// wins. Boxes outside the dial range keep the zeroed dial bounds from the last
				// render.
				for (final Box box : stack) {
					if (box.getDialShape().contains(point)) {
						moveTo(box);
					}
				}
			}
		});

		super.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				if (e.isConsumed()) {
					return;
				}

				final Point point = e.getPoint();
				for (final Box box : stack) {
					if (box.getDialShape().contains(point)) {
						moveTo(box);
						e.consume();
						return;
					}
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				if (e.isConsumed()) {
					return;
				}

				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				final Point point = e.getPoint();
				for (final Box box : stack) {
					if (box.getDialShape().contains(point)) {
						setCursor(Cursor
								.getPredefinedCursor(Cursor.HAND_CURSOR));
						e.consume();
						return;
					}
				}
			}
		});
	}

	public void setLock(boolean lock) {
		this.lock = lock;
		super.repaint();
	}

	public void setBackPaint(Paint paint) {
		bkpaint = paint;
	}

	public Box getFocusedBox() {
		return focused;
	}

	public int getCurrentDepth() {
		return currentDepth;
	}

	public void addBox(Box box, boolean focus) {
		if (stack.size() > 0) {
			final Box lastBox = stack.getLast();
			// A new box starts where the previous one ends; after a box at top 0 with height 120,
			// the next gets top 120.
			box.setTop(lastBox.getTop() + lastBox.getHeight());
		} else {
			box.setTop(0);
		}
		stack.add(box);

		// The first box is focused even when focus is false, so the view always has a target once
		// the stack is non-empty.
		if (focus || stack.size() == 1) {
			moveTo(box);
		}
	}

	public boolean move(int dir) {
		boolean moved = false;

		// With nothing focused, indexOf gives -1, so move(1) focuses box 0 and move(-1) does
		// nothing. It returns true and plays the "move" clip only when the index changed.
		final int index = stack.indexOf(getFocusedBox());
		if (index + dir >= 0 && index + dir < stack.size()) {
			focused = stack.get(index + dir);
			moveTo(getFocusedBox());

			final Clips clips = context.getClips("stack");
			clips.play("move");
			moved = true;
		}

		return moved;
	}

	public void moveTo(int index) {
		if (stack.size() > index) {
			final Box box = stack.get(index);
			moveTo(box);
		}
	}

	/**
	 * Restarts the rendering timer with no initial delay; tick stops it again once the target
	 * depth is reached.
	 */
	public void moveTo(Box box) {
		focused = box;
		renderingTimer.setInitialDelay(0);
		renderingTimer.start();
	}

	@Override
	public void paintComponent(Graphics g) {
		// createVolatileImage returns null while the panel is not displayable; nothing is painted
		// then, and creation is retried on the next paint.
		if (offscreen == null) {
			offscreen = super.createVolatileImage(getWidth(), getHeight());
			if (offscreen == null) {
				return;
			}
			updated = true;
		}
		if (updated) {
			renderOffscreen();
			updated = false;
		}

		final Graphics2D g2d = (Graphics2D) g;
		final Composite org = g2d.getComposite();
		if (lock) {
			g2d.setColor(Color.BLACK);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			g2d.setComposite(SMOKE);
		}
		g2d.drawImage(offscreen, 0, 0, null);
		// Restores the original composite so the smoke setting does not carry into later painting
		// with this Graphics.
		g2d.setComposite(org);
	}

	private void renderOffscreen() {
		final Graphics2D g2d = offscreen.createGraphics();
		if (bkimg == null) {
			g2d.setPaint(bkpaint);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		} else {
			g2d.drawImage(bkimg, 0, 0, null);
		}

		int top = 0;
		final int left = 20;
		for (final Box box : stack) {
			// Zeroes every dial's hit area so that only boxes drawn by renderDials can be hit
			// afterward.
			box.setDialBounds(0, 0, 0, 0);
			// A box is initialized once, at left 20 and at the running sum of the heights of the
			// boxes before it.
			if (!box.isInitialized()) {
				box.setTop(top);
				box.setLeft(left);
				box.init(g2d);
			}
			top += box.getHeight();
		}

		// Shifts drawing so that stack coordinate currentDepth lands at BASELINE__OFFSET_TOP on
		// screen.
		final int ty = BASELINE__OFFSET_TOP - currentDepth;
		g2d.translate(0, ty);

		dialsOnScreen.setTop(-1);
		dialsOnScreen.setBottom(-1);
		// Records the first and last visible indexes; both stay -1 when no box is visible, which
		// skips the dials.
		for (int i = 0; i < stack.size(); ++i) {
			final Box box = stack.get(i);
			if (checkOnScreen(box)) { // visible
				if (dialsOnScreen.getTop() < 0) {
					dialsOnScreen.setTop(i);
				}
				dialsOnScreen.setBottom(i);

				box.ready();
				box.render(g2d);
			}
		}
		g2d.translate(0, -ty);
		g2d.setColor(Color.WHITE);
		// Blanks the 20-pixel left strip where the dials go, covering any box drawing there.
		g2d.fillRect(0, 0, 20, getHeight());

		if (dialsOnScreen.getTop() >= 0) {
			dials.ajust(dialsOnScreen);
			renderDials(g2d);
		}

		g2d.dispose();
	}

	private void renderDials(Graphics2D g2d) {
		int y = 270;
		// Draws one 16 by 3 mark per box, bottom of the range first, 5 pixels apart starting at y
		// 270. A range of 3..5 puts box 5 at y 267, box 4 at 262 and box 3 at 257. Hit areas are 5
		// high, so neighbouring marks touch with no gap.
		for (int i = dials.getBottom(); i >= dials.getTop(); --i, y -= 5) {
			final Box box = stack.get(i);
			if (checkOnScreen(box)) {
				g2d.setColor(box.getDialColor());
			} else {
				g2d.setColor(OUTOFVIEW_DIAL);
			}
			g2d.fillRect(2, y - 3, 16, 3);
			box.setDialBounds(2, y - 3, 16, 5);
		}
	}

	private boolean checkOnScreen(Box box) {
		// With a view 300 high at depth 500, the window is 200 to 500, and a box from 150 to 250
		// counts as visible through the second test.
		final int t2 = currentDepth - getHeight();
		final int b2 = currentDepth;
		final int t1 = box.getTop();
		final int b1 = box.getTop() + box.getHeight();

		// (t2 < t1 < b2) or (t2 < b1 < b2) or (t1 < t2 < b2 < b1)
		if (t2 < t1 && t1 < b2 || t2 < b1 && b1 < b2 || t1 < t2 && b2 < b1) {
			return true;
		}
		return false;
	}

	private void tick() {
		if (focused == null) {
			return;
		}

		// The target depth is 5 pixels below the bottom of the focused box.
		nextDepth = focused.getTop() + focused.getHeight() + 5;
		final int diff = Math.abs(nextDepth - currentDepth);
		if (diff == 0) {
			renderingTimer.stop();
			return;
		}

		// The sign of the remaining distance, so dir is +1 or -1.
		final int dir = (nextDepth - currentDepth) / diff;
		// The step is (diff/10)*2+5, capped at diff. A distance of 100 takes steps of 25, then 19,
		// then 15. Within 5 pixels it lands exactly, and the next tick stops the timer.
		currentDepth += dir * Math.min((diff / 10) * 2 + 5, diff);
		updated = true;
		repaint();
	}

	/**
	 * Releases every box and resets the scroll, focus and dial ranges. The offscreen image is
	 * kept; setting updated makes the next paint redraw it.
	 */
	public void clear() {
		for (final Box box : stack) {
			box.release();
		}

		renderingTimer.stop();
		stack = new LinkedList<Box>();
		dials = new DialRange();
		dials.setTop(0);
		dials.setBottom(0);
		dials.setMaxLength(45);
		dialsOnScreen = new DialRange();
		dialsOnScreen.setTop(-1);
		dialsOnScreen.setBottom(-1);
		currentDepth = 0;
		focused = null;
		updated = true;
	}

	public Context getContext() {
		return context;
	}

	public void setBackImage(BufferedImage backImage) {
		this.bkimg = backImage;
	}

	/**
	 * Lets callers force the offscreen image to be rebuilt on the next paint.
	 */
	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
