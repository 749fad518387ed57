package com.ixnelio.android.mobilebiz.trial.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's own small values (device id, PIN). A key is derived from the password and salt
 * with PBKDF2; each value gets a random IV, AES-CBC, and an HMAC-SHA256 tag over IV and cipher
 * text. The result is Base64 of iv | cipher text | tag. Data not made by this class fails its tag
 * check and is refused with a CryptoException.
 */
public final class AesCipher {
	private static final int IV_LENGTH = 16;
	private static final int TAG_LENGTH = 32;

	private final SecretKeySpec aesKey;
	private final SecretKeySpec macKey;

	/**
	 * iv may be null: a fresh random IV is then used for every value.
	 */
	public AesCipher(byte[] password, String salt, byte[] iv) {
		try {
			char[] chars = new String(password, "UTF-8").toCharArray();
			PBEKeySpec spec = new PBEKeySpec(chars, salt.getBytes("UTF-8"), 2000, 512);
			byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			aesKey = new SecretKeySpec(Arrays.copyOfRange(keys, 0, 16), "AES");
			macKey = new SecretKeySpec(Arrays.copyOfRange(keys, 32, 64), "HmacSHA256");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String plainText) throws CryptoException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plainText.getBytes("UTF-8"));
			byte[] out = new byte[IV_LENGTH + body.length + TAG_LENGTH];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			System.arraycopy(tag(out, IV_LENGTH + body.length), 0, out, IV_LENGTH + body.length, TAG_LENGTH);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new CryptoException("encrypt failed", e);
		}
	}

	public String decrypt(String encoded) throws CryptoException {
		try {
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			int bodyLength = data.length - IV_LENGTH - TAG_LENGTH;
			if (bodyLength <= 0 || bodyLength % 16 != 0) {
				throw new IllegalArgumentException("not a value of this cipher");
			}
			byte[] expected = tag(data, IV_LENGTH + bodyLength);
			if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(data, IV_LENGTH + bodyLength, data.length))) {
				throw new IllegalArgumentException("tag mismatch");
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, bodyLength), "UTF-8");
		} catch (Exception e) {
			throw new CryptoException("decrypt failed", e);
		}
	}

	private byte[] tag(byte[] data, int length) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(macKey);
		mac.update(data, 0, length);
		return mac.doFinal();
	}
}
