package com.talnenia.plugsurfing.helpers;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts card data for the payment service. The public key is "exponent|modulus" in hex. The
 * result is "cse$" followed by the RSA-wrapped AES key and the IV and AES text, each in Base64 and
 * parted by "$".
 */
public class Encrypter {
	private final PublicKey publicKey;

	public Encrypter(String publicKeyString) throws EncrypterException {
		try {
			String[] parts = publicKeyString.split("\\|");
			publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16)));
		} catch (Exception e) {
			throw new EncrypterException("Problem reading the public key", e);
		}
	}

	public String encrypt(String data) throws EncrypterException {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			SecretKey aesKey = generator.generateKey();
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			byte[] text = aes.doFinal(data.getBytes("UTF-8"));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());
			byte[] ivAndText = new byte[iv.length + text.length];
			System.arraycopy(iv, 0, ivAndText, 0, iv.length);
			System.arraycopy(text, 0, ivAndText, iv.length, text.length);
			return "cse$" + Base64.encodeToString(wrappedKey, Base64.NO_WRAP) + "$"
					+ Base64.encodeToString(ivAndText, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new EncrypterException("Problem encrypting the card data", e);
		}
	}
}
