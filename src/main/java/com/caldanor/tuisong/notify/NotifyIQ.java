package com.caldanor.tuisong.notify;

import java.io.Serializable;

/**
 * One message pushed by the server, as NotifyReceiver gets it in the extra INTENT_IQ.
 */
public class NotifyIQ implements Serializable {

	/**
	 * Carried as a Serializable intent extra. The message is one line from the server, without its
	 * line break.
	 */
	private static final long serialVersionUID = 1L;

	private String message;

	public NotifyIQ(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
