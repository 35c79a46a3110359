/*
 * Checked exception carrying a message and, optionally, a wrapped cause.
 */
package net.quatalio.n4ds.client;

public class N4dsException extends Exception {

	public N4dsException(String msg, Exception e) {
		super(msg, e);
	}
	
	public N4dsException(String msg) {
		super(msg);
	}

}
