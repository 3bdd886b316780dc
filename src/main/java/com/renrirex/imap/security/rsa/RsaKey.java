/*
 * Turns decimal strings for an RSA modulus and exponents into public and private keys through
 * KeyFactory, and keeps the pair for RSA's encode and decode calls that take no key argument. It
 * also renders any key's encoded bytes as hex or Base64 text. The three-argument constructor
 * builds only the keys whose exponent string is non-empty, so either getter can return null.
 */
package com.renrirex.imap.security.rsa;

import com.renrirex.imap.base64.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKey {
	/**
	 * 公匙
	 */
	private PublicKey publicKey = null;
	
	/**
	 * 私匙
	 */
	private PrivateKey privateKey = null;
	
	public RsaKey(){
		
	}
	
	/**
	 * 
	 * @param modstr 模数
	 * @param publicExp 公钥指数
	 * @param privateExp 私钥指数
	 */
	public RsaKey(String modstr, String publicExp, String privateExp)throws Exception{
		// Both keys are built from the same modulus string. An exponent that is null or "" skips
		// that key rather than failing.
		if (publicExp != null && !publicExp.equals("")){
			this.publicKey = generatePublicKey(modstr, publicExp);
		}
		if (privateExp != null && !privateExp.equals("")){
			this.privateKey = generatePrivateKey(modstr, privateExp);
		}
	}
	
	public PrivateKey generatePrivateKey(String modstr, String privateExp) throws Exception{
		// BigInteger(String) reads base 10, so a hex modulus or exponent such as "ff" throws
		// NumberFormatException.
		BigInteger modulus = new BigInteger(modstr);
		BigInteger privateExponent = new BigInteger(privateExp);
		RSAPrivateKeySpec priKS = new RSAPrivateKeySpec(modulus, privateExponent);
		KeyFactory fact = KeyFactory.getInstance("RSA");  
		return fact.generatePrivate(priKS);
	}
	
	public PublicKey generatePublicKey(String modstr, String publicExp) throws Exception{
		BigInteger modulus = new BigInteger(modstr);
		BigInteger publicExponent = new BigInteger(publicExp);
		RSAPublicKeySpec pubKS = new RSAPublicKeySpec(modulus, publicExponent);
		KeyFactory fact = KeyFactory.getInstance("RSA");	
		return fact.generatePublic(pubKS);
	}
	
	public String getKeyHexString(Key key) throws Exception{
		
		byte[] keybyte = key.getEncoded();
		String keyString = "";
		if (keybyte != null)
		{
			 // Each byte becomes two uppercase hex digits, so a byte of -1 gives "FF" and a byte
			 // of 10 gives "0A"; the buffer is sized for exactly that. The method returns "" when
			 // getEncoded() yields null.
			 StringBuffer keyHexString = new StringBuffer(keybyte.length*2);
			 for (int j = 0; j < keybyte.length; j++)
				 keyHexString.append(String.format("%02X", keybyte[j]));
			 keyString = keyHexString.toString();
		}
	 return keyString;
}

/**
 * 转换为base 64字符串
 */
	public String getKeyString(Key key) throws Exception{	
	    // The Base64 bytes are decoded as ASCII into the returned string. A key whose getEncoded()
	    // is null gives "".
	    byte[] keybyte = key.getEncoded();
	    String keyString = "";
	    if (keybyte == null)
	    	keyString = "";
	    else {
	    	byte[] keybase64 = Base64.encode(keybyte);
	    	keyString = new String(keybase64, "ASCII");
	    }
	    return keyString;
	}
 	
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}
	
	
}
