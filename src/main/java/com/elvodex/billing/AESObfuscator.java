package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the purchase record with AES under a key derived from the package name and a device
 * secret, so that a record altered, or copied from another device, does not decode. Once a key
 * has been derived, new AESObfuscator("", "") reuses it.
 */
public class AESObfuscator {
	/**
	 * PKCS5 padding fills the plaintext out to whole 16-byte blocks, and a bad padding check on
	 * decrypt is reported like any other decoding failure.
	 */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/** Marks a text that decoded under the right key. */
	private static final String HEADER = "com.elvodex.billing.AESObfuscator|";
	/**
	 * The salt feeds every key derivation, so changing it changes every key and leaves records
	 * stored earlier undecodable.
	 */
	private static final byte[] SALT = { 17, -43, 91, 5, -118, 66, 30, -7, 102, -84, 23, 58, -99, 12, 77, -61 };
	private static final byte[] IV = { 88, -12, 40, 3, -71, 119, -36, 64, 9, -105, 51, -28, 70, -3, 125, -50 };

	/**
	 * Holds the most recently derived key and is read and written only under the class lock.
	 */
	private static SecretKey sKey;

	private final SecretKey mKey;

	public AESObfuscator(String packageName, String deviceSecret) {
		synchronized (AESObfuscator.class) {
			// The key is derived again unless both arguments are empty and a key already exists.
			// So a call with two empty strings reuses the last key, and any other pair replaces it
			// for later instances. Instances built earlier keep the old key through mKey.
			if (sKey == null || !(packageName.isEmpty() && deviceSecret.isEmpty())) {
				sKey = deriveKey(packageName + deviceSecret);
			}
			mKey = sKey;
		}
	}

	public static synchronized boolean isReady() {
		return sKey != null;
	}

	public String obfuscate(String original) {
		try {
			// NO_WRAP keeps the Base64 output on one line with no trailing newline.
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String unobfuscate(String obfuscated) throws ValidationException {
		String decrypted;
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, so bad Base64 and
			// a failed decryption both surface as ValidationException.
			decrypted = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new ValidationException("does not decode: " + e.getMessage());
		}
		if (!decrypted.startsWith(HEADER)) {
			throw new ValidationException("does not decode under this key");
		}
		return decrypted.substring(HEADER.length());
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, mKey, new IvParameterSpec(IV));
		return cipher;
	}

	private static SecretKey deriveKey(String password) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// PBKDF2 with HMAC-SHA1 runs 1024 rounds and asks for 256 bits, which yields a 32-byte
			// key, so the cipher runs as AES-256.
			SecretKey derived = factory.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 1024, 256));
			return new SecretKeySpec(derived.getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
