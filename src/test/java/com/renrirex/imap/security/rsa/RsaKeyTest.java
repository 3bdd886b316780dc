/*
 * Checks RsaKey and RSA with a fixed decimal key pair, compares the project's Base64 encoder and
 * Base64OutputStream with java.util.Base64, and runs the rsa Test demo, checking what it prints.
 */
package com.renrirex.imap.security.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrirex.imap.base64.Base64;
import com.renrirex.imap.base64.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RsaKeyTest {
	/**
	 * Decimal modulus and private exponent, paired with public exponent 65537 in the tests below.
	 */
	static final String MOD = "10103166745709600780215616551837697832816413714471062522342538060943596036859967333870827790358555455232243383580565187280643159050869924436081447583051139";
	static final String PRIV = "367979294475011322800474185715497882523349856362702385535371444397399388741997039894583483410120364529325888461124714276674612930833020362278754665756193";

	@Test
	public void keysFromDecimalEncodeAndDecode() throws Exception {
		RsaKey key = new RsaKey(MOD, "65537", PRIV);
		byte[] encoded = key.getPublicKey().getEncoded();
		// getKeyString must equal the plain standard Base64 of the key's encoding, with no line
		// breaks.
		assertEquals(java.util.Base64.getEncoder().encodeToString(encoded), key.getKeyString(key.getPublicKey()));
		String hex = key.getKeyHexString(key.getPublicKey());
		assertEquals(encoded.length * 2, hex.length());
		// Two uppercase digits per byte; %02X prints a negative byte as its unsigned value, so
		// (byte) -1 gives "FF".
		assertEquals(String.format("%02X%02X", encoded[0], encoded[1]), hex.substring(0, 4));

		RSA rsa = new RSA(key);
		byte[] message = "child@school.cn".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(message, rsa.decode(rsa.encode(message)));
		// A keyless RSA still decodes when given the private key explicitly.
		assertArrayEquals(message, new RSA().decode(rsa.encode(message), key.getPrivateKey()));
	}

	@Test
	public void publicOnlyKeyAndKeylessRsa() throws Exception {
		// An empty private exponent gives a key with no private part.
		RsaKey key = new RsaKey(MOD, "65537", "");
		assertNull(key.getPrivateKey());
		RSA rsa = new RSA();
		// With no key, encode and decode return null instead of throwing.
		assertNull(rsa.encode(new byte[] { 1 }));
		assertNull(rsa.decode(new byte[] { 1 }));
	}

	@Test
	public void base64PadsShortGroupsAndWrapsLines() throws Exception {
		// Three bytes make four characters with no padding; two bytes add one "=" and one byte
		// adds two.
		assertEquals("TWFu", new String(Base64.encode("Man".getBytes()), "ASCII"));
		assertEquals("TWE=", new String(Base64.encode("Ma".getBytes()), "ASCII"));
		assertEquals("TQ==", new String(Base64.encode("M".getBytes()), "ASCII"));

		// 60 bytes encode to exactly 80 characters with no padding, enough to force one line break
		// after 76.
		byte[] data = new byte[60];
		for (int i = 0; i < data.length; i++) {
			// i*7 passes 255, so the cast wraps: 59*7 = 413 becomes 157, the byte -99.
			data[i] = (byte) (i * 7);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream stream = new Base64OutputStream(out);
		stream.write(data);
		// Bytes still buffered are written only when the stream is closed, so the output is read
		// afterwards.
		stream.close();
		String expected = java.util.Base64.getEncoder().encodeToString(data);
		// One CRLF after 76 characters and none after the last four.
		assertEquals(expected.substring(0, 76) + "\r\n" + expected.substring(76), out.toString("ASCII"));
	}

	@Test
	public void testMainPrintsKeysAndDecryptedText() {
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, and the old stream is restored in finally so a failure doesn't leave output
		// captured.
		System.setOut(new PrintStream(printed, true));
		try {
			com.renrirex.imap.security.rsa.Test.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = printed.toString();
		// Lines must end in a bare "\n".
		assertTrue(text, text.contains("public:\n") && text.contains("private:\n"));
		assertTrue(text, text.contains("@sina.com"));
	}
}
