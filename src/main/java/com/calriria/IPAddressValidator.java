package com.calriria;

import java.util.regex.Pattern;

/**
 * Checks that a text is a dotted IPv4 address: four decimal numbers from 0 to 255.
 */
public class IPAddressValidator {
	/**
	 * Octets are 250-255, 200-249, then 0-199 in up to three digits, so 001 passes and 256 fails.
	 */
	private static final Pattern IPV4_PATTERN = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)$");

	public boolean validate(String ip) {
		return ip != null && IPV4_PATTERN.matcher(ip).matches();
	}
}
