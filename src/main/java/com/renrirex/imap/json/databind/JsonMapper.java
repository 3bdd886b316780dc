/*
 * Extends Jackson's ObjectMapper so that replies with extra fields still deserialize, and adds
 * POST helpers. Both writeValue overloads go through post, which sends the value's JSON and
 * returns the reply stream, and each caller closes that stream. A status of 400 or more
 * disconnects and throws an IOException instead of returning a stream.
 */
package com.renrirex.imap.json.databind;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Jackson's ObjectMapper that ignores unknown JSON properties and can POST a value as JSON to a
 * URL. readValue(URL, Class) stays a GET.
 */
public class JsonMapper extends ObjectMapper {

	private static final long serialVersionUID = 1L;

	public JsonMapper() {
		super();
		// JSON properties with no matching bean property are skipped instead of failing the read;
		// RestClientTest's session reply carries such an extra field.
		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * POSTs value as JSON to url, then reads the reply and drops it.
	 */
	public void writeValue(URL url, Object value) throws IOException {
		post(url, value).close();
	}

	/**
	 * POSTs value as JSON to url and returns the reply read as type.
	 */
	public <T> Object writeValue(URL url, Object value, Class<T> type) throws IOException {
		InputStream in = post(url, value);
		try {
			// The stream is closed in finally, so it is released even when the reply does not map
			// onto type.
			return readValue(in, type);
		} finally {
			in.close();
		}
	}

	private InputStream post(URL url, Object value) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			// writeValueAsBytes builds the whole JSON in memory as UTF-8, which matches the
			// charset declared in the header.
			out.write(writeValueAsBytes(value));
		} finally {
			out.close();
		}
		// getResponseCode completes the request and reads the status. Checking it before
		// getInputStream turns an error into a message such as "HTTP 404 from <url>".
		int status = conn.getResponseCode();
		if (status >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + status + " from " + url);
		}
		return conn.getInputStream();
	}
}
