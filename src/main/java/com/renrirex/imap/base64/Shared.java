package com.renrirex.imap.base64;

/**
 * This class is used by the BASE64 implementations in this package.
 */
class Shared {

	/**
	 * Index 0 to 63 gives the standard Base64 digit for a 6-bit value, and pad fills short final
	 * groups.
	 */
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char pad = '=';

}
