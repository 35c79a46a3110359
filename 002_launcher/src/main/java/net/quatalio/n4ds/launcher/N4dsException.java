/*
 * Checked exception that carries a message, and optionally a cause, up to main.
 */
package net.quatalio.n4ds.launcher;

public class N4dsException extends Exception {

	public N4dsException(String msg, Exception e) {
		super(msg, e);
	}

	public N4dsException(String msg) {
		super(msg);
	}
}
