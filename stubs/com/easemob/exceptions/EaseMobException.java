// Stand-in for the chat service SDK's com.easemob.exceptions.EaseMobException (outside code, not served by any registry).
package com.easemob.exceptions;

/** Failure of a chat call, e.g. a message attribute that is not set. */
public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
