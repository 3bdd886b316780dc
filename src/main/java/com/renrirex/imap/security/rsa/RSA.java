package com.renrirex.imap.security.rsa;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Wraps one RSA Cipher with PKCS#1 padding (named in full, as platforms differ in the default)
 * that each call re-initialises before use, so the mode and key of one call never carry over to
 * the next. Calls on one instance must not overlap.
 */
public class RSA {

	Cipher cipher = null;
	
	private RsaKey rsaKey = null;
	
	/**
	 * Without an RsaKey, only the overloads that take a key argument return output.
	 */
	public RSA()throws NoSuchAlgorithmException,NoSuchPaddingException {
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	}
	
	public RSA(RsaKey rsaKey)throws NoSuchAlgorithmException,NoSuchPaddingException {
		this.rsaKey = rsaKey;
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	}
	
	/**
	 * Returns null, and leaves the cipher untouched, when no RsaKey was given.
	 */
	public  byte[] decode(byte[] cipherText) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		byte[] textContent = null;
		if(rsaKey != null){
			cipher.init(Cipher.DECRYPT_MODE, rsaKey.getPrivateKey());
			textContent  = cipher.doFinal(cipherText);
		}
		return textContent;
	}
	
	public  byte[] decode(byte[] cipherText,PrivateKey privateKey) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(cipherText);
	}
	
	/**
	 * Returns null when no RsaKey was given. With PKCS#1 padding, one call takes at
	 * most the modulus length in bytes minus 11.
	 */
	public  byte[] encode(byte[] message) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] cipherText = null;
		if(rsaKey != null){
			cipher.init(Cipher.ENCRYPT_MODE, rsaKey.getPublicKey());
			cipherText = cipher.doFinal(message);
		}
		return cipherText;
	}


	public  byte[] encode(byte[] message,PublicKey puk) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		cipher.init(Cipher.ENCRYPT_MODE, puk);
		return  cipher.doFinal(message);
	}
}
