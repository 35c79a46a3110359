/*
 * Draws the splash screen: a white card with the "main" skin image, a touch prompt, a notice from
 * the server environment, and sprites configured there. Everything repaints every 50 ms after
 * start. Each sprite is a numbered pair in section "sprites": key "<i>t" holds its text and "<i>s"
 * holds six comma-separated integers. stop halts the timer, drops all renderables and releases the
 * skin.
 */
package net.quatalio.n4ds.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.Timer;

import net.quatalio.n4ds.client.renderer.Notice;
import net.quatalio.n4ds.client.renderer.Renderable;
import net.quatalio.n4ds.client.renderer.Sprite;
import net.quatalio.n4ds.client.renderer.Touchme;
import net.quatalio.n4ds.client.skin.Skin;

public class SplashPanel extends JPanel {
	private Timer timer;
	private Context context;
	private List<Renderable> renderables;
	/**
	 * Captures six signed integers in order: start, end, x, y, an angle in degrees, and the value
	 * passed as the second argument of setMotion.
	 */
	private Pattern ptn = Pattern
			.compile("(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+)");

	public SplashPanel(Context ctx) {
		super();
		context = ctx;
	}

	public void initUI() {
		// 352 by 484 pixels, eight by eleven cells of 44.
		final int w = 44 * 8;
		final int h = 44 * 11;
		setBounds(0, 0, w, h);
		setMinimumSize(new Dimension(w, h));
		setMaximumSize(new Dimension(w, h));

		renderables = new ArrayList<Renderable>();
		Touchme touchme = new Touchme();
		touchme.setMessage("続けるには画面をタッチしてください。");
		touchme.setFont(context.createFont(14.0f));
		touchme.setLocation(70, 460);
		renderables.add(touchme);

		Env srvenv = context.getServerEnv();
		Notice notice = new Notice(context);
		notice.setLocation(41, 270);
		notice.setText(Util.unescape(srvenv.get("splush", "Notice", "")));
		renderables.add(notice);

		// Counts up from 1 until a text key is missing, so with only 1t, 2t and 4t present, just
		// sprites 1 and 2 are read. A spec that does not match is skipped without ending the loop.
		// find accepts the numbers anywhere in the string. For example, "0,100,10,20,-45,3" gives
		// frames 0 to 100, location (10,20), -45 degrees converted to radians, and 3. A number too
		// large for int makes parseInt throw.
		for (int i = 1;; ++i) {
			final String text = srvenv.get("sprites", i + "t", null);
			if (text == null) {
				break;
			}

			final String str = srvenv.get("sprites", i + "s", "");
			final Matcher m = ptn.matcher(str);
			if (m.find()) {
				final int start = Integer.parseInt(m.group(1));
				final int end = Integer.parseInt(m.group(2));
				final int x = Integer.parseInt(m.group(3));
				final int y = Integer.parseInt(m.group(4));
				final int deg = Integer.parseInt(m.group(5));
				final int dl = Integer.parseInt(m.group(6));

				final Sprite sp = new Sprite(context);
				sp.setText(Util.unescape(text));
				sp.setFrameBounds(start, end);
				sp.setLocation(x, y);
				sp.setMotion(Math.toRadians(deg), dl);
				renderables.add(sp);
			}
		}

		timer = new Timer(50, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		});
		timer.setInitialDelay(1000);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(Color.BLACK);
		g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g2d.setColor(Color.BLACK);
		// The second outline covers only the upper half, which draws a divider across the middle.
		g2d.drawRect(0, 0, getWidth() - 1, getHeight() / 2);

		Skin skin = context.getSkin("splash");
		g.drawImage(skin.get("main"), 40, 80, null);

		for (final Renderable r : renderables) {
			r.render(g2d);
		}
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
		renderables.clear();
		context.releaseSkin("splash");
	}
}
