/*
 * Handles clicks on link tokens whose value is a String URL. A right-button click shows a popup
 * with a single Copy item that puts the URL on the clipboard through Util. Any other button opens
 * the URL, and a failure is shown in an error dialog owned by the frame.
 */
package net.quatalio.n4ds.client.text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.quatalio.n4ds.client.Util;

public class URLClickHandler implements TokenClickHandler {
	
	private JFrame owner;

	public URLClickHandler(JFrame owner) {
		this.owner = owner;
	}

	public void onTokenClicked(final MouseEvent e, final Token token) {
		final String url = (String) token.getValue();
		if (e.getButton() == MouseEvent.BUTTON3) {
			JMenuItem menuItem = new JMenuItem("Copy");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Util.copyText(url);
				}
				
			});
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.add(menuItem);
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		} else {
			try {
				Util.openURL(url);
			} catch (Exception ex) {
				Util.showErrorDialog(owner, "URL表示エラー", ex);
			}
		}
	}

}
