/*
 * Paints the naming background image with a clock and a calendar drawn over it. Once started, it
 * repaints every 100 ms so the clock display advances. init takes the panel size from the
 * background image and must run before painting or start.
 */
package net.quatalio.n4ds.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

import net.quatalio.n4ds.client.renderer.CalendarRenderer;
import net.quatalio.n4ds.client.renderer.ClockRenderer;
import net.quatalio.n4ds.client.skin.Skin;

public class NamingPanel extends JPanel implements ActionListener {
	private static final int UNIT = 22;

	private Context context;
	private BufferedImage background;

	private Timer tmClock;
	private ClockRenderer rndClock;
	private CalendarRenderer rndCalendar;

	public NamingPanel(Context context) {
		super(null);
		this.context = context;
	}

	public void init() {
		Skin skin = context.getSkin("naming");
		background = skin.get("background");
		int w = background.getWidth();
		int h = background.getHeight();
		setBounds(0, 0, w, h);
		setMinimumSize(new Dimension(w, h));
		setMaximumSize(new Dimension(w, h));

		rndClock = new ClockRenderer();
		rndClock.setLocation(UNIT * 4, UNIT * 5);

		rndCalendar = new CalendarRenderer();
		rndCalendar.setLocation(UNIT * 8, UNIT);

		tmClock = new Timer(100, this);
		// The first repaint comes one second after start, then one every 100 ms until stop.
		tmClock.setInitialDelay(1000);
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.drawImage(background, 0, 0, null);
		rndClock.render(g2d);
		rndCalendar.render(g2d);
	}

	public void start() {
		tmClock.start();
	}

	public void stop() {
		tmClock.stop();
	}

	/**
	 * Each tick only requests a repaint; paintComponent redraws the background and both renderers
	 * from scratch.
	 */
	public void actionPerformed(ActionEvent e) {
		repaint();
	}
}
