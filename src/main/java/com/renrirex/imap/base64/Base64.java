/*
 * Encodes a whole byte array by writing it through a Base64OutputStream into an in-memory buffer
 * and returning that buffer's bytes, with any IOException rethrown as IllegalStateException.
 */
package com.renrirex.imap.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * BASE64 encoding of whole byte arrays, on one line.
 */
public class Base64 {

	public static byte[] encode(byte[] bytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream base64 = new Base64OutputStream(out, 0);
		try {
			base64.write(bytes);
			base64.close();
		} catch (IOException e) {
			// A ByteArrayOutputStream does not throw.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
