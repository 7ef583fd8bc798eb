package com.elvodex.billing;

/**
 * Thrown by {@link AESObfuscator#unobfuscate} when a text does not decode under its key.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
