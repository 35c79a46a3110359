/*
 * Callback for a click on a clickable token, given the originating mouse event.
 */
package net.quatalio.n4ds.client.text;

import java.awt.event.MouseEvent;

public interface TokenClickHandler {

	void onTokenClicked(MouseEvent e, Token token);
}
