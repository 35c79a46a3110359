/*
 * Listens to the mouse on an up or down button and moves a StackPanel by dir: once on press, then
 * again every 100 ms once the button has been held for 400 ms. It stops on release or when the
 * pointer leaves the button.
 */
package net.quatalio.n4ds.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * 上下ボタン用のスクローラー。押している間、スタックを移動し続ける。
 */
public class StackScroller extends MouseAdapter {

	private StackPanel panel;
	private int dir;
	private Timer timer;

	public StackScroller(StackPanel panel, int dir) {
		this.panel = panel;
		this.dir = dir;
		// 押した直後に1つ移動し、押し続けると繰り返す
		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.move(dir);
			}
		});
		// With a 400 ms initial delay, a short click gives only the single move made in
		// mousePressed.
		timer.setInitialDelay(400);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		panel.move(dir);
		// restart rather than start, so a repeated press begins the 400 ms wait again.
		timer.restart();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		stop();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		stop();
	}

	public void stop() {
		timer.stop();
	}
}
