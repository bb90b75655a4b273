/*
 * Percent-encodes text for URLs using its UTF-8 bytes, with spaces becoming "+".
 */
package com.brimeza.ivuelosp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUTF8Encoder {

	/** The text URL-encoded as UTF-8. */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new AssertionError(e);
		}
	}
}
