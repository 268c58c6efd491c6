/*
 * Checked exception that carries a message together with the throwable that caused it.
 */
package com.talnenia.plugsurfing.helpers;

public class EncrypterException extends Exception {

	private static final long serialVersionUID = 2699577096011945290L;

	public EncrypterException(String e, Throwable cause) {
		super(e, cause);
	}

}
