/*
 * Encodes written bytes as BASE64 on the wrapped stream. Bytes are packed into a 24-bit buffer,
 * and each full group of three is turned into four characters. close() emits a final padded group
 * before closing the wrapped stream.
 */
package com.renrirex.imap.base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements an OutputStream that automatically encodes bytes written into its
 * underlying stream into their BASE64 representation.
 */
public class Base64OutputStream extends OutputStream {

	private OutputStream outputStream = null;
	private int buffer = 0;
	private int bytecounter = 0;
	private int linecounter = 0;
	private int linelength = 0;
	
	public Base64OutputStream(OutputStream outputStream) {
		this(outputStream, 76);
	}
	
	public Base64OutputStream(OutputStream outputStream, int linelength) {
		super();
		this.outputStream = outputStream;
		this.linelength = linelength;
	}
	
	@Override
	public void close() throws IOException {
		commit();
		outputStream.close();
	}
	
	protected void commit() throws IOException {
		if (bytecounter>0) {
			// A CRLF goes before a group only once the line is full, so output never ends in a
			// line break; a linelength of 0 or less disables wrapping.
			if (linelength>0&&linecounter==linelength) {
				outputStream.write("\r\n".getBytes());
				linecounter = 0;
			}
			
			// Shifting left 8 puts the 24-bit group at the top of the int, and >>>26 keeps six
			// bits; "Ma" (0x4D6100) gives "TWE=".
			char char0 = Shared.chars.charAt(buffer<<8>>>26);
			char char1 = Shared.chars.charAt(buffer<<14>>>26);
			char char2 = bytecounter<2?Shared.pad:Shared.chars.charAt(buffer<<20>>>26);
			char char3 = bytecounter<3?Shared.pad:Shared.chars.charAt(buffer<<26>>>26);

			outputStream.write( char0 );
			outputStream.write( char1 );
			outputStream.write( char2 );
			outputStream.write( char3 );
			
			linecounter += 4;
			bytecounter = 0;
			buffer = 0;
		}
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		// The first byte fills bits 16–23, the second 8–15 and the third 0–7.
		buffer |= (oneByte&0xff)<<(16-bytecounter*8);
		bytecounter++;
		if (bytecounter==3) commit();
	}

}
